// Stand-in for the Nordic DFU library (see DfuBaseService): the service's reports reach each registered
// listener as app-local broadcasts on the application context, so on the main thread.
package no.nordicsemi.android.dfu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public class DfuServiceListenerHelper
{
    private static final Map<DfuProgressListener, BroadcastReceiver> RECEIVERS = new HashMap<>();

    public static synchronized void registerProgressListener(Context context, final DfuProgressListener listener)
    {
        if (RECEIVERS.containsKey(listener))
        {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                DfuBaseService.deliver(intent, listener);
            }
        };
        RECEIVERS.put(listener, receiver);
        // Registers through the application context's registerReceiver, whereas the Nordic library
        // registers its receiver with LocalBroadcastManager.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(DfuBaseService.BROADCAST_PROGRESS));
    }

    public static synchronized void unregisterProgressListener(Context context, DfuProgressListener listener)
    {
        BroadcastReceiver receiver = RECEIVERS.remove(listener);
        if (receiver != null)
        {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }
}
