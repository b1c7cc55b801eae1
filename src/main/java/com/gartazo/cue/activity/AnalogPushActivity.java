/*
 * Routes an alarm intent by its "openFor" extra. onCreate and onNewIntent both hand the current
 * intent to open. open either shows the heads-up in place, or forwards every extra to MainActivity
 * and closes. Any other value, or no value, leaves the screen open doing nothing.
 */
package com.gartazo.cue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.gartazo.cue.receiver.ShowPushContentReceiver;

/**
 * The alarm screen that ShowPushContentReceiver opens: "alarm" shows the heads-up, "delay" (from its
 * delay button) goes on to MainActivity with the same extras.
 */
public class AnalogPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only when the sender asks does the window show above the lock screen, dismiss a
        // non-secure keyguard and wake the display. The flags go on before open runs.
        if (getIntent().getBooleanExtra("dismissKeyguard", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        open(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest alarm rather than the intent
        // that first created the activity.
        setIntent(intent);
        open(intent);
    }

    private void open(Intent intent) {
        String openFor = intent.getStringExtra("openFor");
        if ("alarm".equals(openFor)) {
            ShowPushContentReceiver.headsUp(this, intent, this);
        } else if ("delay".equals(openFor)) {
            Intent main = new Intent(this, MainActivity.class);
            main.putExtras(intent);
            startActivity(main);
            finish();
        }
    }
}
