/*
 * Handles MiPush callbacks. onReceivePassThroughMessage records under auto_notification whether
 * the app is in the background, parses the JSON content and routes it by payload.type. A ringing
 * alarm is rebroadcast to ShowPushContentReceiver. Alarm status changes can trigger an
 * AlarmManagerSynReceiver resync and either post a system notification or continue on. Refresh
 * types are dropped while the app is in the background, and every other message, including
 * unparsable content, goes to the DCloud push pipeline through APSFeatureImpl. The other callbacks
 * only copy topic, alias, account, registration id or accept times into fields; a successful
 * registration also saves its id to shared preferences.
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
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.gartazo.cue.R;
import com.gartazo.cue.activity.MainActivity;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.aps.APSFeatureImpl;
import io.dcloud.feature.aps.AbsPushService;
import io.dcloud.feature.aps.PushMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XMPushReceiver extends PushMessageReceiver {

    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    /**
     * Raw content of the message most recently handled by any of the three message callbacks.
     */
    private String pushPayload;

    @Override
    public void onReceivePassThroughMessage(Context context,
            MiPushMessage message) {
        Log.d("XMPush", "receive push message:" + message.getContent());
        pushPayload = message.getContent();

        // URI of the bundled meeting sound, used for the status notification and set on the
        // PushMessage sent through the DCloud pipeline.
        String sound = "android.resource://" + context.getPackageName() + "/" + R.raw.meeting;
        boolean isRefresh = false, isAppTop = false;
        if (MainActivity.isForceGround) {
            isAppTop = true;
        }

        // auto_notification is stored as the inverse of the foreground flag, committed
        // synchronously before the message is handled.
        SharedPreferences localSharedPreferences = context.getSharedPreferences("push_db_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        if (isAppTop) {
            localEditor.putBoolean("auto_notification", false);
            localEditor.commit();
        } else {
            localEditor.putBoolean("auto_notification", true);
            localEditor.commit();
        }

        try {
            // A JSONException inside only ends type routing and lets the message continue to the
            // DCloud pipeline. Any other exception reaches the outer catch and skips the rest of
            // the handling.
            if (pushPayload != null) {
                try {
                    JSONObject data = new JSONObject(pushPayload);
		    // Content without payload or payload.type throws JSONException here, so it is treated
		    // like an unknown type.
		    Object pushType = data.getJSONObject("payload").get("type");
                    // getString throws when any of these fields is missing, which cancels the
                    // rebroadcast. optString instead gives an empty sound when sound is absent,
                    // and headsUp rejects that empty name and falls back to its bundled sound.
                    if (pushType.equals("alarmParticipatorAlarming")) {
                        String alarmId = data.getJSONObject("payload").getJSONObject("data").getString("alarmId");
                        String alarmParticipatorId = data.getJSONObject("payload").getJSONObject("data").getString("alarmParticipatorId");
		        String title = data.getString("title");
       	                String content = data.getString("content");
		        String alarmTimestamp = data.getJSONObject("payload").getJSONObject("data").getString("alarmTimestamp");
		        String nextAlarmTimestamp = data.getJSONObject("payload").getJSONObject("data").getString("nextAlarmTimestamp");
			String ringFile = data.getJSONObject("payload").getJSONObject("data").optString("sound");

                        Intent intent = new Intent();
                        // Sent by action string only and without isLocal, so
                        // ShowPushContentReceiver treats it as a server push.
                        intent.setAction("com.gartazo.cue.ShowPushContentReceiver");

                        intent.putExtra("alarmId", alarmId);
                        intent.putExtra("alarmParticipatorId", alarmParticipatorId);
        		intent.putExtra("title", title);
       		        intent.putExtra("content", content);
		        intent.putExtra("alarmTimestamp", alarmTimestamp);
		        intent.putExtra("nextAlarmTimestamp", nextAlarmTimestamp);
			intent.putExtra("ringFile", ringFile);

			context.sendBroadcast(intent);

                        // Returning skips both the DCloud pipeline and the topic and alias
                        // bookkeeping at the end.
                        return;
                    } else if ( pushType.equals("alarmParticipatorJoined") || pushType.equals("alarmAllDone") ||
				pushType.equals("alarmPartiallyDone") || pushType.equals("alarmParticipatorChanged") || 
				pushType.equals("alarmChanged") || pushType.equals("alarmCancelled")) {
			// This instance only serves the needCreateNotifcation check. If no notification is
			// posted, handling falls through and a new PushMessage goes through the DCloud
			// pipeline.
			PushMessage pushMessage = new PushMessage(pushPayload, BaseInfo.sDefaultBootApp,
                                getAppLabel(context));
			// Every status type except alarmParticipatorChanged asks for an alarm resync.
			if (pushType.equals("alarmParticipatorJoined") || pushType.equals("alarmAllDone") ||
		                pushType.equals("alarmPartiallyDone") || pushType.equals("alarmChanged") || 
				pushType.equals("alarmCancelled")) {
			    Intent intentSync = new Intent();
			    intentSync.setAction(AlarmManagerSynReceiver.ACTION);
			    context.sendBroadcast(intentSync);
			}
                        if ((AbsPushService.getAutoNotification(context, BaseInfo.sDefaultBootApp, "igexin") &&
                                pushMessage.needCreateNotifcation())) {
			    NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			    Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("alarmId", data.getJSONObject("payload").getJSONObject("data").getString("alarmId"));
                            
			    // Request code 11 and target MainActivity match the PendingIntent headsUp builds
			    // on Xiaomi below Android N, so with FLAG_UPDATE_CURRENT whichever is created last
			    // sets the extras both deliver.
			    PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			    Notification.Builder mBuilder = new Notification.Builder(context);

			    mBuilder.setContentTitle(data.getString("title"))
				.setContentText(data.getString("content"))
				.setSmallIcon(R.drawable.ic_launcher);
                            String ring = null;    
                            // has guards the lookup, so an absent sound leaves ring null and the
                            // meeting sound plays.
                            if (data.getJSONObject("payload").getJSONObject("data").has("sound")) {
			        ring = data.getJSONObject("payload").getJSONObject("data").getString("sound");
                            }
			    // Only this exact sound value turns the sound off; any other value, or none, plays
			    // the bundled meeting sound.
			    if ("com.gexin.ios.silence".equals(ring)) {
				 mBuilder.setSound(null);
			    } else {
				 mBuilder.setSound(Uri.parse(sound));

			    }
			    mBuilder.setPriority(Notification.PRIORITY_MAX);
			    mBuilder.setContentIntent(pendingIntent);
			    Notification notify = mBuilder.build();
			    // Every status notification is posted under id 1, so each one replaces the
			    // previous.
			    manager.notify(1, notify);

			    // Returning here skips the DCloud pipeline; without a notification the message
			    // falls through to it.
			    return;
                        }
		    } else if (pushType.equals("alarmParticipatorRefresh") || pushType.equals("alarmHistory") || pushType.equals("indexRefresh")) {
		        // Refresh types are passed on only while the app is in the foreground.
		        isRefresh = true;
		    } 
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!isAppTop && isRefresh) {
	            return;
                }

                // Reached by refresh types in the foreground, status types that posted no
                // notification, unknown types and unparsable content.
                if (!PdrUtil.isEmpty(pushPayload)) {
                    String bootApp = BaseInfo.sDefaultBootApp;

                    PushMessage pushMessage = new PushMessage(pushPayload, bootApp,
                        getAppLabel(context));

                    pushMessage.sound = sound;

                    Log.d("GTPush", "Got Payload:" + pushPayload);
                    // Either a notification is requested from the DCloud side, or the receive
                    // script runs in the web runtime. If the script does not run, the message goes
                    // to addNeedExecReceiveMessage. Either way it is then added through
                    // addPushMessage.
                    if ((AbsPushService.getAutoNotification(context, bootApp, "igexin") &&
			pushMessage.needCreateNotifcation())) {
                        APSFeatureImpl.sendCreateNotificationBroadcast(context, bootApp,
                        pushMessage);
                    } else if (!APSFeatureImpl.execScript(context, "receive", pushMessage.toJSON())) {
	                APSFeatureImpl.addNeedExecReceiveMessage(context, pushMessage);
                    }
                    APSFeatureImpl.addPushMessage(context, bootApp, pushMessage);
                }
            }
        } catch (Exception e) {
	    // Any other exception is only printed, and the bookkeeping below still runs.
	    e.printStackTrace();
        }

        // Keeps the first non-empty of topic, alias and user account; reached only when the
        // message was not rebroadcast or notified above.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context,
            MiPushMessage message) {
        // Only records content and routing target; a clicked notification message is not routed
        // like a pass-through message.
        pushPayload = message.getContent();

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context,
            MiPushMessage message) {
        // Same bookkeeping as a click, with no routing.
        pushPayload = message.getContent();

        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments give null rather than throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);
        // Each command updates its field only on result code 0. Failures leave earlier values in
        // place, and unlisted commands are ignored.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            } 
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            } 
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            } 
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            } 
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            } 
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            } 
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context,
            MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
		// Saves the registration id in clientid_xiaomi under AbsPushService.PUSH_CLIENT_ID_NAME
		// with a synchronous commit; it is also logged at error level through the DCloud Logger.
		final SharedPreferences clientIdPrefs = context.getSharedPreferences("clientid_xiaomi", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = clientIdPrefs.edit(); 
                editor.putString(AbsPushService.PUSH_CLIENT_ID_NAME, mRegId);
                editor.commit();
		Logger.e("XMPushReceiver","CLIENTID=" + mRegId);
            } 
        }
    }

    /**
     * Returns the app's label for use as the third PushMessage argument, casting the CharSequence
     * label to String.
     */
    public String getAppLabel(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }
}
