package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.R;

import org.json.JSONObject;

/**
 * The SDK's shared state: what VP53Manager.init and the login set, the chat view and the chat
 * screen's configuration. One copy for every package of the SDK.
 */
public final class AppState {
    /** Application context, set by VP53Manager.init. */
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /** The SDK argument the login is made for. */
    public static String guestId;
    public static String serverUrl;
    public static String socketUrl;
    /** FileProvider authority for the camera's image file. */
    public static String authority;

    public static String visitorId;
    public static String companyId;
    /** True from loginService until a login error or a quit clears it. */
    public static volatile boolean loggedIn;
    public static boolean serviceRunning;
    public static boolean socketOnline;
    public static boolean pageReady;
    /** The bridge WebView that ChatManager creates once and the chat screen shows. */
    @SuppressLint("StaticFieldLeak")
    public static WebView webView;

    /** Chat screen bar: a colour of 0 keeps the system default. */
    public static int statusBarColor = 0;
    public static int toolbarColor = 0;
    public static int navIconRes = R.drawable.kf_ic_back;
    public static TitleTheme titleTheme = TitleTheme.white;
    public static boolean showKfToolbar = true;
    /** In px. */
    public static float toolbarElevation = 0;
    /** The chat page's tip, bubble and refresh-header values, handed to the page. */
    public static JSONObject chatConfig = new JSONObject();
}
