/*
 * Draws a 3 dp loading bar across the top of a WebView, driven by the progress callbacks of its
 * own WebChromeClient. The bar shows only while progress is below 100.
 */
package com.xl.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 顶部带加载进度条的WebView
 */
public class XLWebView extends WebView {
    /**
     * 100 means no bar is drawn; the callbacks move the value through 0–100.
     */
    private int progress = 100;
    private int progressColor = 0xff4caf50;
    private int progressBackgroundColor = 0;
    private Paint paint = new Paint();

    public XLWebView(Context context) {
        this(context, null);
    }

    public XLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        setWebViewClient(new WebViewClient());
        // Setting another WebChromeClient later would stop these updates.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress = newProgress;
                invalidate();
            }
        });
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 100) return;
        float h = 3 * getResources().getDisplayMetrics().density;
        // The canvas in onDraw uses content coordinates, so the scroll offsets keep the bar at the
        // top of the visible area.
        float left = getScrollX(), top = getScrollY(), width = getWidth();
        paint.setColor(progressBackgroundColor);
        canvas.drawRect(left, top, left + width, top + h, paint);
        paint.setColor(progressColor);
        // A width of 1080 at 40% progress gives a 432 px fill over the track.
        canvas.drawRect(left, top, left + width * progress / 100f, top + h, paint);
    }
}
