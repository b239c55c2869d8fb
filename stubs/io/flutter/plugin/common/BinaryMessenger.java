// Stand-in for the Flutter engine's BinaryMessenger, which no registry here serves. It keeps each
// channel's handler by name and lets the Dart side, played by the example and the tests, deliver a
// call to a named channel. No codec: calls and replies pass as Java objects.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

   private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

   void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
      this.handlers.put(channel, handler);
   }

   /** Delivers the call to the channel's handler; a channel without one answers notImplemented. */
   public void send(String channel, MethodCall call, MethodChannel.Result reply) {
      MethodChannel.MethodCallHandler handler = this.handlers.get(channel);
      if (handler == null) {
         reply.notImplemented();
      } else {
         handler.onMethodCall(call, reply);
      }
   }
}
