// Stand-in for the Nordic DFU library (no.nordicsemi.android:dfu; the served AAR needs androidx core,
// which no registry here serves, and it speaks the insole bootloader's protocol, which the stand-in
// insole does not): only the members the app calls. Started by DfuServiceInitiator.start, the service
// reads the firmware file it was given and reports, to the listeners registered with
// DfuServiceListenerHelper: connecting, starting, progress by the bytes of that file sent in 20-byte
// packets, validating, disconnecting and completion, or an error for a missing or empty file.
// It shows the update in notification 283, which opens getNotificationTarget().
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DfuBaseService extends Service
{
    public static final int TYPE_APPLICATION = 4;
    public static final int ERROR_FILE_NOT_FOUND = 1;
    public static final int ERROR_FILE_EMPTY = 2;
    public static final int ERROR_TYPE_OTHER = 0;

    static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
    static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
    static final String EXTRA_FILE_RES_ID = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_RES_ID";
    private static final String EXTRA_EVENT = "no.nordicsemi.android.dfu.extra.EXTRA_EVENT";
    private static final String EXTRA_PERCENT = "no.nordicsemi.android.dfu.extra.EXTRA_PERCENT";
    private static final String EXTRA_SPEED = "no.nordicsemi.android.dfu.extra.EXTRA_SPEED";
    private static final String EXTRA_ERROR = "no.nordicsemi.android.dfu.extra.EXTRA_ERROR";
    private static final String EXTRA_MESSAGE = "no.nordicsemi.android.dfu.extra.EXTRA_MESSAGE";

    private static final int EVENT_CONNECTING = 1;
    private static final int EVENT_STARTING = 2;
    private static final int EVENT_PROGRESS = 3;
    private static final int EVENT_VALIDATING = 4;
    private static final int EVENT_DISCONNECTING = 5;
    private static final int EVENT_COMPLETED = 6;
    private static final int EVENT_ERROR = 7;

    private static final int NOTIFICATION_ID = 283;
    private static final int PACKET_SIZE = 20;

    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * The whole update runs inside this call, on the thread that calls onStartCommand (for a
     * service, the main thread), with no Bluetooth link. The library's service is an IntentService
     * that does the transfer on a worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        String name = intent.getStringExtra(EXTRA_DEVICE_NAME);
        byte[] firmware;
        try
        {
            firmware = readFirmware(intent);
        }
        catch (IOException | Resources.NotFoundException e)
        {
            report(address, name, new Intent().putExtra(EXTRA_EVENT, EVENT_ERROR).putExtra(EXTRA_ERROR, ERROR_FILE_NOT_FOUND)
                    .putExtra(EXTRA_MESSAGE, "Firmware file not found: " + e.getMessage()));
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (firmware.length == 0)
        {
            report(address, name, new Intent().putExtra(EXTRA_EVENT, EVENT_ERROR).putExtra(EXTRA_ERROR, ERROR_FILE_EMPTY)
                    .putExtra(EXTRA_MESSAGE, "Firmware file is empty"));
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        report(address, name, new Intent().putExtra(EXTRA_EVENT, EVENT_CONNECTING));
        report(address, name, new Intent().putExtra(EXTRA_EVENT, EVENT_STARTING));
        long start = SystemClock.elapsedRealtime();
        int lastPercent = -1;
        // No bytes are sent: the loop only counts through the file in 20-byte steps and reports
        // each new whole percent. For example, a 50-byte file gives 40, 80 and 100 in one pass.
        for (int sent = Math.min(PACKET_SIZE, firmware.length); ; sent = Math.min(sent + PACKET_SIZE, firmware.length))
        {
            int percent = (int) (sent * 100L / firmware.length);
            if (percent != lastPercent)
            {
                long elapsed = SystemClock.elapsedRealtime() - start;
                report(address, name, new Intent().putExtra(EXTRA_EVENT, EVENT_PROGRESS).putExtra(EXTRA_PERCENT, percent)
                        .putExtra(EXTRA_SPEED, elapsed > 0 ? (float) sent / elapsed : 0f));
                lastPercent = percent;
            }
            if (sent == firmware.length)
            {
                break;
            }
        }
        report(address, name, new Intent().putExtra(EXTRA_EVENT, EVENT_VALIDATING));
        report(address, name, new Intent().putExtra(EXTRA_EVENT, EVENT_DISCONNECTING));
        report(address, name, new Intent().putExtra(EXTRA_EVENT, EVENT_COMPLETED));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private byte[] readFirmware(Intent intent) throws IOException
    {
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        try (InputStream in = path != null ? new FileInputStream(path)
                : getResources().openRawResource(intent.getIntExtra(EXTRA_FILE_RES_ID, 0)))
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    /** Broadcasts one report to the app's listeners and shows it in the notification. */
    private void report(String address, String name, Intent event)
    {
        sendBroadcast(event.setAction(BROADCAST_PROGRESS).setPackage(getPackageName()).putExtra(EXTRA_DEVICE_ADDRESS, address));
        int type = event.getIntExtra(EXTRA_EVENT, 0);
        String text = type == EVENT_PROGRESS ? event.getIntExtra(EXTRA_PERCENT, 0) + "%"
                : type == EVENT_COMPLETED ? "Completed" : type == EVENT_ERROR ? event.getStringExtra(EXTRA_MESSAGE) : "Updating";
        Notification.Builder notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(name != null ? name : address)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, getNotificationTarget()),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        if (type == EVENT_PROGRESS)
        {
            notification.setProgress(100, event.getIntExtra(EXTRA_PERCENT, 0), false);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification.build());
    }

    /** Hands one broadcast report to a listener (see DfuServiceListenerHelper). */
    static void deliver(Intent event, DfuProgressListener listener)
    {
        String address = event.getStringExtra(EXTRA_DEVICE_ADDRESS);
        switch (event.getIntExtra(EXTRA_EVENT, 0))
        {
            case EVENT_CONNECTING:
                listener.onDeviceConnecting(address);
                break;
            case EVENT_STARTING:
                listener.onDfuProcessStarting(address);
                break;
            case EVENT_PROGRESS:
                float speed = event.getFloatExtra(EXTRA_SPEED, 0f);
                // The current speed is passed again as the average, and the update is always part
                // 1 of 1. The library reports the average speed and the part of a multi-part
                // update separately.
                listener.onProgressChanged(address, event.getIntExtra(EXTRA_PERCENT, 0), speed, speed, 1, 1);
                break;
            case EVENT_VALIDATING:
                listener.onFirmwareValidating(address);
                break;
            case EVENT_DISCONNECTING:
                listener.onDeviceDisconnecting(address);
                break;
            case EVENT_COMPLETED:
                listener.onDfuCompleted(address);
                break;
            case EVENT_ERROR:
                listener.onError(address, event.getIntExtra(EXTRA_ERROR, 0), ERROR_TYPE_OTHER, event.getStringExtra(EXTRA_MESSAGE));
                break;
        }
    }
}
