// Stand-in for Google Play services' Instance ID (the push stand-in's token source): the token is
// made from an id drawn once for this install of the app (kept in its own preferences file), the
// sender and the scope, so it stays the same until the app's data is cleared.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private final SharedPreferences store;

    private InstanceID(Context context)
    {
        store = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope) throws IOException
    {
        String id = store.getString("id", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).commit();
        }
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
