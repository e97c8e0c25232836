// Stand-in for Crashlytics (Fabric), a crash-reporting service that no registry serves:
// only the members the app calls, passing messages and exceptions to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg)
    {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable)
    {
        Log.w(TAG, throwable);
    }
}
