/*
 * Turns a Uri from an image picker into a readable file path. file URIs return their path
 * directly. Document URIs from external storage are mapped onto the storage root, and media
 * documents are looked up by id in MediaStore. Other content URIs are queried for their _data
 * column. When no path is found or the file at that path cannot be read, the content is copied
 * into the cache directory and that copy's path is returned; null means even the copy failed.
 */
package com.lormevio.xiucheche.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片返回的 Uri 转为文件路径
 */
public class ContentUriUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42": the first part says where
            // the file lives and the second part is a relative path or a row id.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            // For "primary:DCIM/a.jpg" this gives the external storage directory followed by
            // /DCIM/a.jpg; other volumes fall through to the copy below.
            if ("com.android.externalstorage.documents".equals(authority) && "primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                path = android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // For "image:42" this queries the image table for the row whose _id is 42 and
                // reads its _data path.
                path = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }
        // A path that is found but unreadable is also replaced by a cache copy, so the caller gets
        // a file it can open whenever a copy is possible.
        if (path == null || !new File(path).canRead()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Asks only for the _data column; a failed query or an empty result gives null instead
            // of throwing.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                // getColumnIndex gives -1 when the provider has no _data column, which counts as
                // no path.
                return index == -1 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 读不到真实路径时（例如 Android 10 以上）把内容复制到缓存目录
     */
    private static String copyToCache(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The name uses the current time to keep copies apart and always ends in .jpg,
            // whatever the content type is.
            File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or write error yields null, so getPath can return null for a non-null Uri.
            return null;
        }
    }
}
