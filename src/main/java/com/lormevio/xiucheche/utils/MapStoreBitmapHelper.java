/*
 * Builds a round store icon from the asset map_store_background.png. Each overload decodes the
 * asset, makes a mutable ARGB_8888 copy and draws the given bitmap as a circle inset 8 px, leaving
 * a ring of background. The overload that takes a zoom level first resizes the background to a
 * square sized by zoom; the other keeps the asset's own size.
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import java.io.IOException;
import java.io.InputStream;

public class MapStoreBitmapHelper {
    Context context;
    public MapStoreBitmapHelper(Context context){
        this.context=context;
    }
    public Bitmap getMapStoreBitmap(Bitmap bitmap,int scaleLeve){
        Bitmap bitmap_result = null;
        AssetManager am = context.getResources().getAssets();
        // Width by zoom: above 14 gives 139, above 12 gives 100, above 5 gives 98, otherwise 120;
        // zoom 13 therefore gives 100.
        int width=120;
        if (scaleLeve>14){
            width=139;
        }else if (scaleLeve>12){
            width=100;
        }else if (scaleLeve>5){
            width=98;
        }else {
            width=120;
        }
        try {
            InputStream is = am.open("map_store_background.png");
            Bitmap bitmap_d = BitmapFactory.decodeStream(is);
            // Canvas needs a mutable bitmap, so the decoded asset is copied before drawing.
            bitmap_result = bitmap_d.copy(Bitmap.Config.ARGB_8888,true);
            bitmap_result= ImageUtil.zoomImage(bitmap_result,width,width);
            is.close();
            Canvas canvas = new Canvas(bitmap_result);
            Rect rect = new Rect(8,8,bitmap_result.getWidth()-8,bitmap_result.getHeight()-8);
            Rect rect2 = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
            Paint paint = new Paint();
            // The source is resized to a width by width square so the clamped shader covers the
            // whole circle.
            Bitmap bitmap_z = ImageUtil.zoomImage(bitmap,bitmap_result.getWidth(),bitmap_result.getWidth());
            Shader shader = new BitmapShader(bitmap_z,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
            paint.setShader(shader);
            // The y centre also uses the width, so the circle is centred only when the result is
            // square; with width 100 the centre is (50,50) and the radius 42.
            canvas.drawCircle(bitmap_result.getWidth()/2,bitmap_result.getWidth()/2,bitmap_result.getWidth()/2-8,paint);
        } catch (IOException e) {
            // If the asset cannot be opened, bitmap_result is still null and null is returned.
            e.printStackTrace();
        }
        return bitmap_result;
    }

    public Bitmap getMapStoreBitmap(Bitmap bitmap){
        // Same drawing as the other overload, but without resizing the background.
        Bitmap bitmap_result = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open("map_store_background.png");
            Bitmap bitmap_d = BitmapFactory.decodeStream(is);
            bitmap_result = bitmap_d.copy(Bitmap.Config.ARGB_8888,true);
            is.close();
            Canvas canvas = new Canvas(bitmap_result);
            Rect rect = new Rect(8,8,bitmap_result.getWidth()-8,bitmap_result.getHeight()-8);
            Rect rect2 = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
            Paint paint = new Paint();
            Bitmap bitmap_z = ImageUtil.zoomImage(bitmap,bitmap_result.getWidth(),bitmap_result.getWidth());
            Shader shader = new BitmapShader(bitmap_z, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawCircle(bitmap_result.getWidth()/2,bitmap_result.getWidth()/2,bitmap_result.getWidth()/2-8,paint);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap_result;
    }
}
