/*
 * Hosts the one WebView kept in AppState and drives the chat page inside it. initData moves that
 * WebView into this screen, creating it through ChatManager when none exists. initListeners routes
 * the page's file-chooser requests to an image-source dialog. loadData waits for
 * AppState.pageReady before calling showChat with the intent's extras and the stored
 * configuration. The chosen image comes back through onActivityResult or the permission result
 * into the single pending filePathCallback, and onDestroy answers any pending chooser, detaches
 * the WebView and posts message 264.
 */
package com.example.weblibrary.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.example.weblibrary.Manager.VP53Manager;
import com.example.weblibrary.Manager.VisitorConfigManager;
import com.example.weblibrary.R;

import org.json.JSONException;
import org.json.JSONObject;

import chatui.ChatCancelListener;
import chatui.ChatToolbarActivity;
import chatui.ImageSourceListener;
import core.AppState;
import dispatch.CallbackDispatcher;
import util.Logger;

/**
 * The chat screen: shows the shared bridge WebView and hands the chat page what it shows. Its
 * closing reaches the ChatActivityCallback (message 264).
 */
public class KFChatActivity extends ChatToolbarActivity {
    /** The gallery intent; its result comes back with request code 1. */
    public Intent pickImageIntent;
    /** Where the camera writes the photo. */
    public Uri captureImageUri;
    /** The page's file chooser, waiting for an image or none. */
    private ValueCallback<Uri[]> filePathCallback;
    private LinearLayout content;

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
        return getIntent().getStringExtra("title");
    }

    @Override
    public void initViews() {
        content = findViewById(R.id.kf_content);
    }

    /**
     * Shows the shared WebView; after a quit dropped it, a new one is made for the current visitor.
     */
    @Override
    public void initData() {
        // No WebView yet: pageReady is reset so loadData waits for the new page, and start must
        // leave AppState.webView set because the next line dereferences it.
        if (AppState.webView == null) {
            AppState.pageReady = false;
            VP53Manager.getInstance().chatManager.start(AppState.visitorId);
        }
        // A view can have only one parent and addView throws if it already has one, so the WebView
        // is first taken out of the screen that held it.
        ViewGroup parent = (ViewGroup) AppState.webView.getParent();
        if (parent != null) {
            parent.removeView(AppState.webView);
        }
        content.addView(AppState.webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initListeners() {
        // Set again each time a chat screen starts, so the newest screen answers file choosers on
        // the shared WebView.
        AppState.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                return showImageSources(callback);
            }
        });
    }

    /**
     * One JavaScript call, made once the page has loaded.
     */
    @Override
    public void loadData() {
        Intent intent = getIntent();
        VisitorConfigManager visitor = VP53Manager.getInstance().visitorConfigManager;
        final JSONObject data = new JSONObject();
        try {
            data.put("arg", intent.getStringExtra("arg"));
            data.put("style", intent.getStringExtra("style"));
            data.put("title", getTitleText());
            data.put("chatMessagesStr", intent.getStringExtra("chatMessagesStr"));
            data.put("visitorId", AppState.visitorId);
            // Copies the params of the last getVisitorConfigManager call; without one the page
            // gets JSON null.
            data.put("visitor", visitor == null ? JSONObject.NULL : new JSONObject(visitor.params));
            data.put("config", AppState.chatConfig);
        } catch (JSONException e) {
            // A failed put is only logged; showChat still runs with the keys added before the
            // failure.
            Logger.error(e.getLocalizedMessage());
        }
        final WebView webView = AppState.webView;
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                if (AppState.pageReady) {
                    webView.evaluateJavascript("showChat(" + data + ")", null);
                } else {
                    // Re-posts itself every 200 ms until the page is ready: if it becomes ready at
                    // 450 ms, the checks at about 0, 200 and 400 ms fail and showChat runs at
                    // about 600 ms.
                    webView.postDelayed(this, 200);
                }
            }
        });
    }

    private boolean showImageSources(ValueCallback<Uri[]> callback) {
        // An older chooser still waiting is answered with no file before the new callback is kept,
        // so each callback gets exactly one answer.
        cancelImageSelection();
        filePathCallback = callback;
        new AlertDialog.Builder(this)
                .setItems(new String[]{"相册", "拍照"}, new ImageSourceListener(this))
                .setOnCancelListener(new ChatCancelListener(this))
                .show();
        return true;
    }

    /** Gives the page the chosen image, or none, once. */
    private void giveImage(Uri uri) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
    }

    public void cancelImageSelection() {
        giveImage(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            giveImage(null);
        } else if (requestCode == 1) {
            giveImage(data == null ? null : data.getData());
        } else {
            // Every request code other than 1 is taken as the camera, whose photo is at
            // captureImageUri.
            giveImage(captureImageUri);
        }
    }

    /**
     * 257: the gallery's permission, 258: the camera's. Granted goes on with that source.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 257 && requestCode != 258) {
            return;
        }
        // Granted only with at least one result, all PERMISSION_GRANTED: an empty array counts as
        // denied, and [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Repeats the dialog choice without a dialog: 257 becomes item 0 and 258 item 1.
            new ImageSourceListener(this).onClick(null, requestCode == 257 ? 0 : 1);
        } else {
            cancelImageSelection();
        }
    }

    @Override
    public void onDestroy() {
        cancelImageSelection();
        // Detaches only if the WebView is still in this screen; a newer chat screen may already
        // hold it and keeps its own chrome client.
        if (AppState.webView != null && AppState.webView.getParent() == content) {
            content.removeView(AppState.webView);
            AppState.webView.setWebChromeClient(null);
        }
        CallbackDispatcher.uiHandler.sendEmptyMessage(264);
        super.onDestroy();
    }
}
