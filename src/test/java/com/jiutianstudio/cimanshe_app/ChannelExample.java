package com.jiutianstudio.cimanshe_app;

import java.security.Security;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and sends one call, as the Dart side would:
 * mvn -q test -Dtest=ChannelExample -Dchannel=NAME -Dmethod=METHOD [-Dargument=VALUE]
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

   @Test
   public void send() {
      // The device's keystore, which the platform would have installed.
      Security.addProvider(new AndroidKeyStoreProvider());
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      System.out.println(DartSide.send(activity, System.getProperty("channel"), System.getProperty("method"),
              argument(System.getProperty("argument"))));
   }

   // true and false are Booleans, numbers are Doubles, other text is a String.
   private static Object argument(String text) {
      if (text == null || text.equals("true") || text.equals("false")) {
         return text == null ? null : Boolean.valueOf(text);
      }

      try {
         return Double.valueOf(text);
      } catch (NumberFormatException e) {
         return text;
      }
   }
}
