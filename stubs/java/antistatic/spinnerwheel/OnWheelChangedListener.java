// Stand-in for the android-spinnerwheel library (not served by any registry): see AbstractWheel.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener
{
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
