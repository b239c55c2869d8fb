// Stand-in for the Flutter engine, which no registry here serves: it runs no Dart code and holds
// only the messenger that the channels are registered on.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {

   private final BinaryMessenger dartExecutor = new BinaryMessenger();

   public BinaryMessenger getDartExecutor() {
      return this.dartExecutor;
   }
}
