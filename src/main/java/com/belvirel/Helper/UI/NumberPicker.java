package com.belvirel.Helper.UI;

import android.content.Context;
import android.util.AttributeSet;

import com.belvirel.R;

/**
 * Hour or minute picker of the exercise-time dialog (dialog_set_goal). The layout gives it no range, so it
 * takes its own from its id: 0 to 10 hours, 0 to 59 minutes.
 */
public class NumberPicker extends android.widget.NumberPicker
{
    public NumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setMinValue(0);
        setMaxValue(getId() == R.id.hour ? 10 : 59);
    }
}
