// Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk). A login completes, on
// the main thread, for the account in stubs/signin-account.json: the new access token goes to the
// AccessTokenTrackers, the login callback hears of the success, and the profile goes to the ProfileTrackers.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import standin.SignInAccount;

public class LoginManager
{
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * The CallbackManager is ignored, unlike the SDK, which delivers the result through it from
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        this.callback = callback;
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                SignInAccount account;
                try
                {
                    account = SignInAccount.load();
                }
                catch (Exception e)
                {
                    if (callback != null)
                    {
                        callback.onError(new FacebookException("Sign-in account could not be read", e));
                    }
                    return;
                }
                Date now = new Date();
                // Expiry is fixed at 60 days; the SDK takes it from the login response.
                AccessToken.setCurrentAccessToken(new AccessToken(account.id, new HashSet<>(permissions),
                        new Date(now.getTime() + TimeUnit.DAYS.toMillis(60)), now));
                if (callback != null)
                {
                    callback.onSuccess(new LoginResult());
                }
                Profile.setCurrentProfile(new Profile(account.id, account.name, account.picture));
            }
        });
    }
}
