// Stand-in for android-wheel (kankan.wheel, a UI widget no registry serves as a jar): a small working wheel. It holds an adapter,
// a cyclic flag and a current item, shows the current item's text (setText), steps back or forward when the
// upper or lower half is tapped, and tells its changing listeners the old and new item when it changes.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends TextView {
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinLines(VISIBLE_ITEMS);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, AbstractWheelTextAdapter.DEFAULT_TEXT_SIZE);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    // The current item is kept, brought into the new adapter's range.
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        int count = itemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        if (adapter instanceof AbstractWheelTextAdapter) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, ((AbstractWheelTextAdapter) adapter).getTextSize());
        }
        showCurrentItem();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // Out-of-range indexes wrap on a cyclic wheel and are clamped otherwise.
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            // Clamped here; android-wheel's WheelView leaves the current item unchanged when a
            // wheel that is not cyclic gets an index out of range.
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // android-wheel scrolls by dragging; here each tap steps exactly one item.
            setCurrentItem(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
        }
        return true;
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void showCurrentItem() {
        CharSequence text = null;
        if (viewAdapter instanceof AbstractWheelTextAdapter) {
            text = ((AbstractWheelTextAdapter) viewAdapter).getItemText(currentItem);
        }
        setText(text == null ? "" : text);
    }
}
