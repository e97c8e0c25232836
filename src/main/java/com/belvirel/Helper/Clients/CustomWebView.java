package com.belvirel.Helper.Clients;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * The web view client of the ranking and notice pages: with a client set, the links a page opens load in the
 * same web view instead of leaving the app for the browser.
 */
public class CustomWebView extends WebViewClient
{
    private final Activity mActivity;

    public CustomWebView(Activity activity)
    {
        mActivity = activity;
    }
}
