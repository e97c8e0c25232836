package com.belvirel.Helper.GCM;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class BelvirelInstanceIDListenerService extends InstanceIDListenerService
{

    private static final String TAG = "BelvirelInstanceIDListenerService";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh()
    {
        // Hand the refresh over to the registration service.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
