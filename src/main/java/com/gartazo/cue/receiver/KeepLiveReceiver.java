/*
 * Reacts to system broadcasts to keep the app's push channels and services running. On each
 * broadcast it sets MainActivity's component back to its default state, holds a short wake lock,
 * starts the push channel that matches the device maker, and starts Service1. A screen-off
 * broadcast then opens KeepLiveActivity, and a user-present broadcast asks that activity to
 * finish.
 */
package com.gartazo.cue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.huawei.android.pushagent.PushManager;
import com.marswin89.marsdaemon.PackageUtils;
import com.gartazo.cue.activity.KeepLiveActivity;
import com.gartazo.cue.activity.MainActivity;
import com.gartazo.cue.service.DemoPushService;
import com.gartazo.cue.service.Service1;

/**
 * 系统相关的 广播接收器;
 *
 */
public class KeepLiveReceiver extends BroadcastReceiver {
    private static String TAG = KeepLiveReceiver.class.getCanonicalName();
    /**
     * The value is in milliseconds: acquire with this timeout releases the lock after one second
     * even if the release at the end is never reached.
     */
    private static int WAKE_LOCK_TIME_OUT = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("KeepLiveReceiver", intent.getAction());

        PackageUtils.setComponentDefault(context, MainActivity.class.getName());

        // 获取唤醒锁
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KeepLiveWakeLock");
        wakeLock.acquire(WAKE_LOCK_TIME_OUT);

        // 按厂商启动对应的推送
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "xiaomi" :
                Intent regIntent = new Intent(XMPushRegisterReceiver.ACTION_REGISTER);
                context.sendBroadcast(regIntent);

                break;
            case "huawei" :
                PushManager.requestToken(context);
                break;
            default:
                Intent startGeTuiServiceIntent = new Intent(context.getApplicationContext(), DemoPushService.class);
                context.startService(startGeTuiServiceIntent);
        }

        context.startService(new Intent(context, Service1.class));

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_OFF:
                Intent keepLiveIntent = new Intent(context, KeepLiveActivity.class);
                // NEW_TASK is needed to start an activity from a receiver's context, and
                // SINGLE_TOP reuses KeepLiveActivity when it is already on top.
                keepLiveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(keepLiveIntent);
                break;

            case Intent.ACTION_USER_PRESENT:
                Intent finishIntent = new Intent();
                finishIntent.setAction(KeepLiveActivity.ACTION_FINISH);
                context.sendBroadcast(finishIntent);

                break;
            default:
                break;
        }
        wakeLock.release();
    }
}
