// Stand-in for the Facebook SDK's AccessTokenTracker (see FacebookSdk): tracks from construction until stopTracking().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
    static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    public AccessTokenTracker()
    {
        TRACKERS.add(this);
    }

    public void stopTracking()
    {
        TRACKERS.remove(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
