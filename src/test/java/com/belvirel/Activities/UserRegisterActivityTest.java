/*
 * Tests the profile form that follows sign-in. Saving a complete profile registers the user with
 * StubWebService, restores that account's zipped backup into Realm and the preferences, and opens
 * pairing. Leaving out a required field is refused with a toast naming it. The Realm is deleted
 * before each test, so any restored record can only have come from the backup.
 */
package com.belvirel.Activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.Helper.Util.ZipUtil;
import com.belvirel.R;
import com.belvirel.host.StubWebService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.realm.Realm;
import standin.SignInAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        // Deleting the Realm means a record found later was written by the restore.
        Realm.deleteRealm(StateHelper.getRealmConfiguration(app));
    }

    private static void type(Activity form, int id, String text)
    {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private SharedPreferences pref(int name)
    {
        return app.getSharedPreferences(app.getString(name), Context.MODE_PRIVATE);
    }

    // a backup as Settings makes it (SettingFragment.java:441-546): records as JSON files, zipped
    private byte[] backup(String socialId) throws Exception
    {
        // Writes one ActivityCount record with 4321 steps, and balance values of 48 left and 52
        // right, then zips them under the social id. The zip's bytes become the account's backup
        // on the service.
        File dir = new File(app.getCacheDir(), "BACKUP");
        dir.mkdirs();
        Files.write(new File(dir, "activityCount.json").toPath(), ("[{\"timestamp\":\"2024-05-01\",\"date\":1714521600000,"
                + "\"step_count\":4321,\"cycle_count\":12,\"shock_l\":3,\"shock_r\":4,\"goal\":8000,\"successGoal\":false}]")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "balance.json").toPath(), ("{\"" + app.getString(R.string.pref_impulse_l) + "\":48,\""
                + app.getString(R.string.pref_impulse_r) + "\":52}").getBytes(StandardCharsets.UTF_8));
        return Files.readAllBytes(ZipUtil.compress(dir, new File(app.getCacheDir(), "b.zip"), socialId).toPath());
    }

    @Test
    public void savedProfileIsRegisteredItsBackupRestoredAndPairingOpens() throws Exception
    {
        String socialId = "F-" + SignInAccount.load().id;
        // addUser returns the numeric id that the app should store as its user id.
        int id = service.addUser(socialId, "Jamie", 2, 165.5, 52.0, 41, "Japan", "", backup(socialId));
        UserRegisterActivity form = SocialLoginActivityTest.signIn(R.id.login_button);
        // The push token from registration was saved before the form opened.
        assertFalse(pref(R.string.pref_default).getString(app.getString(R.string.pref_gcmID), "").isEmpty());

        // a photo from the gallery, cropped
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            // Writes an 800 by 600 PNG to serve as the picked photo.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.profile_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The first result answers the gallery pick with the photo's URI. The second answers the
        // crop step with OK and no data.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, null);

        // imperial units: 5 ft 7 in, 150 lb
        ((Spinner) form.findViewById(R.id.unit)).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(form, R.id.profile_height_feet, "5");
        type(form, R.id.profile_height_inch, "7");
        type(form, R.id.profile_weight, "150");
        type(form, R.id.profile_age, "42");
        ((Spinner) form.findViewById(R.id.profile_nation)).setSelection(0);
        type(form, R.id.profile_note, "morning walks");
        form.findViewById(R.id.user_register_save).performClick();
        // The restore is finished once the right balance from the backup (52) is stored, so the
        // test polls for a non-zero value for up to about 10 s.
        for (int i = 0; i < 1000 && pref(R.string.pref_device).getInt(app.getString(R.string.pref_impulse_r), 0) == 0; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(ConnectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.toString(id), pref(R.string.pref_default).getString(app.getString(R.string.pref_userID), ""));
        assertFalse(pref(R.string.pref_default).getBoolean(app.getString(R.string.pref_default_notregistered), true));
        // 5 ft 7 in is 67 in, and 67 times 2.54 is 170.18 cm; 150 lb times 0.4536 is about 68.04
        // kg. Both are stored in metric.
        assertEquals(170.18, UserDataUtil.getHeight(), 0.01);
        assertEquals(68.04, UserDataUtil.getWeight(), 0.01);
        assertFalse(UserDataUtil.isGender());
        // Nation row 0, which is Korea, replaces the Japan the service had on file.
        assertEquals("Korea", UserDataUtil.getNational());
        // the backup is back
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(app));
        assertEquals(4321, realm.where(ActivityCount.class).equalTo("timestamp", "2024-05-01").findFirst().getStep_count());
        assertEquals(48, pref(R.string.pref_device).getInt(app.getString(R.string.pref_impulse_l), 0));
    }

    @Test
    public void missingNameHeightWeightOrAgeIsRefusedWithItsMessage() throws Exception
    {
        UserRegisterActivity form = SocialLoginActivityTest.signIn(R.id.login_google);
        // Each round refills all four fields with valid values and then blanks just one, so
        // exactly that field's message is expected.
        int[][] fieldAndMessage = {{R.id.profile_name, R.string.plz_input_name},
                {R.id.profile_height_cm, R.string.plz_input_height}, {R.id.profile_weight, R.string.plz_input_weight},
                {R.id.profile_age, R.string.plz_input_age}};
        for (int[] each : fieldAndMessage)
        {
            type(form, R.id.profile_name, "Jamie");
            type(form, R.id.profile_height_cm, "170");
            type(form, R.id.profile_weight, "60");
            type(form, R.id.profile_age, "30");
            type(form, each[0], "");
            form.findViewById(R.id.user_register_save).performClick();
            assertEquals(app.getString(each[1]), ShadowToast.getTextOfLatestToast());
        }
        // in feet and inches, both are needed
        ((Spinner) form.findViewById(R.id.unit)).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(form, R.id.profile_height_feet, "5");
        form.findViewById(R.id.user_register_save).performClick();
        assertEquals(app.getString(R.string.plz_input_height), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
