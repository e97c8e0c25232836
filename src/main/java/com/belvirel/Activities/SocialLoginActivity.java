/*
 * Signs the user in through Facebook or Google, keeps the provider identity and friend list in a
 * private SharedPreferences file, then loads the user's server profile and opens the registration
 * screen. On Facebook, a click starts a fresh login, and the token and profile trackers react by
 * saving token data, fetching friends in the background and calling makeUserInfo. On Google, a
 * click arms googleLoginShouldResolve and reconnects the client. Resolvable failures launch a
 * sign-in activity, and onActivityResult follows it with another connect. onConnected loads people
 * and then calls makeUserInfo. makeUserInfo saves a prefixed ID and calls onLoginSuccess, whose
 * server response leads to UserRegisterActivity.
 */
package com.belvirel.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belvirel.Dialogs.LoadingDialog;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.Handler.BackButtonPressHandler;
import com.belvirel.Helper.UI.BaseActivity;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both sign-in flows share this instance's loading dialog, friend array and request parameters, so
 * a login from either provider ends in the same server lookup and registration step.
 */
public class SocialLoginActivity extends BaseActivity {
    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 0;
    /**
     * Log tag used by some of the log calls; other calls pass their own literal tags.
     */
    private static final String TAG = "SocialLoginActivity";
    /**
     * Provider codes passed to makeUserInfo as its last argument, where they only appear in the
     * log line; the prefixes in stored IDs come from the type argument instead.
     */
    private static final char PROVIDER_FACEBOOK = 'F';
    private static final char PROVIDER_GOOGLE = 'G';
    BackButtonPressHandler backButtonPress;
    /**
     * Preferences file named by pref_social_login_data, holding the Facebook token fields, the
     * friend list and the prefixed user ID; makeUserInfo opens the same file again by name.
     */
    private SharedPreferences oAuth;
    /**
     * Created during field initialization on the main thread, so posted runnables run on the main
     * thread, where the dialog calls are made.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so the retry button in the failure dialog can resend the same user
     * parameter.
     */
    private RequestParams requestParams;
    /**
     * Shown when a login starts. It is dismissed after ten seconds or on a cancelled activity
     * result, and cancelled when login succeeds.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created in code and used only to register facebookLoginCallback with the callback manager;
     * it is not attached to any view here.
     */
    private LoginButton facebookLoginButton;
    private LoginManager facebookLoginManager;
    private ImageButton facebook;
    private FacebookLoginCallback<LoginResult> facebookLoginCallback;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Its callback drives the Facebook path: a new non-null profile triggers the friend fetch and
     * makeUserInfo.
     */
    private ProfileTracker facebookProfileTrackter;
    /**
     * Gets activity results first in onActivityResult, so Facebook results are consumed before the
     * Google request code is checked.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Rebuilt by whichever provider's friend callback runs last; entries are strings such as
     * "F-42" or "G-7".
     */
    private JSONArray friens;

    /* Client used to interact with Google APIs. */
    private GoogleApiClient googleApiClient;
    private GoogleApiClient.ConnectionCallbacks googleConnCallback;
    private GoogleApiClient.OnConnectionFailedListener googleConnFailListener;

    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.
     */
    private boolean googleLoginIsResolving = false;

    /* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues resolving sign-in without waiting.
     */
    private boolean googleLoginShouldResolve = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DBG", "socialLogin onCreate");
        // The dialog is created before the listeners that show it.
        loadingDialog = new LoadingDialog(this);

        /* 페이스북 로그인 */
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The layout must be set before facebookInit and googleInit look up the login buttons by
        // ID.
        setContentView(R.layout.activity_social_login);

        backButtonPress = new BackButtonPressHandler(this);

        /* OAuth 로그인 정보 저장 */
        oAuth = getSharedPreferences(getString(R.string.pref_social_login_data), Context.MODE_PRIVATE);

        /* 페이스북 로그인 */
        facebookInit();
        googleInit();

    }

    /**
     * Builds the Facebook side: the click listener, the callback manager and both trackers, whose
     * callbacks carry the login forward to makeUserInfo.
     */
    private void facebookInit() {
        facebookLoginCallback = new FacebookLoginCallback<LoginResult>();
        facebookLoginButton = new LoginButton(this);
        facebookLoginManager = LoginManager.getInstance();
        facebook = (ImageButton) findViewById(R.id.login_button);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out first discards any current token, so each click asks for login again
                // and the trackers see a fresh token and profile.
                facebookLoginManager.logOut();
                // Requests the public profile, email and two friend-related read permissions; the
                // result comes back through onActivityResult.
                facebookLoginManager.logInWithReadPermissions(SocialLoginActivity.this,
                        Arrays.asList("public_profile", "email", "user_friends", "read_custom_friendlists"));
                // The dialog is shown through the main-thread handler and dismissed 10000 ms
                // later, so it closes even if no login result arrives.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        }, 10000);
                    }
                });
            }
        });

        facebookCallbackManager = CallbackManager.Factory.create();

        // Saves each new current token. When the token becomes null, as after logOut, nothing is
        // removed from the preferences.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {

                if (oldAccessToken != null) {
                    Log.d("FACEBOOK ATT: old", oldAccessToken.getUserId());
                }
                if (newAccessToken != null) {

                    Log.d("FACEBOOK ATT: new", "a\n" +
                            " User ID : " + newAccessToken.getUserId());
                    SharedPreferences.Editor editor = oAuth.edit();
                    editor.putString(getString(R.string.oauth_fb_userID), newAccessToken.getUserId());

                    // Expiry and last refresh are stored as epoch milliseconds from Date.getTime.
                    editor.putLong(getString(R.string.oauth_fb_expire), newAccessToken.getExpires().getTime());
                    editor.putLong(getString(R.string.oauth_fb_lastupdate), newAccessToken.getLastRefresh().getTime());
                    editor.putStringSet(getString(R.string.oauth_fb_permissions), newAccessToken.getPermissions());
                    // commit writes synchronously, so the values are on disk before the callback
                    // returns.
                    editor.commit();

                }
            }
        };

        // Runs when the SDK's current profile changes; a null current profile, as after logout, is
        // only logged.
        facebookProfileTrackter = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                if (oldProfile != null) {
                    Log.d("FACEBOOK Profile: old", oldProfile.getName());
                }
                if (currentProfile != null) {
                    Log.d("FACEBOOK Profile: new", currentProfile.getName());
                    Log.i("FACEBOOK Profile: new", currentProfile.getProfilePictureUri(500, 500).toString());

                    // Friends come from the Graph "/me/friends" edge with the current token. The
                    // request runs asynchronously, so the makeUserInfo call below can run before
                    // the friend list is stored.
                    GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends",
                            null, HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    Log.d("FACEBOOK FRIEND", "/me/friends");
                                    try {
                                        Log.d("FACEBOOK FRIEND", response.toString());
                                        Log.d("FACEBOOK FRIEND", response.getJSONObject().toString());
                                        // The data array holds one object per friend, and each id
                                        // gets the "F-" prefix, so id 42 becomes "F-42".
                                        JSONArray f_list = response.getJSONObject().getJSONArray("data");
                                        friens = new JSONArray();
                                        if (f_list != null) {
                                            for (int i = 0; i < f_list.length(); i++) {
                                                JSONObject friendObject = f_list.getJSONObject(i);
                                                if (friendObject != null) {
                                                    Log.d("FACEBOOK friens", friendObject.toString());
                                                    friens.put("F-" + friendObject.getString("id"));
                                                }
                                            }
                                        }
                                        // An empty result leaves any previously stored friend list
                                        // in place rather than clearing it.
                                        if (friens.length() > 0) {
                                            Log.d("FACEBOOK friens", friens.toString());
                                            SharedPreferences.Editor editor = oAuth.edit();
                                            editor.putString(getString(R.string.oauth_friend_list), friens.toString());
                                            editor.commit();
                                        }


                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                        Log.e("FACEBOOK ERR", e.getMessage(), e);
                                    }

                                }
                            });
                    graphRequest.executeAsync();

                    // The picture URL is requested at 500 by 500 pixels; type 'F' sets the prefix
                    // of the stored ID.
                    makeUserInfo('F', currentProfile.getName(), currentProfile.getId(), currentProfile.getProfilePictureUri(500, 500).toString(), PROVIDER_FACEBOOK);
                }
            }
        };

        // Registers the callback with the manager that onActivityResult forwards results to.
        facebookLoginButton.registerCallback(facebookCallbackManager, facebookLoginCallback);

    }

    public static void fbClearToken(Context context) {

    }

    /**
     * Builds the Google side: connection callbacks, a failure listener that launches resolutions,
     * the client, and the click listener that starts sign-in. The two boolean flags tie these
     * together with onActivityResult.
     */
    private void googleInit() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        googleConnCallback = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {

                Log.d("google", "onConnected:" + connectionHint);

                /* Only do this if the Google login action is resolving. Restarting the
                 * activity lifecycle (by rotating the display for example) will cause a reconnect
                 * on the client and trigger an onConnect() call since it will remember the
                 * login state as "connected".
                 */
                if (googleLoginShouldResolve) {
                    // Clearing the flag first means a later reconnect in this activity will not
                    // repeat the login until the user clicks again.
                    googleLoginShouldResolve = false;
                    Log.d("google plus user isNull", Boolean.toString(Plus.PeopleApi.getCurrentPerson(googleApiClient) == null));

                    // When no current person is available, the login stops here with only a log
                    // line.
                    if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
                        Log.d("Google getCurrentPerson", "SUCCESS");
                        final Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);

                        // Loads the people visible to the signed-in user asynchronously;
                        // makeUserInfo below runs without waiting for the result.
                        Plus.PeopleApi.loadConnected(googleApiClient).setResultCallback(
                                new ResultCallback<People.LoadPeopleResult>() {
                                    @Override
                                    public void onResult(People.LoadPeopleResult peopleData) {
                                        Log.d("google people", peopleData.getStatus().toString());
                                        Log.d("google people", peopleData.toString());
                                        // A non-success status is only logged and leaves the
                                        // stored friend list untouched.
                                        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
                                            PersonBuffer personBuffer = peopleData.getPersonBuffer();
                                            Log.d("google PersonBuffer", personBuffer.getCount() + "");
                                            try {
                                                int count = personBuffer.getCount();
                                                friens = new JSONArray();
                                                for (int i = 0; i < count; i++) {
                                                    Log.d("google people", "Display name: " + personBuffer.get(i).getDisplayName());
                                                    // Each person ID gets the "G-" prefix, so ID 7
                                                    // becomes "G-7".
                                                    friens.put("G-" + personBuffer.get(i).getId());

                                                }
                                                if (friens.length() > 0) {
                                                    Log.d("Google friens", friens.toString());
                                                    SharedPreferences.Editor editor = oAuth.edit();
                                                    editor.putString(getString(R.string.oauth_friend_list), friens.toString());
                                                    editor.commit();
                                                }
                                            } catch (Exception e) {
                                                Crashlytics.logException(e);
                                                Log.e("google people", e.getMessage(), e);
                                            } finally {
                                                // Releasing in finally frees the buffer on both the
                                                // success and the exception paths.
                                                personBuffer.release();
                                            }
                                        } else {
                                            Log.e("google people", "Error requesting visible circles: " + peopleData.getStatus());
                                        }
                                    }
                                });
                        // String concatenation appends the text "0" to the image URL; type 'G'
                        // sets the prefix of the stored ID.
                        makeUserInfo('G', currentPerson.getDisplayName(), currentPerson.getId(), currentPerson.getImage().getUrl() + 0, PROVIDER_GOOGLE);
                    } else {
                        Log.d("Google getCurrentPerson", "FAILED NULL");
                    }
                }
            }

            @Override
            public void onConnectionSuspended(int onConnectionSuspended) {
                // Reconnects right after a suspension so the sign-in can carry on.
                googleApiClient.connect();
            }
        };

        googleConnFailListener = new GoogleApiClient.OnConnectionFailedListener() {

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d("google", "onConnectionFailed:" + connectionResult);

                // Acts only while a click is pending and no resolution activity is open, so
                // connects from onStart and repeated failures do not launch more screens.
                if (!googleLoginIsResolving && googleLoginShouldResolve) {
                    if (connectionResult.hasResolution()) {
                        try {
                            // The resolution's result returns to onActivityResult with RC_SIGN_IN.
                            // The resolving flag set next blocks further launches until then.
                            connectionResult.startResolutionForResult(SocialLoginActivity.this, RC_SIGN_IN);
                            googleLoginIsResolving = true;
                        } catch (IntentSender.SendIntentException e) {
                            Crashlytics.logException(e);
                            Log.e("google", "Could not resolve ConnectionResult.", e);
                            // If the resolution cannot be sent, the click is dropped and a plain
                            // reconnect is tried. With the flag cleared, a further failure
                            // launches nothing.
                            googleLoginShouldResolve = false;
                            googleApiClient.connect();
                        }
                    } else {
                        // Without a resolution, the failure is only logged and both flags keep
                        // their values.
                        Log.d(TAG, connectionResult.toString());
                    }
                }
            }
        };

        // The client uses the Plus API and five scopes. connect is called from onStart, the click
        // handler, onConnectionSuspended and onActivityResult.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(googleConnCallback)
                .addOnConnectionFailedListener(googleConnFailListener)
                .addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
                .addScope(new Scope("https://www.googleapis.com/auth/plus.me"))
                .addScope(new Scope("profile"))
                .addScope(new Scope("https://www.googleapis.com/auth/plus.moments.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .build();


        findViewById(R.id.login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 40 ms vibration gives click feedback.
                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(40);
                // Sign-in is tried only when Play services report SUCCESS; otherwise a dialog
                // offers to open the Play services store page.
                if (googleApiAvailability.isGooglePlayServicesAvailable(getBaseContext()) == ConnectionResult.SUCCESS) {
                    onGoogleSignInClicked();
                } else {
                    new AlertDialog.Builder(SocialLoginActivity.this)
                            .setTitle(getString(R.string.playsetvice_title))
                            .setMessage(getString(R.string.play_service_message))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                    marketLaunch.setData(Uri.parse("market://details?id=com.google.android.gms"));
                                    startActivity(marketLaunch);
                                }
                            }).show();
                }
            }
        });

    }

    /**
     * Records the signed-in identity and continues to the server lookup. type is 'F' or 'G' in
     * every shown call and sets the ID prefix; provider only appears in the log. For type 'F' and
     * userID "123", pref_userID, the UserDataUtil SNS ID and the onLoginSuccess argument all
     * become "F-123". Any other type stores pref_userID with that prefix but sets no SNS ID and
     * does not call onLoginSuccess.
     */
    private void makeUserInfo(char type, String userName, String userID, String imgURL, char provider) {
        Log.i("SocialLoginActivity", "userInfo : " + type + ", " + userName + ", " + type + "-" + userID + " " + imgURL + " " + provider);
        // Opens the same preferences file as the oAuth field, which this local variable shadows.
        SharedPreferences oAuth = getSharedPreferences(getString(R.string.pref_social_login_data), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oAuth.edit();
        editor.putString(getString(R.string.pref_userID), type + "-" + userID);
        editor.commit();
        try {
            UserDataUtil.setName(userName);
            if (type == 'F') {
                UserDataUtil.setSnsID("F-" + userID);
            } else if (type == 'G') {
                UserDataUtil.setSnsID("G-" + userID);
            }
            UserDataUtil.setImgUrl(imgURL);
            // A JSONException from the UserDataUtil calls is logged, and the login still continues
            // below.
            UserDataUtil.saveUserInfo();
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        if (type == 'F') {
            onLoginSuccess("F-" + userID);
        } else if (type == 'G') {
            onLoginSuccess("G-" + userID);
        }
    }

    /**
     * Shows the loading dialog and starts a Google connect with the click flag set, so onConnected
     * or onConnectionFailed carries the login on.
     */
    private void onGoogleSignInClicked() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.show();
                        // The dismiss 10000 ms later sits in a try block, so an exception there is
                        // only reported and logged.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    Log.e("ERR", e.getMessage(), e);
                                }
                            }
                        }, 10000);
                    }
                });
            }
        });
        // User clicked the sign-in button, so begin the sign-in process and automatically
        // attempt to resolve any errors that occur.
        googleLoginShouldResolve = true;
        // If a previous session is still connected, clearing the default account and disconnecting
        // makes the next connect choose an account again instead of reusing the old one.
        if (googleApiClient.isConnected()) {
            Log.d("LOGIN", "GOOGLE LOGED IN");
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
        }
        googleApiClient.connect();
        Log.d(TAG, "Sign-In");

    }

    /**
     * Cancels the loading dialog on the main thread and asks the server for the stored profile of
     * the prefixed ID, such as "G-7".
     */
    private void onLoginSuccess(String userID) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.cancel();

            }
        });
        requestParams = new RequestParams();
        requestParams.put("user", userID);
        // The GET goes to the getUserInfo endpoint through the app's AsyncHttpClient helper, and
        // the response lands in getUserInfoResponseHandler.
        AsyncHttpClient.get("getUserInfo", requestParams, getUserInfoResponseHandler);


    }


    /**
     * On success, fills UserDataUtil from the server profile and moves to registration. On
     * failure, offers a retry or a cancel.
     */
    AsyncHttpResponseHandler getUserInfoResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String resp = new String(responseBody);
            // When the body starts with a tab, every tab in it is removed, not only the leading
            // one, so "\t{...}" becomes "{...}".
            if (resp.startsWith("\t")) {
                resp = resp.replace("\t", "");
            }
            Log.d("HTTP getUserInfo", resp);
            try {
                JSONObject user = new JSONObject(resp);
                UserDataUtil.setName(user.getString("username"));
                // A userGender of 1 maps to true, and any other number maps to false.
                UserDataUtil.setGender(user.getInt("userGender") == 1);
                UserDataUtil.setHeight(user.getDouble("height"));
                UserDataUtil.setWeight(user.getDouble("weight"));
                UserDataUtil.setAge(user.getInt("age"));
                UserDataUtil.setNational(user.getString("nation"));
                UserDataUtil.setNote(user.getString("userNote"));
                UserDataUtil.setImgUrl(user.getString("userPicture"));
                UserDataUtil.saveUserInfo();

            } catch (JSONException e) {
                Crashlytics.logException(e);
                Log.e("HTTP", e.getMessage(), e);

            }

            // Finishing removes this screen from the back stack once registration starts.
            startActivity(new Intent(SocialLoginActivity.this, UserRegisterActivity.class));
            SocialLoginActivity.this.finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            new AlertDialog.Builder(SocialLoginActivity.this)
                    .setTitle(getString(R.string.SERVER_ERROR))
                    .setMessage(getString(R.string.SERVER_ERROR_MSG))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry resends with the same requestParams and handler, so a second
                            // failure shows this dialog again.
                            AsyncHttpClient.post("getUserInfo", requestParams, getUserInfoResponseHandler);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel ends this activity without starting registration.
                            SocialLoginActivity.this.finish();
                        }
                    })
                    .create()
                    .show();

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both Facebook trackers so their callbacks no longer reach this destroyed activity.
        facebookProfileTrackter.stopTracking();
        accessTokenTracker.stopTracking();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on start lets onConnected and onConnectionFailed run. With
        // googleLoginShouldResolve false, neither of them signs in nor launches a resolution.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The client disconnects only when it is connected; onStart connects it again.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any cancelled result dismisses the dialog, whichever flow launched the activity.
            if (resultCode == RESULT_CANCELED) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
            // Results the Facebook callback manager consumes stop here, skipping the Google
            // handling and the super call.
            if (facebookCallbackManager.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
            if (requestCode == RC_SIGN_IN) {
                Log.d("google login", requestCode + "");
                // A non-OK result clears both flags, so the Google flow waits for another click.
                if (resultCode != RESULT_OK) {
                    Log.d("google login", "RESULT_FAILD");
                    googleLoginShouldResolve = false;
                    googleLoginIsResolving = false;
                }

                if (resultCode == RESULT_OK) {
                    // On success the resolving flag is cleared and connect is tried again. Because
                    // googleLoginShouldResolve is still true, onConnected completes the login, or
                    // a further failure can be resolved again.
                    googleLoginIsResolving = false;
                    googleApiClient.connect();
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("FACEBOOK", e.getMessage(), e);
        }
    }

    @Override
    public void onBackPressed() {
        // Delegates to the handler without calling super, so this method does not close the
        // activity itself.
        backButtonPress.onBackPressed();
        Log.i("BackButton", "Pressed, exit");
    }

    class FacebookLoginCallback<T> implements FacebookCallback<T> {

        @Override
        public void onSuccess(T o) {
            LoginResult result = (LoginResult) o;

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    }
}
