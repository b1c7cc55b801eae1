/*
 * Starts the push SDK registered under the ID "igexin" for the app framework's push feature, and
 * supplies its client id. onStart initializes the SDK's PushManager with DemoPushService, loads
 * any cached client id from the "clientid_igexin" preferences into the inherited clientid field,
 * and reads the app id, key and secret from manifest metadata. It then checks two permissions and
 * registers DemoIntentService to receive the SDK's events. getClientInfo fills clientid from the
 * SDK only when nothing was cached, then defers to the base class.
 */
package com.gartazo.cue.push;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.gartazo.cue.service.DemoIntentService;
import com.gartazo.cue.service.DemoPushService;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.feature.aps.AbsPushService;

public class GTPushService extends AbsPushService {
    /**
     * Provider key for this service; HWPushReceiver passes the same string "igexin" to
     * getAutoNotification.
     */
    public static final String ID = "igexin";
    private static final int REQUEST_PERMISSION = 0;

    @Override
    public void onStart(Context context, Bundle bundle, String[] args) {

        // 初始化个推SDK
        PushManager.getInstance().initialize(context.getApplicationContext(), DemoPushService.class);
        SharedPreferences mSettings = context.getSharedPreferences("clientid_igexin", Context.MODE_PRIVATE);
        // The current clientid is the default, so a missing key leaves the field unchanged.
        clientid = mSettings.getString(PUSH_CLIENT_ID_NAME, clientid);
        appid = AndroidResources.getMetaValue("PUSH_APPID");
        appkey = AndroidResources.getMetaValue("PUSH_APPKEY");
        appsecret = AndroidResources.getMetaValue("PUSH_APPSECRET");


        // Both permissions are checked by package name, and the two results choose between
        // requestPermission and a second initialize call.
        PackageManager pkgManager = context.getPackageManager();
        boolean sdCardWritePermission =
                pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        boolean phoneStatePermission =
                pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission || !phoneStatePermission) {
            requestPermission();
        } else {
            PushManager.getInstance().initialize(context.getApplicationContext(), DemoPushService.class);
        }

        // 注册个推使用的IntentService
        PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), DemoIntentService.class);
    }


    @Override
    public String getClientInfo(Context context) {
        if (clientid == null) {
            // This runs only when onStart's preference lookup found no id. The SDK's id is then
            // handed to saveClientId, so later calls skip this branch.
            clientid = PushManager.getInstance().getClientid(context);
            saveClientId(context);
        }
        return super.getClientInfo(context);
    }

    private void requestPermission() {
    }
}
