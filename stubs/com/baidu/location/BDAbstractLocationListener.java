// Stand-in for the Baidu location SDK, a device service that can't run here: reports the position Android's LocationManager holds.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
