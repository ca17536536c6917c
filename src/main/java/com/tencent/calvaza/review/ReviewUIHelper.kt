/*
 * Supports the review list UI. It builds the name and action line of a review item, the review
 * text with clickable @-mentions and topics, titles and info strings, menu and confirm dialogs,
 * placeholder reviews for list rows, and entry points for audio play. Each dialog method returns a
 * PublishSubject that emits an action code when an item is tapped and completes when the dialog is
 * dismissed. Content styling runs in a fixed order: formatReviewContent builds the base text,
 * highLightAt returns the start offsets of the mentions, and highLightTopic uses those offsets to
 * skip overlapping topics. The object keeps two pieces of state for the life of the process: a
 * per-user timestamp map that throttles black-state syncs, and a lazily built set of highlight
 * colors.
 */
package com.tencent.calvaza.review

import android.content.ClipboardManager
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.google.common.base.Joiner
import com.google.common.collect.FluentIterable
import com.google.common.collect.Lists
import com.google.common.collect.Range
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountService
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.fm.fragment.FMAudioIterable
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.LectureHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon
import com.tencent.calvaza.userservice.model.UserService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.max
import moai.core.utilities.string.StringExtention
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

object ReviewUIHelper {

    internal const val TAG = "ReviewUIHelper"
    /**
     * Action codes emitted by the dialog subjects; showCommentDialog emits the literals 3 and 4,
     * which match DELETE and COPY.
     */
    const val REVIEW_DIALOG_ACTION_REPOST  = 1
    const val REVIEW_DIALOG_ACTION_QUOTE   = 2
    const val REVIEW_DIALOG_ACTION_DELETE  = 3
    const val REVIEW_DIALOG_ACTION_COPY    = 4
    /**
     * Fixed reviewId markers for placeholder list rows; isChapterItem, isProfileSectionItem and
     * isProfileTotalItem compare reviewId with these.
     */
    private const val reviewIdAsChapterType = "chapter"
    private const val reviewIdAsProfileSectionType = "profileSection"
    private const val reviewIdAsProfileTotalType = "profileTotal"
    /**
     * Indexed by gender % 2 in composeGenderAndLocation, so gender 1 gives "男" and gender 2 gives
     * "女".
     */
    private val GENDERS = arrayOf("女", "男")
    /**
     * 20 seconds expressed in nanoseconds, because it is compared with differences of
     * System.nanoTime().
     */
    private val MIN_SYNC_BLACK_STATE_PERIOD = TimeUnit.SECONDS.toNanos(20)
    /**
     * Maps userVid to the nanoTime of the last sync request for that user; entries are never
     * removed.
     */
    private val syncBlackLastTimeMap = hashMapOf<String, Long>()
    /**
     * Filled on the first call to getCachedHighLightColor and reused for every later context, so
     * the colors come from the resources of the first context passed in.
     */
    private var mReviewHighLightColorCached: ReviewHighLightColorConfig? = null
    /**
     * Collapses a run of whitespace that ends in a newline into a single newline; \s also matches
     * newlines, so "a \t\n\nb" becomes "a\nb".
     */
    private val replaceStartLineBreak = "((\\s)+\\n)".toRegex()
    /**
     * Collapses consecutive newlines into one.
     */
    private val replaceMultiLineBreak = "(\\n)+".toRegex()

    /**
     * Returns true, and shows a toast, when either block flag is set on the author; isBlackMe is
     * checked first, and the action text is spliced into the message. Each blocked call also
     * starts a throttled server refresh of both flags, so later calls can see the updated state.
     */
    @JvmStatic
    fun shouldBlockBecauseBlack(author: User?, action: String): Boolean {
        if (author == null) {
            return false
        }
        val msg = if(author.isBlackMe) {
            "你已被该用户拉黑，无法$action"
        } else if(author.isBlackList) {
            "你已拉黑该用户，无法$action"
        } else {
            // This return inside the if-expression leaves the function, so when neither flag is
            // set there is no toast and no sync.
            return false
        }
        Toasts.s(msg)
        // The local flags may be stale, so they are refreshed in the background after the toast.
        syncBlackState(author)
        return true
    }

    /**
     * Requests the user's info from the server off the main thread and writes both flags back onto
     * the same User object on the main thread. Calls are throttled per userVid: with calls at 0 s,
     * 15 s and 25 s, the second is ignored and the third runs.
     */
    private fun syncBlackState(user: User) {
        WRLog.log(Log.DEBUG, TAG, "syncBlackState: ${user.userVid}")
        // Without a vid there is nothing to key the throttle on and nothing to request.
        val userVid = user.userVid ?: return
        val lastTime = syncBlackLastTimeMap[userVid]
        val currentTime = System.nanoTime()
        if (lastTime != null && currentTime - lastTime < MIN_SYNC_BLACK_STATE_PERIOD) {
            WRLog.log(Log.DEBUG, TAG, "syncBlackState: ignored $lastTime $currentTime")
            return
        }
        // The timestamp is stored before the request runs, so a failed request still blocks
        // retries for the next 20 seconds.
        syncBlackLastTimeMap[userVid] = currentTime
        Observable.just(user).subscribeOn(WRSchedulers.background())
                .flatMap {
                    WRKotlinService.of(AccountService::class.java).syncUserInfo(user.userVid)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    WRLog.log(Log.DEBUG, TAG, "syncBlackState: ans ${it?.isBlackMe} ${it?.isInBlackList}")
                    it ?: return@subscribe
                    // The server fields are integers, and only 1 counts as true.
                    user.isBlackMe = it.isBlackMe == 1
                    user.isBlackList = it.isInBlackList == 1
                }, {
                    // Errors are only logged; the flags keep their local values.
                    WRLog.log(Log.WARN, TAG, "syncBlackState: err", it)
                })
    }

    fun showUserBlackedToast(isBlackUser: Boolean, isBlackMe: Boolean) {
        Toasts.s(if (isBlackUser.not() && isBlackMe) {
            R.string.review_action_toast_isblacked
        } else {
            R.string.review_action_toast_black
        })
    }

    /**
     * Only the review-circle location can show this line. There it is true when the chosen list is
     * non-empty: reposters or likers, picked by isUseRepost.
     */
    fun hasRepostOrLikeUser(review: Review?, uiConfig: ReviewUIConfig): Boolean {
        if (review == null) {
            return false
        }
        return if(uiConfig.getReviewLocation() == ReviewLocation.REVIEW_CIRCLE) {
            getInfoFromUserList(if(isUseRepost(review)) review.repostBy else review.likes, 2) != null
        } else {
            false
        }
    }

    /**
     * Returns null for a null or empty list. If no user in the list is followed or is the current
     * user, the result is a count such as "5人". Otherwise it joins the names of those users, read
     * from the end of the list and capped at showCount, with "、": for [A, B, C], all followed,
     * with showCount 2, the result is "C、B".
     */
    fun getInfoFromUserList(users: List<User>?, showCount: Int): CharSequence? {
        if(users == null || users.isEmpty()) {
            return null
        }
        val followUsers = ArrayList<User>()
        for(user in users!!) {
            if(user.isFollowing || AccountManager.getInstance().isMySelf(user)) {
                followUsers.add(user)
            }
        }
        return if(followUsers.size == 0) {
            "${users.size}人"
        } else {
            FluentIterable.from(Lists.reverse(followUsers)).limit(followUsers.size.coerceAtMost(showCount))
                    .transform { input -> ServiceHolder.userHelper.getUserNameShowForMySelf(input) }
                    .join(Joiner.on("、"))
        }
    }

    /**
     * Takes the text from the two-argument overload, colors all of it with userNameColor (the "5人"
     * count form too), then appends a space and the action.
     */
    fun getInfoFromUserList(users: List<User>,
                            showCount: Int, @ColorInt userNameColor: Int, action: String?): CharSequence? {
        return getInfoFromUserList(users, showCount)?.run {
            // Empty text is returned as it is, with no color and no action.
            if(toString().isEmpty()) {
                return this
            }
            SpannableStringBuilder(this).apply {
                setSpan(ForegroundColorSpan(userNameColor), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                append(" $action")
            }
        }
    }

    /**
     * Picks the name part by precedence: the repost/like users when showRepostOrLike, then the MP
     * or article source for types 16 and 18, the media name for 23, the name and issue for 20, the
     * book title for type 21 or authorless reviews, and otherwise the author's display name. The
     * action text comes from getUserActionString. Both parts go to the text view together with the
     * star rating.
     */
    @JvmOverloads
    fun displayReviewUserActionView(actionTextView: ReviewUserActionTextView,
                                    review: Review,
                                    config: ReviewUIConfig?,
                                    addV: Boolean,
                                    showRepostOrLike: Boolean = false) {

        val author = review.author
        val context = actionTextView.context
        // Book-detail wording is used only when the config's location is book detail; a null
        // config gives false.
        val actionString = getUserActionString(context,
                review, showRepostOrLike,
                config?.getReviewLocation() == ReviewLocation.REVIEW_BOOK_DETAIL)

        var userName: CharSequence? = when {
            showRepostOrLike -> getInfoFromUserList(if(isUseRepost(review)) review.repostBy else review.likes, 2)
            review.type == 16 || review.type == 18 -> {
                // The source label (" · 公众号" for 16, " · 天天快报" for 18) is appended only when the
                // action string is null or blank.
                val userNameShowForMySelf: CharSequence = "${review.mpInfo?.mpName?:""}${if(actionString.isNullOrBlank()) {
                    if(review.type == 16) " · 公众号" else " · 天天快报"
                } else {
                    ""
                }}"
                userNameShowForMySelf
            }
            review.type == 23 -> {
                review.videoInfo.mediaName + " · 企鹅号"
            }
            // For type 20 the name is built from the extra's name and issue number; when the
            // review is not a ReviewWithExtra or has no senseExtra, the result is null and the
            // blank-name handling below applies.
            review.type == 20 -> {
                (review as? ReviewWithExtra)?.senseExtra?.let {
                    "%s · 第%d期".format(it.name, it.issue)
                }
            }
            (review.book != null && review.type == 21) || emptyVidButExitsBookInfo(review) -> {
                review.book?.title
            }
            else -> ServiceHolder.userHelper.getUserNameShowForMySelf(author)
        }

        // A null or blank name becomes "" and is logged. The verify icon is added only to a
        // non-blank name, and only when the author is verified and addV is set.
        if (userName == null || userName.isBlank()) {
            WRLog.log(Log.ERROR, TAG, "Review.author.name is null. ReviewId=${review.reviewId}")
            userName = ""
        } else if (author != null && author.isV && addV) {
            userName = WRCommonDrawableIcon.generateVerifySmall2(actionTextView.context, userName, false)
        }
        // The follow highlight is passed only in the discussion-wonderful location and only when
        // the author is followed.
        if (config != null) {
            actionTextView.setData(userName ?: "",
                    actionString, null,
                    config.getReviewLocation() == ReviewLocation.REVIEW_DISCUSSION_WOUNDERFUL && review.author.isFollowing,
                    review.star)
        } else {
            actionTextView.setData(userName ?: "", actionString, null, false, review.star)
        }
    }

    /**
     * True when the author is missing or has a null or empty vid while a book is attached; such
     * reviews show the book title instead of a user name.
     */
    fun emptyVidButExitsBookInfo(review: Review): Boolean {
        val userVid = review.author?.userVid
        return (userVid.isNullOrEmpty()) && review.book != null
    }

    /**
     * Picks an action phrase from review.type; showRepostOrLike overrides the type. Returns null
     * for types not listed, and for a type-4 rating with no star outside book detail.
     */
    @JvmOverloads
    fun getUserActionString(context: Context, review: Review, showRepostOrLike: Boolean,
                            isInBookDetail: Boolean = false): String? {
        var userActionString: String? = null

        if (showRepostOrLike) {
            val count = if(isUseRepost(review)) review.repostCount else review.likesCount
            // Whether to show text depends on the size of the loaded user list, not on the count;
            // the count only feeds the prefix.
            if ((if (isUseRepost(review)) review.repostBy else review.likes)?.size?:0 > 0) {
                // A prefix appears only for chapter-info reviews with a count above 2: a count of
                // 5 on the repost path gives "等5人转推".
                val prefix = if (isChapterInfoReview(review) && count > 2) "等" + count + "人" else ""
                userActionString = prefix + if (isUseRepost(review)) "转推" else "赞过"
            }
        } else if (review.type == 3) {
            userActionString = context.resources.getString(
                R.string.review_action_reading)
        } else if(review.type == 2) {
            userActionString = context.resources.getString(
                R.string.review_action_favorite)
        } else if (review.type == 4) {
            // In book detail a rating always gets a short text, with or without a star.
            if(isInBookDetail) {
                userActionString = if (review.star > 0) {
                    context.resources.getString(R.string.review_action_rate_short)
                } else {
                    context.resources.getString(R.string.review_action_rate_short_no_star)
                }
            } else if (review.star > 0) {
                userActionString = context.resources.getString(R.string.review_action_rate)
            }

        } else if (review.type == 7) {
            // A type-7 digest counts as coming from an MP article only when the extra carries a
            // non-empty refMpReviewId; all other digests get the plain digest text.
            var digestFromMp = false
            if (review is ReviewWithExtra) {
                val refMpReviewId = review.extra?.refMpReviewId
                if (!refMpReviewId.isNullOrEmpty()) {
                    digestFromMp = true
                    userActionString = context.resources.getString(R.string.review_action_digest_mp)
                }
            }
            if (!digestFromMp) {
                userActionString = context.resources.getString(
                    R.string.review_action_digest)
            }
        } else if(review.type == 9) {
            userActionString = context.resources.getString(
                    R.string.published_article)
        } else if (review.type == 16) {
            userActionString = context.resources.getString(R.string.wechat_article)
        } else if (review.type == 18) {
            userActionString = context.resources.getString(R.string.kb_article)
        } else if(review.type == 10) {
            userActionString = context.resources.getString(
                R.string.read_book_digest)
        } else if (isLectureReview(review)) {
            userActionString = context.resources.getString(R.string.lecture_review_action)
        } else if (review.type == 12) {
            userActionString = context.resources.getString(R.string.read_book_digest)
        }

        return userActionString
    }

    /**
     * Shows a two-item menu: repost (or cancel-repost when already reposted) and quote. It emits
     * REPOST or QUOTE, then completes on dismiss. The REPOST code does not say which of the two
     * the user chose, so the caller must check review.isReposted.
     */
    fun showRepostDialog(context: Context, review: Review): PublishSubject<Int> {
        val publishSubject = PublishSubject.create<Int>()
        val repostStr = when {
            review.isReposted -> context.resources.getString(R.string.timeline_cancel_repost)
            else -> context.resources.getString(R.string.timeline_repost)
        }
        // The quote label depends on type: 9 uses the article text, 17 the chat-story text, and
        // everything else the review text.
        val quoteRes = when {
            review.type == 9 -> R.string.timeline_quote_article
            review.type == 17 -> R.string.timeline_quote_chatstory
            else -> R.string.timeline_quote_review
        }
        val quoteStr = context.resources.getString(quoteRes)

        val dialog = QMUIDialog.MenuDialogBuilder(context)
                .addItem(QMUIDialogMenuItemView.TextItemView(context, repostStr).apply {
                    // Only the repost item is colored blue; the cancel-repost item keeps the
                    // default color.
                    if(!review.isReposted) {
                        this.setTextColor(context.resources.getColor(com.tencent.calvaza.qr.R.color.config_color_blue))
                    }
                }) { dialog, _ ->
                    publishSubject.onNext(REVIEW_DIALOG_ACTION_REPOST)
                    dialog.dismiss()
                }
                .addItem(quoteStr) { dialog, _ ->
                    publishSubject.onNext(REVIEW_DIALOG_ACTION_QUOTE)
                    dialog.dismiss()
                }.create()

        // Every dismissal completes the subject, including the one after a tap, so any onNext
        // always comes before onCompleted.
        dialog.setOnDismissListener {
            publishSubject.onCompleted()
        }
        dialog.show()

        return publishSubject
    }

    /**
     * Emits DELETE only when the user confirms; cancel only dismisses, and the dismissal completes
     * the subject.
     */
    fun showDeleteDialog(context: Context, pos: Int): PublishSubject<Int> {
        val publishSubject = PublishSubject.create<Int>()
        QMUIDialog.MessageDialogBuilder(context)
                .setTitle(R.string.remind)
                .setMessage(R.string.review_sure_delete)
                .addAction(com.tencent.calvaza.qr.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(com.tencent.calvaza.qr.R.string.sure) { dialog, _ ->
                    publishSubject.onNext(REVIEW_DIALOG_ACTION_DELETE)
                    dialog.dismiss()
                }.create()
                .apply {
                    setOnDismissListener {
                        publishSubject.onCompleted()
                    }
                }.show()
        return publishSubject
    }

    /**
     * A menu with a single copy item that replaces the clipboard text with contentString and shows
     * a toast; it returns no stream.
     */
    fun showCopyDialog(context: Context, contentString: CharSequence) {
        val copyString = context.resources.getString(R.string.copy)
        QMUIDialog.MenuDialogBuilder(context)
                .addItems(arrayOf(copyString)) { dialog, index ->
                    when(index) {
                        0 -> {
                            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                                .text = contentString
                            Toasts.s(com.tencent.calvaza.qr.R.string.copy_success)
                        }
                    }
                    dialog.dismiss()
                }.show()
    }

    /**
     * Returns an empty Observable when the target is neither a Comment nor a Review. Copy is
     * always offered; delete is offered when the target's author or the review's author is the
     * current user. Copy emits 4 and delete emits 3; the subject completes on dismiss. A logged-in
     * account is required, because currentLoginAccount is dereferenced with !!.
     */
    fun showCommentDialog(context: Context, review: Review, commentOrReview: Any): Observable<Int> {
        val publishSubject = PublishSubject.create<Int>()
        if(commentOrReview !is Comment && commentOrReview !is Review) {
            return Observable.empty()
        }
        with(context) {
            val isMyReview = isMyReview(review)
            val isMy = if(commentOrReview is Comment) {
                commentOrReview.author?.userVid == AccountManager.getInstance().currentLoginAccount!!.vid
            } else {
                (commentOrReview as Review).author.userVid == AccountManager.getInstance().currentLoginAccount!!.vid
            }
            val items = if(isMy || isMyReview) {
                arrayOf(resources.getString(R.string.copy), resources.getString(R.string.delete))
            } else {
                arrayOf(resources.getString(R.string.copy))
            }
            QMUIDialog.MenuDialogBuilder(context)
                    .addItems(items) { dialog, index ->
                        when (index) {
                            0 -> {
                                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                                        .text = if(commentOrReview is Comment) commentOrReview.content else (commentOrReview as Review).content
                                Toasts.s(com.tencent.calvaza.qr.R.string.copy_success)
                                publishSubject.onNext(4)
                            }
                            1 -> {
                                if(commentOrReview is Comment) {
                                    // The local comment count is lowered before the delete call
                                    // and clamped at 0.
                                    review.commentsCount = max(review.commentsCount - 1, 0)
                                    WRKotlinService.of(SingleReviewService::class.java).deleteComment(commentOrReview, review)
                                } else {
                                    // A review is deleted through a ReviewWithExtra copy of it;
                                    // the result of the delete is subscribed to and ignored.
                                    WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(ReviewWithExtra().apply {
                                        cloneFrom(commentOrReview as Review)
                                    }).subscribe()
                                }
                                publishSubject.onNext(3)
                            }
                        }
                        dialog.dismiss()
                    }.show().apply {
                        setOnDismissListener {
                            publishSubject.onCompleted()
                        }
                    }
        }
        return publishSubject
    }

    /**
     * Builds a bottom sheet with centered items, a cancel button and a title limited to one
     * ellipsized line.
     */
    fun dialogBuilderForComment(context: Context): QMUIBottomSheet.BottomListSheetBuilder {
        /**
         * 居中显示条目、带取消按钮、标题单行显示的 BottomSheet
         */
        return object : QMUIBottomSheet.BottomListSheetBuilder(context) {

            init {
                this.setSkinManager(QMUISkinManager.defaultInstance(context))
                this.setGravityCenter(true)
                this.setAddCancelBtn(true)
                this.setCancelText(context.getString(com.tencent.calvaza.qr.R.string.cancel))

            }

            override fun onCreateTitleView(bottomSheet: QMUIBottomSheet, rootLayout: QMUIBottomSheetRootLayout, context: Context): View? {
                val view = super.onCreateTitleView(bottomSheet, rootLayout, context)
                // The title is changed only when the default title view is a TextView.
                if (view is TextView) {
                    val textView = view as TextView
                    textView.isSingleLine = true
                    textView.ellipsize = TextUtils.TruncateAt.END
                }
                return view
            }
        }
    }

    /**
     * Returns the index of the lineCount-th '\n', or string.length when the string has fewer
     * newlines. For "a\nb\nc", lineCount 1 gives 1 and lineCount 2 gives 3. A lineCount of 0 or
     * less never reaches zero in the loop, so it also returns the length.
     */
    fun indexOfNewline(string: String, lineCount: Int): Int {
        var count = lineCount
        var i = 0
        while (i < string.length) {
            if (string[i] == '\n') {
                --count
                if (count == 0) {
                    break
                }
            }
            i++
        }
        return i
    }

    /**
     * Finds 《…》 spans with no nested brackets. Each pair holds the index of 《 and the index of 》,
     * both inclusive: "读《三体》" gives (1, 4). An empty "《》" is skipped because start + 1 >= end.
     */
    fun findBookNameInClude(content: String): List<Pair<Int, Int>> {
        val bookRanges:MutableList<Pair<Int, Int>> = Lists.newArrayList()
        val left:Char = '《'
        val right:Char = '》'
        val pattern = Pattern.compile("($left[^$left$right]*$right)")
        val matcher = pattern.matcher(content)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end() - 1
            if(start + 1 >= end) {
                continue
            }
            bookRanges.add(Pair(start, end))
        }
        return bookRanges
    }

    /**
     * Replaces object characters in the content, and for type 9 also runs the text through
     * replaceLineBreakCharacters.
     */
    fun formatReviewContent(review: Review): SpannableString {
        val content = StringExtention.replaceObjcharater(review.content ?: "")
        return SpannableString(if(review.type == 9) {
            WRUIUtil.replaceLineBreakCharacters(content)
        } else {
            content
        })
    }

    /**
     * The content with its @-mentions and topics marked and clickable: a topic click passes the
     * topic, a mention click the user's id (topics that hold a mention are left plain).
     */
    fun formatReviewContent(review: Review, context: Context, onContentTopicClick: ((String) -> Unit)?,
                            onContentAtUserClick: ((Int) -> Unit)?): SpannableString {
        // Mentions are styled first, because their start offsets are what keep overlapping topics
        // unstyled.
        val result = formatReviewContent(review)
        val excludes = highLightAt(review, result, context, onContentAtUserClick)
        highLightTopic(review, result, context, excludes, onContentTopicClick)
        return result
    }

    /**
     * Each entry is "vid-start-length". It is split on '-' with blank parts dropped, and must give
     * exactly three parts. The span runs from start to min(start + length, text length): "123-5-4"
     * on a 7-character text gives [5, 7). Returns the start offset of each span added.
     */
    fun highLightAt(review: Review, result: Spannable, context: Context, onContentAtUserClick:((Int) -> Unit)? = null): List<Int> {
        val excludes = Lists.newArrayList<Int>()
        val atUserVids = review.atUserVids
        if(atUserVids != null && atUserVids.isNotEmpty()) {
            for(atUserVid in atUserVids) {
                if(atUserVid == null) {
                    WRLog.log(Log.ERROR, TAG, "review.getAtUserVids() include null")
                    continue
                }

                val atUserInfo = atUserVid.split("-").filter { it.isNotBlank() }.toTypedArray()
                if(atUserInfo.size != 3) {
                    WRLog.log(Log.ERROR, TAG, "review.getAtUserVids() not conform to 1-2-3")
                    continue
                }

                val vid = atUserInfo[0]
                try {
                    val start = Integer.parseInt(atUserInfo[1])
                    val end = Integer.parseInt(atUserInfo[2])
                    val finalEnd = Math.min(start + end, result.length)
                    // A start past the end of the text is skipped; when start equals finalEnd, a
                    // zero-length span is still set.
                    if (start > finalEnd) {
                        continue
                    }

                    // The four colors come from the shared cache, so every mention span in the
                    // process uses the same colors.
                    val textLinkColorPressed = getCachedHighLightColor(context).textLinkColorNormal
                    val textLinkColorNormal = getCachedHighLightColor(context).textLinkColorNormal
                    val textLinkBgNormal = getCachedHighLightColor(context).textLinkBgColorNormal
                    val textLinkBgPressed = getCachedHighLightColor(context).textLinkBgColorPressed

                    result.setSpan(object : QMUITouchableSpan(textLinkColorPressed,
                            textLinkColorNormal, textLinkBgNormal, textLinkBgPressed) {
                        override fun onSpanClick(widget: View) {
                            if (onContentAtUserClick != null) {
                                // Uses a locally cached user when there is one; otherwise it loads
                                // the user and calls back with the loaded id. A failed load is
                                // only logged, and the callback is not called.
                                val user = WRKotlinService.of(UserService::class.java).getUserByUserVid(vid)
                                if (user != null) {
                                    onContentAtUserClick.invoke(user.id)
                                } else {
                                    WRKotlinService.of(UserService::class.java).loadUser(vid)
                                            .subscribe({
                                                it?.let { loaded -> onContentAtUserClick.invoke(loaded.id) }
                                            }, {
                                                WRLog.log(Log.ERROR, TAG, "formatReviewContent() couldn't found user:$vid")
                                            })
                                }
                            }
                        }
                    }, start, finalEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    // Recorded so that the range-based topic path below can skip topics that
                    // contain a mention.
                    excludes.add(start)
                } catch (e: NumberFormatException) {
                    WRLog.log(Log.ERROR, TAG, "review.getAtUserVids() not conform to vid-number-number")
                }
            }
        }
        return excludes
    }

    /**
     * Topics come from one of two sources: the "start-end" strings in topicRanges when present,
     * otherwise the Range list of a ReviewWithExtra. The mention exclusions apply only to the
     * second source. In both, a span is added only when it is longer than 2 characters and starts
     * at 0 or later.
     */
    fun highLightTopic(review: Review, result: Spannable, context: Context, excludes: List<Int>, onContentTopicClick:((String) -> Unit)? = null) {

        val topicRanges = review.topicRanges
        if (topicRanges != null && topicRanges.isNotEmpty()) {
            for(topic in topicRanges) {
                if(topic == null) {
                    WRLog.log(Log.ERROR, TAG, "review.getTopicRanges() include null")
                    continue
                }

                val topicInfo = topic.split("-").filter { it.isNotBlank() }.toTypedArray()
                if(topicInfo.size != 2) {
                    WRLog.log(Log.ERROR, TAG, "review.getTopicRanges() not conform to 1-2")
                    continue
                }

                try {
                    // The second number is an end offset, not a length, and is clamped to the text
                    // length; an unparsable start becomes 0, and an unparsable end becomes start,
                    // which then fails the length test. For "3-9" on a 7-character text the span
                    // is [3, 7).
                    val start = topicInfo[0].toIntOrNull() ?: 0
                    val end = (topicInfo[1].toIntOrNull() ?: (start + 0)).coerceAtMost(result.length)
                    if (end - start > 2 && start >= 0) {
                        addTopicSpan(result, context, start, end, onContentTopicClick)
                    }
                } catch (e: NumberFormatException) {
                    WRLog.log(Log.ERROR, TAG, "review.getTopicRanges() not conform to start-length")
                } catch (e: Exception) {
                    WRLog.log(Log.INFO, TAG, "review.getTopicRanges() error")
                }
            }
        } else if(review is ReviewWithExtra) {
            val excludeTopicRanges = review.topic ?: emptyList()
            for (topic in excludeTopicRanges) {
                val start = topic.lowerEndpoint()
                // A topic is skipped when its range contains the start offset of any mention.
                if(isCross(topic, excludes)) {
                    continue
                }
                val end = topic.upperEndpoint()
                // In this path the end is not clamped; a topic that runs past the text is dropped
                // instead.
                if (end - start > 2 && start >= 0 && end <= result.length) {
                    addTopicSpan(result, context, start, end, onContentTopicClick)
                }
            }
        }
    }

    /**
     * Adds a touchable topic span. On click it passes the span's text without its first and last
     * character: for the span [3, 9) the callback receives the text at [4, 8).
     */
    private fun addTopicSpan(result: Spannable, context: Context, start: Int, end: Int, onContentTopicClick: ((String) -> Unit)? = null) {
        val textLinkColorPressed = getCachedHighLightColor(context).textLinkColorNormal
        val textLinkColorNormal = getCachedHighLightColor(context).textLinkColorNormal
        val textLinkBgNormal = getCachedHighLightColor(context).textLinkBgColorNormal
        val textLinkBgPressed = getCachedHighLightColor(context).textLinkBgColorPressed

        result.setSpan(object : QMUITouchableSpan(textLinkColorPressed,
                textLinkColorNormal, textLinkBgNormal, textLinkBgPressed) {
            override fun onSpanClick(widget: View) {
                if (end - start > 2 && start >= 0 && end >= 0 && onContentTopicClick != null) {
                    // The length is checked again at click time because the text can be shorter by
                    // then.
                    if (result.length >= end) {
                        onContentTopicClick.invoke(result.subSequence(start + 1, end - 1).toString())
                    }
                }
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Built once from resources; the pressed and normal link colors are both set to the same
     * lightened color.
     */
    private fun getCachedHighLightColor(context: Context): ReviewHighLightColorConfig {

        if (mReviewHighLightColorCached == null) {
            mReviewHighLightColorCached = ReviewHighLightColorConfig()
            mReviewHighLightColorCached!!.textLinkColorPressed = ContextCompat.getColor(context, R.color.review_item_link_color_lighten)
            mReviewHighLightColorCached!!.textLinkColorNormal = mReviewHighLightColorCached!!.textLinkColorPressed
            mReviewHighLightColorCached!!.textLinkBgColorNormal = ContextCompat.getColor(context,
                    R.color.review_item_link_bg_normal)
            mReviewHighLightColorCached!!.textLinkBgColorPressed = ContextCompat.getColor(context,
                    R.color.review_item_link_bg_pressed)
        }
        return mReviewHighLightColorCached!!
    }

    /**
     * True when any excluded offset lies inside the range, following the range's own open or
     * closed bounds.
     */
    private fun isCross(range: Range<Int>, excludes: List<Int>): Boolean {
        var ret = false
        if(!excludes.isEmpty()) {
            for (len in excludes) {
                if(range.contains(len)) {
                    ret = true
                    break
                }
            }
        }
        return ret
    }

    /**
     * A gender of 0 or less means no gender. Odd values map to "男" and even positive values to
     * "女". With no gender the location is returned as it is (it may be null or empty); with an
     * empty location only the gender is returned; otherwise the result is "gender · location".
     */
    fun composeGenderAndLocation(gender: Int, location: String?): String? {
        val genderStr: String? = if (gender > 0) {
            GENDERS[gender % GENDERS.size]
        } else {
            null
        }
        if (genderStr == null) {
            return location
        } else if (location == null || location.isEmpty()) {
            return genderStr
        }
        return "$genderStr · $location"
    }

    /**
     * A null UserInfo gives "", not null.
     */
    fun composeGenderAndLocation(userInfo: UserInfo?): String? {
        return when (userInfo) {
            null -> ""
            else -> composeGenderAndLocation(userInfo.gender, userInfo.location)
        }
    }

    /**
     * For EPUB books the chapter title is used as it is. Otherwise a chapter index is required: it
     * is formatted alone when there is no title, or together with the title. Without an index the
     * result is null.
     */
    fun getChapterTitle(context: Context, review: Review?): String? {
        if (review == null) {
            return null
        }
        val onlyTitle: String?
        if (BookHelper.isEPUB(review.book)) {
            onlyTitle = review.chapterTitle
        } else if (review.chapterIdx != null && !review.chapterIdx.isEmpty()) {
            if (review.chapterTitle == null || review.chapterTitle.isEmpty()) {
                val tpl = context.resources.getString(R.string.review_from_only_chapter)
                onlyTitle = String.format(tpl, review.chapterIdx)
            } else {
                val tpl = context.resources.getString(R.string.review_reading_chapter)
                onlyTitle = String.format(tpl, review.chapterIdx, review.chapterTitle)
            }
        } else {
            onlyTitle = null
        }
        return onlyTitle
    }

    /**
     * The review item config of the timeline (the friends' review circle): items come from many
     * books, so the book info shows; every share option is offered.
     */
    fun generateReviewUIConfig(): ReviewUIConfig {
        return object : ReviewUIConfig {
            override fun getReviewLocation(): ReviewLocation = ReviewLocation.REVIEW_CIRCLE

            override fun isBookInfoNeedShow(): Boolean = true
        }
    }

    /**
     * The info line under a recommended review on the timeline: the author's name, then the
     * book's title (the MP account's name for an MP article), joined by the link mark.
     */
    fun getTimelineReviewInfo(review: Review, context: Context): String {
        val parts = ArrayList<String>()
        review.author?.let { parts.add(ServiceHolder.userHelper.getUserNameShowForMySelf(it)) }
        // For a type-16 review with mpInfo, a null MP name leaves the source out rather than
        // falling back to the book title.
        val source = if (review.type == 16 && review.mpInfo != null) review.mpInfo?.mpName
                     else review.book?.title?.let { "《$it》" }
        if (!source.isNullOrEmpty()) {
            parts.add(source)
        }
        return parts.joinToString(context.resources.getString(com.tencent.calvaza.eink.R.string.common_link_mark))
    }

    /**
     * Splits a review with no title into a title and a body: the first line becomes the title
     * when more text follows it; otherwise the title is empty and the body is the whole content.
     */
    class ReviewTitleGenerator {
        /**
         * Leading whitespace is trimmed before the split, but both fallbacks return the original
         * untrimmed content. "  Hi\nbody" gives ["Hi", "body"]; "Hi" and "Hi\n\n" both give ["",
         * content].
         */
        fun generateTitleFromContent(content: String): Array<String> {
            val text = content.trimStart()
            val end = indexOfNewline(text, 1)
            if (end >= text.length) {
                return arrayOf("", content)
            }
            // Blank lines and spaces after the first line are removed, so a title followed only by
            // whitespace does not count as having a body.
            val body = text.substring(end + 1).trimStart('\n', '\r', ' ')
            if (body.isEmpty()) {
                return arrayOf("", content)
            }
            return arrayOf(text.substring(0, end).trim(), body)
        }
    }

    /**
     * Chooses a title by precedence. Types 10 and 12 never get one. Type 16 with mpInfo uses the
     * MP title, and type 9 uses its chapter title. A review's own title is used with newlines
     * turned into spaces, unless it leads straight to the lecture list. Lecture reviews get a
     * generated title from the author's name, with or without the book title. Anything else gets
     * null.
     */
    fun getTimelineTitle(review: Review): String? {
        return when {
            review.type == 10 || review.type == 12 -> null
            review.type == 16 && review.mpInfo != null -> {
                review.mpInfo?.title
            }
            review.type == 9 && review.chapterTitle != null -> {
                review.chapterTitle
            }
            !review.title.isNullOrEmpty() && !AudioUIHelper.isDirectGoLectureList(review) -> {
                review.title?.replace("\n", " ")
            }
            isLectureReview(review) -> {
                when {
                    review.book == null -> {
                        ServiceHolder.userHelper.getUserNameShowForMySelf(review.author) + " · 书籍讲解"
                    }
                    else -> {
                        ServiceHolder.userHelper.getUserNameShowForMySelf(review.author) + " · 讲解《${review.book?.title}》"
                    }
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * The repost list is used when the repost time is at or after the like time, so equal times
     * choose reposts; both times must be non-null.
     */
    private fun isUseRepost(review: Review?) : Boolean {
        return review != null && review!!.repostTime.time >= review.likeTime.time
    }


    /**
     * Requires a logged-in account, because currentLoginAccount is dereferenced with !!.
     */
    private fun isMyReview(review: Review): Boolean {
        return review.author?.userVid == AccountManager.getInstance().currentLoginAccount!!.vid
    }

    /**
     * Its fields are written once, in getCachedHighLightColor, and only read after that.
     */
    private class ReviewHighLightColorConfig {
        internal var textLinkColorPressed: Int = 0
        internal var textLinkColorNormal: Int = 0
        internal var textLinkBgColorNormal: Int = 0
        internal var textLinkBgColorPressed: Int = 0
    }

    /**
     * First collapses whitespace-then-newline runs and repeated newlines, then strips leading and
     * trailing newlines. "\n\na\n\n\nb\n" becomes "a\nb", and a string of only newlines becomes
     * "".
     */
    fun trimLineBreak(content: String): String {
        var string = content.replace(replaceStartLineBreak, "\n")
        string = string.replace(replaceMultiLineBreak,"\n")
        var start = 0
        var end = string.length - 1
        var startFlag = false
        // Scans forward until the first non-newline, then backward from the end until the last
        // non-newline.
        while (start <= end) {
            var c = string[if (!startFlag) start else end]
            if (!startFlag ) {
                if (c != '\n') {
                    startFlag = true
                } else {
                    start++
                }
            } else {
                if (c != '\n') {
                    break
                }
                end--
            }

        }
        return string.subSequence(start, end + 1).toString()
    }

    /**
     * A placeholder row for a chapter heading; the chapterType reviewId marks it, so isChapterItem
     * can tell it apart from real reviews.
     */
    fun createChapterItemReview(chapterIdx: String?, chapterUid: String?, chapterTitle: String?, book: Book?): ReviewWithExtra {
        val chapterListReview = ReviewWithExtra()
        chapterListReview.reviewId = reviewIdAsChapterType
        chapterListReview.chapterIdx = chapterIdx
        chapterListReview.chapterUid = chapterUid
        chapterListReview.chapterTitle = chapterTitle
        chapterListReview.book = book
        return chapterListReview
    }

    /**
     * Whether the Kuaibao news app (the source of type-18 articles) is installed; its download
     * banner is shown only when it is not.
     */
    fun isKBInstalled(): Boolean =
            com.tencent.calvaza.component.market.Market.checkAppInstalled(com.tencent.calvaza.WRApplicationContext.sharedInstance(), KB_PACKAGE_NAME)

    private const val KB_PACKAGE_NAME = "com.tencent.reading"

    /**
     * Types 10 and 12 to 15 count as audio; this includes the lecture types 13 and 15.
     */
    fun isAudioReview(review: Review?) : Boolean {
        return review != null && when (review.type) {
            10,
            12,
            13,
            14,
            15 -> true
            else -> false
        }
    }

    /**
     * Types 19 and 21 carry chapter info; for them getUserActionString adds the "等N人" prefix.
     */
    fun isChapterInfoReview(review: Review?): Boolean {
        return review != null && (review.type == 19 || review.type == 21)
    }

    /**
     * Whether the review may be shared outside the app (as a picture or a link): private reviews
     * and reviews shown to friends only stay inside, as the share button of the book detail list
     * hides for them.
     */
    fun canShareToOut(review: Review?): Boolean {
        return review != null && !review.isPrivate && !review.friendship
    }

    fun isLectureReview(review: Review?): Boolean {
        // Lecture reviews are types 13 and 15; both are also audio reviews.
        return (review != null && review.type == 15) || (review != null && review.type == 13)
    }

    fun isChapterItem(review: Review?): Boolean {
        return review?.reviewId == reviewIdAsChapterType
    }

    /**
     * A section row of the profile list (e.g. "书评", "想法"): a placeholder review marked by its
     * fixed reviewId, the section name kept as its title.
     */
    fun createProfileSectionItemReview(title: String?): ReviewWithExtra {
        val sectionReview = ReviewWithExtra()
        sectionReview.reviewId = reviewIdAsProfileSectionType
        sectionReview.title = title
        return sectionReview
    }

    fun isProfileSectionItem(review: Review?): Boolean {
        return review?.reviewId == reviewIdAsProfileSectionType
    }

    /**
     * The "see all" row closing a profile section: [totalCount] reviews of [type] (4 for the
     * ratings). The count is kept as the placeholder's refCount.
     */
    fun createProfileTotalItemReview(totalCount: Int, type: Int): ReviewWithExtra {
        val totalReview = ReviewWithExtra()
        totalReview.reviewId = reviewIdAsProfileTotalType
        totalReview.type = type
        totalReview.refCount = totalCount
        return totalReview
    }

    fun isProfileTotalItem(review: Review?): Boolean {
        return review?.reviewId == reviewIdAsProfileTotalType
    }

    /**
     * Shows on the UI the state of its audio in the play context (stopped when there is no
     * context yet).
     */
    @JvmStatic
    fun updateUiState(audioPlayContext: AudioPlayContext?, ui: AudioPlayUi) {
        if (audioPlayContext == null) {
            ui.stop()
        } else {
            audioPlayContext.updateUiState(ui)
        }
    }

    /**
     * Plays the review's audio in the play context, shown on that UI, from where it was left
     * (the stored progress). The FM form (hasFmFeature) builds the item as the FM's iterable does:
     * station titles, or the author's for a user's column (isUserFM).
     */
    @JvmStatic
    @JvmOverloads
    fun audioPlay(review: Review, audioPlayContext: AudioPlayContext, ui: AudioPlayUi?,
                  hasFmFeature: Boolean = false, isUserFM: Boolean = false): AudioPlayState {
        val item = if (hasFmFeature) {
            FMAudioIterable.createAudioItem(review, true, isUserFM)
        } else {
            LectureHelper.createAudioItem(review, false, null)
        }
        return audioPlayContext.play(item, ui)
    }

    /**
     * Plays the review's audio as a new play from `elapsed` ms (0: from the start), not from the
     * stored progress.
     */
    @JvmStatic
    fun audioPlayNew(review: Review, audioPlayContext: AudioPlayContext, ui: AudioPlayUi?, elapsed: Int): AudioPlayState {
        val item = LectureHelper.createAudioItem(review, false, null)
        // A negative elapsed value is clamped to 0, so playback starts from the beginning.
        item.startTime = elapsed.coerceAtLeast(0).toLong()
        return audioPlayContext.play(item, ui)
    }
}
