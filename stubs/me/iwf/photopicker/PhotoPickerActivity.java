// Stand-in for the PhotoPicker library (not served): a grid of the device's images (MediaStore) to pick from.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists MediaStore images (DATA column, newest first) in three columns. A tap selects or
 * unselects a photo, up to MAX_COUNT; with MAX_COUNT 1 the tap returns at once, otherwise
 * "完成" returns the selection. Back, or "完成" with nothing selected, cancels.
 */
public class PhotoPickerActivity extends Activity {

    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";

    private final ArrayList<String> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private TextView title;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only MAX_COUNT and the crop extras are read. The PREVIEW_ENABLED flag set by
        // setPreviewEnabled is ignored here, so a tap only toggles the selection and never opens a
        // full-size preview, as the PhotoPicker library can.
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        final int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        title = new TextView(this);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith();
            }
        });
        bar.addView(done);
        root.addView(bar);

        // The grid lists stored photos only. Unlike the PhotoPicker library, which can offer a
        // camera tile and a switcher for photo folders, it has neither.
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(pad / 2);
        grid.setVerticalSpacing(pad / 2);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(PhotoPickerActivity.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (getResources().getDisplayMetrics().widthPixels - pad) / 3));
                }
                String path = photos.get(position);
                if (selected.contains(path)) iv.setColorFilter(0x8033b5e5);
                else iv.clearColorFilter();
                Glide.with(PhotoPickerActivity.this).load(new File(path)).into(iv);
                return iv;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                if (selected.remove(path)) {
                    updateTitle();
                    return;
                }
                if (selected.size() >= maxCount) return;
                selected.add(path);
                if (maxCount == 1) finishWith();
                else updateTitle();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);

        if (checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) load();
        else requestPermissions(new String[]{PERMISSION}, 1);
        updateTitle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) load();
    }

    private void load() {
        photos.clear();
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).exists()) photos.add(path);
            }
            c.close();
        }
        updateTitle();
    }

    private void updateTitle() {
        title.setText(photos.isEmpty() ? "没有图片" : "选择图片 " + selected.size() + "/" + maxCount);
        adapter.notifyDataSetChanged();
    }

    /** Cuts the middle of the photo to the crop_x:crop_y ratio into a file of the cache. */
    private String crop(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        int x = getIntent().getIntExtra("crop_x", 1), y = getIntent().getIntExtra("crop_y", 1);
        int w = Math.min(b.getWidth(), b.getHeight() * x / y), h = w * y / x;
        File f = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return path;
        }
        return f.getPath();
    }

    private void finishWith() {
        if (selected.isEmpty()) {
            finish();
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(selected));
        if (getIntent().getBooleanExtra(PhotoPicker.EXTRA_CROP, false)) {
            data.putExtra(PhotoPicker.CROP_PATH, crop(selected.get(0)));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
