package com.belvirel.Helper.Clients;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the ranking and notice pages: with it set, the pages' JavaScript dialogs and progress
 * reach the web view's host.
 */
public class CustomChromeClient extends WebChromeClient
{
    private final Activity mActivity;

    public CustomChromeClient(Activity activity)
    {
        mActivity = activity;
    }
}
