// Stand-in for the daimajia SwipeLayout library (not served): swipe the surface aside to reveal a view behind it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The last child is the surface. addDrag puts a bottom view under it at the given edge; dragging
 * the surface horizontally (Left/Right) or vertically (Top/Bottom) uncovers it. On release the
 * surface snaps open when dragged past half of the bottom view or flung towards opening, else
 * closed, and then onHandRelease is called.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {Middle, Open, Close}

    public enum DragEdge {Left, Top, Right, Bottom}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private DragEdge edge;
    private View bottom;
    private boolean clickToClose;
    private Status status = Status.Close;
    private int offset;
    private float downX, downY;
    private int downOffset;
    private boolean dragging, tapToClose;
    private VelocityTracker tracker;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void addSwipeListener(SwipeListener l) {
        listeners.add(l);
    }

    public Status getOpenStatus() {
        return status;
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * Only one drag edge is kept in this stub: a second call replaces edge and bottom and leaves
     * the earlier view as a child, while the library keeps one bottom view per edge.
     */
    public void addDrag(DragEdge dragEdge, View child, ViewGroup.LayoutParams params) {
        LayoutParams lp = new LayoutParams(params);
        lp.gravity = dragEdge == DragEdge.Left ? Gravity.START | Gravity.FILL_VERTICAL
                : dragEdge == DragEdge.Right ? Gravity.END | Gravity.FILL_VERTICAL
                : dragEdge == DragEdge.Top ? Gravity.TOP | Gravity.FILL_HORIZONTAL
                : Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
        edge = dragEdge;
        bottom = child;
        child.setVisibility(INVISIBLE);
        addView(child, 0, lp);
    }

    private boolean horizontal() {
        return edge == DragEdge.Left || edge == DragEdge.Right;
    }

    /** Offset of the surface when fully open: negative for Right and Bottom. */
    private int openOffset() {
        if (bottom == null) return 0;
        int d = horizontal() ? bottom.getWidth() : bottom.getHeight();
        return edge == DragEdge.Right || edge == DragEdge.Bottom ? -d : d;
    }

    /**
     * Moves the surface by translation while the bottom view stays where it is, unlike the
     * library's default PullOut mode, in which the bottom view slides in with the surface.
     */
    private void setOffset(int o) {
        offset = o;
        View s = getSurfaceView();
        if (horizontal()) s.setTranslationX(o);
        else s.setTranslationY(o);
        bottom.setVisibility(o == 0 && status != Status.Open ? INVISIBLE : VISIBLE);
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onUpdate(this, horizontal() ? o : 0, horizontal() ? 0 : o);
        }
    }

    /**
     * Jumps to the open offset at once and calls onStartOpen and onOpen before returning; the
     * library's open() animates by default and reports onOpen only when the surface settles.
     */
    public void open() {
        if (bottom == null) return;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        status = Status.Open;
        setOffset(openOffset());
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    /**
     * Likewise closes at once, with onStartClose and onClose called synchronously, where the
     * library animates.
     */
    public void close() {
        if (bottom == null) return;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        status = Status.Close;
        setOffset(0);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    private boolean onSurface(MotionEvent ev) {
        View s = getSurfaceView();
        float x = ev.getX() - s.getTranslationX(), y = ev.getY() - s.getTranslationY();
        return x >= s.getLeft() && x < s.getRight() && y >= s.getTop() && y < s.getBottom();
    }

    /** Shared by intercept and touch; returns true while this layout owns the gesture. */
    private boolean track(MotionEvent ev) {
        if (bottom == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                tapToClose = clickToClose && status == Status.Open && onSurface(ev);
                if (tracker != null) tracker.recycle();
                tracker = VelocityTracker.obtain();
                tracker.addMovement(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracker != null) tracker.addMovement(ev);
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                float along = horizontal() ? dx : dy, across = horizontal() ? dy : dx;
                if (!dragging && Math.abs(along) > touchSlop && Math.abs(along) > Math.abs(across)) {
                    dragging = true;
                    tapToClose = false;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int open = openOffset();
                    int o = (int) (downOffset + along);
                    setOffset(open < 0 ? Math.max(open, Math.min(0, o)) : Math.min(open, Math.max(0, o)));
                    status = offset == 0 ? Status.Close : offset == open ? Status.Open : Status.Middle;
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                float xv = 0, yv = 0;
                if (tracker != null) {
                    tracker.addMovement(ev);
                    tracker.computeCurrentVelocity(1000);
                    xv = tracker.getXVelocity();
                    yv = tracker.getYVelocity();
                    tracker.recycle();
                    tracker = null;
                }
                if (dragging) {
                    dragging = false;
                    int open = openOffset();
                    float v = horizontal() ? xv : yv;
                    boolean fling = Math.abs(v) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                    // Half the bottom view's size decides in both directions here; the library
                    // uses different thresholds depending on whether the surface was open or
                    // closed before the drag.
                    boolean toOpen = fling ? Math.signum(v) == Math.signum(open)
                            : Math.abs(offset) > Math.abs(open) / 2;
                    if (toOpen) open();
                    else close();
                    for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, xv, yv);
                    return true;
                }
                if (up && tapToClose) {
                    tapToClose = false;
                    close();
                    return true;
                }
                return false;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (track(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
