/*
 * Long-running background service that starts the device-specific push channel, runs Baidu
 * location tracking on request and schedules a repeating keep-live broadcast. Clients bind to get
 * a Messenger and send MSG_START_LOCATION_UPDATE or MSG_STOP_LOCATION_UPDATE; a broadcast can also
 * trigger start. The tracking flag is persisted in the "location" preferences, so onCreate and
 * onStartCommand resume tracking after a process restart. StartPushServiceTask does the one-time
 * setup off the main thread, and onDestroy unregisters the receivers that setup registered.
 */
package com.gartazo.cue.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.huawei.android.pushagent.PushManager;
import com.gartazo.cue.R;
import com.gartazo.cue.core.location.listener.LocationListener;
import com.gartazo.cue.receiver.AlarmManagerSynReceiver;
import com.gartazo.cue.receiver.KeepLiveReceiver;
import com.gartazo.cue.receiver.XMPushRegisterReceiver;

import java.util.Calendar;

public class Service1 extends Service {

    private static String TAG = Service1.class.getName();

    /**
     * Message codes handled by incomingHandler.
     */
    public static final int MSG_START_LOCATION_UPDATE = 0;
    public static final int MSG_STOP_LOCATION_UPDATE = 1;

    /**
     * Broadcast action handled by LocationUpdateToggleReceiver; a broadcast can only start
     * tracking, not stop it.
     */
    public static final String ACTION_START_LOCATION_UPDATE = "startLocationUpdate";

    private KeepLiveReceiver keepLiveReceiver;
    private LocationClient mLocationClient = null;
    private BDLocationListener locationListener;
    private LocationUpdateToggleReceiver locationUpdateToggleReceiver;

    /**
     * In-memory copy of the persisted flag; onStartCommand checks it to restart a stopped client.
     */
    private boolean startLocationUpdate = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup runs asynchronously, so the receivers may not be registered yet when onBind or
        // onDestroy run.
        new StartPushServiceTask().execute();

        mLocationClient = new LocationClient(getApplicationContext());
        initLocation();
        // The listener is given the same messenger that binding clients receive.
        locationListener = new LocationListener(getApplicationContext(), messenger);
        mLocationClient.registerLocationListener(locationListener);
        SharedPreferences prefs = getSharedPreferences("location", Context.MODE_PRIVATE);

        // Resumes tracking that was on before the process was killed.
        startLocationUpdate = prefs.getBoolean("startLocationUpdate", false);
        if(startLocationUpdate) {
            mLocationClient.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        new StartPushServiceTask().execute();
        // Binding clients use this Messenger to send the start or stop codes.
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // On each start request, the client is restarted only if tracking should be on and the
        // client is not already running.
        if(startLocationUpdate) {
            if(!mLocationClient.isStarted()) {
                mLocationClient.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Built without a Looper, so it handles messages on the thread that creates the service, which
     * is the main thread.
     */
    private Handler incomingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("location", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            SharedPreferences prefs_cue = getSharedPreferences("cue_storages", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_cue = prefs_cue.edit();
            String userId, token;
            switch (msg.what) {
                case MSG_START_LOCATION_UPDATE:
                    // userId and token come from the message bundle; missing keys are stored as
                    // null values in cue_storages.
                    userId = msg.getData().getString("userId");
                    token = msg.getData().getString("token");
                    editor_cue.putString("userId", userId);
                    editor_cue.putString("token", token);
                    Log.e(TAG, String.valueOf(userId));
                    // The flag is committed before the client starts, so a process restart after
                    // this point resumes tracking.
                    editor.putBoolean("startLocationUpdate", true);
                    editor.commit();
                    editor_cue.commit();
                    mLocationClient.start();
                    startLocationUpdate = true;
                    Log.d(TAG, "MSG_START_LOCATION_UPDATE");
                    break;
                case MSG_STOP_LOCATION_UPDATE:
                    // Stopping clears the persisted flag, so later restarts do not resume
                    // tracking.
                    mLocationClient.stop();
                    editor.putBoolean("startLocationUpdate", false);
                    editor.commit();
                    startLocationUpdate = false;
                    Log.d(TAG, "MSG_STOP_LOCATION_UPDATE");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    private Messenger messenger = new Messenger(incomingHandler);

    private class LocationUpdateToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, intent.getAction());
            if (ACTION_START_LOCATION_UPDATE.equals(intent.getAction())) {
                Message msg = new Message();
                msg.what = MSG_START_LOCATION_UPDATE;
                // The broadcast extras become the message data, so the intent must carry userId
                // and token, just as a Messenger message would.
                msg.setData(intent.getExtras());
                // handleMessage is called directly rather than through the Messenger queue, so the
                // work runs synchronously inside onReceive.
                incomingHandler.handleMessage(msg);
            }
        }
    }

    private void addAccount() {
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        try {
            // Uses the first account of the sync type if one exists; otherwise builds one named
            // after the app.
            Account[] accounts = accountManager.getAccountsByType(getString(R.string.sync_account_type));
            Account newAccount;
            if(accounts.length > 0) {
                // Account exists
                newAccount = accounts[0];
            } else {
                // Account not exist
                newAccount = new Account(getString(R.string.app_name), getString(R.string.sync_account_type));
            }
            // addAccountExplicitly returns false when the account already exists, so the syncable
            // state and periodic sync are set only when the account is first added.
            if (accountManager.addAccountExplicitly(newAccount, null, null)) {
                ContentResolver.setIsSyncable(newAccount, getString(R.string.sync_account_content_authority), 1);

                /*
                 * Turn on periodic syncing
                 */
                ContentResolver.setSyncAutomatically(newAccount, getString(R.string.sync_account_content_authority), true);
                // The period argument is in seconds, so this requests a sync every 60 seconds.
                ContentResolver.addPeriodicSync(
                        newAccount,
                        getString(R.string.sync_account_content_authority),
                        new Bundle(),
                        60);
            }
        } catch (java.lang.SecurityException e) {
            // A SecurityException is logged and swallowed, so the rest of the setup task still
            // finishes.
            Log.e(TAG, "create account fail", e);
        }
    }

    /**
     * init location params
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // 60 000 ms, so one location request per minute while the client runs.
        int span = 1000 * 60;//1分钟
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(false);//不需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(false);//gps有效时不按固定频率输出GPS结果
        option.setIsNeedLocationDescribe(false);//不需要位置语义化结果
        option.setIsNeedLocationPoiList(false);//不需要POI结果
        option.setIgnoreKillProcess(false);//stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//收集CRASH信息
        option.setEnableSimulateGps(false);//过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onDestroy() {
        try {
            // The task registers both receivers together; if the first unregister throws, the
            // second call is skipped.
            getApplicationContext().unregisterReceiver(keepLiveReceiver);
            getApplicationContext().unregisterReceiver(locationUpdateToggleReceiver);
        } catch (IllegalArgumentException e) {
            // the start task has not registered them yet
        }

        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    class StartPushServiceTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            final Context context = getApplicationContext();
            // onBind starts this task again; the first run has done the work already
            if (keepLiveReceiver != null) {
                return null;
            }

            // Creating keepLiveReceiver first is what marks setup as done for later runs of this
            // task.
            keepLiveReceiver = new KeepLiveReceiver();
            locationUpdateToggleReceiver = new LocationUpdateToggleReceiver();

            // Picks one push channel by device maker: Huawei's push token request, the Xiaomi
            // register broadcast, or else the Getui push service.
            switch (android.os.Build.MANUFACTURER.toLowerCase()) {
                case "huawei" :
                    // 初始化华为的推送
                    PushManager.requestToken(context);
                    break;
                case "xiaomi" :
                    // 初始化小米的推送
                    Intent regIntent = new Intent(XMPushRegisterReceiver.ACTION_REGISTER);
                    context.sendBroadcast(regIntent);
                    break;
                default:
                    // 初始化个推的推送
                    Intent startServiceIntent = new Intent(context.getApplicationContext(), DemoPushService.class);
                    context.startService(startServiceIntent);
                    break;
            }

            // 注册屏幕灭屏广播
            IntentFilter screenOffIntentFilter = new IntentFilter();
            screenOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(keepLiveReceiver, screenOffIntentFilter);

            // 注册定位广播
            IntentFilter locationUpdateIntentFilter = new IntentFilter();
            locationUpdateIntentFilter.addAction(ACTION_START_LOCATION_UPDATE);
            // On Android 13 and later the receiver is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(locationUpdateToggleReceiver, locationUpdateIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // only this app holds the permission, so no other app's broadcast gets in
                context.registerReceiver(locationUpdateToggleReceiver, locationUpdateIntentFilter, "com.gartazo.cue.permission.LOCATION_UPDATE", null);
            }

            // 定时发送广播
            Intent keepLiveCronServiceIntent = new Intent("com.gartazo.cue.action.KEEP_LIVE");
            // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so
            // setRepeating replaces the earlier alarm instead of adding another.
            PendingIntent keepLiveCronPendingIntent = PendingIntent.getBroadcast(context, 0, keepLiveCronServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, 30);

            AlarmManager keepLiveCronAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The first broadcast fires 30 s from now, then every 300 000 ms (five minutes),
            // waking the device each time.
            keepLiveCronAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 300000L, keepLiveCronPendingIntent);

            calendar.setTimeInMillis(System.currentTimeMillis());

            Intent intentSync = new Intent();
            intentSync.setAction(AlarmManagerSynReceiver.ACTION);
            // Requests an alarm sync once at startup, using the same action DemoIntentService
            // sends on alarm changes.
            context.sendBroadcast(intentSync);
            // Account setup runs last, on this background thread.
            addAccount();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
}
