// Stand-in for a Google Play services API handle (see com.google.android.gms.plus.Plus.API).
package com.google.android.gms.common.api;

public final class Api
{
}
