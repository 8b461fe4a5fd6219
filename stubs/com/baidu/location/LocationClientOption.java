// Stand-in for the Baidu location SDK, a device service that can't run here: reports the position Android's LocationManager holds.
// Only the coordinate type is used (it is copied into each BDLocation); the other settings have no effect here.
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** No effect: the stand-in reports once per start(), never on a timer. */
    public void setScanSpan(int scanSpan) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean b) {
    }

    public void setIsNeedLocationDescribe(boolean b) {
    }

    public void setNeedDeviceDirect(boolean b) {
    }

    public void setLocationNotify(boolean b) {
    }

    public void setIgnoreKillProcess(boolean b) {
    }

    public void setIsNeedLocationPoiList(boolean b) {
    }

    public void SetIgnoreCacheException(boolean b) {
    }

    public void setOpenGps(boolean b) {
    }

    public void setIsNeedAltitude(boolean b) {
    }

    public void setEnableSimulateGps(boolean b) {
    }

    public void setOpenAutoNotifyMode() {
    }

    public void setOpenAutoNotifyMode(int minTimeMs, int minDistanceM, int sensitivity) {
    }

    public void setPriority(int priority) {
    }
}
