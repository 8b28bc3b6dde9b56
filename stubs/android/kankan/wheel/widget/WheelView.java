// Part of a small stand-in for a wheel widget library (kankan.wheel.widget), which is not served
// anywhere: a plain drawn wheel with only the members the app uses.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel showing visibleItems rows of its adapter's texts, the current item centred and
 * highlighted; dragging it up or down moves the current item one row per row height dragged.
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter = null;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();
    private float lastY;
    private float dragged;
    private boolean scrolling = false;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF333333);
        highlightPaint.setColor(0x6633B5E5);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Wraps the index when cyclic, ignores it when out of range otherwise; tells the changing listeners. */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int rowHeight() {
        int h = getHeight() / Math.max(visibleItems, 1);
        return h > 0 ? h : Math.round(textPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = textPaint.getTextSize();
        if (viewAdapter != null) {
            for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
                CharSequence text = viewAdapter.getItemLabel(i);
                if (text != null) {
                    widest = Math.max(widest, textPaint.measureText(text.toString()));
                }
            }
        }
        int width = Math.round(widest + textPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(textPaint.getTextSize() * 2) * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int row = rowHeight();
        float centre = getHeight() / 2f;
        canvas.drawRect(0, centre - row / 2f, getWidth(), centre + row / 2f, highlightPaint);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2f;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            // This view draws each adapter label as text with its own paint; the wheel library's
            // view instead gets item views from its adapter.
            CharSequence text = viewAdapter.getItemLabel(index);
            if (text != null) {
                float y = centre + i * row - dragged + textOffset;
                canvas.drawText(text.toString(), getWidth() / 2f, y, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            dragged = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            float delta = lastY - event.getY();
            lastY = event.getY();
            if (delta == 0) {
                break;
            }
            if (!scrolling) {
                scrolling = true;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
            }
            dragged += delta;
            int row = rowHeight();
            while (Math.abs(dragged) >= row) {
                int step = dragged > 0 ? 1 : -1;
                int before = currentItem;
                setCurrentItem(currentItem + step);
                if (currentItem == before) {
                    dragged = 0;
                } else {
                    dragged -= step * row;
                }
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing drops any partial drag at once, with no fling or eased snap to the centred
            // row; the library's own view animates both with its scroller.
            dragged = 0;
            if (scrolling) {
                scrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            invalidate();
            break;
        }
        return true;
    }
}
