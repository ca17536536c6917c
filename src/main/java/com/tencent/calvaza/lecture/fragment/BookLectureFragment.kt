/*
 * Shows the audio lecture list for one book or article, picking the presenter by
 * constructorData.isMp, and relays lifecycle, back-press and result events to that presenter.
 * Construction logs the entry source and starts TTS setup. initDataSource then sets viewModel,
 * onCreateView builds the BookLectureView and then the presenter, and onActivityCreated wires the
 * view model's LiveData to the view and presenter. Results from activities and fragments (a
 * reading position, chapter purchases, lecture purchases) rewrite constructorData or call the
 * presenter. viewModel must be set before onCreate and onCreateView, and mLectureView before the
 * presenter is created, since both are passed into it.
 */
package com.tencent.calvaza.lecture.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tencent.calvaza.LauncherActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.CalvazaFragmentInjectImpl
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.home.storyFeed.fragment.ReviewDetailBaseFragment
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailView
import com.tencent.calvaza.lecture.BaseLecturePresenter
import com.tencent.calvaza.lecture.BookLecturePresenter
import com.tencent.calvaza.lecture.MpLecturePresenter
import com.tencent.calvaza.lecture.model.BookLectureViewModel
import com.tencent.calvaza.lecture.model.ChapterReviewListViewModel
import com.tencent.calvaza.lecture.model.PayLectureWithExtra
import com.tencent.calvaza.lecture.view.BookLectureView
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.review.ReviewShareHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.upgrader.DeviceInformationHelper
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.kvlog.KVLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

/**
 * constructorData is held and mutated: onActivityResult overwrites its position fields and its
 * from value, so later presenter calls see the new values.
 */
class BookLectureFragment(val constructorData: LectureConstructorData) : ReviewDetailBaseFragment(), TTSProxy {

    /**
     * Assigned only in onCreateView; reading it earlier, including through reviewDetailView,
     * throws because it is lateinit.
     */
    private lateinit var mLectureView : BookLectureView

    /**
     * Either a BookLecturePresenter or an MpLecturePresenter, set in createPresenter. Several
     * observers cast with as?, so updates meant for one kind are silently dropped for the other.
     */
    private var mPresenter: BaseLecturePresenter? = null
    /**
     * Stays null unless setAnimStartRect is called; with null, onCreateAnimation falls back to the
     * base animation whenever bookContentOpenAnimation returns null.
     */
    private var mAnimStartRect: Rect? = null
    /**
     * Scoped to this fragment through ViewModelProvider(this) in initDataSource.
     */
    private lateinit var viewModel: BookLectureViewModel

    /**
     * Shares this screen's lectures (the presenters reach it as reviewShareHelper); built on first
     * share from the host activity, with the mini program's audio detail page.
     */
    val reviewShareHelper: ReviewShareHelper by lazy {
        ReviewShareHelper(baseFragmentActivity, ReviewShareHelper.SHARE_MINI_PROGRAM_DETAIL_URL)
    }

    /**
     * Lets the shared review-detail base work on the lecture view; valid only after onCreateView.
     */
    override val reviewDetailView : ReviewDetailView
        get() = mLectureView

    override val reviewDetailViewModel : ReviewDetailViewModel
        get() = viewModel

    /**
     * Reports a distinct browsing-page id when the screen was opened from STORY_FEED, and keeps
     * the global audio button hidden on this screen.
     */
    protected override val imp: CalvazaFragmentInjectInterface by lazy {
        object : CalvazaFragmentInjectImpl() {

            public override fun getCurrentBrowsingPage(): Int {
                return if (constructorData.from == BookLectureFrom.STORY_FEED) LauncherActivity.BROWSING_LECTURE_FRAGMENT_FROM_STORY else LauncherActivity.BROWSING_LECTURE_FRAGMENT
            }

            public override fun needShowGlobalAudioButton() : Boolean {
                return false
            }

        }
    }

    /**
     * Reset on every onResume, so the stay time logged in onDestroy counts only from the last
     * resume; 0 means the fragment was never resumed, and no stay time is logged then.
     */
    private var enter_stamp: Long = 0

    /**
     * Lets onResume skip the presenter's onResume on the first resume and forward it only after a
     * real pause.
     */
    private var mHasPauseHappen: Boolean = false

    /**
     * Runs at construction, before any lifecycle call. Only GlobalButton, Shelf and Reader log a
     * source-specific entry event, while the open and enter events are logged for every source.
     */
    init {
        OsslogCollect.logReport(OsslogDefine.LectureList.Open_Lecture_List)
        when(constructorData.from) {
            BookLectureFrom.GlobalButton -> KVLog.AudioBook.Audio_Book_Enter_From_Global_Player.report()
            BookLectureFrom.Shelf -> KVLog.AudioBook.Audio_Book_Enter_From_Bookshelf.report()
            BookLectureFrom.Reader -> KVLog.AudioBook.Audio_Book_Enter_From_Reader.report()
            else -> {}
        }

        initTTSInBackground()
        KVLog.AudioBook.Audio_Book_Enter.report()
    }

    /**
     * Needs mLectureView and viewModel already set, because both are handed to the presenter.
     */
    private fun createPresenter() {
        if (constructorData.isMp) {
            initMpPresenter()
        } else {
            initBookLecturePresenter()
        }
    }

    private fun initBookLecturePresenter() {
        // The book presenter's callback ignores its three arguments and only shows a short toast.
        // onCreateView is called on the presenter straight after construction.
        mPresenter = BookLecturePresenter(mLectureView, this, viewModel, { _, _, _ ->
            Toasts.s("暂不支持")
        }, constructorData).apply { onCreateView() }
    }

    private fun initMpPresenter() {
        // The article presenter gets a callback that does nothing.
        mPresenter = MpLecturePresenter(mLectureView, this, viewModel, { _, _, _ ->
        }, constructorData).apply { onCreateView() }
    }

    /**
     * Plain equality, so a null bookId matches only when constructorData.bookId is null too.
     */
    private fun isSameBook(bookId: String?): Boolean {
        return bookId == constructorData.bookId
    }

    protected override fun onCreateView(): View {
        WRLog.log(Log.INFO, TAG, "init lecture: " + constructorData)
        // The view is created and put in its loading state before the presenter exists, so the
        // presenter starts from a loading screen.
        mLectureView = BookLectureView(this, viewModel, this)
        mLectureView.showLoading()
        createPresenter()
        setParaTypeFace()
        return mLectureView
    }

    /**
     * A null review arriving after a network load is ignored, and a null review from a local load
     * renders nothing either. A non-null review is rendered only once the presenter has its
     * current review. It then scrolls to constructorData.commentId when one is set.
     */
    private fun renderReview(reviewWithExtra: ReviewWithExtra?, isAfterNetWork: Boolean, requestFor: Int) {
        if (reviewWithExtra == null && isAfterNetWork) {
            return
        }
        if (reviewWithExtra != null) {
            if (mPresenter?.currentReviewWithExtra == null) return
            mLectureView.render(reviewWithExtra)
            if (!constructorData.commentId.isNullOrEmpty()) {
                checkScrollToComment(reviewWithExtra, requestFor, true, constructorData.commentId!!, isAfterNetWork)
            }
        }
    }

    /**
     * Applies the reader's saved font name as the current text typeface, so lecture text uses the
     * reader's font.
     */
    private fun setParaTypeFace() {
        val fontName = BookStorage.sharedInstance().setting.fontName
        FontTypeManager.getInstance().setCurrentTextTypeface(fontName, false)
    }

    /**
     * The field is assigned before super is called, so reviewDetailViewModel, which returns it,
     * can be read from that call onward.
     */
    override fun initDataSource() {
        viewModel = ViewModelProvider(this).get(BookLectureViewModel::class.java)
        super.initDataSource()
    }

    override fun onActivityCreated(intent: Bundle?) {
        super<ReviewDetailBaseFragment>.onActivityCreated(intent)
        // Review updates flagged as deleted or as errors are not rendered at all.
        viewModel.reviewLiveData.observe(viewLifecycleOwner, object : Observer<ReviewDetailViewModel.ReviewInfo> {
            override fun onChanged(reviewInfo: ReviewDetailViewModel.ReviewInfo) {
                if (!reviewInfo.alreadyDeleted && !reviewInfo.isError) {
                    renderReview(reviewInfo.reviewWithExtra, reviewInfo.isAfterNetWork, reviewInfo.requestFor)
                }
            }
        })
        // Both chapter observers drop updates until the presenter has a current chapter, so the
        // TTS toolbar and comment count are never drawn without one.
        viewModel.chapterReviewLiveData.observe(viewLifecycleOwner, object : Observer<ChapterFakeReview> {
            override fun onChanged(chapterFakeReview: ChapterFakeReview) {
                if (mPresenter?.currentChapter == null) return
                mLectureView.renderTTSToolbar(chapterFakeReview)
            }
        })
        // Bound to the fragment itself rather than viewLifecycleOwner, so this observer stays
        // registered for the fragment's lifetime instead of the view's.
        viewModel.chapterDataLiveData.observe(this, object : Observer<ChapterReviewListViewModel.ChapterData> {
            override fun onChanged(chapterData: ChapterReviewListViewModel.ChapterData) {
                if (mPresenter?.currentChapter == null) return
                mLectureView.renderTTSCommentCount(viewModel.chapterReviewCount)
            }
        })
        // The saved flag only matters for an MpLecturePresenter; a book presenter ignores it.
        viewModel.mpArticleSavedLiveData.observe(viewLifecycleOwner,
                object : Observer<Boolean> {
                    override fun onChanged(hasBeenSaved: Boolean) {
                        (mPresenter as? MpLecturePresenter)?.mpArticleSaved = hasBeenSaved
                    }
                });

        viewModel.readerTipsLiveData.observe(viewLifecycleOwner,
                object : Observer<HashMap<String, ReaderTips>> {
                    override fun onChanged(readerTips: HashMap<String, ReaderTips>) {
                        // Tips are stored into the presenter's lectures first and rendered
                        // afterwards, so rendering sees the updated lectures.
                        mPresenter?.updateLectureTips(readerTips)
                        mPresenter?.renderReaderTips(readerTips)
                    }
                });


        viewModel.payLectureWithExtraList.observe(viewLifecycleOwner,
                object : Observer<List<PayLectureWithExtra>> {
                    override fun onChanged(payLectureWithExtraList: List<PayLectureWithExtra>) {
                        // Offline lectures are drawn together with the presenter and the view
                        // model's current network state.
                        mLectureView.setOfflineLectures(mPresenter!!, payLectureWithExtraList, viewModel.network)
                    }
                })

        // Review pages are forwarded only to an MpLecturePresenter.
        viewModel.reviewList.observe(viewLifecycleOwner, object :Observer<List<ReviewWithExtra>>{
            override fun onChanged(reviewList: List<ReviewWithExtra>) {
                (mPresenter as? MpLecturePresenter)?.updatePage(reviewList)
            }})
    }

    /**
     * Request 1000 equals ACTIVITY_REQUEST_CODE_BOOK_FRAGMENT, and its extra keys match UID,
     * POS_IN_CHAR, PAGE and TIPSPAGE. Any missing extra keeps the current value. The source
     * becomes Reader before the presenter decides whether to show the current reading spot.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode === 1000) {
            if (resultCode === Activity.RESULT_OK && data != null) {

                constructorData.chapterUid = data.getIntExtra("uid", constructorData.chapterUid)
                constructorData.posInChar = data.getIntExtra("posInChar", constructorData.posInChar)
                constructorData.page = data.getIntExtra("page", constructorData.page)
                constructorData.tipsPage = data.getIntExtra("tipspage", constructorData.tipsPage)
                constructorData.from = BookLectureFrom.Reader
                mPresenter?.calculateIfShowCurrentReading(constructorData.chapterUid,
                        constructorData.posInChar, constructorData.page, constructorData.tipsPage)

            }
        } else if (requestCode == 2) {
            // Request 2 is a chapter purchase. The ask flag is cleared first, even when no
            // chapters come back, and a missing or empty chapter array stops there. Missing price,
            // count and buy-all extras default to 0f, 0 and false.
            mPresenter?.mAskToBuyChapters = false
            if (data == null || data.getIntArrayExtra("chapters") == null) return
            val chapterUids = data.getIntArrayExtra("chapters")
            if (chapterUids.isEmpty()) return
            val totalPrice = data.getFloatExtra("totalPrice", 0f)
            val chapterCount = data.getIntExtra("chapterCount", 0)
            val buyAll = data.getBooleanExtra("buyall", false)
            mPresenter?.askToPayChapters(mPresenter!!.mBook!!, chapterUids, totalPrice, chapterCount, buyAll)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onCreate(intent: Bundle?) {
        super<ReviewDetailBaseFragment>.onCreate(intent)
        // Lets the view model set this fragment's result: first is the result code, second the
        // data map.
        viewModel.fragmentResultData.observe(this, object : Observer<Pair<Int, HashMap<String, Any>>> {
            override fun onChanged(pair: Pair<Int, HashMap<String, Any>>) {
                setFragmentResult(pair.first, pair.second)
            }
        })
    }

    public override fun onBackPressed() {
        // The presenter may consume the back press; only if it declines does the base handle it.
        if (mPresenter != null && mPresenter !!.interceptBackPressEvent()) return
        super.onBackPressed()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Logged only for entries from BookDetailButton. For example, a resume at 10,000 ms and a
        // destroy at 47,500 ms give 37 seconds, because integer division drops the remainder.
        if (constructorData.from == BookLectureFrom.BookDetailButton && enter_stamp > 0) {
            val stay_time = ((System.currentTimeMillis() - enter_stamp) / 1000L).toInt()
            OsslogDefine.ReviewDetailStay.log(OsslogDefine.ReviewDetailStay.ReviewDetail_Stay_Duration, OsslogDefine.ReviewDetailStay.From.BOOK_DETAIL, 15, stay_time)
        }
        mPresenter?.onDestroy()
    }

    public override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // The cover-open animation when a start rect was given (CalvaZaFragment.bookContentOpenAnimation).
        return bookContentOpenAnimation(mAnimStartRect, enter, nextAnim) ?: super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * The repost event is logged only when needLog is true; the base repost runs either way.
     */
    public override fun onRepost(review: ReviewWithExtra, needLog: Boolean) {
        if (needLog) {
            OsslogCollect.logReport(OsslogDefine.LectureList.Repost_In_Lecture_List)
        }
        super.onRepost(review, needLog)
    }

    public override fun doShareReview(review: ReviewWithExtra?, shareFrom: Int, shareView: View, needLog: Boolean) {
    }

    protected override fun onShare(review: ReviewWithExtra) {
        OsslogCollect.logReport(OsslogDefine.LectureList.Share_In_Lecture_List)
    }

    public override fun onPause() {
        super.onPause()
        // Recorded before the presenter pauses, so the next onResume forwards to the presenter.
        mHasPauseHappen = true
        mPresenter?.onPause()
    }

    public override fun onResume() {
        super.onResume()
        enter_stamp = System.currentTimeMillis()
        if (mHasPauseHappen) {
            mPresenter?.onResume()
        }

        // Marks this book as the one being listened to on every resume.
        AccountSettingManager.getInstance()!!.setListeningBookId(constructorData.bookId)

        WRLog.log(Log.DEBUG, TAG, "Manufacturer:" + DeviceInformationHelper.getDeviceManufacturer()
                + ",SDK_INT:" + Build.VERSION.SDK_INT + ","
                + (DeviceInformationHelper.getDeviceManufacturer() == "Freescale") + ","
                + (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP))
        // On this manufacturer running Lollipop or older, a long toast warns the user on each
        // resume.
        if (DeviceInformationHelper.getDeviceManufacturer() == "Freescale"
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            Toasts.l("当前系统版本较低，可能无法正常播放有声内容")
        }
    }

    protected override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Result code 1 means the lectures were bought. LECTURE_MYZY is kept only when it is a
        // positive Int; 0, a negative value or a non-Int all become -1. For example, 3 stays 3 and
        // 0 becomes -1. Only a BookLecturePresenter handles this result.
        if (requestCode === REQUEST_LECTURES_BUY && resultCode === 1) {
            if (data == null || data["lectureIds"] == null) return
            val lectureIds = data["lectureIds"] as List<String>
            val userVid = data["userVid"].toString()
            var showYearMembership = -1
            if (data["LECTURE_MYZY"] is Int) {
                showYearMembership = data["LECTURE_MYZY"] as? Int ?: 0
                if (showYearMembership <= 0) {
                    showYearMembership = -1
                }
            }
            (mPresenter as? BookLecturePresenter)?.dealBuyLecturesResult(lectureIds, userVid, showYearMembership)
        } else if (requestCode === REQUEST_LECTURES_BUY && resultCode === 2) {
            // Result code 2 asks to buy, and all five keys must be present. Ids the presenter
            // cannot find are left out of reviewWithExtras, but the full lectureIds list is still
            // passed on.
            if (data == null || data["lectureIds"] == null || data["totalPrice"] == null
                    || data["buyall"] == null || data["discount"] == null || data["authorVid"] == null) return
            val lectureIds = data["lectureIds"] as? List<String>
            val totalPrice = data["totalPrice"] as Int
            val buyall = data["buyall"] as Boolean
            val discount = data["discount"] as Int
            val vid = data["authorVid"] as String
            if (lectureIds == null || lectureIds.isEmpty()) return
            if (mPresenter == null) return
            val reviewWithExtras = ArrayList<ReviewWithExtra>()
            for (lectureId in lectureIds) {
                val reviewWithExtra = mPresenter?.findReview(lectureId)
                if (reviewWithExtra != null) reviewWithExtras.add(reviewWithExtra)
            }
            mPresenter?.buyLectures(vid, reviewWithExtras, lectureIds, totalPrice, buyall, discount)
        } else if (requestCode == REQUEST_LECTURES_REVIEW_DETAIL) {
            // After returning from a review detail, the chapter's reviews are bound again, but
            // only when a current chapter exists.
            val chapter: Chapter = mPresenter?.currentChapter ?: return
            mPresenter?.bindReviewModel(constructorData.bookId, chapter.chapterUid)
        }
    }

    /**
     * When this is the task's root activity, it returns an intent for home instead of the base
     * result: the story tab (and sets that tab flag) when opened from STORY_FEED, otherwise the
     * shelf.
     */
    override fun onLastFragmentFinish(): Any? {
        val activity = getActivity()
        return if (activity?.isTaskRoot == true) {
            if (constructorData.from == BookLectureFrom.STORY_FEED) {
                AccountSettingManager.getInstance()!!.setHomeTabToStoryFeed(true)
                CalvaZaFragmentActivity.createIntentForHomeStory(getActivity())
            } else {
                CalvaZaFragmentActivity.createIntentForShelf(getActivity())
            }
        } else super.onLastFragmentFinish()
    }

    /**
     * Must be called before the enter animation is created to have any effect.
     */
    fun setAnimStartRect(animStartRect: Rect) {
        mAnimStartRect = animStartRect
    }

    override fun onQuoteBegin(review: ReviewWithExtra) {
    }

    override fun render(fromWhere: Int) {
        OsslogCollect.logReport(OsslogDefine.LectureList.Share_In_Lecture_List)
    }

    /**
     * After a local review is added, the current chapter's reviews are reloaded from local data.
     * The scroll is posted so it runs after pending layout: the current scroll is saved into
     * reuseBundle, recorded as lastScrollInfo, and then the bottom view is scrolled to the top.
     * Nothing happens without a current chapter.
     */
    override fun localReviewAdd(inputReview: Review, origin: String?) {
        super.localReviewAdd(inputReview, origin)
        //获取当前章节
        val chapter = mPresenter?.currentChapter
        if (chapter != null) {
            viewModel.loadLocalChapterReviewsData(mPresenter!!.bookId, chapter.chapterUid)
            mLectureView.post(object : Runnable {
                override fun run() {
                    mLectureView.coordinatorLayout.saveScrollInfo(reuseBundle)
                    mLectureView.lastScrollInfo = reuseBundle
                    mLectureView.coordinatorLayout.scrollBottomViewToTop()
                }
            })
        }
    }

    /**
     * One Bundle reused for every save; each localReviewAdd overwrites the previous scroll info.
     */
    private val reuseBundle: Bundle by lazy {
        Bundle()
    }

    companion object {
        private val TAG = BookLectureFragment::class.java.simpleName

        /** The lecture screen for [constructorData] (the same as the constructor). */
        @JvmStatic
        fun create(constructorData: LectureConstructorData): BookLectureFragment = BookLectureFragment(constructorData)

        /**
         * Extra keys for the reader's result, read as literals in onActivityResult for request
         * 1000.
         */
        const val POS_IN_CHAR = "posInChar"

        const val PAGE = "page"

        const val TIPSPAGE = "tipspage"

        const val UID = "uid"

        const val ACTIVITY_REQUEST_CODE_BOOK_FRAGMENT = 1000

        /**
         * The request codes 101 and 102 are checked in onFragmentResult; LECTURE_MYZY is a key in
         * the purchase result map.
         */
        const val REQUEST_LECTURES_BUY = 101

        const val LECTURE_MYZY = "LECTURE_MYZY"

        const val REQUEST_LECTURES_REVIEW_DETAIL = 102

        /**
         * Opens the lecture screen from a scheme. The source is picked by priority: globalButton,
         * then autoPlay, then plain scheme. For example, globalButton and autoPlay both true give
         * GlobalButton. Only a flag value of 1 turns on the gift or TTS mode.
         */
        @JvmStatic
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, userVid: String, bookId: String, reviewId: String, isMp: Boolean,
                             autoPlay: Boolean, globalButton: Boolean, promoteId: String, lectureGiftFlag: Int, ttsFlag: Int) {
            val lectureGift = lectureGiftFlag == 1
            val from: BookLectureFrom
            if (globalButton) {
                from = BookLectureFrom.GlobalButton
            } else if (autoPlay) {
                from = BookLectureFrom.SchemePlay
            } else {
                from = BookLectureFrom.Scheme
            }
            // from is an enum constant, so this promote id is stored on a shared instance and seen
            // by every later use of that source.
            from.source.setSource(promoteId)
            // Without a host CalvaZaFragmentActivity, a new activity is started. NEW_TASK is needed
            // because the context may not be an activity.
            if (fragment == null || !(fragment.getActivity() is CalvaZaFragmentActivity)) {
                val intent = CalvaZaFragmentActivity.createIntentForLectureGift(context, bookId, reviewId, isMp, userVid, from, lectureGift, ttsFlag)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                // A lecture screen already showing the same book is left as is, with no new
                // fragment, autoplay or review target.
                if (fragment is BookLectureFragment && fragment.isSameBook(bookId)) return
                // The flags from the scheme are copied into fresh constructor data so that the new
                // fragment starts with the requested review, autoplay, article and TTS settings.
                val lectureConstructorData = LectureConstructorData(bookId, from)
                lectureConstructorData.isLectureGift = lectureGift
                lectureConstructorData.userVid = userVid
                lectureConstructorData.shouldPlayReviewId = reviewId
                lectureConstructorData.autoPlay = autoPlay
                lectureConstructorData.isMp = isMp
                lectureConstructorData.isTTS = ttsFlag == 1

                fragment.startFragment(BookLectureFragment(lectureConstructorData))
            }
        }
    }
}
