// Stand-in for Google Play services' connection result (see GoogleApiAvailability). The stand-in
// has no account picker, so no failure has a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_FAILED = 17;

    private final int statusCode;

    public ConnectionResult(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public boolean hasResolution()
    {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        throw new IntentSender.SendIntentException("No resolution for status " + statusCode);
    }

    @Override
    public String toString()
    {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
