/*
 * Configures the shared QR scan screen for logging in on a computer. It passes its host constant
 * to BaseQRScanActivity, shows an extra instruction line and sets the top bar title. The login
 * subscriber it supplies reports the outcome with a toast. On success the activity finishes with
 * RESULT_OK. On failure the camera's found state is reset so that another code can be scanned.
 */
package com.tencent.calvaza.qrcode

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.a_2

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

import rx.Subscriber

private const val STORE_SCAN_PUBLISH_URL = "r.qq.com"

@SuppressLint("Registered")
class BookStoreScanActivity : BaseQRScanActivity(STORE_SCAN_PUBLISH_URL) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mMoreInfoTv.visibility = View.VISIBLE
        mMoreInfoTv.text = "并点击右上角「微信扫码登录」"
    }

    override fun initTopBar() {
        super.initTopBar()
        mTopBar.setTitle(R.string.read_on_computer).setTextColor(a_2.o(this, R.color.qmui_config_color_white))
    }

    override fun qrCallbackOnSuccess(lectureId: Long) {
    }

    override fun getQrCodeLoginSub(): Subscriber<QrCodeResult> {
        return object : Subscriber<QrCodeResult>() {
            override fun onCompleted() {

            }

            override fun onError(e: Throwable) {
                // Error code -2910 selects a message asking the user to refresh the code; any
                // other failure gets a generic retry message.
                val errorMsg = if (Networks.getErrorCode(e) == -2910)
                                    "二维码超时,请刷新二维码后重试"
                               else
                                    "登录失败，请重试"
                Toasts.makeText(this@BookStoreScanActivity, errorMsg, Toast.LENGTH_SHORT).show()
                WRLog.log(Log.ERROR, TAG, "Error on qrcode login :$e")
                // Clears the found state so the scanner accepts a new code after a failed login.
                cameraManager.resetFound()
            }

            override fun onNext(qrCodeResult: QrCodeResult) {
                val loginSucessTip = "登录成功"
                Toasts.makeText(this@BookStoreScanActivity, loginSucessTip, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
