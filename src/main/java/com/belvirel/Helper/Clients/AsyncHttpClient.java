/*
 * Wraps one shared loopj asynchronous HTTP client behind static GET and POST helpers.
 * setCookieStore must run before get or post, because both read cookieStore for logging and would
 * throw a NullPointerException while it is still null. setCookieStore also gives the shared client
 * a persistent cookie store and a fixed user agent. Each request logs the cookie count and the
 * final URL to logcat and Crashlytics. It then resolves relative paths against BASE_URL and hands
 * the call and its handler to the library. getClient returns the same instance, so settings
 * changed through it apply to every later request.
 */
package com.belvirel.Helper.Clients;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

public class AsyncHttpClient
{
    private static final String BASE_URL = "https://api.walkservice.example/";

    /**
     * Stays null until setCookieStore is called with a Context.
     */
    private static PersistentCookieStore cookieStore;
    /**
     * A single instance is shared by every static call, so cookies and the user agent set once
     * apply to all requests.
     */
    private static com.loopj.android.http.AsyncHttpClient client = new com
            .loopj
            .android
            .http
            .AsyncHttpClient();

    public static void setCookieStore(Context context)
    {
        cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        client.setUserAgent("BELVIREL ANDROID CLIENT");
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler
            responseHandler)
    {
        // Only the cookie count is logged, never the session values
        Log.d("HTTP Cookie", cookieStore.getCookies().size() + " cookies");
        Crashlytics.log(Log.WARN, "HTTP Cookie", cookieStore.getCookies().size() + " cookies");
        // Any URL starting with "http" (which includes "https") is sent unchanged. Anything else
        // is treated as a path under BASE_URL, so "user/login" becomes BASE_URL + "user/login".
        if (url.startsWith("http"))
        {
            Log.d("HTTP GET", url);
            Crashlytics.log(Log.WARN, "HTTP GET", url);
            client.get(url, params, responseHandler);
        }
        else
        {
            Log.d("HTTP GET", BASE_URL + url);
            Crashlytics.log(Log.WARN, "HTTP GET", BASE_URL + url);
            client.get(getAbsoluteUrl(url), params, responseHandler);
        }

    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler
            responseHandler)
    {
        // Only the cookie count is logged, never the session values
        Log.d("HTTP Cookie", cookieStore.getCookies().size() + " cookies");
        Crashlytics.log(Log.WARN, "HTTP Cookie", cookieStore.getCookies().size() + " cookies");
        // Uses the same absolute-or-relative rule as get.
        if (url.startsWith("http"))
        {
            Log.d("HTTP POST", url);
            Crashlytics.log(Log.WARN, "HTTP POST", url);
            client.post(url, params, responseHandler);
        }
        else
        {
            Log.d("HTTP POST", BASE_URL + url);
            Crashlytics.log(Log.WARN, "HTTP POST", BASE_URL + url);
            client.post(getAbsoluteUrl(url), params, responseHandler);
        }
    }

    /**
     * Plain concatenation with no slash handling, so the caller's path must not repeat the
     * separator that BASE_URL already ends with.
     */
    private static String getAbsoluteUrl(String relativeUrl)
    {
        return BASE_URL + relativeUrl;
    }

    public static com.loopj.android.http.AsyncHttpClient getClient()
    {
        return client;
    }
}
