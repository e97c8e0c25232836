// Stand-in for the Facebook SDK's user profile (see FacebookSdk): setting the current profile tells
// every ProfileTracker, as the SDK does.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public class Profile
{
    static Profile current;

    private final String id;
    private final String name;
    private final String picture;

    public Profile(String id, String name, String picture)
    {
        this.id = id;
        this.name = name;
        this.picture = picture;
    }

    public static void setCurrentProfile(Profile profile)
    {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.TRACKERS))
        {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Appends width and height to the stored picture URI; the SDK builds a Graph picture URL from
     * the id.
     */
    public Uri getProfilePictureUri(int width, int height)
    {
        return Uri.parse(picture).buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
