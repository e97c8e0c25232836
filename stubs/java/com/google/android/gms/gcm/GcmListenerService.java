// Stand-in for Google Play services' GCM message service (see com.google.android.gms.common.GoogleApiAvailability):
// the push stand-in (or the host) starts it with a message Intent, as the push service would: the
// extra "from" is the sender and the other extras are the message's data, handed to onMessageReceived.
// The stand-in hands each message on in onStartCommand, on the thread that starts the service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Bundle data = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onMessageReceived(String from, Bundle data)
    {
    }
}
