/*
 * Shows one user's profile: a header with avatar, name, reading and follower counts and a follow
 * button, above one list that mixes a friend shelf, book inventories, an audio column, ratings and
 * reviews. The constructor builds six ProfileDataSource objects. refreshData prepares and
 * refreshes them off the view path, and each source reports back through onSynFinished, which
 * calls checkForShow. checkForShow picks either the blocked-user empty view or renderErrorOrList,
 * and the latter waits until all five list sources are loaded before it draws an error or the list
 * through ProfileComplexAdapter. onCreateView must run before subscribe and refreshData, because
 * it binds the views, assigns mHeaderView and installs the adapter that the later steps rely on.
 * Results from the signature, rating, lecture and review detail screens come back through
 * onFragmentResult, which patches the cached lists in place.
 */
package com.tencent.calvaza.profile.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountService
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.reading.fragment.ReadingReviewDetailFragment
import com.tencent.calvaza.bookDetail.fragment.MpBookDetailFragment
import com.tencent.calvaza.bookinventory.fragment.BookInventoryDetailFragment
import com.tencent.calvaza.bookinventory.fragment.BookInventoryProfileSingleListFragment
import com.tencent.calvaza.chat.fragment.ChatFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.fragment.AddSignatureFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.media.AlbumManager
import com.tencent.calvaza.media.activity.BigBucketSelectActivity
import com.tencent.calvaza.model.customizeDomain.BookInventory
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.officialarticle.fragment.OfficialArticleListFragment
import com.tencent.calvaza.profile.model.FriendShelf
import com.tencent.calvaza.profile.model.ProfileDataSource
import com.tencent.calvaza.profile.model.UserReviewListService
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.callback.ReviewListCallBack
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.fragment.ReviewListEvent
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewDetailDataChangeType
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.review.topic.fragment.TopicReviewListFragment
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment
import com.tencent.calvaza.store.fragment.BookStoreFragment
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindAndSetOnClick
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.blacklist.model.BlackListService
import com.tencent.calvaza.user.follow.FollowUIHelper
import com.tencent.calvaza.user.follow.model.FollowService
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.BonusHelper
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.watcher.UserBlackedWatcher
import d.c.b.a.n
import d.e.a.a.a
import java.util.ArrayList
import java.util.HashMap
import moai.core.watcher.Watchers
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

/**
 * The passed user is only a fallback: init swaps in the stored copy with the same id when one
 * exists. mFrom sets which open and follow events are logged and is passed on to the logging
 * helpers. As a UserBlackedWatcher it only reacts with a toast (see onUserBlacked).
 */
class ProfileFragment(user: User, private val mFrom: From) : CalvaZaFragment(), UserBlackedWatcher {

    private var mBackBtn: WRImageButton? = null
    /**
     * Set from a dimension in initHeader and read by renderVerifyAndInfo for the large digits, so
     * the header has to be initialised before any counts are drawn, or the spans get size 0.
     */
    private var mBigIntegerTextSize: Int = 0
    /**
     * Total passed to the adapter next to the inventory list in renderList. The field is internal,
     * so code outside this class may set it; here it stays 0 until something assigns it.
     */
    internal var mBookInventoryTotalCount: Int = 0
    private var mChatActionBtn: WRImageButton? = null
    /**
     * Assigned in onCreateView before initTopBar and initListView run. toggleFollowBtnState and
     * initHeader touch it, so calling either earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var mHeaderView: WRConstraintLayout
    private var mMoreActionBtn: WRImageButton? = null

    /**
     * These delegates resolve against the view passed to WRKotlinKnife.bind in onCreateView, so
     * they are usable only between that call and WRKotlinKnife.unBind in onDestroy.
     */
    private val mTopBar: TopBarLayout by bindView(R.id.topbar)
    internal val mEmptyView: EmptyView by bindView(R.id.empty_view)
    private val mAvatarView: CircularImageView by bindAndSetOnClick(R.id.account_avatar, View.OnClickListener { v ->
        val avatar = mUser.getAvatar()
        // "/0" is the full-size variant of the avatar url
        if (!avatar.isNullOrEmpty() && avatar != "/0") {
            val previewUrls = ArrayList<String>()
            // Swaps the trailing size segment for the full-size one, e.g. ".../avatar/132" becomes
            // ".../avatar/0"; a url with no digits after the last slash, such as ".../avatar/",
            // also ends up as ".../avatar/0".
            previewUrls.add(avatar.replace(Regex("/\\d*$"), "/0"))
            val intent = BigBucketSelectActivity.createIntent(AlbumManager.MediaIntentType.MediaIntentType_PREVIEW, previewUrls, 0)
            startActivity(intent)
            // Called right after startActivity so the scale-in transition applies to this launch
            // rather than the default one.
            activity?.overridePendingTransition(
                com.tencent.calvaza.ui.R.anim.scale_enter,
                com.tencent.calvaza.ui.R.anim.slide_still
            )
        }
    })
    private val mUsernameTv: TextView by bindView(R.id.username)
    private val mSexAndCity: QMUIRoundButton by bindView(R.id.account_sex_and_city)
    private val mInfoContainer: ViewGroup by bindView(R.id.info_container)
    private val mWechatFriendTv: QMUIRoundButton by bindView(R.id.wechat_friend)
    private val mSignatureTv: QMUILinkTextView by bindView(R.id.account_singuare)
    private val mReadTimeTv: TextView by bindView(R.id.profile_info_read_time)
    private val mPraiseCountTv: TextView by bindView(R.id.profile_info_praise_count)
    private val mFollowerCountTv: TextView by bindView(R.id.profile_info_follower_count)
    private val mFollowTaTv: TextView by bindView(R.id.profile_info_follower_ta)
    private val mFollowButton: WRConstraintLayout by bindView(R.id.profile_follow_btn)
    private val mFollowButtonText: TextView by bindView(R.id.profile_follow_btn_txt)
    private val mFollowButtonFriend: TextView by bindView(R.id.profile_follow_btn_friend)
    private val mListViewContainer: RelativeLayout by bindView(R.id.listview_container)
    internal val mListView: WRListView by bindView(R.id.review_list)

    /**
     * Built on first access from the fragment's current context, and emits on the main-thread
     * scheduler. initReviewCircle, renderList and the callbacks all share this single instance.
     */
    private val mProfileAdapter: ProfileComplexAdapter by lazy {
        ProfileComplexAdapter(context, null, AndroidSchedulers.mainThread())
    }
    /**
     * Captures whatever mReviewDataSource.data is on first access. init has created that source by
     * then, and the event later receives mSortedReviewList via refreshReviewList.
     */
    internal val mReviewListEvent: ReviewListEvent by lazy {
        ReviewListEvent(mListViewContainer, mReviewDataSource.data, mCallBack, activity)
    }
    /**
     * Handed to the adapter in initReviewCircle and released in onDestroy; it is created lazily so
     * no player context exists unless the list is built.
     */
    private val mAudioPlayContext: AudioPlayContext by lazy {
        AudioPlayContext(context)
    }
    /**
     * The one list instance handed to both mReviewListEvent and mProfileAdapter.
     * refreshSortedReviewList refills it with clear plus add instead of replacing it, so both
     * holders keep pointing at the same object.
     */
    private val mSortedReviewList: MutableList<ReviewWithExtra> = ArrayList()

    /**
     * Connects row actions from the review list to navigation in this fragment. Several overrides
     * only call the interface defaults through super, and the others forward to this fragment's
     * own methods.
     */
    private val mCallBack: ReviewListCallBack = object : ReviewListCallBack {
        override fun goToBookChapterListFragment(review: ReviewWithExtra) {
            // Unsupported books stop here with a broadcast to BookUnSupportWatcher. Supported ones
            // either open the referenced story detail or start the reader activity at the review's
            // position.
            if (BookHelper.isAppSupportBook(review.getBook())) {
                // When the review refers to an article review, a ReviewNote cloned from it carries
                // the parsed range, so the story detail can scroll to the quoted passage; the
                // early return skips the reader launch.
                if (review.extra != null && !review.extra!!.refMpReviewId.isNullOrEmpty()) {
                    val note = ReviewNote()
                    note.cloneFrom(review)
                    note.parseRange()
                    val data = MPReviewDetailConstructorData(review.extra!!.refMpReviewId)
                    data.mpScrollRangeNote = note
                    startFragment(StoryDetailMpFragment(data))
                    return
                }
                // A null chapter uid is passed to the conversion as an empty string. The reader
                // also receives the review's range, its id and the book type so it can open at the
                // quoted spot.
                val intent = ReaderFragmentActivity.createIntentForReadBook(
                    activity,
                    review.getBook().getBookId(),
                    n.b(d.c.b.e.a.a_5(review.getChapterUid() ?: "")).a(0).toInt(),
                    review.getRange(),
                    review.getReviewId(),
                    review.getBook().getType()
                )
                activity?.startActivity(intent)
                activity?.overridePendingTransition(
                    com.tencent.calvaza.ui.R.anim.slide_in_right,
                    com.tencent.calvaza.ui.R.anim.slide_out_left
                )
            } else {
                Watchers.of(BookUnSupportWatcher::class.java).bookUnSupport()
            }
        }

        override fun goToBookDetailFragment(book: Book) {
            val bookDetailFrom = BookDetailFrom.Profile
            BookEntrance.gotoBookDetailFragment(
                this@ProfileFragment,
                book,
                BookDetailEntranceData(bookDetailFrom, bookDetailFrom.source.completeSource())
            )
        }

        override fun goToFriendProfileFragment(user: User) {
            startFragment(ProfileFragment(user, From.PROFILE))
        }

        override fun goToReviewDetail(review: ReviewWithExtra, scrollToComment: String) {
            // Any non-empty scrollToComment means "open at the comments": "" maps to false, and
            // any other value such as "c1" maps to true.
            this@ProfileFragment.goToReviewDetail(review, scrollToComment.length > 0)
        }

        override fun gotoComicFragment(review: ReviewWithExtra) {
            startActivity(ReaderFragmentActivity.createIntentForReadBook(
                context,
                review.getBook().getBookId(),
                review.getBook().getType()
            ))
        }

        override fun gotoLectureList(review: ReviewWithExtra) {
            val data = LectureConstructorData(review.getBook().getBookId(), BookLectureFrom.Review)
            data.shouldPlayReviewId = review.getReviewId()
            startFragment(BookLectureFragment(data))
        }

        override fun gotoOfficialBookDetail(review: ReviewWithExtra) {
            if (!review.getBelongBookId().isNullOrEmpty()) {
                startFragment(MpBookDetailFragment.newInstance(review.getBelongBookId()))
            }
        }

        override fun gotoTopicReviewFragment(topic: String) {
            startFragment(TopicReviewListFragment(topic))
        }

        override fun hideEditor() {
            super<ReviewListCallBack>.hideEditor()
        }

        override fun hideEmojiPallet() {
            super<ReviewListCallBack>.hideEmojiPallet()
        }

        override fun hideKeyBoard() {
            this@ProfileFragment.hideKeyBoard()
        }

        override fun onDeleteReview(review: ReviewWithExtra) {
            onDelete(review)
        }

        override fun onListItemClick(position: Int, review: ReviewWithExtra) {
            // Section header rows ignore taps. A total row opens the full rating list only when
            // its type is 4, the type refreshSortedReviewList gives the rating total row. Type 15
            // rows go to the lecture list, and rows whose referenced review is paid and sold out
            // do nothing.
            if (!ReviewUIHelper.isProfileSectionItem(review)) {
                if (ReviewUIHelper.isProfileTotalItem(review)) {
                    if (review.getType() == 4) {
                        goToProfileAllRating()
                    }
                } else if (review.getType() == 15) {
                    gotoLectureList(review)
                } else {
                    val payInfo = review.refReview?.getPayInfo()
                    if (payInfo != null && payInfo.isSoldout) {
                        return
                    }
                    this@ProfileFragment.goToReviewDetail(review, false)
                }
            }
        }

        override fun onListItemLongClick(position: Int, review: ReviewWithExtra): Boolean {
            // Returns the interface default unchanged, so whether the long click is consumed is
            // decided there.
            val onListItemLongClick = super<ReviewListCallBack>.onListItemLongClick(position, review)
            return onListItemLongClick
        }

        override fun quoteForwardReview(review: ReviewWithExtra) {
            startFragment(WriteReviewFragment(TAG, review))
        }

        override fun refreshAdapter(withResult: Boolean) {
            // Re-prepares both review sources, then redraws with mSortedReviewList as it already
            // is; that list is rebuilt only by refreshSortedReviewList.
            prepareReviewData()
            mProfileAdapter.refresh(mSortedReviewList)
        }

        override fun reviewListLoadAfter() {
            // The list's load-more trigger goes to loadMoreReviewList, which refetches from the
            // start with a larger count instead of appending a page.
            loadMoreReviewList()
        }

        override fun reviewListLoadBefore() {
            super<ReviewListCallBack>.reviewListLoadBefore()
        }

        override fun showEditor() {
            super<ReviewListCallBack>.showEditor()
        }

        override fun showEmojiPallet() {
            super<ReviewListCallBack>.showEmojiPallet()
        }

        override fun shouldShowBottomPadding(): Boolean {
            return true
        }
    }

    /**
     * Reassigned in init and again in onFragmentResult after a signature edit; the header render
     * methods always read the current value.
     */
    internal var mUser: User
    private val mImageFetcher: ImageFetcher
    /**
     * Computed once in init, so the self or other layout, such as the hidden follow button and the
     * signature editor, never changes for this instance.
     */
    internal val mIsMyself: Boolean
    /**
     * Both block flags start from the user object and later change only through
     * toggleProfileStateForBlacklist, which re-renders when either one changes.
     */
    private var mIsInBlacklist: Boolean
    internal var mIsBlackMe: Boolean
    /**
     * Of the six sources, user info is left out of the loaded checks in renderErrorOrList; its
     * failure alone can still turn an empty profile into the error view.
     */
    private val mUserInfoDataSource: ProfileDataSource<UserInfo>
    internal val mFriendShelfDataSource: ProfileDataSource<FriendShelf>
    internal val mBookInventoryDataSource: ProfileDataSource<List<BookInventory>>
    internal val mRatingDataSource: ProfileDataSource<MutableList<ReviewWithExtra>>
    internal val mReviewDataSource: ProfileDataSource<MutableList<ReviewWithExtra>>
    internal val mAudioColumnDataSource: ProfileDataSource<AudioColumn>
    /**
     * Text colours for the follow button states are resolved once in init and reused on every
     * toggleFollowBtnState call.
     */
    private val followedBtnColor: Int
    private val followedFriendBtnColor: Int
    private val followAddBtnColor: Int
    private val followAddFriendBtnColor: Int

    /**
     * Prefers the stored user with the same id. If the result has a null or empty vid, it is
     * replaced by a blank User with empty vid and avatar, and an error is reported with a stack
     * trace at log level 6. The data sources are created after mUser is final, so each one is
     * built with the user this fragment will show.
     */
    init {
        val userById = WRKotlinService.of(UserService::class.java).getUserById(user.getId())
        this.mUser = userById ?: user
        if (isEmptyUserInput()) {
            this.mUser = User()
            this.mUser.setUserVid("")
            this.mUser.setAvatar("")
            OsslogCollect.logReport(OsslogDefine.Profile.Profile_Error)
            WRLog.log(
                6,
                TAG,
                """user is null:${WRLog.getStackTrace(3, false)}"""
            )
        }
        this.mImageFetcher = ImageFetcher(activity)
        this.mIsMyself = AccountManager.getInstance().isMySelf(this.mUser)
        this.mIsInBlacklist = this.mUser.getIsBlackList()
        this.mIsBlackMe = this.mUser.getIsBlackMe()
        // Each init* call passes this fragment to its source, so the sources exist before any view
        // is created and can call back into onSynFinished later.
        this.mUserInfoDataSource = initUserInfoDataSource()
        this.mFriendShelfDataSource = initFriendShelfDataSource()
        this.mBookInventoryDataSource = initBookInventoryDataSource()
        this.mRatingDataSource = initRatingDataSource()
        this.mReviewDataSource = initReviewDataSource()
        this.mAudioColumnDataSource = initAudioColumnDataSource()
        // Only opening your own profile, opening from FRIEND_LIST, or opening from DISCUSS sends a
        // specific open event; every entry point still goes through osslogProfileFrom.
        if (this.mIsMyself) {
            OsslogCollect.logReport(OsslogDefine.Profile.Profile_Open)
        } else if (this.mFrom == From.FRIEND_LIST) {
            OsslogCollect.logReport(OsslogDefine.Profile.Profile_Open_FriendProfile_FriendList)
        } else if (this.mFrom == From.DISCUSS) {
            OsslogCollect.logReport(OsslogDefine.Profile.Profile_Open_FriendProfile_Discuss)
        }
        osslogProfileFrom()
        this.followedBtnColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_gray_3)
        this.followedFriendBtnColor = androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_gray_6)
        this.followAddBtnColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white)
        this.followAddFriendBtnColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_75_white)
    }

    private val followMututalIcon: Drawable? by lazy {
        // mutate() gives this drawable its own state, so tinting it does not recolour other uses
        // of the same icon resource. followAddIcon below is neither mutated nor tinted.
        val drawable = f_2.a(activity, R.drawable.icon_follow_mutual)?.mutate()
        f_2.a(drawable, followedBtnColor)
        drawable
    }

    private val followAlreadyIcon: Drawable? by lazy {
        val drawable = f_2.a(activity, R.drawable.icon_follow_already)?.mutate()
        f_2.a(drawable, androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_gray_3))
        drawable
    }

    private val followAddIcon: Drawable? by lazy {
        f_2.a(activity, R.drawable.icon_follow_add)
    }

    /**
     * The main render decision, called after each source sync, after local review reloads and when
     * block state changes. When either block flag is set, the list is emptied in the event and the
     * adapter, and an empty view explains the block; being in the blacklist takes priority over
     * being blocked by the user. Otherwise the follow button is refreshed and renderErrorOrList
     * decides what to draw.
     */
    internal fun checkForShow() {
        if (this.mIsInBlacklist || this.mIsBlackMe) {
            this.mSortedReviewList.clear()
            this.mReviewListEvent.refreshReviewList(this.mSortedReviewList)
            this.mProfileAdapter.reset()
            this.mEmptyView.show(
                getString(if (this.mIsInBlacklist) R.string.profile_in_blacklist_emptyview_title else R.string.profile_black_me_emptyview_title),
                null
            )
        } else {
            toggleFollowBtnState()
            renderErrorOrList()
        }
    }

    /**
     * Hides the option panel, with or without animation, then the editor and the emoji pallet.
     * Removing the bottom padding is posted to the list view 100 ms later rather than done at
     * once.
     */
    fun closeEditMode(withAnimation: Boolean) {
        if (withAnimation) {
            this.mReviewListEvent.hideReviewOptPanelWithAnimation()
        } else {
            this.mReviewListEvent.hideReviewOptPanel()
        }
        this.mReviewListEvent.hideCommentEditor()
        this.mReviewListEvent.hideEmojiPallet()
        this.mListView.postDelayed({ this.mReviewListEvent.hideBottomPadding() }, 100)
    }

    /**
     * Logs the click immediately. The in-profile follow event is logged in doOnSubscribe, so it is
     * sent only when bindObservable actually subscribes. TODAY_READING entries add one more event.
     */
    private fun followUser(user: User) {
        if (!NetworkUtil.isNetworkConnected()) {
            Toasts.s("无网络连接")
        }
        OsslogCollect.logReport(OsslogDefine.UserFollow.FOLLOW_CLICK_APPLY_PROFILE)
        val observable = WRKotlinService.of(FollowService::class.java).followUser(requireActivity(), user).doOnSubscribe {
            OsslogCollect.logReport(OsslogDefine.UserFollow.FOLLOW_IN_USER_PROFILE)
            if (this@ProfileFragment.mFrom == From.TODAY_READING) {
                OsslogCollect.logReport(OsslogDefine.UserFollow.FOLLOW_FROM_READING_LIST)
            }
        }
        bindObservable(observable) { result ->
            toggleFollowBtnState()
            if (result.isSuccess) {
                val map = HashMap<String, Any>()
                map.put(RESULT_FOLLOW_USER, true)
                map.put(RESULT_USER_VID, user.getUserVid())
                setFragmentResult(-1, map)
            }
        }
    }

    private fun goToProfileAllRating() {
        // The rating list reports back under REQUEST_CODE_PROFILE_RATING, which onFragmentResult
        // answers by reloading ratings and rebuilding the sorted list.
        startFragmentForResult(ProfileRatingFragment(this.mUser), REQUEST_CODE_PROFILE_RATING)
    }

    private fun goToReviewDetail(review: ReviewWithExtra, shouldCommentsScrollToTop: Boolean) {
        // Does nothing while the comment editor is shown. Otherwise it opens the rich detail
        // tagged as coming from Profile, and changes come back under REQUEST_CODE_REVIEW_DETAIL.
        if (!isCommentEditorShown()) {
            val data = ReviewDetailConstructorData(review)
            data.shouldCommentsScrollToTop = shouldCommentsScrollToTop
            data.from = BaseReviewRichDetailFragment.RichDetailFrom.Profile
            startFragmentForResult(ReviewFragmentEntrance.getReviewRichDetailFragment(data), REQUEST_CODE_REVIEW_DETAIL)
            OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_Click_Review_Detail)
            if (ReviewHelper.isComicReview(review)) {
                OsslogCollect.logReport(OsslogDefine.Comic.ComicIdea_Click_ToIdeaDetail)
            }
        }
    }

    /**
     * User info, friend shelf and audio column sources start with null data, while rating, review
     * and inventory sources start with empty lists; that is why readers of the first group
     * null-check.
     */
    private fun initAudioColumnDataSource(): ProfileDataSource<AudioColumn> {
        val source = AudioColumnDataSource(this, null)
        return source
    }

    private fun initBookInventoryDataSource(): ProfileDataSource<List<BookInventory>> {
        val emptyList: MutableList<BookInventory> = ArrayList()
        val source = BookInventoryDataSource(this, emptyList)
        return source
    }

    private fun initFriendShelfDataSource(): ProfileDataSource<FriendShelf> {
        val source = FriendShelfDataSource(this, null)
        return source
    }

    /**
     * Runs from initListView after onCreateView has bound the views and assigned mHeaderView. The
     * follow label set here uses only the self or other pronoun, and updateGenderInfo later
     * replaces it once gender is known.
     */
    private fun initHeader() {
        this.mBigIntegerTextSize = resources.getDimensionPixelSize(R.dimen.profile_header_info_integer_text_size)
        this.mFollowTaTv.setText(java.lang.String.format(resources.getString(R.string.profile_info_follow), if (this.mIsMyself) "我" else "Ta"))
        this.mAvatarView.setSoundEffectsEnabled(false)
        this.mHeaderView.addOnLayoutChangeListener(HeaderLayoutChangeListener(this))
        if (this.mIsMyself) {
            // Only your own profile makes the signature tappable. The editor reports back under
            // REQUEST_CODE_EDIT_SIGNATURE_INFO, which makes onFragmentResult reload mUser and user
            // info.
            this.mSignatureTv.setOnClickListener { view ->
                startFragmentForResult(
                        AddSignatureFragment(this@ProfileFragment.mUser),
                        REQUEST_CODE_EDIT_SIGNATURE_INFO
                )
                OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_Click_Sig)
            }
        }
        toggleFollowBtnState()
    }

    /**
     * Order matters: the header must exist before the scroll listener reads avatar and name
     * heights, and initReviewCircle installs the adapter last.
     */
    private fun initListView() {
        initHeader()
        this.mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItem: Int) {
                val firstChild = view.getChildAt(0)
                // While the header (position 0) is the first child, the title appears once the
                // header top has moved up past the padding by the avatar height, the name height
                // and an extra offset. Example: avatar 200, name 50 and an offset of 60 give -310,
                // so the title shows once the top is at or above paddingTop - 310. When the header
                // is off screen the title is always shown.
                if (firstChild != null && view.getPositionForView(firstChild) == 0 && isAttachedToActivity()) {
                    // title shows once the avatar and user name have scrolled under the top bar
                    val titleOffset = -this@ProfileFragment.mAvatarView.getHeight() - this@ProfileFragment.mUsernameTv.getHeight() - h.b(activity!!, 20)
                    this@ProfileFragment.mTopBar.animateTitleView(firstChild.getTop() <= view.getPaddingTop() + titleOffset)
                } else {
                    this@ProfileFragment.mTopBar.animateTitleView(true)
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // In AbsListView, 1 is SCROLL_STATE_TOUCH_SCROLL and 0 is SCROLL_STATE_IDLE. Edit
                // mode closes as soon as a drag starts, and image fetching is blocked during both
                // drag and fling, resuming only when idle.
                if (scrollState == 1) {
                    closeEditMode(false)
                }
                mImageFetcher.blockFetcher(scrollState != 0)
            }
        })
        initReviewCircle()
    }

    private fun initRatingDataSource(): ProfileDataSource<MutableList<ReviewWithExtra>> {
        val list: MutableList<ReviewWithExtra> = ArrayList()
        val source = RatingDataSource(this, list)
        return source
    }

    /**
     * Wires the list event, the audio context, the list view and the action listener into the
     * adapter, then installs the adapter; renderList installs it again only if this step has not.
     */
    private fun initReviewCircle() {
        this.mListView.setWRListViewEvent(ReviewCircleEvent(this))
        this.mProfileAdapter.audioPlayContext = this.mAudioPlayContext
        this.mProfileAdapter.setListView(this.mListView)
        this.mProfileAdapter.actionListener = (object : ProfileComplexAdapter.ActionListener {
            override fun gotoBookDetail(book: Book, bookDetailFrom: BookDetailFrom) {
                // Article read records open the official article list with the update time in
                // seconds, e.g. 1234567000 ms becomes 1234567. Comic books open the comic reader,
                // and all other books open book detail with a source built from bookDetailFrom.
                if (BookHelper.isMpReadRecord(book.getBookId())) {
                    startFragment(OfficialArticleListFragment(book.getUpdateTime().getTime() / 1000))
                } else if (BookHelper.isComicBook(book)) {
                    BookEntrance.gotoComicReadFragment(this@ProfileFragment, book.getBookId(), OssSourceFrom.Profile)
                } else {
                    val data = BookDetailEntranceData(bookDetailFrom, bookDetailFrom.source.completeSource())
                    BookEntrance.gotoBookDetailFragment(this@ProfileFragment, book, data)
                }
                // The extra published-book event is logged only for ProfileVShelf, whatever branch
                // above was taken.
                if (bookDetailFrom == BookDetailFrom.ProfileVShelf) {
                    OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_Publish_Book_Click)
                }
            }

            override fun gotoBookLecture(book: Book, profileVShelf: Boolean) {
                val data = LectureConstructorData(book.getBookId(), BookLectureFrom.Profile)
                startFragment(BookLectureFragment(data))
                if (profileVShelf) {
                    data.userVid = mUser.getUserVid()
                }
                OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_Lecture_Book_Click)
            }

            override fun gotoComicBook(review: ReviewWithExtra) {
                startActivity(ReaderFragmentActivity.createIntentForReadBook(
                    context,
                    review.getBook().getBookId(),
                    review.getBook().getType()
                ))
            }

            override fun gotoReadProgressDetail(reviewId: String) {
                // Read progress opens its own detail screen, and its result comes back under the
                // same REQUEST_CODE_REVIEW_DETAIL handling as ordinary review details.
                startFragmentForResult(ReadingReviewDetailFragment(ReviewDetailConstructorData(reviewId, 3)), REQUEST_CODE_REVIEW_DETAIL)
            }

            override fun onClickBookInventoryFooter() {
                hideKeyBoard()
                startFragment(BookInventoryProfileSingleListFragment(this@ProfileFragment.mUser))
            }

            override fun onClickBookInventoryItem(bookInventory: BookInventory) {
                hideKeyBoard()
                startFragment(BookInventoryDetailFragment(bookInventory))
                OsslogCollect.logReport(OsslogDefine.BookInventory.BooklistDetail_Enterance_From_Profile)
            }

            override fun onClickShelfTotal(shelfTotalCount: Int) {
                // The shelf total from the adapter row is forwarded so the full shelf screen can
                // show the same count.
                startFragment(ProfileFriendShelfFragment(this@ProfileFragment.mUser, shelfTotalCount))
            }

            override fun onClickWorkTotal() {
                startFragment(ProfileLectureAndPublishFragment(this@ProfileFragment.mUser))
            }
        })
        this.mListView.setAdapter(this.mProfileAdapter)
    }

    private fun initReviewDataSource(): ProfileDataSource<MutableList<ReviewWithExtra>> {
        val list: MutableList<ReviewWithExtra> = ArrayList()
        val source = ReviewDataSource(this, list)
        return source
    }

    /**
     * Called from subscribe. The isInit guard keeps a second subscribe from initialising the
     * adapter twice. The adapter's observable is tied to lifecycle() and feeds the review list
     * event's subscriber.
     */
    private fun initReviewListEvent() {
        this.mReviewListEvent.setEvent()
        if (!this.mProfileAdapter.isInit()) {
            this.mProfileAdapter.init()
        }
        bindObservable(this.mProfileAdapter.getObservable(lifecycle()), this.mReviewListEvent.listAdapterSubscriber)
    }

    private fun initTopBar() {
        // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 plus CENTER_VERTICAL 16).
        this.mTopBar.setTitleGravity(17)
        this.mBackBtn = this.mTopBar.addLeftBackImageButton()
        val backBtn = this.mBackBtn
        if (backBtn != null) {
            // The editor state is read before closeEditMode hides it, so a press while the editor
            // is open only closes the editor, and a second press leaves the screen.
            backBtn.setOnClickListener { view ->
                val commentEditorShown = mReviewListEvent.isShowCommentEditor()
                closeEditMode(false)
                if (!commentEditorShown) {
                    onBackPressed()
                }
            }
        }
        TopBarShadowHelper.init(this.mTopBar, this.mListView)
        this.mTopBar.setClickable(true)
        this.mTopBar.setDividerAlpha(0)
        // Tapping anywhere on the clickable top bar scrolls the list back to the header.
        this.mTopBar.setOnClickListener { v -> mListView.smoothScrollToPosition(0) }
        this.mMoreActionBtn = mTopBar.addRightImageButton(R.drawable.icon_reader_top_more, com.tencent.calvaza.ui.R.id.profile_blacklist_action_btn)
        val isGuestLogin = AccountManager.getInstance().getCurrentLoginAccount()?.getGuestLogin()
        // chat entry only for a logged-in, non-guest account viewing someone else
        if (isGuestLogin != null && isGuestLogin == false && this.mUser.getUserVid() != AccountManager.getInstance().getCurrentLoginAccountVid()) {
            this.mChatActionBtn = this.mTopBar.addRightImageButton(R.drawable.icon_topbar_message, com.tencent.calvaza.ui.R.id.profile_notification_icon)
            val chatActionBtn = this.mChatActionBtn
            if (chatActionBtn != null) {
                chatActionBtn.setOnClickListener { v ->
                    startFragment(ChatFragment(mUser.getUserVid()))
                }
            }
            // The chat icon is tinted with the same gray as the followed-state text, and only when
            // the button was actually added and has a drawable.
            val drawable = this.mChatActionBtn?.getDrawable()
            if (drawable != null) {
                f_2.a(drawable, androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_gray_3))
            }
        }
    }

    private fun initUserInfoDataSource(): ProfileDataSource<UserInfo> {
        val source = UserInfoDataSource(this, null)
        return source
    }

    /**
     * True for a null or empty vid; init uses it to swap in the blank placeholder user.
     */
    private fun isEmptyUserInput(): Boolean {
        return this.mUser.getUserVid().isNullOrEmpty()
    }

    private fun loadAvatar() {
        // requireActivity throws IllegalStateException when the fragment is detached, so this must
        // run while attached; the default avatar resource shows until the image loads.
        WRImgLoader.getInstance().getAvatar(requireActivity(), this.mUser, Covers.Size.AvatarLarge)
            .into(AvatarTarget(this.mAvatarView, com.tencent.calvaza.aidl.R.drawable.avatar_default_extralarge))
    }

    private fun loadMoreReviewList() {
        // Requests all reviews again with the count raised by REVIEW_LOAD_MORE_COUNT and replaces
        // the list contents. Example: 20 loaded means a request for 30; if 27 come back, 27 < 30
        // turns off further load-more. A failure only flags the adapter's load-after row.
        val size = (mReviewDataSource.data?.size ?: 0) + REVIEW_LOAD_MORE_COUNT
        bindObservable(WRKotlinService.of(UserReviewListService::class.java).loadMoreProfileReviews(mUser.getUserVid(), size), { reviews ->
            if (reviews.size < size) {
                mProfileAdapter.setShowHasAfter(false)
            }
            mReviewDataSource.data?.clear()
            mReviewDataSource.data?.addAll(reviews)
            renderList()
        }) { e ->
            mProfileAdapter.setLoadAfterFail(true)
        }
    }

    private fun onDelete(review: ReviewWithExtra) {
        // Decides where the deleted id lived by searching the rating list. A rating lowers
        // bookReviewCount, which can drop the total row: a count of 6 becomes 5, and 5 >
        // RATING_SHOW_COUNT is false. Only the matching list's source is resynced and re-prepared,
        // and user info is synced in both cases.
        val observable = Observable.fromCallable {
            val isRating = mRatingDataSource.data?.any {
                it.getReviewId() == review.getReviewId()
            }
            if (isRating == true) {
                val userInfo = mUserInfoDataSource.data
                if (userInfo != null) {
                    userInfo.bookReviewCount = userInfo.bookReviewCount - 1
                }
                this.mRatingDataSource.sync()
                this.mRatingDataSource.prepareDataFuture()
                this.mRatingDataSource.refreshData()
            } else {
                this.mReviewDataSource.sync()
                this.mReviewDataSource.prepareDataFuture()
                this.mReviewDataSource.refreshData()
            }
            this.mUserInfoDataSource.sync()
        }
        // Runs after the callable, rebuilding the section list from the updated sources before
        // redrawing the adapter.
        bindObservable(observable) {
            refreshSortedReviewList()
            mProfileAdapter.refresh(this.mSortedReviewList)
        }
    }

    /**
     * Reached only when the adapter has no rows. Your own empty profile gets a prompt with a
     * button to the book store. For others the tip text prefers the in-blacklist message, then the
     * blocked-by message, then the plain empty tip.
     */
    private fun onNoInfo() {
        if (this.mIsMyself) {
            this.mEmptyView.show(
                false,
                getString(R.string.bookshelf_empty_prompt_content),
                null,
                getString(R.string.bookstore_goto),
                View.OnClickListener { v -> startFragment(BookStoreFragment()) }
            )
            return
        }

        val emptyString: String
        val emptyView = (if (this.mIsInBlacklist) {R.string.profile_in_blacklist_emptyview_title} else {
            (if (this.mIsBlackMe) {R.string.profile_black_me_emptyview_title} else {R.string.profile_empty_tip_title})
        })
        emptyString = getString(emptyView)
        this.mEmptyView.showTipsViewText(emptyString)
    }

    /**
     * Entry point for the data sources after each sync. A throwable marks the source as failed,
     * otherwise it is marked finished, and either way checkForShow re-evaluates what to draw.
     */
    internal fun onSynFinished(dataSource: ProfileDataSource<*>, throwable: Throwable? = null) {
        if (throwable != null) {
            dataSource.updateFailSyncFlag(false)
        } else {
            dataSource.updateFinishSyncFlag()
        }
        checkForShow()
    }

    private fun osslogProfileFrom() {
        // From constants are enum singletons, so the host vid stored here is shared by every
        // profile opened with the same constant until the next open overwrites it; the follow log
        // in subscribe reads it back.
        this.mFrom.setHostVid(this.mUser.getUserVid())
        OsslogCollect.logProfileFrom(this.mFrom, this.mUser.getUserVid(), OssSourceAction.ProfileSourceAction.UserProfile_Open)
    }

    private fun prepareReviewData() {
        this.mRatingDataSource.prepareDataFuture()
        this.mReviewDataSource.prepareDataFuture()
    }

    private fun refreshLocalReviews() {
        // A non-empty local list replaces the cached reviews, but an empty one leaves the cache as
        // it is before checkForShow. On error the cache is cleared and logged, and the view is not
        // re-rendered.
        bindObservable(this.mReviewDataSource.getDataFromDB(), { localList ->
            if (localList.size > 0) {
                mReviewDataSource.data?.clear()
                mReviewDataSource.data?.addAll(localList)
            }
            checkForShow()
        }) { throwable ->
            mReviewDataSource.data?.clear()
            WRLog.log(6, TAG, "refreshLocalReviews onError", throwable)
        }
    }

    /**
     * Builds: rating header, ratings, then a total row only when bookReviewCount >
     * RATING_SHOW_COUNT; after that, review header and reviews. Empty sections are left out
     * entirely. Example: 3 ratings with a count of 8 and 4 reviews give 1+3+1+1+4 = 10 rows.
     */
    private fun refreshSortedReviewList() {
        this.mSortedReviewList.clear()
        val ratings = this.mRatingDataSource.data
        if (ratings != null && ratings.isNotEmpty()) {
            val ratingsReviewWithExtra = ReviewUIHelper.createProfileSectionItemReview("书评")
            this.mSortedReviewList.add(ratingsReviewWithExtra)
            this.mSortedReviewList.addAll(ratings)
            val userInfo = this.mUserInfoDataSource.data
            if (userInfo != null && userInfo.bookReviewCount > RATING_SHOW_COUNT) {
                val profileToReviewWithExtra = ReviewUIHelper.createProfileTotalItemReview(userInfo.bookReviewCount, 4)
                this.mSortedReviewList.add(profileToReviewWithExtra)
            }
        }
        val reviews = this.mReviewDataSource.data
        if (reviews != null && reviews.isNotEmpty()) {
            val ideasReviewWithExtra = ReviewUIHelper.createProfileSectionItemReview("想法")
            this.mSortedReviewList.add(ideasReviewWithExtra)
            this.mSortedReviewList.addAll(reviews)
        }
    }

    private fun removeFromBlacklist() {
        OsslogCollect.logReport(OsslogDefine.BlackUser.UNBLACK_USER_AT_PROFILE)
        // On success only the in-blacklist flag is cleared; the blocked-by flag is passed through
        // unchanged, so a user who still blocks you keeps the blocked view.
        bindObservable(WRKotlinService.of(BlackListService::class.java).unBlackUser(this.mUser.getUserVid())) { booleanResult ->
            if (booleanResult.isSuccess) {
                toggleProfileStateForBlacklist(false, this.mIsBlackMe)
                Toasts.s(R.string.profile_blacklist_remove_done)
            }
        }
    }

    private fun renderError() {
        // The message depends on connectivity at render time. Retry shows the loading state,
        // clears the user info failure flag and calls refreshData, whose re-prepare step depends
        // on that loading state.
        val error = if (NetworkUtil.isNetworkConnected()) resources.getString(R.string.load_error) else resources.getString(R.string.network_invalid)
        this.mEmptyView.show(false, error, null, getString(R.string.tryagain), View.OnClickListener { v ->
            mEmptyView.show(true)
            mUserInfoDataSource.isSyncFailed = false
            refreshData()
        })
    }

    internal fun renderErrorOrList() {
        // Nothing is drawn until all five list sources are loaded. The error view needs everything
        // empty plus either a user info failure or all five syncs failed. Otherwise the list is
        // drawn once all five have finished or any of them has content. Example: all empty, no
        // failures, two sources unfinished means neither branch runs, and the loading view stays.
        val allSyncFailed = this.mFriendShelfDataSource.isSyncFailed && this.mReviewDataSource.isSyncFailed && this.mRatingDataSource.isSyncFailed && this.mBookInventoryDataSource.isSyncFailed && this.mAudioColumnDataSource.isSyncFailed
        val syncFailed = this.mUserInfoDataSource.isSyncFailed || allSyncFailed
        val allSyncFinished = this.mFriendShelfDataSource.isSyncFinished && this.mReviewDataSource.isSyncFinished && this.mRatingDataSource.isSyncFinished && this.mBookInventoryDataSource.isSyncFinished && this.mAudioColumnDataSource.isSyncFinished
        val empty = this.mFriendShelfDataSource.isEmpty() && this.mReviewDataSource.isEmpty() && this.mRatingDataSource.isEmpty() && this.mBookInventoryDataSource.isEmpty() && this.mAudioColumnDataSource.isEmpty()
        if (this.mFriendShelfDataSource.isLoaded && this.mReviewDataSource.isLoaded && this.mRatingDataSource.isLoaded && this.mBookInventoryDataSource.isLoaded && this.mAudioColumnDataSource.isLoaded) {
            if (empty && (syncFailed == true || allSyncFailed)) {
                renderError()
            } else if (allSyncFinished || !empty) {
                renderList()
            }
        }
    }

    /**
     * Every render rebuilds the sorted list first, then hands the same instance to the event and
     * the adapter together with shelf, inventory and audio data, so all parts of the list come
     * from one pass.
     */
    private fun renderList() {
        refreshSortedReviewList()
        if (this.mListView.getAdapter() == null) {
            this.mListView.setAdapter(this.mProfileAdapter)
        }
        this.mReviewListEvent.refreshReviewList(this.mSortedReviewList)
        this.mProfileAdapter.setDataList(this.mSortedReviewList)
        this.mProfileAdapter.setFriendShelf(this.mFriendShelfDataSource.data, this.mIsMyself)
        this.mProfileAdapter.setBookInventories(this.mBookInventoryDataSource.data, this.mBookInventoryTotalCount)
        this.mProfileAdapter.audioColumn = this.mAudioColumnDataSource.data
        this.mProfileAdapter.notifyDataSetChanged()
        // Zero adapter rows leads to onNoInfo's empty view; any row hides it.
        if (this.mProfileAdapter.getCount() == 0) {
            onNoInfo()
        } else {
            this.mEmptyView.hide()
        }
    }

    /**
     * The subtitle shows the remark label only when the user is a friend per getIsWeChatFriend and
     * the friend list permission is granted. The remark value is appended after ": " only when it
     * is present, the user is not the logged-in one and the remark differs from the name. The
     * bonus mode appends " vid: " and the vid, even to an empty subtitle.
     */
    internal fun renderUserInfo() {
        var profileRemarkName: String
        mTopBar.setEmojiTitle(mUser.getName())
        val isGranted = mUser.getIsWeChatFriend() && AccountSettingManager.getInstance().isWeChatUserListGranted()
        if (isGranted) {
            if (!h.b(mUser.getRemark())) {
                val loginUser = UserHelper.isLoginUser(mUser.getUserVid())
                if (loginUser || mUser.getName() == mUser.getRemark()) {
                    profileRemarkName = resources.getString(R.string.profile_remark_name)
                } else {
                    profileRemarkName = resources.getString(R.string.profile_remark_name) + ": " + mUser.getRemark()
                }
            } else {
                profileRemarkName = resources.getString(R.string.profile_remark_name)
            }
        } else {
            profileRemarkName = ""
        }
        if (BonusHelper.canShowBonus()) {
            profileRemarkName = profileRemarkName + " vid: " + mUser.getUserVid()
        }
        mTopBar.setSubTitle(profileRemarkName)
        ProfileUIHelper.renderUserInfoWithVerify(context, mUsernameTv, mUser)
        // The friend tag follows the same condition as the subtitle label, and
        // updateInfoContainerVisible then hides the whole row if this tag and the gender and city
        // tag are both gone.
        if (isGranted) {
            mWechatFriendTv.setVisibility(View.VISIBLE)
        } else {
            mWechatFriendTv.setVisibility(View.GONE)
        }
        updateInfoContainerVisible()
        loadAvatar()
        mTopBar.handleTitleContainerVisibilityIfNeeded()
    }

    internal fun renderVerifyAndInfo() {
        // A null signature is passed as "". Reading time is split by DateUtil.toHourMinute into
        // element 0 (hours) and element 1 (minutes) for the two placeholders. Without user info
        // every count is drawn as 0.
        ProfileUIHelper.renderSignatureInfo(this, this.mUser, this.mUserInfoDataSource.data?.getSignature() ?: "", this.mSignatureTv)
        val userInfo = mUserInfoDataSource.data
        val typeFace = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium)
        if (userInfo != null) {
            val totalReadingTime = DateUtil.toHourMinute(userInfo.totalReadingTime)
            mReadTimeTv.setText(WRUIUtil.makeBigSizeSpannableString("%1\$s时%2\$s分", mBigIntegerTextSize, 0, typeFace, totalReadingTime[0], totalReadingTime[1]))
            mPraiseCountTv.setText(WRUIUtil.makeBigSizeSpannableString("%1\$s个", mBigIntegerTextSize, 0, typeFace, userInfo.getTotalLikedCount()))
            mFollowerCountTv.setText(WRUIUtil.makeBigSizeSpannableString("%1\$s人", mBigIntegerTextSize, 0, typeFace, userInfo.followerCount))
        } else {
            mReadTimeTv.setText(WRUIUtil.makeBigSizeSpannableString("%1\$s时%2\$s分", mBigIntegerTextSize, 0, typeFace, 0, 0))
            mPraiseCountTv.setText(WRUIUtil.makeBigSizeSpannableString("%1\$s个", mBigIntegerTextSize, 0, typeFace, 0))
            mReadTimeTv.setText(WRUIUtil.makeBigSizeSpannableString("%1\$s时%2\$s分", mBigIntegerTextSize, 0, typeFace, 0, 0))
            mFollowerCountTv.setText(WRUIUtil.makeBigSizeSpannableString("%1\$s人", mBigIntegerTextSize, 0, typeFace, 0))
        }
        // Runs last so the pronoun and gender and city tag use the same user info as the counts
        // above.
        updateGenderInfo()
    }

    private fun showConfirmAddBlacklistDialog() {
        val builder = QMUIDialog.e_2(activity)
        builder.setTitle(null)
        // addAction returns the base builder type, hence the cast before adding the confirm
        // action; confirming goes to ConfirmAddBlacklistListener with this fragment.
        builder.a(R.string.profile_blacklist_confirm_dialog_desc)
        (builder.addAction(com.tencent.calvaza.aidl.R.string.cancel, ConfirmAddBlacklistCancelListener) as QMUIDialog.e_2).addAction(R.string.sure, ConfirmAddBlacklistListener(this))
        builder.create().show()
    }

    private fun showUnFollowDialog(user: User) {
        // The dialog's observable decides: only an emitted action equal to 2 goes on to unfollow,
        // and null or any other value leaves the follow state untouched.
        FollowUIHelper.unFollowUser(activity).subscribe { action ->
            if (action != null && action == 2) {
                unFollowUser(user)
            }
        }
    }

    internal fun toggleFollowBtnState() {
        // The button shows only for other users when neither block flag is set, and the header's
        // bottom padding switches with it. States are checked mutual first, then following, then
        // not following, which gets the gradient.
        if (!this.mIsMyself && !this.mIsInBlacklist && !this.mIsBlackMe) {
            val drawable: Drawable?
            this.mFollowButton.setVisibility(View.VISIBLE)
            p.d(this.mHeaderView, activity!!.resources.getDimensionPixelSize(R.dimen.profile_header_padding_bottom))
            if (this.mUser.getIsFollowing() && this.mUser.getIsFollower()) {
                this.mFollowButton.setBackgroundColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_3_pure_black))
                this.mFollowButtonText.setText(R.string.follow_button_mutual_follow)
                this.mFollowButtonText.setTextColor(this.followedBtnColor)
                this.mFollowButtonFriend.setTextColor(this.followedFriendBtnColor)
                drawable = this.followMututalIcon
            } else if (this.mUser.getIsFollowing()) {
                this.mFollowButton.setBackgroundColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_3_pure_black))
                this.mFollowButtonText.setText(R.string.follow_button_has_follow)
                this.mFollowButtonText.setTextColor(this.followedBtnColor)
                this.mFollowButtonFriend.setTextColor(this.followedFriendBtnColor)
                drawable = this.followAlreadyIcon
            } else {
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
                // A two-stop ARGB gradient drawn from left to right behind the "add" state.
                gradientDrawable.setColors(intArrayOf(0xFF0087FC.toInt(), 0xFF00A3F5.toInt()))
                this.mFollowButton.setBackground(gradientDrawable)
                this.mFollowButtonText.setText(R.string.follow_button_add_follow)
                this.mFollowButtonText.setTextColor(this.followAddBtnColor)
                this.mFollowButtonFriend.setTextColor(this.followAddFriendBtnColor)
                drawable = this.followAddIcon
            }
            if (drawable != null) {
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // the intrinsic size first or the icon would not be drawn at its full size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
                this.mFollowButtonText.setCompoundDrawables(drawable, null, null, null)
                this.mFollowButtonText.setCompoundDrawablePadding(h.b(activity!!, 5))
            }
        } else {
            this.mFollowButton.setVisibility(View.GONE)
            p.d(this.mHeaderView, activity!!.resources.getDimensionPixelSize(R.dimen.profile_header_padding_bottom_without_button))
        }
    }

    internal fun toggleProfileStateForBlacklist(inTheBlacklist: Boolean, isBlackMe: Boolean) {
        // Re-renders only when a flag actually changes, so repeating the same state does not
        // rebuild the list.
        if (inTheBlacklist != this.mIsInBlacklist || isBlackMe != this.mIsBlackMe) {
            this.mIsInBlacklist = inTheBlacklist
            this.mIsBlackMe = isBlackMe
            checkForShow()
        }
    }

    private fun unFollowBoth(user: User?) {
        if (user != null) {
            // A null user is ignored. Success goes to UnFollowBothResultAction with the user and
            // this fragment, and errors go to UnFollowBothErrorAction.
            bindObservable(WRKotlinService.of(FollowService::class.java).cancelMutualFollow(user), UnFollowBothResultAction(user, this), UnFollowBothErrorAction)
        }
    }

    private fun unFollowUser(user: User?) {
        if (user != null) {
            // The side actions run when the call is subscribed and for each emitted result, before
            // UnFollowUserResultAction gets the same result; failures are only logged.
            val observable = WRKotlinService.of(FollowService::class.java).unFollowUser(user)
                    .doOnSubscribe(UnFollowUserSubscribeAction)
                    .doOnNext(UnFollowUserSyncAction)
            bindObservable(observable, UnFollowUserResultAction(user, this), { throwable ->
                WRLog.log(6, TAG, "unFollowUser failed", throwable)
            })
        }
    }

    private fun updateGenderInfo() {
        // Starts from the self or other pronoun; for other users gender 1 and 2 choose gendered
        // pronouns, and any other value keeps the neutral one.
        var pronoun = if (this.mIsMyself) "我" else "Ta"
        val userInfo = this.mUserInfoDataSource.data
        if (userInfo != null && !this.mIsMyself) {
            if (userInfo.gender == 1) {
                pronoun = "他"
            } else if (userInfo.gender == 2) {
                pronoun = "她"
            }
        }
        this.mFollowTaTv.setText(java.lang.String.format(resources.getString(R.string.profile_info_follow), pronoun))
        val genderAndLocation = ReviewUIHelper.composeGenderAndLocation(this.mUserInfoDataSource.data)
        // The gender and city tag is hidden for a null or empty composition, which is also what
        // null user info produces if the helper returns nothing for it.
        if (genderAndLocation == null || genderAndLocation.isEmpty()) {
            this.mSexAndCity.setVisibility(View.GONE)
        } else {
            this.mSexAndCity.setVisibility(View.VISIBLE)
            this.mSexAndCity.setText(genderAndLocation)
        }
        updateInfoContainerVisible()
    }

    private fun updateInfoContainerVisible() {
        // The row disappears only when both the friend tag and the gender and city tag are GONE;
        // INVISIBLE on either one keeps it shown.
        this.mInfoContainer.setVisibility(if (this.mWechatFriendTv.getVisibility() == View.GONE && this.mSexAndCity.getVisibility() == View.GONE) View.GONE else View.VISIBLE)
    }

    /**
     * Builds the hint under the follow button. Example: 3 shared followers and a user who follows
     * you back unreturned gives the count sentence, then " · ", then the also-follows-you phrase.
     * With no shared followers only the follows-you phrase remains. Any gender other than 2 uses
     * the first pronoun here.
     */
    internal fun updateToolbarFollowFriendView() {
        var sameFollowing: String
        val userInfo = this.mUserInfoDataSource.data
        if (userInfo != null) {
            val pronoun = if (userInfo.gender != 2) "他" else "她"
            sameFollowing = if (userInfo.sameFollowing > 0) "" + userInfo.sameFollowing + "个朋友已关注" + pronoun else ""
            if (this.mUser.getIsFollower() && !this.mUser.getIsFollowing()) {
                sameFollowing = if (sameFollowing.isEmpty()) pronoun + "关注了你" else sameFollowing + " · " + pronoun + "也关注了你"
            }
            // A non-empty hint shrinks the button text to 14. Null user info hides the hint and
            // restores 15. Info present but with an empty hint changes neither.
            if (sameFollowing.isNotEmpty()) {
                this.mFollowButtonFriend.setVisibility(View.VISIBLE)
                this.mFollowButtonFriend.setText(sameFollowing)
                this.mFollowButtonText.setTextSize(14.0f)
            }
        }
        if (userInfo == null) {
            this.mFollowButtonFriend.setVisibility(View.GONE)
            this.mFollowButtonText.setTextSize(15.0f)
        }
    }

    internal val userInfoDataObservable: Observable<UserInfo> get() {
        // zip waits for both the remote user info sync and the user reload and emits the info,
        // dropping the loaded user; it emits once per pair, so an error from either side fails the
        // whole stream.
        val zip = Observable.zip(
            WRKotlinService.of(AccountService::class.java).syncUserInfo(this.mUser.getUserVid()),
            WRKotlinService.of(UserService::class.java).loadUser(this.mUser.getUserVid()),
            { userInfo, _ -> userInfo }
        )
        return zip
    }

    override fun getFragment(): BaseFragment {
        return this
    }

    private fun notifyFollowStateChanged(action: String) {
    }

    override fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription {
        return super.bindObservable(observable, subscriber)
    }

    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit): Subscription {
        return super.bindObservable(observable, onNext)
    }

    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return super.bindObservable(observable, onNext, onError)
    }

    fun isCommentEditorShown(): Boolean {
        return this.mReviewListEvent.isShowCommentEditor()
    }

    override fun onCreateView(): View? {
        // The root is inflated without a parent. The header is inflated against the list only to
        // obtain its LayoutParams (attachToRoot false), then added as a list header.
        val baseView = LayoutInflater.from(activity).inflate(R.layout.profile_fragment, null as ViewGroup?, false)
        WRKotlinKnife.bind(this, baseView)
        val headerView = LayoutInflater.from(activity).inflate(R.layout.profile_fragment_header, this.mListView, false)
        // Must be assigned before initTopBar and initListView, since initHeader and
        // toggleFollowBtnState touch mHeaderView.
        this.mHeaderView = headerView as WRConstraintLayout
        this.mListView.addHeaderView(this.mHeaderView)
        initTopBar()
        initListView()
        TopBarShadowHelper.init(this.mTopBar, this.mListView)
        renderUserInfo()
        // Starts in the loading state; refreshData checks for it before re-preparing the list
        // sources.
        this.mEmptyView.show(true)
        return baseView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The audio context is released before the views are unbound, so nothing tied to it
        // outlives the fragment.
        this.mAudioPlayContext.release()
        WRKotlinKnife.unBind(this)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any>?) {
        // 0xffffffff.toInt() is -1, the same code followUser sets, so each branch reacts only to a
        // positive result from its own request code.
        if (requestCode == REQUEST_CODE_EDIT_SIGNATURE_INFO && resultCode == 0xffffffff.toInt()) {
            val refresh = Observable.fromCallable {
                // Reloads the stored user so the new signature and avatar are in mUser before the
                // header re-renders.
                mUser = WRKotlinService.of(UserService::class.java).getUserById(this.mUser.getId())!!
                this.mUserInfoDataSource.prepareDataFuture()
                this.mUserInfoDataSource.refreshData()
            }
            bindObservable(refresh) {
                // The avatar is reloaded only when the result says it changed; the info and name
                // are always re-rendered.
                if (data != null && data.get("avatar_has_changed") as Boolean) {
                    this.loadAvatar()
                }
                this.renderVerifyAndInfo()
                this.renderUserInfo()
            }
        } else if (requestCode == REQUEST_CODE_VIEW_ALL_LECTURE && resultCode == 0xffffffff.toInt()) {
            val refresh = Observable.fromCallable {
                this.mFriendShelfDataSource.prepareDataFuture()
                this.mFriendShelfDataSource.refreshData()
            }
            bindObservable(refresh) {
                mProfileAdapter.setFriendShelf(this.mFriendShelfDataSource.data, this.mIsMyself)
                this.mProfileAdapter.notifyDataSetChanged()
            }
        } else if (requestCode == REQUEST_CODE_PROFILE_RATING && resultCode == 0xffffffff.toInt()) {
            // Ratings are refreshed and the sorted list rebuilt, and the subscriber rebuilds it
            // once more before redrawing the adapter.
            val refresh = Observable.fromCallable {
                this.mRatingDataSource.prepareDataFuture()
                this.mRatingDataSource.refreshData()
                this.refreshSortedReviewList()
            }
            bindObservable(refresh) {
                refreshSortedReviewList()
                mProfileAdapter.refresh(mSortedReviewList)
            }
        } else if (requestCode == REQUEST_CODE_REVIEW_DETAIL && resultCode == 0xffffffff.toInt()) {
            if (data == null) {
                refreshLocalReviews()
                return
            }
            // A missing change type becomes -1 and falls through to refreshLocalReviews, as does
            // any index outside ReviewDetailDataChangeType.
            val index = data.get("return_data_change_type") as Int? ?: -1
            val values = ReviewDetailDataChangeType.values()
            if (index >= 0 && index < values.size) {
                val reviewId = data.get("return_modify_review_id") as Int
                when (values[index].ordinal) {
                    // Ordinal 0 copies the new like state onto the first shelf recent item whose
                    // generated id matches, redraws, and also reloads local reviews.
                    0 -> {
                        val recent = mFriendShelfDataSource.data?.recent
                        if (recent != null) {
                            val isLiked = data.get("return_modify_like_result") as Boolean
                            for (recentItem in recent) {
                                if (Review.generateId(recentItem.getReviewId()) == reviewId) {
                                    recentItem.setIsLiked(isLiked)
                                    break
                                }
                            }
                            mProfileAdapter.notifyDataSetChanged()
                        }
                        refreshLocalReviews()
                    }
                    // Ordinal 2 removes the first match by id from the review list and from the
                    // rating list, re-preparing only a source that lost an item.
                    2 -> {
                        val reviews = mReviewDataSource.data
                        if (reviews != null) {
                            for (i in reviews.indices) {
                                if (reviews[i].getId() == reviewId) {
                                    reviews.removeAt(i)
                                    mReviewDataSource.prepareDataFuture()
                                    break
                                }
                            }
                        }
                        val ratings = mRatingDataSource.data
                        if (ratings != null) {
                            for (i in ratings.indices) {
                                if (ratings[i].getId() == reviewId) {
                                    ratings.removeAt(i)
                                    mRatingDataSource.prepareDataFuture()
                                    break
                                }
                            }
                        }
                    }
                    else -> {
                        refreshLocalReviews()
                    }
                }
            } else {
                refreshLocalReviews()
            }
        }
    }

    override fun onUserBlacked(isBlackList: Boolean, isBlackMe: Boolean) {
        // Only shows the toast; the block flags change through toggleProfileStateForBlacklist
        // instead.
        ReviewUIHelper.showUserBlackedToast(isBlackList, isBlackMe)
    }

    override fun refreshData(): Int {
        // The five list sources are re-prepared only during the first load (empty view still
        // loading) once user info has finished a sync.
        if (this.mEmptyView.isLoading() && this.mUserInfoDataSource.isSyncFinished) {
            this.mFriendShelfDataSource.prepareDataFuture()
            this.mReviewDataSource.prepareDataFuture()
            this.mRatingDataSource.prepareDataFuture()
            this.mBookInventoryDataSource.prepareDataFuture()
            this.mAudioColumnDataSource.prepareDataFuture()
        }
        // User info refreshes on its own stream so the counts can appear before the heavier lists
        // are ready.
        this.mUserInfoDataSource.syncOnce()
        val userInfoRefresh = Observable.fromCallable { mUserInfoDataSource.refreshData() }
        bindObservable(userInfoRefresh, {
            renderVerifyAndInfo()
        }) { throwable ->
            WRLog.log(6, TAG, "mUserInfoDataSource refreshData onError", throwable)
        }
        // The five sources refresh one after another inside a single callable; onNext re-renders
        // through checkForShow, and onCompleted then fills the follow hint.
        val refresh = Observable.fromCallable {
            mFriendShelfDataSource.refreshData()
            mReviewDataSource.refreshData()
            mRatingDataSource.refreshData()
            mBookInventoryDataSource.refreshData()
            mAudioColumnDataSource.refreshData()
        }
        bindObservable(refresh, object : Subscriber<Unit>() {
            override fun onCompleted() {
                this@ProfileFragment.updateToolbarFollowFriendView()
            }

            override fun onError(e: Throwable?) {
                WRLog.log(6, TAG, "refresh onError", e)
            }

            override fun onNext(foo: Unit?) {
                checkForShow()
            }
        })
        // Always returns 0.
        return 0
    }

    override fun runOnMainThread(action: Function0<Unit>, delay: Long) {
        super.runOnMainThread(action, delay)
    }

    override fun subscribe(subscription: CompositeSubscription) {
        // A guest gets a dialog and nothing else. A mutual follow or a plain follow goes through
        // the unfollow confirmation, logged differently. Anything else follows directly and logs
        // with the host vid stored by osslogProfileFrom.
        val action1 = Action1<Void> { v ->
            if (!GuestOnClickWrapper.showDialogWhenGuest(context)) {
                if (mUser.getIsFollower() && mUser.getIsFollowing()) {
                    showUnFollowDialog(mUser)
                    OsslogCollect.logReport(OsslogDefine.UserFollow.UNFOLLOW_ON_MUTUAL_IN_MY_FOLLOWING)
                } else if (mUser.getIsFollowing()) {
                    showUnFollowDialog(mUser)
                    OsslogCollect.logReport(OsslogDefine.UserFollow.UNFOLLOW_IN_USER_PROFILE)
                } else {
                    followUser(mUser)
                    OsslogCollect.logProfileFrom(
                        mFrom,
                        mFrom.hostVid(),
                        OssSourceAction.ProfileSourceAction.UserProfile_Follow
                    )
                }
            }
        }
        subscription.add(a.a(this.mFollowButton).subscribe(action1))
        // Set up here, not in onCreateView, so the adapter observable is bound only while the
        // fragment is subscribed.
        initReviewListEvent()
        OsslogCollect.logClickStream("1015")
    }

    override fun unsubscribed() {
        // The adapter is released before the base class tears down the subscriptions.
        this.mProfileAdapter.release()
        super.unsubscribed()
    }

    /**
     * Maps each entry point to an OssSourceFrom; several share one, such as three that map to
     * SameReading. The item name starts as that source's string and the host vid as "-1". Both are
     * mutable state on shared enum constants.
     */
    enum class From(from: OssSourceFrom) {
        DISCUSS(OssSourceFrom.ReviewDetail),
        BOOK_DETAIL(OssSourceFrom.BookDetail),
        FRIEND_LIST(OssSourceFrom.Other),
        FOLLOW(OssSourceFrom.FollowList),
        FRIEND_READING(OssSourceFrom.SameReading),
        TODAY_READING(OssSourceFrom.SameReading),
        TIMELINE(OssSourceFrom.Timeline),
        CHAT_STORY(OssSourceFrom.BookDetail),
        ARTICLE_BOOK_DETAIL(OssSourceFrom.Article),
        BookStore_Lecturer(OssSourceFrom.BookStore_Lecturer),
        BookStore_Section(OssSourceFrom.BookStore_Section),
        CHAT(OssSourceFrom.Other),
        WECHAT_FOLLOW(OssSourceFrom.FollowList),
        SEARCH(OssSourceFrom.BookStore_Search),
        OTHERS(OssSourceFrom.Other),
        PERSONAL(OssSourceFrom.Profile),
        BOOKGIFTDETAIL(OssSourceFrom.SendHistory),
        DISCOVER(OssSourceFrom.Discover),
        FM(OssSourceFrom.Other),
        BOOKLECTURE(OssSourceFrom.BookLecture),
        PROFILE(OssSourceFrom.Profile),
        BOOKINVENTORYDETAIL(OssSourceFrom.BookInventory),
        FRIENDRECOMENDLIST(OssSourceFrom.Other),
        REVIEWAGGREGATION(OssSourceFrom.ReviewDetail),
        BLACKLIST(OssSourceFrom.Other),
        BOOKINVENTORYAGGREGATION(OssSourceFrom.BookInventory),
        SCHEME(OssSourceFrom.Scheme),
        PROFILERATING(OssSourceFrom.FollowList),
        TIMELINE_RECOMMEND(OssSourceFrom.TimelineRecommend),
        TIMELINE_DISCUESS(OssSourceFrom.Timeline),
        TIMELINE_AVATAR(OssSourceFrom.Timeline),
        STORY_FEED(OssSourceFrom.Timeline),
        STORY_DETAIL(OssSourceFrom.ReviewDetail),
        FRIEND_LISTENING(OssSourceFrom.SameReading),
        TODAY_LISTENING(OssSourceFrom.SameReading),
        BOOKSTORE_HOT_SEARCH(OssSourceFrom.BookStore_HotSearch),
        COMIC_DETAIL(OssSourceFrom.Comic_Detail),
        COMIC_READER(OssSourceFrom.Comic_Reader),
        READ_TIME_EXCHANGE(OssSourceFrom.Other),
        BOOK_LECTURE(OssSourceFrom.BookLecture);

        private var mItemName: String = from.source()
        private var mHostVid: String = "-1"

        fun hostVid(): String {
            return mHostVid
        }

        fun itemName(): String {
            return mItemName
        }

        fun setHostVid(hostVid: String) {
            this.mHostVid = hostVid
        }

        /**
         * Returns the constant itself so it can be passed inline, as handleSchemeJump does with
         * SCHEME; the new name stays on the constant for later opens.
         */
        fun setItemName(itemName: String): From {
            this.mItemName = itemName
            return this
        }
    }

    companion object {
        /**
         * The rating total row appears only when bookReviewCount is above this value (see
         * refreshSortedReviewList).
         */
        private const val RATING_SHOW_COUNT: Int = 5
        /**
         * The four request codes differ from each other, which is what lets onFragmentResult tell
         * its branches apart.
         */
        private const val REQUEST_CODE_EDIT_SIGNATURE_INFO: Int = 3
        private const val REQUEST_CODE_PROFILE_RATING: Int = 2
        private const val REQUEST_CODE_REVIEW_DETAIL: Int = 1
        private const val REQUEST_CODE_VIEW_ALL_LECTURE: Int = 4
        const val RESULT_FOLLOW_USER: String = "follow_user"
        const val RESULT_UNFOLLOW_USER: String = "unfollow_user"
        const val RESULT_USER_VID: String = "user_vid"
        private const val REVIEW_INIT_COUNT: Int = 10
        private const val REVIEW_LOAD_MORE_COUNT: Int = 10
        private const val TAG: String = "ProfileFragment"

        /**
         * Inside a CalvaZaFragmentActivity this pushes a new profile, but it does nothing when the
         * current fragment already shows the same vid. The stored user, or a blank one, gets the
         * vid set, and SCHEME is tagged with promoteId before the given transition is applied.
         */
        fun handleSchemeJump(context: Context, fragment: CalvaZaFragment?, userVid: String, type: TransitionType, promoteId: String) {
            if (fragment != null && fragment.getActivity() is CalvaZaFragmentActivity) {
                if (fragment is ProfileFragment && fragment.mUser.getUserVid() == userVid) {
                    return
                }
                var user = WRKotlinService.of(UserService::class.java).getUserByUserVid(userVid)
                if (user == null) {
                    user = User()
                }
                user.setUserVid(userVid)
                val profileFragment = ProfileFragment(user, From.SCHEME.setItemName(promoteId))
                profileFragment.setTransitionType(type)
                fragment.startFragment(profileFragment)
                return
            }
            // Outside a CalvaZaFragmentActivity the profile opens through a new activity intent.
            context.startActivity(CalvaZaFragmentActivity.createIntentForFriendProfile(context, userVid, promoteId))
        }
    }
}
