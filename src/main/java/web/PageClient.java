package web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.example.weblibrary.Activity.KFWebViewActivity;

import dispatch.CallbackDispatcher;
import core.AppState;
import util.ActivityStack;
import util.Logger;

/**
 * Keeps the bridge page in this WebView and sends ordinary links out to other activities.
 */
public final class PageClient extends WebViewClient {
    public final PageCallback callback;

    public PageClient(PageCallback pageCallback) {
        this.callback = pageCallback;
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // Any URL containing "m_sdk.html" marks the bridge ready and sends message 258. Other
        // pages change nothing.
        if (url.contains("m_sdk.html")) {
            AppState.pageReady = true;
            CallbackDispatcher.uiHandler.sendEmptyMessage(258);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Logger.debug("shouldOverrideUrlLoading: " + url);
        // down_file.php links fall back to the default handling, so this WebView loads them
        // itself.
        if (url.contains("down_file.php")) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        // tel: links go to ACTION_VIEW. Failures, such as no app to handle the link, are only
        // printed.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Activity activity = ActivityStack.current();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            // Every other link opens in KFWebViewActivity. Returning true keeps this WebView on
            // its page. With no current activity, the link is dropped.
            Activity activity = ActivityStack.current();
            if (activity != null) {
                Intent intent = new Intent(activity, KFWebViewActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        }
        return true;
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        // The user makes the choice on the SDK's current screen (the bridge WebView has the
        // application context, on which no dialog shows), and both buttons receive the same
        // SslErrorHandler. super is not called: its default cancels the request before the user
        // can choose. With no current screen nobody can choose, and the request is cancelled.
        Activity activity = ActivityStack.current();
        if (activity == null) {
            handler.cancel();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("SSL error, continue or not？");
        builder.setPositiveButton("Continue", new SslProceedListener(handler));
        builder.setNegativeButton("Cancel", new SslCancelListener(handler));
        builder.create().show();
    }

    /**
     * Marker type with no methods.
     */
    public interface PageCallback {
    }
}
