/*
 * Keeps the nation rows in the order they were added. Each row is an array holding the flag's
 * drawable id and the name. It binds them into item_nation views for the spinner.
 */
package com.belvirel.Helper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirel.R;

import java.util.ArrayList;

/**
 * Rows of the nation spinner on the profile form: a flag and the nation's name.
 */
public class NationAdapter extends BaseAdapter
{
    private ArrayList<Object[]> mList;
    private Context mContext;

    public NationAdapter(Context context)
    {
        this.mContext = context;
        mList = new ArrayList<Object[]>();
    }

    public void add(int flag, String name)
    {
        // Each add redraws the attached list at once. Element 0 must be an Integer drawable id and
        // element 1 a String, because getView casts them back.
        mList.add(new Object[]{flag, name});
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the name only, so a selection listener gets the nation's text and not its flag.
        return mList.get(position)[1];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // A recycled row is not inflated again; the lines below refill it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nation, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.nation_flag)).setImageResource((Integer) mList.get(position)[0]);
        ((TextView) convertView.findViewById(R.id.nation_name)).setText((String) mList.get(position)[1]);
        return convertView;
    }
}
