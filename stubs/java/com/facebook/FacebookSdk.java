// Stand-in for the Facebook SDK (not served for a JVM; its sign-in is a service): only the members
// the app calls. A sign-in completes for the account in stubs/signin-account.json (see standin.SignInAccount).
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    private static Context applicationContext;

    /** A new application (a new run of the app) starts with no token, profile or trackers. */
    public static synchronized void sdkInitialize(Context context)
    {
        Context app = context.getApplicationContext();
        if (app != applicationContext)
        {
            applicationContext = app;
            AccessToken.current = null;
            Profile.current = null;
            AccessTokenTracker.TRACKERS.clear();
            ProfileTracker.TRACKERS.clear();
        }
    }

    public static Context getApplicationContext()
    {
        return applicationContext;
    }
}
