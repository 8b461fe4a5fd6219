/*
 * Writes raw image bytes to a file on a background thread. It then reloads the file, runs
 * ImageUtil's rotate (90), clip (4, 3) and zoom (1024, 1024) steps, and rewrites it as a JPEG at
 * quality 70. The saved path, or null on an IOException, is passed back through a Handler created
 * in the constructor. The listener therefore runs on the thread that built this object.
 */
package com.lormevio.xiucheche.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveFileThread extends Thread{
    private static final String TAG = "SaveFileThread";
    byte[] data;
    File file;
    OnSaveFileListener listener;
    Handler handler;

    public interface OnSaveFileListener{
        void onSaveFile(String path);
    }
    public SaveFileThread(byte[] data,File file,OnSaveFileListener listener){
        this.file = file;
        this.data = data;
        this.listener = listener;
        // The no-argument Handler binds to the constructing thread's Looper, so construct this
        // object on a Looper thread such as the main thread.
        this.handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String path_save = null;
                if (msg.obj!=null)
                    path_save = (String) msg.obj;
                if (SaveFileThread.this.listener!=null)
                    SaveFileThread.this.listener.onSaveFile(path_save);
            }
        };
    }

    @Override
    public void run() {
        // obj stays null unless every step succeeds, which is how the listener learns of a
        // failure.
        Message msg = new Message();
        try {
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.close();
            //图片翻转
            String path_pic = file.getPath();
            Bitmap bitmap_or = BitmapFactory.decodeFile(path_pic);
            Bitmap bitmap = ImageUtil.rotateBimap(bitmap_or,90);
            //图片裁剪
            bitmap = ImageUtil.clipBitmap(bitmap,4,3);
            //图片压缩
            bitmap = ImageUtil.zoomImage(bitmap,1024,1024);
            ImageUtil.saveBitmapToJPG(bitmap,70,file);
            msg.obj = file.getPath();

        } catch (IOException e) {
            Log.w(TAG, "Cannot write to " + file, e);
        }
        // Sent on both the success and the IOException path, so the listener is always called
        // back.
        handler.sendMessage(msg);
    }
}
