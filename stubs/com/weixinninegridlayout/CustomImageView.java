// Stand-in for the weixinninegridlayout demo module (not served): an ImageView that loads its image URL with Glide.
package com.weixinninegridlayout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** setImageUrl loads the URL into the view when it is not empty and differs from the last one. */
public class CustomImageView extends ImageView {

    private String url;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url) || url.equals(this.url)) return;
        this.url = url;
        Context c = getContext();
        if (c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed())) return;
        Glide.with(c).load(url).into(this);
    }

    public String getImageUrl() {
        return url;
    }
}
