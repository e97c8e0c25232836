/*
 * Drives the settings screen. Four notification switches are saved to the default shared
 * preferences, and their state is posted to a backend. Two reset buttons clear activity or balance
 * data. The backup and restore buttons move the stored Realm tables, the left and right impulse
 * values and the profile image to and from a server as a zip archive. onCreateView must run first,
 * because it sets the static preference fields, the Handler and the LoadingDialog that later paths
 * use. An activity reset sends a packet to each insole, then waits in onSDCPDataReceived for an
 * acknowledgement from both sides before zeroing today's ActivityCount row. BackupDB and RestoreDB
 * share the BACKUP folder and its file names, so each JSON file one writes is read back by the
 * other.
 */
package com.belvirel.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.DataBase.ExerciseData;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.DataBase.MissionData;
import com.belvirel.Dialogs.LoadingDialog;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.State.ReflectionHelper;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.Util.DigestUtils;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.Helper.Util.ZipUtil;
import com.belvirel.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_BaseObj;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Device_Ack;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_SDCP_Object;
import so.scworks.smartinsolejnilibrary.SmartInsoleLibrary;

/**
 * Listens both to the switches and to the clickable rows, so onCheckedChanged and onClick each
 * branch on the view id to find which control fired.
 */
public class SettingFragment extends BTBaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Static and reassigned on every onCreateView; onCreateView and onCheckedChanged also open a
     * local variable of the same name on the same preference file.
     */
    private static SharedPreferences pref;
    /**
     * Social-login preferences; BackupDB and RestoreDB read the stored user ID from here as the
     * zip argument, so the field must be set by onCreateView before either task runs.
     */
    private static SharedPreferences oAuth;
    private LoadingDialog loadingDialog;
    /**
     * Created in onCreateView on the main thread, so Runnables posted from the Timer thread, the
     * AsyncTask background or the BLE callback run on the UI thread, where dialogs and toasts may
     * be touched.
     */
    private Handler handler;
    /**
     * Drives the periodic check that gives up on waiting for acknowledgements after an activity
     * reset; replaced with a fresh Timer whenever a new wait starts.
     */
    private Timer timer;
    /**
     * Set by onSDCPDataReceived when the left insole acknowledges; together with isRightOK it
     * gates the database reset, and both are cleared once the reset runs.
     */
    private boolean isLeftOK = false;
    private boolean isRightOK = false;
    /**
     * Counts Timer ticks since the reset packets went out. At one tick every 2000 ms from 0, the
     * value reads 0 through 5 on the first six ticks, and the seventh tick (about 12 s) sees 6 > 5
     * and gives up.
     */
    private int ack_waiting_count = 0;
    private SwitchCompat mission_toggle, acheivement_toggle, event_toggle, friend_toggle;
    private FrameLayout setting_data_reset_activity;
    private FrameLayout setting_data_reset_balance;
    private FrameLayout setting_oss_list;
    private TextView toggle_text_mission, toggle_text_acheive, toggle_text_event, toggle_text_friend;

    /**
     * Hands the base fragment the binder that MainActivity holds in a static field, so this screen
     * works with the same BLE service connection as the activity.
     */
    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }
    public SettingFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance() {
        // The argument bundle stays empty; onCreate checks for arguments but reads nothing from
        // them.
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }
    /**
     * Builds the view in a fixed order: preferences first, then views and click listeners, then
     * switch states restored from preferences, then the check listeners, and last the Timer and
     * Handler that later callbacks rely on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_Setting));
        // These static fields are written here and read later by the background tasks, so a task
        // started before any view exists would find them unset.
        pref = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);
        oAuth = getActivity().getSharedPreferences(getString(R.string.pref_social_login_data), Context.MODE_PRIVATE);


        mission_toggle = (SwitchCompat) view.findViewById(R.id.setting_mission_switch);
        acheivement_toggle = (SwitchCompat) view.findViewById(R.id.setting_goal_switch);
        event_toggle = (SwitchCompat) view.findViewById(R.id.setting_event_switch);
        friend_toggle = (SwitchCompat) view.findViewById(R.id.setting_friend_switch);

        setting_data_reset_activity = (FrameLayout) view.findViewById(R.id.setting_data_reset_activity);
        setting_data_reset_activity.setOnClickListener(this);
        setting_data_reset_balance = (FrameLayout) view.findViewById(R.id.setting_data_reset_balance);
        setting_data_reset_balance.setOnClickListener(this);

        toggle_text_mission = (TextView) view.findViewById(R.id.setting_mission_switch_text);
        toggle_text_acheive = (TextView) view.findViewById(R.id.setting_goal_switch_text);
        toggle_text_event = (TextView) view.findViewById(R.id.setting_event_switch_text);
        toggle_text_friend = (TextView) view.findViewById(R.id.setting_friend_switch_text);

        loadingDialog = new LoadingDialog(getActivity());
        view.findViewById(R.id.setting_data_backup).setOnClickListener(this);
        view.findViewById(R.id.setting_data_download).setOnClickListener(this);
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);
        // Missing keys fall back to per-switch defaults: mission and event start off, while
        // achievement and friend start on.
        mission_toggle.setChecked(pref.getBoolean(getString(R.string.pref_noti_mission), false));
        acheivement_toggle.setChecked(pref.getBoolean(getString(R.string.pref_noti_achievement), true));
        event_toggle.setChecked(pref.getBoolean(getString(R.string.pref_noti_event), false));
        friend_toggle.setChecked(pref.getBoolean(getString(R.string.pref_noti_friend), true));
        // Restoring fires no listener, so only the user's change of a switch sends updateStat.
        toggle_text_mission.setText(mission_toggle.isChecked() ? R.string.switch_on : R.string.switch_off);
        toggle_text_acheive.setText(acheivement_toggle.isChecked() ? R.string.switch_on : R.string.switch_off);
        toggle_text_event.setText(event_toggle.isChecked() ? R.string.switch_on : R.string.switch_off);
        toggle_text_friend.setText(friend_toggle.isChecked() ? R.string.switch_on : R.string.switch_off);
        mission_toggle.setOnCheckedChangeListener(this);
        acheivement_toggle.setOnCheckedChangeListener(this);
        event_toggle.setOnCheckedChangeListener(this);
        friend_toggle.setOnCheckedChangeListener(this);

        // Drops any Timer left from an earlier view of this same fragment instance before a new
        // one is made.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The no-argument Handler binds to the looper of the calling thread, which here is the
        // main thread.
        handler = new Handler();
        setNoticeVisible(true);

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops a pending acknowledgement wait so its task does not post to a dialog after the
        // fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Updates the label and the preference entry of the one switch that changed, then posts the
     * current state of the switches to the backend, whichever one fired.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        switch (buttonView.getId()){
            case R.id.setting_mission_switch:
                if(isChecked){
                    toggle_text_mission.setText(getString(R.string.switch_on));
                    editor.putBoolean(getString(R.string.pref_noti_mission), true);
                }
                else {
                    toggle_text_mission.setText(getString(R.string.switch_off));
                    editor.putBoolean(getString(R.string.pref_noti_mission), false);
                }
                break;
            case R.id.setting_goal_switch:
                if(isChecked){
                    toggle_text_acheive.setText(getString(R.string.switch_on));
                    editor.putBoolean(getString(R.string.pref_noti_achievement), true);
                }
                else {
                    toggle_text_acheive.setText(getString(R.string.switch_off));
                    editor.putBoolean(getString(R.string.pref_noti_achievement), false);
                }
                break;
            case R.id.setting_event_switch:
                if(isChecked){
                    toggle_text_event.setText(getString(R.string.switch_on));
                    editor.putBoolean(getString(R.string.pref_noti_event), true);
                }
                else {
                    toggle_text_event.setText(getString(R.string.switch_off));
                    editor.putBoolean(getString(R.string.pref_noti_event), false);
                }
                break;
            case R.id.setting_friend_switch:
                if(isChecked){
                    toggle_text_friend.setText(getString(R.string.switch_on));
                    editor.putBoolean(getString(R.string.pref_noti_friend), true);
                }
                else {
                    toggle_text_friend.setText(getString(R.string.switch_off));
                    editor.putBoolean(getString(R.string.pref_noti_friend), false);
                }
                break;
            default:
                break;
        }
        // The request reads isChecked from the switches themselves, so it carries the full current
        // state rather than only the change. The achievement switch is saved locally but is not
        // part of these parameters.
        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(UserDataUtil.getUserId()));
        params.put("isNotifyMission", mission_toggle.isChecked());
        params.put("isNotifyNewEvent", event_toggle.isChecked());
        params.put("isNotifyFriend", friend_toggle.isChecked());
        Log.d("NOTISTAT", params.toString());

        // Both callbacks are empty, so the request's outcome changes nothing here; the preference
        // commit below does not depend on it.
        AsyncHttpClient.post("https://insole-backend.example/updateStat", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

        // commit writes synchronously and runs after the request is queued, so the local state is
        // stored whatever the server answers.
        editor.commit();
    }

    /**
     * Handles the four setting rows. Each row first asks for confirmation in an AlertDialog, and
     * only the positive button starts the work; cancel just dismisses the dialog.
     */
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.setting_data_reset_activity:
                // Marks the row as active while the reset is pending; onSDCPDataReceived sets it
                // back to btn_unactive once both sides acknowledge.
                setting_data_reset_activity.setBackgroundResource(R.drawable.btn_active);
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.reset_activity))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a ready BLE connection no packet is sent; the user is
                                // told to retry after connecting instead.
                                if(mFGBleServiceBinder.isCommunicationReadied()){
                                    loadingDialog.show();
                                    // The same packet with two zero arguments goes to each side.
                                    // The answers come back asynchronously through
                                    // onSDCPDataReceived, one per side.
                                    mFGBleServiceBinder.sendPacket(BelvirelBleService.Side.LEFT_SIDE, makeSetHealthDataPacket(0, 0));
                                    mFGBleServiceBinder.sendPacket(BelvirelBleService.Side.RIGHT_SIDE, makeSetHealthDataPacket(0, 0));
                                    // Clears the tick count and both side flags for this round, so
                                    // only acknowledgements that arrive from now on can complete
                                    // the reset.
                                    ack_waiting_count = 0;
                                    isRightOK = false;
                                    isLeftOK = false;
                                    // A cancelled java.util.Timer cannot take new tasks, so the
                                    // old one is cancelled and a new one is created for every
                                    // reset.
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    timer = new Timer();
                                    // Runs on the Timer's own thread, so dialog work is posted to
                                    // the handler. For a wait that is never completed, the dialog
                                    // is cancelled on the seventh tick, about 12 s after the
                                    // start.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (ack_waiting_count > 5) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadingDialog.cancel();
                                                    }
                                                });
                                                try {
                                                    // Cancelling from inside its own task is allowed;
                                                    // the catch just keeps a failure here from throwing
                                                    // out of the task.
                                                    timer.cancel();
                                                } catch (Exception e) {}
                                            }
                                            ack_waiting_count++;
                                        }
                                    }, 0, 2000);
                                } else {
                                    // Posted through the handler like the other UI paths; it
                                    // closes the loading dialog and shows the retry toast.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog.cancel();
                                            Toast.makeText(getActivity(), R.string.plz_try_after_conn, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

                break;
            case R.id.setting_data_reset_balance:
                // Unlike the activity reset, no packet is sent: only the two stored impulse values
                // are zeroed, although a ready connection is still required.
                setting_data_reset_balance.setBackgroundResource(R.drawable.btn_active);
                new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.reset_balance))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mFGBleServiceBinder.isCommunicationReadied()) {
                                // These pref_device keys are the same ones BackupDB copies into
                                // balance.json and RestoreDB writes back.
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getString(R.string.pref_device), Context.MODE_PRIVATE).edit();
                                editor.putInt(getString(R.string.pref_impulse_l), 0);
                                editor.putInt(getString(R.string.pref_impulse_r), 0);
                                editor.commit();
                                // Finishes synchronously, so the row is set back to inactive and
                                // confirmed right away, with no acknowledgement wait.
                                setting_data_reset_balance.setBackgroundResource(R.drawable.btn_unactive);
                                Toast.makeText(getActivity(), "Data Cleared!", Toast.LENGTH_SHORT).show();
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.cancel();
                                        Toast.makeText(getActivity(), R.string.plz_try_after_conn, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
                break;
            // Starts a backup after a warning about network use; BackupDB does the file and upload
            // work off the main thread.
            case R.id.setting_data_backup:
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.backup_title))
                        .setMessage(getString(R.string.net_alert_msg))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingDialog.show();
                                // The activity is passed as the task's Context, because
                                // doInBackground has no other way to reach the files directory or
                                // the preferences.
                                new BackupDB().execute(getActivity());
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;
            // Starts a restore after the same network warning; RestoreDB fetches the archive and
            // imports it.
            case R.id.setting_data_download:
                new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.restore_title))
                    .setMessage(getString(R.string.net_alert_msg))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingDialog.show();
                            // Both nulls land in the varargs array, which doInBackground never
                            // reads.
                            new RestoreDB().execute(null, null);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
                break;
            default:
                // Nothing to do.
        }
    }
    public void onButtonPressed(Uri uri) {
    }

    /**
     * Receives every SDCP packet from either insole. Only a device acknowledgement with the
     * expected command value counts, and the stored activity counts are reset only when both sides
     * have acknowledged.
     */
    @Override
    public void onSDCPDataReceived(BelvirelBleService.Side side, byte[] data) {
        super.onSDCPDataReceived(side, data);
        // The raw bytes are parsed by the native library; the payload object decides which kind of
        // packet arrived.
        SIJNI_SDCP_Object sdcpobj = SmartInsoleLibrary.SIJNI_parseSDCP(data, data.length);
        SIJNI_BaseObj sdcpData_obj = (SIJNI_BaseObj) sdcpobj.mSDCPDataObj;
        String data_temp = "";

        if(sdcpData_obj instanceof SIJNI_Obj_Device_Ack) {
            SIJNI_Obj_Device_Ack obj = (SIJNI_Obj_Device_Ack) sdcpData_obj;

            // data_temp is built only for the log lines below.
            data_temp += "CMD : " + ReflectionHelper.getClass(obj.mCmd) + " ";
            data_temp += "Status : " + obj.mStatus + "\n";
            // Only acknowledgements whose command value is 0x33 set a side flag; other acks pass
            // through, but they can still find both flags set by earlier acks.
            if(obj.mCmd == 0x33) {
                if (side == BelvirelBleService.Side.LEFT_SIDE) {
                    Log.d("DEVICE CLEAR", "side: LEFT data : " + data_temp);
                    isLeftOK = true;
                } else if (side == BelvirelBleService.Side.RIGHT_SIDE) {
                    Log.d("DEVICE CLEAR", "side: RIGHT data : " + data_temp);
                    isRightOK = true;
                }
            }
            if(isLeftOK && isRightOK) {
                // The flags are cleared before the database work, so a repeated acknowledgement
                // cannot run the reset twice in a row.
                isLeftOK = false;
                isRightOK = false;
                // The Realm instance is opened on the thread that delivered this callback and is
                // closed below, after either a commit or a cancel.
                Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
                try {
                    // Moves the current time to the start of the local day. For example,
                    // 14:35:10.250 becomes 00:00:00.000 of the same day, and the key that is
                    // looked up is its year-month-day string.
                    Calendar c = Calendar.getInstance(StateHelper.getCurrLocale());
                    c.setTimeInMillis(System.currentTimeMillis());
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);

                    realm.beginTransaction();
                    // If today has no ActivityCount row, findFirst yields null and the next call
                    // throws. The catch then cancels the transaction, so nothing is changed.
                    ActivityCount activityCount = realm.where(ActivityCount.class).equalTo("timestamp",
                            new SimpleDateFormat("yyyy-MM-dd", StateHelper.getCurrLocale()).format(c.getTime())).findFirst();
                    // Only the step and cycle counts and both shock values are zeroed; the row's
                    // timestamp, date and goal fields are kept.
                    activityCount.setCycle_count(0);
                    activityCount.setStep_count(0);
                    activityCount.setShock_l((byte) 0);
                    activityCount.setShock_r((byte) 0);
                    realm.commitTransaction();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("setting_data_reset", e.getMessage(), e);
                    realm.cancelTransaction();
                }

                realm.close();
                TrackingFragment.clearData();

                // All widget and dialog changes go through the main-thread handler, because this
                // callback's thread is not fixed here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.cancel();
                        setting_data_reset_balance.setBackgroundResource(R.drawable.btn_unactive);
                        setting_data_reset_activity.setBackgroundResource(R.drawable.btn_unactive);
                        Toast.makeText(getActivity(), "Data Cleared!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Exports local data to files under BACKUP, zips that folder and uploads the archive; it takes
     * the Context as its single parameter.
     */
    public class BackupDB extends AsyncTask<Context, Void, Void> {
        /**
         * Runs the whole export in one pass. Each Realm table is turned into a JSON array file,
         * the balance values become a JSON object file, the folder is compressed, and the upload
         * is handed to the HTTP client.
         */
        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];

            if (context != null) {
                // A stale BACKUP folder, for example one left by a restore, is removed and
                // recreated, so the archive holds only files from this run.
                File dir = new File(context.getFilesDir(), "BACKUP");
                if (!dir.exists()) {
                    dir.mkdirs();
                } else {
                    deleteDirectory(dir);
                    dir.mkdirs();
                }
                // The copy's result is ignored, so a missing profile image leaves profile.png out
                // of the archive without stopping the backup.
                imgCopy(createImageFile(context), new File(dir, "profile.png"));

                // Opened on the background thread and closed on the same thread after the last
                // table is read, as Realm instances are tied to the thread that opens them.
                Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(context));
                // A record whose fields fail to serialize is logged and skipped; the other records
                // still go into the array.
                JSONArray missionData = new JSONArray();
                RealmResults<MissionData> results1 = realm.where(MissionData.class).findAll();
                for(MissionData u : results1) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", u.getId());
                        jsonObject.put("category", u.getCategory());
                        jsonObject.put("title", u.getTitle());
                        jsonObject.put("condition", u.getCondition());
                        jsonObject.put("duration", u.getDuration());
                        jsonObject.put("point", u.getPoint());
                        missionData.put(jsonObject);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        Log.e("USERDATA JSON", e.getMessage(), e);
                    }
                }
                // These file names are the ones RestoreDB reads, so changing one here breaks the
                // restore of that table.
                createJSONFile(missionData, new File(dir, "missionData.json"));

                JSONArray impulseData = new JSONArray();
                RealmResults<ImpulseData> results2 = realm.where(ImpulseData.class).findAll();
                for(ImpulseData u : results2) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("timestamp", u.getTimestamp());
                        // Dates are stored as epoch milliseconds, so the JSON holds longs rather
                        // than formatted strings.
                        jsonObject.put("date", u.getDate().getTime());
                        jsonObject.put("shock_l", u.getShock_l());
                        jsonObject.put("shock_r", u.getShock_r());
                        impulseData.put(jsonObject);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        Log.e("USERDATA JSON", e.getMessage(), e);
                    }
                }
                createJSONFile(impulseData, new File(dir, "impulseData.json"));

                JSONArray exerciseData = new JSONArray();
                RealmResults<ExerciseData> results3 = realm.where(ExerciseData.class).findAll();
                for(ExerciseData u : results3) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("date", u.getDate().getTime());
                        jsonObject.put("excercise", u.getExcercise());
                        jsonObject.put("workTime", u.getWorkTime());
                        jsonObject.put("difficulty", u.getDifficulty());
                        exerciseData.put(jsonObject);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        Log.e("USERDATA JSON", e.getMessage(), e);
                    }
                }
                createJSONFile(exerciseData, new File(dir, "exerciseData.json"));

                JSONArray activityCount = new JSONArray();
                RealmResults<ActivityCount> results4 = realm.where(ActivityCount.class).findAll();
                for(ActivityCount u : results4) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("timestamp", u.getTimestamp());
                        jsonObject.put("date", u.getDate().getTime());
                        jsonObject.put("step_count", u.getStep_count());
                        jsonObject.put("cycle_count", u.getCycle_count());
                        jsonObject.put("shock_l", u.getShock_l());
                        jsonObject.put("shock_r", u.getShock_r());
                        jsonObject.put("goal", u.getGoal());
                        jsonObject.put("successGoal", u.isSuccessGoal());
                        activityCount.put(jsonObject);
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        Log.e("USERDATA JSON", e.getMessage(), e);
                    }
                }
                createJSONFile(activityCount, new File(dir, "activityCount.json"));
                realm.close();

                // The JSON keys are the preference key strings themselves, which lets RestoreDB
                // look each value up with the same resource string.
                JSONObject balance = new JSONObject();
                try {
                    SharedPreferences p = context.getSharedPreferences(getString(R.string.pref_device), Context.MODE_PRIVATE);
                    balance.put(getString(R.string.pref_impulse_l), p.getInt(getString(R.string.pref_impulse_l), 0));
                    balance.put(getString(R.string.pref_impulse_r), p.getInt(getString(R.string.pref_impulse_r), 0));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    Log.e("USERDATA JSON", e.getMessage(), e);
                }
                createJSONFile(balance, new File(dir, "balance.json"));

                // If the user ID cannot be read, the loading dialog is dismissed and the task ends
                // without uploading.
                RequestParams requestParams = new RequestParams();
                try {
                    requestParams.put("user", StateHelper.getUserID());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("ERR", e.getMessage(), e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                    return null;
                }
                try {
                    // The third argument is the user ID stored in the social-login preferences, or
                    // a fixed fallback when absent; RestoreDB passes the same value to decompress,
                    // so both sides must agree for a restore to open the archive.
                    File upload=ZipUtil.compress(dir, new File(context.getFilesDir(), "BACKUP.zip"), oAuth.getString(context.getString(R.string.pref_userID), "asdf"));
                    // Logs the SHA-256 digest of the archive that is about to be sent.
                    Log.e("ZIP FILE DIGEST", DigestUtils.extractFileHashSHA256(upload));
                    requestParams.put("DB", upload);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                    return null;
                }

                // Callbacks are delivered on the main looper. The loading dialog stays up until
                // one of them dismisses it, whatever onPostExecute does.
                AsyncHttpClient.post("backup/upload", requestParams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Success shows a "done" dialog whose OK button only closes it.
                        Log.d("HTTP ", new String(responseBody));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.done))
                                        .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .create()
                                        .show();

                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The body may be null on failure, so it is logged only when present; the
                        // status code and the error are always logged.
                        if (responseBody != null)
                            Log.d("HTTP ", new String(responseBody));
                        Log.d("HTTP ", "STAT : " + statusCode);
                        Crashlytics.logException(error);
                        Log.e("HTTP ", error.getMessage(), error);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
            }
            return null;
        }

        /**
         * Adds nothing beyond the superclass; the dialog is closed by the HTTP callbacks.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Downloads the user's archive, unpacks it into BACKUP and loads its contents into Realm, the
     * device preferences and the profile image path.
     */
    public class RestoreDB extends AsyncTask<Void, Void, Void> {

        /**
         * Only sends the download request; all file and database work happens in onSuccess.
         */
        @Override
        protected Void doInBackground(Void... params) {

            RequestParams re = new RequestParams();
            // The user ID is taken the same way as in the notification update.
            re.put("user", Integer.toString(UserDataUtil.getUserId()));

            AsyncHttpClient.get("backup/download", re, new AsyncHttpResponseHandler(Looper.getMainLooper())
            {
                // Runs on the main looper. It writes the response to temp.zip, decompresses it
                // into a fresh BACKUP folder and imports each file in turn, recording any failure
                // in result.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Any step that fails turns the closing dialog's "done" into "failed"
                    int result = R.string.done;
                    try {
                        // getActivity is used through the whole callback, so the fragment must
                        // still be attached when the download finishes.
                        File dir = new File(getActivity().getFilesDir(), "BACKUP");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }else {
                            deleteDirectory(dir);
                            dir.mkdirs();
                        }
                        // The downloaded bytes are written to temp.zip in the files directory
                        // before decompression.
                        String path = getActivity().getFilesDir()+"/temp.zip";
                        File newF = new File(path);
                        FileOutputStream fos = new FileOutputStream(newF);
                        fos.write(responseBody);
                        fos.close();
                        // Decompression uses the same stored user ID as BackupDB's compress call;
                        // the returned folder is checked before anything is imported.
                        File decomped = ZipUtil.decompress(newF.getAbsolutePath(), dir.getAbsolutePath(), oAuth.getString(getString(R.string.pref_userID), "asdf"));
                        if(decomped.exists()) {
                            Log.d("HTTP ZIP", "EXISTS");

                            // Lists each extracted file's path, size and modification time in the
                            // log.
                            for (File f : decomped.listFiles()) {
                                Log.d( "HTTP ZIP FILE", "a\nPATH : "+ f.getPath()+"\nNAME : "+
                                        f.getName()+"\nSIZE : "+ f.length() + "\nLAST MODI : " + new Date(f.lastModified()));
                            }
                            // The reverse of the backup copy: the archived profile.png replaces
                            // the one in the files directory.
                            imgCopy(new File(decomped, "profile.png"), createImageFile(getActivity()));
                            Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));

                            // Each table gets its own transaction, so a bad or missing file
                            // cancels only that table's import while the others are still
                            // committed.
                            try{
                                realm.beginTransaction();
                                File file = new File(decomped, "missionData.json");
                                FileInputStream in = new FileInputStream(file);
                                // createAllFromJson inserts the records from the file as new
                                // objects.
                                realm.createAllFromJson(MissionData.class, in);
                                in.close();
                                realm.commitTransaction();
                            }catch(Exception e){
                                Crashlytics.logException(e);
                                Log.e("ERR", e.getMessage(), e);
                                realm.cancelTransaction();
                                result = R.string.failed;
                            }

                            try{
                                realm.beginTransaction();
                                File file = new File(decomped, "impulseData.json");
                                FileInputStream in = new FileInputStream(file);
                                realm.createAllFromJson(ImpulseData.class, in);
                                in.close();
                                realm.commitTransaction();
                            }catch(Exception e){
                                Crashlytics.logException(e);
                                Log.e("ERR", e.getMessage(), e);
                                realm.cancelTransaction();
                                result = R.string.failed;
                            }

                            try{
                                realm.beginTransaction();
                                File file = new File(decomped, "exerciseData.json");
                                FileInputStream in = new FileInputStream(file);
                                realm.createAllFromJson(ExerciseData.class, in);
                                in.close();
                                realm.commitTransaction();
                            }catch(Exception e){
                                Crashlytics.logException(e);
                                Log.e("ERR", e.getMessage(), e);
                                realm.cancelTransaction();
                                result = R.string.failed;
                            }

                            try{
                                realm.beginTransaction();
                                File file = new File(decomped, "activityCount.json");
                                FileInputStream in = new FileInputStream(file);
                                // Unlike the three tables above, ActivityCount uses
                                // createOrUpdateAllFromJson, which updates existing rows with
                                // matching primary keys instead of only inserting.
                                realm.createOrUpdateAllFromJson(ActivityCount.class, in);
                                in.close();
                                realm.commitTransaction();
                            }catch(Exception e){
                                Crashlytics.logException(e);
                                Log.e("ERR", e.getMessage(), e);
                                realm.cancelTransaction();
                                result = R.string.failed;
                            }
                            // Closed here, before the preferences step, so the Realm instance is
                            // not held during the remaining work.
                            realm.close();

                            try{
                                // Parsed with Gson, then re-serialized into an org.json object;
                                // getInt throws if a key is missing, which marks the restore as
                                // failed.
                                JsonParser parser = new JsonParser();
                                File file = new File(decomped, "balance.json");
                                FileReader fileReader = new FileReader(file);
                                JsonElement jsonElement = parser.parse(fileReader);
                                fileReader.close();
                                String json = new Gson().toJson(jsonElement);
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(json);
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getString(R.string.pref_device), Context.MODE_PRIVATE).edit();
                                editor.putInt(getString(R.string.pref_impulse_l), jsonObject.getInt(getString(R.string.pref_impulse_l)));
                                editor.putInt(getString(R.string.pref_impulse_r), jsonObject.getInt(getString(R.string.pref_impulse_r)));
                                editor.commit();
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                                Log.e("ERR", e.getMessage(), e);
                                result = R.string.failed;
                            }
                        } else {
                            // A missing extraction folder skips every import and reports failure.
                            Log.d("HTTP ZIP", "NOT EXISTS");
                            result = R.string.failed;
                        }

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("HTTP FILE DOWN", e.getMessage(), e);
                        result = R.string.failed;
                    }
                    // Copied into a final variable so the posted Runnable can read the outcome.
                    final int title = result;

                    // A single closing dialog shows "done" or "failed" for the whole restore.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            new AlertDialog.Builder(getContext())
                                    .setTitle(getString(title))
                                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create()
                                    .show();

                        }
                    });
                }

                // A failed download only logs and dismisses the loading dialog; no dialog tells
                // the user the outcome.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if(responseBody != null)
                        Log.d("HTTP ", new String(responseBody));
                    Log.d("HTTP ", "STAT : " + statusCode);
                    Crashlytics.logException(error);
                    Log.e("HTTP ", error.getMessage(), error);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Copies one file to another and reports success as a boolean that the callers here ignore;
     * any exception, such as a missing source, is logged and gives false.
     */
    private static boolean imgCopy(File file_old, File file_new){
        try
        {
            FileInputStream fis = new FileInputStream(file_old);    //읽을파일
            FileOutputStream newfos = new FileOutputStream(file_new);    //복사할파일
            // Holds one byte value per read, from 0 to 255.
            int readcount=0;

            while((readcount = fis.read()) != -1){  //읽을께 없을때까지. -1은 파일의 끝을 말함.
                newfos.write(readcount);
            }

            fis.close();
            newfos.close();
            return true;
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);
            Log.e("FILE", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Only builds the path files/profile.png; no file is created, so backup and restore both refer
     * to this fixed location.
     */
    private static File createImageFile(Context context) {
        File file;
        try {
            // Create an image file name
            String imageFileName = "profile.png";
            File storageDir = context.getFilesDir();
            file = new File(storageDir + "/" + imageFileName);
            Log.d("MAKE FILE contentUri", file.getPath());
            return file ;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("FILE", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Overwrites the target with the array's text in one write, logs that text, and returns false
     * after logging any I/O error.
     */
    private static boolean createJSONFile(JSONArray jsonArray, File target){
        try
        {
            BufferedWriter bfw = new BufferedWriter(new FileWriter(target));
            Log.d("JSON ARR toString", jsonArray.toString());
            bfw.write(jsonArray.toString());
            bfw.close();

            return true;
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);
            Log.e("FILE", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Same as the array version, used for the balance object.
     */
    private static boolean createJSONFile(JSONObject jsonObject, File target){
        try
        {
            BufferedWriter bfw = new BufferedWriter(new FileWriter(target));
            Log.d("JSON ARR toString", jsonObject.toString());
            bfw.write(jsonObject.toString());
            bfw.close();

            return true;
        }
        catch(Exception e)
        {
            Crashlytics.logException(e);
            Log.e("FILE", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Deletes a folder depth-first: files first, then each subfolder recursively, and finally the
     * folder itself.
     */
    public static boolean deleteDirectory(File path) {
        boolean result = false;
        if (path.exists()) {
            File[] files = path.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
            // The return value reflects only the top folder's deletion; a path that does not exist
            // returns false without touching anything.
            result = path.delete();
        }
        return result;
    }
}
