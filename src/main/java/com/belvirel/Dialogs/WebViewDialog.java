/*
 * An activity that only sets activity_web_view_dialog as its content view and adds no behaviour
 * beyond ActionBarActivity's defaults.
 */
package com.belvirel.Dialogs;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.belvirel.R;

public class WebViewDialog extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_dialog);
    }
}
