// Stand-in for the Baidu map SDK, a renderer that can't run here: keeps markers, status and listeners in memory.
// An icon: a Bitmap or a drawable resource id, never loaded here.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }
}
