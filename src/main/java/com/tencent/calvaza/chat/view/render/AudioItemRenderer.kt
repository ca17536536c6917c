/*
 * Renders an audio chat message as a card with a title, an optional description and book name, a
 * duration label and a play control. It connects that card to a shared AudioPlayContext through
 * the AudioPlayUi callbacks. bindTo binds the child views into mContentView and applies the left
 * or right color scheme. onRender then fills the views from the message's commonContent, records
 * mAudioId and mMsgId, and fetches the matching Review in the background into mReview. Tapping the
 * play layout either toggles the current playback or starts it through ReviewUIHelper, loading the
 * review first when mReview is still null.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.view.AudioPlayLayout
import com.tencent.calvaza.audio.view.AudioRichIcon
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customize.CommonContentMessage
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0

import com.tencent.calvaza.aidl.R as AidlR
import com.tencent.calvaza.ui.R as UiR

class AudioItemRenderer(context: Context, isLeft: Boolean) : ChatItemRenderer(context, isLeft), AudioPlayUi {
    /**
     * Message id returned by getKey; set in onRender, so it stays 0 until a message has been
     * rendered.
     */
    private var mMsgId: Int = 0
    /**
     * Parsed from r_audioInterval; when parsing fails it keeps its previous value.
     */
    private var mDuration: Long = 0
    private val mTitleView: TextView by bindView(this, R.id.chat_item_audio_title) //标题
    private val mDescView: TextView by bindView(this, R.id.chat_item_audio_content) //描述
    val mAudioPlayLayout: AudioPlayLayout by bindView(this, R.id.audio_play_layout)
    val mAudioIcon: AudioRichIcon by bindView(this, R.id.chat_item_audio_play_icon) //播放icon
    private val mAudioDurationTv: TextView by bindView(this, R.id.chat_item_audio_duration)
    private val mBookNameTv: TextView by bindView(this, R.id.chat_item_audio_book_name)
    var mAudioId: String? = null
    /**
     * Review found by getReviewByCommonContent; it is reused when its reviewId matches the
     * requested id, and the play click reads it.
     */
    var mReview: Review? = null
    /**
     * Stays null until setAudioPlayContext is called; while null, tapping an idle player does
     * nothing.
     */
    var mAudioPlayContext: AudioPlayContext? = null

    fun setAudioPlayContext(audioPlayContext: AudioPlayContext) {
        this.mAudioPlayContext = audioPlayContext
    }

    override fun getAudioId(): String? = mAudioId

    override fun setAudioId(audioId: String?) {
        mAudioId = audioId
    }

    override fun getKey(): Int = mMsgId

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)

        // Fixes the bubble width to mContentLimitWidth before the child views are bound.
        mContentView.layoutParams.width = mContentLimitWidth
        // Binds the delegated view fields to mContentView; the lines below read them.
        WRKotlinKnife.bind(this, mContentView)

        val layoutParams1 = mTitleView.layoutParams as LinearLayout.LayoutParams
        val layoutParams2 = mTitleView.layoutParams as LinearLayout.LayoutParams

        // When WRUIUtil reports the extra-line-spacing error, bottom margins come from dimension
        // resources; otherwise they are reset to 0 so no earlier margin remains.
        if (WRUIUtil.getIsLastLineSpaceExtraError()) {
            layoutParams1.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.chat_item_content_audio_title_line_space)
            layoutParams2.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.chat_item_content_audio_content_line_space)
        } else {
            layoutParams1.bottomMargin = 0
            layoutParams2.bottomMargin = 0
        }


        // Left-style bubbles use gray text colors, and right-style bubbles use white and
        // config_color_75_white; both give the play layout a transparent third color.
        if (isLeftStyle) {
            mTitleView.setTextColor(ContextCompat.getColor(mContext, UiR.color.config_color_gray_0))
            mDescView.setTextColor(ContextCompat.getColor(mContext, AidlR.color.config_color_gray_3))
            mAudioPlayLayout.setColor(0xFFEBEBEB.toInt(), 0xFFE6E6E6.toInt(), ContextCompat.getColor(mContext, UiR.color.config_color_transparent))

            val color = ContextCompat.getColor(mContext, AidlR.color.config_color_gray_3)
            mAudioIcon.setColors(
                    ContextCompat.getColor(mContext, UiR.color.config_color_transparent),
                    ContextCompat.getColor(mContext, UiR.color.config_color_transparent),
                    ContextCompat.getColor(mContext, AidlR.color.config_color_gray_3))

            mAudioDurationTv.setTextColor(color)
            mBookNameTv.setTextColor(ContextCompat.getColor(mContext, AidlR.color.config_color_gray_3))
        } else {
            mTitleView.setTextColor(ContextCompat.getColor(mContext, AidlR.color.config_color_white))
            mDescView.setTextColor(ContextCompat.getColor(mContext, AidlR.color.config_color_75_white))
            mAudioPlayLayout.setColor(0xFF46AFFF.toInt(), 0xFF58B7FF.toInt(), ContextCompat.getColor(mContext, UiR.color.config_color_transparent))

            val color = ContextCompat.getColor(mContext, AidlR.color.config_color_75_white)
            mAudioIcon.setColors(
                    ContextCompat.getColor(mContext, UiR.color.config_color_transparent),
                    ContextCompat.getColor(mContext, UiR.color.config_color_transparent),
                    ContextCompat.getColor(mContext, AidlR.color.config_color_white))

            mAudioDurationTv.setTextColor(color)
            mBookNameTv.setTextColor(ContextCompat.getColor(mContext, AidlR.color.config_color_75_white))
        }
    }

    /**
     * Player callback: switches the icon to playing and passes totalDuration on to the layout.
     */
    override fun start(totalDuration: Int) {
        mAudioIcon.setToPlay()
        mAudioPlayLayout.start(totalDuration)
    }

    override fun stop() {
        mAudioPlayLayout.stop()
        mAudioIcon.setToPause()
    }

    /**
     * The progress value is ignored; only the loading icon is shown.
     */
    override fun loading(progress: Int) {
        mAudioIcon.setToLoading()
    }

    override fun onPaused(position: Int) {
        mAudioPlayLayout.onPaused(position)
        mAudioIcon.setToPause()
    }

    /**
     * When the message has no commonContent, nothing is updated and the views keep their earlier
     * content.
     */
    override fun onRender(itemView: IChatListItemView, chatMessage: ChatMessage) {
        chatMessage.getContent()?.commonContent?.let {
            commonMessage ->
            mContentBox.setOnClickListener {
                if (isLeftStyle) {
                    OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), chatMessage, OssSourceAction.NewOssAction.NewOss_Open)
                }
                itemView.itemCallback?.callSchemeJump(commonMessage.scheme)
            }
            // Type 18 shows c_name as is; types 16 and 17 and every other type put u_name into a
            // per-type template.
            if (chatMessage.type == 18) {
                mTitleView.text = commonMessage.c_name
            } else {
                mTitleView.text = String.format(
                        when (chatMessage.type) {
                            16 -> "%s的朗读"
                            17 -> "%s的讲书"
                            else -> "%s的语音点评"
                        }, commonMessage.u_name)
            }

            // Description and book name are hidden when null or empty; the book name is wrapped in
            // 《》.
            if (commonMessage.r_title.isNullOrEmpty()) {
                mDescView.visibility = View.GONE
            } else {
                mDescView.visibility = View.VISIBLE
                mDescView.text = commonMessage.r_title
            }

            if (commonMessage.b_name.isNullOrEmpty()) {
                mBookNameTv.visibility = View.GONE
            } else {
                mBookNameTv.visibility = View.VISIBLE
                mBookNameTv.text = "《${commonMessage.b_name}》"
            }

            mAudioId = commonMessage.r_audioId

            // The raw interval text is the fallback label when it does not parse as a Long.
            var durationString = commonMessage.r_audioInterval

            try {
                // For example, "90" becomes 90, is set on the layout and formatted by
                // formatAudioLength2; "abc" sets duration 0 on the layout and leaves "abc" as the
                // label.
                mDuration = java.lang.Long.parseLong(commonMessage.r_audioInterval)
                mAudioPlayLayout.setDuration(mDuration)
                durationString = AudioUIHelper.formatAudioLength2(mDuration)
            } catch (e: NumberFormatException) {
                mAudioPlayLayout.setDuration(0)
            }

            mAudioDurationTv.text = durationString

            // mMsgId is updated before ReviewUIHelper refreshes this renderer's play state from
            // the shared context; the review is then prefetched with no follow-up action.
            mMsgId = chatMessage.id
            ReviewUIHelper.updateUiState(mAudioPlayContext, this)
            getReviewByCommonContent(commonMessage, null)

            mAudioPlayLayout.setOnClickListener {
                // While playing, a tap toggles the context for mAudioId and shows the pause icon.
                if (mAudioPlayLayout.isPlaying) {
                    mAudioPlayContext?.toggle(mAudioId)
                    mAudioIcon.setToPause()
                } else {
                    val context = mAudioPlayContext
                    if (context == null) {
                        return@setOnClickListener
                    }

                    // With a loaded review, playback starts at once; otherwise the review is
                    // fetched and played in the callback, which runs on the main thread after
                    // mReview is set.
                    mReview?.let { review ->
                        ReviewUIHelper.audioPlay(review, context, this)
                    }

                    if (mReview == null) {
                        // Load the review first, then play it once it is available
                        getReviewByCommonContent(commonMessage, Action0 {
                            mReview?.let { review ->
                                ReviewUIHelper.audioPlay(review, context, this)
                            }
                        })
                    }
                }
            }
        }
    }

    fun getReviewByCommonContent(commonMessage: CommonContentMessage, action: Action0?) {
        // The id comes from r_id, or else from the scheme's reviewId parameter; a null id is
        // filtered out, so nothing loads and action never runs.
        Observable.just(commonMessage.r_id ?: findReviewIdFromMessage(commonMessage.scheme))
                .filter { it != null }
                .flatMap {
                    // Lookup order is the cached mReview when its id matches, then
                    // getReviewWithoutRelated, then loadReviewByReviewId.
                    if (mReview != null && mReview?.reviewId == it) {
                        return@flatMap Observable.just(mReview)
                    }

                    WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(it)?.let {
                        return@flatMap Observable.just(it)
                    }

                    WRKotlinService.of(SingleReviewService::class.java).loadReviewByReviewId(it!!)}
                .map { mReview = it
                    mReview }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mReview = it
                    action?.call()
                }, {
                    // Failures are only logged; action is not called.
                    WRLog.log(Log.ERROR, TAG, "load review failed", it)
                })
    }

    /**
     * Returns the text after the first "reviewId=" up to the next "&" or the end; for
     * "a?reviewId=12&x=1" it returns "12".
     */
    private fun findReviewIdFromMessage(scheme: String?): String? {
        val reviewIdStr = "reviewId="
        if (scheme.isNullOrEmpty()) {
            return null
        }
        val start = scheme.indexOf(reviewIdStr)
        if (start < 0) {
            return null
        }
        // Searching from start is enough, because "reviewId=" itself contains no "&".
        var end = scheme.indexOf("&", start)
        if (end < 0) {
            end = scheme.length
        }
        return scheme.substring(start + reviewIdStr.length, end)
    }

    override fun getContentLayoutId(): Int = R.layout.chat_item_audio

    companion object {
        val TAG = AudioItemRenderer::class.java.simpleName
    }
}
