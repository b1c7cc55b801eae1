/*
 * Registers the app with MiPush whenever this receiver gets a broadcast, reading the app id and
 * key from the manifest meta-data of com.gartazo.cue.
 */
package com.gartazo.cue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

public class XMPushRegisterReceiver extends BroadcastReceiver {
     private static String TAG = XMPushRegisterReceiver.class.getName();
     public static final String ACTION_REGISTER = "com.xiaomi.mipush.REGISTER";

     @Override
     public void onReceive(Context context, Intent intent) {
	try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.gartazo.cue", PackageManager.GET_META_DATA);
            // Bundle.getString returns null when an entry is absent or not stored as a string, so
            // both values must be declared as strings in the manifest.
            String appId = appInfo.metaData.getString("XM_PUSH_APPID");
            String appKey = appInfo.metaData.getString("XM_PUSH_APPKEY");
            MiPushClient.registerPush(context, appId, appKey);
    	} catch (PackageManager.NameNotFoundException e) {
     	    Log.e(TAG, "registerPush error", e);
    	}
        }
}
