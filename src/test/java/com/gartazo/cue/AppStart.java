package com.gartazo.cue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.gartazo.cue.activity.MainActivity;
import com.gartazo.cue.receiver.LocalAlarmReceiver;
import com.gartazo.cue.service.Service1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, under Robolectric, against the backend stand-in on loopback,
 * and prints what it did. Run by the README's start command, not by the test run.
 */
public class AppStart extends CueCase {

    @Test
    public void start() {
        login("u-sync", "tk-sync"); // as the web part does after its login
        System.out.println("backend stand-in at " + System.getProperty("cue.server.url"));

        Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("MainActivity resumed, isForceGround=" + MainActivity.isForceGround);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Service1.class, service).create().startCommand(0, 1);
        System.out.println("Service1 running: " + service.getComponent().getClassName());

        await("the sync", () -> !broadcasts(LocalAlarmReceiver.ACTION_ADD).isEmpty());
        for (String request : SERVER.getRequests()) {
            System.out.println("server received: " + request);
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + broadcast.getAction());
        }
        for (ShadowAlarmManager.ScheduledAlarm scheduled :
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            System.out.println("alarm set for " + time(scheduled.triggerAtTime) + " (GMT+8): "
                    + shadowOf(scheduled.operation).getSavedIntent().getAction());
        }
    }
}
