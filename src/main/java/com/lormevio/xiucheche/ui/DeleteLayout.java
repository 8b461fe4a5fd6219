/*
 * Shows a content view across the full width with a drag view placed just past its right edge, and
 * reveals the drag view by scrolling the whole layout sideways. Measuring takes child 0 as the
 * content and child 1 as the drag view. Layout sets the reveal distance dragWidth to the drag
 * view's measured width, capped at half the content width. onInterceptTouchEvent takes over moves
 * that are more horizontal than vertical, and onTouchEvent then follows the finger within
 * 0..dragWidth. On release or cancel, autoScroll starts an OverScroller animation that
 * computeScroll applies frame by frame while no drag is in progress.
 */
package com.lormevio.xiucheche.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class DeleteLayout extends FrameLayout {
    private static final String TAG = "DeleteLayout";
    private View contentView;
    private View dragView;
    private int old_x;
    private int old_y;
    private int mLastX;
    private int mLastY;
    /**
     * Last touch position seen by onInterceptTouchEvent; each move is compared with it to decide
     * whether this layout takes over the gesture.
     */
    private int mLastXIntercept;
    private int mLastYIntercept;
    /**
     * True while a finger move is being handled, so computeScroll skips animation steps and does
     * not fight the drag.
     */
    private boolean isMove;

    private int dragWidth;//可滑动的范围
    private OverScroller mScroller;

    public DeleteLayout(Context context) {
        this(context, null);
    }

    public DeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public void initView() {
        mScroller = new OverScroller(getContext());
    }

    /**
     * Added with MATCH_PARENT width and WRAP_CONTENT height. onMeasure treats child 0 as
     * the content, so the content must be added before the drag view.
     */
    public void setContentView(View v) {
        // Removes the earlier content view first, so repeated calls keep only one content child
        // attached.
        removeView(contentView);
        contentView = v;
        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        requestLayout();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    /**
     * Added with default FrameLayout params; onMeasure only treats it as the drag view if it ends
     * up as child 1.
     */
    public void setDragView(View view) {
        removeView(dragView);
        dragView = view;
        addView(view);
        requestLayout();
    }

    public View getDragView() {
        return dragView;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Passes this layout's own size so the children are placed in local coordinates starting
        // at 0,0.
        int width = right - left;
        int height = bottom - top;
        layoutChildView(width, height);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0, height = 0;
        int dragSpace = 0;
        // Child order decides the roles: index 0 becomes contentView and index 1 becomes dragView,
        // replacing what the setters stored; any further children are ignored.
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0) {
                contentView = getChildAt(i);
            }
            if (i == 1) {
                dragView = getChildAt(i);
            }
        }

        // MeasureSpec sizes are never negative, so each non-negative half width is reset to 0 and
        // dragSpace ends at 0 in every mode.
        switch (widthSpecMode) {
            case MeasureSpec.AT_MOST:
                dragSpace = widthSpecSize / 2;
                if (dragSpace >= 0) {
                    dragSpace = 0;
                }
                if (widthSpecSize < 0) {
                    width = widthSpecSize;
                }
                break;
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(widthMeasureSpec);
                dragSpace = widthSpecSize / 2;
                if (dragSpace >= 0) {
                    dragSpace = 0;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                width = MeasureSpec.getSize(widthMeasureSpec);
                dragSpace = 0;
                break;
        }

        switch (heightSpecMode) {
            case MeasureSpec.AT_MOST:
                if (heightSpecSize < 0) {
                    height = heightSpecSize;
                }
                contentView.getMeasuredHeight();
                break;
            case MeasureSpec.EXACTLY:
                height = heightSpecSize;
                contentView.getMeasuredHeight();
                break;
            case MeasureSpec.UNSPECIFIED:
                contentView.getMeasuredHeight();
                break;
        }

        // Provisional value only: layoutChildView replaces dragWidth with the drag view's width
        // before any touch handling reads it.
        dragWidth = dragSpace;

        // With layout params present, this layout's size follows the content view. For example,
        // content measured at 400 under AT_MOST 720 resolves to 400, and under EXACTLY 720 it
        // resolves to 720.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams != null) {
            measureChildView(widthMeasureSpec, heightMeasureSpec);
            width = resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec);
            height = resolveSize(contentView.getMeasuredHeight(), heightMeasureSpec);
        }else {
            Log.i(TAG, "onMeasure: LayoutParams is null");
        }
        // Children are measured in both branches, so the drag view has a measured width even when
        // this layout has no params.
        measureChildView(widthMeasureSpec,heightMeasureSpec);
        dragView.getMeasuredWidth();
        Log.i(TAG, "onMeasure: "+width+" "+height);
        setMeasuredDimension(width,height);
        Log.i(TAG, "onMeasure2: "+width+" "+height);
    }

    //测量子控件
    private void measureChildView(int widthMeasureSpec,int heightMesureSpec ){
        LayoutParams params;
        params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Both children receive this layout's specs unchanged, so their own layout params and any
        // padding play no part in their size.
        contentView.measure(widthMeasureSpec, heightMesureSpec);
        dragView.measure(widthMeasureSpec,heightMesureSpec);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.height = heightMesureSpec;

    }
    private void layoutChildView(int r,int b){

        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Example: with a drag view 300 wide and content 600 wide, dragWidth stays 300; with
        // content 400 wide, it is capped to 200.
        dragWidth=dragView.getMeasuredWidth();//移动距离为自身宽度
        if(dragWidth>contentView.getMeasuredWidth()/2){
            dragWidth=contentView.getMeasuredWidth()/2;
        }

        contentView.layout(0,0,r,b);
        Log.i(TAG, "layoutChildView: +"+r);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.height = b;
        // The drag view sits from r to r + dragWidth, outside the visible area until getScrollX()
        // is above 0, and it is squeezed to dragWidth if it was measured wider.
        dragView.layout(r, 0, r + dragWidth,  b);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

       // Child bounds do not move with scrolling, so the touch x is shifted by getScrollX() below
       // to compare both in the same coordinate space.
       Rect isInDragView=new Rect(dragView.getLeft(),dragView.getTop(),dragView.getRight(),dragView.getBottom());
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove=false;
                //当ACTION_DOWN为拖动view时，只拖动，不执行其他操作
                if(isInDragView.contains(x+getScrollX(),y)){
                    Log.i(TAG, "onTouchEvent: 滑动失败");
                    // Returning false for a down inside the drag view means this layout gets no
                    // further events of that gesture, so no scroll can start there.
                    return false;
                }
                old_x = x;
                old_y = y;
                break;
            case MotionEvent.ACTION_MOVE:

                    isMove = true;
                    // Example: the previous x is 300 and the new x is 280, so moveX is -20 and
                    // scrollBy(20, 0) moves the content left and reveals 20 more pixels of the
                    // drag view.
                    int moveX = x - old_x;  // 获取x方向的位移
                    old_x = x;
                    old_y = y;
                Log.i(TAG, "onTouchEvent: enddistance" + getEndDistance());
                    if (moveX < 0) {
                        // 向左滑动
                        scrollBy(-moveX, 0);                   // 滑动使用scrollBy
                        // Clamps the reveal so the layout never scrolls past the drag view's right
                        // edge.
                        if (getScrollX() > dragWidth) {
                            scrollTo(dragWidth, 0);
                        }
                        invalidate();
                        Log.i(TAG, "onTouchEvent: 向左scrollX" + getScrollX());
                    } else if (moveX > 0) {
                        // 向右滑动
                        Log.i(TAG, "onTouchEvent: 向右scrollX" + getScrollX() + " " + moveX);
                        // Moving right lowers scrollX; the clamp below stops it at 0, the fully
                        // closed position.
                        scrollBy(-moveX, 0);
                        if (getScrollX() < 0) {
                            scrollTo(0, 0);
                        }
                        invalidate();
                    }
                break;
            case MotionEvent.ACTION_UP:
                isMove = false;
                // The finger has left, so the layout snaps fully open or fully closed depending on
                // how far it was dragged.
                autoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                autoScroll();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 自动滚动判断是向左滚动还是向右滚动
     */
    private boolean isAutoScrollOut() {
        // True when more than half of the drag view is still hidden.
        if (getEndDistance() > dragView.getWidth() / 2) {
            return true;
        }
        return false;
    }

    private void autoScroll() {
        // 当手指停止拨动时自动滚动
        if (getEndDistance() < dragView.getWidth() / 2) {
            autoScrollToX(dragWidth, 1000);
            Log.i(TAG, "autoScroll: 向左滑"+getEndDistance());
        } else {
            autoScrollToX(0, 1000);
            Log.i(TAG, "autoScroll: 向右滑"+getEndDistance());
        }
    }

    /**
     * 右边剩余距离
     */
    private int getEndDistance() {
        // Part of the drag view still hidden: its laid-out width minus the current scroll, e.g.
        // 200 - 150 = 50.
        return dragView.getWidth() - getScrollX();
    }

    private void autoScrollToX(int destX, int duration) {
        // Animates from the current scrollX by the remaining delta; invalidate starts a redraw,
        // and each redraw calls computeScroll.
        mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (isMove) {
            return;
        }
        // computeScrollOffset advances the animation and returns false once it has finished, which
        // ends the postInvalidate chain.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();                                        // 获取相对于DeleteLayout的坐标
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastXIntercept;
                int deltaY = y - mLastYIntercept;
                // Intercepting takes the gesture from the children: they receive a cancel, and
                // later events go to onTouchEvent.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {             // 水平方向滑动大于垂直方向滑动
                    return true;
                }
                break;
            default:
                break;
        }
        // 更新位置坐标
        old_x = x;
        old_y = y;
        mLastX = x;
        mLastY = y;
        mLastXIntercept = x;
        mLastYIntercept = y;
        return super.onInterceptTouchEvent(ev);
    }
}
