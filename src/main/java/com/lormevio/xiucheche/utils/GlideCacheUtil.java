/*
 * Measures and clears Glide's on-disk photo cache through a lazily created shared instance.
 * getCacheSize walks the cache folder recursively with getFolderSize and formats the byte count
 * with a unit. clearImageDiskCache clears the cache on a new thread and then calls the listener on
 * that thread.
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide 磁盘缓存的大小和清除
 */
public class GlideCacheUtil {
    private static GlideCacheUtil instance;

    public interface OnClearListener {
        void onClear();
    }

    public static GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * 缓存大小，例如 "1.25MB"
     */
    public String getCacheSize(Context context) {
        // Example: 1310720 bytes divided by 1024 twice gives 1.25 and units[2], which prints as
        // "1.25MB".
        double size = getFolderSize(Glide.getPhotoCacheDir(context));
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Stops at GB, so very large caches are shown as a GB value above 1024 instead of
        // overflowing the units array.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Sizes under 1024 bytes print as a whole number with no decimals, such as "512B".
        return i == 0 ? (long) size + units[0] : String.format("%.2f%s", size, units[i]);
    }

    /**
     * 在后台线程清除磁盘缓存，完成后（在那个线程）调用 listener
     */
    public void clearImageDiskCache(final Context context, final OnClearListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide's clearDiskCache must run off the main thread, hence the new thread; the
                // listener also runs on that thread, so UI work in it has to be posted back.
                Glide.get(context).clearDiskCache();
                if (listener != null) {
                    listener.onClear();
                }
            }
        }).start();
    }

    private long getFolderSize(File file) {
        // A missing folder counts as zero bytes rather than an error.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be read; such a directory adds nothing
        // to the total.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }
}
