package com.jiutianstudio.cimanshe_app;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Rational;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import unnamed.PictureInPictureSupport;
import unnamed.PlatformMethodHandler;

public class MainActivity extends FlutterActivity {

   private static final String ATTESTATION_ALIAS = "cimanshe_attestation";

   // Set through the playback channel's setAutoPictureInPicture.
   public boolean autoPictureInPicture;

   @Override
   public void configureFlutterEngine(FlutterEngine flutterEngine) {
      super.configureFlutterEngine(flutterEngine);
      // The index of each name is the handler's kind.
      String[] channels = new String[]{"device", "playback", "attestation", "integrity"};
      for (int kind = 0; kind < channels.length; kind++) {
         new MethodChannel(flutterEngine.getDartExecutor(), "com.jiutianstudio.cimanshe_app/" + channels[kind])
                 .setMethodCallHandler(new PlatformMethodHandler(this, kind));
      }
   }

   @Override
   protected void onUserLeaveHint() {
      super.onUserLeaveHint();
      // Leaving the app while auto picture-in-picture is on shrinks it to 16:9, as
      // enterPictureInPicture does.
      if (this.autoPictureInPicture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         PictureInPictureSupport.prepare();
         this.enterPictureInPictureMode(PictureInPictureSupport.newParamsBuilder().setAspectRatio(new Rational(16, 9)).build());
      }
   }

   /**
    * Generates an EC signing key in the Android keystore with the challenge as its attestation
    * challenge, and returns the key's certificate chain, leaf first, as Base64 DER encodings.
    */
   public List<String> getAttestationChain(String challenge) throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
      generator.initialize(new KeyGenParameterSpec.Builder(ATTESTATION_ALIAS, KeyProperties.PURPOSE_SIGN)
              .setDigests(KeyProperties.DIGEST_SHA256)
              .setAttestationChallenge(challenge.getBytes(StandardCharsets.UTF_8))
              .build());
      generator.generateKeyPair();

      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      List<String> chain = new ArrayList<>();
      for (Certificate certificate : keyStore.getCertificateChain(ATTESTATION_ALIAS)) {
         chain.add(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
      }
      return chain;
   }
}
