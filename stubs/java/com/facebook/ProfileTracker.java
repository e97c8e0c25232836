// Stand-in for the Facebook SDK's ProfileTracker (see FacebookSdk): tracks from construction until stopTracking().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker
{
    static final List<ProfileTracker> TRACKERS = new ArrayList<>();

    public ProfileTracker()
    {
        TRACKERS.add(this);
    }

    public void stopTracking()
    {
        TRACKERS.remove(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
