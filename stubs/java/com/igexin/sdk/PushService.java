// Stand-in for the Getui push SDK (not in any registry): the service that hosts the SDK's
// connection; here it only runs.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
