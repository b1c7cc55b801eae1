/*
 * Checks KeepLiveReceiver: screen off starts DemoPushService and Service1 and opens
 * KeepLiveActivity, whose window is one pixel wide and closes on USER_PRESENT; KEEP_LIVE and
 * BOOT_COMPLETED restart Service1 and the push channel of the phone maker, and open no activity.
 */
package com.gartazo.cue.receiver;

import android.app.Activity;
import android.content.Intent;

import com.gartazo.cue.CueCase;
import com.gartazo.cue.activity.KeepLiveActivity;
import com.gartazo.cue.service.DemoPushService;
import com.gartazo.cue.service.Service1;
import com.huawei.android.pushagent.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class KeepLiveReceiverTest extends CueCase {

    /**
     * Each call takes the next started service off Robolectric's queue, so assertions must follow
     * start order.
     */
    private String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void theScreenGoingOffOpensTheOnePixelWindowAndUnlockingClosesIt() {
        // Called directly on a new receiver rather than sent as a broadcast.
        new KeepLiveReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(DemoPushService.class.getName(), nextStartedService());
        assertEquals(Service1.class.getName(), nextStartedService());
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepLiveActivity.class.getName(), window.getComponent().getClassName());

        Activity keepLive = Robolectric.buildActivity(KeepLiveActivity.class, window).setup().get();
        assertEquals(1, keepLive.getWindow().getAttributes().width);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await("the unlock", keepLive::isFinishing);
    }

    @Test
    public void thePushChannelOfThePhoneMakerIsRestarted() {
        // For Xiaomi the restart shows up as one mipush REGISTER broadcast.
        ShadowBuild.setManufacturer("Xiaomi");
        app.sendBroadcast(new Intent("com.gartazo.cue.action.KEEP_LIVE"));
        await("KEEP_LIVE", () -> true);
        assertEquals(1, broadcasts("com.xiaomi.mipush.REGISTER").size());
        assertEquals(Service1.class.getName(), nextStartedService());

        // For HUAWEI it shows up as one more token request to the Huawei push manager, counted
        // from before the boot broadcast.
        ShadowBuild.setManufacturer("HUAWEI");
        int before = PushManager.getTokenRequests();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await("BOOT_COMPLETED", () -> true);
        assertEquals(before + 1, PushManager.getTokenRequests());
        assertEquals(Service1.class.getName(), nextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
