// Stand-in for the carrier's one-click login (not the carrier's SDK): no carrier and no network.
// getPhoneInfo answers from the device's SIM state. loginAuth opens the auth page as state only
// (nothing is drawn); whoever plays the user (the start, a test) acts on it through
// setPrivacyChecked, pressLogin and pressBack.
package com.cmic.gen.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class GenAuthnHelper {
    public static final int CODE_SUCCESS = 103000;
    public static final int CODE_NO_SIM = 200010;
    public static final int CODE_USER_CANCEL = 200020;
    public static final String CODE_PAGE_IN = "200087";

    private static GenAuthnHelper instance;
    private static boolean debugMode;

    private final Context context;
    private GenLoginPageInListener pageInListener;
    private GenAuthThemeConfig authThemeConfig;
    private GenTokenListener loginListener;
    private boolean pageOpen;
    private boolean privacyChecked;

    private GenAuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GenAuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GenAuthnHelper(context);
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setPageInListener(GenLoginPageInListener listener) {
        pageInListener = listener;
    }

    public void setAuthThemeConfig(GenAuthThemeConfig config) {
        authThemeConfig = config;
    }

    public GenAuthThemeConfig getAuthThemeConfig() {
        return authThemeConfig;
    }

    /** 103000 when the phone's SIM is ready, else an error code with a desc saying why. */
    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener) {
        listener.onGetTokenComplete(1, simReady() ? result(CODE_SUCCESS, "true") : noSim());
    }

    /** Opens the auth page; the token comes when its login is pressed. */
    public void loginAuth(String appId, String appKey, GenTokenListener listener) {
        loginListener = listener;
        pageOpen = true;
        privacyChecked = authThemeConfig != null && authThemeConfig.privacyState;
        if (pageInListener != null) {
            pageInListener.onLoginPageInComplete(CODE_PAGE_IN, result(Integer.parseInt(CODE_PAGE_IN), "page in"));
        }
    }

    public void quitAuthActivity() {
        pageOpen = false;
    }

    public boolean isAuthPageOpen() {
        return pageOpen;
    }

    /** The user ticks or clears the privacy box. */
    public void setPrivacyChecked(boolean checked) {
        privacyChecked = checked;
        if (authThemeConfig != null && authThemeConfig.checkedChangeListener != null) {
            authThemeConfig.checkedChangeListener.onCheckedChanged(checked);
        }
    }

    /** The user presses the page's login: unchecked, the check box listener is told and no token comes. */
    public void pressLogin() {
        if (!pageOpen) {
            return;
        }
        JSONObject click = result(0, "login click");
        if (!privacyChecked) {
            if (authThemeConfig != null && authThemeConfig.checkBoxListener != null) {
                authThemeConfig.checkBoxListener.onLoginClick(context, click);
            }
            return;
        }
        if (authThemeConfig != null && authThemeConfig.loginClickListener != null) {
            authThemeConfig.loginClickListener.onLoginClickStart(context, click);
        }
        boolean ready = simReady();
        JSONObject token = ready ? result(CODE_SUCCESS, "success") : noSim();
        if (ready) {
            put(token, "token", UUID.randomUUID().toString());
        }
        if (authThemeConfig != null && authThemeConfig.loginClickListener != null) {
            authThemeConfig.loginClickListener.onLoginClickComplete(context, click);
        }
        loginListener.onGetTokenComplete(2, token);
    }

    /** The user presses back: the app's listener is told; a page still open then is left, 200020. */
    public void pressBack() {
        if (authThemeConfig != null && authThemeConfig.backPressedListener != null) {
            authThemeConfig.backPressedListener.onBackPressed();
        }
        if (pageOpen) {
            pageOpen = false;
            loginListener.onGetTokenComplete(2, result(CODE_USER_CANCEL, "用户取消登录"));
        }
    }

    private boolean simReady() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static JSONObject noSim() {
        return result(CODE_NO_SIM, "未检测到可用的SIM卡");
    }

    private static JSONObject result(int code, String desc) {
        JSONObject json = new JSONObject();
        put(json, "resultCode", code);
        put(json, "desc", desc);
        if (debugMode) {
            Log.d("GenAuthnHelper", json.toString());
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
