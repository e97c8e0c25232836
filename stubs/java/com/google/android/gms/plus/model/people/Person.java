// Stand-in for a Google+ person of Google Play services (see com.google.android.gms.plus.Plus).
package com.google.android.gms.plus.model.people;

import android.net.Uri;

public class Person
{
    private final String id;
    private final String displayName;
    private final String imageUrl;

    public Person(String id, String displayName, String imageUrl)
    {
        this.id = id;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
    }

    public String getId()
    {
        return id;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public Image getImage()
    {
        return new Image();
    }

    public class Image
    {
        /** The picture at 50 px, its size in the last query parameter (the app appends a digit to ask a larger one). */
        public String getUrl()
        {
            return Uri.parse(imageUrl).buildUpon().appendQueryParameter("sz", "50").build().toString();
        }
    }
}
