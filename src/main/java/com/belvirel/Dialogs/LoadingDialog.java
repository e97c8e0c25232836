/*
 * Non-cancelable progress dialog with no title and a transparent window background, built entirely
 * in the constructor so it can be shown at once. The overrides only log after calling super, so
 * callers must dismiss it themselves.
 */
package com.belvirel.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;

import com.belvirel.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        // An ARGB color with zero alpha, so only the layout's own content is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Non-cancelable, so the back key and outside touches do not close it.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        Log.d("LoadingDialog", "SHOW");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.d("LoadingDialog", "DISMISS");
    }

    @Override
    public void cancel() {
        super.cancel();
        Log.d("LoadingDialog", "CANCEL");
    }
}
