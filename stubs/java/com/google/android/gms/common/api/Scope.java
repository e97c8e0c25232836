// Stand-in for Google Play services' OAuth scope (see com.google.android.gms.common.GoogleApiAvailability);
// the stand-in sign-in grants every scope asked.
package com.google.android.gms.common.api;

public final class Scope
{
    public Scope(String scopeUri)
    {
    }
}
