/*
 * Checks the local alarm receiver: an ADD schedules one AlarmManager alarm at the
 * nextAlarmTimestamp it carries, whose pending intent is a ShowPushContentReceiver broadcast
 * marked isLocal, with creatorUserName as title and tip as content; firing it opens
 * AnalogPushActivity, and a CANCEL removes it.
 */
package com.gartazo.cue.receiver;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.gartazo.cue.CueCase;
import com.gartazo.cue.activity.AnalogPushActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalAlarmReceiverTest extends CueCase {

    private void add(String next) {
        Intent add = new Intent(LocalAlarmReceiver.ACTION_ADD).setPackage(app.getPackageName())
                .putExtra("alarmId", SYNC_ALARM).putExtra("alarmParticipatorId", SYNC_PART)
                .putExtra("alarmTimestamp", "2026-01-05 07:30:00").putExtra("nextAlarmTimestamp", next)
                .putExtra("tip", "起床").putExtra("creatorUserName", "小明").putExtra("ringFile", "ring1.mp3");
        app.sendBroadcast(add);
        await("ADD", () -> true);
    }

    @Test
    public void addSetsOneAlarmAtTheServersWallTimeThatShowsTheAlarmLocally() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Truncated to whole seconds because the timestamps carry no milliseconds, then two
        // minutes ahead: 1_000_123_456 ms gives 1_000_243_000.
        long first = System.currentTimeMillis() / 1000 * 1000 + 120_000;
        String later = time(first + 60_000);
        String next = time(first);
        // The zone changes only after both strings are formatted, and the trigger must still equal
        // first, so the device's default zone must not shift how the receiver reads them.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        add(later);
        // After ADDs for first plus one minute and then for first, one alarm remains, set for
        // first.
        add(next);

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(first, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.gartazo.cue.ShowPushContentReceiver", fired.getAction());
        assertTrue(fired.getBooleanExtra("isLocal", false));
        assertEquals("小明", fired.getStringExtra("title"));
        assertEquals("起床", fired.getStringExtra("content"));
        assertEquals(next, fired.getStringExtra("nextAlarmTimestamp"));

        // Firing the saved pending intent must go on to open the alarm screen with the same title.
        alarms.fireAlarm(alarm);
        await("the alarm", () -> true);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AnalogPushActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("小明", shown.getStringExtra("title"));
    }

    @Test
    public void cancelRemovesTheAlarm() {
        add(time(System.currentTimeMillis() + 120_000));
        app.sendBroadcast(new Intent(LocalAlarmReceiver.ACTION_CANCEL).setPackage(app.getPackageName()));
        await("CANCEL", () -> true);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
