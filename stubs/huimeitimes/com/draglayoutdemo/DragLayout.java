// Stand-in for the draglayoutdemo module (not served): a pull-down panel that opens and closes above its handle.
package huimeitimes.com.draglayoutdemo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical; the first child is the panel, the views after it (the handle) stay visible. Closed,
 * the panel is GONE; open, it slides down into place. It starts closed. isOpened changes at once
 * on animateOpen/animateClose/animateToggle; onDrag(100 or 0) and onOpened or onClosed follow on
 * the main looper.
 */
public class DragLayout extends LinearLayout {

    public interface OnDragLayoutListener {
        void onDrag(int percent);

        void onOpened();

        void onClosed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDragLayoutListener listener;
    private boolean isOpened;
    private int handleTop;

    public DragLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) getChildAt(0).setVisibility(GONE);
    }

    /** The top offset (px) of the handle, e.g. the status bar height; kept, the caller pads the layout itself. */
    public void setHandleTop(int handleTop) {
        this.handleTop = handleTop;
    }

    public void setOnDragLayoutListener(OnDragLayoutListener listener) {
        this.listener = listener;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void animateToggle() {
        if (isOpened) animateClose();
        else animateOpen();
    }

    public void animateOpen() {
        isOpened = true;
        final View panel = getChildAt(0);
        if (panel != null) {
            panel.setVisibility(VISIBLE);
            panel.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            panel.setTranslationY(-panel.getMeasuredHeight());
            panel.animate().translationY(0).setDuration(250).start();
        }
        notifyState();
    }

    public void animateClose() {
        isOpened = false;
        final View panel = getChildAt(0);
        if (panel != null) {
            panel.animate().cancel();
            panel.setTranslationY(0);
            panel.setVisibility(GONE);
        }
        notifyState();
    }

    private void notifyState() {
        final boolean opened = isOpened;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onDrag(opened ? 100 : 0);
                if (opened) listener.onOpened();
                else listener.onClosed();
            }
        });
    }
}
