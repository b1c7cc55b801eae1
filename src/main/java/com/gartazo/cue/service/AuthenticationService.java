/*
 * On creation or binding, this service only starts Service1; onBind returns null, so no client
 * gets an interface from it.
 */
package com.gartazo.cue.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticationService extends Service {
    private static final String TAG = "AuthenticationService";
    @Override
    public void onCreate() {
        Log.e(TAG, "AuthenticationService onCreate");
        super.onCreate();
        startService(new Intent(this, Service1.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "AuthenticationService onBind");
        startService(new Intent(this, Service1.class));
        return null;
    }
}
