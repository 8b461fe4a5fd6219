/*
 * Reports the GPS provider's on/off state to a listener whenever the location-providers setting
 * changes. start registers a content observer on that secure setting and stop removes it, so the
 * two calls must come in pairs. Each notice re-reads the GPS state from LocationManager rather
 * than reading the notice itself.
 */
package com.lormevio.xiucheche.utils;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

public class GpsHelper {

    private LocationManager mLocationManager;
    Activity activity;
    private static final String TAG = "GpsHelper";
    private OnGpsChangeListener listener;

    public GpsHelper(Activity activity) {
        this.activity = activity;
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnGpsChangeListener(OnGpsChangeListener listener) {
        this.listener = listener;
    }

    public void start() {
        activity.getContentResolver().registerContentObserver(Settings.Secure
                .getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
    }

    public void stop() {
        activity.getContentResolver().unregisterContentObserver(mGpsMonitor);
    }

    /**
     * Built with no Handler, so onChange is not posted to the main thread; a listener that touches
     * views must switch threads itself. Any edit of the setting triggers it, so the listener can
     * receive an unchanged value.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean enabled = mLocationManager
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            if (listener != null) {
                listener.onGpsChange(enabled);
            }
            Log.i(TAG, "gps ： " + enabled);
        }
    };

    public interface OnGpsChangeListener {
        void onGpsChange(boolean enabled);
    }


}
