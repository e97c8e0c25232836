// Stand-in for the android-spinnerwheel library (not served by any registry): see AbstractWheel.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener
{
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
