/*
 * Checks Service1 and the account sync service. Creating Service1 registers KeepLiveReceiver for
 * screen off and a receiver for location-update starts, sets a repeating KEEP_LIVE alarm, sends
 * one sync broadcast, starts DemoPushService and adds the app account; binding afterwards repeats
 * none of it. A location start stores the token, listens to GPS, posts each fix to
 * /userLocationUpdate and stops once the server answers false.
 */
package com.gartazo.cue.service;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;

import com.gartazo.cue.CueCase;
import com.gartazo.cue.receiver.AlarmManagerSynReceiver;
import com.gartazo.cue.receiver.KeepLiveReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Service1Test extends CueCase {

    @Test
    public void startingItKeepsTheAppAliveAndSyncs() {
        ServiceController<Service1> service = Robolectric.buildService(Service1.class).create();
        await("the start task", () -> true);

        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).get(0) instanceof KeepLiveReceiver);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Service1.ACTION_START_LOCATION_UPDATE)));
        ShadowAlarmManager.ScheduledAlarm keepLive =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // 300000 ms is a five-minute repeat.
        assertEquals(300000L, keepLive.interval);
        assertEquals("com.gartazo.cue.action.KEEP_LIVE", shadowOf(keepLive.operation).getSavedIntent().getAction());
        assertEquals(1, broadcasts(AlarmManagerSynReceiver.ACTION).size());
        assertEquals(DemoPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.gartazo.cue.account");
        // The sync test below uses an account with this same name and type.
        assertEquals("凹凹伙伴闹钟", accounts[0].name);

        service.bind(); // a client binds to the running service: nothing is set up twice
        await("the bind", () -> true);
        // Still one screen-off receiver and one sync broadcast after the bind.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        assertEquals(1, broadcasts(AlarmManagerSynReceiver.ACTION).size());
    }

    @Test
    public void anAccountSyncAsksForTheAlarms() throws RemoteException {
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager calls
        AccountSyncService service = Robolectric.buildService(AccountSyncService.class).create().get();
        // onBind with the SyncAdapter action returns the binder, wrapped here as the platform's
        // ISyncAdapter.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // A sync for the app's provider authority must end in a sync broadcast.
        adapter.startSync(null, "com.gartazo.cue.provider", new Account("凹凹伙伴闹钟", "com.gartazo.cue.account"), new Bundle());
        await("SYNC", () -> !broadcasts(AlarmManagerSynReceiver.ACTION).isEmpty());
    }

    @Test
    public void locationGoesToTheServerUntilItSaysStop() {
        // Granted before the service starts, since it asks for GPS updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(Service1.class).create();
        await("the start task", () -> true);
        app.sendBroadcast(new Intent(Service1.ACTION_START_LOCATION_UPDATE).setPackage(app.getPackageName())
                .putExtra("userId", "u-loc").putExtra("token", "tk-loc"));
        await("startLocationUpdate", () -> true);

        // The token lands in "cue_storages" under "token", where SignatureUtils.getToken reads it
        // for signing.
        assertEquals("tk-loc", app.getSharedPreferences("cue_storages", 0).getString("token", null));
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        int before = requests("/userLocationUpdate").size();
        locations.simulateLocation(fix);
        await("the location update", () -> requests("/userLocationUpdate").size() > before);
        // Fields appear in name order with sign last; 31.25 and 121.5 are sent as written.
        assertTrue(requests("/userLocationUpdate").get(before)
                .startsWith("/userLocationUpdate latitude=31.25&longitude=121.5&userId=u-loc&sign="));

        // u-loc has no alarm ringing: the server answers false and the updates stop
        await("the stop", () -> locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Reading with default true means a missing key fails the check, so the service must write
        // false.
        assertFalse(app.getSharedPreferences("location", 0).getBoolean("startLocationUpdate", true));
    }
}
