// Stand-in for the Flutter engine's activity, which can't be had here: a plain Activity with no
// Flutter view, so that the app's MainActivity runs under its host.
package io.flutter.app;

import android.app.Activity;

/**
 * MainActivity's super.onCreate thus reaches plain Activity.onCreate here, starting no Flutter
 * engine, unlike the real class.
 */
public class FlutterActivity extends Activity {
}
