/*
 * The launcher, and what the notifications reopen. It does the start-up work the other screens rely on (the
 * user profile store, the HTTP cookie store, the push token, the locale, the firmware version the app ships, a fresh server
 * session for a signed-up user), then opens the first screen the saved state calls for: sign-in for a new
 * user, the tutorial until it was seen, pairing until two insoles are paired, else the main screen.
 */
package com.belvirel.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.ConfigManager;
import com.belvirel.Helper.GCM.RegistrationIntentService;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BaseActivity;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;

public class SplashActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try
        {
            UserDataUtil.newIncetance(getApplicationContext());
        }
        catch (JSONException e)
        {
            Crashlytics.logException(e);
            Log.e("ERR", e.getMessage(), e);
        }
        AsyncHttpClient.setCookieStore(getApplicationContext());
        startService(new Intent(this, RegistrationIntentService.class));
        StateHelper.setCurrLocale(getResources().getConfiguration().locale);
        // The version of the firmware the app ships, 110 as "1.1.0", is the one the insoles should run.
        int firm = ConfigManager.mFirmVersion;
        StateHelper.setServerFirmVersion(firm / 100 + "." + (firm % 100) / 10 + "." + firm % 10);

        SharedPreferences defaultPref = getSharedPreferences(getString(R.string.pref_default), MODE_PRIVATE);
        SharedPreferences devicePref = getSharedPreferences(getString(R.string.pref_device), MODE_PRIVATE);
        Intent next;
        if (defaultPref.getBoolean(getString(R.string.pref_default_notregistered), true)
                || defaultPref.getString(getString(R.string.pref_userID), "").isEmpty())
        {
            next = new Intent(this, SocialLoginActivity.class);
        }
        else
        {
            login();
            if (!defaultPref.getBoolean(getString(R.string.pref_did_tutorial), false))
                next = new Intent(this, TutorialActivity.class).putExtra("first", true);
            else if (devicePref.getString(getString(R.string.pref_device_l), "").isEmpty()
                    || devicePref.getString(getString(R.string.pref_device_r), "").isEmpty())
                next = new Intent(this, ConnectionActivity.class);
            else
                next = new Intent(this, MainActivity.class);
        }
        startActivity(next);
        finish();
    }

    /**
     * The session cookie may have expired since the last run; the screens that call the server expect one.
     */
    private void login()
    {
        RequestParams loginRequestParams = new RequestParams();
        loginRequestParams.put("user", Integer.toString(UserDataUtil.getUserId()));
        AsyncHttpClient.post("login", loginRequestParams, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                Log.d("login", "statusCode:" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Log.e("login", "statusCode:" + statusCode, error);
            }
        });
    }
}
