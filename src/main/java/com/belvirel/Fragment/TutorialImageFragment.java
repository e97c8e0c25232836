/*
 * Wraps one tutorial layout id in a fragment, so that each page is built from its own arguments.
 */
package com.belvirel.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the tutorial: it shows the layout it is given.
 */
public class TutorialImageFragment extends Fragment
{
    private static final String ARG_LAYOUT = "layout";

    /**
     * The id is kept in the arguments bundle rather than in a field, because Android keeps that
     * bundle when it recreates the fragment.
     */
    public static TutorialImageFragment newInstance(int layout)
    {
        TutorialImageFragment fragment = new TutorialImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only newInstance sets the arguments, so a page built any other way has none to read
        // here.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
    }
}
