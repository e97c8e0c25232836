// Stand-in for the Facebook SDK's login button (see com.facebook.FacebookSdk): hands its callback to the LoginManager.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button
{
    public LoginButton(Context context)
    {
        super(context);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
