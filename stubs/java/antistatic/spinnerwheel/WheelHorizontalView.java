// Stand-in for the android-spinnerwheel library (not served by any registry): see AbstractWheel.
// A horizontal drag moves the current item by one for each item width dragged.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WheelHorizontalView extends AbstractWheel
{
    private float downX;
    private int downItem;

    public WheelHorizontalView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The current item jumps by whole items computed from the drag alone, with none of the
     * library's fling or animated scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downItem = getCurrentItem();
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyScrolling(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int itemWidth = getWidth() / VISIBLE_ITEMS;
                if (itemWidth > 0)
                {
                    setCurrentItem(downItem + Math.round((downX - event.getX()) / itemWidth));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyScrolling(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
