/*
 * Loads a bitmap from the app's assets folder.
 */
package com.xl.game.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class XL {

    /**
     * 读取assets中的图片，失败返回null
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            // decodeStream returns null for unreadable image data without throwing, so null can
            // also mean a bad file.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            // A missing asset throws IOException here.
            e.printStackTrace();
            return null;
        }
    }
}
