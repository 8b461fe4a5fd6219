/*
 * Lets an AddPicView pick images from the gallery and show them. The constructor replaces the
 * view's add-button action with a PhotoPicker launch under the given request code. The host
 * activity must forward its own onActivityResult here. That method reads the picked paths, shrinks
 * each file through ImageUtil and adds its file Uri to the view.
 */
package com.lormevio.xiucheche.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.example.addpicview.AddPicView;
import com.example.addpicview.CustomClickCallBack;
import com.lormevio.xiucheche.R;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class AddPicViewHelper {
    int requestCode;
    Activity activity;
    AddPicView addpicview;
    private static final String TAG = "AddPicViewHelper";

    public AddPicViewHelper(final Activity activity, AddPicView addpicview, final int requestCode) {
        this.activity = activity;
        this.addpicview = addpicview;
        this.requestCode = requestCode;
        addpicview.setCustomClickCallBack(new CustomClickCallBack() {
            @Override
            public void customAddClick() {
                // Each launch picks one photo, with no preview and no crop. The request code is
                // read from the field at click time, so results come back under whatever value it
                // holds then.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setPreviewEnabled(false)
                        .setCrop(false)
                        .setCropXY(1, 1)
                        .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                        .start(activity, AddPicViewHelper.this.requestCode);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String getUriPath(Uri uri) {
        if (uri == null) {
            Log.i(TAG, "getUriPath: is null");
        }
        return ContentUriUtil.getPath(activity, uri);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and cancelled pickers, fall through untouched, so
        // several helpers with distinct codes can share one activity.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            List<String> list_genre = data.getStringArrayListExtra("SELECTED_PHOTOS");
            for (String a : list_genre) {
                File file = new File(a);
                // 图片压缩处理
                file = ImageUtil.zoomImageFile(activity, file);
                Uri uri = Uri.fromFile(file);
                addpicview.addPicture(uri);
            }
        }
    }
}
