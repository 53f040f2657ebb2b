/*
 * Tests the phone login page that the loginPhone channel call opens, driving the auth helper's
 * page while Robolectric sets the SIM state. Each test instance builds its own DartSide as a
 * field, so AppState is reset and a fresh MainAct runs first. open() makes the channel call and
 * builds LoginPhoneAct from the intent MainAct started for a result, and messages the page sends
 * to Flutter pile up in dart.messages.
 */
package com.wt.zhang_yu_yun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.wt.zhang_yu_yun.DartSide;
import com.wt.zhang_yu_yun.R;
import com.wt.zhang_yu_yun.app.Apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActTest {
    private final DartSide dart = new DartSide();
    private final GenAuthnHelper helper = GenAuthnHelper.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Sets the SIM state the helper sees; a test may change it after the page is open.
     */
    private void sim(int state) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(state);
    }

    private LoginPhoneAct open() {
        dart.call("loginPhone");
        return Robolectric.buildActivity(LoginPhoneAct.class, shadowOf(dart.activity).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    @Test
    public void tokenReachesFlutterOnlyWithPrivacyChecked() throws Exception {
        sim(TelephonyManager.SIM_STATE_READY);
        LoginPhoneAct page = open();
        assertTrue(helper.isAuthPageOpen());
        // Pressing login before the privacy box is checked only shows a toast and sends nothing.
        helper.pressLogin();
        assertEquals("请阅读并同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        helper.setPrivacyChecked(true);
        helper.pressLogin();
        DartSide.idle();
        assertEquals(1, dart.messages.size());
        assertEquals(Apps.Companion.getLOGIN_TYPE_ACTION(), dart.messages.get(0).getString("type"));
        // The token sent to Flutter is 36 characters long, and the page stays open after sending
        // it.
        assertEquals(36, dart.messages.get(0).getString("loginToken").length());
        assertFalse(page.isFinishing());
    }

    @Test
    public void noSimToastsSendsDescAndCloses() throws Exception {
        sim(TelephonyManager.SIM_STATE_ABSENT);
        LoginPhoneAct page = open();
        // With no SIM the page closes by itself, shows the toast and sends the same text as
        // loginToken.
        DartSide.idle();
        assertTrue(page.isFinishing());
        assertEquals("未检测到可用的SIM卡", ShadowToast.getTextOfLatestToast());
        assertEquals("未检测到可用的SIM卡", dart.messages.get(0).getString("loginToken"));
        assertFalse(helper.isAuthPageOpen());
    }

    @Test
    public void failedLoginToastsAndKeepsPage() {
        sim(TelephonyManager.SIM_STATE_READY);
        LoginPhoneAct page = open();
        helper.setPrivacyChecked(true);
        // Removing the SIM after the page opened makes the login fail: a toast, no message, and
        // the page stays open.
        sim(TelephonyManager.SIM_STATE_ABSENT);
        helper.pressLogin();
        DartSide.idle();
        assertEquals("未检测到可用的SIM卡", ShadowToast.getTextOfLatestToast());
        assertTrue(dart.messages.isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void pageButtonsReachFlutterAndClose() throws Exception {
        sim(TelephonyManager.SIM_STATE_READY);
        int[] ids = {R.id.textLoginCode, R.id.imgLoginWx, R.id.imgLoginQQ, R.id.imgLoginWb, R.id.imgLoginPwd};
        String[] types = {Apps.Companion.getLOGIN_TYPE_CODE(), Apps.Companion.getLOGIN_TYPE_WECHAT(),
                Apps.Companion.getLOGIN_TYPE_QQ(), Apps.Companion.getLOGIN_TYPE_WB(), Apps.Companion.getLOGIN_TYPE_PWD()};
        for (int i = 0; i < ids.length; i++) {
            // Each button gets a fresh page; messages accumulate, so message i belongs to button
            // i.
            LoginPhoneAct page = open();
            helper.getAuthThemeConfig().getContentView().findViewById(ids[i]).performClick();
            DartSide.idle();
            assertEquals(types[i], dart.messages.get(i).getString("type"));
            assertTrue(page.isFinishing());
            assertFalse(helper.isAuthPageOpen());
        }
    }

    @Test
    public void backImageAndBackKeyClose() {
        sim(TelephonyManager.SIM_STATE_READY);
        LoginPhoneAct page = open();
        helper.getAuthThemeConfig().getContentView().findViewById(R.id.imgBack).performClick();
        assertTrue(page.isFinishing());
        page = open();
        // The back key also closes the page, and neither way of closing sends anything to Flutter.
        helper.pressBack();
        assertTrue(page.isFinishing());
        assertFalse(helper.isAuthPageOpen());
        assertTrue(dart.messages.isEmpty());
    }
}
