// Flutter engine stand-in: a method name and its arguments, a Map.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
  public final String method;
  public final Object arguments;

  MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    // Null arguments throw here, whereas Flutter's version returns null.
    return (T) ((Map<?, ?>) arguments).get(key);
  }
}
