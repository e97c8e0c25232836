/*
 * Under a Japanese locale, opening the notice screen must load the notice page whose last path
 * segment is jpn into its WebView with a CustomWebView client, while the network checker reports
 * the device as connected.
 */
package com.belvirel.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.Helper.Clients.CustomWebView;
import com.belvirel.Helper.State.NetworkChecker;
import com.belvirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NoticeFragmentTest
{
    @Test
    @Config(qualifiers = "ja")
    public void noticePageOfTheAppsLanguageOpensInTheWebView() throws Exception
    {
        MainActivity main = RecordFragmentTest.startApp();
        WebView page = (WebView) RecordFragmentTest.open(main, R.string.title_fragment_notice).getView().findViewById(R.id.webview);
        // Only the final segment, jpn here, follows the app's language.
        assertEquals("https://api.service.example/01/index/prefix-type/jpn", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebViewClient() instanceof CustomWebView);
        // Robolectric's device is on a mobile network
        assertTrue(NetworkChecker.isNetworkStat(main));
    }
}
