/*
 * Lets a screen react to a key click and answer a back press.
 */
package com.belvirel.Helper.Callback;

public interface ActionCallback {
    void onKeyClicked();
    boolean onBackPressed();
}
