/*
 * Renders an image chat message by sizing the image view and a status overlay from the message's
 * image dimensions, showing a loading state, then asking WRImgLoader to load the image URL into
 * the view. The load target's callbacks switch the item to its complete or error state. bindTo
 * must run before onRender, because the bindView fields are resolved by WRKotlinKnife.bind and the
 * lazy status views look inside mImageStatusContainer. The three status methods share the
 * visibility of the image view, the overlay, the spinner and the error icon.
 */
package com.tencent.calvaza.chat.view.render

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.calvaza.chat.view.ChatImageStrategy
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.ChatImageTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.base.WRKotlinKnife

@SuppressLint("ViewConstructor")
class ImageItemRenderer(context: Context, isLeftStyle: Boolean) : ChatItemRenderer(context, isLeftStyle) {

    private val mContentImageView by bindView<ImageView>(R.id.chat_item_image)
    private val mImageStatusContainer by bindView<View>(R.id.chat_item_image_status_container)
    /**
     * Resolved on first use from the status container, so the first access must come after bindTo
     * has bound mImageStatusContainer.
     */
    private val mImageLoadingView by lazy { mImageStatusContainer.findViewById<QMUILoadingView>(R.id.chat_item_image_status_loading) }
    private val mImageErrorView by lazy { mImageStatusContainer.findViewById<ImageView>(R.id.chat_item_image_status_error) }
    private val mImageStatusTextView by lazy { mImageStatusContainer.findViewById<TextView>(R.id.chat_item_image_status_text) }

    /**
     * Fetched once per renderer and passed to every load request; ContextCompat.getDrawable can
     * return null.
     */
    private val defaultImage: Drawable?

    init {
        defaultImage = ContextCompat.getDrawable(context, R.drawable.icon_feedback_bubble_default)
    }


    override fun getContentLayoutId(): Int {
        return R.layout.chat_item_image_view
    }

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)
        // Runs after super.bindTo has run, and resolves every bindView field against mRootView.
        WRKotlinKnife.bind(this, mRootView)

        if(isLeftStyle) {
            mImageLoadingView.setColor(ContextCompat.getColor(mContext, com.tencent.qbar.R.color.black))
            mImageStatusTextView.setTextColor(ContextCompat.getColor(mContext, com.tencent.qbar.R.color.black))
        }else{
            mImageLoadingView.setColor(Color.BLACK)
            mImageStatusTextView.setTextColor(ContextCompat.getColor(mContext, com.tencent.qbar.R.color.black))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        //calc image size
        val imageViewSize = ChatImageStrategy.calculateImageViewSize(message.content.imgWidth, message.content.imgHeight)


        // The product is zero when either side is zero, e.g. 300 x 0 gives 0, so both views fall
        // back to WRAP_CONTENT instead of a collapsed size.
        if(imageViewSize[0] * imageViewSize[1] == 0) {
            mContentImageView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            mContentImageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

            mImageStatusContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            mImageStatusContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }else{
            // The overlay gets the same size as the image, so the loading or error state fills the
            // space the image will take.
            mContentImageView.layoutParams.width = imageViewSize[0]
            mContentImageView.layoutParams.height = imageViewSize[1]
            mImageStatusContainer.layoutParams.width = imageViewSize[0]
            mImageStatusContainer.layoutParams.height = imageViewSize[1]
        }


        //update UI
            statusImageLoading()

            // statusImageLoading runs first on every render, so the item starts in the loading
            // state before the load begins. Covers.Size.Middle is used when either computed side
            // is not positive.
            WRImgLoader.getChatImg(mContext, message.content.imgUrl)
                .setSize(if(imageViewSize[0] > 0 && imageViewSize[1] >0) Covers.Size(imageViewSize[0], imageViewSize[0]) else Covers.Size.Middle)
                .into(object : ChatImageTarget(mContentImageView) {
                    override fun onComplete() {
                        statusImageComplete()
                    }

                    override fun onError() {
                        statusImageError()
                    }
                }, defaultImage)

        mContentImageView.setOnClickListener {
        }

        hideArrowAndBackground()
    }

    /**
     * Shows the image, hides the whole overlay and stops the spinner.
     */
    private fun statusImageComplete() {
        mContentImageView.visibility = View.VISIBLE
        mImageStatusContainer.visibility = View.GONE
        mImageLoadingView.stop()
    }

    /**
     * Hides the image and spinner, then shows the error icon and the failure text inside the
     * overlay.
     */
    private fun statusImageError() {
        mContentImageView.visibility = View.GONE
        mImageStatusContainer.visibility = View.VISIBLE
        mImageLoadingView.visibility = View.GONE
        mImageLoadingView.stop()
        mImageErrorView.visibility = View.VISIBLE
        mImageStatusTextView.text = "图片加载失败"
    }

    /**
     * Undoes the error state: hides the image and error icon, then starts the spinner with the
     * loading text.
     */
    private fun statusImageLoading() {
        mContentImageView.visibility = View.GONE
        mImageStatusContainer.visibility = View.VISIBLE
        mImageLoadingView.visibility = View.VISIBLE
        mImageLoadingView.start()
        mImageErrorView.visibility = View.GONE
        mImageStatusTextView.text = "图片加载中"
    }
}
