// Stand-in for the Baidu location SDK, a device service that can't run here: reports the position Android's LocationManager holds.
// start() posts one report to every registered listener on the main looper (no repeating timer): the last GPS fix
// as type 61, else the last network fix as 161, else type 62. No geocoding: the address and POI names are the ones
// the fix carries in its extras ("address", string list "pois"), as a run sets them.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void start() {
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = read();
                for (BDAbstractLocationListener l : listeners) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation read() {
        BDLocation b = new BDLocation();
        b.setCoorType(option.getCoorType());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int type = BDLocation.TypeGpsLocation;
        Location l = last(lm, LocationManager.GPS_PROVIDER);
        if (l == null) {
            type = BDLocation.TypeNetWorkLocation;
            l = last(lm, LocationManager.NETWORK_PROVIDER);
        }
        if (l == null) {
            b.setLocType(BDLocation.TypeCriteriaException);
        } else {
            b.setLocType(type);
            b.setLatitude(l.getLatitude());
            b.setLongitude(l.getLongitude());
            b.setRadius(l.getAccuracy());
            b.setDirection(l.getBearing());
            b.setSpeed(l.getSpeed() * 3.6f);
            b.setAltitude(l.getAltitude());
            Bundle extras = l.getExtras();
            if (extras != null) {
                b.setAddrStr(extras.getString("address"));
                ArrayList<String> names = extras.getStringArrayList("pois");
                if (names != null) {
                    ArrayList<Poi> pois = new ArrayList<>();
                    for (String n : names) pois.add(new Poi(String.valueOf(pois.size() + 1), n, 1));
                    b.setPoiList(pois);
                }
            }
        }
        b.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(l == null ? System.currentTimeMillis() : l.getTime())));
        return b;
    }

    private static Location last(LocationManager lm, String provider) {
        try {
            return lm == null ? null : lm.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
