/*
 * Hosts the Flutter UI and relays native login events to Dart. Login results from Facebook or
 * Google, and other login-type actions, are sent as broadcasts limited to this app's package. A
 * receiver registered in onCreate catches them, packs each into a JSON string with a "type" field
 * and sends it over a string message channel built in configureFlutterEngine. initPlatformSDK must
 * run before a Facebook login or any activity result, because it creates callbackManager. It also
 * signs in to the VP53Manager service with a stored visitor ID and loads the chat list once both
 * the load and the login callbacks allow it.
 */
package com.wt.zhang_yu_yun.ui

import android.accounts.Account
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.example.weblibrary.CallBack.LoginCallback
import com.example.weblibrary.CallBack.MessageCallback
import com.example.weblibrary.Manager.VP53Manager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.wt.zhang_yu_yun.app.Apps
import com.wt.zhang_yu_yun.plugin.FlutterPluginJumpToAct
import com.wt.zhang_yu_yun.utils.SPUtils

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StringCodec
import io.flutter.plugins.GeneratedPluginRegistrant

import org.json.JSONObject

// MethodChannel 主要进行一些简单的调用方法，通常与具备些特定功能的原生代码进行交互。
// EventChannel   1.用于原生与flutter 之间的监听
// BasicMessageChannel 数据传递，消息通道

class MainAct : FlutterActivity(), MessageCallback {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private var mReceiver: JumpFlutterReceiver? = null

    /**
     * Stays null until configureFlutterEngine runs; onReceiverEvent dereferences it with !!, so
     * broadcasts must not arrive before the engine is configured.
     */
    private var messageChannel: BasicMessageChannel<String>? = null

    /**==================================== FaceBook 登录配置  ======================================================**/
    var callbackManager: CallbackManager? = null

    /**==================================== Google 登录配置  ========================================================**/
    var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Request code that marks a result as coming from the Google sign-in screen started in
     * loginGoogleAction.
     */
    var LOGIN_GOOGLE_CODE = 10010

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerJumpFlutterReceiver()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        //注册
        registerCustomPlugin(binaryMessenger)

        // Dart must open a channel with the same name and a string codec to receive the JSON text
        // sent from onReceiverEvent.
        messageChannel = BasicMessageChannel<String>(binaryMessenger, "com.sample.send/plugin", StringCodec.INSTANCE)
    }

    private fun registerCustomPlugin(messenger: BinaryMessenger) {
        FlutterPluginJumpToAct(this).registerWith(messenger)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded to the Facebook callback manager first, so the Facebook login
        // started in loginFaceBookAction reaches the callback registered in initFaceBookSdk.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying LOGIN_GOOGLE_CODE are read as a Google sign-in.
        if (requestCode == LOGIN_GOOGLE_CODE) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    override fun onStart() {
        super.onStart()
        // Only logs an existing Google session and does not forward it to Flutter.
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account != null)
            Log.e("TAG", "已使用Google登录")
    }

    fun initPlatformSDK() {
        login53SDKService()
        initFaceBookSdk()
    }

    private fun login53SDKService() {
        // The preference key is "visitorID" joined with Apps.SDK53_ARG, and the same key is read
        // and written in the callbacks below.
        val visitorID = SPUtils.getString("visitorID" + Apps.SDK53_ARG)
        Log.e("TAG", "LoginService: $visitorID")
        VP53Manager.getInstance().loginService(visitorID, object : LoginCallback {
            // onLoadFinish and onLoginSuccess may arrive in either order, and the chat list loads
            // in whichever one finds both conditions met. On a first run with no stored ID,
            // onLoadFinish sets isLoadFinish, and onLoginSuccess("abc") then saves "abc" and
            // loads. When an ID is already stored, onLoadFinish loads at once.
            override fun onLoadFinish() {
                Log.e("TAG", "onLoadFinish")
                val visitorID2 = SPUtils.getString("visitorID" + Apps.SDK53_ARG)
                // visitorID2 is dereferenced with !!, so SPUtils must return a non-null string for
                // this key.
                if (visitorID2!!.isNotEmpty()) {
                    VP53Manager.getInstance().loadChatList(visitorID2, this@MainAct)
                } else {
                    isLoadFinish = true
                }
            }

            override fun onLoginSuccess(visitorId: String) {
                Log.e("TAG", "53客服登录服务成功 visitorId: $visitorId")
                if (visitorId.isNotEmpty()) {
                    SPUtils.put("visitorID" + Apps.SDK53_ARG, visitorId)
                    if (isLoadFinish) {
                        VP53Manager.getInstance().loadChatList(visitorId, this@MainAct)
                    }
                }
            }

            override fun onLoginError(message: String) {
                Log.e("TAG", "53客服登录服务失败: $message")
            }
        })
    }

    /**
     * Shared between the two VP53Manager callbacks above. It is set only when loading finished
     * before any visitor ID was stored.
     */
    var isLoadFinish = false


    /**===================================================== Native 与Flutter 交互  ===========================================================================================**/

    private fun registerJumpFlutterReceiver() {
        mReceiver = JumpFlutterReceiver(this)
        val filter: IntentFilter = IntentFilter()
        //验证码登录
        filter.addAction(Apps.LOGIN_TYPE_CODE)
        //微信
        filter.addAction(Apps.LOGIN_TYPE_WECHAT)
        //QQ登录
        filter.addAction(Apps.LOGIN_TYPE_QQ)
        //微博登录
        filter.addAction(Apps.LOGIN_TYPE_WB)
        //密码登录
        filter.addAction(Apps.LOGIN_TYPE_PWD)
        //执行登录
        filter.addAction(Apps.LOGIN_TYPE_ACTION)

        filter.addAction(Apps.LOGIN_FACEBOOK)

        filter.addAction(Apps.LOGIN_GOOGLE)

        // On Android 13 (API 33) and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Only senders holding this app's signature permission reach the receiver.
            registerReceiver(mReceiver, filter, Apps.RECEIVER_PERMISSION, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(mReceiver)
    }

    /**
     * Holds the activity only so it can forward each broadcast to the private onReceiverEvent.
     */
    class JumpFlutterReceiver(var act: MainAct) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            act.onReceiverEvent(intent)
        }
    }

    /**
     * Builds a JSON message of the form {"type": action} and adds one field for some actions. For
     * example, a LOGIN_GOOGLE broadcast with googleId "123" becomes
     * {"type":"<LOGIN_GOOGLE>","googleId":"123"}. The code, WeChat, QQ, Weibo and password actions
     * only log and send the type alone.
     */
    private fun onReceiverEvent(intent: Intent) {
        val jsonObject = JSONObject()
        jsonObject.put("type", intent.action)

        val action = intent.action
        when {
            action == Apps.LOGIN_TYPE_CODE -> {
                Log.e("TAG", "跳转到验证码登录")
            }

            action == Apps.LOGIN_TYPE_WECHAT -> {
                Log.e("TAG", "跳转到微信登录")
            }

            action == Apps.LOGIN_TYPE_QQ -> {
                Log.e("TAG", "跳转到QQ登录")
            }

            action == Apps.LOGIN_TYPE_WB -> {
                Log.e("TAG", "跳转到微博登录")
            }

            action == Apps.LOGIN_TYPE_PWD -> {
                Log.e("TAG", "跳转到密码登录")
            }

            action == Apps.LOGIN_TYPE_ACTION -> {
                Log.e("TAG", "开始执行登录")
                // If the intent has no extras, only the type is sent. JSONObject.put with a null
                // value removes the key, so a missing token leaves no key.
                val bundle = intent.extras
                bundle?.let {
                    val loginToken: String? = it.getString("loginToken")
                    Log.e("TAG", "登录Token：<hidden>")
                    jsonObject.put("loginToken", loginToken)
                }
            }

            action == Apps.LOGIN_FACEBOOK -> {
                val bundle = intent.extras
                bundle?.let {
                    val accessToken: String? = it.getString("accessToken")
                    Log.e("TAG", "登录Token：<hidden>")
                    jsonObject.put("accessToken", accessToken)
                }
            }

            action == Apps.LOGIN_GOOGLE -> {
                val bundle = intent.extras
                bundle?.let {
                    val id: String? = it.getString("googleId")
                    Log.e("TAG", "登录googleId：$id")
                    jsonObject.put("googleId", id)
                }
            }
        }

        // Every received action is sent, including those that only log. Flutter's reply is only
        // logged.
        messageChannel!!.send(jsonObject.toString(), object : BasicMessageChannel.Reply<String> {
            override fun reply(reply: String?) {
                Log.e("TAG", "收到Flutter 回复>>>>>>" + reply)
            }
        })
    }


    /**=====================================================   53客服 平台  ==============================================================================================**/

    override fun onNewMessage(message: String) {
        // Called by VP53Manager because this activity was passed to loadChatList as the
        // MessageCallback.
        Log.e("TAG", "53客服收到消息：$message")
    }

    override fun onUnreadMessageClear(message: String) {
        Log.e("TAG", "53客服清空消息：$message")
    }


    /**=====================================================   初始化FaceBook SDK  ==========================================================================================**/
    private fun initFaceBookSdk() {
        // Created here, so onActivityResult fails with !! if a result arrives before
        // initPlatformSDK has run.
        callbackManager = CallbackManager.Factory.create()

        val loginManager = LoginManager.getInstance()

        loginManager.registerCallback(
                callbackManager!!, object : FacebookCallback<LoginResult> {
            override fun onCancel() {
                Log.e("FaceBook", ">>>>>>用户取消登录")
            }

            override fun onError(fError: FacebookException) {
                Log.e("FaceBook", ">>>>>>用户登录出错：${fError.message}")
            }

            override fun onSuccess(result: LoginResult) {
                Log.e("FaceBook", ">>>>>>用户登录成功：<hidden>")
                // The token goes back through the same broadcast path as the other login events,
                // so it reaches Flutter through onReceiverEvent. setPackage limits delivery to
                // this app.
                val intent = Intent(Apps.LOGIN_FACEBOOK)
                val bundle = Bundle()
                bundle.putString("accessToken", result.accessToken.token)
                intent.putExtras(bundle)
                intent.setPackage(packageName)
                sendBroadcast(intent)
            }
        })
    }

    /**
     * The result comes back through onActivityResult and callbackManager to the callback
     * registered in initFaceBookSdk, so that setup must have run first.
     */
    fun loginFaceBookAction() {
        LoginManager.getInstance()
                .logInWithReadPermissions(this, listOf("public_profile"))
    }

    /**=====================================================   初始化Google SDK  ========================================================================================**/

    fun loginGoogleAction() {
        // The client is built once on the first call and reused afterwards.
        if (mGoogleSignInClient == null) {
            // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()

            mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        }

        val signInIntent = mGoogleSignInClient!!.signInIntent
        //调clint的getSigninIntent()方法就会唤出登录的页面。所以就通过startActivityForResult.
        startActivityForResult(signInIntent, LOGIN_GOOGLE_CODE)
    }


    /**
     * getResult throws ApiException when sign-in failed or was cancelled. In that case only the
     * status code is logged and nothing is sent to Flutter.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            Log.e("TAG", "Google 登录成功：${account.id}")
            Log.e("TAG", "account.id：${account.id}")
            Log.e("TAG", "account.idToken：<hidden>")
            Log.e("TAG", "account.email：${account.email}")
            Log.e("TAG", "account.serverAuthCode：<hidden>")
            Log.e("TAG", "account.account：${account.account}")
            val googleAccount: Account? = account.account
            Log.e("TAG", "account.name：${googleAccount!!.name}")
            // On success only the Google account ID is forwarded to Flutter, through the same
            // in-app broadcast used for Facebook.
            val intent = Intent(Apps.LOGIN_GOOGLE)
            val bundle = Bundle()
            bundle.putString("googleId", account.id)
            intent.putExtras(bundle)
            intent.setPackage(packageName)
            sendBroadcast(intent)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("TAG", "Google 登录失败：${e.status}>>>${e.statusCode}")
        }
    }

}
