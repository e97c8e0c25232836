/*
 * Notifies that the record graph should show a date and period.
 */
package com.belvirel.Helper.Callback;

import com.belvirel.Fragment.RecordFragment;

import java.util.Date;

public interface RecordCallback {
    void onGraphChanged(Date date, RecordFragment.Period period);
}
