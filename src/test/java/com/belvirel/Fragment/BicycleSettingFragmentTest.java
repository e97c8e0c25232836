/*
 * Seeds today's activity record in Realm, opens the bicycle settings screen, picks front chain,
 * sprocket and wheel size from their spinners, and checks both the labels and the values written
 * to shared preferences. It then toggles the help panels and goes back home, where the day's
 * distance must match calcDistanceCycle fed with the stored wheel and gearing. The pick helper
 * drives each spinner through the popup that Robolectric records. The shown helper reads a view's
 * visibility.
 */
package com.belvirel.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.Calculator.Calculator;
import com.belvirel.Helper.Converter.MetricConvertHelper;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BicycleSettingFragmentTest
{
    /**
     * The click opens the spinner's popup. The latest list popup shadowed on the application is
     * that popup, and clicking its row at position selects the item as a user would.
     */
    private static void pick(View screen, int spinner, int position)
    {
        screen.findViewById(spinner).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // performItemClick needs a row view, so the adapter builds one on the spot for the same
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int shown(View screen, int id)
    {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void gearingPicksAreStoredAndHomeDistanceUsesThemAndHelpPanelsOpen() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // Deleting the whole Realm first leaves the seeded record as the only one for today.
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        Calendar today = Calendar.getInstance();
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        // The record is keyed by today as yyyy-MM-dd. Its 20000 is the figure the distance check
        // at the end passes to calcDistanceCycle.
        realm.copyToRealmOrUpdate(new ActivityCount(String.format("%tF", today), StateHelper.getTodayDate(), 0, 20000, (byte) 0, (byte) 0, 10000, false));
        realm.commitTransaction();
        realm.close();

        MainActivity main = RecordFragmentTest.startApp();
        View screen = RecordFragmentTest.open(main, R.string.title_fragment_BicycleSetting).getView();
        // Before any pick, the front chain shows its default of 39T.
        assertEquals("39T", ((TextView) screen.findViewById(R.id.bicycle_front_chain)).getText().toString());
        // Front row 19 shows 53T and stores 53, sprocket row 0 stores 11, and wheel row 6 is
        // stored as the position itself, which gives the expected "53T 53 11 6".
        pick(screen, R.id.bicycle_front_chain, 19);
        pick(screen, R.id.bicycle_sprocket, 0);
        pick(screen, R.id.bicycle_wheel_size, 6);
        SharedPreferences pref = ctx.getSharedPreferences(ctx.getString(R.string.pref_default), 0);
        assertEquals("53T 53 11 6", ((TextView) screen.findViewById(R.id.bicycle_front_chain)).getText() + " "
                + pref.getInt(ctx.getString(R.string.pref_bike_chain), 0) + " " + pref.getInt(ctx.getString(R.string.pref_bike_sprocket), 0)
                + " " + pref.getInt(ctx.getString(R.string.pref_bike_wheel_position), 0));
        // Wheel row 6 stores 28 inches converted to centimetres as a float. The delta of 0 demands
        // exact equality.
        float wheel = (float) MetricConvertHelper.calcInchToCm(28);
        assertEquals(wheel, pref.getFloat(ctx.getString(R.string.pref_bike_wheel), 0), 0);

        // Opening the rear-wheel help hides the front-chain help, so only one panel shows at a
        // time.
        screen.findViewById(R.id.bicycle_help_sprocket).performClick();
        assertEquals(View.VISIBLE, shown(screen, R.id.bicycle_front_chain_help));
        screen.findViewById(R.id.bicycle_help_rear_wheel).performClick();
        assertEquals(View.GONE, shown(screen, R.id.bicycle_front_chain_help));
        assertEquals(View.VISIBLE, shown(screen, R.id.bicycle_wheel_size_help));
        screen.findViewById(R.id.bicycle_wheel_size_close).performClick();
        assertEquals(View.GONE, shown(screen, R.id.bicycle_wheel_size_help));

        main.onBackPressed();
        // Idling the main looper runs the work posted while going home, so the distance label is
        // refreshed before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        double km = Calculator.calcDistanceCycle(20000, wheel, 53, 11) / 100000.0;
        TextView distance = (TextView) main.findViewById(R.id.track_today_total_distance);
        // The expected text divides the distance by 100000, then truncates it to one decimal
        // through the int cast rather than rounding, and adds a trailing space. For example, 12.37
        // becomes "12.3 ".
        assertEquals(((int) (km * 10)) / 10.0 + " ", distance.getText().toString());
    }
}
