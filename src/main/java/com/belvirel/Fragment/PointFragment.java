/*
 * Shows the user's point balance, lets the user ask for those points to be converted under a shop
 * ID and name, and switches between an exchange panel and a terms panel. onCreateView builds both
 * WebViews and wires the clickable views to onClick. It also sends a getPoint request whose reply
 * is parsed into the shared point field and the point_now label. onClick reads that same field to
 * refuse conversions under 100 points and, after a successful pointExchange post, fetches the
 * balance again through the handler. A reply that begins with a tab and -11 sends control to
 * postLogin, which logs in again and hands a fresh PointFragment to MainActivity.setFrag.
 */
package com.belvirel.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.apache.http.Header;

public class PointFragment extends BTBaseFragment implements View.OnClickListener {
    /**
     * HTML for the exchange-info WebView. It is loaded as data with a null base URL, so it carries
     * its own inline colors and refers to no outside resources.
     */
    public static final String point_exchange_info_text = "<span style=\"color: #9e9e9e;text-transform: uppercase;\">" +
            "            <font color=\"#7b7b7b\">" +
            "                StepMate point" +
            "            </font>를" +
            "            <br />" +
            "            <font color=\"#3783b9\">" +
            "                solemart point" +
            "            </font>로 전환하세요!" +
            "            <br />" +
            "            깔창 전문 쇼핑몰 solemart에서" +
            "            <br />" +
            "            현금처럼 사용하실 수 있습니다." +
            "        </span>";
    /**
     * Page that the join button opens in an external browser; only onClick reads it.
     */
    private String joinUrl = "http://solemart.example/m2/mem/join.php";

    /**
     * Shop ID and name inputs, bound in onCreateView. Both must be non-empty before a conversion
     * is offered, and their texts are sent as shopID and name.
     */
    private EditText shop_id, name;
    /**
     * Last balance parsed from a getPoint reply. It is zero until the first reply arrives and is
     * reset to zero when parsing fails. onClick compares it with 100 and posts it as the amount,
     * so a conversion sends the whole balance.
     */
    private int point;

    /**
     * Panels that the point_exchange and point_term buttons switch between: each button shows its
     * own panel and hides the other.
     */
    private LinearLayout point_exchange_cont, point_term_cont;
    private TextView point_now;

    private OnFragmentInteractionListener mListener;

    // Only letters and digits may be typed into the shop ID field
    protected InputFilter filterAlphaNum = new InputFilter() {
        // Checks the whole inserted chunk, not each character. Typing "a" passes, but pasting
        // "ab-1" is rejected as a unit, because returning "" replaces the insertion with nothing
        // while null keeps it as typed. A deletion passes an empty source, which fails the + in
        // the pattern, but replacing nothing with "" still lets the deletion happen.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }

            return null;
        }
    };

    /**
     * Returns the binder that MainActivity holds in a static field.
     */
    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PointFragment.
     */
    public static PointFragment newInstance() {
        // Sets an empty argument Bundle; no key is ever read from it, so the fragment is
        // configured only through its views.
        PointFragment fragment = new PointFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PointFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_point));

        WebView point_exchange_info = (WebView) view.findViewById(R.id.point_exchange_info);
        // Clearing the cache and using LOAD_NO_CACHE makes each creation of the view render the
        // current HTML instead of a stored copy.
        point_exchange_info.clearCache(true);
        point_exchange_info.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With a null base URL the markup has nothing to resolve relative links against; the info
        // text uses none.
        point_exchange_info.loadDataWithBaseURL(null, point_exchange_info_text, "text/html", "UTF-8", null);

        WebView point_term_info = (WebView) view.findViewById(R.id.point_term_info);
        point_term_info.clearCache(true);
        point_term_info.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The terms text comes from an HTML file packaged in the app's assets, not from the
        // server.
        point_term_info.loadUrl("file:///android_asset/html/point_term.html");

        FrameLayout submit = (FrameLayout) view.findViewById(R.id.point_submit);
        FrameLayout join = (FrameLayout) view.findViewById(R.id.point_join);

        point_exchange_cont = (LinearLayout) view.findViewById(R.id.point_exchange_cont);
        point_term_cont = (LinearLayout) view.findViewById(R.id.point_term_cont);

        ImageButton point_exchange = (ImageButton) view.findViewById(R.id.point_exchange);
        ImageButton point_term = (ImageButton) view.findViewById(R.id.point_term);

        point_now = (TextView) view.findViewById(R.id.point_now);

        shop_id = (EditText) view.findViewById(R.id.point_shop_id);
        name = (EditText) view.findViewById(R.id.point_shop_name);
        // setFilters replaces whatever filters the field already had, so only this filter applies
        // to typed or pasted text.
        shop_id.setFilters(new InputFilter[]{filterAlphaNum});
        // All four clickable views share onClick, which dispatches on the view ID.
        submit.setOnClickListener(this);
        join.setOnClickListener(this);
        point_exchange.setOnClickListener(this);
        point_term.setOnClickListener(this);


        RequestParams requestParams = new RequestParams();

        // The balance is fetched each time the view is created. Until the reply arrives, the point
        // field keeps its previous value, which is 0 on a new fragment.
        AsyncHttpClient.get("getPoint", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("HTTP POINT", new String(responseBody));
                try{
                    // A reply starting with a tab followed by -11 is handled before parsing, so it
                    // never reaches parseInt.
                    if (new String(responseBody).startsWith("\t-11")){
                        // Session expired: log in again
                        postLogin();
                    } else {
                        String p = new String(responseBody);
                        // Replies may carry a leading tab. For "\t250", split gives ["", "250"]
                        // and element 1 is "250". A plain "250" is parsed as is. If the reply has
                        // several tab-separated fields, only the first one after the tab is kept.
                        if( p.startsWith("\t") ){
                            p = p.split("\t")[1];
                        }
                        point =  Integer.parseInt(p);
                        point_now.setText( Integer.toString(point) );
                    }
                }catch(Exception e){
                    // Any parse failure, such as "\tabc" or an empty reply, is logged. The label
                    // shows ERROR and point drops to 0, which blocks conversions until a later
                    // fetch succeeds.
                    Crashlytics.logException(e);
                    Log.e("EEEE", e.getMessage(), e);
                    point = 0;
                    point_now.setText("ERROR");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request shows 0 on the label but leaves the point field unchanged.
                point_now.setText("0");
            }
        });

        return view;
    }

    /**
     * Does nothing while mListener is null; onDetach sets it back to null.
     */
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

    /**
     * Created when the fragment is constructed, so it is bound to the looper of the constructing
     * thread. The exchange callbacks post the balance refresh and their toasts through it.
     */
    final Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.point_submit:
                // Both fields must hold text before any dialog appears; this check comes before
                // the balance check.
                if (shop_id.getText().toString().isEmpty() || name.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "ID와 이름을 입력해 주세요.", Toast.LENGTH_LONG).show();
                } else {
                    // Uses the last fetched balance: 99 shows the minimum-amount notice, while 100
                    // or more goes on to the confirmation dialog. A balance of 0 from a failed or
                    // still-pending fetch also lands on the notice.
                    if( point < 100 ) {
                        // 포인트가 적으면
                        new AlertDialog.Builder( getActivity() )
                                .setTitle("포인트 전환")
                                .setMessage("포인트는 100point 이상부터 전환할 수 있습니다")
                                .setPositiveButton( getString(R.string.ok) , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    } else{
                        // 포인트가 충분하면
                        new AlertDialog.Builder( getActivity() )
                                .setTitle("포인트 전환")
                                .setMessage("ID : " + shop_id.getText().toString() + "\n이름 : " + name.getText().toString())
                                .setPositiveButton( getString(R.string.ok) , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RequestParams requestParams = new RequestParams();
                                        // The whole current balance is sent as the amount; no
                                        // partial amount can be chosen.
                                        requestParams.put("point", point);
                                        requestParams.put("shopID", shop_id.getText().toString());
                                        requestParams.put("name", name.getText().toString());
                                        // On success the balance is fetched again rather than
                                        // computed locally, so the label shows what the server
                                        // reports after the conversion.
                                        AsyncHttpClient.post("pointExchange", requestParams, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                // Posting through handler runs the refresh request
                                                // and the success toast on the handler's looper
                                                // instead of directly inside the response callback.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RequestParams requestParams = new RequestParams();
                                                        AsyncHttpClient.get("getPoint", requestParams, new AsyncHttpResponseHandler() {
                                                            @Override
                                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                                Log.d("HTTP POINT", new String(responseBody));

                                                                try{
                                                                    String p = new String(responseBody);
                                                                    // Unlike the first fetch, this path returns right
                                                                    // after starting a new login and skips parsing.
                                                                    if (p.startsWith("\t-11")) {
                                                                        // Session expired: log in again
                                                                        postLogin();
                                                                        return;
                                                                    }
                                                                    if( p.startsWith("\t") ){
                                                                        p = p.split("\t")[1];
                                                                    }
                                                                    point =  Integer.parseInt(p);
                                                                    point_now.setText( Integer.toString(point) );
                                                                }catch(Exception e){
                                                                    Crashlytics.logException(e);
                                                                    Log.e("EEEE", e.getMessage(), e);
                                                                    point = 0;
                                                                    point_now.setText("ERROR");

                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                                // A failed refresh here also zeroes point, so
                                                                // another conversion is refused until a later fetch
                                                                // succeeds.
                                                                point = 0;
                                                                point_now.setText("0");
                                                            }
                                                        });

                                                        // The toast is skipped if the fragment lost its
                                                        // activity while the request was in flight; the
                                                        // refresh above starts either way.
                                                        if (getActivity() != null)
                                                            Toast.makeText(getActivity(), "성공적으로 요청하였습니다.", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // The failure toast shows only the HTTP status code,
                                                // for example 500, and does not touch the balance.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (getActivity() != null)
                                                            Toast.makeText(getActivity(), Integer.toString(statusCode), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                }
                break;
            case R.id.point_join:
                // Opens the sign-up page outside the app. EXTRA_APPLICATION_ID carries this
                // class's name, so a browser that honours it can reuse one window for repeated
                // launches from here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( joinUrl ));
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getClass().getCanonicalName());
                startActivity(intent);
                break;
            case R.id.point_exchange:
                // Exactly one panel ends up visible after either panel button is pressed.
                point_exchange_cont.setVisibility(LinearLayout.VISIBLE);
                point_term_cont.setVisibility(LinearLayout.GONE);
                break;
            case R.id.point_term:
                point_exchange_cont.setVisibility(LinearLayout.GONE);
                point_term_cont.setVisibility(LinearLayout.VISIBLE);
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Logs in again with the stored user ID and, on success, passes a new PointFragment to
     * MainActivity.setFrag; once that fragment's view is created, it starts a fresh balance fetch.
     * The response handler is bound to the main looper, and each callback returns early if the
     * fragment has lost its activity. A failed login shows a cancellable login-required dialog
     * instead of retrying, and the balance label keeps its current text.
     */
    private void postLogin() {
        // getUserId returns an int, which is sent as its decimal string.
        String id = Integer.toString(UserDataUtil.getUserId());
        RequestParams    loginRequestParams = new RequestParams();
        loginRequestParams.put("user", id);
        AsyncHttpClient.post("login", loginRequestParams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;
                MainActivity.setFrag(getFragmentManager(), PointFragment.newInstance());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) return;
                android.app.AlertDialog upgradeNeedDialog = new android.app.AlertDialog.Builder(getContext())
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
