/*
 * Keeps link navigation inside the WebView it serves, and hides an optional progress bar once a
 * page finishes loading.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebPageClient extends WebViewClient {
    private ProgressBar pBar;
    private WebView webView;

    public WebPageClient(WebView w, ProgressBar pBar) {
        this.pBar = pBar;
        this.webView = w;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each navigation this callback receives is loaded in the same view, and returning true
        // stops it from going to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A null bar is allowed; the page then loads with no indicator to hide.
        if (pBar != null)
            pBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
