/*
 * Gives each test the app under Robolectric, with a local BackendServer loaded from a temp JSON
 * file. Constant.SERVER_URL points at that server through the cue.server.url property. The static
 * block runs once, before any subclass touches Constant, and writes the JSON's times in GMT+8, the
 * zone the app reads them in. Helpers store a login, drive the main looper until a condition
 * holds, and filter the sent broadcasts and the server's logged requests.
 */
package com.gartazo.cue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gartazo.cue.activity.MainActivity;

import backend.BackendServer;
import io.dcloud.feature.internal.sdk.SDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app under Robolectric, with the backend stand-in on loopback and
 * Constant.SERVER_URL pointed at it. Users are in the server's zone, GMT+8.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CueCase {

    /** u-sync has one alarm, u-empty none, u-alarm one to ring and answer, u-loc one not ringing. */
    protected static final BackendServer SERVER;
    /**
     * These are the ids the seeded participations use; tests compare what the app sends and
     * receives against them.
     */
    protected static final String SYNC_ALARM = "a00000000000000000000000000000a1";
    protected static final String SYNC_PART = "b00000000000000000000000000000b1";
    protected static final String RING_ALARM = "a00000000000000000000000000000a2";
    protected static final String RING_PART = "b00000000000000000000000000000b2";
    /**
     * Rounding down to whole seconds before adding an hour lets the value survive formatting
     * without millis. For example, 1_700_000_123_456 becomes 1_700_003_723_000, which formats and
     * parses back to exactly that value.
     */
    protected static final long NEXT_HOUR = System.currentTimeMillis() / 1000 * 1000 + 3600_000L;

    static {
        // The default zone has to be GMT+8 before time() formats NEXT_HOUR, so that the stored
        // string matches LocalAlarmReceiver's GMT+8 parse.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            Path data = Files.createTempFile("cue-backend", ".json");
            data.toFile().deleteOnExit();
            String next = time(NEXT_HOUR);
            Files.write(data, ("{\"users\":[{\"userId\":\"u-sync\",\"token\":\"tk-sync\"},"
                    + "{\"userId\":\"u-empty\",\"token\":\"tk-empty\"},{\"userId\":\"u-alarm\",\"token\":\"tk-alarm\"},"
                    + "{\"userId\":\"u-loc\",\"token\":\"tk-loc\"}],\"participations\":["
                    + participation(SYNC_PART, SYNC_ALARM, "u-sync", next) + ","
                    + participation(RING_PART, RING_ALARM, "u-alarm", next) + ","
                    + participation("b00000000000000000000000000000b3", "a00000000000000000000000000000a3", "u-loc", next)
                    + "]}").getBytes(StandardCharsets.UTF_8));
            SERVER = new BackendServer(data);
            // The property must be set before Constant is first loaded, because SERVER_URL reads
            // it only once, in its initializer; start() supplies the base URL.
            System.setProperty("cue.server.url", SERVER.start());
        } catch (Exception e) {
            // If setup fails, every subclass fails to load rather than running without a server.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The fields are joined as raw text with no escaping, so the arguments must not contain quotes
     * or backslashes.
     */
    private static String participation(String part, String alarm, String user, String next) {
        return "{\"participatorId\":\"" + part + "\",\"alarmId\":\"" + alarm + "\",\"userId\":\"" + user
                + "\",\"startTimestamp\":\"2026-01-05 07:30:00\",\"nextAlarmTimestamp\":\"" + next
                + "\",\"tip\":\"起床\",\"creatorUserName\":\"小明\",\"ringFile\":\"ring1.mp3\"}";
    }

    protected Application app;

    @Before
    public void setUpApp() {
        // The zone is set again before each test, so every test formats and parses in GMT+8
        // whatever ran before it.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // AsyncTask work then runs at once on the calling thread, so a test sees its effects
        // without extra waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetHost() {
        // Static flags and the webview list outlive a single test; clearing them keeps one test's
        // state out of the next.
        MainActivity.isForceGround = false;
        SDK.obtainAllIWebview().clear();
    }

    protected static String time(long millis) {
        // Uses the default zone, which the static block and setUpApp set to GMT+8.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
    }

    /** What the web part stores after a login. */
    protected void login(String userId, String token) {
        app.getSharedPreferences("cue_storages", Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("token", token).commit();
    }

    /** Runs the main looper, where Retrofit posts its callbacks, until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        // The deadline is ten seconds and is checked on each round; fail throws, which ends the
        // loop.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Idling the main looper runs the Retrofit callbacks posted there, and the short sleep
            // gives the HTTP threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    protected static List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        for (String request : SERVER.getRequests()) {
            // Matching the path plus a space keeps "/alarm" from also matching
            // "/alarmParticipatorList".
            if (request.startsWith(path + " ")) {
                found.add(request);
            }
        }
        return found;
    }
}
