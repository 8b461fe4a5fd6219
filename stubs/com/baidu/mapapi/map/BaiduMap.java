// Stand-in for the Baidu map SDK, a renderer that can't run here: keeps markers, status and listeners in memory.
// Listener calls are posted on the main looper, never made synchronously. addOverlay, clear and getMapStatus
// may be called from worker threads. After the view's onDestroy the map ignores further calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Overlay> overlays = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    private volatile float maxZoom = 21, minZoom = 4;
    private volatile boolean destroyed;
    private volatile OnMapClickListener mapClickListener;
    private volatile OnMapStatusChangeListener statusChangeListener;
    private volatile OnMarkerClickListener markerClickListener;

    BaiduMap(View view) {
        this.view = view;
    }

    void destroy() {
        destroyed = true;
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) r.run();
            }
        });
    }

    private float clamp(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    /** Changes only the fields the update holds, at once; the status listener hears of it when the main looper runs. */
    public void setMapStatus(MapStatusUpdate update) {
        if (destroyed || update == null) return;
        final MapStatus old;
        final MapStatus now;
        synchronized (this) {
            old = status;
            now = new MapStatus(update.target != null ? update.target : old.target,
                    Float.isNaN(update.zoom) ? old.zoom : clamp(update.zoom));
            status = now;
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusChangeListener;
                if (l == null) return;
                l.onMapStatusChangeStart(old);
                l.onMapStatusChangeStart(old, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                l.onMapStatusChange(now);
                l.onMapStatusChangeFinish(now);
            }
        });
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public synchronized void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        status = new MapStatus(status.target, clamp(status.zoom));
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener l) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusChangeListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener l) {
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Hands over a blank bitmap of the view's size (1x1 before layout). */
    public void snapshot(final SnapshotReadyCallback callback) {
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                        Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
            }
        });
    }

    /** Returns a Marker for MarkerOptions. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        if (!destroyed) overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    /** Test hook, not in the SDK: the overlays now on the map. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** Test hook, not in the SDK: a tap on the map at the given point. */
    public void performMapClick(LatLng point) {
        OnMapClickListener l = mapClickListener;
        if (l != null && !destroyed) l.onMapClick(point);
    }

    /** Test hook, not in the SDK: a tap on a marker. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = markerClickListener;
        return l != null && !destroyed && l.onMarkerClick(marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }
}
