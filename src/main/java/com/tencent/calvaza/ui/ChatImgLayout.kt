/*
 * Shows one chat image in a rounded frame, with a status box holding a loading or error indicator
 * shown until the image loads. render sizes both views from the thumbnail dimensions and switches
 * to the loading state. It then starts a load whose callbacks switch to the complete or error
 * state, and routes image taps to onSeeImageDetail.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.a_2

import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.calvaza.chat.view.ChatImageStrategy
import com.tencent.calvaza.chat.view.ChatImageTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader

import org.jetbrains.anko.cd

class ChatImgLayout(context: Context) : QMUIFrameLayout(context) {

    /**
     * Invoked with the rendered URL when the image is tapped. If it is left null, taps do nothing.
     */
    var onSeeImageDetail: ((url: String) -> Unit)? = null

    /**
     * Inflation must run first, because the property initialisers below look up children of the
     * inflated layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.chat_img_layout, this)
    }

    /**
     * The setter touches loadingView and loadingStatusTv. The default value is still safe because
     * an initial value is assigned directly, without running the setter.
     */
    var isLeftStyle: Boolean = false
        set(isLeftStyle) {
            field = isLeftStyle
            if (isLeftStyle) {
                loadingView.setColor(a_2.o(context, R.color.loading_color))
                loadingStatusTv.setTextColor(a_2.o(context, R.color.config_color_gray_1))
            } else {
                loadingView.setColor(Color.WHITE)
                loadingStatusTv.setTextColor(a_2.o(context, R.color.text_white))
            }
        }

    val imageView: QMUIRadiusImageView = findViewById(R.id.chat_item_image) as QMUIRadiusImageView

    val imageStatusBox: LinearLayout = findViewById(R.id.chat_item_image_status_container) as LinearLayout

    val imageErrorImg: AppCompatImageView = findViewById(R.id.chat_item_image_status_error) as AppCompatImageView

    val loadingView: QMUILoadingView = findViewById(R.id.chat_item_image_status_loading) as QMUILoadingView

    val loadingStatusTv: TextView = findViewById(R.id.chat_item_image_status_text) as TextView

    /**
     * Placeholder handed to each image target. It is set from a drawable resource in the init
     * block below.
     */
    var defaultImage: Drawable? = null

    init {
        defaultImage = a_2.getDrawable(context, R.drawable.icon_feedback_bubble_default)
        imageView.minimumWidth = cd.E(context, 100)
        imageView.minimumHeight = cd.E(context, 56)
    }

    /**
     * The loading, error and complete states each toggle visibility between the image and the
     * status box. Loading starts the spinner, and the other two states stop it.
     */
    private fun statusImageLoading() {
        imageView.visibility = View.GONE
        imageStatusBox.visibility = View.VISIBLE
        loadingView.visibility = View.VISIBLE
        loadingView.start()
        imageErrorImg.visibility = View.GONE
        loadingStatusTv.text = "图片加载中"
    }

    fun statusImageError() {
        imageView.visibility = View.GONE
        imageStatusBox.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        loadingView.stop()
        imageErrorImg.visibility = View.VISIBLE
        loadingStatusTv.text = "图片加载失败"

    }

    /**
     * Hides the status box but does not reset its text or error icon, since the next loading call
     * sets those again.
     */
    fun statusImageComplete() {
        imageView.visibility = View.VISIBLE
        imageStatusBox.visibility = View.GONE
        loadingView.stop()
    }

    fun render(url: String, thumbWidth: Float, thumbHeight: Float) {
        ChatImageStrategy.calculateImageViewSize(thumbWidth, thumbHeight)
                .apply {
                    // A zero in either dimension makes the product zero. For example, 0 by 120
                    // gives 0, so both views fall back to wrap-content instead of collapsing.
                    if (this[0] * this[1] == 0) {
                        imageView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        imageStatusBox.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        imageStatusBox.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        imageView.layoutParams.width = this[0]
                        imageView.layoutParams.height = this[1]
                        imageStatusBox.layoutParams.width = this[0]
                        imageStatusBox.layoutParams.height = this[1]
                    }
                }

        statusImageLoading()
        // The original cover size is requested whatever the computed display size is. The target's
        // callbacks drive the state changes.
        WRImgLoader.getInstance().getChatImg(context, url).setSize(Covers.Size.Original.width(), Covers.Size.Original.height())
                .into(object : ChatImageTarget(imageView, defaultImage) {
                    override fun onComplete() {
                        statusImageComplete()
                    }

                    override fun onError() {
                        statusImageError()
                    }

                })

        // A new listener is set on every render, so a tap reports the URL of the latest render.
        imageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onSeeImageDetail?.invoke(url)
            }
        })
    }
}
