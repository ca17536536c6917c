/*
 * Declares the contract for an audio lecture screen as three cooperating interfaces: View renders
 * chapters, reviews, lecturers and player state; Presenter owns the current chapter, review and
 * audio iterator and handles loading, switching and navigation; ViewOnClickListener receives every
 * user input. The references form a loop: the view is a BaseView typed on the listener, the
 * listener reaches the presenter through its presenter property, and the presenter reaches the
 * view through lectureView. List-rendering View methods also take the Presenter as an argument, so
 * the presenter passes itself in rather than the view reaching it through the listener.
 */
package com.tencent.calvaza.lecture

import android.view.ViewGroup

import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.base.BasePresenter
import com.tencent.calvaza.base.BaseView
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.home.storyFeed.view.WRSeekBar
import com.tencent.calvaza.lecture.action.BookLectureBaseData
import com.tencent.calvaza.lecture.action.BookLectureOfflineAction
import com.tencent.calvaza.lecture.action.BookLecturePlayAction
import com.tencent.calvaza.lecture.action.BookLectureToolClickAction
import com.tencent.calvaza.lecture.action.BookLectureViewClickAction
import com.tencent.calvaza.lecture.action.MpLecturePlayAction
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.lecture.model.PayLectureWithExtra
import com.tencent.calvaza.lecture.view.BookLectureHeadView
import com.tencent.calvaza.lecture.view.BookLecturePlayerControlView
import com.tencent.calvaza.lecture.view.BookLectureSeekBar
import com.tencent.calvaza.lecture.view.BookLectureTimeOffDialogView
import com.tencent.calvaza.lecture.view.LectureEmptyView
import com.tencent.calvaza.model.customize.RankList
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.offline.model.OfflineDownloadWatcher
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.InfiniteResult
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.FreeSendPopupWindow
import com.tencent.calvaza.util.action.BookSecretAction

import rx.Observable
import rx.Subscription

interface BookLectureContract {
    /**
     * Besides the lecture screen calls, the view also implements
     * MemberShipPresenter.MemberShipViewInf, so the same object serves as the view for that
     * interface.
     */
    interface View : BaseView<BookLectureContract.ViewOnClickListener>, MemberShipPresenter.MemberShipViewInf {
        fun displayCurrentReadView(show: Boolean)

        fun showList(presenter: BookLectureContract.Presenter)

        fun setChapters(presenter: BookLectureContract.Presenter, chapters: List<LectureChapter>)

        fun setOfflineLectures(presenter: BookLectureContract.Presenter, reviews: List<PayLectureWithExtra>,
                addMore: Boolean)

        fun setReviews(presenter: BookLectureContract.Presenter, reviews: List<ReviewWithExtra>)

        fun refreshList()

        fun scrollToTop()

        fun renderMpCurrentRead()

        /**
         * Because position has a default but comes before the required duration, a positional call
         * must pass both; renderPlayController(chapter, book, ctx, duration = 300) leaves position
         * at 0.
         */
        fun renderPlayController(chapter: Chapter, book: Book, audioPlayContext: AudioPlayContext,
                                 position: Int = 0, duration: Int)

        /**
         * Same order as the chapter overload above (callers pass time then duration, or duration
         * by name): position defaults to 0, duration is required.
         */
        fun renderPlayController(readReviewWithExtra: ReviewWithExtra,
                                 audioPlayContext: AudioPlayContext, position: Int = 0, duration: Int): Unit

        fun showLectureShareTips(review: ReviewWithExtra?, isFree: Boolean,
                                 gift: LectureGift?, isAuto: Boolean, showShare: Boolean)

        fun hideLectureShareTips()

        fun updateSpeedSettingView(speed: Float, boldify: Boolean)

        fun hideChapterList()

        /**
         * Same rule as renderPlayController: updateProgressThumb(duration = 300) gives position 0,
         * while updateProgressThumb(300) does not compile because duration is still missing.
         */
        fun updateProgressThumb(position: Int = 0, duration: Int)

        fun showTimeOffPanelView()

        fun bindTimeOff()

        fun unBindTImeOff()

        fun showLectureList(currentLecturer: String, vidRankMap: Map<String, LectureVidRank>)

        fun showLoading()

        /**
         * Wires the screen's own controls (header buttons, player controls, seek bar) to the
         * listener given by setListener; the presenter calls it right after setListener.
         */
        fun addEventListener()

        fun hideLoading()

        fun toggleReviewSection(toReview: Boolean)

        fun renderRankListInfo(recommendList: RankList?)

        fun displayReviewSection(show: Boolean)

        fun unbindListWatcher()

        fun displaySpeedImageButton(show: Boolean)

        fun displayShareImageButton(show: Boolean)

        fun displayReaderTips(show: Boolean, tips: ReaderTips, audioIterator: LectureAudioIterator?)

        fun displayTypeButton(show: Boolean)

        fun renderLecturerToggleView(map: LinkedHashMap<String, LectureVidRank>?, curVid: String = "")

        fun showErrorView()

        fun enableShareImageButton(enable: Boolean)

        fun isChapterListShown(): Boolean

        fun addPlayLisListener()

        fun showSpeakerSettingDialog(book: Book)

        fun showSpeedSettingDialog(activate: Boolean, book: Book?)

        fun renderTTSToggleView(chapter: Chapter?, book: Book)

        fun renderTypeButtonView(isForceTpe: Boolean)

        fun renderFriendReadingCount(count: Int)

        fun renderBookCoverView(book: Book)

        fun renderBookCoverView(book: Book, mp: MPCover)

        fun renderBookCoverInfoTextView(book: Book, chapter: Chapter)

        fun renderBuyInfoButton(chapter: Chapter, book: Book)

        fun renderBuyInfoButton(review: ReviewWithExtra)

        /**
         * jump defaults to true but isForce after it has no default, so a caller that omits jump
         * must pass isForce by name.
         */
        fun renderCurrentRead(chapter: Chapter, isMpType: Boolean, dragPostion: Int, chapterUid: Int,
                              jump: Boolean = true, isForce: Boolean)

        fun renderCurrentRead(review: ReviewWithExtra, dragPostion: Int)

        fun renderBookCoverInfoTextView(mp: Book, review: ReviewWithExtra, isPlaying: Boolean)

        fun renderPlayListCount(rcount: Int, ucount: Int)

        fun renderShelfButton(isInShelf: Boolean)

        fun showLectureThumbView(showThumb: Boolean, post: Int, duration: Int)

        fun getPlayerIsPlaying(): Boolean

        fun getAudioPlayUI(): AudioPlayUi

        fun getRootViewGroup(): ViewGroup

        /**
         * The play bar's seek bar: it also shows the play state (playing, loading) of the audio.
         */
        val lectureSeekBar: BookLectureSeekBar

        fun getEmptyView(): LectureEmptyView
    }

    /**
     * Aggregates the click, data, offline, secret, toolbar and play action interfaces, so the
     * single Presenter reference held by the listener reaches all of them.
     */
    interface Presenter : BasePresenter, BookLectureViewClickAction, BookLectureBaseData,
            OfflineDownloadWatcher, BookSecretAction, BookLectureToolClickAction,
            BookLecturePlayAction, MpLecturePlayAction, BookLectureOfflineAction {

        fun bindReviewModel(bookId: String)

        fun bindReviewModel(bookId: String, position: Int)

        fun bindBookChapterGetWatcher()

        fun unbindBookChapterGetWatcher()

        fun bindLectureLockWatcher()

        fun unbindLectureLockWatcher()

        fun showMemberShipDialog(rule: InfiniteResult?)

        /**
         * Overrides an inherited lectureView with this contract's View type, so presenter code can
         * call every View method without a cast.
         */
        override val lectureView: View

        /**
         * Nullable: callers must handle the state where no iterator is bound yet, which
         * bindAudioIterator supplies.
         */
        val audioIterator: LectureAudioIterator?

        val curChapter: Chapter?

        val curReview: ReviewWithExtra?

        fun releaseAudioPlayContext()

        /**
         * Non-null, unlike curChapter and curReview, so it can be compared with the lastAudioId
         * values passed to onPlayerStateChanged and the switch methods.
         */
        val currentAudioId: String

        /**
         * Two restore paths: this one locates the reading by lecturer vid and chapter uid, the
         * review overload by the review object itself.
         */
        fun restoreCurrentReading(vid: Int, chapterUid: Int, playPosition: Int)

        fun restoreCurrentReading(review: ReviewWithExtra, postion: Int)

        fun restoreMpCurrentReading()

        fun renderReaderTips(reviewTips: HashMap<String, ReaderTips>)

        fun updateLectureTips(tips: HashMap<String, ReaderTips>)

        fun wxShareFinish(success: Boolean)

        /**
         * isLoadMore defaults to false, so a plain loadRecommendLectureList(refreshType) call is
         * the non-paging case.
         */
        fun loadRecommendLectureList(refreshType: Boolean, isLoadMore: Boolean = false)

        fun calculateIfShowCurrentReading(chapterUid: Int, currentDuration: Int, progress: Int, chapterDuration: Int)

        fun interceptBackPressEvent(): Boolean

        fun setShareFrag(appMsgSource: Int)

        fun goToBookReading()

        fun goToFriendListening()

        fun startNewLectureFragment(data: LectureConstructorData)

        /**
         * position defaults to -1 ahead of the required autoPlay, so omitting it means naming
         * autoPlay, e.g. switchToChapter(id, chapter, autoPlay = true).
         */
        fun switchToChapter(lastAudioId: String?, chapter: Chapter, position: Int = -1, autoPlay: Boolean)

        /**
         * Like switchToChapter and switchToReview, takes the audio id playing before the switch;
         * it may be null when nothing was playing.
         */
        fun switchToLecturer(lastAudioId: String?, userVid: String, autoPlay: Boolean)

        fun switchToReview(lastAudioId: String?, review: ReviewWithExtra, autoPlay: Boolean)

        fun goToBookDetail(book: Book? = null)

        fun goToAuthor(author: User)

        fun onToolbarSwitch(curId: String)

        fun getListData()

        fun refreshShelfInfo()

        /**
         * Unlike getReviewData, the emitted ComplexAudioData is non-null.
         */
        fun getChapterObservable(bookId: String): Observable<ComplexAudioData>

        /**
         * Null when the lecturer has no lectures to play (the caller then loads chapters).
         */
        fun getReviewData(chapterUid: String, bookId: String): Observable<ComplexAudioData?>

        fun receiveMemberShip()

        fun bindAudioIterator()

        fun onPlayerStateChanged(curAudioId: String, lastAudioId: String, state: Int)

        fun loadLectureItem()

        /**
         * Returns an Observable instead of a value, so the lecturer arrives asynchronously and
         * curLecturer may still be null until it does.
         */
        fun loadLecturer(): Observable<LectureVidRank>

        fun loadRelatedUserInfo()

        val curLecturer: LectureVidRank?

        fun onBuyClick()
    }

    /**
     * Combines the callbacks of the head view, the player control view, the seek bar and the
     * time-off dialog, so one object handles every control on the screen.
     */
    interface ViewOnClickListener : BookLectureHeadView.ActionListener, BookLecturePlayerControlView.ActionListener,
            WRSeekBar.Callback, BookLectureTimeOffDialogView.BookLectureTimeOffViewListener {

        /**
         * Declared var, so the presenter every click forwards to can be assigned or replaced after
         * the listener exists.
         */
        var presenter: Presenter

        fun illegal_addChapterReview(chapterUid: String, position: Int)

        fun illegal_getCurrentChapterInfo(): String

        /**
         * Subscribes onNext and onError to the given RxJava 1 Observable and returns the
         * Subscription, which the caller keeps if it needs to unsubscribe later.
         */
        fun <T> illegal_bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription

        fun onClickPageRetryButton()

        /**
         * Receives the popup itself together with the same review, free, gift and auto values that
         * showLectureShareTips takes.
         */
        fun onClickFreeSendPopWindow(freeSendPopView: FreeSendPopupWindow, extra: ReviewWithExtra?,
                                     isFree: Boolean, gift: LectureGift?, isAuto: Boolean)

        fun onClickLectureRecommendButton()

        fun onClickSourceButton()

        fun onClickBookInfoSwitchText(isLecture: Boolean)

        fun onClickRankList(categoryId: String)

        fun onClickListBox(pos: Int)

        fun onClickLecturerItem(userVid: String)

        /**
         * option is nullable, so the handler must cope with a toggle position that has no lecturer
         * entry.
         */
        fun onClickToggleView(isRankType: Boolean, pos: Int, option: LectureVidRank?)

        fun onClickTopBar()

        fun onClickTopBarBackButton()

        fun onClickTopBarMoreButton()

        fun onClickTopBarListeningButton()

        fun onClickTopBarSpeedButton()

        fun onClickShelfButton()

        fun onClickBookCover()

        fun onClickAlarmBox()

        fun onClickBuyButton()

        /**
         * Two entry points like restoreCurrentReading: one for a chapter by position and chapter
         * uid, one for a review.
         */
        fun onClickPlayReadRecordView(postion: Int, mpChapterUid: Int, duration: Int)

        fun onClickPlayReadRecordView(review: ReviewWithExtra, duration: Int)

        fun onClickMpPlayReadRecordView()

        /**
         * The forward and backward seek buttons and the play button are separate callbacks from
         * onClickNext and onClickPrevious below.
         */
        fun onClickForeBack()

        fun onClickPlayButton()

        fun onClickForeAhead()

        fun onClickNext()

        fun onClickPrevious()
    }
}
