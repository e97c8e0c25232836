/*
 * Keeps the app's shared state in static fields for the life of the process. It holds addresses
 * and names of the left and right devices and their DFU counterparts, and the last bytes sent to
 * each side. It also holds session values (user ID, CSRF token), notice and event flags and
 * counts, the locale and firmware versions. It builds the Realm configuration lazily and keeps a
 * stack of pages used for back navigation. Nothing here is synchronized, and each setter
 * overwrites the previous value.
 */
package com.belvirel.Helper.State;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belvirel.Fragment.TrackingFragment;
import com.belvirel.Helper.ConfigManager;
import com.belvirel.Helper.UI.BaseFragment;
import com.belvirel.R;

import io.realm.RealmConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

public class StateHelper {
    /**
     * Stays null until the first `getRealmConfiguration` or `setRealmConfiguration` call.
     */
    private static RealmConfiguration realmConfiguration = null;
    private static String mDFUFirmVersion = "";

    /**
     * These are boxed and start as null. The `long` getters below unbox them, so the matching
     * setter must run before the getter or it throws `NullPointerException`.
     */
    private static Long mLastSyncDay;
    private static Long mLastImpulseSyncDay;

    public static void setRightName(String rightName) {
        StateHelper.mRightName = rightName;
    }

    private static String mRightName;

    /**
     * Both flags default to false until their setters are called.
     */
    public static boolean isCommReady() {
        return commReady;
    }

    public static void setCommReady(boolean commReady) {
        StateHelper.commReady = commReady;
    }

    private static boolean commReady;
    private static boolean firstComm;

    public static boolean isFirstComm() {
        return firstComm;
    }

    public static void setFirstComm(boolean firstComm) {
        StateHelper.firstComm = firstComm;
    }

    public static String getLeftAddress() {
        return mLeftAddress;
    }

    public static void setLeftAddress(String leftAddress) {
        mLeftAddress = leftAddress;
    }

    public static String getRightAddress() {
        return mRightAddress;
    }

    public static void setRightAddress(String rightAddress) {
        mRightAddress = rightAddress;
    }

    private static String mLeftAddress;
    private static String mRightAddress;

    public static String getLeftName() {
        return mLeftName;
    }

    public static void setLeftName(String leftName) {
        mLeftName = leftName;
    }

    public static String getRightName() {
        return mRightName;
    }

    public static String getDFUFirmVersion() {
        return mDFUFirmVersion;
    }

    public static void setDFUFirmVersion(String DFUFirmVersion) {
        mDFUFirmVersion = DFUFirmVersion;
    }

    /**
     * Auto-unboxing happens here, so this throws if `setLastSyncDay` has not stored a value yet.
     */
    public static long getLastSyncDay() {
        return mLastSyncDay;
    }

    public static void setLastSyncDay(Long lastSyncDay) {
        mLastSyncDay = lastSyncDay;
    }

    public static long getLastImpulseSyncDay() {
        return mLastImpulseSyncDay;
    }

    public static void setLastImpulseSyncDay(Long lastImpulseSyncDay) {
        mLastImpulseSyncDay = lastImpulseSyncDay;
    }

    private static String mLeftName;

    public static String getLeftDFUAddress() {
        return mLeftDFUAddress;
    }

    public static void setLeftDFUAddress(String leftDFUAddress) {
        mLeftDFUAddress = leftDFUAddress;
    }

    public static String getRightDFUAddress() {
        return mRightDFUAddress;
    }

    public static void setRightDFUAddress(String rightDFUAddress) {
        mRightDFUAddress = rightDFUAddress;
    }

    public static String getLeftDFUName() {
        return mLeftDFUName;
    }

    public static void setLeftDFUName(String leftDFUName) {
        mLeftDFUName = leftDFUName;

    }

    public static String getRightDFUName() {
        return mRightDFUName;
    }

    public static void setRightDFUName(String rightDFUName) {
        mRightDFUName = rightDFUName;
    }

    private static String mLeftDFUAddress;
    private static String mRightDFUAddress;
    private static String mLeftDFUName;
    private static String mRightDFUName;
    /**
     * The arrays are stored by reference with no copy, so later changes to the caller's array show
     * up through the getters.
     */
    private static byte[] leftSideLastSendedData;
    private static byte[] rightSideLastSendedData;

    public static byte[] getLeftSideLastSendedData() {
        return leftSideLastSendedData;
    }

    public static void setLeftSideLastSendedData(byte[] data) {
        StateHelper.leftSideLastSendedData = data;
    }

    public static byte[] getRightSideLastSendedData() {
        return rightSideLastSendedData;
    }

    public static void setRightSideLastSendedData(byte[] data) {
        StateHelper.rightSideLastSendedData = data;
    }

    /**
     * Side 0 is left and side 1 is right. Any other value is ignored without error, and nothing is
     * stored.
     */
    public static void setLastSendedData(byte[] data, int side) {
        if (side == 0)
            setLeftSideLastSendedData(data);
        if (side == 1)
            setRightSideLastSendedData(data);
    }

    /**
     * Returns null for a side other than 0 or 1, and also for a valid side whose data was never
     * set.
     */
    public static byte[] getLastSendedData(int side) {
        if (side == 0)
            return getLeftSideLastSendedData();
        else if (side == 1)
            return getRightSideLastSendedData();
        else
            return null;
    }

    /**
     * Builds the configuration only on the first call. Later calls return the cached object and
     * ignore their context argument.
     */
    public static RealmConfiguration getRealmConfiguration(@NonNull Context context) {
        if (realmConfiguration == null) {
            setRealmConfiguration(context);
        }
        return realmConfiguration;
    }

    /**
     * Always rebuilds and replaces the cached configuration. The database file is deleted rather
     * than migrated when the schema version changes. The key is the bytes of a string resource in
     * the platform default charset, and Realm requires an encryption key of 64 bytes. The file
     * name and schema version also come from resources.
     */
    public static void setRealmConfiguration(Context context) {
        StateHelper.realmConfiguration = new RealmConfiguration.Builder(context)
                .deleteRealmIfMigrationNeeded()
                .encryptionKey(context.getString(R.string.pref_DB_encode_key).getBytes())
                .name(context.getString(R.string.pref_DB_fileName)).schemaVersion(context.getResources().getInteger(R.integer.pref_DB_Version))
                .build();
    }

    /**
     * Navigation history; the top of the stack is the page currently shown.
     */
    private static Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();

    /**
     * This pushes exactly as `moveNextPage` does. It returns the argument so the call can be used
     * inline.
     */
    public static BaseFragment putCurrentPage(BaseFragment fragment) {
        fragmentStack.push(fragment);
        return fragment;
    }

    public static BaseFragment moveNextPage(BaseFragment fragment) {
        fragmentStack.push(fragment);
        return fragment;
    }

    /**
     * Returns the page being left, not the page that becomes current. For example, with [A, B] it
     * pops and returns B, leaving A on top. With only A left, it returns null unless A is a
     * `TrackingFragment`.
     */
    public static BaseFragment movePrevPage() {
        // The last remaining page is only popped when it is the tracking page
        if(fragmentStack.size()>1) {
            return fragmentStack.pop();
        }else{
            // `peek` throws `EmptyStackException` on an empty stack, so at least one page must
            // have been pushed before going back.
            if(fragmentStack.peek() instanceof TrackingFragment){
                return fragmentStack.pop();
            }
        }
        return null;
    }


    /**
     * Both start as empty strings rather than null.
     */
    private static String userID = "";
    private static String csrf_token ="";

    public static String getCsrf_token() {
        return csrf_token;
    }

    public static boolean isNotice() {
        return isNotice;
    }

    public static void setCsrf_token(String csrf_token) {
        StateHelper.csrf_token = csrf_token;
    }

    private static boolean isNotice;
    private static boolean isEvent;

    public static boolean isEvent() {
        return isEvent;
    }

    public static void setIsNotice(boolean isNotice) {
        StateHelper.isNotice = isNotice;
    }

    public static void setIsEvent(boolean isEvent) {
        StateHelper.isEvent = isEvent;
    }

    public static int getNoticeCount() {
        return noticeCount;
    }

    public static void setNoticeCount(int noticeCount) {
        StateHelper.noticeCount = noticeCount;
    }

    public static int getEventCount() {
        return eventCount;
    }

    public static void setEventCount(int eventCount) {
        StateHelper.eventCount = eventCount;
    }

    private static int noticeCount;
    private static int eventCount;

    /**
     * Null until `setCurrLocale` is called.
     */
    private static Locale currLocale;

    public static Locale getCurrLocale() {
        return currLocale;
    }

    public static void setCurrLocale(Locale currLocale) {
        StateHelper.currLocale = currLocale;
    }

    public static String getUserID() {
        return userID;
    }

    public static void setUserID(String userID) {
        StateHelper.userID = userID;
    }

    public static String getServerFirmVersion() {
        return serverFirmVersion;
    }

    /**
     * The string is stored before parsing. If parsing fails, the field keeps the new text but
     * `ConfigManager` keeps its old number.
     */
    public static void setServerFirmVersion(String serverFirmVersion) {
        StateHelper.serverFirmVersion = serverFirmVersion;
        // Dots are removed, and the remaining digits are read as one integer. For example, "1.2.3"
        // becomes "123" and then 123. Any non-digit character left over throws
        // `NumberFormatException`.
        int version = Integer.parseInt(serverFirmVersion.replace(".", ""));
        ConfigManager.setmFirmVersion(version);
    }

    private static String serverFirmVersion;
    /**
     * Returns midnight at the start of the current day in the default time zone, with hour,
     * minute, second and millisecond all cleared.
     */
    public static Date getTodayDate() {
        Calendar calToday = Calendar.getInstance(Locale.getDefault());
        calToday.setTimeInMillis(System.currentTimeMillis());

        calToday.set(Calendar.HOUR_OF_DAY, 0x00);
        calToday.set(Calendar.MINUTE, 0x00);
        calToday.set(Calendar.SECOND, 0x00);
        calToday.set(Calendar.MILLISECOND, 0x00);
        return calToday.getTime();
    }

    public static String getTodayString() {
        // A new formatter is made on every call because `SimpleDateFormat` is not thread-safe to
        // share. The output is a four-digit year, two-digit month and two-digit day joined by
        // hyphens.
        SimpleDateFormat mDateFormat_Today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return mDateFormat_Today.format(getTodayDate());
    }
}
