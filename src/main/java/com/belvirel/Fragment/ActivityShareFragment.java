/*
 * Shows the latest stored activity counts (steps, cycles and their total) with a dial chart
 * measured against the user's daily goal, and offers a share menu action. Sharing draws the
 * fragment's view into a PNG under Pictures/Screenshots and sends it through an ACTION_SEND
 * chooser started with request code 200. When that request returns, it reports mission 3 to the
 * server once per computed month key, stores the key under "lastShare" only when the request
 * succeeds, and then swaps in TrackingFragment. Realm is opened and closed within onCreateView,
 * and only primitive copies of the record outlive it.
 */
package com.belvirel.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.Graph.DialChartRenderer;
import com.belvirel.Helper.Graph.DialChartView;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BaseFragment;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;

@Deprecated
public class ActivityShareFragment extends BaseFragment {
    private View rootView;
    private LinearLayout cont;
    private Handler handler=new Handler();
    /**
     * Takes no arguments; all shown values are read from Realm and preferences when the view is
     * built.
     */
    public static ActivityShareFragment newInstance() {
        ActivityShareFragment fragment = new ActivityShareFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_activity_share, container, false);
        FacebookSdk.sdkInitialize(getActivity());
        TextView note = (TextView) rootView.findViewById(R.id.tracking_note);
        TextView share_count = (TextView) rootView.findViewById(R.id.share_count);
        TextView share_step = (TextView) rootView.findViewById(R.id.share_step);
        TextView share_cycle = (TextView) rootView.findViewById(R.id.share_cycle);
        // This Realm instance lives only for this method, and values are copied into plain ints
        // before it is closed at the end.
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        // Falls back to the app name whenever reading the user's note throws.
        try {
            note.setText(UserDataUtil.getNote());
        } catch (Exception e) {
            note.setText(getString(R.string.app_name));
        }
        int step = 0, cycle = 0;

        RealmResults<ActivityCount> realmResults = realm.where(ActivityCount.class).findAll();
        // Sorted by date, newest first, before first() supplies the counts; if reading that record
        // throws, for example with no records, step and cycle stay 0 and a toast reports missing
        // data.
        realmResults.sort("date", Sort.DESCENDING);
        try {
            ActivityCount activityCount = realmResults.first();
            step = activityCount.getStep_count();
            cycle = activityCount.getCycle_count();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("NO DB", e.getMessage(), e);
            Toast.makeText(getActivity(), getString(R.string.no_activity_data), Toast.LENGTH_LONG).show();
        }
        // The total shown and charted is steps plus cycles; for example, 3000 steps and 500 cycles
        // give 3500.
        share_count.setText(Integer.toString(step + cycle));
        share_step.setText(Integer.toString(step));
        share_cycle.setText(Integer.toString(cycle));
        FrameLayout graph = (FrameLayout) rootView.findViewById(R.id.graph);
        DialChartRenderer dialChartRenderer = new DialChartRenderer();
        dialChartRenderer.setMode(DialChartRenderer.Mode.ACTIVITY, getActivity());
        DialChartView dialChartView = null;
        // pref_goal stores a zero-based count of thousands: the default 9 gives (9 + 1) * 1000 =
        // 10000, and a stored 4 gives 5000.
        int goal = (getActivity().getSharedPreferences(getString(R.string.pref_default),0).getInt(getString(R.string.pref_goal), 9) + 1) * 1000;
        try {
            dialChartView = new DialChartView(getActivity(), dialChartRenderer);
            dialChartView.setValue(goal, step + cycle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("DIAL CHART", e.getMessage(), e);
        }
        graph.addView(dialChartView);
        cont=(LinearLayout)rootView.findViewById(R.id.cont);
        // Closed after all reads, since only primitive copies of the record are used past this
        // point.
        realm.close();
        return rootView;
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Renders the fragment's current view into an ARGB bitmap of the same size, over a
            // grey fill so that transparent areas are not left clear in the PNG.
            Bitmap bm = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            c.drawColor(Color.parseColor("#EAEAEA"));
            rootView.draw(c);
            try {
                Uri selectedImage = createImageFile(bm);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addCategory(Intent.CATEGORY_DEFAULT);
                share.putExtra(Intent.EXTRA_SUBJECT, "Feet Guider");
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, selectedImage);
                // Request code 200 is the value onActivityResult checks before crediting the
                // share.
                startActivityForResult(share, 200);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("FILE", e.getMessage(), e);
                Toast.makeText(getActivity(), "FILE ERROR", Toast.LENGTH_SHORT).show();
            }
        }
        // Every item, including share, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Writes the bitmap as a PNG to Pictures/Screenshots/belviRel_activity.png, overwriting the
     * previous share, and returns a file Uri for the share intent. An IOException reaches the
     * caller's catch, which shows FILE ERROR.
     */
    private Uri createImageFile(Bitmap bm) throws IOException {
        // Create an image file name

        File root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        String file = "/Screenshots/belviRel_activity.png";
        File temp = new File(root, file);
        temp.getParentFile().mkdirs();
        FileOutputStream out1 = new FileOutputStream(temp);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out1);
        Log.d("share temp", temp.getAbsolutePath());
        out1.close();
        return Uri.fromFile(temp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for request 200 whatever the result code is, so returning from the chooser without
        // sending still counts as a share.
        if (requestCode == 200) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Log.d("lastShare", new SimpleDateFormat("yyyy-MM-dd hh:mm ss SS", Locale.KOREA).format(calendar.getTime()));
            final SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.pref_default),0);
            // A day of 0 rolls back to the last day of the previous month, and the zeroed time
            // fields make it midnight. Every share within one calendar month therefore yields the
            // same key, and the date sent is that earlier day.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Log.d("lastShare", new SimpleDateFormat("yyyy-MM-dd hh:mm ss SS", Locale.KOREA).format(calendar.getTime()));
            // Reports the mission only when this key differs from the stored lastShare, which
            // reads as 0 if it was never stored.
            if(preferences.getLong("lastShare",0)!=calendar.getTimeInMillis()){
                RequestParams rq=new RequestParams();
                rq.put("missionID",3);
                rq.put("date",new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(calendar.getTime()));
                AsyncHttpClient.post("mission/complete", rq, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d("HTTP", new String(responseBody));
                        // The key is stored only on success, so a failed request is tried again on
                        // the next share in the same month.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("lastShare", calendar.getTimeInMillis());
                        editor.commit();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // responseBody may be null on failure, and the resulting
                        // NullPointerException is logged rather than thrown.
                        try {
                            Log.d("HTTP", new String(responseBody));
                        } catch (NullPointerException npe) {
                            Crashlytics.logException(npe);
                            Log.e("HTTP", npe.getMessage(), npe);
                        }
                        Crashlytics.logException(error);
                        Log.e("HTTP", error.getMessage(), error);
                    }
                });
            }
            // Switches to TrackingFragment right away, without waiting for the mission request to
            // finish.
            MainActivity.setFrag(getFragmentManager(),TrackingFragment.newInstance());
        }
    }
}
