/*
 * Collects a user's profile (name, gender, age, height, weight, nation, note and picture),
 * prefills it from UserDataUtil and registers the user with the server. Saving runs saveUser's
 * empty-field checks, then saveUserToDB, which stores the values and calls registerUser; its
 * callbacks chain join, login, friend update and push registration, then restoreDB fetches a
 * backup zip that the RestoreDB task imports into Realm and preferences. The picture always lives
 * at profile.png in the app files directory. The unit spinner sets isMetric, which picks the
 * height fields read and whether values are converted.
 */
package com.belvirel.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.crashlytics.android.Crashlytics;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.DataBase.ExerciseData;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.DataBase.MissionData;
import com.belvirel.Dialogs.LoadingDialog;
import com.belvirel.Helper.Adapters.NationAdapter;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.Converter.MetricConvertHelper;
import com.belvirel.Helper.Handler.BackButtonPressHandler;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BaseActivity;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.Helper.Util.ZipUtil;
import com.belvirel.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity
        implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Receives every back press; onBackPressed doesn't call super, so leaving by back depends
     * entirely on this handler.
     */
    BackButtonPressHandler backButtonPress;

    /**
     * Request codes telling onActivityResult which flow returned: gallery pick, camera capture or
     * crop. Capture and pick share one branch, which starts the crop.
     */
    private final int REQ_CODE_SELECT_IMAGE = 100;
    private final int REQ_CODE_CAPTURE_IMAGE = 200;
    private final int REQ_CODE_CROP_IMAGE = 300;
    /**
     * Assigned in restoreDB to the social login preferences and read later by the RestoreDB task
     * on its background thread, so it must be set before that task starts.
     */
    private static SharedPreferences oAuth;

    private Context context;
    private InputMethodManager inputMethodManager;
    private RadioButton male;
    private RadioButton female;
    private EditText userName;
    private EditText userHeight_cm;
    private EditText userHeight_feet;
    private EditText userHeight_inch;
    private EditText userWeight;
    private EditText userNote;
    private EditText userAge;
    private Spinner profile_nation;
    private Spinner unit;
    /**
     * True means male; registerUser sends it as 1 for true and 2 for false. Starts as male and is
     * overwritten from stored data or by the radio buttons.
     */
    private boolean gender = true;
    /**
     * Becomes true in saveUserToDB right after registerUser is started, before any server reply;
     * while false, onDestroy deletes the Realm and the profile picture.
     */
    private boolean isSaved = false;
    /**
     * Bitmap that saveUserToDB writes to profile.png when that file doesn't exist yet; set from
     * the default asset, a download or the crop result.
     */
    private Bitmap userProfileImageBitmap;
    private ImageView img, userImage;
    private Handler handler = new Handler();
    private LoadingDialog loadingDialog;
    /**
     * Holds either a URL or a local path; createImageFile overwrites it with the absolute path of
     * profile.png on each call, so any call to it changes what saveUserToDB stores.
     */
    private String userImg;
    /**
     * Parsed from userImg at start and replaced by the picked image's URI; registerUser reads its
     * path, and a null value there makes it send the default asset instead.
     */
    private Uri contentUri;
    private RelativeLayout user_height_yard, user_height_meter;
    private TextView weight_text;
    /**
     * Social account ID; its "F-" prefix selects the account type sent on join.
     */
    private String snsID;
    /**
     * True for spinner position 0; decides whether the cm field or the feet and inch fields are
     * read and whether weight goes through the pound conversion.
     */
    private boolean isMetric;

    ArrayAdapter<String> unitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        backButtonPress = new BackButtonPressHandler(this);
        // setEachId must run before getUserDatas, because the latter writes into the views and
        // uses the loading dialog that setEachId creates.
        setEachId();
        getUserDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an unsaved session cleans up; after a save the Realm and picture are kept for the
        // data restored from the server.
        if (!isSaved) {
            try {
                Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(this));
                // Realm.getInstance returns a reference-counted instance and deleteRealm throws
                // while any instance is open, so close is repeated until isClosed reports the
                // count reached zero, which also releases instances opened elsewhere on this
                // thread.
                do {
                    Log.e("REALM", "NOT CLOSED!");
                    realm.close();
                } while (!realm.isClosed());
                Realm.deleteRealm(StateHelper.getRealmConfiguration(this));
            } catch (Exception e) {
                Log.e("REALM", e.getMessage(), e);
            }
            try {
                // createImageFile only builds the path to profile.png, so delete on a file that
                // isn't there just returns false.
                File f = createImageFile();
                f.delete();
            } catch (Exception e) {
                Log.e("CROP IMAGE", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        backButtonPress.onBackPressed();
        Log.i("BackButton", "Pressed, exit");
    }

    /**
     * Finds each view and sets listeners and adapters.
     */
    private void setEachId() {
        // The activity itself serves as context; the helpers and both inner tasks use it for
        // files, preferences and Realm.
        context = this;
        loadingDialog = new LoadingDialog(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        img = (ImageView) findViewById(R.id.profile_img);
        userImage = (ImageView) findViewById(R.id.profile_img_user);
        male = (RadioButton) findViewById(R.id.gender_male);
        female = (RadioButton) findViewById(R.id.gender_female);
        profile_nation = (Spinner) findViewById(R.id.profile_nation);
        unit = (Spinner) findViewById(R.id.unit);
        userName = (EditText) findViewById(R.id.profile_name);
        userHeight_cm = (EditText) findViewById(R.id.profile_height_cm);
        userHeight_feet = (EditText) findViewById(R.id.profile_height_feet);
        userHeight_inch = (EditText) findViewById(R.id.profile_height_inch);
        userWeight = (EditText) findViewById(R.id.profile_weight);
        userNote = (EditText) findViewById(R.id.profile_note);
        userAge = (EditText) findViewById(R.id.profile_age);
        user_height_yard = (RelativeLayout) findViewById(R.id.user_height_yard);
        user_height_meter = (RelativeLayout) findViewById(R.id.user_height_meter);
        weight_text = (TextView) findViewById(R.id.weight_text);

        // Only the save button is wired here; the other listeners are set in
        // setListenerAndAdapters, which needs the views found above.
        findViewById(R.id.user_register_save).setOnClickListener(this);

        setListenerAndAdapters();
    }


    /**
     * Sends the join request as a multipart form and, on success, runs the follow-up requests as a
     * fixed chain in which each step starts only from the previous step's onSuccess, so a failure
     * anywhere but push registration stops the chain and shows the failure toast. The values come
     * from UserDataUtil after saveUserToDB stored them.
     */
    private void registerUser(final String username, boolean gender, int userAge, double userHeight, double userWeight, String userNote, final String snsID) {
        String url = "join";
        final SharedPreferences oAuth = getSharedPreferences(getString(R.string.pref_social_login_data), Context.MODE_PRIVATE);
        // The friend list is sent on join and again in updateFriends; an empty string is sent when
        // none is stored.
        final String friendList = oAuth.getString(getString(R.string.oauth_friend_list), "");

        TelephonyManager tManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);

        final String deviceId = tManager.getDeviceId();

        RequestParams requestParams = new RequestParams();
        requestParams.put("uuid", deviceId);
        requestParams.put("_tmp_", "");
        requestParams.put("username", username);
        // Gender goes out as 1 for male and 2 for female.
        requestParams.put("userGender", gender ? 1 : 2);
        requestParams.put("age", userAge);
        requestParams.put("height", userHeight);
        requestParams.put("weight", userWeight);
        requestParams.put("nation", getNation());
        requestParams.put("userNote", userNote);
        // An snsID starting with "F-" selects the first account type; any other value, including
        // one with no prefix, selects the second.
        if (snsID.startsWith("F-")) {
            requestParams.put("userAccountType", "Facebook");
        } else {
            requestParams.put("userAccountType", "Google");
        }
        requestParams.put("userAccountUID", snsID);

        try
        {
            // When the path doesn't start with http, the local profile.png is attached as a file.
            // If contentUri is null or reading it throws, the catch attaches the bundled
            // img_profile.png asset under the name profile.png instead.
            if (!contentUri.getPath().startsWith("http")) {
                File pic = new File(context.getFilesDir() + "/" + "profile.png");
                Log.d("HTTP PIC", pic.getPath());
                requestParams.put("userPicture", pic);
            }
        }
        catch(Exception e)
        {
            try {
                InputStream pic = context.getAssets().open("img_profile.png");
                Log.d("HTTP DEF PIC", "ASSET : img_profile.png");
                requestParams.put("userPicture", pic, "profile.png");
            } catch (Exception ioe) {
                Crashlytics.logException(ioe);
                Log.e("IOE", ioe.getMessage(), ioe);
            }
        }
        requestParams.put("userFriendList", friendList);

        requestParams.setContentEncoding("utf-8");
        // Multipart is forced so the request has the same form type whether or not a picture part
        // was added.
        requestParams.setForceMultipartEntityContentType(true);

        AsyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, final byte[] bytes) {
                // The join response body is the new user ID as text; everything after it is posted
                // through handler so the UI work runs on the main thread.
                Log.d("HTTP", new String(bytes));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_default), MODE_PRIVATE).edit();
                        String id = new String(bytes);
                        Log.d("User__REGIST_UID", id);
                        // A leading tab is stripped; for example a body of "\t42" becomes "42",
                        // which parseInt accepts. Because replace removes every tab, tabs later in
                        // the body are dropped too.
                        if (id.startsWith("\t")) {
                            id = id.replace("\t", "");
                        }
                        editor.putString(getString(R.string.pref_userID), id);
                        // A non-numeric ID returns below before editor.commit, so neither the user
                        // ID nor the registered flag is stored; a JSONException from saving is
                        // only logged and the chain continues.
                        try {
                            UserDataUtil.setUserId(Integer.parseInt(id));
                            UserDataUtil.saveUserInfo();
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            Log.e("ERR", e.getMessage(), e);
                        } catch (NumberFormatException e) {
                            Crashlytics.logException(e);
                            Log.e("ERR", e.getMessage(), e);
                            loadingDialog.dismiss();
                            Toast.makeText(UserRegisterActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The user ID is committed only after it parsed as an integer.
                        editor.commit();

                        SharedPreferences.Editor e = UserRegisterActivity.this.context.getSharedPreferences(getString(R.string.pref_default), MODE_PRIVATE).edit();
                        // Marks this install as registered in the default preferences.
                        e.putBoolean(getString(R.string.pref_default_notregistered), false);
                        e.commit();

                        final RequestParams login = new RequestParams();
                        // Login uses the ID text from the join response, not the parsed integer.
                        login.put("user", id);
                        AsyncHttpClient.post("login", login, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                RequestParams friends = new RequestParams();
                                friends.put("userFriendList", friendList);
                                AsyncHttpClient.post("updateFriends", friends, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        Log.d("HTTP", new String(responseBody));
                                        RequestParams user = new RequestParams();
                                        user.put("userID", Integer.toString(UserDataUtil.getUserId()));
                                        // The push step sends the stored user ID and the device ID
                                        // kept in the GCM preference, or "-1" when none is stored;
                                        // deviceType is the fixed value "A".
                                        user.put("deviceID", UserRegisterActivity.this.getSharedPreferences(getString(R.string.pref_default), MODE_PRIVATE).getString(getString(R.string.pref_gcmID), "-1"));
                                        user.put("deviceType", "A");
                                        AsyncHttpClient.post("https://push-server.example/adduser", user, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // restoreDB only starts an asynchronous download, so
                                                        // ConnectionActivity opens at once while the restore
                                                        // and this activity's finish happen later.
                                                        restoreDB();
                                                        loadingDialog.dismiss();
                                                        Intent intent = new Intent(UserRegisterActivity.this,
                                                                ConnectionActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // Push registration is tried again at each start, so the join goes on.
                                                onSuccess(statusCode, headers, responseBody);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // A failed friend update stops the chain with the user ID
                                        // already committed, so push registration and restore
                                        // don't run.
                                        showRegisterFailed();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A failed login ends the chain the same way, before the friend
                                // update.
                                showRegisterFailed();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                try {
                    // bytes can be null when no response arrived; new String then throws
                    // NullPointerException, which is only logged so the failure toast still
                    // appears.
                    Log.d("HTTP", "status :" + i + " body : " + new String(bytes));
                } catch(NullPointerException e)
                {
                    Crashlytics.logException(e);
                    Log.e("HTTP", e.getMessage(), e);
                }
                Crashlytics.logException(throwable);
                Log.e("HTTP", throwable.getMessage(), throwable);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(UserRegisterActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Posts through handler so dismissing the dialog and showing the toast happen on the main
     * thread; used by the login and friend update failures.
     */
    private void showRegisterFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                Toast.makeText(UserRegisterActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * set savedata to edittexts/imageviews
     */
    private void getUserDatas() {
        // The Realm instance opened here is held for the whole method and closed at its end.
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(context));
        try {
            userImg = UserDataUtil.getImgUrl();
        } catch (Exception e) {
            // An unreadable stored image URL becomes empty.
            userImg = "";
        }
        try {
            Log.d("get USER Info", "" + UserDataUtil.getName() + " " + UserDataUtil.getHeight() + " " + UserDataUtil.getWeight() +
                    " male? " + UserDataUtil.isGender() + " " + UserDataUtil.getNote() + " " + UserDataUtil.getAge() + " " + UserDataUtil.getSnsID());
            // The form always opens in metric, with the stored height in the cm field and stored
            // weight in the weight field; saveUserToDB converts imperial entries before storing,
            // so the stored values belong to this unit.
            isMetric = true;
            unit.setSelection(0);
            male.setChecked(UserDataUtil.isGender());
            gender = UserDataUtil.isGender();
            female.setChecked(!gender);
            userName.setText(UserDataUtil.getName());
            userHeight_cm.setHint("Cm");
            userHeight_feet.setHint("Feet");
            userHeight_inch.setHint("Inch");
            userWeight.setHint("Kg");
            userHeight_cm.setText(Double.toString(UserDataUtil.getHeight()));
            userWeight.setText(Double.toString(UserDataUtil.getWeight()));
            userAge.setText(Integer.toString(UserDataUtil.getAge()));
            // The stored nation string is mapped back to a spinner index; for example "Japan"
            // gives 2 and an unknown string gives 4.
            profile_nation.setSelection(getLocale(UserDataUtil.getNational()));
            userNote.setText(UserDataUtil.getNote());
            snsID = UserDataUtil.getSnsID();
        } catch (Exception e) {
            // Any failure reading the stored profile leaves the remaining fields as they were,
            // asks for re-entry and takes snsID from the social login preferences instead.
            Crashlytics.logException(e);
            Log.e("Set user Info", e.getMessage(), e);
            userName.setHint("Re input required");


            snsID = context.getSharedPreferences(getString(R.string.pref_social_login_data), MODE_PRIVATE).getString(getString(R.string.pref_userID), "");

        }

        try {
            userImg = UserDataUtil.getImgUrl();
            Log.d("GET IMAGE", userImg);
            // The dialog shown here is closed by ImageDownloader.onPostExecute for a URL, and by
            // cancel below for a local path or on error.
            loadingDialog.show();
            contentUri = Uri.parse(userImg);

            // A URL is downloaded in the background and saved to profile.png; otherwise an
            // existing profile.png is shown, or the bundled default asset when it doesn't exist
            // yet.
            if (userImg.startsWith("http")) {
                Toast.makeText(context, getString(R.string.toast_get_img_from), Toast.LENGTH_LONG).show();
                new ImageDownloader().execute(userImg);
            } else {
                InputStream inputStream;
                // createImageFile also sets userImg to the profile.png path, replacing the value
                // read above.
                File imgFile1 = createImageFile();
                if (imgFile1.exists()) {
                    inputStream = new FileInputStream(imgFile1);
                    userImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                    img.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    inputStream = context.getAssets().open("img_profile.png");
                    // The default bitmap is kept so saveUserToDB can write it as profile.png when
                    // no other picture is chosen.
                    userProfileImageBitmap = BitmapFactory.decodeStream(inputStream);
                    img.setImageBitmap(userProfileImageBitmap);
                    inputStream.close();
                }

                loadingDialog.cancel();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("GET IMAGE", e.getMessage(), e);
            loadingDialog.cancel();
        }
        realm.close();
    }

    private void setListenerAndAdapters() {
        //country spinner
        ArrayList<String> profile_nation_list = new ArrayList<>();
        profile_nation_list.add("Korea");
        profile_nation_list.add("United States");
        profile_nation_list.add("Japan");
        profile_nation_list.add("EU");
        profile_nation_list.add("Others");
        // Nation entries are added in the order Korea, US, Japan, EU, Others, which must match the
        // indexes used by both getLocale methods and getNation.
        NationAdapter profile_nation_adapter = new NationAdapter(context);
        profile_nation_adapter.add(R.drawable.ic_korea, "Korea");
        profile_nation_adapter.add(R.drawable.ic_usa, "US");
        profile_nation_adapter.add(R.drawable.ic_japan, "Japan");
        profile_nation_adapter.add(R.drawable.ic_eu, "EU");
        profile_nation_adapter.add(R.drawable.ic_others, "Others");

        //unit
        ArrayList<String> unit_array = new ArrayList<>();
        unit_array.add(getString(R.string.metric));
        unit_array.add(getString(R.string.yardlb));
        // Position 0 is metric and position 1 yard and pound; onItemSelected relies on this order.
        unitAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, unit_array);


        unit.setAdapter(unitAdapter);
        unit.setOnItemSelectedListener(this);

        profile_nation.setAdapter(profile_nation_adapter);
        // The first nation comes from the device locale; getUserDatas runs after this and replaces
        // it with the stored nation when reading succeeds.
        profile_nation.setSelection(getLocale());
        //genders
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        //profile img
        img.setOnClickListener(this);
        userImage.setOnClickListener(this);
    }

    /**
     * Offers camera or gallery as dialog buttons; both return to onActivityResult, which sends the
     * image to cropping.
     */
    private void getProfileImg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Get profile image")
                .setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(intent, REQ_CODE_CAPTURE_IMAGE);
                    }
                })
                .setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // From API 19 the pick intent also carries an explicit image directory
                        // type besides the media content URI; older versions pass the URI alone.
                        if (Build.VERSION.SDK_INT >= 19) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("vnd.android.cursor.dir/image");
                            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQ_CODE_SELECT_IMAGE);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQ_CODE_SELECT_IMAGE);
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows the loading dialog, then checks fields in the order name, height, weight, age,
     * stopping at the first empty one with a toast; only emptiness is checked, so text that isn't
     * a number fails later in saveUserToDB's parsing.
     */
    private void saveUser() {
        loadingDialog.show();

        String username = userName.getText().toString();
        String height_cm = userHeight_cm.getText().toString();
        String height_feet = userHeight_feet.getText().toString();
        String height_inch = userHeight_inch.getText().toString();
        String weight = userWeight.getText().toString();
        String age = userAge.getText().toString();
        if (username.isEmpty()) {
            Toast.makeText(context, getString(R.string.plz_input_name), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        } else if (isMetric && height_cm.isEmpty()) {
            Toast.makeText(context, getString(R.string.plz_input_height), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        } else if (!isMetric && (height_feet.isEmpty() || height_inch.isEmpty())) {
            Toast.makeText(context, getString(R.string.plz_input_height), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        } else if (weight.isEmpty()) {
            Toast.makeText(context, getString(R.string.plz_input_weight), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        } else if (age.isEmpty()) {
            Toast.makeText(context, getString(R.string.plz_input_age), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        } else {
            Log.d("SAVEUSER", "START");
            saveUserToDB();
        }
    }

    public void onClick(View v) {
        ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(40);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.profile_img:
            case R.id.profile_img_user: {
                getProfileImg();
                break;
            }
            case R.id.gender_male: {
                // The two buttons uncheck each other here, and gender keeps the choice that
                // saveUserToDB reads.
                female.setChecked(false);
                gender = true;
                break;
            }
            case R.id.gender_female: {
                male.setChecked(false);
                gender = false;
                break;
            }
            case R.id.user_register_save: {
                Log.d("SAVEUSER", "START");
                saveUser();
                break;
            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.unit:
                Log.d("UNIT", position + "");
                // Position 1 switches to feet and inch with pounds, any other position to cm with
                // kilograms; only the visible height layout is read when saving.
                if (position == 1) {
                    isMetric = false;
                    user_height_meter.setVisibility(View.GONE);
                    user_height_yard.setVisibility(View.VISIBLE);
                    weight_text.setText("lb");
                } else {
                    isMetric = true;
                    user_height_meter.setVisibility(View.VISIBLE);
                    user_height_yard.setVisibility(View.GONE);
                    weight_text.setText("Kg");
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the previous picture stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CAPTURE_IMAGE:
                case REQ_CODE_SELECT_IMAGE: {
                    // contentUri records the chosen image; the crop branch checks it is set before
                    // decoding.
                    contentUri = data.getData();
                    try {
                        File f = createImageFile();
                        final Uri cropOutputUri = Uri.fromFile(f);
                        // Crop output is a 1024 by 1024 image written to profile.png, overwriting
                        // any earlier picture; createImageFile also points userImg at that file.
                        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(1024, 1024, cropOutputUri);
                        cropImage.setSourceImage(data.getData());

                        startActivityForResult(cropImage.getIntent(context), REQ_CODE_CROP_IMAGE);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("CROP IMAGE", e.getMessage(), e);
                    }
                    break;
                }
                case REQ_CODE_CROP_IMAGE: {
                    if (contentUri != null) {
                        try {
                            // The cropped picture is decoded from profile.png, not from the result
                            // intent.
                            userProfileImageBitmap = BitmapFactory.decodeFile(createImageFile().getPath());
                            userImage.setImageBitmap(userProfileImageBitmap);
                            img.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("CROP SET IMAGE", e.getMessage(), e);
                        }
                    } else {
                        Log.d("CROP IMAGE", "NULL");
                    }

                    break;
                }
            }
        }
    }

    /**
     * Queries the media DATA column for the URI and returns the first row's value; finally closes
     * the cursor whether the read succeeds or throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void saveUserToDB() {


        try {
            // profile.png is written from userProfileImageBitmap only if no file exists yet, so a
            // cropped or downloaded picture isn't overwritten; with no bitmap the compress call
            // throws and is only logged.
            File f = createImageFile();
            if (!f.exists()) {
                FileOutputStream out = new FileOutputStream(f);
                userProfileImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("CROP IMAGE", e.getMessage(), e);
        }

        try {
            UserDataUtil.setName(userName.getText().toString());
            // A parse failure in this block skips registerUser and leaves isSaved false.
            UserDataUtil.setAge(Integer.parseInt(userAge.getText().toString()));
            UserDataUtil.setGender(gender);

            UserDataUtil.setIsMetric(isMetric);
            if (isMetric) {
                UserDataUtil.setHeight(Double.parseDouble(userHeight_cm.getText().toString()));
            } else {
                // Imperial height is built from both fields through calcFeetInchToCm, and each
                // field must parse as a number.
                double h = MetricConvertHelper.calcFeetInchToCm(
                        Double.parseDouble(userHeight_feet.getText().toString()),
                        Double.parseDouble(userHeight_inch.getText().toString())
                );
                UserDataUtil.setHeight(h);
            }
            if (isMetric) {
                UserDataUtil.setWeight(Double.parseDouble(userWeight.getText().toString()));

            } else {
                // The pound entry passes through calcLbToKg before storing, while the metric
                // branch above stores the entry directly.
                UserDataUtil.setWeight(MetricConvertHelper.calcLbToKg(
                        Double.parseDouble(userWeight.getText().toString())));
            }
            UserDataUtil.setNote(userNote.getText().toString());
            UserDataUtil.setNational(getNation());
            // userImg is the profile.png path here, because createImageFile at the top of this
            // method just set it.
            UserDataUtil.setImgUrl(userImg);
            UserDataUtil.setSnsID(snsID);
            UserDataUtil.saveUserInfo();

            Log.d("SAVEUSER Info", "" + UserDataUtil.getName() + " " + UserDataUtil.getHeight() + " " + UserDataUtil.getWeight() +
                    " male? " + UserDataUtil.isGender() + " Metric? " + UserDataUtil.isMetric() + " " + UserDataUtil.getNote() + " " + UserDataUtil.getAge() + " " + UserDataUtil.getSnsID());

            // registerUser receives values read back from UserDataUtil, so the server gets the
            // converted height and weight.
            registerUser(UserDataUtil.getName(), UserDataUtil.isGender(), UserDataUtil.getAge(), UserDataUtil.getHeight(), UserDataUtil.getWeight(), UserDataUtil.getNote(), UserDataUtil.getSnsID());

            // Set once the request has been started, not when the server replies.
            isSaved = true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("SAVEUSER", e.getLocalizedMessage(), e);
        }
    }

    /**
     * Maps the device locale to a nation spinner index in the order Korea, US, Japan, EU, Others
     * using exact Locale equality; for example Locale.UK gives 3, while Canadian English or
     * Spanish gives 4.
     */
    private int getLocale() {
        Locale deviceLocale = getResources().getConfiguration().locale;
        if (deviceLocale.equals(Locale.KOREA) || deviceLocale.equals(Locale.KOREAN)) {
            return 0;
        } else if (deviceLocale.equals(Locale.US)) {
            return 1;
        } else if (deviceLocale.equals(Locale.JAPAN) || deviceLocale.equals(Locale.JAPANESE)) {
            return 2;
        } else if (deviceLocale.equals(Locale.FRANCE) || deviceLocale.equals(Locale.FRENCH)
                || deviceLocale.equals(Locale.UK)
                || deviceLocale.equals(Locale.GERMAN) || deviceLocale.equals(Locale.GERMANY)
                || deviceLocale.equals(Locale.ITALIAN) || deviceLocale.equals(Locale.ITALY)) {
            return 3;
        }
        return 4;
    }

    /**
     * Reverse of getNation: turns a stored nation string into its spinner index; anything
     * unmatched, including "Others", gives 4.
     */
    private int getLocale(String nation) {
        if (nation.equals("Korea")) {
            return 0;
        } else if (nation.equals("US")) {
            return 1;
        } else if (nation.equals("Japan")) {
            return 2;
        } else if (nation.equals("EU")) {
            return 3;
        }
        return 4;
    }

    private String getNation() {
        String nation = "";
        // Returns the string that is stored and sent to the server for the selected index;
        // positions above 3 become "Others".
        switch (profile_nation.getSelectedItemPosition()) {
            case 0:
                nation = "Korea";
                break;
            case 1:
                nation = "US";
                break;
            case 2:
                nation = "Japan";
                break;
            case 3:
                nation = "EU";
                break;
            default:
                nation = "Others";
                break;
        }
        return nation;
    }

    /**
     * Returns the profile.png file in the app files directory without creating it and, as a side
     * effect, sets userImg to its absolute path; the static overload builds the same path without
     * touching userImg.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "profile.png";
        File storageDir = context.getFilesDir();
        File image = new File(storageDir + "/" + imageFileName);
        Log.d("MAKE FILE contentUri", image.getPath());
        userImg = image.getAbsolutePath();
        return image;
    }

    /**
     * Downloads the user's backup as one response body, writes it to temp.zip and hands it to
     * RestoreDB; the activity finishes after the download succeeds or fails.
     */
    private void restoreDB() {
        getSharedPreferences(getString(R.string.pref_default), MODE_PRIVATE);
        // RestoreDB reads the user ID from these social login preferences through oAuth, so it
        // must be assigned here before the task starts.
        oAuth = getSharedPreferences(getString(R.string.pref_social_login_data), MODE_PRIVATE);
        RequestParams re = new RequestParams();
        re.put("user", Integer.toString(UserDataUtil.getUserId()));
        AsyncHttpClient.get("backup/download", re, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                try {
                    // The BACKUP directory is emptied and recreated so files from an earlier
                    // restore don't mix with this one.
                    File root = new File(getFilesDir(), "BACKUP");
                    if (!root.exists()) {
                        root.mkdirs();
                    } else {
                        deleteDirectory(root);
                        root.mkdirs();
                    }
                    File zip = new File(getFilesDir() + "/" + "temp.zip");
                    // RestoreDB expects the zip first and the target directory second.
                    File arr[] = {zip, root};
                    FileOutputStream fs = null;
                    fs = new FileOutputStream(zip);
                    fs.write(responseBody);
                    fs.close();
                    new RestoreDB().execute(arr);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("HTTP FILE DOWN", e.getMessage(), e);
                }


                // finish runs whether or not writing the zip worked.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null)
                    Log.d("HTTP ", new String(responseBody));
                Log.d("HTTP ", "STAT : " + statusCode);
                Crashlytics.logException(error);
                Log.e("HTTP ", error.getMessage(), error);
                finish();
            }
        });
    }

    /**
     * Copies src to dst one byte at a time and returns false on any exception, which is logged.
     */
    private static boolean imgCopy(File src, File dst) {
        try {
            FileInputStream inStream = new FileInputStream(src);
            FileOutputStream outStream = new FileOutputStream(dst);
            int ch;
            while ((ch = inStream.read()) != -1) {
                outStream.write(ch);
            }
            inStream.close();
            outStream.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("FILE", e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Static form used from RestoreDB: returns the same profile.png path without setting userImg,
     * or null if building it throws.
     */
    private static File createImageFile(Context context) {
        File image = null;
        try {
            String imageFileName = "profile.png";
            File storageDir = context.getFilesDir();
            image = new File(storageDir + "/" + imageFileName);
            Log.d("MAKE FILE contentUri", image.getPath());
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("FILE", e.getMessage(), e);
            return null;
        }
        return image;
    }

    /**
     * Writes the array's JSON text to f, replacing any contents, and returns false if writing
     * fails.
     */
    private static boolean createJSONFile(JSONArray arr, File f) {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(f));
            Log.d("JSON ARR toString", arr.toString());
            writer.write(arr.toString());
            writer.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("FILE", e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * Downloads the picture URL in the background, saves it as profile.png and shows it on the
     * main thread in onPostExecute.
     */
    private class ImageDownloader extends AsyncTask<String, Integer, Bitmap> {
        Bitmap bmImg;

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                Log.d("imgDown", params[0]);
                URL myFileUrl = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                try {
                    conn.setDoInput(true);
                    conn.connect();
                    // createImageFile sets userImg to the profile.png path before the download is
                    // known to succeed.
                    File image = createImageFile();
                    InputStream is = conn.getInputStream();
                    try {
                        bmImg = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    // A stream that doesn't decode gives null, so nothing is written and
                    // onPostExecute receives null.
                    if (bmImg != null) {
                        FileOutputStream out = new FileOutputStream(image);
                        try {
                            bmImg.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } finally {
                            out.close();
                        }
                        userImg = image.getAbsolutePath();
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                // An I/O failure returns whatever bmImg holds, which is null unless decoding
                // already finished.
                e.printStackTrace();
            }
            return bmImg;
        }

        @Override
        protected void onPostExecute(Bitmap aimg) {
            // The dialog shown in getUserDatas is closed here in both outcomes.
            userProfileImageBitmap = aimg;
            img.setBackgroundColor(Color.parseColor("#FFFFFF"));
            userImage.setImageBitmap(aimg);
            loadingDialog.dismiss();
        }
    }

    /**
     * Deletes children depth first because a directory can only be deleted when empty; returns
     * whether path itself was deleted, which is false when it didn't exist.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Unpacks the downloaded zip and imports its contents: the profile picture, four Realm tables
     * from JSON files and two balance values into the device preferences.
     */
    class RestoreDB extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... arr) {
            File zip = arr[0];
            File root = arr[1];
            try {
                // The user ID from the social login preferences is passed as ZipUtil's third
                // argument; the returned file is the unpacked directory.
                File decomped = ZipUtil.decompress(zip.getAbsolutePath(), root.getAbsolutePath(), oAuth.getString(getString(R.string.pref_userID), "asdf"));
                if (decomped.exists()) {
                    Log.d("HTTP ZIP", "EXISTS");
                    // The unpacked files are listed only for logging.
                    File[] files = decomped.listFiles();
                    for (File f : files) {
                        String path = f.getPath();
                        String name = f.getName();
                        long size = f.length();
                        long lastMo = f.lastModified();
                        Log.d("HTTP ZIP FILE", "a\nPATH : " + path + "\nNAME : " + name + "\nSIZE : " + size + "\nLAST MODI : " + new Date(lastMo));
                    }
                    // The restored picture replaces profile.png; a missing file makes imgCopy log
                    // and return false, and the imports still run.
                    imgCopy(new File(decomped, "profile.png"), createImageFile(context));
                    Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(context));
                    try {

                        // Each JSON file is imported in its own transaction, so a missing or
                        // invalid file cancels only that table and the others still load.
                        realm.beginTransaction();
                        File f = new File(decomped, "missionData.json");
                        realm.createAllFromJson(MissionData.class, new FileInputStream(f));
                        realm.commitTransaction();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("ERR", e.getMessage(), e);
                        realm.cancelTransaction();
                    }

                    try {

                        realm.beginTransaction();
                        File f = new File(decomped, "impulseData.json");
                        realm.createAllFromJson(ImpulseData.class, new FileInputStream(f));
                        realm.commitTransaction();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("ERR", e.getMessage(), e);
                        realm.cancelTransaction();
                    }

                    try {

                        realm.beginTransaction();
                        File f = new File(decomped, "exerciseData.json");
                        realm.createAllFromJson(ExerciseData.class, new FileInputStream(f));
                        realm.commitTransaction();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("ERR", e.getMessage(), e);
                        realm.cancelTransaction();
                    }

                    try {

                        realm.beginTransaction();
                        File f = new File(decomped, "activityCount.json");
                        realm.createAllFromJson(ActivityCount.class, new FileInputStream(f));
                        realm.commitTransaction();

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("ERR", e.getMessage(), e);
                        realm.cancelTransaction();
                    }
                    realm.close();

                    try {

                        // balance.json is parsed with Gson, written back to text and read with
                        // org.json, which throws if either impulse key is missing; both are read
                        // before commit, so a partial pair isn't stored.
                        JsonParser jsonParser = new JsonParser();
                        File json = new File(decomped, "balance.json");
                        FileReader in1 = new FileReader(json);
                        JsonElement jsonElement = jsonParser.parse(in1);
                        in1.close();
                        String jsonString = new Gson().toJson(jsonElement);
                        JSONObject jObj = new JSONObject(jsonString);
                        SharedPreferences.Editor e = context.getSharedPreferences(getString(R.string.pref_device),
                                MODE_PRIVATE).edit();
                        e.putInt(getString(R.string.pref_impulse_l), jObj.getInt(getString(R.string.pref_impulse_l)));
                        e.putInt(getString(R.string.pref_impulse_r), jObj.getInt(getString(R.string.pref_impulse_r)));
                        e.commit();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("ERR", e.getMessage(), e);
                    }

                } else {
                    // Without the unpacked directory nothing is restored.
                    Log.d("HTTP ZIP", "NOT EXISTS");
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("HTTP FILE DOWN", e.getMessage(), e);
            }
            loadingDialog.dismiss();
            return null;
        }
    }
}
