/*
 * Bridges a Flutter method channel to native actions of MainAct. registerWith opens the channel on
 * the given messenger and installs a handler instance bound to the same activity. onMethodCall
 * dispatches by method name to phone login, closing the phone login page by broadcast, opening the
 * VP53Manager chat screen, social logins or platform SDK initialisation. Opening the chat first
 * applies the chat look configuration. Next, when a user name is passed and a visitor ID is
 * stored, it applies the visitor details, and finally it starts the chat activity. Names that
 * match no branch are ignored.
 */
package com.wt.zhang_yu_yun.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.Manager.VP53Manager;
import com.wt.zhang_yu_yun.R;
import com.wt.zhang_yu_yun.app.Apps;
import com.wt.zhang_yu_yun.ui.LoginPhoneAct;
import com.wt.zhang_yu_yun.ui.MainAct;
import com.wt.zhang_yu_yun.utils.SPUtils;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterPluginJumpToAct implements MethodChannel.MethodCallHandler {

    private MainAct activity;
    /**
     * Static, so the latest registerWith call replaces the channel shared by all instances.
     */
    static MethodChannel channel;
    //插件唯一标识
    public static String CHANNEL = "com.demo.jump/plugin";

    public FlutterPluginJumpToAct(MainAct activity) {
        this.activity = activity;
    }

    public void registerWith(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, CHANNEL);
        // The channel gets a new handler that shares this activity, not this object itself.
        FlutterPluginJumpToAct instance = new FlutterPluginJumpToAct(activity);
        //注册接收flutter消息通道
        channel.setMethodCallHandler(instance);
        Log.w("TAG", ">>>>>>注册接收>>>>>>>>>>");
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        //接收flutter消息
        Log.w("TAG", ">>>>>>接收消息>>>>>>>>>>" + call.method);
        // Each branch compares the method name exactly; the Google login name comes from Apps
        // rather than from a literal.
        if (call.method.equals("loginPhone")) {
            gotoLoginPhoneAction(call, result);
        } else if (call.method.equals("closeLoginPhone")) {
            closeLoginPhonePage(call, result);
        } else if (call.method.equals("chooseFile")) {
        } else if (call.method.equals("open53Chat")) {
            open53ChatView(call, result);
        } else if (call.method.equals("facebookLogin")) {
            loginFaceBookAction(call, result);
        } else if (call.method.equals(Apps.Companion.getLOGIN_GOOGLE())) {
            loginGoogleAction(call, result);
        } else if (call.method.equals("initPlatformSDK")) {
            initPlatformSDKAction();
        }
    }

    private void gotoLoginPhoneAction(MethodCall call, final MethodChannel.Result result) {
        // The reply is sent as soon as the call arrives; the login screen's outcome returns to
        // MainAct through onActivityResult under request code 8888.
        result.success("Android 收到Flutter一键登录请求了");
        //跳转到手机号登录页面
        Intent intent = new Intent(activity, LoginPhoneAct.class);
        activity.startActivityForResult(intent, 8888);
    }

    private void closeLoginPhonePage(MethodCall call, final MethodChannel.Result result) {
        // Closing is requested by broadcasting an intent with the Apps LOGIN_CLOSE action, for
        // whichever receiver listens for it.
        Intent intent = new Intent(Apps.Companion.getLOGIN_CLOSE());
        activity.sendBroadcast(intent);
    }


    /**
     * The look configuration is applied before openChat, so it is in place when the chat activity
     * starts.
     */
    private void open53ChatView(MethodCall call, final MethodChannel.Result result) {
        //设置聊天配置
        set53KefuChatConfig();
        openChat(call, result);

    }

    private void set53KefuChatConfig() {
        // Colors are parsed from hex strings; Color.parseColor throws IllegalArgumentException on
        // a malformed one.
        VP53Manager
                .getInstance()
                .getChatConfigManager()
                .setStatusBarColor(Color.parseColor("#1E1D22"))
                .setTitleBackImage(R.drawable.ic_arrow_back_20dp)
                .setTitleBackgroundColor(Color.BLACK)//设置聊天界面标题栏的背景色
                .setTitleTheme(TitleTheme.white)//设置聊天界面标题栏的主题，黑底白字或白底黑字
                .setTitleElevationHeight(20)//设置聊天界面标题栏底部阴影高度，单位dp
                .setSystemTipsBackgroundColor(Color.parseColor("#EFF3F6"))
                .setSystemTipsTextColor(Color.parseColor("#62778C"))
                .setRightChatBubbleBackgroundColor(Color.parseColor("#2196F3"))
                .setRightChatTextColor(Color.WHITE)
                .setRightChatBubbleRadius(5)
                .setLeftChatBubbleBackgroundColor(Color.parseColor("#F6F6F6"))
                .setLeftChatTextColor(Color.BLACK)
                .setLeftChatBubbleRadius(5)
                .setRefreshingHeaderText("下拉刷新")
                .setRefreshingHeaderTextColor(Color.parseColor("#999999"))
                .apply();//应用聊天界面配置项

    }

    private void openChat(MethodCall call, final MethodChannel.Result result) {
        // Both arguments may be absent. A missing userName skips the visitor setup, while
        // userMobile is passed on even when null.
        String userName = call.argument("userName");
        String userPhone = call.argument("userMobile");
        if (userName != null) {
            // The stored key is "visitorID" followed by the SDK53_ARG value, e.g. an argument of
            // abc gives the key visitorIDabc.
            String sdk_visitorID = "visitorID" + Apps.Companion.getSDK53_ARG();
            String from53SDKVisitorID = SPUtils.getString(sdk_visitorID);
            // SPUtils.getString returns an empty string for a missing key, so visitor details are
            // only sent for a previously stored ID.
            if (!from53SDKVisitorID.isEmpty()) {
                VP53Manager
                        .getInstance()
                        .getVisitorConfigManager(Apps.Companion.getSDK53_ARG(), from53SDKVisitorID)//设置访客信息配置项
                        .setCustomName(userName)//在后台客户列表看到的客户名称
                        .setPhone(userPhone)
                        .setEmail("test@165.com")
                        .setQq("123456")
                        .setWechat("qwerty")
                        .setNotes("测试备注")
                        .setCompany("测试公司")
                        .setAddress("")
                        .setCustomId("")//关联系统原有客户id,传入后可以识别相同ID客户的身份
                        .setCustomInfo("第三方会员信息")
                        .apply();
            }

        }

        final Context context = activity.getBaseContext();
        // The chat starts whether or not visitor details were set; the finish callback only logs.
        VP53Manager.getInstance().startChatActivity(Apps.Companion.getSDK53_ARG(), "1", "", context, null, new ChatActivityCallback() {
            @Override
            public void onChatActivityFinished() {
                Log.e("TAG", "onChatActivityFinished");
            }
        });
    }

    /**
     * This handler and the two after it only forward to the matching MainAct method.
     */
    public void loginFaceBookAction(MethodCall call, final MethodChannel.Result result) {
        activity.loginFaceBookAction();
    }

    public void loginGoogleAction(MethodCall call, final MethodChannel.Result result) {
        activity.loginGoogleAction();
    }

    private void initPlatformSDKAction() {
        activity.initPlatformSDK();
    }
}
