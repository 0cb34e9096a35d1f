// Flutter engine stand-in: a plain Application.
package io.flutter.app;

/**
 * Adds nothing to Application, whereas Flutter's FlutterApplication starts the Flutter loader in
 * onCreate.
 */
public class FlutterApplication extends android.app.Application {
}
