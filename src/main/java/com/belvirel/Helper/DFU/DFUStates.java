/*
 * Mutable pair of an integer state code and an integer progress value, set at construction and
 * changeable through setters. FGDfuServiceCallback.onStateChanged receives it.
 */
package com.belvirel.Helper.DFU;

public class DFUStates
{
    private int mState;
    private int mProgress;


    public DFUStates(int state, int progress)
    {
        this.mState = state;
        this.mProgress = progress;
    }

    public int getState()
    {
        return mState;
    }

    public void setState(int state)
    {
        this.mState = state;
    }

    public int getProgress()
    {
        return mProgress;
    }

    public void setProgress(int progress)
    {
        this.mProgress = progress;
    }
}
