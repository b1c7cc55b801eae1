/*
 * Hosts the app's sync adapter so the system sync framework can bind to it. Creating or binding
 * the service also starts Service1. One SyncAdapter is kept in a static field and shared by every
 * instance of this service in the process.
 */
package com.gartazo.cue.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.gartazo.cue.adapter.SyncAdapter;

public class AccountSyncService extends Service {
    private static final String TAG = "AccountSyncService";
    private static SyncAdapter syncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        Log.e(TAG, "AccountSyncService onCreate");
        super.onCreate();

        // The static lock guards creation, so only one adapter is built per process and later
        // onCreate calls reuse it.
        synchronized (sSyncAdapterLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
        startService(new Intent(this, Service1.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "AccountSyncService onBind");
        startService(new Intent(this, Service1.class));
        // Android runs onCreate before onBind, so the adapter exists by the time this line runs.
        return syncAdapter.getSyncAdapterBinder();
    }

}
