/*
 * Lays out same-sized children in one horizontal row of slots and lets the user reorder them by
 * dragging. Slot i starts at paddingLeft + (view_padding + item_size) * i, at paddingTop. On touch
 * down, onTouchEvent picks the child under the finger and moves it to the top of the drawing
 * order. Horizontal moves then shift that child. On release, its centre chooses a slot, and the
 * child is reinserted at that index; the next layout places every child in its slot. dispatchDraw
 * writes the hint text just past the last slot, and resume and pause start and stop a runnable
 * that reposts itself.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.xl.game.tool.DisplayUtil;

public class CirSortLayout extends FrameLayout implements Runnable {

    private static final String TAG = "CirSortLayout";
    public int bitmap_size;
    public int border_color;
    public int border_width;
    public int item_size;
    public int view_padding;
    /**
     * Position of the dragged child at touch down; onLayout puts dragView back here if a layout
     * runs while a drag is in progress.
     */
    private int drag_x, drag_y;
    private View dragView;
    private boolean isRun;
    /**
     * Pixels logoc moves a child per pass, 1 dp.
     */
    private int speed;
    private String hintText;
    private int hint_color;

    private Paint paint_text;

    public CirSortLayout(Context context) {
        super(context);
        initView();
    }

    public CirSortLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    private void initView() {

        paint_text = new Paint();
        int text_size = DisplayUtil.dip2px(getContext(), 18);
        paint_text.setTextSize(text_size);


        int item_size = DisplayUtil.dip2px(getContext(), 50);
        int border_width = DisplayUtil.dip2px(getContext(), 3);
        int border_color = 0xffeef36e;

        this.border_color = border_color;
        this.border_width = border_width;
        speed = DisplayUtil.dip2px(getContext(), 1);
        setItemSize(item_size);
        // The gap is a quarter of the item size: at density 2 the item is 100 px, the gap 25 px
        // and the slot pitch 125 px.
        setViewPadding(item_size / 4);

        drag_x = 0;
        drag_y = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // During a drag, the other children are left where they are and only dragView is restored
        // to its touch-down position.
        if (dragView != null) {
            dragView.setX(drag_x);
            dragView.setY(drag_y);
            Log.i(TAG, "onLayout: " + dragView.getX() + " " + drag_x);
            return;
        }
        View view;
        int top_v, lf;
        for (int i = 0; i < getChildCount(); i++) {
            view = getChildAt(i);
            // For example, with paddingLeft 0, item 100 and gap 25, the child at index 2 goes to x
            // 250.
            lf = getPaddingLeft() + (view_padding + item_size) * i;
            top_v = getPaddingTop();
            if (view != dragView) {
                view.setX(lf);
                view.setY(top_v);
            }
            Log.i(TAG, "onLayout: " + view.getLeft() + " " + view.getTop() + " " + item_size);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The hint starts where the next free slot would be: with three children of pitch 125 it
        // starts at paddingLeft + 375.
        int text_x = getPaddingLeft() + (item_size + view_padding) * getChildCount();
        // Centres the text vertically, taking 10/12 of the text size as the height above the
        // baseline: height 100 and size 36 give 32 + 30 = 62.
        int text_y = (int) ((getHeight() - paint_text.getTextSize()) / 2 +
                paint_text.getTextSize() * 10 / 12);
        if (getChildCount() > 0)
            canvas.drawText(hintText, text_x, text_y, paint_text);

    }

    @Override
    public void run() {
        // Reposts about every 33 ms (1000 / 30) while isRun is set; clearing the flag ends the
        // chain at the next tick.
        if (isRun) {
            postDelayed(this, 1000 / 30);
        }
    }

    /**
     * Steps each child except dragView by speed toward its slot left, using setLeft: with speed 2,
     * a child at 250 whose slot is 125 goes to 248. Within speed of the slot it is left as is.
     */
    private void logoc() {
        View tempView;
        int targetX, targetY, nowX, disX;
        for (int i = 0; i < getChildCount(); i++) {
            targetX = getPaddingLeft() + (view_padding + item_size) * i;
            targetY = getPaddingTop();
            tempView = getChildAt(i);
            if (dragView != null) {
                if (dragView == tempView) continue;
            }
            nowX = tempView.getLeft();
            disX = nowX - targetX;
            if (disX > speed) {
                tempView.setLeft(nowX - speed);
            } else if (disX < -speed) {
                tempView.setLeft(nowX + speed);
            } else {
                tempView.setLeft(nowX);
            }

        }
        invalidate();
    }

    /**
     * Last touch point, so each move applies only the change since the previous event.
     */
    private int up_x = 0;
    private int up_y = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = 0, y = 0, offX = 0;
        View tempView;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();
                up_x = x;
                up_y = y;
                for (int i = 0; i < getChildCount(); i++) {
                    tempView = getChildAt(i);
                    // Uses getX/getY, which include translation, so the hit test matches where the
                    // children are drawn.
                    Rect rect = new Rect((int) tempView.getX(),
                            (int) tempView.getY(),
                            (int) tempView.getX() + tempView.getWidth(),
                            (int) tempView.getY() + tempView.getHeight());
                    if (rect.contains(x, y)) {
                        dragView = tempView;
                        float view_fx = dragView.getX();
                        float view_fy = dragView.getY();
                        // Stored for onLayout, which runs again after the remove and add below.
                        drag_x = (int) view_fx;
                        drag_y = (int) view_fy;
                        // move the touched view to the top of the drawing order
                        removeView(dragView);
                        addView(dragView);
                        // The position is set again after re-adding, so the child stays under the
                        // finger.
                        dragView.setX(view_fx);
                        dragView.setY(view_fy);
                        Log.i(TAG, "onTouchEvent: down");
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                y = (int) event.getY();
                // Only the horizontal change is applied, so the child slides along the row.
                offX = x - up_x;
                if (dragView != null) {
                    dragView.setX(dragView.getX() + offX);
                    Log.i(TAG, "onTouchEvent: setX" + dragView.getX());
                }
                up_x = x;
                up_y = y;

                break;
            case MotionEvent.ACTION_UP:
                if (dragView != null) {
                    // The child's centre picks the slot: X 300 with width 100 gives centre 350,
                    // and 350 / 125 = index 2.
                    int view_xx = getViewXBy((int) dragView.getX()
                            + dragView.getWidth() / 2);
                    setViewSort(dragView, view_xx);
                }

                // Layout runs later, after dragView is cleared, so onLayout takes the slot loop
                // and snaps every child into place.
                requestLayout();
                dragView = null;
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    private int getViewXBy(int x) {
        if (x < getPaddingLeft()) x = 0;
        if (getChildCount() == 0) return 0;
        int index = (x - getPaddingLeft()) / (view_padding + item_size);
        // Indexes past the end are clamped to the last slot: centre 900 with three children gives
        // 7, which becomes 2.
        index = index >= getChildCount() ? getChildCount() - 1 : index;
        return index;
    }

    /*将移动的View的顺序变更*/
    private void setViewSort(View v, int index) {
        // After removal there is one child fewer, but the index is at most the old count minus
        // one, so it is still a valid insert position.
        removeView(v);
        addView(v, index);
    }

    /**
     * Applies the shared border settings, makes the child an item_size square and appends it; the
     * child takes the next slot on layout.
     */
    public void addCircleImageView(CircleImageView cir) {
        cir.setBorderColor(border_color);
        cir.setBorderWidth(border_width);
        LayoutParams params = generateDefaultLayoutParams();
        params.height = params.width = item_size;
        cir.setLayoutParams(params);
        Log.i(TAG, "addCircleImageView: " + (getChildCount() * (view_padding + item_size)));
        addView(cir);

    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    public void setViewPadding(int padding) {
        this.view_padding = padding;
    }

    public int getViewPadding() {
        return view_padding;
    }


    /**
     * Affects slot spacing at the next layout and the size of children added afterward; children
     * already added keep their layout params.
     */
    public void setItemSize(int size) {
        this.item_size = size;
    }

    public void setHintText(String hint) {
        this.hintText = hint;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintColor(int color) {
        this.hint_color = color;
        paint_text.setColor(hint_color);
    }

    public int getHintColor() {
        return hint_color;
    }

    /**
     * The first tick comes after 30 ms. The guard keeps a second repost chain from starting.
     */
    public void resume() {
        if (!isRun) {
            isRun = true;
            this.postDelayed(this, 30);
        }
    }

    /**
     * Only clears the flag; a callback already posted still runs once and then stops.
     */
    public void pause() {
        if (isRun) {
            isRun = false;
        }
    }
}
