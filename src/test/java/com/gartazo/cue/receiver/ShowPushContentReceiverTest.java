/*
 * Checks ShowPushContentReceiver and AnalogPushActivity. A fresh alarm in the background is
 * reported to /alarmParticipatorAlarming, starts location updates for the stored user and opens
 * the alarm screen; in front it only hands a goInviteWithSound script to the web page; one more
 * than ten minutes old is skipped with no request. The alarm screen shows over the lock screen,
 * rings through the receiver's static player and posts a notification until feedback answers it or
 * delay hands off to MainActivity.
 */
package com.gartazo.cue.receiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartazo.cue.CueCase;
import com.gartazo.cue.R;
import com.gartazo.cue.activity.AnalogPushActivity;
import com.gartazo.cue.activity.MainActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowPushContentReceiverTest extends CueCase {

    @Before
    public void ringable() {
        // Every data source reports 3000 ms, which lets the shadow MediaPlayer prepare and play
        // the ring.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each test starts logged in; the reports and the location broadcast carry this user and
        // token.
        login("u-alarm", "tk-alarm");
    }

    /** The alarm broadcast as the push handlers send it. */
    private void alarm(long nextAlarm) {
        app.sendBroadcast(new Intent("com.gartazo.cue.ShowPushContentReceiver")
                .putExtra("alarmId", RING_ALARM).putExtra("alarmParticipatorId", RING_PART)
                .putExtra("title", "小明的闹钟").putExtra("content", "起床")
                .putExtra("alarmTimestamp", "2026-01-05 07:30:00").putExtra("nextAlarmTimestamp", time(nextAlarm))
                .putExtra("ringFile", "ring1.mp3"));
        await("the alarm broadcast", () -> true);
    }

    private Intent ringInBackground() {
        int before = requests("/alarmParticipatorAlarming").size();
        // A next alarm of now is inside the ten-minute window, so the alarm rings.
        alarm(System.currentTimeMillis());
        // The report request marks that the receiver has handled the alarm before the started
        // activity is read.
        await("alarming", () -> requests("/alarmParticipatorAlarming").size() > before);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void inTheBackgroundAnAlarmIsReportedAndOpensTheAlarmScreen() {
        Intent shown = ringInBackground();

        List<String> alarming = requests("/alarmParticipatorAlarming");
        assertTrue(alarming.get(alarming.size() - 1)
                .startsWith("/alarmParticipatorAlarming alarmParticipatorId=" + RING_PART + "&userId=u-alarm&sign="));
        Intent location = broadcasts("startLocationUpdate").get(0);
        assertEquals("u-alarm", location.getStringExtra("userId"));
        assertEquals("tk-alarm", location.getStringExtra("token"));
        assertEquals(app.getPackageName(), location.getPackage());
        assertEquals(AnalogPushActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("alarm", shown.getStringExtra("openFor"));
        assertTrue(shown.getBooleanExtra("dismissKeyguard", false));
        assertEquals("小明的闹钟", shown.getStringExtra("title"));
        // The time shown is HH:mm of alarmTimestamp: "2026-01-05 07:30:00" gives "07:30", while
        // nextAlarmTimestamp is now.
        assertEquals("07:30", shown.getStringExtra("time"));
        assertEquals("起床", shown.getStringExtra("content"));
    }

    @Test
    public void inFrontTheWebPartRingsAndNothingOpens() {
        final List<String> scripts = new ArrayList<>();
        SDK.obtainAllIWebview().add(new IWebview() {
            public String obtainFrameId() {
                return "H547E31C8";
            }

            public void evalJS(String script) {
                scripts.add(script);
            }
        });
        MainActivity.isForceGround = true;
        alarm(System.currentTimeMillis());

        // The script names the alarm id and ring file as quoted arguments.
        assertEquals("goInviteWithSound('" + RING_ALARM + "','ring1.mp3')", scripts.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAlarmMoreThanTenMinutesOldIsSkipped() {
        int before = SERVER.getRequests().size();
        // Eleven minutes old is past the ten-minute limit.
        alarm(System.currentTimeMillis() - 11 * 60_000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(broadcasts("startLocationUpdate").isEmpty());
        // A skipped alarm makes no request at all.
        assertEquals(before, SERVER.getRequests().size());
    }

    @Test
    public void theAlarmScreenRingsUntilItIsAnswered() {
        Activity screen = Robolectric.buildActivity(AnalogPushActivity.class, ringInBackground()).setup().get();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals("小明的闹钟", ((TextView) screen.findViewById(R.id.analog_title)).getText().toString());
        assertEquals("07:30", ((TextView) screen.findViewById(R.id.analog_time)).getText().toString());
        assertEquals("起床", ((TextView) screen.findViewById(R.id.analog_content)).getText().toString());
        assertTrue(ShowPushContentReceiver.mp.isPlaying());
        // the notification id is the digits of the alarm id's tail
        assertEquals("小明的闹钟", notifications.getNotification(2).extras.getString("android.title"));

        int before = requests("/alarmParticipatorAnswered").size();
        // Answering posts /alarmParticipatorAnswered and sends a sync broadcast; waiting on that
        // broadcast lets the later checks run after the answer is handled.
        screen.findViewById(R.id.feedback).performClick();
        await("the answer", () -> !broadcasts(AlarmManagerSynReceiver.ACTION).isEmpty());

        assertEquals(before + 1, requests("/alarmParticipatorAnswered").size());
        assertEquals("闹钟已应答", ShadowToast.getTextOfLatestToast());
        assertNull(notifications.getNotification(2));
        // END is the shadow player's state after release, so the ring is stopped and its player
        // freed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ShowPushContentReceiver.mp).getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void delayGoesOnToTheApp() {
        Activity screen = Robolectric.buildActivity(AnalogPushActivity.class, ringInBackground()).setup().get();
        // Delay restarts the alarm screen with openFor "delay" and finishes this one; that second
        // instance then opens MainActivity with the alarm id.
        screen.findViewById(R.id.delay).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals("delay", again.getStringExtra("openFor"));
        assertTrue(screen.isFinishing());

        Activity delayed = Robolectric.buildActivity(AnalogPushActivity.class, again).setup().get();
        Intent main = shadowOf(delayed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("delay", main.getStringExtra("openFor"));
        assertEquals(RING_ALARM, main.getStringExtra("alarmId"));
    }
}
