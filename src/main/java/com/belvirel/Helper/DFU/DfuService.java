/*
 * Extends the Nordic DfuBaseService only to name NotificationActivity as the activity its
 * notifications open.
 */
package com.belvirel.Helper.DFU;

import android.app.Activity;

import com.belvirel.Activities.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService
{
    @Override
    protected Class<? extends Activity> getNotificationTarget()
    {
        return NotificationActivity.class;
    }
}
