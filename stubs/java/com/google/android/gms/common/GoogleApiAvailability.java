// Stand-in for Google Play services (not served for a JVM; sign-in and push are services): only the
// members the app calls. Google sign-in completes for the account in stubs/signin-account.json
// (see standin.SignInAccount and GoogleApiClient). The stand-in is always available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
