/*
 * Shows the help page in a WebView with JavaScript on and keeps every link it follows inside that
 * view. Back steps through the page history before leaving the screen, and the view is detached
 * and destroyed when the screen goes.
 */
package evmevo.bianque.views.patient;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.views.BaseActivity;

/**
 * 客服中心：显示帮助页面 Constants.URL_HELP。
 */
public class ServiceCenterActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links in the help page stay in this screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView that the load was handled here, so the link is
                // not handed to another app.
                return true;
            }
        });
        webView.loadUrl(Constants.URL_HELP);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ((android.view.ViewGroup) webView.getParent()).removeView(webView);
        // The view is taken out of its parent and destroyed before super.onDestroy() runs.
        webView.destroy();
        super.onDestroy();
    }
}
