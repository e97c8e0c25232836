/*
 * Callback receiving the clicked view, its position, an int barLeft and value text.
 */
package com.belvirel.Helper.Graph;

import android.view.View;

public interface OnBarClickListener {
    void onClick(View view, int position, int barLeft, String value);
}
