package com.wt.zhang_yu_yun.app

import android.app.Application
import com.example.weblibrary.Manager.VP53Manager

class Apps : Application() {

    companion object {
        var apps: Apps? = null

        /** Broadcast actions; the login ones are also the "type" that Flutter receives. */
        val LOGIN_CLOSE = "com.wt.zhang_yu_yun.LOGIN_CLOSE"
        /** Also the Flutter method name of Google login. */
        val LOGIN_GOOGLE = "googleLogin"
        val LOGIN_FACEBOOK = "facebookLogin"
        val LOGIN_TYPE_CODE = "loginTypeCode"
        val LOGIN_TYPE_WECHAT = "loginTypeWechat"
        val LOGIN_TYPE_QQ = "loginTypeQQ"
        val LOGIN_TYPE_WB = "loginTypeWb"
        val LOGIN_TYPE_PWD = "loginTypePwd"
        val LOGIN_TYPE_ACTION = "loginTypeAction"
        /** Signature permission (in the manifest) that senders to the login receivers must hold. */
        val RECEIVER_PERMISSION = "com.wt.zhang_yu_yun.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"

        /** The owner's values: the chat SDK's argument, the carrier login's app id and key, the agreements' pages. */
        val SDK53_ARG = "YOUR_SDK53_ARG"
        val LOGIN_APPID = "YOUR_LOGIN_APPID"
        val LOGIN_APPKEY = "YOUR_LOGIN_APPKEY"
        val XIYI_URL = "YOUR_USER_AGREEMENT_URL"
        val YINSI_URL = "YOUR_PRIVACY_POLICY_URL"
    }

    /** The screen's width in dp. */
    val phoneWidth: Int
        get() = (resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt()

    fun dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    override fun onCreate() {
        super.onCreate()
        apps = this
        VP53Manager.getInstance().init(this, SDK53_ARG)
    }
}
