/*
 * End-to-end Robolectric tests of MainAct's Flutter channel. Each test builds a new DartSide,
 * which resets the shared AppState and launches MainAct, then calls channel methods and checks
 * started intents, requests that reach a MockWebServer, messages sent back to Flutter and log
 * lines. logged() searches Robolectric's captured log so tests can assert on logged text. Further
 * tests cover login broadcasts, Facebook and Google sign-in results, and the SPUtils preference
 * store.
 */
package com.wt.zhang_yu_yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.Bean.TitleTheme;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.wt.zhang_yu_yun.app.Apps;
import com.wt.zhang_yu_yun.ui.LoginPhoneAct;
import com.wt.zhang_yu_yun.ui.MainAct;
import com.wt.zhang_yu_yun.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import core.AppState;
import dispatch.CallbackDispatcher;
import dispatch.ServiceDispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * Matches a substring of any captured log message, so it also sees lines logged by earlier
     * steps of the same test.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void channelMethodsAndIgnoredNames() {
        DartSide dart = new DartSide();
        // Neither chooseFile nor an unknown name completes the call's result, and neither starts
        // an activity.
        assertFalse(dart.call("chooseFile").isAnswered());
        assertFalse(dart.call("noSuchMethod").isAnswered());
        assertNull(shadowOf(dart.activity).getNextStartedActivity());

        // loginPhone answers at once with a fixed text and starts LoginPhoneAct for a result.
        assertEquals("Android 收到Flutter一键登录请求了", dart.call("loginPhone").getValue());
        Intent login = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginPhoneAct.class.getName(), login.getComponent().getClassName());

        LoginPhoneAct page = Robolectric.buildActivity(LoginPhoneAct.class, login).setup().get();
        // closeLoginPhone finishes the login page that is currently open.
        dart.call("closeLoginPhone");
        assertTrue(page.isFinishing());
    }

    @Test
    public void receiverTurnsEachLoginBroadcastIntoOneMessageUntilDestroyed() throws Exception {
        DartSide dart = new DartSide();
        // Each row holds a broadcast action, an extra key and its value; a null key means the
        // broadcast carries no extra.
        String[][] cases = {
                {Apps.Companion.getLOGIN_TYPE_WECHAT(), null, null},
                {Apps.Companion.getLOGIN_TYPE_ACTION(), "loginToken", "t1"},
                {Apps.Companion.getLOGIN_FACEBOOK(), "accessToken", "t2"},
                {Apps.Companion.getLOGIN_GOOGLE(), "googleId", "g3"}};
        for (String[] c : cases) {
            // setPackage keeps the broadcast inside the app's package.
            Intent intent = new Intent(c[0]).setPackage(dart.activity.getPackageName());
            dart.activity.sendBroadcast(c[1] == null ? intent : intent.putExtra(c[1], c[2]));
            // Idling after each send keeps messages in the same order as the rows.
            DartSide.idle();
        }
        assertEquals(4, dart.messages.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(cases[i][0], dart.messages.get(i).getString("type"));
            // A message holds only its type (1 key), or its type plus the extra (2 keys).
            assertEquals(cases[i][1] == null ? 1 : 2, dart.messages.get(i).length());
            if (cases[i][1] != null) {
                assertEquals(cases[i][2], dart.messages.get(i).getString(cases[i][1]));
            }
        }
        // The count is taken before a second MainAct is built and destroyed; an equal count
        // afterwards shows its receiver was unregistered on destroy.
        int receivers = shadowOf(dart.activity.getApplication()).getRegisteredReceivers().size();
        Robolectric.buildActivity(MainAct.class).setup().destroy();
        assertEquals(receivers, shadowOf(dart.activity.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void initPlatformSdkLogsInWithStoredVisitorAndLoadsChatListWhenPageIsReady() throws Exception {
        DartSide dart = new DartSide();
        SPUtils.put("visitorID" + Apps.Companion.getSDK53_ARG(), "v9");
        // The login reply has status 201 and isExpire "y", which the test expects to be logged as
        // a failed login with the expiry text.
        MockWebServer server = DartSide.chatServer(DartSide.login("201", "", "y"));
        dart.call("initPlatformSDK");
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // The guest login form carries type=0 and the arg; the stored visitor id is not part of
        // this body.
        assertEquals("action=SdkGuestLgn&app_key=YOUR_APP_KEY&type=0&arg=YOUR_SDK53_ARG", request.getBody().readUtf8());
        DartSide.idle();
        assertTrue(logged("53客服登录服务失败: 账号已到期"));
        // The Facebook callback manager is created even though the chat login failed.
        assertNotNull(dart.activity.getCallbackManager());

        assertEquals("file:///android_asset/m_sdk.html", shadowOf(AppState.webView).getLastLoadedUrl());
        // Only after the page reports it has finished does the SDK mark it ready, register the
        // activity as message callback and load the chat list for the stored visitor "v9".
        shadowOf(AppState.webView).getWebViewClient().onPageFinished(AppState.webView, "file:///android_asset/m_sdk.html");
        DartSide.idle();
        assertTrue(AppState.pageReady);
        assertSame(dart.activity, CallbackDispatcher.SingletonHolder.instance.messageCallback);
        assertEquals("v9", ServiceDispatcher.chatListVisitorId);
        server.shutdown();
    }

    @Test
    public void open53ChatAppliesConfigSendsVisitorAndOpensChat() throws Exception {
        DartSide dart = new DartSide();
        MockWebServer server = DartSide.chatServer();
        server.enqueue(new MockResponse().setBody("{}"));
        // With no stored visitor, open53Chat applies the title theme, toolbar colour and back icon
        // but sends no request.
        dart.call("open53Chat", "userName", "Tom Li", "userMobile", "138");
        assertEquals(TitleTheme.white, AppState.titleTheme);
        assertEquals(Color.BLACK, AppState.toolbarColor);
        assertEquals(R.drawable.ic_arrow_back_20dp, AppState.navIconRes);
        assertEquals(0, server.getRequestCount());

        SPUtils.put("visitorID" + Apps.Companion.getSDK53_ARG(), "v9");
        dart.call("open53Chat", "userName", "Tom Li", "userMobile", "138");
        String body = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
        // With a stored visitor the same call posts SdkVisitorInfo, form-encoded, so the space in
        // "Tom Li" becomes "+".
        assertTrue(body, body.startsWith("action=SdkVisitorInfo&app_key=YOUR_APP_KEY&arg=YOUR_SDK53_ARG&visitorId=v9&customName=Tom+Li&phone=138"));

        // The first started activity comes from the first call and is skipped; the second is the
        // chat screen.
        shadowOf(dart.activity.getApplication()).getNextStartedActivity();
        Intent chat = shadowOf(dart.activity.getApplication()).getNextStartedActivity();
        assertEquals(KFChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("style"));
        // With pageReady set, closing the chat screen through destroy logs onChatActivityFinished.
        AppState.pageReady = true;
        Robolectric.buildActivity(KFChatActivity.class, chat).setup().pause().stop().destroy();
        DartSide.idle();
        assertTrue(logged("onChatActivityFinished"));
        server.shutdown();
    }

    @Test
    public void facebookLoginTokenReachesFlutter() {
        DartSide dart = new DartSide();
        // initPlatformSDK is called directly so the Facebook callback manager exists before
        // facebookLogin starts the login.
        dart.activity.initPlatformSDK();
        dart.call("facebookLogin");
        Intent login = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());

        // A cancelled result and an OK result without a token each log their own text and send
        // nothing; only the third result, with token "fb1", reaches Flutter.
        shadowOf(dart.activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(dart.activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        shadowOf(dart.activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb1"));
        DartSide.idle();
        assertEquals(1, dart.messages.size());
        assertEquals("{\"type\":\"facebookLogin\",\"accessToken\":\"fb1\"}", dart.messages.get(0).toString());
        assertTrue(logged("用户取消登录"));
        assertTrue(logged("用户登录出错"));
    }

    @Test
    public void googleLoginIdReachesFlutterAndFailureLogsStatus() throws Exception {
        DartSide dart = new DartSide();
        dart.activity.initPlatformSDK();
        dart.call(Apps.Companion.getLOGIN_GOOGLE());
        Intent signIn = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());

        shadowOf(dart.activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in logs the failure with its status and status code.
        assertTrue(logged("Google 登录失败：Status{statusCode=12501}>>>12501"));
        shadowOf(dart.activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_EMAIL, "a@b.c"));
        DartSide.idle();
        assertEquals("{\"type\":\"googleLogin\",\"googleId\":\"g1\"}", dart.messages.get(0).toString());

        // The account signed in above is still found when a new DartSide launches another MainAct,
        // which logs that Google sign-in is already in use.
        assertFalse(logged("已使用Google登录"));
        new DartSide();
        assertTrue(logged("已使用Google登录"));
    }

    @Test
    public void spUtilsKeepsValuesInOnePreferencesFile() {
        // Starts from an empty store so the getAll size counts only the six values put below.
        SPUtils.clear();
        SPUtils.put("s", "a");
        SPUtils.put("i", 1);
        SPUtils.put("b", true);
        SPUtils.put("f", 1.5f);
        SPUtils.put("l", 2L);
        SPUtils.put("o", new StringBuilder("x"));
        assertEquals("a", SPUtils.get("s", ""));
        assertEquals(1, SPUtils.get("i", 0));
        assertEquals(true, SPUtils.get("b", false));
        assertEquals(1.5f, SPUtils.get("f", 0f));
        assertEquals(2L, SPUtils.get("l", 0L));
        // A value of another type is stored as its string form, "x" here.
        assertEquals("x", SPUtils.getString("o"));
        assertNull(SPUtils.get("s", null));
        assertEquals(6, SPUtils.getAll().size());
        SPUtils.remove("s");
        assertFalse(SPUtils.contains("s"));
        // A missing key reads as an empty string through getString.
        assertEquals("", SPUtils.getString("s"));
        SPUtils.clear();
        assertTrue(SPUtils.getAll().isEmpty());
    }
}
