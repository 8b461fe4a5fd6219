// Stand-in for the addpicview demo module (not served): a wrapping grid of picked pictures with delete buttons and an "add" cell.
package com.example.addpicview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import myflowing.FlowingLayout;

/**
 * Square thumbnails (loaded with Glide) followed by a "+" cell that calls customAddClick, or without
 * one opens the gallery (ACTION_PICK, request code 1: the screens add data.getData()). The
 * "+" cell is hidden while maxCounts (default 9) pictures are shown. The "×" on a thumbnail
 * removes it and calls onDelete. getFileList gives a new list of paths: local entries as file
 * paths, http(s) entries as URLs.
 */
public class AddPicView extends FlowingLayout {

    public interface OnDeletePicListener {
        void onDelete(Uri uri);
    }

    private final ArrayList<Uri> list = new ArrayList<>();
    private int maxCounts = 9;
    private CustomClickCallBack customClickCallBack;
    private OnDeletePicListener onDeletePicListener;
    private TextView addCell;

    public AddPicView(Context context) {
        super(context);
        init();
    }

    public AddPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private MarginLayoutParams cellParams() {
        MarginLayoutParams lp = new MarginLayoutParams(dp(72), dp(72));
        lp.setMargins(dp(4), dp(4), dp(4), dp(4));
        return lp;
    }

    private void init() {
        addCell = new TextView(getContext());
        addCell.setText("+");
        addCell.setTextSize(32);
        addCell.setTextColor(Color.GRAY);
        addCell.setGravity(Gravity.CENTER);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(dp(1), Color.LTGRAY);
        border.setCornerRadius(dp(4));
        addCell.setBackground(border);
        addCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customClickCallBack != null) customClickCallBack.customAddClick();
                else if (getContext() instanceof Activity) ((Activity) getContext()).startActivityForResult(
                        new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
            }
        });
        addView(addCell, cellParams());
    }

    public void setCustomClickCallBack(CustomClickCallBack callBack) {
        customClickCallBack = callBack;
    }

    public void setOnDeletePicListener(OnDeletePicListener listener) {
        onDeletePicListener = listener;
    }

    public void setMaxCounts(int maxCounts) {
        this.maxCounts = maxCounts;
        refreshAddCell();
    }

    private void refreshAddCell() {
        addCell.setVisibility(list.size() >= maxCounts ? GONE : VISIBLE);
    }

    public void addPicture(final Uri uri) {
        list.add(uri);
        final FrameLayout cell = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.parseColor("#f5f5f5"));
        cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView delete = new TextView(getContext());
        delete.setText("×");
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);
        delete.setBackgroundColor(0x99000000);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(uri);
                removeView(cell);
                refreshAddCell();
                if (onDeletePicListener != null) onDeletePicListener.onDelete(uri);
            }
        });
        cell.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        addView(cell, indexOfChild(addCell), cellParams());
        refreshAddCell();
        Object source = uri.getScheme() == null ? new File(uri.toString()) : uri;
        Glide.with(getContext()).load(source).into(image);
    }

    public ArrayList<Uri> getList() {
        return new ArrayList<>(list);
    }

    public ArrayList<String> getFileList() {
        ArrayList<String> files = new ArrayList<>();
        for (Uri uri : list) {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) files.add(uri.getPath());
            else if ("content".equals(scheme)) files.add(contentPath(uri));
            else files.add(uri.toString());
        }
        return files;
    }

    /** The file path MediaStore holds for a content URI, or the URI itself when there is none. */
    private String contentPath(Uri uri) {
        String path = null;
        try {
            Cursor c = getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) path = c.getString(0);
                c.close();
            }
        } catch (RuntimeException e) {
            // a provider without a DATA column, or one we may not read
        }
        return path != null ? path : uri.toString();
    }
}
