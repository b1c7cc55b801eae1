/*
 * Shows a window shrunk to one pixel in the top-left corner and closes it when an ACTION_FINISH
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the activity.
 */
package com.gartazo.cue.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The one-pixel window KeepLiveReceiver opens while the screen is off; it closes on unlock.
 */
public class KeepLiveActivity extends Activity {

    public static final String ACTION_FINISH = "com.gartazo.cue.action.finishKeepLiveActivity";

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With START|TOP gravity, x=0 and y=0 place the window at the corner itself, and the 1×1
        // size keeps it practically invisible.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
