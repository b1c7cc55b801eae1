/*
 * Declares a broadcast receiver whose constructor and onReceive both have empty bodies, so each
 * broadcast it gets is ignored.
 */
package com.gartazo.cue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    public Receiver2() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
