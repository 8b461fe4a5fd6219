/*
 * Bitmap helpers used on picked images. zoomImageFile decodes a file at a reduced power-of-two
 * sample, shrinks it through zoomImage so that its longer side is at most MAX_SIZE, and writes it
 * through saveBitmapToJPG as a JPEG in the cache directory. Other methods rotate, crop to an
 * aspect ratio around the centre, or load a mutable copy of an asset image.
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.xl.game.tool.XL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * 压缩后图片最长边
     */
    private static final int MAX_SIZE = 1280;

    /**
     * 缩放到 newWidth × newHeight
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        Matrix matrix = new Matrix();
        // The x and y factors are computed separately, so a size that does not keep the aspect
        // ratio stretches the image.
        matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 把选中的图片缩小（最长边 1280）并存为 jpg 放到缓存目录，返回新文件路径；读不出图片时返回原路径
     */
    public static String zoomImageFile(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 5000x3000 with sample 1 gives 5000, above 2560, so sample becomes 2 and 2500
        // ends the loop; an unreadable file reports negative sizes and keeps sample at 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // Continuing the example: 1280/2500 is 0.512, so the 2500x1500 decode is scaled to
        // 1280x768; images already at or below 1280 keep their size.
        float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = zoomImage(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        }
        // The original file name is kept inside the new name and .jpg is appended, so a.png
        // becomes zoom_<time>_a.png.jpg.
        File file = new File(context.getCacheDir(), "zoom_" + System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        saveBitmapToJPG(bitmap, 80, file);
        return file.getPath();
    }

    public static File zoomImageFile(Context context, File file) {
        return new File(zoomImageFile(context, file.getPath()));
    }

    /**
     * assets 里的图片，返回可变位图（调用者在上面画）
     */
    public static Bitmap getBitmapFromAssets(Context context, String fileName) {
        Bitmap bitmap = XL.getImageFromAssetsFile(context, fileName);
        // Assets decode as immutable bitmaps, so an ARGB_8888 mutable copy is returned for drawing
        // on; a missing asset gives null.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static void saveBitmapToJPG(Bitmap bitmap, int quality, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // Write errors are only printed, so the caller gets no sign that the file is missing
            // or incomplete.
            e.printStackTrace();
        }
    }

    /**
     * 旋转 degrees 度
     */
    public static Bitmap rotateBimap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 从中间裁出宽高比为 w:h 的部分
     */
    public static Bitmap clipBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // The crop starts at full width; if the matching height exceeds the image, it switches to
        // full height. Example: 1000x800 with 1:1 gives height 1000, too tall, so 800x800 taken
        // from x=100, y=0.
        int newWidth = width, newHeight = width * h / w;
        if (newHeight > height) {
            newHeight = height;
            newWidth = height * w / h;
        }
        return Bitmap.createBitmap(bitmap, (width - newWidth) / 2, (height - newHeight) / 2, newWidth, newHeight);
    }
}
