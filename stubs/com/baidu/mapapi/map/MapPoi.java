// Stand-in for the Baidu map SDK, a renderer that can't run here: keeps markers, status and listeners in memory.
// The callers only receive it in OnMapClickListener.onMapPoiClick and never read it.
package com.baidu.mapapi.map;

public final class MapPoi {
}
