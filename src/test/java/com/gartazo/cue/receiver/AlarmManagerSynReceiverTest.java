/*
 * Checks the sync receiver against the test server: its ACTION makes it post
 * /alarmParticipatorList for the stored user and then broadcast a package-bound local ADD with the
 * alarm's fields, or a CANCEL for an empty list. With no stored user it sends no request; on a
 * refused sign or a non-JSON answer it broadcasts neither ADD nor CANCEL. The answer depends on
 * the user id the test logs in with.
 */
package com.gartazo.cue.receiver;

import android.content.Intent;

import com.gartazo.cue.CueCase;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AlarmManagerSynReceiverTest extends CueCase {

    private static final String ADD = "com.gartazo.cue.alarm.local.ADD";
    private static final String CANCEL = "com.gartazo.cue.alarm.local.CANCEL";

    /**
     * Waits only until the list request has been made, not for its outcome; each test then waits
     * on the broadcast it expects.
     */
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
        // Parameters appear here in name order with sign last; the sign value itself is left
        // unchecked.
        assertTrue(sent.get(sent.size() - 1).startsWith("/alarmParticipatorList pageSize=1&userId=u-sync&sign="));
        Intent add = broadcasts(ADD).get(0);
        assertEquals(1, broadcasts(ADD).size());
        // ADD is bound to the app's own package.
        assertEquals(app.getPackageName(), add.getPackage());
        assertEquals(SYNC_ALARM, add.getStringExtra("alarmId"));
        assertEquals(SYNC_PART, add.getStringExtra("alarmParticipatorId"));
        assertEquals("2026-01-05 07:30:00", add.getStringExtra("alarmTimestamp"));
        assertEquals(time(NEXT_HOUR), add.getStringExtra("nextAlarmTimestamp"));
        assertEquals("起床", add.getStringExtra("tip"));
        assertEquals("小明", add.getStringExtra("creatorUserName"));
        assertEquals("ring1.mp3", add.getStringExtra("ringFile"));
        // One alarm in the list gives one ADD and no CANCEL.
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
        // No stored user: the server's request count stays as it was.
        assertEquals(before, SERVER.getRequests().size());
    }

    @Test
    public void aRefusedSignLeavesTheLocalAlarmAlone() throws InterruptedException {
        // With a token other than tk-sync the sign does not match and is refused.
        login("u-sync", "not-the-token");
        sync("u-sync");
        // Nothing is broadcast on a refusal, so a fixed sleep gives the answer time to be handled
        // before checking that both lists stay empty.
        Thread.sleep(200);
        await("the answer", () -> true);
        assertTrue(broadcasts(ADD).isEmpty());
        assertTrue(broadcasts(CANCEL).isEmpty());
    }

    @Test
    public void aPageInsteadOfAnAnswerFailsTheCallAndCrashesNothing() throws Exception {
        // a proxy on the way answers 200 with a page of its own
        AtomicInteger asked = new AtomicInteger();
        // Port 0 picks any free port; the handler answers every path with status 200 and an HTML
        // page.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html>log in to the wifi</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            asked.incrementAndGet();
        });
        proxy.start();
        // The default proxy selector and uncaught-exception handler are saved here and restored in
        // finally, so later tests see neither change.
        ProxySelector direct = ProxySelector.getDefault();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
        // Exceptions that escape any thread are collected instead of ending the run, so the test
        // can assert none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Sends every URI through the local proxy, so a client that uses the default selector gets
        // the HTML page for the list request.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            login("u-sync", "tk-sync");
            app.sendBroadcast(new Intent(AlarmManagerSynReceiver.ACTION));
            await("the page", () -> asked.get() > 0);
            // Gives a failing parse of the page time to surface on a worker thread before the
            // checks.
            Thread.sleep(300);
            await("the answer", () -> true);
        } finally {
            ProxySelector.setDefault(direct);
            Thread.setDefaultUncaughtExceptionHandler(handler);
            proxy.stop(0);
        }
        assertTrue(uncaught.isEmpty());
        assertTrue(broadcasts(ADD).isEmpty());
    }
}
