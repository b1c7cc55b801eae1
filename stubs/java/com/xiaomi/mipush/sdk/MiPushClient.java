// Stand-in for the Xiaomi push SDK (not in any registry): records the registration; the reg id comes
// back later as a command result to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static String appId;
    private static String appKey;

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
    }

    /** The record: the app id of the last registration. */
    public static synchronized String getAppId() {
        return appId;
    }

    /** The record: the app key of the last registration. */
    public static synchronized String getAppKey() {
        return appKey;
    }
}
