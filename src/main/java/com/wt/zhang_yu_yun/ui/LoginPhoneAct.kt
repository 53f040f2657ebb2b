/*
 * Runs a one-tap phone-number login through GenAuthnHelper. onCreate obtains the helper, then
 * prefetches the local number; on success it builds the authorization page theme once and starts
 * loginAuth, whose token is broadcast inside this app's package under Apps.LOGIN_TYPE_ACTION. On a
 * prefetch failure the SDK's desc text goes out through the same broadcast and the activity
 * closes. Buttons on the custom content view broadcast other login types and close. A
 * permission-guarded receiver closes the activity on Apps.LOGIN_CLOSE, and every close quits the
 * SDK auth page before finish().
 */
package com.wt.zhang_yu_yun.ui

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cmic.gen.sdk.auth.GenAuthnHelper
import com.cmic.gen.sdk.view.GenAuthThemeConfig
import com.cmic.gen.sdk.view.GenCheckBoxListener
import com.cmic.gen.sdk.view.GenCheckedChangeListener
import com.cmic.gen.sdk.view.GenLoginClickListener
import com.wkq.file.toast.ToastManager
import com.wt.zhang_yu_yun.R
import com.wt.zhang_yu_yun.app.Apps
import org.json.JSONObject

class LoginPhoneAct : Activity() {

    /**
     * Stays null until the first initAuthActivityConfigs call and then acts as the guard that
     * keeps the theme from being built more than once.
     */
    private var mAuthConfigBuilder: GenAuthThemeConfig.Builder? = null
    private lateinit var mAuthnHelper: GenAuthnHelper
    /**
     * Mirrors the privacy checkbox on the SDK page and is written only by the onCheckedChanged
     * callback.
     */
    private var isCheckAgree = false

    private val permissionsGroups = arrayOf<String>(Manifest.permission.READ_PHONE_STATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initView must come before initData, because getPhoneInfo reads the lateinit
        // mAuthnHelper, and reading it before assignment throws
        // UninitializedPropertyAccessException.
        initView()
        initListener()
        initData()
        registerFlutterToReceiver()
    }



    fun initView(){
        // 初始化鉴权对象
        mAuthnHelper = GenAuthnHelper.getInstance(Apps.apps!!)
        // Only result code "200087" is logged here; every other code is ignored.
        mAuthnHelper.setPageInListener { code, result ->
            if (code=="200087") {
                Log.e("TAG","initSDK page in---------------")
            }
        }
        // This is a static call, so debug mode is switched on for the SDK as a whole rather than
        // for this helper instance.
        GenAuthnHelper.setDebugMode(true)

    }
    fun initListener(){

    }
    fun initData(){
        getPhoneInfo()
    }

    /**
     * The theme is built only on the first call, but the click listeners below are attached again
     * on every call, since they target the contentView held by the current theme config.
     */
    private fun initAuthActivityConfigs() {
        if (mAuthConfigBuilder == null) {
            //这里需要保证界面样式初始化设置一次，不要多次重复设置
            val layout = RelativeLayout(this)
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.setMargins(0, 0, 0, 0)
            layout.layoutParams = layoutParams
            // The vertical offsets stack the page: number at 250, login button at 320, privacy bar
            // at 390. The button width comes from Apps.phoneWidth.
            mAuthConfigBuilder = GenAuthThemeConfig.Builder()
                .setStatusBar(Color.parseColor("#FFFFFF"), true)
                .setAuthContentView(
                    layoutInflater.inflate(R.layout.layout_login_phone, layout, false)
                )
                .setNavTextSize(17)
                .setNavTextColor(Color.parseColor("#333333"))
                .setNavColor(Color.parseColor("#F2F3F5"))
                .setClauseLayoutResID(R.layout.auth_title_layout, "backLayout")
                .setNumberSize(25, true)
                .setNumberColor(Color.parseColor("#0E1A2D"))
                .setNumberOffsetX(100)
                .setNumFieldOffsetY(250)
                .setLogBtnText("登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("base_circle_fill_e80000")
                .setLogBtnText("登录", Color.WHITE, 17, true)
                .setLogBtnOffsetY(320)
                .setLogBtn(Apps.apps!!.phoneWidth, 45)           // 登录按钮的宽高
                .setLogBtnMargin(16, 16)    //登录按钮左右边距
                .setCheckTipText("请先阅读并同意用户服务协议和隐私政策")
                .setGenBackPressedListener { closeThisAct() } //点击物理返回键的回调事件
                .setLogBtnClickListener(
                    object : GenLoginClickListener {
                        override fun onLoginClickStart(context: Context, json: JSONObject) {
                            //点击登录按钮事件监听
                            Log.e("TAG", "login>>Start>>>$json")
                        }

                        override fun onLoginClickComplete(context: Context, json: JSONObject) {
                            //提示：点击登录按钮事件执行完毕后监听
                            Log.e("TAG", "login>>Complete>>>$json")
                        }
                    }
                )
                .setGenCheckBoxListener(object : GenCheckBoxListener {
                    // Called when the login button is pressed; it shows a 2000 ms toast asking the
                    // user to accept the agreements.
                    override fun onLoginClick(context: Context, json: JSONObject) { //CheckBox状态值监听
                        Log.e("TAG", "onLoginClick>>>>>>>>>$json")
                        ToastManager.showTextDuration(this@LoginPhoneAct,"请阅读并同意用户协议与隐私政策",2000)
                    }
                })
                .setGenCheckedChangeListener(object :
                    GenCheckedChangeListener {  //隐私栏 checkbox 选中状态改变监听  布尔值为选中状态值
                    override fun onCheckedChanged(isChecked: Boolean) {
                        isCheckAgree = isChecked
                    }
                })
                .setCheckedImgPath("pic_check_select")          //选中的图片
                .setUncheckedImgPath("pic_check_normal")        //未选中的图片
                .setCheckBoxImgPath(
                    "pic_check_select", "pic_check_normal",
                    16, 16
                ) //设置CheckBox按钮选中，未选中图片及宽高
                .setPrivacyState(false)                             // 隐私条款默认是否选中
                .setPrivacyAlignment(
                    "已阅读同意\$\$运营商条款\$\$用户服务协议和隐私政策",
                    "用户服务协议", Apps.XIYI_URL,
                    "隐私政策", Apps.YINSI_URL,
                    "",
                    "",
                    "",
                    ""
                ) //隐私条款相关设置：协议名称，协议链接
                .setPrivacyText(11, Color.parseColor("#999999"), Color.parseColor("#0074C0"), false, false) //协议文字大小及颜色等属性
                .setClauseColor(Color.parseColor("#999999"), Color.parseColor("#0074C0")) //协议文字颜色 和 协议名称 颜色
                .setPrivacyMargin(15, 15) //协议栏间距
                .setPrivacyOffsetY(390) //协议偏移位置
                .setCheckBoxLocation(0) //CheckBox对齐方式
                .setAppLanguageType(0) // 中英文配置
                .setWindowBottom(0) //设置授权界面是否从底部弹出
                .setPrivacyBookSymbol(true) //隐私书名号设置
                .setBackButton(false) //授权页返回按钮设置

            // contentView is read back from this built config below, so this step must run before
            // any findViewById on that view.
            mAuthnHelper .setAuthThemeConfig(mAuthConfigBuilder!!.build())
        }

        //进入授权页面后：
        //注册自定义View事件
        val contentView: View = mAuthnHelper.authThemeConfig.contentView

        // The custom back image closes both the SDK page and this activity.
        contentView.findViewById<ImageView>(R.id.imgBack).setOnClickListener(View.OnClickListener {
            closeThisAct()
        })

        // Each alternative login control follows the same steps: broadcast its Apps action, then
        // close. The broadcast goes first so that it is sent before finish().
        contentView.findViewById<TextView>(R.id.textLoginCode).setOnClickListener(View.OnClickListener {
            sendBroadcast(Intent(Apps.LOGIN_TYPE_CODE))
            closeThisAct()
        })
        contentView.findViewById<ImageView>(R.id.imgLoginWx).setOnClickListener(View.OnClickListener {
            sendBroadcast(Intent(Apps.LOGIN_TYPE_WECHAT))
            closeThisAct()
        })
        contentView.findViewById<ImageView>(R.id.imgLoginQQ).setOnClickListener(View.OnClickListener {
            sendBroadcast(Intent(Apps.LOGIN_TYPE_QQ))
            closeThisAct()
        })
        contentView.findViewById<ImageView>(R.id.imgLoginWb).setOnClickListener(View.OnClickListener {
            sendBroadcast(Intent(Apps.LOGIN_TYPE_WB))
            closeThisAct()
        })
        contentView.findViewById<ImageView>(R.id.imgLoginPwd).setOnClickListener(View.OnClickListener {
            sendBroadcast(Intent(Apps.LOGIN_TYPE_PWD))
            closeThisAct()
        })

    }



    private fun getPhoneInfo() {
        // If resultCode is 103000 the flow goes on to the auth page. Any other value, including a
        // missing key (optInt then returns 0), shows desc, broadcasts desc in place of a token,
        // and closes.
        mAuthnHelper.getPhoneInfo(Apps.LOGIN_APPID,Apps.LOGIN_APPKEY,
            { code, result ->
                Log.e(
                    "TAG",
                    "一键登录获取本机号码：" + code + "，result：" + result
                )
                if (result.optInt("resultCode") == 103000) {
                    loginPhoneAuth()
                } else {
                    val text = result.optString("desc")
                    ToastManager.showTextDuration(this@LoginPhoneAct,text,2000)
                    //登录失败
                    loginPhoneAction(text)
                    closeThisAct()
                }
            })
    }

    private fun loginPhoneAuth() {
        // The theme must be set before loginAuth opens the page, or the SDK page would not show
        // the custom layout.
        initAuthActivityConfigs()
        //进入授权页面
        mAuthnHelper.loginAuth(Apps.LOGIN_APPID,Apps.LOGIN_APPKEY, { code, result ->
            Log.e(
                "TAG",
                "一键登录授权：" + code + "，result：" + result.optInt("resultCode")
            )
            val resultCode = result.optInt("resultCode")
            // 200020 closes the page and the activity without a toast.
            if (resultCode==200020) {
                closeThisAct()
                return@loginAuth
            }
            // Other failures only show desc and keep the page open, so the user can retry or pick
            // another login type.
            if (resultCode != 103000) {
                Log.e("TAG", result.optString("desc"))
                val text = result.optString("desc")
                ToastManager.showTextDuration(this@LoginPhoneAct,text,2000)
                return@loginAuth
            }
            // Only the 103000 path reaches here. A missing token would yield an empty string,
            // which is still broadcast.
            val loginToken = result.optString("token")
            loginPhoneAction(loginToken)
        })
    }

    /**
     * The value goes under the "loginToken" extra, whether it is a real token or a failure text.
     */
    private fun loginPhoneAction(token:String){
        Log.e("TAG","开始登录>>>>>>>>>")
        //登录动作
        var bundle = Bundle()
        bundle.putString("loginToken",token)
        var intent = Intent(Apps.LOGIN_TYPE_ACTION)
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(packageName)
        intent.putExtras(bundle)
        sendBroadcast(intent)
    }



    private fun closeThisAct(){
        // The SDK's auth activity is separate from this one, so it has to be quit explicitly
        // before this activity finishes.
        mAuthnHelper.quitAuthActivity()
        finish()
    }

    private var mReceiver:FlutterToReceiver ?= null
    private fun registerFlutterToReceiver(){
        mReceiver = FlutterToReceiver(this)
        var filter = IntentFilter()
        filter.addAction(Apps.LOGIN_CLOSE)
        // Only senders that hold Apps.RECEIVER_PERMISSION can deliver LOGIN_CLOSE. A null
        // scheduler means onReceive runs on the main thread.
        registerReceiver(mReceiver,filter,Apps.RECEIVER_PERMISSION,null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This null check skips unregistering when registration never happened, because
        // unregistering a receiver that was not registered throws IllegalArgumentException.
        if (mReceiver!=null) {
            unregisterReceiver(mReceiver)
        }
    }

    /**
     * Returns the system status bar height plus 5dp. If the "status_bar_height" dimen cannot be
     * found, getIdentifier returns 0 and the result is just the 5dp.
     */
    fun getStatusBarHeight(): Int {
        var statusBarHeight = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight+Apps.apps!!.dp2px(5F)
    }

    /**
     * Holds a direct reference to the activity so that a LOGIN_CLOSE broadcast can run
     * closeThisAct on it.
     */
    class FlutterToReceiver(var act: LoginPhoneAct):BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            // The action is checked again even though the filter only admits LOGIN_CLOSE, so an
            // explicitly targeted intent with another action does nothing.
            if (intent.action == Apps.LOGIN_CLOSE) {
                act.closeThisAct()
            }
        }

    }
}
