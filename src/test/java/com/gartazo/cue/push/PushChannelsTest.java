/*
 * Feeds one server-style JSON message through each push channel (Getui through DemoIntentService
 * calls, Huawei and Xiaomi through their broadcast actions) and checks what each message type
 * turns into: an alarm broadcast on the ShowPushContentReceiver action, status notification 1, a
 * sync broadcast, or a script handed to the web page. The static MainActivity.isForceGround flag
 * picks the path for cancels and page refreshes, so tests set it before the steps that depend on
 * it. Client ids and tokens are checked through each channel's getClientInfo JSON.
 */
package com.gartazo.cue.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gartazo.cue.CueCase;
import com.gartazo.cue.R;
import com.gartazo.cue.activity.MainActivity;
import com.gartazo.cue.receiver.AlarmManagerSynReceiver;
import com.gartazo.cue.service.DemoIntentService;
import com.gartazo.cue.service.DemoPushService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushChannelsTest extends CueCase {

    /**
     * Action the push handlers broadcast to ring an alarm; the tests count and read broadcasts
     * sent with it.
     */
    private static final String SHOW = "com.gartazo.cue.ShowPushContentReceiver";

    /** A message as the server pushes it, without a sound if null; its alarm time is long past, so no screen opens. */
    private static String payload(String type, String sound) {
        // Title and content sit at the top level while the alarm fields nest under payload.data; a
        // null sound drops the key rather than writing null.
        return "{\"title\":\"小明的闹钟\",\"content\":\"起床\",\"payload\":{\"type\":\"" + type + "\",\"data\":{"
                + "\"alarmId\":\"" + RING_ALARM + "\",\"alarmParticipatorId\":\"" + RING_PART + "\","
                + "\"alarmTimestamp\":\"2026-01-05 07:30:00\",\"nextAlarmTimestamp\":\"2026-01-05 07:30:00\""
                + (sound == null ? "" : ",\"sound\":\"" + sound + "\"") + "}}}";
    }

    /** A message without a sound still rings; in front, with no notification, a cancel still syncs. */
    private void assertSoundlessAlarmRingsAndCancelInFrontSyncs(Consumer<String> channel) {
        // Counting first lets the wait look for a new broadcast, which then sits at index shown,
        // instead of matching ones left by earlier steps.
        int shown = broadcasts(SHOW).size();
        channel.accept(payload("alarmParticipatorAlarming", null));
        await("the alarm without a sound", () -> broadcasts(SHOW).size() > shown);
        // A message with no sound key reaches the alarm as an empty ringFile, not a null one.
        assertEquals("", broadcasts(SHOW).get(shown).getStringExtra("ringFile"));

        // The flag is static, so it also holds for any later step of the same test.
        MainActivity.isForceGround = true;
        int synced = broadcasts(AlarmManagerSynReceiver.ACTION).size();
        channel.accept(payload("alarmCancelled", "ring1.mp3"));
        await("the sync", () -> broadcasts(AlarmManagerSynReceiver.ACTION).size() > synced);
    }

    private void assertAlarmBroadcast() {
        // Reads only the first alarm broadcast, so it must come before any other alarm message in
        // a test.
        await("the alarm", () -> !broadcasts(SHOW).isEmpty());
        Intent alarm = broadcasts(SHOW).get(0);
        assertEquals(RING_ALARM, alarm.getStringExtra("alarmId"));
        assertEquals(RING_PART, alarm.getStringExtra("alarmParticipatorId"));
        assertEquals("小明的闹钟", alarm.getStringExtra("title"));
        assertEquals("起床", alarm.getStringExtra("content"));
        assertEquals("2026-01-05 07:30:00", alarm.getStringExtra("nextAlarmTimestamp"));
        assertEquals("ring1.mp3", alarm.getStringExtra("ringFile"));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    /**
     * Registers a web view with frame id "H547E31C8" in the SDK's list and returns the scripts
     * evaluated on it, in order, for the test to inspect.
     */
    private List<String> openPage() {
        final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
        SDK.obtainAllIWebview().add(new IWebview() {
            public String obtainFrameId() {
                return "H547E31C8";
            }

            public void evalJS(String script) {
                scripts.add(script);
            }
        });
        return scripts;
    }

    /**
     * Hands the text as bytes in a GTTransmitMessage straight to the service's receive callback.
     */
    private static void getui(DemoIntentService service, String message) {
        service.onReceiveMessageData(service, new GTTransmitMessage(message.getBytes()));
    }

    @Test
    public void getuiMessagesRingOrNotifyAndTheClientIdIsKept() {
        DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();
        getui(service, payload("alarmParticipatorAlarming", "ring1.mp3"));
        assertAlarmBroadcast();

        getui(service, payload("alarmCancelled", "ring1.mp3"));
        // In the background a cancel posts notification 1 titled with the message title and also
        // sends one sync broadcast.
        assertEquals("小明的闹钟", notifications().getNotification(1).extras.getString("android.title"));
        assertEquals(1, broadcasts(AlarmManagerSynReceiver.ACTION).size());
        // A participator change adds no sync, so the count stays at one.
        getui(service, payload("alarmParticipatorChanged", "ring1.mp3"));
        assertEquals(1, broadcasts(AlarmManagerSynReceiver.ACTION).size());
        assertSoundlessAlarmRingsAndCancelInFrontSyncs(message -> getui(service, message));

        // The client id from the SDK is saved under "clientid" in "clientid_igexin", the same
        // place the Getui channel test seeds before reading it back.
        service.onReceiveClientId(service, "cid-1");
        assertEquals("cid-1", app.getSharedPreferences("clientid_igexin", 0).getString("clientid", null));
    }

    @Test
    public void huaweiMessagesRingAndItsTokenIsReported() throws Exception {
        // Huawei delivers the message as bytes in the "msg_data" extra of its RECEIVE action.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE")
                .putExtra("msg_data", payload("alarmParticipatorAlarming", "ring1.mp3").getBytes()));
        assertAlarmBroadcast();

        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hw-token"));
        // The condition is already true, so the wait ends at once; the next line relies on the
        // REGISTRATION broadcast having been handled by then.
        await("the token", () -> true);
        assertEquals("hw-token", new JSONObject(new HWPushService().getClientInfo(app)).getString("clientid"));

        notificationManager().notify(7, new Notification());
        // A CLICK carrying pushNotifyId 7 must clear notification 7, posted just before.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.CLICK").putExtra("pushNotifyId", 7));
        await("the click", () -> notifications().getNotification(7) == null);
        assertSoundlessAlarmRingsAndCancelInFrontSyncs(message -> app.sendBroadcast(
                new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", message.getBytes())));
    }

    @Test
    public void xiaomiRegistersWithTheManifestIdsAndItsMessagesRing() throws Exception {
        app.sendBroadcast(new Intent("com.xiaomi.mipush.REGISTER"));
        await("the register", () -> true);
        assertEquals("xiaomi-app-id", MiPushClient.getAppId());
        assertEquals("xiaomi-app-key", MiPushClient.getAppKey());

        List<String> regId = Collections.singletonList("xm-reg");
        // The reg id comes as a "register" command with result code 0 on the ERROR action; its one
        // entry, "xm-reg", must come back as clientid.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.ERROR").putExtra("command", new MiPushCommandMessage("register", 0, regId)));
        await("the reg id", () -> true);
        assertEquals("xm-reg", new JSONObject(new XMPushService().getClientInfo(app)).getString("clientid"));

        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("message", new MiPushMessage(payload("alarmParticipatorAlarming", "ring1.mp3"))));
        assertAlarmBroadcast();
        // An "alarmAllDone" message must post status notification 1.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("message", new MiPushMessage(payload("alarmAllDone", "ring1.mp3"))));
        await("the status", () -> notifications().getNotification(1) != null);
        // the number that XMPushReceiver names is the meeting ring
        assertEquals("android.resource://com.gartazo.cue/" + R.raw.meeting, notifications().getNotification(1).sound.toString());
        assertSoundlessAlarmRingsAndCancelInFrontSyncs(message -> app.sendBroadcast(
                new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message", new MiPushMessage(message))));
    }

    @Test
    public void theGetuiChannelStartsTheSdkAndReportsTheStoredClientId() throws Exception {
        // The client id is stored before start, so getClientInfo reports it without any SDK
        // callback.
        app.getSharedPreferences("clientid_igexin", 0).edit().putString("clientid", "cid-9").commit();
        GTPushService channel = new GTPushService();
        // Starting the channel with null extra arguments must start DemoPushService and register
        // DemoIntentService as the SDK's intent service.
        channel.onStart(app, null, null);

        assertEquals(DemoPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DemoIntentService.class, PushManager.getInstance().getPushIntentService());
        JSONObject info = new JSONObject(channel.getClientInfo(app));
        assertEquals("cid-9", info.getString("clientid"));
        assertEquals("getui-app-id", info.getString("appid"));
        assertEquals("getui-app-key", info.getString("appkey"));
    }

    @Test
    public void refreshesWaitForTheAppAndOtherTextGoesToThePage() {
        DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();
        List<String> scripts = openPage();
        getui(service, payload("indexRefresh", "ring1.mp3"));
        // With the app in the background an indexRefresh does not reach the page.
        assertTrue(scripts.isEmpty());

        MainActivity.isForceGround = true;
        getui(service, payload("indexRefresh", "ring1.mp3"));
        // Once in front, the same message is passed to the page as a script naming indexRefresh.
        assertTrue(scripts.get(0).contains("indexRefresh"));

        MainActivity.isForceGround = false;
        // Text that is not JSON is wrapped as content in the page script and posts no
        // notification, even in the background.
        getui(service, "hello");
        assertTrue(scripts.get(1).contains("\"content\":\"hello\""));
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void theSilenceSoundMutesAStatusNotification() {
        DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();
        // A "com.gexin.ios.silence" sound gives status notification 1 no sound at all.
        getui(service, payload("alarmChanged", "com.gexin.ios.silence"));
        assertNull(notifications().getNotification(1).sound);

        // Reusing id 1, a "ring1.mp3" sound replaces it with one that plays the raw
        // elise_alarm_mono resource.
        getui(service, payload("alarmChanged", "ring1.mp3"));
        assertEquals("android.resource://com.gartazo.cue/" + R.raw.elise_alarm_mono,
                notifications().getNotification(1).sound.toString());
    }
}
