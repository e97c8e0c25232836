package com.belvirel.Helper.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * Shows the selected one of a list of strings; a tap drops the whole list down below it, and picking a row
 * selects it. The listeners hear of a pick with the list as parent, the row, its position and, as the id, this
 * view's own id, so that one listener can serve several spinners (BicycleSettingFragment.saveData).
 */
public class DropdownSpinner extends TextView implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private final ListPopupWindow mPopup;
    private String[] mItems = new String[0];
    private int mSelectedPosition = -1;
    private int mVisibleItemNo;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public DropdownSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(this);
    }

    public void setItems(String[] items)
    {
        mItems = items;
        mPopup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setSelectedPosition(int position)
    {
        mSelectedPosition = position;
        setText(position >= 0 && position < mItems.length ? mItems[position] : "");
    }

    public void setPopupWidth(int width)
    {
        mPopup.setWidth(width);
    }

    /**
     * How many rows the dropped list shows at once; the rest scroll.
     */
    public void setVisibleItemNo(int visibleItemNo)
    {
        mVisibleItemNo = visibleItemNo;
    }

    public void setTextSize(int sp)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
    {
        mOnItemSelectedListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        if (mVisibleItemNo > 0 && mItems.length > mVisibleItemNo)
            mPopup.setHeight(mVisibleItemNo * (int) (getTextSize() * 3));
        mPopup.show();
        mPopup.setSelection(mSelectedPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        mPopup.dismiss();
        if (position != mSelectedPosition)
        {
            setSelectedPosition(position);
            if (mOnItemSelectedListener != null)
                mOnItemSelectedListener.onItemSelected(parent, view, position, getId());
        }
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(parent, view, position, getId());
    }
}
