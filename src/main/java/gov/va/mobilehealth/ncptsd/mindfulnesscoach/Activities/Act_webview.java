/*
 * Shows the page named by the "url" extra in a WebView with JavaScript on, and hands WebPageClient
 * both the WebView and the progress bar. The "title" extra becomes the toolbar title and the
 * window title. The back key steps back through the pages opened here before it closes the screen,
 * while the up arrow closes at once. Every press of either records a back-navigation event.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import contextwrap.LocaleContextWrapper;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.WebPageClient;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import valrodor.Components.Activity_Tracking;

/**
 * Shows the web page of a content link inside the app. Extras: "url" (the page) and "title" (the
 * link's text, shown in the toolbar).
 */
public class Act_webview extends Activity_Tracking {

    private Toolbar toolbar;
    private WebView webView;
    private ProgressBar pBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Recorded on every press, also when the press only steps back one page.
        AnalyticsTracker.trackBackNavigation();
        // Back first walks back through the pages opened inside this screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either is null when its extra is missing; setActivityTitle then leaves the window title
        // unchanged.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        setContentView(R.layout.act_webview);
        toolbar = findViewById(R.id.webview_toolbar);
        webView = findViewById(R.id.webview_web);
        pBar = findViewById(R.id.webview_progress);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
        CommonUtils.setActivityTitle(this, title);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);

        // Set, like the client below, before loadUrl so both already apply to the first page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebPageClient(webView, pBar));
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AnalyticsTracker.trackBackNavigation();
            // Closes regardless of the page history that the back key would walk through.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
