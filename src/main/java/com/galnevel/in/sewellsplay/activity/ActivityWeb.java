package com.galnevel.in.sewellsplay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;

/**
 * Shows a downloaded, unpacked content page (extra "path" to its Index.html). A quiz page reports
 * its score through the JavaScript interface "Android" (setScore), and the score is kept for the
 * content (extra "ContentID") until the next sync uploads it.
 */
public class ActivityWeb extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        BackToolbar.setUp(this, getIntent().getStringExtra("ContentName"));
        WebView webView = (WebView) findViewById(R.id.webView);
        // Quiz pages need JavaScript both to run and to call the "Android" interface.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of being handed to a browser.
        webView.setWebViewClient(new WebViewClient());
        loadPage(webView);
    }

    protected void loadPage(WebView webView) {
        // The interface is added before loadUrl so that the first page can already call it.
        webView.addJavascriptInterface(new QuizScore(), "Android");
        webView.loadUrl("file://" + getIntent().getStringExtra("path"));
    }

    /** What the quiz page calls when it is done. */
    public class QuizScore {
        @JavascriptInterface
        public void setScore(String score) {
            // This runs on a WebView thread, not the UI thread. The score text is passed on
            // exactly as the page sent it.
            new MainClass(ActivityWeb.this).CalculateScore(getIntent().getStringExtra("ContentType"), score,
                    getIntent().getStringExtra("ContentID"));
        }
    }
}
