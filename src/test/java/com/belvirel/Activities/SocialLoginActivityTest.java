/*
 * Tests Facebook and Google sign-in against StubWebService, using a standin.SignInAccount fixture
 * for the provider's reply. signIn is shared with UserRegisterActivityTest: it goes from the
 * splash screen through push registration and login to the profile form. The tests check the id
 * and friend list saved in the social-login preferences and what the form is prefilled with.
 */
package com.belvirel.Activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.belvirel.Helper.GCM.RegistrationIntentService;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.SignInAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the app as a new user, lets the push token it asks for come, signs in with the given button
     * and returns the profile form that the reply to getUserInfo opens.
     */
    static UserRegisterActivity signIn(int button) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the registration intent service that the splash screen started, so the push token
        // exists before login.
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        Activity login = AndroidHost.openNext();
        login.findViewById(button).performClick();
        // Polls for up to about 10 s (1000 rounds of 10 ms) until login finishes. The real sleep
        // gives work off the main thread time to answer.
        for (int i = 0; i < 1000 && !login.isFinishing(); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return (UserRegisterActivity) AndroidHost.openNext();
    }

    private String oAuth(int key)
    {
        SharedPreferences oAuth = app.getSharedPreferences(app.getString(R.string.pref_social_login_data),
                Context.MODE_PRIVATE);
        // Returns an empty string when the key was never written.
        return oAuth.getString(app.getString(key), "");
    }

    private static String text(Activity form, int id)
    {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void facebookSignInKeepsTheAccountAndItsFriendsAndOpensTheForm() throws Exception
    {
        SignInAccount account = SignInAccount.load();
        UserRegisterActivity form = signIn(R.id.login_button);
        // The stored user id is the provider's id prefixed with F-.
        assertEquals("F-" + account.id, oAuth(R.string.pref_userID));
        // The friend list is stored as a JSON array of prefixed ids in the provider's order, for
        // example ["F-a","F-b"] for friends a and b.
        assertEquals("[\"F-" + account.friends.getJSONObject(0).getString("id") + "\",\"F-"
                + account.friends.getJSONObject(1).getString("id") + "\"]", oAuth(R.string.oauth_friend_list));
        // an account the service does not know: the form has the name and the picture the sign-in gave
        assertEquals(account.name, text(form, R.id.profile_name));
        ImageView picture = (ImageView) form.findViewById(R.id.profile_img_user);
        // The picture loads asynchronously, so the test waits up to 5 s; the loaded bitmap must be
        // 96 pixels wide.
        assertTrue(StubInsole.await(() -> picture.getDrawable() != null, 5000));
        assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void googleSignInOfAKnownAccountPrefillsTheForm() throws Exception
    {
        SignInAccount account = SignInAccount.load();
        // Registers the account with the service, with gender code 2, height 165.5, weight 52.0,
        // age 41, Japan and a note, but no backup, so the form has values to prefill.
        service.addUser("G-" + account.id, "Jamie", 2, 165.5, 52.0, 41, "Japan", "evening walks", null);
        UserRegisterActivity form = signIn(R.id.login_google);
        assertEquals("G-" + account.id, oAuth(R.string.pref_userID));
        assertTrue(oAuth(R.string.oauth_friend_list).contains("\"G-" + account.friends.getJSONObject(1).getString("id")));
        assertEquals("Jamie", text(form, R.id.profile_name));
        // Gender code 2 from the service checks the female button.
        assertTrue(((RadioButton) form.findViewById(R.id.gender_female)).isChecked());
        assertEquals("165.5", text(form, R.id.profile_height_cm));
        assertEquals("52.0", text(form, R.id.profile_weight));
        assertEquals("41", text(form, R.id.profile_age));
        assertEquals("Japan", ((Spinner) form.findViewById(R.id.profile_nation)).getSelectedItem());
        assertEquals("evening walks", text(form, R.id.profile_note));
    }
}
