// Flutter engine stand-in: hands a call to the handler set for its channel, or answers notImplemented.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }

  /**
   * Calls this side's own handler synchronously, whereas Flutter's sends the message across to
   * Dart.
   */
  void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler != null) {
      handler.onMethodCall(call, result);
    } else {
      result.notImplemented();
    }
  }
}
