/*
 * Full-screen WebView that loads the address from the "URL" intent extra with JavaScript and DOM
 * storage enabled. MyWebViewClient keeps navigation inside the view and copies page titles into
 * the toolbar. MyWebChromeClient drives a progress bar from load progress. Back steps through the
 * WebView's history, and the close icon finishes the activity.
 */
package zenmetra;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import az.altunkitab.zenmetra.R;

public class BrowserActivity extends AppCompatActivity {

    private WebView webView;
    private Toolbar toolbar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        String url = getIntent().getStringExtra("URL");

        toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
        assert toolbar!=null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar)findViewById(R.id.activity_browser_progress_bar);
        webView = (WebView)findViewById(R.id.activity_browser_web_view);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks history only while the WebView has focus and has a page to return to;
        // otherwise the activity closes.
        if (webView.isFocused() && webView.canGoBack()){
            webView.goBack();

            // The title read right after goBack may still be the current page's; onPageFinished
            // sets it again once the earlier page loads.
            toolbar.setTitle(webView.getTitle());
        }
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the address here and returning true keeps every link inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);

            toolbar.setTitle(view.getTitle());

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            toolbar.setTitle(view.getTitle());
        }
    }

    private class MyWebChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The bar reappears when a new load starts after a previous one finished and hid it.
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            progressBar.setProgress(newProgress);

            // At 100 the load is complete, so the bar hides until the next page starts.
            if (newProgress == 100){
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }
    }

}
