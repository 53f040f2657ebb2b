/*
 * Robolectric tests of the chat screen and the WebView it shares through AppState. setUp drives a
 * DartSide through open53Chat, takes the started intent, adds a title and builds KFChatActivity
 * from it, so each test starts with a chat screen hosting AppState.webView. chooseImage drives the
 * WebView's file chooser dialog, and every value delivered to its callback lands in got, which
 * tests compare in arrival order. The tests cover the toolbar theme, gallery and camera picking
 * with their permission requests, link routing, the SSL error dialog and callbacks from the page's
 * JS bridge.
 */
package com.example.weblibrary.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.CallBack.ServiceCallback;
import com.example.weblibrary.ChatExchange.JSAndroid;
import com.example.weblibrary.R;
import com.wt.zhang_yu_yun.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import core.AppState;
import dispatch.CallbackDispatcher;
import util.ActivityStack;
import web.PageClient;

@RunWith(RobolectricTestRunner.class)
public class KFChatActivityTest {
    /**
     * Filled in arrival order by file chooser callbacks and by the replaced dispatcher callbacks;
     * a null chooser result is stored as "none" so List.of can compare it.
     */
    private final List<Object> got = new ArrayList<>();
    private DartSide dart;
    private KFChatActivity chat;

    @Before
    public void setUp() {
        dart = new DartSide();
        dart.call("open53Chat");
        // The chat intent is read from the application's shadow, not the activity's, and the title
        // extra is added before the screen is built from it.
        Intent intent = shadowOf(dart.activity.getApplication()).getNextStartedActivity().putExtra("title", "客服");
        // setup() takes the activity through create, start and resume, so the toolbar and WebView
        // are in place when a test begins.
        chat = Robolectric.buildActivity(KFChatActivity.class, intent).setup().get();
    }

    /**
     * Read afresh on each call because a test may drop the WebView and let a new screen create
     * another one.
     */
    private WebView web() {
        return AppState.webView;
    }

    /**
     * item 0 is the gallery and item 1 the camera, as the tests below show; a negative item
     * cancels the dialog instead of choosing.
     */
    private void chooseImage(int item) {
        // Only the first URI is kept; a null result is recorded as "none".
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), (ValueCallback<Uri[]>) value -> got.add(value == null ? "none" : value[0]), null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (item < 0) {
            dialog.cancel();
        } else {
            // The list click passes item as both position and id.
            dialog.getListView().performItemClick(null, item, item);
        }
        // Runs posted main-thread work so the chooser's outcome reaches got before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The elevation is checked in pixels, so the xhdpi qualifier fixes the expected value of 40.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void screenTakesBarFromConfigAndHandsThePageItsData() throws Exception {
        Toolbar toolbar = chat.findViewById(R.id.kf_toolbar);
        assertEquals(Color.BLACK, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(Color.parseColor("#1E1D22"), chat.getWindow().getStatusBarColor());
        assertEquals(40, toolbar.getElevation(), 0.01);
        assertEquals("客服", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) chat.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        assertSame(chat.findViewById(R.id.kf_content), web().getParent());

        // No script is evaluated before the page reports that it has finished loading.
        assertNull(shadowOf(web()).getLastEvaluatedJavascript());
        shadowOf(web()).getWebViewClient().onPageFinished(web(), "file:///android_asset/m_sdk.html");
        // Advances the main looper's clock by 200 ms, so work posted with a delay up to that long
        // runs before the script is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String script = shadowOf(web()).getLastEvaluatedJavascript();
        // The page data starts with arg, style, the title from the intent and an empty
        // chatMessagesStr.
        assertTrue(script, script.startsWith("showChat({\"arg\":\"YOUR_SDK53_ARG\",\"style\":\"1\",\"title\":\"客服\",\"chatMessagesStr\":\"\""));
        assertTrue(script, script.contains("\"refreshingHeaderText\":\"下拉刷新\""));

        // The toolbar's home item finishes the chat screen.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void blackThemeAndNewWebViewAfterTheOldWasDropped() {
        // Keeps the old view so the test can prove a fresh one is created.
        WebView old = web();
        AppState.titleTheme = TitleTheme.black;
        // With the shared WebView dropped, the new screen has to create and attach its own.
        AppState.webView = null;
        KFChatActivity black = Robolectric.buildActivity(KFChatActivity.class, chat.getIntent()).setup().get();
        // The black theme gives white title text.
        assertEquals(Color.WHITE, ((TextView) black.findViewById(R.id.toolbar_title)).getCurrentTextColor());
        assertNotSame(old, web());
        assertSame(black.findViewById(R.id.kf_content), web().getParent());
    }

    @Test
    public void galleryWithAndWithoutPermissionAndCancel() {
        chooseImage(0);
        // The gallery asks for read storage permission with request code 257; denying it answers
        // the chooser with null, the first "none" in got.
        assertEquals(257, shadowOf(chat).getLastRequestedPermission().requestCode);
        chat.onRequestPermissionsResult(257, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // With the permission granted up front, the second gallery choice starts the pick intent
        // without asking.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseImage(0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // Cancelling the dialog answers the chooser with null, the last "none".
        chooseImage(-1);
        assertEquals(List.of("none", Uri.parse("content://media/1"), "none"), got);
    }

    @Test
    public void cameraAfterPermissionIsGranted() {
        chooseImage(1);
        // The camera asks for permission with request code 258; both permissions are granted
        // before the result arrives so the capture can start.
        assertEquals(258, shadowOf(chat).getLastRequestedPermission().requestCode);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.onRequestPermissionsResult(258, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.wt.zhang_yu_yun.fileprovider", output.getAuthority());
        // The result intent is null, yet the chooser gets the same output Uri that was passed to
        // the camera.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(List.of(output), got);
    }

    @Test
    public void linksGoToDialerOrWebScreenAndDownloadsStay() {
        PageClient client = (PageClient) shadowOf(web()).getWebViewClient();
        // A tel: link is handled by the app, which starts ACTION_VIEW for the dialer and reports
        // the URL as overridden.
        assertTrue(client.shouldOverrideUrlLoading(web(), "tel:10086"));
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // A download URL is not overridden and starts no activity, so the WebView keeps it.
        assertFalse(client.shouldOverrideUrlLoading(web(), "https://localhost/down_file.php?id=1"));
        assertNull(shadowOf(chat).getNextStartedActivity());

        // Any other link opens a separate web screen, which loads the URL and takes its title from
        // the page.
        assertTrue(client.shouldOverrideUrlLoading(web(), "https://localhost/help"));
        Intent link = shadowOf(chat).getNextStartedActivity();
        KFWebViewActivity page = Robolectric.buildActivity(KFWebViewActivity.class, link).setup().get();
        // That screen's WebView is the first child of its content view.
        WebView view = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.kf_content)).getChildAt(0);
        assertEquals("https://localhost/help", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "帮助");
        assertEquals("帮助", page.titleText.getText().toString());
    }

    @Test
    public void sslDialogContinueProceedsAndCancelCancels() {
        // Each button gets its own fresh handler and dialog.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
            shadowOf(web()).getWebViewClient().onReceivedSslError(web(), handler, null);
            // Nothing is decided until a button is pressed.
            assertFalse(shadowOf(handler).wasCancelCalled());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, shadowOf(handler).wasProceedCalled());
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, shadowOf(handler).wasCancelCalled());
        }
    }

    @Test
    public void sslErrorWithNoScreenOpenIsCancelled() {
        // With every tracked screen finished there is no activity to show the dialog in.
        ActivityStack.activities.forEach(Activity::finish);
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(web()).getWebViewClient().onReceivedSslError(web(), handler, null);
        // The error is then cancelled at once and no dialog appears.
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageReportsUnreadClearedAndFailedQuit() {
        // Replaces the singleton's callbacks so the bridge's calls are recorded in got.
        CallbackDispatcher.SingletonHolder.instance.messageCallback = new MessageCallback() {
            public void onNewMessage(String message) {
            }

            public void onUnreadMessageClear(String message) {
                got.add(message);
            }
        };
        CallbackDispatcher.SingletonHolder.instance.serviceCallback = new ServiceCallback() {
            public void onQuitSuccess() {
                got.add("quit");
            }

            public void onQuitFailed() {
                got.add("quit failed");
            }
        };
        AppState.loggedIn = true;
        new JSAndroid().onUnreadMessageClear("{\"unread\":0}");
        // A quit result with code "0" is reported as a failed quit.
        new JSAndroid().onQuitResult("{\"code\":\"0\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"unread\":0}", "quit failed"), got);
        // After a failed quit the session stays logged in and the WebView stays attached to the
        // chat screen.
        assertTrue(AppState.loggedIn);
        assertSame(chat.findViewById(R.id.kf_content), web().getParent());
    }
}
