// Stand-in for the android-spinnerwheel library (not served by any registry): only the members the
// app calls. A small working wheel: it shows VISIBLE_ITEMS of the adapter's items with the current
// one in the middle, and tells its listeners when the current item changes and when a scroll starts and ends.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout
{
    protected static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private NumericWheelAdapter adapter;
    private int currentItem;

    public AbstractWheel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Takes only a NumericWheelAdapter, where the library accepts any WheelViewAdapter.
     */
    public void setViewAdapter(NumericWheelAdapter adapter)
    {
        this.adapter = adapter;
        currentItem = 0;
        showItems();
    }

    public int getCurrentItem()
    {
        return currentItem;
    }

    public void setCurrentItem(int index)
    {
        if (adapter == null || adapter.getItemsCount() == 0)
        {
            return;
        }
        // An index out of range is clamped to the nearest end in this stub, whereas the library's
        // non-cyclic wheel ignores such an index.
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index == currentItem)
        {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners))
        {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener)
    {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener)
    {
        scrollingListeners.add(listener);
    }

    protected void notifyScrolling(boolean started)
    {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners))
        {
            if (started)
            {
                listener.onScrollingStarted(this);
            }
            else
            {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void showItems()
    {
        removeAllViews();
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++)
        {
            View item = i >= 0 && i < adapter.getItemsCount() ? adapter.getItem(i, this) : new View(getContext());
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
