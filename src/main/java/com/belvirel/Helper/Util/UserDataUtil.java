/*
 * Keeps the user profile in a static JSONObject and persists it as one JSON string in a private
 * SharedPreferences file. newIncetance must run first: it stores the Context, then loads the JSON
 * or seeds and saves default values when nothing is stored or parsing fails. The setters change
 * only the in-memory object, so saveUserInfo must be called to persist them. The getters catch
 * every exception and return a fallback such as 0, -1, true, "" or null.
 */
package com.belvirel.Helper.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belvirel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataUtil {

    /**
     * These are the JSON field names; changing one makes values saved under the old name
     * unreadable by the getters.
     */
    public static final String USER_ID="USER_ID", UUID="UUID", USER_NAME="USER_NAME", USER_GENDER="USER_GENDER";
    public static final String HEIGHT = "HEIGHT", WEIGHT="WEIGHT";
    public static final String AGE = "AGE";
    public static final String NATION = "NATION";
    public static final String USER_NOTE="USER_NOTE", IMG_URL="IMG_URL", USER_ACCOUNT_TYPE="USER_ACCOUNT_TYPE"
            ,USER_ACCOUNT_UID="USER_ACCOUNT_UID", USER_FRIEND_LIST="USER_FRIEND_LIST", IS_METRIC="IS_METRIC";

    /**
     * Both fields are shared by every method and stay null until newIncetance runs. Setters and
     * save methods throw NullPointerException if called before then, while getters catch it and
     * return their fallback.
     */
    private static JSONObject userData;
    private static Context context;

    public static void newIncetance(Context cont) throws JSONException {
        context = cont;

        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_userdata), 0);
        try {
            String temp = pref.getString(context.getString(R.string.pref_userdata_json), "");
            // An empty string means nothing has been saved yet, including after clearUserInfo. A
            // stored string that is not valid JSON throws and falls to the catch below, which
            // seeds the same defaults.
            if(!temp.isEmpty()){
                userData = new JSONObject(temp);
            }
            else{
                userData = new JSONObject();
                userData.put(USER_ID, 0);
                userData.put(UUID,"");
                userData.put(USER_NAME,"");
                // Defaults are id 0, gender true, height and weight 0.0, age 0 and metric true;
                // all other fields are empty strings.
                userData.put(USER_GENDER, true);
                userData.put(HEIGHT,0.0d);
                userData.put(WEIGHT,0.0d);
                userData.put(AGE,0);
                userData.put(NATION,"");
                userData.put(USER_NOTE,"");
                userData.put(IMG_URL,"");
                userData.put(USER_ACCOUNT_TYPE,"");
                userData.put(USER_ACCOUNT_UID,"");
                userData.put(USER_FRIEND_LIST,"");
                userData.put(IS_METRIC,true);
                // Writes the seeded defaults at once so the next start parses them instead of
                // seeding again.
                saveUserInfo();
            }
        }
        catch (Exception e){
            userData = new JSONObject();
            userData.put(USER_ID, 0);
            userData.put(UUID,"");
            userData.put(USER_NAME,"");
            userData.put(USER_GENDER, true);
            userData.put(HEIGHT,0.0d);
            userData.put(WEIGHT,0.0d);
            userData.put(AGE,0);
            userData.put(NATION,"");
            userData.put(USER_NOTE,"");
            userData.put(IMG_URL,"");
            userData.put(USER_ACCOUNT_TYPE,"");
            userData.put(USER_ACCOUNT_UID,"");
            userData.put(USER_FRIEND_LIST,"");
            userData.put(IS_METRIC,true);
            saveUserInfo();
        }
        Log.d("USERDATA", userData.toString());
    }

    /**
     * Replaces every field and persists. height and weight are boxed, and JSONObject.put with a
     * null value removes the key, so passing null makes getHeight return -1.0.
     */
    public static void saveUserInfo(int user_id, String uuid, String userName, boolean userGender,
                             Double height, Double weight, String nation,
                             int age, String userNote, String imgUrl, String userAccountType,
                             String userAccountUID, String userFriendList, boolean isMetric)
                                            throws JSONException {
        userData.put(USER_ID, user_id);
        userData.put(UUID,uuid);
        userData.put(USER_NAME,userName);
        userData.put(USER_GENDER, userGender);
        userData.put(HEIGHT,height);
        userData.put(WEIGHT,weight);
        userData.put(AGE,age);
        userData.put(NATION,nation);
        userData.put(USER_NOTE,userNote);
        userData.put(IMG_URL,imgUrl);
        userData.put(USER_ACCOUNT_TYPE,userAccountType);
        userData.put(USER_ACCOUNT_UID,userAccountUID);
        userData.put(USER_FRIEND_LIST,userFriendList);
        userData.put(IS_METRIC,isMetric);

        saveUserInfo();
    }

    /**
     * Returns the live cached object, not a copy; changes made through it persist only at the next
     * saveUserInfo.
     */
    public static JSONObject getUserData() {
        return userData;
    }

    public static void saveUserInfo(){
        Log.d("USERDATA", userData.toString());
        // Serialises the whole object and commits synchronously, overwriting any previously stored
        // JSON.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_userdata), 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(R.string.pref_userdata_json), userData.toString());
        editor.commit();
    }

    /**
     * Empties the cache and stores "" so the next newIncetance seeds defaults again. Until then
     * the getters return fallbacks, e.g. getAge gives -1 and getUserId gives 0.
     */
    public static void clearUserInfo() throws JSONException {
        userData = new JSONObject();
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_userdata), 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(context.getString(R.string.pref_userdata_json), "");
        editor.commit();
    }

    public static int getUserId(){
        int ret=0;

        try {
            // getInt also accepts a numeric string or a double, which org.json coerces to int.
            ret = userData.getInt(USER_ID);
        }
        catch (Exception e){
            ret = 0;
        }
        return ret;
    }

    /**
     * Changes memory only; call saveUserInfo() to persist.
     */
    public static void setUserId(int userID) throws JSONException {
        userData.put(USER_ID,userID);
    }

    public static String getName(){
        String ret = "";

        try {
            ret = userData.getString(USER_NAME);
        }
        catch (Exception e){
            ret = "";
        }
        return ret;
    }

    public static void setName(String name) throws JSONException {
        userData.put(USER_NAME, name);
    }

    public static int getAge() {
        // -1 signals a missing or unreadable age, distinct from the seeded default 0.
        int ret = -1;

        try {
            ret = userData.getInt(AGE);
        }
        catch (Exception e){
            ret = -1;
        }
        return ret;
    }

    public static void setAge(int age) throws JSONException {
        userData.put(AGE, age);
    }

    public static boolean isGender() {
        // Falls back to true, the same as the seeded default.
        boolean ret = true;

        try {
            ret = userData.getBoolean(USER_GENDER);
        }
        catch (Exception e){
            ret = true;
        }
        return ret;
    }

    public static void setGender(boolean gender) throws JSONException {
        userData.put(USER_GENDER,gender);
    }

    public static boolean isMetric() {
        boolean ret = true;

        try {
            ret = userData.getBoolean(IS_METRIC);
        }
        catch (Exception e){
            ret = true;
        }
        return ret;
    }

    public static void setIsMetric(boolean isMetric) throws JSONException {
        userData.put(IS_METRIC, isMetric);
    }

    public static double getHeight() {
        double ret = -1.0;

        try {
            ret = userData.getDouble(HEIGHT);
        }
        catch (Exception e){
            ret = -1.0;
        }
        return ret;
    }

    public static void setHeight(double height) throws JSONException {
        userData.put(HEIGHT, height);
    }

    /**
     * From here on the getters also report failures to Crashlytics and the log.
     */
    public static double getWeight() {
        double ret;

        try {
            ret = userData.getDouble(WEIGHT);
        }
        catch (Exception e){
            ret = -1.0;
            Crashlytics.logException(e);
            Log.e("ERR",e.getMessage(), e);
        }
        return ret;
    }

    public static void setWeight(double weight) throws JSONException {
        userData.put(WEIGHT, weight);
    }

    public static String getSnsID() {
        String ret;

        try {
            ret = userData.getString(USER_ACCOUNT_UID);
        }
        catch (Exception e){
            // Returns null rather than "" when the field is missing or unreadable.
            ret=null;
            Crashlytics.logException(e);
            Log.e("ERR",e.getMessage(), e);
        }
        return ret;
    }

    public static void setSnsID(String snsID) throws JSONException {
        userData.put(USER_ACCOUNT_UID, snsID);
    }

    public static String getNote() {
        String ret;

        try {
            ret = userData.getString(USER_NOTE);
        }
        catch (Exception e){
            ret=null;
            Crashlytics.logException(e);
            Log.e("ERR",e.getMessage(), e);
        }
        return ret;
    }

    public static void setNote(String note) throws JSONException {
        userData.put(USER_NOTE, note);
    }

    public static String getImgUrl() {
        String ret;

        try {
            ret = userData.getString(IMG_URL);
        }
        catch (Exception e){
            ret=null;
            Crashlytics.logException(e);
            Log.e("ERR",e.getMessage(), e);
        }
        return ret;
    }

    public static void setImgUrl(String imgUrl) throws JSONException {
        userData.put(IMG_URL, imgUrl);
    }

    public static String getNational() {
        String ret;

        try {
            ret = userData.getString(NATION);
        }
        catch (Exception e){
            ret=null;
            Crashlytics.logException(e);
            Log.e("ERR",e.getMessage(), e);
        }
        return ret;
    }

    public static void setNational(String nation) throws JSONException {
        userData.put(NATION, nation);
    }
}
