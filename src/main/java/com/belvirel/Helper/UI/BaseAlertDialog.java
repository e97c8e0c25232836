/*
 * An AlertDialog subclass that keeps the context it was created with in a private field, set by
 * each of its three constructors, and otherwise forwards to the support AlertDialog.
 */
package com.belvirel.Helper.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class BaseAlertDialog extends AlertDialog
{
    private Context context;

    public BaseAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BaseAlertDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    public BaseAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }
}
