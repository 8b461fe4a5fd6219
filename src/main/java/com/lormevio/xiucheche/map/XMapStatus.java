/*
 * Remembers the last map center and zoom it saw and reports whether a new map status moved either
 * one. Each check also stores the new value, so two calls with the same status return true and
 * then false. Zoom starts at 8, so a first status at zoom 8 counts as unchanged.
 */
package com.lormevio.xiucheche.map;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;

public class XMapStatus {
    public float zoom = 8;
    public double lat;
    public double lng;

    public boolean checkMapCenter(MapStatus mapStatus) {
        LatLng latLng = mapStatus.target;

        if (latLng.latitude == lat && latLng.longitude == lng) {
            return false;
        } else {
            lat = latLng.latitude;
            lng = latLng.longitude;
            return true;
        }
    }

    public boolean checkMapZoom(MapStatus mapStatus) {
        if (zoom != mapStatus.zoom) {
            zoom = mapStatus.zoom;
            return true;
        } else {
            return false;
        }
    }
}
