/*
 * Launch activity that, after the superclass setup, passes itself to
 * AlarmManagerController.startAlarmManager on every creation.
 */
package com.dravera.celebrationflutter;

import android.os.Bundle;

import io.flutter.app.FlutterActivity;

public class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmManagerController.startAlarmManager(this);
    }
}
