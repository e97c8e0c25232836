// Stand-in for the android-spinnerwheel library (not served by any registry): see
// antistatic.spinnerwheel.AbstractWheel. The items are the numbers from minValue to maxValue, each
// shown in the item layout's text view.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter
{
    private final Context context;
    private final int minValue;
    private final int maxValue;
    private int itemResource;
    private int itemTextResource;

    public NumericWheelAdapter(Context context, int minValue, int maxValue)
    {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setItemResource(int itemResource)
    {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource)
    {
        this.itemTextResource = itemTextResource;
    }

    public int getItemsCount()
    {
        return maxValue - minValue + 1;
    }

    public View getItem(int index, ViewGroup parent)
    {
        View item = itemResource != 0
                ? LayoutInflater.from(context).inflate(itemResource, parent, false)
                : new TextView(context);
        TextView text = (TextView) (itemTextResource != 0 ? item.findViewById(itemTextResource) : item);
        text.setText(Integer.toString(minValue + index));
        return item;
    }
}
