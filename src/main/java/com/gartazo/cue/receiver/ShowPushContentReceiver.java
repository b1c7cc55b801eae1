/*
 * Turns an alarm broadcast into a ringing alert. onReceive ignores the alarm when
 * MainActivity.isFloatViewLive is set, or when the next alarm time is more than ten minutes past.
 * Otherwise it reports the alarm as ringing to the server and asks the app's own receivers to
 * start location updates. It then alerts in one of three ways: by calling goInviteWithSound in the
 * matching web view when the app is in the foreground, by waking the screen and calling headsUp on
 * Xiaomi below Android N, or by starting AnalogPushActivity. headsUp builds the custom heads-up
 * view, picks the ring source into the static player mp, and wires the answer and delay buttons to
 * the server and to activity launch.
 */
package com.gartazo.cue.receiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.headsUp.HeadsUp;
import com.headsUp.HeadsUpManager;
import com.gartazo.cue.R;
import com.gartazo.cue.activity.AnalogPushActivity;
import com.gartazo.cue.activity.MainActivity;
import com.gartazo.cue.bean.AjaxResponseBean;
import com.gartazo.cue.http.service.AlarmParticipatorService;
import com.gartazo.cue.util.HttpRequestServiceUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowPushContentReceiver extends BroadcastReceiver {
	private static final String TAG = "com.gartazo.cue.receiver.ShowPushContentReceiver";
        /**
         * Player set up by the latest headsUp call and handed to HeadsUpManager.notify; each call
         * overwrites it with a new instance.
         */
        public static MediaPlayer mp = null;
        /**
         * Grace period in milliseconds: 600000 ms is ten minutes after the next alarm time, past
         * which onReceive drops the alarm.
         */
        private static final int MAX_ALARM_DELAY = 600000;

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again: it's becomes it\'s and a\b becomes a\\b. Null passes through and
        // is concatenated as the text null at the evalJS call.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // Tells whether a file lies within the given base folder
    private static boolean isInside(File base, File file) throws IOException {
        // Canonical paths resolve .. segments and symbolic links before comparing. The trailing
        // separator keeps a sibling such as doc2 from matching base doc, and the base itself does
        // not match either. Canonicalizing may throw IOException, which headsUp handles like a
        // rejected path.
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
        
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.i(TAG, "ShowPushContentReceiver onReceive");
    	
	// When this flag is set the broadcast is ignored entirely: no server report, no location
	// request and no alert.
	if (MainActivity.isFloatViewLive) {
	        return;
	}
    	
    	String alarmId = intent.getStringExtra("alarmId");
    	String alarmParticipatorId = intent.getStringExtra("alarmParticipatorId");
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String alarmTimestampStr = intent.getStringExtra("alarmTimestamp");
		// Stays null when either timestamp fails to parse, and is then passed on as the time
		// extra.
		String alarmTimestampShortStr = null;
		String nextAlarmTimestampStr = intent.getStringExtra("nextAlarmTimestamp");
		String ringFile = intent.getStringExtra("ringFile");
		
	// Any failure here, including a missing or malformed timestamp, is only logged. A failed first
	// parse skips the timeout check, so the alarm still rings, only without a short time.
	try {
            TimeZone serverTimeZone = TimeZone.getTimeZone("GMT+8");
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(serverTimeZone);
	    // Timestamps arrive as GMT+8 wall-clock text. A next alarm 11 minutes ago gives
	    // nextAlarmTime + 600000 one minute before now, so it is dropped; at 9 minutes ago it goes
	    // ahead.
	    long nextAlarmTime =  sdf.parse(nextAlarmTimestampStr).getTime();
	    
	    if ((nextAlarmTime + MAX_ALARM_DELAY) < System.currentTimeMillis()) {
	        Log.i(TAG, "alarm is time out with id " + alarmId);
	        return;
	    } 
	    
 	    // This formatter keeps the device's default time zone, so the GMT+8 alarm time is shown in
 	    // local time: 12:30 in GMT+8 shows as 04:30 on a device set to GMT.
 	    SimpleDateFormat sdfShort = new SimpleDateFormat("HH:mm");
	    alarmTimestampShortStr = sdfShort.format(sdf.parse(alarmTimestampStr));
	    
	} catch(Exception e) {
	    Log.i(TAG, "date format error", e);
        }
        
    	// Reports the alarm as ringing without waiting; the response body and any failure are
    	// ignored, so alerting goes on even when the request fails.
    	AlarmParticipatorService service = HttpRequestServiceUtils.getService(context, AlarmParticipatorService.class);
		Call<AjaxResponseBean> call = service.alarmParticipatorAlarming(alarmParticipatorId);
		call.enqueue(new Callback<AjaxResponseBean>() {
			@Override
			public void onResponse(Call<AjaxResponseBean> call, Response<AjaxResponseBean> response) {
				if (response.isSuccess()) {
					AjaxResponseBean bean = response.body();
				}
			}

			@Override
			public void onFailure(Call<AjaxResponseBean> call, Throwable t) {
			}
		});
          
            // Carries the alarm data to whichever screen shows it. It gets a target component only
            // in the background branches below and is not used in the foreground branch.
            Intent analogIntent = new Intent();
            
            analogIntent.putExtra("alarmId", alarmId);
    	    analogIntent.putExtra("alarmParticipatorId", alarmParticipatorId);
    	    analogIntent.putExtra("title", title);
	        analogIntent.putExtra("content", content);
	        analogIntent.putExtra("time", alarmTimestampShortStr);
		analogIntent.putExtra("ringFile", ringFile);
                // headsUp's delay button later changes openFor to delay on this same intent.
                analogIntent.putExtra("dismissKeyguard", true);
                analogIntent.putExtra("openFor", "alarm");
                analogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // userId falls back to cue and token to an empty string when nothing has been stored.
        SharedPreferences preferencesStorage = context.getSharedPreferences("cue_storages", Context.MODE_PRIVATE);
	String userId = preferencesStorage.getString("userId", "cue");
        String token = preferencesStorage.getString("token", ""); 

        Intent startLocationUpdate = new Intent();
        startLocationUpdate.setAction("startLocationUpdate");
        // setPackage limits delivery of this broadcast to receivers inside this app.
        startLocationUpdate.setPackage(context.getPackageName());
        startLocationUpdate.putExtra("userId", userId);
        startLocationUpdate.putExtra("token", token);
        context.sendBroadcast(startLocationUpdate);

	// In the foreground only server pushes (isLocal absent or false) reach the web view. A local
	// alarm, or one with no web view whose frame id matches, ends here with no alert shown.
	if (MainActivity.isForceGround) {
            if (!intent.getBooleanExtra("isLocal", false)) {
                List<IWebview> webViews = SDK.obtainAllIWebview();
                if (! webViews.isEmpty()) {
                    for(int i = 0; i < webViews.size(); i++) {
                        if (webViews.get(i).obtainFrameId().equals("H547E31C8")) {
	                    // Both values come from intent extras and are placed inside single-quoted
	                    // JavaScript strings, hence the escaping; the return stops at the first
	                    // matching web view.
	                    webViews.get(i).evalJS("goInviteWithSound('" + escapeJs(alarmId) + "','" + escapeJs(ringFile) + "')");
                        
                            return;
                        }
                    }
                }
            }
        } else {
	   // Xiaomi devices below Android N (API 24) get the screen woken and a heads-up aimed at
	   // MainActivity. Every other device, and Xiaomi from N on, gets AnalogPushActivity started
	   // directly.
	   if (android.os.Build.MANUFACTURER.toLowerCase().equals("xiaomi") && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	             PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
                     // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; the lock is released
                     // as soon as headsUp returns.
                     PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);  
	             wl.acquire();

                     ComponentName comp = new ComponentName(context, MainActivity.class);
                     analogIntent.setComponent(comp);
                     // No activity is passed, so HeadsUpManager.notify receives null for it.
                     headsUp(context.getApplicationContext(), analogIntent, null);
	             wl.release();	     
	    } else {
		ComponentName comp = new ComponentName(context, AnalogPushActivity.class);
                analogIntent.setComponent(comp);
                context.startActivity(analogIntent);
	    }
	}
    }
    
    /**
     * Builds and posts the heads-up for an alarm intent. The button listeners run later and use
     * the captured context, intent, notification and id. analogPushActivity may be null, as
     * onReceive passes it, and is only forwarded to HeadsUpManager.notify.
     */
    public static void headsUp(final Context context, final Intent intent, final Activity analogPushActivity) {
        // Request code 11 with FLAG_UPDATE_CURRENT means a later call whose intent matches apart
        // from its extras reuses this PendingIntent, replacing its extras with the newest alarm's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final HeadsUpManager headsUpManager = HeadsUpManager.getInstant(context.getApplicationContext());
        View view = LayoutInflater.from(context).inflate(R.layout.view_analog_push, null);
        
        // Only the two ids go into this map, which notify receives alongside the player.
        final HashMap<String, String> alarmContentMap = new HashMap<String, String>();
        final String alarmId = intent.getStringExtra("alarmId");
        final String alarmParticipatorId = intent.getStringExtra("alarmParticipatorId");
        final String ringFile = intent.getStringExtra("ringFile");
        alarmContentMap.put("alarmId", alarmId);
        alarmContentMap.put("alarmParticipatorId", alarmParticipatorId);
        
        TextView tv_title = view.findViewById(R.id.analog_title);
        tv_title.setText(intent.getStringExtra("title"));

        TextView tv_time = view.findViewById(R.id.analog_time);
        tv_time.setText(intent.getStringExtra("time"));

        TextView tv_content = view.findViewById(R.id.analog_content);
        tv_content.setText(intent.getStringExtra("content"));

        // The logo is disabled so taps on it do nothing.
        ImageView icon = view.findViewById(R.id.analog_logo);
        icon.setClickable(false);
        icon.setPressed(false);
        icon.setEnabled(false);
 
        final HeadsUp headsUpNotification = new HeadsUp.Builder(context.getApplicationContext())
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .buildHeadUp();

        headsUpNotification.setCustomView(view);

	AssetManager assetManager = context.getAssets();
	try {
	    // A fresh player is stored in mp before the source is chosen, so the catch below can
	    // release it.
	    mp = new MediaPlayer();
            // Ring files ending in .amr are looked for in the app's doc folder on external
            // storage. localPath keeps ringFile from its first occurrence of ring, so
            // _doc/ring_5.amr maps to docDir plus ring_5.amr.
            if (ringFile.endsWith(".amr")) {
		String docDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.gartazo.cue/apps/H547E31C8/doc/";
		String localPath = docDir + ringFile.substring(ringFile.indexOf("ring"));
		// A name that resolves outside the doc folder, for example through .. segments, is
		// rejected with IOException and falls back to the bundled sound.
		if (!isInside(new File(docDir), new File(localPath))) {
		    throw new IOException("ring file outside doc folder: " + ringFile);
		}
            	if (new File(localPath).exists()) {
	    	    mp.setDataSource(localPath);
	    	} else {
	    	    // With no local copy, ringFile itself is given to the player as a path or URI.
	    	    mp.setDataSource(ringFile);
	    	}
            } else {
		// This directory only serves the name check: new File(audioDir, ringFile) must stay under
		// it. So ../x.mp3 is rejected, and an empty name resolves to the directory itself and is
		// rejected too.
		File audioDir = new File("/apps/H547E31C8/www/audio");
		if (!isInside(audioDir, new File(audioDir, ringFile))) {
		    throw new IOException("ring file outside audio folder: " + ringFile);
		}
		// The asset is opened by its relative path inside the APK; a missing asset throws
		// IOException and lands in the catch.
		AssetFileDescriptor afd = assetManager.openFd("apps/H547E31C8/www/audio/" + ringFile);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
	    }
        } catch (IOException e) { 
	    Log.e(TAG,e.getMessage());
	    mp.release();
	    mp = MediaPlayer.create(context, R.raw.alarming);
        }

        // The notification id comes from alarmId: the first 23 characters are dropped and ASCII
        // letters stripped before parsing, so a tail of a1b2 gives 12. An alarmId of 23 characters
        // or fewer, or one with no digits in its tail, makes substring or parseInt throw. The
        // answer button cancels the system notification with this same id.
        final int id = Integer.parseInt(alarmId.substring(23).replaceAll("[a-zA-Z]",""));
        headsUpManager.notify(id, headsUpNotification, analogPushActivity, mp, alarmContentMap);

        Button feedback = view.findViewById(R.id.feedback);
        // The answer button removes the heads-up at once, then reports the alarm as answered. Only
        // a successful response whose result is true triggers the resync, toast and cancel.
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "feedback");
                HeadsUpManager.getInstant(context).cancel(headsUpNotification);

                AlarmParticipatorService service = HttpRequestServiceUtils.getService(context, AlarmParticipatorService.class);
                Call<AjaxResponseBean> call = service.alarmParticipatorAnswered(alarmParticipatorId);
                call.enqueue(new Callback<AjaxResponseBean>() {
                @Override
                public void onResponse(Call<AjaxResponseBean> call, Response<AjaxResponseBean> response) {
                        if (response.isSuccess()) {
                            AjaxResponseBean result = response.body();
                            if (result.isResult()) {
                                Intent intentSync = new Intent();
                                // Asks AlarmManagerSynReceiver to resync alarms, shows a long
                                // toast saying the alarm was answered, and cancels the system
                                // notification posted under the same id.
                                intentSync.setAction(AlarmManagerSynReceiver.ACTION);
				context.sendBroadcast(intentSync);

                                Toast.makeText(context.getApplicationContext(), "闹钟已应答", Toast.LENGTH_LONG).show();
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
	                        notificationManager.cancel(id);
                            }
                        }
                }

                @Override
                public void onFailure(Call<AjaxResponseBean> call, Throwable t) {
                }
                });
            }
        });

        Button delay = view.findViewById(R.id.delay);
        delay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "delay");
                // The delay button edits the intent passed in, setting openFor to delay, then
                // starts the component it names. From onReceive that is MainActivity, and the
                // intent already carries FLAG_ACTIVITY_NEW_TASK, which starting from a
                // non-activity context needs.
                intent.putExtra("openFor", "delay");
                context.startActivity(intent);
                HeadsUpManager.getInstant(context).cancel(headsUpNotification);
            }
        });
    }
}
