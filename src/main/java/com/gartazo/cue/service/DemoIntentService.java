/*
 * Receives Getui push callbacks and routes each transparent message by its payload type. Ringing
 * alarms go out as a broadcast, alarm state changes trigger a sync broadcast and possibly a local
 * notification, and anything else goes to the APS push feature as a notification or a script
 * event. Before routing, the foreground flag from MainActivity.isForceGround is saved to
 * preferences, and refresh-type messages are dropped while the app is in the background. The other
 * callbacks save the client id to preferences or only log command results.
 */
package com.gartazo.cue.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.gartazo.cue.R;
import com.gartazo.cue.activity.MainActivity;
import com.gartazo.cue.receiver.AlarmManagerSynReceiver;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.aps.APSFeatureImpl;
import io.dcloud.feature.aps.AbsPushService;
import io.dcloud.feature.aps.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来着GeTui的消息<br>
 * onReceiveMessageData 处理消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */

/**
 * 使用个推推送服务
 */

public class DemoIntentService extends GTIntentService {
    private static final String TAG = "GetuiSdkDemo";
    /**
     * Holds the text of the most recent payload decoded by onReceiveMessageData. Each message
     * overwrites it, and the fallback path reads it again after the JSON handling.
     */
    String payloadText;
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // URI of the bundled alarm ringtone, used both as the local notification sound and as the
        // sound set on fallback PushMessages.
        String fileName = "android.resource://" + context.getPackageName() + "/" + R.raw.elise_alarm_mono;
        byte[] payload = msg.getPayload();
        boolean isRefresh = false;
        boolean isAppTop = false;
        if (MainActivity.isForceGround) {
            isAppTop = true;
        }
        // The flag is written with a synchronous commit on every message, even one with no
        // payload: false while the main activity is in front, true otherwise.
        SharedPreferences sp = context.getSharedPreferences("push_db_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        if (isAppTop) {
            et.putBoolean("auto_notification", false);
            et.commit();
        } else {
            et.putBoolean("auto_notification", true);
            et.commit();
        }
        // A null payload ends processing here, after the flag write.
        if(payload!=null) {
            payloadText = new String(payload);
            try {
                // Expected shape: top-level title and content strings, plus a payload object
                // holding a type and a data object. Any missing key throws JSONException, which is
                // caught below and leaves isRefresh false, so the message then takes the fallback
                // path.
                JSONObject jsonObject = new JSONObject(payloadText);
                Object pushType = jsonObject.getJSONObject("payload").get("type");
                // pushType is an Object, so a type only matches when it is a JSON string equal to
                // one of the literals.
                if(pushType.equals("alarmParticipatorAlarming")){
                    String alarmId = jsonObject.getJSONObject("payload").getJSONObject("data").getString("alarmId");
                    String alarmParticipatorId = jsonObject.getJSONObject("payload").getJSONObject("data").getString("alarmParticipatorId");
                    String title = jsonObject.getString("title");
                    String content = jsonObject.getString("content");
                    String alarmTimestamp = jsonObject.getJSONObject("payload").getJSONObject("data").getString("alarmTimestamp");
                    String nextAlarmTimestamp = jsonObject.getJSONObject("payload").getJSONObject("data").getString("nextAlarmTimestamp");
                    // optString gives an empty string when sound is absent, unlike the getString
                    // calls above, which throw.
                    String ringFile = jsonObject.getJSONObject("payload").getJSONObject("data").optString("sound");
                    Intent intent = new Intent();
                    // Ringing alarms are handed to whatever receiver listens for this action, and
                    // the method returns, so nothing is shown or stored here.
                    intent.setAction("com.gartazo.cue.ShowPushContentReceiver");
                    intent.putExtra("alarmId", alarmId);
                    intent.putExtra("alarmParticipatorId", alarmParticipatorId);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    intent.putExtra("alarmTimestamp", alarmTimestamp);
                    intent.putExtra("nextAlarmTimestamp", nextAlarmTimestamp);
                    intent.putExtra("ringFile", ringFile);
                    context.sendBroadcast(intent);
                    return;
                }
                // Alarm state changes. Every type in this group except alarmParticipatorChanged
                // also requests a sync through the AlarmManagerSynReceiver action.
                if(pushType.equals("alarmParticipatorJoined") || pushType.equals("alarmAllDone") || pushType.equals("alarmPartiallyDone") || pushType.equals("alarmParticipatorChanged") || pushType.equals("alarmChanged") || pushType.equals("alarmCancelled")){
                    PushMessage pushMessage = new PushMessage(payloadText, BaseInfo.sDefaultBootApp, getAppLabel(context));
                    boolean autoNotification = AbsPushService.getAutoNotification(context, BaseInfo.sDefaultBootApp, "igexin");
                    if(pushType.equals("alarmParticipatorJoined") || pushType.equals("alarmAllDone") || pushType.equals("alarmPartiallyDone") || pushType.equals("alarmChanged") || pushType.equals("alarmCancelled")) {
                        Intent intentSync = new Intent();
                        intentSync.setAction(AlarmManagerSynReceiver.ACTION);
                        context.sendBroadcast(intentSync);
                    }
                    // When no local notification is built, control falls through: these types are
                    // not refresh types, so the fallback path below handles them too. Example:
                    // alarmChanged with auto notification off sends the sync broadcast and then
                    // reaches execScript.
                    if(autoNotification && pushMessage.needCreateNotifcation()) {
                        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent notificationIntent = new Intent(context, MainActivity.class);
                        notificationIntent.putExtra("alarmId", jsonObject.getJSONObject("payload").getJSONObject("data").getString("alarmId"));
                        // Request code 11 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so
                        // the newest notification's alarmId extra replaces the older one.
                        final PendingIntent contentIntent = PendingIntent.getActivity(context, 11, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification.Builder builder = new Notification.Builder(this);
                        builder.setContentTitle(jsonObject.getString("title"));
                        builder.setContentText(jsonObject.getString("content"));
                        builder.setSmallIcon(R.drawable.ic_launcher);
                        String soundName = null;
                        // The data object is read again here. A sound equal to the silence marker
                        // mutes the notification; a missing sound or any other value uses the
                        // bundled ringtone.
                        if (jsonObject.getJSONObject("payload").getJSONObject("data").has("sound"))
                            soundName = jsonObject.getJSONObject("payload").getJSONObject("data").getString("sound");
                        if ("com.gexin.ios.silence".equals(soundName)) {//通知静音
                            builder.setSound(null);
                        } else {//使用应用自带铃声
                            builder.setSound(Uri.parse(fileName));
                        }
                        builder.setPriority(Notification.PRIORITY_MAX);
                        builder.setContentIntent(contentIntent);
                        Notification mNotification = builder.build();
                        int mId = 1;
                        // A fixed id of 1 means each new alarm notification replaces the previous
                        // one instead of stacking.
                        mNM.notify(mId, mNotification);
                        return;
                    }
                }
                // Refresh types only set the flag; they are not delivered while the app is in the
                // background.
                if(pushType.equals("alarmParticipatorRefresh") || pushType.equals("alarmHistory") || pushType.equals("indexRefresh")) {
                    isRefresh = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs unless the message is a refresh type and the app is in the background; for
            // example, indexRefresh still passes when the app is in front.
            if (isAppTop || !isRefresh) {
                // Only reached as empty when the payload bytes decode to an empty string.
                if (PdrUtil.isEmpty(payloadText)) {
                    return;
                }
                String bootApp = BaseInfo.sDefaultBootApp;
                PushMessage pushMessage = new PushMessage(payloadText, bootApp, getAppLabel(context));
                pushMessage.sound = fileName;
                Log.d("GTPush", "Got Payload:" + payloadText);
                boolean autoNotification = AbsPushService.getAutoNotification(context, bootApp, "igexin");
                // Either the feature builds a notification, or the receive script event fires; if
                // the script cannot run now, the message is queued for later. In both cases the
                // message is then added to the stored message list.
                if(autoNotification && pushMessage.needCreateNotifcation()) {
                    APSFeatureImpl.sendCreateNotificationBroadcast(context, bootApp, pushMessage);
                } else if (!APSFeatureImpl.execScript(context, "receive", pushMessage.toJSON()))
                    APSFeatureImpl.addNeedExecReceiveMessage(context, pushMessage);
                APSFeatureImpl.addPushMessage(context, bootApp, pushMessage);
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Stores the Getui client id in its own preferences file, under the key that
        // AbsPushService defines, replacing any earlier id.
        SharedPreferences clientIdPrefs = context.getSharedPreferences("clientid_igexin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = clientIdPrefs.edit();
        editor.putString(AbsPushService.PUSH_CLIENT_ID_NAME, clientid);
        editor.commit();
        Logger.e("PushMessageReceiver", "CLIENTID=" + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Only two action values are acted on, and each cast assumes the SDK sends the matching
        // message subclass; any other action is only logged above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // The code must be a decimal integer string, or Integer.valueOf throws. Known codes pick a
        // Chinese description for the log line; unknown codes keep this default.
        String text = "设置标签失败, 未知异常";
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;

            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;

            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;

            case 20003:
                text = "设置标签失败, 标签重复";
                break;

            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;

            case 20005:
                text = "设置标签失败, 未知异常";
                break;

            case 20006:
                text = "设置标签失败, tag 为空";
                break;

            case 20008:
                text = "还未登陆成功";
                break;

            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;

            case 20010:
                text = "已存 tag 超过限制";
                break;

            default:
                break;
        }

        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * Only logs the feedback fields.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    /**
     * Reads the application label from the package's ApplicationInfo; each PushMessage built above
     * carries this label.
     */
    public String getAppLabel(Context context) {
        PackageManager localPackageManager = null;
        ApplicationInfo localApplicationInfo = null;
        try {
            localPackageManager = context.getApplicationContext().getPackageManager();
            localApplicationInfo = localPackageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {

        }
        String str = (String) localPackageManager.getApplicationLabel(localApplicationInfo);
        return str;
    }
}
