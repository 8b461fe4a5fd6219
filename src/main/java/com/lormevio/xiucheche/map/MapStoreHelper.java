/*
 * Builds one marker bitmap for a store: the logo centered at the top, the store name to its right,
 * and a row of small icons above the name. The constructor loads the rescue and three-auth images
 * from assets into static fields, fetches up to eight small icons through Glide, sizes the bitmap
 * with getBitmap, draws it with refreshBitmap, and passes it to the listener with onSendMarker.
 * Glide's get() blocks until each image has loaded, so the constructor must run off the main
 * thread. Once a draw finds every counted icon slot filled, isLoad is set, the icon array is
 * cleared, and later refreshes return at once.
 */
package com.lormevio.xiucheche.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.lormevio.xiucheche.R;
import com.xl.game.tool.XL;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class MapStoreHelper {

    private static final String TAG = "MapStoreHelper";

    /**
     * Sets the name text size to a third of the given bitmap's width. It only changes paint_text
     * and redraws nothing itself.
     */
    public void exLogo(Bitmap bitmap){
        paint_text.setTextSize(bitmap.getWidth()/3);
    }

    /**
     * onIconChangeListener receives the finished bitmap first and may replace storeMaker.bitmap.
     * onSendMarker then wraps that bitmap into the MarkerOptions passed to onMarkerChangeListener.
     */
    public interface IconChangeListener{
        void onIconChangeListener(Bitmap bitmap, double latitude, double longitude);
        //图标更新时
        void onMarkerChangeListener(OverlayOptions markerOptions);
    }
    public void setOnIconChangeListener(IconChangeListener listener){
        this.listener = listener;
    }
    private IconChangeListener listener;
    private StoreMaker storeMaker;
    private int maxHeight;
    private ArrayList<String> list_smallicons;
    private static Bitmap bitmap_logo,bitmap_resume,bitmap_three ;
    private int maxWidth;
    private int icon_size;
    private int icon_gap;
    private int center_size;
    private int id;
    /**
     * Icon slots in drawing order: rescue, then three-auth, then at most 8 small icons, so at most
     * 10 slots, matching the array length.
     */
    private Bitmap[] list_icons;
    private int iconSize;//加上救援
    public void setCenterSize(int center_size){
        this.center_size = center_size;
    }
    public MapStoreHelper(StoreMaker marker, Bitmap logo, int center_size, Context context, String store_name, ArrayList<String> small_icons, int id, double lat, double lng,IconChangeListener listener){
        this.storeMaker = marker;
        // The logo is static, so every helper shares the logo passed to the most recent
        // constructor.
        MapStoreHelper.bitmap_logo = logo;
        // The asset images load only while the static fields are null, and later instances reuse
        // them.
        if(bitmap_resume == null)
            bitmap_resume = XL.getImageFromAssetsFile(context,"resume.png");
        if(bitmap_three == null)
            bitmap_three = XL.getImageFromAssetsFile(context,"three.png");
        list_icons = new Bitmap[10];
        iconSize = Math.min(small_icons.size(), 8);
        // Small icons are 38% of center_size; for example, a center_size of 100 gives 38 px. The
        // text size starts at the same value.
        this.icon_size = center_size * 38/100;
        this.listener = listener;

        this.lat = lat;
        this.lng = lng;

        this.icon_gap = 6;
        this.center_size = center_size;
        this.id = id;
        this.storeName = store_name;
        paint_draw = new Paint();
        paint_text = new Paint();
        paint_text.setTextSize(this.icon_size);
        paint_text.setColor(0xff60a0ff);
        paint_debug = new Paint();
        paint_debug.setColor(0xffff0000);
        paint_debug.setStyle(Paint.Style.STROKE);
        paint_debug.setStrokeWidth(2);
        this.list_smallicons = small_icons;
        // Height is the logo size plus 4 px; getBitmap computes the width.
        maxHeight = this.center_size + 4;
        storeMaker.bitmap = getBitmap();
        // who counts the fixed slots at the front (0, 1 or 2), and small icons go after them; with
        // rescue only, small icon 0 lands at index 1.
        int who = 0;
        if(storeMaker.has_rescue){
            list_icons[0] = bitmap_resume;
            who ++;
            iconSize ++;
        }
        if(storeMaker.is_three_auth){
            list_icons[who] = bitmap_three;
            who ++;
            iconSize ++;
        }
        for (int i = 0; i < small_icons.size(); i++) {
            // Same cap of 8 as iconSize, which keeps indexes inside the 10-slot array.
            if(i == 8)
                break;
            String icon = small_icons.get(i);
            try {
                // A load that throws leaves its slot null. refreshBitmap skips null slots when
                // drawing, and a null slot also keeps isLoad false.
                Bitmap bitmap = Glide.with(context).asBitmap().error(R.drawable.map_store).load(icon).into(this.icon_size, this.icon_size).get();
                list_icons[i+who] = bitmap;
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.i(TAG, "run: 加载icon失败" + e.toString());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "run: 加载icon失败" + e.toString());
            }
        }
        refreshBitmap();
        onSendMarker();
    }

    /**
     * The listener's icon callback runs before the marker is built, so a bitmap it stores in
     * storeMaker.bitmap is the one the marker shows. The marker takes its position from
     * storeMaker, not from lat and lng, and uses the store id as text for its title.
     */
    private void onSendMarker(){
        Bitmap bitmap = this.bitmap;
        storeMaker.bitmap = bitmap;
        if(listener != null){
            listener.onIconChangeListener(bitmap, lat, lng);
            bitmap = storeMaker.bitmap;
            LatLng latLng = new LatLng(storeMaker.latitude,storeMaker.longitude);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .title(storeMaker.getId()+"").icon(descriptor);
            listener.onMarkerChangeListener(markerOptions);
        }
    }
    Paint paint_draw,paint_text,paint_debug;
    boolean isDebug = false;
    /**
     * 按店名和图标数量计算所需宽度，必要时重建位图
     */
    public Bitmap getBitmap() {
        // Text and icons start at the horizontal center, so their widths are doubled to keep the
        // logo centered. For example, with center_size 100 and text 60 px wide, w = 116 + 61*2 =
        // 238.
        int length = (int) paint_text.measureText(storeName) + 1;
        int iconSize = icon_size;
        int w = center_size + 16 + length * 2;
        // Width needed for the icon row; for example, icon_size 38, gap 6 and three small icons
        // give 116 + 44*3*2 = 380.
        int w_st = center_size + 16 + (iconSize + icon_gap) * list_smallicons.size() * 2;
        if(storeMaker.has_rescue)
            w_st += (iconSize + icon_gap) * 2;
        // maxWidth only grows, so the bitmap is never made narrower.
        if(maxWidth < w)
            maxWidth = w;
        if(maxWidth < w_st)
            maxWidth = w_st;
        // A new bitmap and canvas are made only when no bitmap exists or the current one is
        // narrower than maxWidth.
        if(bitmap == null || bitmap.getWidth() < maxWidth) {
            bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        return bitmap;
    }
    private Canvas canvas;
    private void refreshBitmap() {
        // Once isLoad is set, the icons have already been released, so redrawing would lose them.
        if(isLoad){
            Log.i(TAG, "refreshBitmap: 加载完成 不需要刷新");
            return;
        }
        int text_height = (int) paint_text.getTextSize();
        if(bitmap.getWidth() < maxWidth  || bitmap.getHeight() < maxHeight){
            bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            canvas= new Canvas(bitmap);
        }else{
            // The CLEAR paint wipes the old pixels. drawColor with TRANSPARENT uses SRC_OVER and
            // on its own leaves them unchanged.
            canvas.drawColor(Color.TRANSPARENT);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        // The text starts 8 px right of the logo's right edge, with its baseline 10/12 of the text
        // height below the vertical center.
        canvas.drawText(storeName,maxWidth/2 + center_size/2 + 8, maxHeight/2 + text_height*10/12, paint_text);
        //第一个icon
        int left_s = maxWidth/2 + center_size/2 + 6;
        // Top of the icon row: half the space above the text, minus icon_size and 4 px, clamped to
        // 0. For example, with maxHeight 104 and text 38, (104-38)/2 - 38 - 4 = -9, which becomes
        // 0.
        int right_s = (maxHeight - text_height)/2 - icon_size - 4;
        if(right_s < 0)
            right_s = 0;
        for (int i = 0; i < iconSize; i++) {
            if(list_icons[i] == null)
                continue;
            int w = list_icons[i].getWidth();
            int h = list_icons[i].getHeight();
            Rect sr;
            // The source rect is a centered square crop, so icons that are not square are not
            // stretched in their square slot; a 40x60 icon uses rows 10 to 50.
            if(h > w){
                sr = new Rect(0, (h-w)/2, w, (h-w)/2 + w);
            }else{
                sr = new Rect((w-h)/2, 0, (w-h)/2 + h, h);
            }
            Rect dr = new Rect(left_s + (icon_size + icon_gap)*i, right_s, left_s + (icon_size+icon_gap)*i + icon_size, right_s + icon_size);
            canvas.drawBitmap(list_icons[i],sr, dr, paint_draw);
        }
        // The logo is drawn last, so it covers any text or icons that overlap it.
        canvas.drawBitmap(bitmap_logo, (maxWidth - bitmap_logo.getWidth())/2, 0, paint_draw);
        if(isDebug) {
            Rect src = new Rect(0, 0, maxWidth, maxHeight);
            canvas.drawRect(src, paint_debug);
            canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, center_size /2, paint_debug);
        }
        if(!isLoad){//如果还没加载
            boolean is = true ;
            // Every slot up to iconSize must be non-null; a single failed load keeps isLoad false.
            for (int i = 0; i < iconSize; i++) {
                if(list_icons[i] == null)
                    is = false;
            }
            if(is) {
                isLoad = true;
                // Releases the icon references once they are drawn into the bitmap. The rescue and
                // three-auth images are still held by their static fields.
                for (int i = 0; i < list_icons.length; i++) {
                    list_icons[i] = null;
                }
            }
        }
    }

    private boolean isLoad;
    private double lat,lng;


    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
    private String storeName;
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
    private Bitmap bitmap;

    /**
     * 添加标签
     */
    public void addSmallIcon(String smallIcon) {
        // Duplicate icons are ignored. A new icon only changes the width computed by later
        // getBitmap calls, because nothing here redraws.
        if(!list_smallicons.contains(smallIcon)){
            list_smallicons.add(smallIcon);
        }
    }
}
