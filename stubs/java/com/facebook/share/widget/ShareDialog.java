// Stand-in for the Facebook SDK's share dialog (see com.facebook.FacebookSdk): shows the link it is
// given in a plain dialog; "Share" reports it as shared in the log (tag "ShareDialog").
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    private static final String TAG = "ShareDialog";

    public ShareDialog(Activity activity)
    {
    }

    public boolean canShow(ShareLinkContent content)
    {
        return true;
    }

    public static void show(Fragment fragment, final ShareLinkContent content)
    {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(content.getContentTitle())
                .setMessage(content.getContentDescription() + "\n" + content.getContentUrl() + "\n" + content.getImageUrl())
                .setPositiveButton("Share", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.i(TAG, "Shared " + content.getContentUrl() + " with image " + content.getImageUrl());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
