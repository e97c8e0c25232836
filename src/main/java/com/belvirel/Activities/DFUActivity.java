/*
 * Runs a firmware update for a left and right device pair. On creation it loads the current and
 * server firmware versions and both device addresses and names from StateHelper, fills the screen,
 * and requests the latest firmware over HTTP. The response bytes are written to firm.hex in the
 * app's files directory, and only after that write succeeds is FGDfuService bound; the connection
 * callback registers this activity and starts the update on both addresses. Service callbacks are
 * posted to a main-thread handler before they touch views. An error state opens a dialog to
 * restart or leave, and the completed state opens a dialog that closes the screen.
 */
package com.belvirel.Activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.DFU.DFUStates;
import com.belvirel.Helper.DFU.FGDfuService;
import com.belvirel.Helper.DFU.FGDfuServiceCallback;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BaseActivity;
import com.belvirel.Helper.Util.HorizontalProgressBar;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.apache.http.Header;

public class DFUActivity extends BaseActivity implements FGDfuServiceCallback {

    private static final int SELECT_FILE_REQ = 1;
    private static final int SELECT_INIT_FILE_REQ = 2;
    private static final int PERMISSION_REQ = 25;
    private static final int ENABLE_BT_REQ = 0;
    /**
     * Created in onCreate, so it posts to the main thread; every service callback and the download
     * result go through it before touching views.
     */
    private Handler mHandler;
    private SharedPreferences mPrefDevice;

    private String mCurrVersion;
    private String mNewVersion;
    private int mCurrSide;
    private String mLeftDeviceAddress, mRightDeviceAddress;
    private String mLeftDeviceName, mRightDeviceName;
    private TextView mTvCurrVersion, mTvNewVersion;
    private TextView mTvDeviceNameLeft, mTvDeviceNameRight;
    private TextView mTvDeviceStatusLeft, mTvDeviceStatusRight;
    private TextView mTvDFUProgress;
    private HorizontalProgressBar mHorizontalProgressBar;

    /**
     * Stays null until onServiceConnected, which is why onResume and onPause check it first.
     */
    private FGDfuService.LocalBinder mFGDFUServiceBinder;
    /**
     * Set only in connToService, so onDestroy treats a non-null value as proof that bindService
     * was called.
     */
    private Intent mFGDFUServiceIntent;
    private static final int LEFT_SIDE = 0;
    private static final int RIGHT_SIDE = 1;
    /**
     * Read by the runnable posted in onFirmDownComplete, so a download that finishes after
     * onDestroy does not bind the service.
     */
    private boolean mDestroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);

        mHandler = new Handler();

        mCurrVersion = StateHelper.getDFUFirmVersion();
        mNewVersion = StateHelper.getServerFirmVersion();

        mLeftDeviceAddress = StateHelper.getLeftDFUAddress();
        mRightDeviceAddress = StateHelper.getRightDFUAddress();
        Log.e("DFUDeviceAddress","left:"+mLeftDeviceAddress+"  Right:"+mRightDeviceAddress);

        mLeftDeviceName = StateHelper.getLeftDFUName();
        mRightDeviceName = StateHelper.getRightDFUName();

        // Must run after the fields above are loaded, because setGUI copies them into the text
        // views.
        setGUI();

        // getFirmFileHandler is a field initializer, so it already exists when onCreate runs this
        // request.
        AsyncHttpClient.get("getLatestFirmware", null, getFirmFileHandler);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        // Re-registers the callback removed in onPause and applies the service's current state, so
        // progress made while paused appears on return.
        super.onResume();
        if (mFGDFUServiceBinder != null) {
            mFGDFUServiceBinder.registerCallback(this);
            setStates(mFGDFUServiceBinder.getState());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFGDFUServiceBinder != null) {
            // Hands the binder null in place of this activity, paired with the re-registration in
            // onResume.
            mFGDFUServiceBinder.registerCallback(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // the service is only bound once the firmware download has finished
        if (mFGDFUServiceIntent != null) {
            unbindService(mFGDFUServiceConn);
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is ignored on this screen
        return;
    }

    /**
     * Called from the HTTP success path; the destroyed check happens when the posted runnable
     * runs, not when the download ends.
     */
    private void onFirmDownComplete() {
        Log.e("DFUActivity", "onFirmDownComplete");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    connToService();
                }
            }
        });
    }

    /**
     * Both device states start as ready and the progress text as its initial string until the
     * service reports a state.
     */
    void setGUI() {
        mTvCurrVersion = (TextView) findViewById(R.id.tv_dfu_curr_version);
        mTvNewVersion = (TextView) findViewById(R.id.tv_dfu_new_version);
        mTvDeviceNameLeft = (TextView) findViewById(R.id.tv_dfu_device_name_left);
        mTvDeviceNameRight = (TextView) findViewById(R.id.tv_dfu_device_name_right);
        mTvDeviceStatusLeft = (TextView) findViewById(R.id.tv_dfu_device_state_left);
        mTvDeviceStatusRight = (TextView) findViewById(R.id.tv_dfu_device_state_right);
        mTvDFUProgress = (TextView) findViewById(R.id.tv_dfu_progress);

        mTvCurrVersion.setText(mCurrVersion);
        mTvNewVersion.setText(mNewVersion);
        mTvDeviceNameLeft.setText(mLeftDeviceName);
        mTvDeviceNameRight.setText(mRightDeviceName);
        mTvDeviceStatusLeft.setText(R.string.dfu_device_state_ready);
        mTvDeviceStatusRight.setText(R.string.dfu_device_state_ready);
        mTvDFUProgress.setText(R.string.dfu_progress_init);

        FrameLayout fl_Progressbar = (FrameLayout) findViewById(R.id.flayout_dfu_progressbar);
        // The progress bar is built in code and added to the frame from the layout, so the layout
        // holds only its container.
        mHorizontalProgressBar = new HorizontalProgressBar(this);
        fl_Progressbar.addView(mHorizontalProgressBar);

        // For Japanese, six text views are set to 16 sp, since TextView.setTextSize(float) takes
        // scaled pixels.
        if (StateHelper.getCurrLocale().getLanguage().equals(Locale.JAPAN.getLanguage())) {
            ((TextView) findViewById(R.id.tv_dfu_device_state_left)).setTextSize(16.0f);
            ((TextView) findViewById(R.id.tv_dfu_device_state_right)).setTextSize(16.0f);
            ((TextView) findViewById(R.id.tv_dfu_new_version)).setTextSize(16.0f);
            ((TextView) findViewById(R.id.tv_dfu_curr_version)).setTextSize(16.0f);
            ((TextView) findViewById(R.id.tv_dfu_new_version_lable)).setTextSize(16.0f);
            ((TextView) findViewById(R.id.tv_dfu_curr_version_lable)).setTextSize(16.0f);
        }
    }

    /**
     * Built with the main looper, so onSuccess and onFailure run on the main thread.
     */
    private AsyncHttpResponseHandler getFirmFileHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                //read the response and write into the file
                String firmFileName = "firm.hex";
                File storageDir = DFUActivity.this.getFilesDir();
                // Fixed name in the private files directory, so each download overwrites the
                // previous firmware file.
                final File firmFile = new File(storageDir + "/" + firmFileName);

                Log.d("MAKE FILE contentUri", firmFile.getPath());

                FileOutputStream fos = new FileOutputStream(firmFile);
                // The stream is closed in finally even when write throws; that exception is then
                // caught below.
                try {
                    fos.write(responseBody);
                } finally {
                    fos.close();
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("FILE", e.getMessage(), e);
                // Any write error goes to onFailure with the original status, which shows the
                // failure toast and finishes; the return keeps onFirmDownComplete from running.
                onFailure(statusCode, headers, responseBody, e);
                return;
            }

            onFirmDownComplete();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DFUActivity.this, getString(R.string.dfu_firm_down_failed), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; a thrown exception is only
     * logged, leaving the screen without a service.
     */
    private void connToService() {
        mFGDFUServiceIntent = new Intent(this, FGDfuService.class);
        Log.e("DFUActivity", "connToService");
        try {
            bindService(mFGDFUServiceIntent, mFGDFUServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e){
            Crashlytics.logException(e);
            Log.e("DFUActivity ERR",e.getMessage(),e);
        }
    }

    private ServiceConnection mFGDFUServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder returned by FGDfuService is its LocalBinder.
            mFGDFUServiceBinder = (FGDfuService.LocalBinder) service;
            // Registering before startDFU lets the first state changes of this run reach the
            // activity.
            mFGDFUServiceBinder.registerCallback(DFUActivity.this);
            mFGDFUServiceBinder.startDFU(mLeftDeviceAddress, mRightDeviceAddress, 45000L);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mFGDFUServiceBinder keeps its last value.
            Log.i("DBG | DFUActivity", "onServiceDisconnected");
        }

    };

    @Override
    public void onScanning() {
    }

    /**
     * Posted through mHandler so setStates touches views on the main thread regardless of the
     * caller's thread.
     */
    @Override
    public void onStateChanged(final DFUStates states) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setStates(states);
            }
        });
    }

    @Override
    public void onProgressChanged(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalProgressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showError();
            }
        });
    }

    /**
     * Maps the state code to status texts and the progress bar. For example, code 5 with progress
     * 30 sets left to completed, right to updating and the bar to 30. Any code other than 4, 5, 6
     * or -1 resets both sides to ready and the progress text to its initial string.
     */
    private void setStates(final DFUStates states) {
        switch (states.getState()) {

            case 4:    //left
                mHorizontalProgressBar.setProgress(states.getProgress());
                mTvDeviceStatusLeft.setText(R.string.dfu_device_state_updating);
                mTvDeviceStatusRight.setText(R.string.dfu_device_state_ready);
                mTvDFUProgress.setText(R.string.dfu_progress_updating_left);
                break;
            case 5:   //right

                mHorizontalProgressBar.setProgress(states.getProgress());
                mTvDeviceStatusLeft.setText(R.string.dfu_device_state_completed);
                mTvDeviceStatusRight.setText(R.string.dfu_device_state_updating);
                mTvDFUProgress.setText(R.string.dfu_progress_updating_right);
                break;
            case 6:    //complete
                mHorizontalProgressBar.setProgress(states.getProgress());
                mTvDeviceStatusLeft.setText(R.string.dfu_device_state_completed);
                mTvDeviceStatusRight.setText(R.string.dfu_device_state_completed);
                mTvDFUProgress.setText(R.string.dfu_progress_completed);
                showCompleted();
                break;
            case -1:    //error
                showError();
                break;
            default:
                mHorizontalProgressBar.setProgress(states.getProgress());
                mTvDeviceStatusLeft.setText(R.string.dfu_device_state_ready);
                mTvDeviceStatusRight.setText(R.string.dfu_device_state_ready);
                mTvDFUProgress.setText(R.string.dfu_progress_init);
                break;
        }

        // Applies the state's progress whichever case ran, including the error case, which sets no
        // progress itself.
        mHorizontalProgressBar.setProgress(states.getProgress());
    }

    /**
     * Shared by both buttons of the restart dialog; each click first vibrates for 40 ms.
     */
    DialogInterface.OnClickListener mRestartDFUOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(40);
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Restarts the update on the same two addresses with the same 45000L argument
                    // used on first connection.
                    mFGDFUServiceBinder.startDFU(mLeftDeviceAddress, mRightDeviceAddress, 45000L);
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    DFUActivity.this.finish();
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    break;

                default:
                    // Only the negative and positive buttons are set on the dialog using this
                    // listener, so any other code throws here.
                    throw new IllegalStateException("what the button?");
            }
        }
    };

    /**
     * Not cancelable, so the user must choose between restarting and leaving the screen.
     */
    private void showError() {
        AlertDialog dfuErrorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.no_bluetooth)
                .setTitle(R.string.dfu_restart_uploading_title)
                .setMessage(R.string.dfu_restart_uploading_message)
                .setNegativeButton(R.string.cancel, mRestartDFUOnClickListener)
                .setPositiveButton(R.string.ok, mRestartDFUOnClickListener)
                .setCancelable(false)
                .create();
        dfuErrorDialog.show();
    }

    /**
     * Shown when state 6 arrives; its only button dismisses the dialog and finishes the activity.
     */
    private void showCompleted() {

        AlertDialog noBTDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dfu_completed_title)
                .setMessage(R.string.dfu_completed_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        DFUActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .create();
        noBTDialog.show();
    }
}
