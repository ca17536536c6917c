/*
 * Shows one audio review as a card in a feed: the layout is inflated once, child views are bound
 * lazily, and taps become calls on an optional FMItemCallback or on the shared AudioPlayContext.
 * render stores the review and fills in the column line, avatar, description, counters and check
 * panel, then asks ReviewUIHelper to bring the play controls up to date. As an AudioPlayUi the
 * view then receives loading, start, onPaused and stop, which switch the spinner, progress view
 * and play icon. mAudioId ties the card to the track that toggle and seek address; release clears
 * it and resets transforms before the view is reused.
 */
package com.tencent.calvaza.fm.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.a

import com.qmuiteam.qmui.c.f
import com.qmuiteam.qmui.c.g
import com.qmuiteam.qmui.c.r
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fm.fragment.FMAudioIterable
import com.tencent.calvaza.fm.fragment.FMUserAudioIterable
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.PressAlphaLinearLayout
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.bindAndSetOnClick
import com.tencent.calvaza.ui.bindView
import com.tencent.calvaza.ui.emojicon.AlphaEmojiconTextView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.util.imgloader.ImageFetcher

import rx.functions.Action1

/**
 * mCurrentAudioIterable is the feed this card belongs to and gets its currentReview set when
 * playback starts from here; mIsWeekBest is copied into a field during init.
 */
class FMItemView(context: Context, private val mCurrentAudioIterable: FMAudioIterable,
                 private val mAudioPlayContext: AudioPlayContext,
                 private val imageFetcher: ImageFetcher,
                 mIsWeekBest: Boolean) : FrameLayout(context), AudioPlayUi {
    /**
     * Every click handler calls this with ?. so a tap does nothing while it is null; the like
     * toggle still updates the review model and calls the service.
     */
    var itemCallback: FMItemCallback? = null
    /**
     * Set through setAudioId during render, returned by getAudioId, and passed as the target of
     * toggle and seek.
     */
    private var mAudioId: String? = null

    /**
     * True when the feed is an FMUserAudioIterable; in that case column starring and the clickable
     * column name are both turned off.
     */
    private var mIsUserFm: Boolean = false
    private var mReview: ReviewWithExtra? = null
    private var mIsWeekBest: Boolean = false

    /**
     * Read only inside render, so a change becomes visible on the next render call.
     */
    var checkMode = false
    private var mCheckContainerView: View? = null

    private val mCardView by bindView<QMUILinearLayout>(R.id.fmItem_card)
    /**
     * render disables this view by default and re-enables it only in non-simple mode for column
     * types 0 or 3 outside user FM.
     */
    private val mColumnNameTextView by bindAndSetOnClick<AlphaEmojiconTextView>(R.id.fmItem_column, View.OnClickListener { itemCallback?.onClickColumnName(mReview) })
    private val mDescriptionTextView by bindAndSetOnClick<EmojiconTextView>(R.id.fmItem_description, View.OnClickListener { itemCallback?.onClickHeader(mReview) })
    private val mHeaderView by bindAndSetOnClick<View>(R.id.fmItem_header, View.OnClickListener { itemCallback?.onClickHeader(mReview) })
    /**
     * When the column can still be starred, the callback receives an Action1 it can invoke to
     * animate the container back from the wide star layout to avatar width; otherwise the tap
     * opens the author.
     */
    private val mAvatarContainer by bindAndSetOnClick<View>(R.id.fmItem_avatar_container, object : View.OnClickListener {
        override fun onClick(view: View) {
            val review = mReview ?: return
            if (columnCanBeStar(review.audioColumn)) {
                itemCallback?.onClickStarColumn(view, review,
                        Action1<View> { showStarView(false, true) })
            } else {
                itemCallback?.onClickAvatar(review.author)
            }
        }
    })
    private val mAvatarView by bindView<CircularImageView>(R.id.fmItem_avatar)

    private val mAudioProgressView by bindView<FMAudioProgressView>(R.id.fmItem_audioProgressView)
    /**
     * If the progress view reports playing, the tap pauses through toggle; otherwise it starts
     * this review. isPlaying is true only on the start path and is reported to the callback in
     * both cases.
     */
    private val mAudioLoadingContainer by bindAndSetOnClick<FrameLayout>(R.id.fmItem_playContainer, object : View.OnClickListener {
        override fun onClick(unused: View) {
            val review = mReview ?: return
            if (mAudioPlayContext == null) return
            var isPlaying = false
            if (mAudioProgressView.isPlaying()) {
                updatePlayIcon(false)
                mAudioPlayContext.toggle(mAudioId)
            } else {
                // The review is recorded on this card's feed before audioPlay is asked to play it.
                mCurrentAudioIterable.currentReview = review
                val iterable = mAudioPlayContext.iterable
                // The context's iterable may be any type and may not be this card's feed; only an
                // FMAudioIterable can report user FM, and every other type counts as false.
                val isUserFM: Boolean = if (iterable is FMAudioIterable) {
                    iterable.isUserFM()
                } else {
                    false
                }
                ReviewUIHelper.audioPlay(review, mAudioPlayContext, this@FMItemView, true, isUserFM)
                isPlaying = true
            }
            itemCallback?.onAudioClick(review, isPlaying)
        }
    })

    /**
     * Built on the first call to showLoadingView or hideLoadingView, and then added centered into
     * the play container, so the first access also adds a child view.
     */
    private val mLoadingView: QMUILoadingView by lazy {
        val loadingView = QMUILoadingView(context,
                resources.getDimensionPixelSize(R.dimen.loading_size), Color.WHITE)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        mAudioLoadingContainer.addView(loadingView, params)
        return@lazy loadingView
    }
    private val mFmItemPlayImageView by bindView<AppCompatImageView>(R.id.fmItem_play_icon)

    private val mFmItemPrevButton by bindAndSetOnClick<WRImageButton>(R.id.fmItem_prev, View.OnClickListener { itemCallback?.onPrevClick(mReview) })
    private val mFmItemNextButton by bindAndSetOnClick<WRImageButton>(R.id.fmItem_next, View.OnClickListener { itemCallback?.onNextClick(mReview) })

    private val mOperatorView by bindView<QMUILinearLayout>(R.id.operator)
    private val mRepostBox: PressAlphaLinearLayout by bindAndSetOnClick<PressAlphaLinearLayout>(R.id.repost_box, View.OnClickListener { itemCallback?.onRepost(mRepostBox, mReview) })
    private val mRepostIcon by bindView<WRStateListImageView>(R.id.repost_img)
    private val mRepostTv by bindView<TextView>(R.id.repost_tv)
    /**
     * Optimistic toggle: the model changes first, then the service call is made with true meaning
     * unlike. For example, 5 unliked becomes liked with 6; unliking at 0 stays at 0 because of
     * max. The callback and renderLike follow.
     */
    private val mPraiseBox by bindAndSetOnClick<PressAlphaLinearLayout>(R.id.praise_box, View.OnClickListener {
        var isLiked = false
        mReview?.apply {
            isLiked = if (isLike) {
                isLike = false
                likesCount = Math.max(likesCount - 1, 0)
                WRKotlinService.of<SingleReviewService>(SingleReviewService::class.java).likeReview(this as Review, true)
                false
            } else {
                isLike = true
                likesCount = likesCount + 1
                WRKotlinService.of<SingleReviewService>(SingleReviewService::class.java).likeReview(this as Review, false)
                true
            }
            itemCallback?.onLike(this, isLiked)
            renderLike()
        }
    })
    private val mPraiseIcon by bindView<WRStateListImageView>(R.id.praise_img)
    private val mPraiseTv by bindView<TextView>(R.id.praise_tv)
    private val mCommentBox by bindAndSetOnClick<PressAlphaLinearLayout>(R.id.comment_box, View.OnClickListener { itemCallback?.onClickComment(mReview) })
    private val mCommentTv by bindView<TextView>(R.id.comment_tv)

    interface FMItemCallback {
        fun onAudioClick(review: ReviewWithExtra, start: Boolean)

        fun onClickHeader(review: ReviewWithExtra?)

        fun onClickColumnName(review: ReviewWithExtra?)

        fun onClickAvatar(user: User)

        fun onClickComment(review: ReviewWithExtra?)

        fun onRepost(view: View, review: ReviewWithExtra?)

        fun onPrevClick(review: ReviewWithExtra?)

        fun onNextClick(review: ReviewWithExtra?)

        fun onLike(review: ReviewWithExtra, like: Boolean)

        fun onCheck(review: ReviewWithExtra?, action: String)

        fun onClickStarColumn(v: View, reviewWithExtra: ReviewWithExtra, observer: Action1<View>)

        fun gotoUserColumn(reviewWithExtra: ReviewWithExtra)
    }

    /**
     * Inflation has to come first because each bound property below resolves a child of this
     * layout.
     */
    init {
        mIsUserFm = mCurrentAudioIterable is FMUserAudioIterable
        LayoutInflater.from(context).inflate(R.layout.fm_item_view, this, true)
        mCardView.setUseThemeGeneralShadowElevation()
        mCardView.setBorderColor(a.o(context, R.color.config_color_separator))
        mCardView.setBackgroundColor(Color.WHITE)
        mColumnNameTextView.setChangeAlphaWhenDisable(false)

        val horizontal = resources.getDimensionPixelSize(R.dimen.fm_audio_progress_content_padding_horizontal)
        mOperatorView.onlyShowTopDivider(horizontal, horizontal, 1,
                a.o(context, R.color.config_color_separator))

        // The progress value pro is passed to seek as the position, and sec is ignored.
        mAudioProgressView.setActionListener(object : FMAudioProgressView.ActionListener {
            override fun onSelect(pro: Int, sec: Int) {
                mAudioPlayContext?.seek(mAudioId, pro.toLong())
            }
        })
        mFmItemPrevButton.setTouchAlphaEnable()
        mFmItemNextButton.setTouchAlphaEnable()

        // touch the lazily bound views so their click listeners get attached
        mHeaderView
        mRepostBox
        mPraiseBox
        mCommentBox

        // render reads this flag to decide whether simple mode shows the popular icon.
        this.mIsWeekBest = mIsWeekBest
    }

    /**
     * Only stores the flag; nothing is redrawn until the next render.
     */
    fun updateWeekBest(isWeekBest: Boolean) {
        if (mIsWeekBest != isWeekBest) {
            mIsWeekBest = isWeekBest
        }
    }

    /**
     * Starrable means outside user FM, with a column present that is not starred yet and has type
     * 0.
     */
    internal fun columnCanBeStar(column: AudioColumn?): Boolean {
        return !mIsUserFm && column != null && !column.isStared && column.type == 0
    }

    /**
     * Resets alpha and rotation and clears the id, so getAudioId returns null until the next
     * render sets one.
     */
    fun release() {
        alpha = 1f
        rotation = 0f
        mAudioId = null
        mAudioProgressView.release()
    }

    /**
     * position 0 disables the previous button. The column line, avatar, star width and description
     * are written only when the review has a column; the id, duration, check panel and counters
     * are written for any non-null review.
     */
    fun render(position: Int, review: ReviewWithExtra?, simpleMode: Boolean) {
        mReview = review
        review?.apply {
            mFmItemPrevButton.isEnabled = position > 0
            val audioColumn = audioColumn
            if (audioColumn != null) {
                // Disabled and not clickable by default; only the non-simple branch below can turn
                // it back on.
                mColumnNameTextView.isEnabled = false
                mColumnNameTextView.isClickable = false

                // Simple mode swaps the name for icons: the title icon at the start, plus the
                // popular icon at the end only for week-best cards.
                if (simpleMode) {
                    val albumIcon = g.v(context, R.drawable.icon_radio_title)
                    val popularIcon = if (mIsWeekBest) g.v(context, R.drawable.icon_radio_popular) else null
                    mColumnNameTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(albumIcon, null, popularIcon, null)
                    mColumnNameTextView.text = null
                    mColumnNameTextView.compoundDrawablePadding = f.dpToPx(3)
                } else {
                    mColumnNameTextView.setCompoundDrawables(null, null, null, null)
                    mColumnNameTextView.compoundDrawablePadding = 0
                    if (!mIsUserFm && (audioColumn.type == 0 ||
                                    audioColumn.type == 3)) {
                        mColumnNameTextView.isEnabled = true
                        mColumnNameTextView.isClickable = true
                    }
                    mColumnNameTextView.text = audioColumn.columnName
                }

                val user = author
                imageFetcher.getAvatar(user.avatar, AvatarTarget(mAvatarView, Drawables.mediumAvatar()))
                WRLog.log(Log.DEBUG, TAG, "render logo ,logoUrl:" + user.avatar)

                // No animation here, so the container width matches starrability the moment the
                // card is bound.
                showStarView(columnCanBeStar(audioColumn), false)

                mDescriptionTextView.isSelected = true
                // Produces text such as "Alice · " followed by the audio title.
                mDescriptionTextView.text = user.name + " ·" + " " + AudioUIHelper.getAudioTitle(review, false)
            }
            val audioId = audioId
            // The id and duration are set before updateUiState at the end, so the state sync sees
            // this review's track.
            this@FMItemView.setAudioId(audioId)
            val duration = auInterval
            setDuration(duration)
            // The check panel follows the checkMode value at the time of this render.
            showCheckView(checkMode)
            renderLike()
            renderRepost()
            renderComment()
            ReviewUIHelper.updateUiState(mAudioPlayContext, this@FMItemView)
        }
    }

    /**
     * smallSize is the medium avatar size and bigSize is twice that plus 4dp. For example, with a
     * 40px avatar and 4dp equal to 8px, bigSize is 88px. When animating, the container width runs
     * between the two over DURATION ms, growing when starrable and shrinking otherwise, and layout
     * params are reapplied on each frame.
     */
    internal fun showStarView(isSubscribeable: Boolean, animation: Boolean) {
        val smallSize = resources.getDimensionPixelSize(R.dimen.avatar_size_medium)
        val bigSize = resources.getDimensionPixelSize(R.dimen.avatar_size_medium) * 2 + f.dpToPx(4)
        if (animation) {
            val animator = ValueAnimator.ofInt(
                    if (isSubscribeable) smallSize else bigSize,
                    if (isSubscribeable) bigSize else smallSize)
            animator.duration = DURATION.toLong()
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val size = valueAnimator.getAnimatedValue() as Int
                    val params = mAvatarContainer.getLayoutParams()
                    params.width = size
                    mAvatarContainer.setLayoutParams(params)
                }
            })
            animator.start()
        } else {
            val params = mAvatarContainer.getLayoutParams()
            params.width = if (isSubscribeable) bigSize else smallSize
        }
    }

    /**
     * The stub is inflated only once, on the first render in check mode, and its three buttons
     * send "pass", "black" or "delete" to onCheck for the current review. Later calls only change
     * visibility; if check mode was never on, the container stays null and nothing appears.
     */
    private fun showCheckView(checkMode: Boolean) {
        if (checkMode && mCheckContainerView == null) {
            mCheckContainerView = r.g(this, R.id.fmItem_check_viewStub, R.id.fmItem_check)
            mCheckContainerView?.findViewById<View>(R.id.fmItem_approve)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemCallback?.onCheck(mReview, "pass")
                }
            })
            mCheckContainerView?.findViewById<View>(R.id.fmItem_black)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemCallback?.onCheck(mReview, "black")
                }
            })
            mCheckContainerView?.findViewById<View>(R.id.fmItem_delete)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    itemCallback?.onCheck(mReview, "delete")
                }
            })
        }
        mCheckContainerView?.visibility = if (checkMode) View.VISIBLE else View.GONE
    }

    /**
     * The icon's selected state is updated every time. The count is hidden at zero or below and
     * otherwise drawn blue when reposted and gray when not, so 3 reposts by this user shows a blue
     * "3".
     */
    private fun renderRepost() {
        mReview?.apply {
            mRepostIcon.isSelected = isReposted
            val repostCount = repostCount
            if (repostCount <= 0) {
                mRepostTv.visibility = View.GONE
                return
            } else if (isReposted) {
                mRepostTv.setTextColor(a.o(context, R.color.audio_blue_color_5))
            } else {
                mRepostTv.setTextColor(a.o(context, R.color.config_color_gray_4))
            }
            mRepostTv.visibility = View.VISIBLE
            mRepostTv.text = repostCount.toString()
        }
    }

    /**
     * Also called after the like toggle. The count is hidden only when it equals 0, while repost
     * and comment counts hide at zero or below. A liked review draws its count in pink.
     */
    internal fun renderLike() {
        mReview?.apply {
            mPraiseIcon.isSelected = isLike
            if (likesCount == 0) {
                mPraiseTv.visibility = View.GONE
                return
            } else if (isLike) {
                mPraiseTv.setTextColor(a.o(context, R.color.config_color_pink))
            } else {
                mPraiseTv.setTextColor(a.o(context, R.color.config_color_gray_4))
            }
            mPraiseTv.visibility = View.VISIBLE
            mPraiseTv.text = likesCount.toString()
        }
    }

    /**
     * Shows the number only when positive; comments have no selected state or color change.
     */
    private fun renderComment() {
        mReview?.apply {
            if (commentsCount <= 0) {
                mCommentTv.visibility = View.GONE
                return
            }
            mCommentTv.visibility = View.VISIBLE
            mCommentTv.text = commentsCount.toString()
        }
    }

    /**
     * Disabling the container ignores play taps while loading, and the play icon is hidden so the
     * spinner takes its place.
     */
    private fun showLoadingView() {
        mLoadingView.visibility = View.VISIBLE
        mLoadingView.start()
        mFmItemPlayImageView.visibility = View.GONE
        mAudioLoadingContainer.isEnabled = false
    }

    /**
     * Reverses showLoadingView; start, onPaused and stop all call it, so the first of them also
     * creates the spinner.
     */
    private fun hideLoadingView() {
        mLoadingView.visibility = View.GONE
        mLoadingView.stop()
        mFmItemPlayImageView.visibility = View.VISIBLE
        mAudioLoadingContainer.isEnabled = true
    }

    /**
     * The progress view is updated before the spinner appears and the play container is disabled.
     */
    override fun loading(seconds: Int) {
        StringBuilder("FMItemView loading; audioId = ").append(getAudioId())
        mAudioProgressView.loading(seconds)
        showLoadingView()
    }

    /**
     * The spinner is hidden before progress resumes from seconds, and the icon then switches to
     * pause.
     */
    override fun start(seconds: Int) {
        StringBuilder("FMItemView start; audioId = ").append(getAudioId())
        hideLoadingView()
        mAudioProgressView.start(seconds)
        updatePlayIcon(true)
    }

    /**
     * The spinner is hidden, progress is frozen at second, and the icon shows play so the next tap
     * starts playback again.
     */
    override fun onPaused(second: Int) {
        StringBuilder("FMItemView onPaused; audioId = ").append(getAudioId())
        hideLoadingView()
        mAudioProgressView.onPaused(second)
        updatePlayIcon(false)
    }

    /**
     * Same as onPaused, except the progress view is told to stop instead of being frozen at a
     * position.
     */
    override fun stop() {
        StringBuilder("FMItemView stop; audioId = ").append(getAudioId())
        hideLoadingView()
        mAudioProgressView.stop()
        updatePlayIcon(false)
    }

    /**
     * The pause icon while playing, the play icon otherwise; the click handler also calls this to
     * show the change before the player answers.
     */
    internal fun updatePlayIcon(playing: Boolean) {
        mFmItemPlayImageView.setImageResource(
                if (playing) R.drawable.icon_radio_pause else R.drawable.icon_radio_play)
    }

    fun setDuration(duration: Int) {
        mAudioProgressView.setDuration(duration)
    }

    override fun getAudioId(): String? {
        return mAudioId
    }

    override fun setAudioId(id: String) {
        mAudioId = id
    }

    /**
     * Constant, so every FMItemView reports the same key.
     */
    override fun getKey(): Int {
        return 0
    }

    companion object {

        private val TAG = FMItemView::class.java.simpleName
        /**
         * Length in milliseconds of the avatar container width animation in showStarView.
         */
        private val DURATION = 250
    }
}
