// Stand-in for Google Play services' API client (see com.google.android.gms.common.GoogleApiAvailability):
// connect() signs in, on the main thread, the account in stubs/signin-account.json and tells the
// connection callbacks, or the failure listeners when that file cannot be read.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import standin.SignInAccount;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connecting;
    private SignInAccount account;

    private GoogleApiClient(Builder builder)
    {
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    /** The signed-in account while connected, else null. */
    public SignInAccount getAccount()
    {
        return account;
    }

    public boolean isConnected()
    {
        return account != null;
    }

    public void connect()
    {
        if (connecting || account != null)
        {
            return;
        }
        connecting = true;
        // Sign-in only reads the local account file, with no Play services connection, and a read
        // failure is reported as SIGN_IN_FAILED with no resolution.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!connecting)
                {
                    return;
                }
                connecting = false;
                try
                {
                    account = SignInAccount.load();
                }
                catch (Exception e)
                {
                    for (OnConnectionFailedListener listener : failedListeners)
                    {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
                    }
                    return;
                }
                for (ConnectionCallbacks callback : callbacks)
                {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect()
    {
        connecting = false;
        account = null;
    }

    public static final class Builder
    {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context)
        {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback)
        {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored, unlike Play services, where build() refuses a client with no API
         * added.
         */
        public Builder addApi(Api api)
        {
            return this;
        }

        /**
         * The scope is ignored, where Play services requests it at sign-in.
         */
        public Builder addScope(Scope scope)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }
}
