// Stand-in for the Facebook SDK's Graph API request (see FacebookSdk): answers
// "/me/friends" with the friends of the signed-in account from stubs/signin-account.json, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import standin.SignInAccount;

public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and method are ignored, unlike the SDK, which sends them with the request.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback)
    {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                GraphResponse response = execute();
                if (callback != null)
                {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute()
    {
        if (token == null)
        {
            return new GraphResponse(null, "An active access token must be used");
        }
        try
        {
            SignInAccount account = SignInAccount.load();
            // Only this path is answered, from the local account file; the SDK would call the
            // Graph API.
            if (graphPath.equals("/me/friends"))
            {
                JSONObject summary = new JSONObject().put("total_count", account.friends.length());
                return new GraphResponse(new JSONObject().put("data", account.friends).put("summary", summary), null);
            }
            return new GraphResponse(null, "Unknown path " + graphPath);
        }
        catch (Exception e)
        {
            return new GraphResponse(null, e.toString());
        }
    }
}
