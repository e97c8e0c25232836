// Stand-in for the Facebook SDK's access token (see FacebookSdk): setting the current token tells
// every AccessTokenTracker, as the SDK does.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class AccessToken
{
    static AccessToken current;

    private final String userId;
    private final Set<String> permissions;
    private final Date expires;
    private final Date lastRefresh;

    public AccessToken(String userId, Set<String> permissions, Date expires, Date lastRefresh)
    {
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
        this.lastRefresh = lastRefresh;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current;
    }

    /**
     * This stub tells trackers synchronously, even when the token is unchanged, whereas the SDK
     * sends a broadcast only when the token differs.
     */
    public static void setCurrentAccessToken(AccessToken token)
    {
        AccessToken old = current;
        current = token;
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.TRACKERS))
        {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }

    public String getUserId()
    {
        return userId;
    }

    public Set<String> getPermissions()
    {
        return permissions;
    }

    public Date getExpires()
    {
        return expires;
    }

    public Date getLastRefresh()
    {
        return lastRefresh;
    }
}
