// Stand-in for the Baidu location SDK (not in any registry): hands on to Android's LocationManager
// and turns each fix into a BDLocation for the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Android's coordinates pass through unchanged; Baidu's client converts them to the
            // option's coordinate type.
            BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(bdLocation);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // The scan span is Android's minimum update interval, so a span under 1000 ms keeps
            // updating; Baidu's client then locates once.
            manager.requestLocationUpdates(provider, option.scanSpan, 0, androidListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            Log.e("LocationClient", "no location permission", e);
        }
    }

    public void stop() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(androidListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
