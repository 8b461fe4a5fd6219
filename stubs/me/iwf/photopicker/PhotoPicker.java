// Stand-in for the PhotoPicker library (not served): starts PhotoPickerActivity, which returns the picked file paths.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The result is RESULT_OK with an ArrayList of absolute file paths under KEY_SELECTED_PHOTOS.
 * With setCrop(true) the picked photo is cropped to setCropXY's ratio and answered on CROP_REQUEST_CODE
 * with the cropped file's path under CROP_PATH, as the app's crop caller reads it.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    static final String EXTRA_CROP = "crop";
    static final int CROP_REQUEST_CODE = 101;
    static final String CROP_PATH = "CAMEAR_PATH";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Bundle extras = new Bundle();

        PhotoPickerBuilder() {
            extras.putInt(EXTRA_MAX_COUNT, 9);
        }

        public PhotoPickerBuilder setPhotoCount(int count) {
            extras.putInt(EXTRA_MAX_COUNT, count);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            extras.putBoolean(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        public PhotoPickerBuilder setCrop(boolean crop) {
            extras.putBoolean(EXTRA_CROP, crop);
            return this;
        }

        public PhotoPickerBuilder setCropXY(int x, int y) {
            extras.putInt("crop_x", x);
            extras.putInt("crop_y", y);
            return this;
        }

        public PhotoPickerBuilder setCropColors(int toolbarColor, int statusBarColor) {
            extras.putInt("crop_toolbar_color", toolbarColor);
            extras.putInt("crop_status_bar_color", statusBarColor);
            return this;
        }

        public void start(Activity activity) {
            start(activity, extras.getBoolean(EXTRA_CROP) ? CROP_REQUEST_CODE : REQUEST_CODE);
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(extras);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
