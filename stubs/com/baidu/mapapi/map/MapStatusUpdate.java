// Stand-in for the Baidu map SDK, a renderer that can't run here: keeps markers, status and listeners in memory.
// Holds only the fields to change (a null target or a NaN zoom leaves that field as it is).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
