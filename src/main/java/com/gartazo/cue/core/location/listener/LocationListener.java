/*
 * For each fix, it builds a signed service through HttpRequestServiceUtils and posts the latitude
 * and longitude asynchronously. The answer decides whether a stop message goes back through the
 * Messenger that the creator passed in. The context and that Messenger are the only things kept
 * between fixes.
 */
package com.gartazo.cue.core.location.listener;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.gartazo.cue.bean.AjaxResponseBean;
import com.gartazo.cue.http.service.UserService;
import com.gartazo.cue.service.Service1;
import com.gartazo.cue.util.HttpRequestServiceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends each location fix to the server. When the server answers false (no alarm is ringing for
 * the user any more), it tells Service1 to stop the updates.
 */
public class LocationListener implements BDLocationListener {

    private static final String TAG = "LocationListener";

    private final Context context;
    private final Messenger messenger;

    public LocationListener(Context context, Messenger messenger) {
        this.context = context;
        this.messenger = messenger;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A fresh service, and with it a fresh HTTP client, is built on every fix; nothing is
        // cached here.
        UserService userService = HttpRequestServiceUtils.getService(context, UserService.class);
        Call<AjaxResponseBean> call = userService.userLocationUpdate(location.getLatitude(), location.getLongitude());
        call.enqueue(new Callback<AjaxResponseBean>() {
            @Override
            public void onResponse(Call<AjaxResponseBean> call, Response<AjaxResponseBean> response) {
                // Only an HTTP success whose body says false stops the updates; a true result or
                // an error status lets them run on.
                if (response.isSuccess() && !response.body().isResult()) {
                    try {
                        // The message carries only its what code and no arguments; whichever
                        // handler owns the Messenger acts on it.
                        messenger.send(Message.obtain(null, Service1.MSG_STOP_LOCATION_UPDATE));
                    } catch (RemoteException e) {
                        Log.e(TAG, "stop location update fail", e);
                    }
                }
            }

            // A network failure is dropped silently, so updates continue and the next fix tries
            // again.
            @Override
            public void onFailure(Call<AjaxResponseBean> call, Throwable t) {
            }
        });
    }
}
