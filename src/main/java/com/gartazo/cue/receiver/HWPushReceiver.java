/*
 * Receives Huawei push events. onToken stores the token in "clientid_huawei", where
 * HWPushService.getClientInfo reads it. onPushMsg parses the pass-through JSON and routes it by
 * payload.type: alarm-ringing messages are rebroadcast to a ShowPushContent action, and alarm
 * status messages can trigger AlarmManagerSynReceiver and a notification. Anything else reaching
 * the end is handed to the app framework as a PushMessage, either as a notification or to the
 * "receive" script. onEvent clears a tapped notification and then delegates to the superclass.
 */
package com.gartazo.cue.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.gartazo.cue.R;
import com.gartazo.cue.activity.MainActivity;
import com.gartazo.cue.service.Service1;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.aps.APSFeatureImpl;
import io.dcloud.feature.aps.AbsPushService;
import io.dcloud.feature.aps.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class HWPushReceiver extends PushEventReceiver {
    @Override
    public void onToken(Context context, String token, Bundle extras){
        //将Token记录在本地
        SharedPreferences mSettings = context.getSharedPreferences("clientid_huawei", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        // The key is AbsPushService.PUSH_CLIENT_ID_NAME, the same one HWPushService reads, and
        // commit writes it synchronously before the receiver returns.
        editor.putString(AbsPushService.PUSH_CLIENT_ID_NAME, token);
        editor.commit();
        Logger.e("HWPushMessageReceiver", "CLIENTID=" + token);

    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle){
        //透传消息的处理
        boolean isAppTop = false;
        // Resource URI of the raw "meeting" sound; status notifications use it unless the push
        // asks for silence, and framework messages carry it as their sound.
        String sound = "android.resource://" + context.getPackageName() + "/" + R.raw.meeting;

        boolean isRefresh = false;
        // When MainActivity is not in front, Service1 is started instead, and isAppTop also
        // decides the auto_notification flag and whether refresh messages reach the framework.
        if (MainActivity.isForceGround) {
            isAppTop = true;
        } else {
            context.startService(new Intent(context, Service1.class));
        }
        SharedPreferences localSharedPreferences = context.getSharedPreferences("push_db_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        // auto_notification in "push_db_name" is true only while the app is in the background.
        if(isAppTop) {
            localEditor.putBoolean("auto_notification", false);
            localEditor.commit();
        } else {
            localEditor.putBoolean("auto_notification", true);
            localEditor.commit();
        }

        try {
            if (null != msg) {
                // The bytes are decoded with the platform default charset.
                String str = new String(msg);
                try {
                    JSONObject jsonObject = new JSONObject(str);

                    // A missing payload or type throws JSONException, which is caught below;
                    // isRefresh stays false in that case, so the raw text still goes down the
                    // framework path.
                    Object pushType = jsonObject.getJSONObject("payload").get("type");


                    if (pushType.equals("alarmParticipatorAlarming")) {

                        String alarmId = jsonObject.getJSONObject("payload").getJSONObject("data").getString("alarmId");
                        String alarmParticipatorId = jsonObject.getJSONObject("payload").getJSONObject("data").getString("alarmParticipatorId");

                        String title  = jsonObject.getString("title");
                        String content = jsonObject.getString("content");
                        String alarmTimestamp = jsonObject.getJSONObject("payload").getJSONObject("data").getString("alarmTimestamp");
                        String nextAlarmTimestamp = jsonObject.getJSONObject("payload").getJSONObject("data").getString("nextAlarmTimestamp");
                        // The ring file comes from payload.data.sound, empty when there is none.
                        String ringFile = jsonObject.getJSONObject("payload").getJSONObject("data").optString("sound");

                        //发出广播
                        Intent intent = new Intent();
                        // setPackage limits delivery to receivers in this app that listen for this
                        // exact action string.
                        intent.setAction("com.gartazo.cue.ShowPushContentReceiver");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("alarmId", alarmId);
                        intent.putExtra("alarmParticipatorId",alarmParticipatorId);
                        intent.putExtra("title", title) ;
                        intent.putExtra("content", content);
                        intent.putExtra("alarmTimestamp", alarmTimestamp);
                        intent.putExtra("nextAlarmTimestamp", nextAlarmTimestamp);
                        intent.putExtra("ringFile", ringFile);

                        context.sendBroadcast(intent);


                        // Returning here skips the framework path at the end, so ringing messages
                        // never reach the script or the message list.
                        return false;

                    } else if (pushType.equals("alarmParticipatorJoined") || pushType.equals("alarmAllDone") || pushType.equals("alarmPartiallyDone") || pushType.equals("alarmParticipatorChanged") || pushType.equals("alarmChanged") || pushType.equals("alarmCancelled")) {


                        // If no notification is posted in this branch, control falls through to
                        // the framework path below, which builds a new PushMessage from the same
                        // text.
                        PushMessage localPushMessage = new PushMessage(str, BaseInfo.sDefaultBootApp, getAppName(context));

                        // alarmParticipatorChanged does not sync. The other status types trigger
                        // AlarmManagerSynReceiver, with or without a notification.
                        if (pushType.equals("alarmParticipatorJoined") || pushType.equals("alarmAllDone") || pushType.equals("alarmPartiallyDone") || pushType.equals("alarmChanged") || pushType.equals("alarmCancelled")) {
                            //收到消息会刷新同步
                            Intent intentSync = new Intent();
                            intentSync.setAction(AlarmManagerSynReceiver.ACTION);
                            intentSync.setPackage(context.getPackageName());
                            context.sendBroadcast(intentSync);

                        }

                        // A notification needs both the framework's auto-notification setting and
                        // needCreateNotifcation to be true.
                        if(AbsPushService.getAutoNotification(context, BaseInfo.sDefaultBootApp, "igexin") && localPushMessage.needCreateNotifcation()) {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent intent = new Intent(context,MainActivity.class);
                            String alarmId = jsonObject.getJSONObject("payload").getJSONObject("data").getString("alarmId");
                            intent.putExtra("alarmId", alarmId);
                            // The request code 11 is fixed, and FLAG_UPDATE_CURRENT updates the
                            // existing PendingIntent's extras, so a tap delivers the latest
                            // alarmId.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Notification.Builder mBuilder = new Notification.Builder(context);
                            mBuilder.setContentTitle(jsonObject.getString("title"));
                            mBuilder.setContentText(jsonObject.getString("content"));
                            mBuilder.setSmallIcon(R.drawable.ic_launcher);

                            String value = null;
                            if (jsonObject.getJSONObject("payload").getJSONObject("data").has("sound")) {
                                value = jsonObject.getJSONObject("payload").getJSONObject("data").getString("sound");
                            }
                            // Only the exact value "com.gexin.ios.silence" mutes the notification;
                            // a missing or different sound uses the meeting sound.
                            if ("com.gexin.ios.silence".equals(value)) {
                                mBuilder.setSound(null);
                            } else {
                                mBuilder.setSound(Uri.parse(sound));
                            }
                            mBuilder.setPriority(Notification.PRIORITY_MAX);

                            mBuilder.setContentIntent(pendingIntent);
                            Notification notification = mBuilder.build();

                            // The fixed id 1 makes each new status notification replace the
                            // previous one.
                            int notifyId = 1;
                            notificationManager.notify(notifyId, notification);

                            return false;

                        }

                    } else if (pushType.equals("alarmParticipatorRefresh") || pushType.equals("alarmHistory") || pushType.equals("indexRefresh")) {
                        // Refresh types reach the framework only while the app is in front; in the
                        // background they end after Service1 is started.
                        isRefresh = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // For example, "indexRefresh" arriving in the background gives (false || false)
                // and is dropped, while an unknown type is not a refresh and passes whenever str
                // is non-empty.
                if ((isAppTop || !isRefresh) && !PdrUtil.isEmpty(str)) {

                    String fromAppID = BaseInfo.sDefaultBootApp;
                    PushMessage localPushMessage = new PushMessage(str, fromAppID, getAppName(context));
                    localPushMessage.sound = sound;
                    Log.d("GTPush", "Got Payload:" + str);
                    if(AbsPushService.getAutoNotification(context, fromAppID, "igexin") &&localPushMessage.needCreateNotifcation()) {
                        APSFeatureImpl.sendCreateNotificationBroadcast(context, fromAppID, localPushMessage);
                    } else {
                        // If execScript reports false, the message is queued with
                        // addNeedExecReceiveMessage; in either case addPushMessage records it
                        // afterwards.
                        if (!APSFeatureImpl.execScript(context, "receive", localPushMessage
                                .toJSON())) {
                            // 本地如果没有注册监听，先将消息缓存在服务里
                            APSFeatureImpl.addNeedExecReceiveMessage(context, localPushMessage);
                        }
                    }
                    APSFeatureImpl.addPushMessage(context, fromAppID, localPushMessage);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path through this method returns false.
        return false;
    }


    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        String content;

        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) ||
                PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            //删除通知栏指定的通知
            int notifyId = extras.getInt("pushNotifyId", 0);
            // 0 is the default when no id was supplied, and in that case nothing is cancelled.
            if (0 != notifyId) {
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
            content = "收到通知附加消息： " + extras.getString("pushMsg");

        }else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            int type = extras.getInt("reportType", -1);    // 获取上报的数据类型
            boolean result = extras.getBoolean("isReportSuccess", false);    // 获取上报的结果，true表示成功，false表示失败
        }
        super.onEvent(context, event, extras);
    }

    /**
     * Reads the application label through the package manager to name the app in each PushMessage.
     */
    public String getAppName(Context context) {
        String appName=null;
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            Context mContext = context.getApplicationContext();
            packageManager = mContext.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        appName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return appName;
    }
}
