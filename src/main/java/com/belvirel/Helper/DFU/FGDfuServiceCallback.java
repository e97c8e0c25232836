/*
 * Callbacks for state changes carried as DFUStates, progress values, scanning and errors.
 */
package com.belvirel.Helper.DFU;

public interface FGDfuServiceCallback
{
    void onStateChanged(DFUStates state);

    void onProgressChanged(int progress);

    void onScanning();

    void onError();
}
