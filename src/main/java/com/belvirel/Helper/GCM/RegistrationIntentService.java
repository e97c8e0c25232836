/*
 * Runs once per start on the IntentService worker thread. It fetches the push token and, when the
 * token changed, stores it in the default preferences and resets the sent flag. For a user with an
 * id, it then posts the token to the push server and sets the flag on success. A broadcast at the
 * end tells listeners the attempt is over, whether it worked or not.
 */
package com.belvirel.Helper.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.R;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Gets the push token and keeps it in pref_default/pref_gcmID, where the registration sends it to the
 * push server. A registered user's new token is sent there at once (sentTokenToServer tells if it got there).
 */
public class RegistrationIntentService extends IntentService
{
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        final SharedPreferences pref = getSharedPreferences(getString(R.string.pref_default), MODE_PRIVATE);
        try
        {
            // getToken blocks on the network, which is why this runs in onHandleIntent rather than
            // on the main thread.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            if (!token.equals(pref.getString(getString(R.string.pref_gcmID), "")))
            {
                // A changed token clears the sent flag, so the check below posts it; an unchanged
                // token keeps the flag as it was.
                pref.edit().putString(getString(R.string.pref_gcmID), token)
                        .putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).commit();
            }
            String userID = pref.getString(getString(R.string.pref_userID), "");
            // With no user id yet, the token is only stored, and the registration sends it later.
            if (!userID.isEmpty() && !pref.getBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false))
            {
                RequestParams user = new RequestParams();
                user.put("userID", userID);
                user.put("deviceID", token);
                user.put("deviceType", "A");
                // The callbacks go to the main looper because this worker thread may end once
                // onHandleIntent returns, before the reply arrives.
                AsyncHttpClient.post("https://push-server.example/adduser", user,
                        new AsyncHttpResponseHandler(Looper.getMainLooper())
                        {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                            {
                                pref.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, true).commit();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                            {
                                // A failed post leaves the flag false, so the next run tries
                                // again.
                                Log.e(TAG, "adduser " + statusCode, error);
                            }
                        });
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        // This sits outside the try, so listeners hear of completion even after an exception.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GCMPreferences.REGISTRATION_COMPLETE));
    }
}
