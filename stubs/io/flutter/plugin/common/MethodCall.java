// Stand-in for the Flutter engine's MethodCall, which no registry here serves: a method name and
// its arguments, as the Dart side sends them. No codec.
package io.flutter.plugin.common;

public final class MethodCall {

   public final String method;
   public final Object arguments;

   public MethodCall(String method, Object arguments) {
      this.method = method;
      this.arguments = arguments;
   }
}
