// Stand-in for Google Play services' status codes (see com.google.android.gms.common.GoogleApiAvailability).
package com.google.android.gms.common.api;

public class CommonStatusCodes
{
    public static final int SUCCESS = 0;
}
