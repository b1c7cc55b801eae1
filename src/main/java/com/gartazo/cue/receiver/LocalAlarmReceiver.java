/*
 * Turns ADD and CANCEL broadcasts into a single AlarmManager entry that fires the alarm broadcast.
 * Both actions build the same target intent and use request code 0. That match is what lets a
 * later ADD overwrite the pending alarm and lets CANCEL find it.
 */
package com.gartazo.cue.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Keeps the one local alarm that AlarmManagerSynReceiver asks for: ADD sets it at
 * nextAlarmTimestamp, the server's wall time in GMT+8 (a later ADD replaces it), CANCEL
 * removes it. When it goes off, ShowPushContentReceiver shows the alarm with isLocal set.
 */
public class LocalAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "LocalAlarmReceiver";
    public static final String ACTION_ADD = "com.gartazo.cue.alarm.local.ADD";
    public static final String ACTION_CANCEL = "com.gartazo.cue.alarm.local.CANCEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intent matching ignores extras, so the action and package alone identify the
        // PendingIntent; CANCEL relies on building exactly this intent to remove what ADD set.
        Intent alarmIntent = new Intent("com.gartazo.cue.ShowPushContentReceiver");
        alarmIntent.setPackage(context.getPackageName());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (ACTION_ADD.equals(intent.getAction())) {
            long alarmTime;
            try {
                // The format is pinned to GMT+8, so "07:30:00" parses to 23:30:00 UTC whatever
                // zone the phone itself uses.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                alarmTime = sdf.parse(intent.getStringExtra("nextAlarmTimestamp")).getTime();
            } catch (ParseException e) {
                Log.e(TAG, "bad nextAlarmTimestamp", e);
                // An unparsable time returns before any scheduling, so an alarm set earlier stays
                // as it was.
                return;
            }
            // All incoming extras are copied first; then title and content are filled from the
            // creator's name and the tip.
            alarmIntent.putExtras(intent);
            alarmIntent.putExtra("title", intent.getStringExtra("creatorUserName"));
            alarmIntent.putExtra("content", intent.getStringExtra("tip"));
            alarmIntent.putExtra("isLocal", true);
            // FLAG_UPDATE_CURRENT swaps the new extras into the existing PendingIntent, so only
            // the latest ADD's data and time remain.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // From KitKat on, set may be deferred to batch alarms, so setExact keeps the ring on
            // time; older versions deliver set exactly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } else if (ACTION_CANCEL.equals(intent.getAction())) {
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
