// The start (not a test): a run of the app on Android as Robolectric hosts it. This class plays
// the host's part and no more: Flutter's Dart side, the WebView finishing its page, the user at
// the sign-in stand-ins and on the chat screen, and the device's trust in the stand-in chat server
// (ChatServer). Run it with the README's start command, e.g.
//   mvn -q test -Dtest=AppStart -Dcalls="initPlatformSDK open53Chat:userName=Tom,userMobile=138"
// Each call is a Flutter method on "com.demo.jump/plugin" (name:key=value,…) or a user step
// (@sim=ready|absent, @tick, @login, @back, @tap=viewId, @facebook=token|cancel,
// @google=id|cancel, @chooser, @choose=0|1|cancel, @permissions=grant|deny, @image, @link=url,
// @read, @quit, @close). It prints each call's result, what MainAct sends on
// "com.sample.send/plugin", the screens that opened and the app's log.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.example.weblibrary.ChatExchange.JSAndroid;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.wt.zhang_yu_yun.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import core.AppState;
import web.LoginService;
import web.PageClient;

/**
 * Runs the app once under Robolectric from the space-separated calls property: each plain token
 * goes to MainAct as a Flutter method call, and each @ token goes to user, which acts for the
 * user, the other sign-in apps or the chat page. After every call, settle repeats three rounds.
 * Each round waits until an empty task on LoginService's executor has run, advances the main
 * looper 300 ms and prints any new script handed to the page. It then opens intents aimed at this
 * package as screens and keeps the rest in outside, so that answer and the image step can reply to
 * them later.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The intents started for another app (sign-in screens, gallery, camera, dialer), newest last. */
    private final List<Intent> outside = new ArrayList<>();
    private WebView finishedPage;
    private String handed;
    private MainAct main;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ChatServer server = new ChatServer("company1");
        server.start(AppState.serverUrl);
        System.out.println("== stand-in chat server at " + AppState.serverUrl);
        main = (MainAct) open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().setDartHandler("com.sample.send/plugin", message -> {
            System.out.println("== Flutter received on com.sample.send/plugin: " + message);
            return "received";
        });
        for (String call : System.getProperty("calls", "initPlatformSDK").trim().split("\\s+")) {
            System.out.println("== " + call);
            if (call.startsWith("@")) {
                user(call.substring(1).split("=", 2)[0], call.contains("=") ? call.split("=", 2)[1] : "");
            } else {
                flutter(call);
            }
            settle();
        }
        System.out.println("== visitor details kept by the chat server: " + server.visitors);
        server.stop();
    }

    private void flutter(String call) {
        String[] nameAndArgs = call.split(":", 2);
        Map<String, Object> arguments = new HashMap<>();
        if (nameAndArgs.length > 1) {
            for (String pair : nameAndArgs[1].split(",")) {
                arguments.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
            }
        }
        Object result = main.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .invokeMethod("com.demo.jump/plugin", nameAndArgs[0], arguments).getValue();
        System.out.println("== result: " + result);
    }

    private void user(String step, String value) {
        GenAuthnHelper carrier = GenAuthnHelper.getInstance(app);
        Activity top = screens.get(screens.size() - 1).get();
        switch (step) {
            case "sim":
                TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                shadowOf(telephony).setSimState(value.equals("absent") ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
                break;
            case "tick":
                carrier.setPrivacyChecked(true);
                break;
            case "login":
                carrier.pressLogin();
                break;
            case "back":
                carrier.pressBack();
                break;
            case "tap":
                int id = app.getResources().getIdentifier(value, "id", app.getPackageName());
                View view = carrier.isAuthPageOpen() ? carrier.getAuthThemeConfig().getContentView().findViewById(id) : top.findViewById(id);
                view.performClick();
                break;
            case "facebook":
                answer(main, LoginManager.ACTION_LOGIN, value.equals("cancel") ? null : new Intent().putExtra(LoginManager.EXTRA_TOKEN, value));
                break;
            case "google":
                answer(main, "com.google.android.gms.auth.SIGN_IN", value.equals("cancel") ? null : new Intent()
                        .putExtra(GoogleSignIn.EXTRA_ID, value).putExtra(GoogleSignIn.EXTRA_EMAIL, value + "@mail.test"));
                break;
            case "chooser":
                shadowOf(AppState.webView).getWebChromeClient().onShowFileChooser(AppState.webView,
                        uris -> System.out.println("== the page got the image: " + (uris == null ? "none" : uris[0])), null);
                break;
            case "choose":
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                if (value.equals("cancel")) {
                    dialog.cancel();
                } else {
                    dialog.getListView().performItemClick(null, Integer.parseInt(value), 0);
                }
                break;
            case "permissions":
                String[] asked = shadowOf(top).getLastRequestedPermission().requestedPermissions;
                int[] results = new int[asked.length];
                if (value.equals("grant")) {
                    shadowOf(app).grantPermissions(asked);
                } else {
                    // On grant the results array stays all zero, which is PERMISSION_GRANTED, and
                    // grantPermissions makes later permission checks pass. Unlike the system,
                    // which can answer each permission on its own, this gives every asked
                    // permission the same answer.
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // As the system answers a permission request: through the activity's own dispatch
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                ReflectionHelpers.callInstanceMethod(Activity.class, top, "dispatchRequestPermissionsResult",
                        ClassParameter.from(int.class, shadowOf(top).getLastRequestedPermission().requestCode),
                        ClassParameter.from(Intent.class, answer));
                break;
            case "image":
                Intent asking = outside.get(outside.size() - 1);
                shadowOf(top).receiveResult(asking, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
                break;
            case "link":
                ((PageClient) shadowOf(AppState.webView).getWebViewClient()).shouldOverrideUrlLoading(AppState.webView, value);
                break;
            case "read":
                new JSAndroid().onUnreadMessageClear("{\"unread\":0}");
                break;
            case "quit":
                new JSAndroid().onQuitResult("{\"code\":\"1\"}");
                break;
            case "close":
                screens.remove(screens.size() - 1).pause().stop().destroy();
                System.out.println("== screen closed: " + top.getClass().getSimpleName());
                break;
            default:
                throw new IllegalArgumentException("No user step " + step);
        }
    }

    /** The other app's screen, started for result by activity, answers: OK with data, or cancelled. */
    private void answer(Activity activity, String action, Intent data) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            if (action.equals(outside.get(i).getAction())) {
                shadowOf(activity).receiveResult(outside.get(i), data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                return;
            }
        }
        throw new IllegalStateException("Nothing asked for " + action);
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        System.out.println("== screen opened: " + screen.getSimpleName() + " " + intent.getExtras());
        Toolbar bar = controller.get().findViewById(com.example.weblibrary.R.id.kf_toolbar);
        if (bar != null) {
            System.out.printf("== its bar: colour #%08X, status bar #%08X, elevation %.0f px, back icon %s, title '%s', shows the chat WebView: %s%n",
                    ((ColorDrawable) bar.getBackground()).getColor(), controller.get().getWindow().getStatusBarColor(),
                    bar.getElevation(), bar.getNavigationIcon() != null,
                    ((TextView) bar.findViewById(com.example.weblibrary.R.id.toolbar_title)).getText(),
                    AppState.webView != null && controller.get().findViewById(com.example.weblibrary.R.id.kf_content) == AppState.webView.getParent());
        }
        return controller.get();
    }

    /** Lets the app's threads and the main thread finish what the call set going; opens what it started. */
    private void settle() throws Exception {
        for (int round = 0; round < 3; round++) {
            LoginService.Holder.INSTANCE.executor.submit(() -> { }).get(15, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            String script = AppState.webView == null ? null : shadowOf(AppState.webView).getLastEvaluatedJavascript();
            if (script != null && !script.equals(handed)) {
                handed = script;
                System.out.println("== the chat page was handed: " + script);
            }
            // Robolectric's WebView loads nothing and never calls onPageFinished itself, unlike a
            // device's WebView. This calls it once for each new bridge WebView, with the last URL
            // given to loadUrl, whether or not a page could have loaded.
            if (AppState.webView != null && finishedPage != AppState.webView) {
                finishedPage = AppState.webView;
                shadowOf(finishedPage).getWebViewClient().onPageFinished(finishedPage, shadowOf(finishedPage).getLastLoadedUrl());
            }
            for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(intent);
                } else {
                    outside.add(intent);
                    System.out.println("== another app's screen asked for: " + intent);
                }
            }
        }
    }
}
