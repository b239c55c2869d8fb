package com.jiutianstudio.cimanshe_app;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side for the example and the tests: sends one call on a channel of the started
 * activity and keeps the reply.
 */
final class DartSide implements MethodChannel.Result {

   String reply;
   Object value;
   String code;

   static DartSide send(MainActivity activity, String channel, String method, Object argument) {
      DartSide side = new DartSide();
      activity.getFlutterEngine().getDartExecutor()
              .send("com.jiutianstudio.cimanshe_app/" + channel, new MethodCall(method, argument), side);
      return side;
   }

   @Override
   public void success(Object result) {
      this.reply = "success";
      this.value = result;
   }

   @Override
   public void error(String errorCode, String errorMessage, Object errorDetails) {
      this.reply = "error";
      this.code = errorCode;
      this.value = errorMessage;
   }

   @Override
   public void notImplemented() {
      this.reply = "notImplemented";
   }

   @Override
   public String toString() {
      return this.reply + (this.code == null ? "" : " " + this.code) + (this.reply.equals("notImplemented") ? "" : " " + this.value);
   }
}
