/*
 * Loads the page given in the intent into a WebView with JavaScript on and UTF-8 as the default
 * text encoding, and keeps link navigation inside that view. The back key walks the WebView's
 * history before leaving the screen. The WebView is detached and destroyed when the screen goes
 * away.
 */
package evmevo.bianque.views;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import evmevo.bianque.R;
import evmevo.bianque.myviews.TitleView;

/**
 * 网页展示：标题取自 extra "title"，页面地址取自 extra "url"。
 */
public class HtmlActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        // A missing title shows as empty text.
        titleView.setTitle(getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Links open inside this screen instead of handing over to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView that this client has handled the load.
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Back (also the title bar's back button) first walks back through the pages opened here.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((android.view.ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
}
