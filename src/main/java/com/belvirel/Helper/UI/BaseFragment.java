package com.belvirel.Helper.UI;

import android.support.v4.app.Fragment;

/**
 * Common parent of the screens that MainActivity hosts. The screens inflate option menus without asking for
 * them, so it asks for them here; onBackPressed returns true when the screen used the back press itself.
 */
public abstract class BaseFragment extends Fragment
{
    public BaseFragment()
    {
        setHasOptionsMenu(true);
    }

    public boolean onBackPressed()
    {
        return false;
    }
}
