// Stand-in for the Huawei push SDK (not in any registry): records token requests; the token itself
// comes back later as a REGISTRATION broadcast to the app's PushEventReceiver.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {

    private static int tokenRequests;

    public static synchronized void requestToken(Context context) {
        tokenRequests++;
    }

    /** The record: how many times a token was asked for. */
    public static synchronized int getTokenRequests() {
        return tokenRequests;
    }
}
