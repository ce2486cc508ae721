/*
 * Ties a progress bar's visibility to page loads in a WebView: the bar passed to the constructor
 * is shown when a page starts loading and set to GONE, which also frees its layout space, when the
 * page finishes.
 */
package shop.vivtalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MyWebViewClient extends WebViewClient {
    private final ProgressBar mProgressBar;

    public MyWebViewClient(Context context, ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mProgressBar.setVisibility(View.GONE);
    }
}
