package com.gartazo.cue.receiver;

import android.content.Intent;

import com.gartazo.cue.CueCase;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AlarmManagerSynReceiverTest extends CueCase {

    private static final String ADD = "com.gartazo.cue.alarm.local.ADD";
    private static final String CANCEL = "com.gartazo.cue.alarm.local.CANCEL";

    private void sync(String userId) {
        int before = requests("/alarmParticipatorList").size();
        app.sendBroadcast(new Intent(AlarmManagerSynReceiver.ACTION));
        await("the list request of " + userId, () -> requests("/alarmParticipatorList").size() > before);
    }

    @Test
    public void syncBroadcastsOneAddPerAlarmOfTheUser() {
        login("u-sync", "tk-sync");
        sync("u-sync");
        await("ADD", () -> !broadcasts(ADD).isEmpty());

        List<String> sent = requests("/alarmParticipatorList");
        assertTrue(sent.get(sent.size() - 1).startsWith("/alarmParticipatorList pageSize=1&userId=u-sync&sign="));
        Intent add = broadcasts(ADD).get(0);
        assertEquals(1, broadcasts(ADD).size());
        assertEquals(app.getPackageName(), add.getPackage());
        assertEquals(SYNC_ALARM, add.getStringExtra("alarmId"));
        assertEquals(SYNC_PART, add.getStringExtra("alarmParticipatorId"));
        assertEquals("2026-01-05 07:30:00", add.getStringExtra("alarmTimestamp"));
        assertEquals(time(NEXT_HOUR), add.getStringExtra("nextAlarmTimestamp"));
        assertEquals("起床", add.getStringExtra("tip"));
        assertEquals("小明", add.getStringExtra("creatorUserName"));
        assertEquals("ring1.mp3", add.getStringExtra("ringFile"));
        assertTrue(broadcasts(CANCEL).isEmpty());
    }

    @Test
    public void anEmptyListCancelsTheLocalAlarm() {
        login("u-empty", "tk-empty");
        sync("u-empty");
        await("CANCEL", () -> !broadcasts(CANCEL).isEmpty());
        assertTrue(broadcasts(ADD).isEmpty());
    }

    @Test
    public void noRequestWithoutAStoredUser() {
        int before = SERVER.getRequests().size();
        app.sendBroadcast(new Intent(AlarmManagerSynReceiver.ACTION));
        await("the broadcast", () -> true);
        assertEquals(before, SERVER.getRequests().size());
    }

    @Test
    public void aRefusedSignLeavesTheLocalAlarmAlone() throws InterruptedException {
        login("u-sync", "not-the-token");
        sync("u-sync");
        Thread.sleep(200);
        await("the answer", () -> true);
        assertTrue(broadcasts(ADD).isEmpty());
        assertTrue(broadcasts(CANCEL).isEmpty());
    }
}
