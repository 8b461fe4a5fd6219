/*
 * Puts store markers on a BaiduMap and finds stores again from a map position. addStoreListNew,
 * run directly or on a new thread by addStoreListThread, clears the map and builds one
 * MapStoreHelper per store; its marker callback adds the overlay. updateMaker builds markers from
 * each store's bitmap on a worker thread and posts them to a Handler, which adds them on the
 * thread that created this manager. list_store is shared by all methods and is replaced each time
 * a store list is passed in. findMakerList and findMaker look stores up by distance or by exact
 * position.
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lormevio.xiucheche.map.MapStoreHelper;
import com.lormevio.xiucheche.map.StoreMaker;

import java.util.ArrayList;
import java.util.Vector;

public class MakerManager {
    private static final String TAG = "MakerManager";
    Vector<StoreMaker> list_store;
    /**
     * Holds the overlays updateMaker built most recently; cleared at the start of each rebuild.
     */
    Vector<OverlayOptions> list_marker = new Vector<>();
    BaiduMap baiduMap;
    Bitmap bitmap_logo;
    Handler handler;
    Context context;
    public MakerManager(Context context, BaiduMap baiduMap,Bitmap bitmap_logo){
        this.context=context;
        list_store = new Vector<>();
        this.baiduMap=baiduMap;
        this.bitmap_logo=bitmap_logo;
        // A Handler built with no arguments binds to the constructing thread's Looper, so the
        // manager must be created on a thread that has one, normally the main thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==1){
                    OverlayOptions overlayOptions = (OverlayOptions) msg.obj;
                    try {
                        // Adding an overlay can run out of memory with many large icons; the error
                        // becomes a long toast instead of a crash.
                        MakerManager.this.baiduMap.addOverlay(overlayOptions);
                    } catch (OutOfMemoryError e) {
                        MakerManager.this.toast("内存不足");
                    }
                }
            }
        };
    }
    public void toast(String text){
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setText(text);
        toast.show();
    }
    public void addStoreListThread(final Vector<StoreMaker> list_store) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                addStoreListNew(list_store);
            }
        }).start();
    }
    public void addStoreList(Vector<StoreMaker> list_store) {
        // Replaces the shared list, so later findMaker and findMakerList calls search this list.
        this.list_store = list_store;
        int count=0;
        for (int i = 0; i < list_store.size(); i++) {
            StoreMaker item = list_store.get(i);
            Log.e(TAG, "addStoreList: item" );
            // The helper is created with empty callbacks, so this path adds no overlay itself.
            new MapStoreHelper(item,bitmap_logo,bitmap_logo.getWidth(), context, item.name, item.list_brand, item.id,
                    item.latitude, item.longitude, new MapStoreHelper.IconChangeListener() {
                @Override
                public void onIconChangeListener(Bitmap bitmap, double latitude, double longitude) {

                }

                @Override
                public void onMarkerChangeListener(OverlayOptions overlayOptions) {
                }
            });
            // count is increased before the test, so the loop stops after the 98th helper.
            if (++count>=98){
                break;
            }
        }

    }


    public void addStoreListNew(Vector<StoreMaker> list_store) {
        this.list_store = list_store;
        // Both the cached overlays and every overlay already on the map are removed before the new
        // markers are built.
        list_marker.clear();
        baiduMap.clear();
        for (int i = 0; i < list_store.size(); i++) {
            StoreMaker item = list_store.get(i);

            new MapStoreHelper(item,bitmap_logo,bitmap_logo.getWidth(), context, item.name, item.list_brand, item.id, item.latitude, item.longitude, new MapStoreHelper.IconChangeListener() {
                @Override
                public void onIconChangeListener(Bitmap bitmap, double latitude, double longitude) {

                }

                @Override
                public void onMarkerChangeListener(OverlayOptions overlayOptions) {
                    try {
                        baiduMap.addOverlay(overlayOptions);
                    } catch (OutOfMemoryError e) {
                        // An out-of-memory error on one marker is only logged, and the other
                        // stores keep being processed.
                        Log.e(TAG, "onMarkerChangeListener: "+e.toString() );
                    }

                }
            });
        }
    }

    public void updateMaker() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                list_marker.clear();
                for (int i = 0; i < list_store.size(); i++) {
                    StoreMaker item = list_store.get(i);
                    Bitmap bitmap = item.bitmap;
                    // Zoom is cut to an integer, so a zoom of 10.9 counts as 10 and gets no
                    // markers; a store also needs a non-null bitmap.
                    int scaleLeve = (int) baiduMap.getMapStatus().zoom;
                    LatLng latLng = new LatLng(item.latitude, item.longitude);
                    if (bitmap != null && scaleLeve>10){
                        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                        OverlayOptions overlayOptions = new MarkerOptions().position(latLng).title(item.getId() + "").icon(descriptor);
                        list_marker.add(overlayOptions);
                    }

                    // The test comes after processing, so indexes 0 to 98, at most 99 stores, are
                    // examined.
                    if (i>=98){
                        break;
                    }
                }
                // Each marker goes out as a what=1 message; the Handler adds it on its own thread.
                for (int i = 0; i < list_marker.size(); i++) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = list_marker.get(i);
                    handler.sendMessage(message);
                }

            }
        }).start();
    }

    /**
     * @param lat_b 纬度1
     * @param lng_b 经度1
     * @param lat_e 纬度2
     * @param lng_e 经度2
     * @return 两点直接间距离, 单位km
     */
    protected double getDistance(double lat_b, double lng_b, double lat_e, double lng_e) {

        // Haversine distance on a sphere of radius 6378.137 km; for example two points 0.001° of
        // latitude apart give 6378.137 × 0.001 × π/180 ≈ 0.111 km.
        double earthRadius = 6378.137;
        double radLat_b = lat_b * Math.PI / 180.0;
        double radLat_e = lat_e * Math.PI / 180.0;
        double fRes1 = radLat_b - radLat_e;
        double fRes2 = lng_b * Math.PI / 180.0 - lng_e * Math.PI / 180.0;
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(fRes1 / 2), 2)
                + Math.cos(radLat_b) * Math.cos(radLat_e) * Math.pow(Math.sin(fRes2 / 2), 2)));
        distance *= earthRadius;
        return distance;
    }

    /**
     * 查询当前位置0.3km内的storeMaker
     *
     * @param lat 纬度
     * @param lng 经度
     * @return 距离在0.3km内的storeMaker列表
     */

    public ArrayList<StoreMaker> findMakerList(double lat, double lng) {
        ArrayList<StoreMaker> list = new ArrayList<>();
        for (int i = 0; i < list_store.size(); i++) {
            StoreMaker item = list_store.get(i);
            // Strict less than 0.3 km; results keep the order of list_store.
            if (getDistance(item.latitude, item.longitude, lat, lng) < 0.3) {
                list.add(item);
            }
        }
        return list;
    }

    public StoreMaker findMaker(Marker marker) {
        // A marker with a null or empty title is rejected before any search.
        if (marker.getTitle() != null && marker.getTitle().length() != 0) {//获取title
            LatLng latLng = marker.getPosition();//获取位置
            for (int i = 0; i < list_store.size(); i++) {
                StoreMaker item = list_store.get(i);
                // Positions are compared as six-decimal strings, so 39.9087231 and 39.9087229 both
                // become "39.908723" and match; the first match wins.
                String latlng = String.format("%.6f", latLng.latitude);
                String lnglng = String.format("%.6f", latLng.longitude);
                String lati = String.format("%.6f", item.latitude);
                String lngi = String.format("%.6f", item.longitude);
                if (latlng.equals(lati) && lnglng.equals(lngi)) {
                    return item;
                }
            }
            Log.e(TAG, "findMaker: 找不到marker");
            return null;
        }
        Log.e(TAG, "findMaker: 寻找marker失败");
        return null;
    }

    public interface OnRefreshMaker {
        void OnRefreshMaker(ArrayList<StoreMaker> list);
    }


}
