/*
 * Receives GCM push messages and turns their JSON payload into one system notification.
 * onMessageReceived takes the "data" string and passes it to sendNotification. sendNotification
 * parses it, picks a title and text by its "type" field, and checks the matching switch in the
 * app's default SharedPreferences. A friend notification waits on ImageDownloadTask to fetch the
 * sender's picture. Failures are logged to Crashlytics and logcat, and no notification is shown.
 */
package com.belvirel.Helper.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.SplashActivity;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class BelvirelGcmListenerService extends GcmListenerService
{
    private static final String TAG = "FGGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        // The payload arrives as a JSON string under the "data" key, not as separate bundle
        // entries.
        String message = data.getString("data");
        Log.d(TAG, data.keySet().toString());
        Log.d(TAG, data.toString());
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // Topic messages get no separate handling and go down the same notification path.
        if (from.startsWith("/topics/"))
        {
            // message received from some topic.
        }

        sendNotification(message);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message)
    {
        // Any exception here, such as malformed JSON, a missing key or a failed wait on the image
        // task, skips the notification and is only logged below.
        try
        {
            SharedPreferences pref = getSharedPreferences(getString(R.string.pref_default),
                    MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject(message);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent fire once. Tapping opens SplashActivity, and
            // CLEAR_TOP removes activities above an existing instance.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager
                    .TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = null;
            String title = "";
            // "N", "M" and "F" are handled; any other type leaves notificationBuilder null, so
            // nothing is shown.
            switch (jsonObject.getString("type"))
            {
                case "N":
                    // Event notifications stay off unless the preference was set to true, since
                    // the default is false.
                    if (pref.getBoolean(getString(R.string.pref_noti_event), false))
                    {
                        title = getString(R.string.noti_new_event);
                        notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R
                                        .drawable.ic_launcher)).setContentTitle(title)
                                .setContentText(jsonObject.getString("title"))
                                .setAutoCancel(true).setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
                    }
                    break;
                case "M":
                    // Mission notifications appear only when the current locale's language is
                    // Korean and the mission preference is true (default false).
                    if (StateHelper.getCurrLocale().getLanguage().equals(Locale.KOREA.getLanguage
                            ()))
                    {
                        if (pref.getBoolean(getString(R.string.pref_noti_mission), false))
                        {

                            title = getString(R.string.noti_new_mission);
                            notificationBuilder = new NotificationCompat.Builder(this)
                                    .setSmallIcon(getNotificationIcon())
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R
                                            .drawable
                                            .ic_launcher)).setContentTitle(title)
                                    .setContentText(jsonObject.getString("title"))
                                    .setAutoCancel(true).setSound(defaultSoundUri)
                                    .setContentIntent(pendingIntent);
                        }
                    }
                    break;
                case "F":
                    // Friend notifications default to on when the preference has never been
                    // stored.
                    if (pref.getBoolean(getString(R.string.pref_noti_friend), true))
                    {
                        title = getString(R.string.noti_new_friend);
                        // get() blocks until doInBackground returns. A failed download or
                        // undecodable data yields null.
                        Bitmap pic = new ImageDownloadTask().execute(jsonObject.getString("pic")).get();
                        if (pic == null)
                        {
                            pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        }
                        // The second setLargeIcon replaces the first, so the downloaded or
                        // fallback picture is the one shown. The text is the sender's name
                        // followed by a fixed suffix string.
                        notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R
                                        .drawable
                                        .ic_launcher)).setLargeIcon(pic).setContentTitle(title)
                                .setContentText(jsonObject.getString("name") +
                                        getString(R.string.noti_new_friend_text))
                                .setAutoCancel(true).setSound
                                        (defaultSoundUri).setContentIntent(pendingIntent);
                    }
                    break;
            }

            // No builder means the notification type is disabled or unknown
            if (notificationBuilder == null)
            {
                return;
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            try
            {
                // The id is fixed, so each new notification replaces the one still showing.
                notificationManager.notify(148, notificationBuilder.build());
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
                Log.e("GCM NOTI", e.getMessage(), e);
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            Log.e("ERR", e.getMessage(), e);
        }
    }

    public static int getNotificationIcon()
    {
        // API 21 (Lollipop) and later get the silhouette drawable as the small icon; earlier
        // versions get the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_silhouette : R.drawable.ic_launcher;
    }

    /**
     * Downloads one bitmap from the first URL passed to execute.
     */
    private class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap>
    {
        /**
         * Left null when the connection throws an IOException or decoding fails, and that null is
         * what doInBackground returns.
         */
        Bitmap bmImg;


        @Override
        protected Bitmap doInBackground(String... urls)
        {
            HttpURLConnection conn = null;
            InputStream is = null;
            try
            {
                Log.d("imgDown", urls[0]);
                URL myFileUrl = new URL(urls[0]);
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image.
                bmImg = BitmapFactory.decodeStream(is);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs whether or not the download succeeded: it closes the stream first, then
                // releases the connection.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
            return bmImg;
        }

        /**
         * The bitmap is read through get() in sendNotification, so nothing is done here.
         */
        @Override
        protected void onPostExecute(Bitmap result)
        {

        }
    }
}
