/*
 * Shows the server's notice page in a WebView, choosing the page by the app's current language.
 * JavaScript is enabled and caching is disabled, so each opening of the screen fetches the page
 * again. A host can receive URIs through OnFragmentInteractionListener, which is cleared on
 * detach.
 */
package com.belvirel.Fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.Helper.Clients.CustomChromeClient;
import com.belvirel.Helper.Clients.CustomWebView;
import com.belvirel.Helper.State.NetworkChecker;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.R;

import java.util.Locale;

/**
 * Description : webview를 이용하여 서버의 공지사항을 보여주기 위한 Fragment 입니다.
 */
public class NoticeFragment extends BTBaseFragment {

    private OnFragmentInteractionListener mListener;

    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }

    public static NoticeFragment newInstance() {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public NoticeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NetworkChecker.isNetworkStat(getActivity());

        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_notice));

        WebView webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebChromeClient(new CustomChromeClient(getActivity()));
        webView.setWebViewClient(new CustomWebView(getActivity()));
        // Clearing the cache and using LOAD_NO_CACHE makes each visit request the notices from the
        // server instead of showing stored copies.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Only the language part of the locale is compared. Korean and Japanese get their own
        // pages, and every other language gets the English page.
        if (StateHelper.getCurrLocale().getLanguage().equals(Locale.KOREA.getLanguage())) {
            webView.loadUrl("https://api.service.example/01");
            webView.reload();
            Log.d("loadUrl", "https://api.service.example/01");

        } else if (StateHelper.getCurrLocale().getLanguage().equals(Locale.JAPAN.getLanguage())){
            webView.loadUrl("https://api.service.example/01/index/prefix-type/jpn");
            webView.reload();
            Log.d("loadUrl", "https://api.service.example/01/index/prefix-type/jpn");

        } else {
            webView.loadUrl("https://api.service.example/01/index/prefix-type/eng");
            webView.reload();
            Log.d("loadUrl", "https://api.service.example/01/index/prefix-type/eng");
        }

        return view;
    }

    /**
     * Does nothing unless a listener has been set.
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
        // Dropping the reference on detach stops onButtonPressed from calling back into a detached
        // host.
        mListener = null;
    }

    /**
     * Callback a host implements to receive URIs from this fragment.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
