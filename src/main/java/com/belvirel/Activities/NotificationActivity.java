package com.belvirel.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the firmware update's notification: it brings back the screen the app shows, or starts the app
 * when it is not running.
 */
public class NotificationActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (isTaskRoot())
            startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
