/*
 * Shows a ranking page in a WebView. The page is fetched as HTML by a POST to a locale-chosen
 * path, with the device ID and user ID as parameters. On success, root-relative src and href links
 * are rewritten to absolute ones, a copy is written to app storage, and the markup is loaded into
 * the WebView. A reply beginning with a tab and -11 goes to postLogin, which logs in again and
 * hands a new RankingFragment to MainActivity.setFrag. The help dialog opens once automatically,
 * tracked by a preference flag, and afterwards from the options menu.
 */
package com.belvirel.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.Dialogs.HelpDialog;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.Clients.CustomChromeClient;
import com.belvirel.Helper.Clients.CustomWebView;
import com.belvirel.Helper.State.NetworkChecker;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.Header;

public class RankingFragment extends BTBaseFragment {
    /**
     * Argument keys written by newInstance and copied into mParam1 and mParam2 by onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private RelativeLayout help_page;

    private OnFragmentInteractionListener mListener;

    /**
     * Returns the binder that MainActivity holds in a static field.
     */
    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RankingFragment.
     */
    public static RankingFragment newInstance(String param1, String param2) {
        // postLogin calls this with two empty strings, so both params become "".
        RankingFragment fragment = new RankingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RankingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ranking request below is sent whatever this check finds.
        NetworkChecker.isNetworkStat(getActivity());

        SharedPreferences prefs = getActivity()
                .getSharedPreferences( getString(R.string.pref_default), Context.MODE_PRIVATE);
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd", StateHelper.getCurrLocale());

        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_Ranking));

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.webview_progress);

        WebView webView = (WebView) view.findViewById(R.id.webview);

        // Both clients are set before any markup is loaded, so they apply to the first page and to
        // any links followed from it.
        CustomChromeClient customChromeClient = new CustomChromeClient(getActivity());
        CustomWebView customWebView = new CustomWebView(getActivity());
        webView.setWebChromeClient(customChromeClient);
        webView.setWebViewClient(customWebView);

        // JavaScript in the loaded markup runs only because of this setting; WebView keeps it off
        // by default.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the phone-state permission. The ID is sent as uuid with an F-
        // prefix, for example F-123456, and a null ID becomes the text F-null through string
        // concatenation.
        String deviceId = tManager.getDeviceId();

        RequestParams requestParams = new RequestParams();
        requestParams.put("uuid", "F-"+deviceId);
        requestParams.put("_tmp_", "");
        requestParams.put("user", Integer.toString( UserDataUtil.getUserId() ));


        // Ranking page language follows the current locale: Korean, Japanese, otherwise English
        String url = "ranking/index2/language/en";
        // Korean is tested first, so ko_JP gets the Korean path. en_KR also gets it through the
        // country test. ja_US and en_JP get the Japanese path, and a locale such as fr_FR keeps
        // the English one.
        if( ( StateHelper.getCurrLocale().getLanguage().equals( Locale.KOREA.getLanguage() ) ||
                StateHelper.getCurrLocale().getCountry().equals( Locale.KOREA.getCountry() ) ) ){
            url = "ranking";
        } else if( StateHelper.getCurrLocale().getLanguage().equals( Locale.JAPANESE.getLanguage() ) ||
                StateHelper.getCurrLocale().getCountry().equals( Locale.JAPAN.getCountry() ) ) {
            url = "ranking/index2/language/ja";
        }
        AsyncHttpClient.post( url, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                Log.d("HTTP PROGRESS", "bytesWritten : " + bytesWritten +" totalSize : " + totalSize );
                // The bar receives the raw byte count cast to int, measured against the bar's own
                // maximum; totalSize is only logged.
                progressBar.setProgress((int)bytesWritten);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                // The bar is hidden before parsing, so it disappears even when the body cannot be
                // shown.
                progressBar.setVisibility(View.GONE);
                try {
                    String body = new String(responseBody);
                    Log.d("body", "" + body);
                    // In this case nothing is loaded, and the WebView stays empty until
                    // postLogin's success swaps the fragment.
                    if (body.startsWith("\t-11")) {
                        body = body.replace("\t","");
                        // Session expired: log in again
                        postLogin();
                    } else {

                        // Make root-relative resource links absolute
                        body = body.replaceAll("src=\"/", "src=\"https://api.stepmate.example/");
                        // The patterns contain no regex metacharacters, so replaceAll matches them
                        // literally. A link such as src="/img/a.png" gets the API host put in
                        // front of its path.
                        body = body.replaceAll("href=\"/", "href=\"https://api.stepmate.example/");

                        String myData = body;

                        // The copy goes to a Blog folder under the app's private files directory.
                        // mkdir creates only that last level, which is enough because getFilesDir
                        // already exists.
                        String path = webView.getContext().getFilesDir().toString() + "/Blog";

                        String fileName = "TestRanking.html";

                        File myFile;

                        File myDir = new File(path);

                        if (myDir.exists() == false)
                            myDir.mkdir();

                        // The file name is fixed, so each successful load overwrites the previous
                        // copy.
                        myFile = new File(myDir, fileName);

                        FileOutputStream fos;
                        // A write failure is only printed; the page is still loaded into the
                        // WebView below.
                        try {
                            fos = new FileOutputStream(myFile);
                            fos.write(myData.getBytes());
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        Log.d("body2", "" + body);
                        // With a null base URL, relative paths have nothing to resolve against,
                        // which is why root-relative links were made absolute above.
                        webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
                    }
                } catch (Exception e) {
                    // Any other failure, such as a null body making new String throw, is sent to
                    // Crashlytics and leaves the WebView empty.
                    Crashlytics.logException(e);
                }

            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                // 서버에서 로딩 실패했을 경우
                progressBar.setVisibility(View.GONE);

                String body1;
                try {
                    // Shows whatever error page the server returned, with links rewritten the same
                    // way using literal replace. A failure with no body makes new String throw,
                    // and the empty catch leaves the WebView blank.
                    body1 = new String(responseBody);
                    body1 = body1.replace("src=\"/", "src=\"https://api.stepmate.example/");
                    body1 = body1.replace("href=\"/", "href=\"https://api.stepmate.example/");
                    Log.d("HTTP", body1);
                    webView.loadDataWithBaseURL(null, body1, "text/html", "UTF-8", null);
                } catch ( Exception ignored) { }
            }
        } );

        realm.close();

        SharedPreferences prefDialog = getContext().getSharedPreferences(getString(R.string.pref_store_dialog), Context.MODE_PRIVATE);
        // The flag is saved with commit before the dialog is shown, so the automatic help appears
        // only on the first creation of this view, even if the user leaves without closing it.
        if( ! prefDialog.getBoolean(getString( R.string.pref_dialog_help_rank_checked ), false) ){
            // check 해 놓고~
            prefDialog.edit().putBoolean( getString(R.string.pref_dialog_help_rank_checked), true).commit();

            HelpDialog hd = new HelpDialog(getActivity());
            hd.setTitle( R.string.title_fragment_Ranking );
            hd.setText1( R.string.ranking_help_text );
            hd.show();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the help item; onOptionsItemSelected opens the same dialog the first visit shows.
        inflater.inflate(R.menu.menu_with_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_help:
                HelpDialog hd = new HelpDialog(getActivity() );
                hd.setTitle( R.string.title_fragment_Ranking );
                hd.setText1( R.string.ranking_help_text );
                hd.show();
                break;
        }
        // Items other than help are left to the base class, whose result is returned in every
        // case.
        return super.onOptionsItemSelected(item);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Same re-login as in PointFragment, except that success passes a new RankingFragment with
     * empty arguments to MainActivity.setFrag; creating that fragment's view sends the ranking
     * request again. Both callbacks run on the main looper and return early once the fragment has
     * lost its activity. A failed login shows a cancellable login-required dialog.
     */
    private void postLogin() {
        String id = Integer.toString(UserDataUtil.getUserId());
        RequestParams loginRequestParams;
        loginRequestParams = new RequestParams();
        loginRequestParams.put("user", id);
        AsyncHttpClient.post("login", loginRequestParams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;
                String body = new String(responseBody);
                Log.d("login", "statusCode:" + "body:" + body);
                MainActivity.setFrag(getFragmentManager(), RankingFragment.newInstance("",""));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) return;
                AlertDialog upgradeNeedDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.login_require_title)
                        .setCancelable(true)
                        .setMessage(R.string.login_require_message)
                        .setPositiveButton(R.string.ok, null)
                        .create();
                upgradeNeedDialog.show();
            }
        });
    }
}
