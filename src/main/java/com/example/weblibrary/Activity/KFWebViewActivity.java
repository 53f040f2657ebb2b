/*
 * Opens a URL from the intent in a WebView of its own, separate from the shared chat WebView.
 * initViews adds it to the layout, initData enables JavaScript and DOM storage, initListeners
 * keeps navigation inside it and copies each page title to the bar, and loadData loads the URL.
 */
package com.example.weblibrary.Activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.weblibrary.R;

import chatui.ChatToolbarActivity;

/**
 * Shows a link from the chat page (the "url" extra), with the page's title as its title.
 */
public class KFWebViewActivity extends ChatToolbarActivity {
    private WebView webView;

    @Override
    public int getNavIconRes() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.kf_layout_white;
    }

    @Override
    public int getAltLayoutRes() {
        return R.layout.kf_layout_black;
    }

    @Override
    public String getTitleText() {
        // Starts blank; onReceivedTitle fills the bar once the page reports its title.
        return "";
    }

    @Override
    public void initViews() {
        webView = new WebView(this);
        LinearLayout content = findViewById(R.id.kf_content);
        content.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void initListeners() {
        // Links inside the page stay in this WebView
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // titleText comes from the base screen and is checked for null before use.
                if (titleText != null) {
                    titleText.setText(title);
                }
            }
        });
    }

    @Override
    public void loadData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
