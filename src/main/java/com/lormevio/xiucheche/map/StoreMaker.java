/*
 * Data holder for one store on the map: position, id, name, display details and the marker bitmap.
 * MapStoreHelper reads and writes these public fields directly; for example, has_rescue and
 * is_three_auth each add an icon slot, and bitmap receives the drawn marker.
 */
package com.lormevio.xiucheche.map;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class StoreMaker {

    public String total_order;
    public String img_url = "";
    /**
     * 门店详情信息
     */
    public String distance;
    public String address;
    public ArrayList<String> list_brand;
    public int id;
    public Bitmap bitmap ;
    public String scoring;
    public boolean has_rescue = false;
    public boolean is_three_auth = false;
    public String name;
    public double latitude;
    public double longitude;
    public String server_type = "";
    private static final String TAG = "StoreMaker";

    public StoreMaker(String img_url, int id, String name, double latitude, double longitude){
        this.latitude = latitude;
        this.longitude = longitude;
        this.img_url = img_url;
        // server_type starts empty and is changed only through setServerType.
        server_type = "";
        this.id = id;
        this.name = name;
    }

    public void setServerType(String server_type){
        this.server_type = server_type;
    }

    public String getServerType(){
        return server_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }


    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  StoreMaker) {
            StoreMaker maker = (StoreMaker) obj;
            // Two stores are equal when both id and name match. The name of the other store must
            // not be null, because equals is called on it.
            if (maker.name.equals(name) && maker.id == id) {
                Log.e(TAG, "equals: true");
                return true;
            }
        }
        return false;
    }
}
