package com.gartazo.cue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartazo.cue.service.Service1;

/**
 * The launcher. The push handlers read isForceGround to tell whether the app is in front.
 */
public class MainActivity extends Activity {

    public static boolean isForceGround = false;
    public static boolean isFloatViewLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, Service1.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForceGround = true;
    }

    @Override
    protected void onPause() {
        isForceGround = false;
        super.onPause();
    }
}
