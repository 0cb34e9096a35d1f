// Flutter engine stand-in: the engine's BinaryMessenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor extends BinaryMessenger {
  /**
   * Returns the executor itself, whereas Flutter's returns a separate messenger.
   */
  public BinaryMessenger getBinaryMessenger() {
    return this;
  }
}
