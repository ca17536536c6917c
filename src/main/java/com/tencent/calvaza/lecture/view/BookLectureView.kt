/*
 * Implements BookLectureContract.View on top of ReviewDetailView. The presenter calls setListener
 * first; addEventListener then routes each button of the head view and bottom bar to that
 * listener, and the render and display methods write data into the same child views. One
 * RecyclerView, listView, is shared by three lazily built adapters (chapters, bought lectures,
 * articles): the last set* call installs its adapter and stores the presenter in listPresenter,
 * which item taps use to switch what plays and which unbindListWatcher clears. Overlay panels are
 * attached on demand through showPanel, and the bottom area swaps between two comment panels in
 * toggleReviewSection.
 */
package com.tencent.calvaza.lecture.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.view.BaseReviewDetailBottomPanel
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailView
import com.tencent.calvaza.home.storyFeed.view.TTSReviewDetailBottomPanel
import com.tencent.calvaza.lecture.BookLectureContract
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.adapter.BaseListAdapter
import com.tencent.calvaza.lecture.adapter.ChapterListAdapter
import com.tencent.calvaza.lecture.adapter.LectureListAdapter
import com.tencent.calvaza.lecture.adapter.MpListAdapter
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.lecture.model.BookLectureViewModel
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.lecture.model.PayLectureWithExtra
import com.tencent.calvaza.model.customize.RankList
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.TTSVoiceMap
import com.tencent.calvaza.tts.view.BookLectureTTSSpeedDialogView
import com.tencent.calvaza.tts.view.TTSSpeakerSettingDialogView
import com.tencent.calvaza.ui.FreeSendPopupWindow
import com.tencent.calvaza.ui.base.WRCoordinatorLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

import moai.core.watcher.Watchers

import rx.Observable
import rx.Subscription

/**
 * The lecture screen (BookLectureFragment): the review-detail layout with BookLectureHeadView
 * (cover, title, the switch text, the player controls, buy / shelf / source buttons, the lecturer
 * toggle and the last-progress row, the membership banner) as its top area, and the comments of
 * the current lecture, or the reviews of the current chapter, below it. The bottom bar holds back,
 * speed, the listening count, reading and more; the play list, lecturer list, time-off, speed and
 * speaker panels are laid over the screen while shown.
 *
 * Every click goes to the listener the presenter sets (setListener); the presenter drives what is
 * shown through BookLectureContract.View.
 */
@SuppressLint("ViewConstructor")
class BookLectureView(val fragment: CalvaZaFragment, val viewModel: BookLectureViewModel, callback: ReviewDetailView.Callback)
    : ReviewDetailView(fragment, viewModel, callback), BookLectureContract.View {

    // Set by setListener (the presenter), before any click can arrive.
    private var mListener: BookLectureContract.ViewOnClickListener? = null
    /**
     * Reading this before setListener has run throws NullPointerException. Click lambdas read it
     * when the click happens, not when they are created, and the lazy timeOffDialog reads it when
     * it is first built.
     */
    val listener: BookLectureContract.ViewOnClickListener
        get() = mListener!!

    /**
     * Built during construction, before init runs, so init, setListener, addEventListener and
     * dismissReaderTips can reach its child views.
     */
    val mHeadView: BookLectureHeadView = BookLectureHeadView(context)

    /**
     * The TTS voice shown in the switch text; the speaker panel updates it.
     */
    var mSpeaker: Int = TTSSetting.getInstance().speaker

    /**
     * One fetcher for every image of the screen: the covers, the rank-list image, the article
     * list, the lecturer panel and the progress row.
     */
    private val imageFetcher = ImageFetcher(context)

    private val speedButton = LectureSpeedImageButton(context)
    private val listeningView = LectureTopBarListeningView(context)
    /**
     * Hidden in init until displayTypeButton(true); renderTypeButtonView chooses its label, and a
     * tap goes to the same handler as the head view's source button.
     */
    private val readButton = BottomBarButton(context, "阅读", null)
    private val moreButton = BottomBarButton(context, "更多", null)

    // The play list laid over the screen: chapters, lectures bought, or articles.
    private val listView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        setBackgroundColor(Color.WHITE)
        // Starts hidden; showList makes it visible, and hideChapterList hides it again when a row
        // is tapped.
        visibility = View.GONE
    }
    /**
     * The presenter of the list on screen, stored by showList and by every set* call. It is null
     * after unbindListWatcher, and row taps then do nothing.
     */
    private var listPresenter: BookLectureContract.Presenter? = null
    /**
     * Shared by the chapter and lecture adapters; onClickItem tells them apart by comparing them
     * with the adapter currently installed on listView.
     */
    private val listItemListener: BaseListAdapter.ActionListener = object : BaseListAdapter.ActionListener {
        override fun onRenderItem(view: BaseListItemView) {}

        // A tapped chapter or bought lecture is played; the list closes.
        override fun onClickItem(view: BaseListItemView, position: Int) {
            val presenter = listPresenter ?: return
            hideChapterList()
            // The branch values are evaluated in order, so comparing against chapterAdapter, and
            // then lectureAdapter, builds a lazy adapter that has not been built yet.
            when (val adapter = listView.adapter) {
                // getOrNull covers a position past the end of the current data. For example,
                // position 5 after the list shrank to 3 rows plays nothing. A chapter row plays at
                // once (autoPlay).
                chapterAdapter -> chapterAdapter.data.getOrNull(position)?.let { presenter.switchToChapter(null, it, autoPlay = true) }
                // A lecture row carries only reviewId; the review comes from the presenter, and
                // nothing plays when findReview returns null.
                lectureAdapter -> lectureAdapter.data.getOrNull(position)?.let { lecture ->
                    presenter.findReview(lecture.reviewId)?.let { presenter.switchToReview(null, it, true) }
                }
                else -> adapter?.notifyItemChanged(position)
            }
        }

        // The row that shows where listening stopped is brought into view.
        override fun onShowLastPlay(listItemView: BaseListItemView, lastPlayTime: Int) {
            // NO_POSITION comes back for a row that is not attached or is being removed, and then
            // no scroll happens.
            val position = listView.getChildAdapterPosition(listItemView)
            if (position != RecyclerView.NO_POSITION) {
                listView.scrollToPosition(position)
            }
        }
    }
    /**
     * Each adapter is created on first use, normally by the matching set* call, and keeps its data
     * after another adapter replaces it on listView.
     */
    private val chapterAdapter: ChapterListAdapter by lazy { ChapterListAdapter(context, listItemListener) }
    private val lectureAdapter: LectureListAdapter by lazy { LectureListAdapter(context, listItemListener) }
    private val mpAdapter: MpListAdapter by lazy {
        // The article list has its own listener type. A tap closes the list and plays the tapped
        // article; nothing plays when no presenter is bound.
        MpListAdapter(context, imageFetcher, object : MpListAdapter.ActionListener {
            override fun onClickItem(itemView: MpListAdapter.MpItemView) {
                hideChapterList()
                itemView.review?.let { review -> listPresenter?.switchToReview(null, review, true) }
            }

            override fun onRenderItem(itemView: MpListAdapter.MpItemView) {}
        })
    }

    /**
     * Takes the listener that is current when it is first shown; a later setListener does not
     * reach this dialog.
     */
    private val timeOffDialog by lazy {
        BookLectureTimeOffDialogView(context).apply { listener = this@BookLectureView.listener }
    }
    /**
     * The share popup on screen, if any. showLectureShareTips always clears the previous one
     * first, so at most one is held.
     */
    private var shareTipsWindow: FreeSendPopupWindow? = null
    /**
     * Posted when the banner's close is tapped. displayReaderTips removes a pending run before it
     * shows or hides the banner.
     */
    private val dismissReaderTips = DismissReaderTipsTask(mHeadView.memberShipBuyItemView)

    // The lecture's comments; the chapter's reviews use a panel of their own (see toggleReviewSection).
    private val reviewPanel: BaseReviewDetailBottomPanel = panelBottomView
    /**
     * Built the first time toggleReviewSection(true) needs it; it is given the same fragment, view
     * model and callback as this view.
     */
    private val chapterReviewPanel by lazy { TTSReviewDetailBottomPanel(fragment, viewModel, callback) }

    init {
        // The head view fills the width and takes its own height as the scrolling top area.
        coordinatorLayout.setTopAreaView(mHeadView, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The back button goes on the left; the remaining buttons go on the right, in the order
        // they are added.
        bottomBar.addButton(BottomBarButton.generateBackButton(context) { listener.onClickTopBarBackButton() }, BottomBar.BottomBarButtonPosition.Left)
        bottomBar.addButton(speedButton, BottomBar.BottomBarButtonPosition.Right)
        bottomBar.addView(listeningView, BottomBar.BottomBarButtonPosition.Right)
        bottomBar.addButton(readButton, BottomBar.BottomBarButtonPosition.Right)
        bottomBar.addButton(moreButton, BottomBar.BottomBarButtonPosition.Right)
        readButton.visibility = View.GONE
        // Added full size over the layout; showList also calls bringToFront, so the list covers
        // panels that were added after it.
        addView(listView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * White and clickable, so it hides the content behind it and keeps taps from reaching views
     * underneath.
     */
    override fun createEmptyView(context: Context): EmptyView {
        return LectureEmptyView(context).apply {
            setBackgroundColor(Color.WHITE)
            isClickable = true
        }
    }

    /**
     * Typed access to the empty view (a LectureEmptyView, see createEmptyView).
     */
    override fun getEmptyView(): LectureEmptyView = getMEmptyView() as LectureEmptyView

    /**
     * Passes the one listener to the head view, the player controls and the seek bar; it has to
     * run before addEventListener and before any click.
     */
    override fun setListener(listener: BookLectureContract.ViewOnClickListener) {
        mListener = listener
        mHeadView.listener = listener
        mHeadView.bookLecturePlayerControlView.actionListener = listener
        lectureSeekBar.callback = listener
    }

    /**
     * Each lambda looks up listener when the click happens, so only setListener has to have run by
     * then.
     */
    override fun addEventListener() {
        val head = mHeadView
        val control = head.bookLecturePlayerControlView
        head.bookCoverView.setOnClickListener { listener.onClickBookCover() }
        head.buyButton.setOnClickListener { listener.onClickBuyButton() }
        head.shelfButton.setOnClickListener { listener.onClickShelfButton() }
        head.sourceButton.setOnClickListener { listener.onClickSourceButton() }
        // Closing the progress row is handled here; the presenter is not told.
        head.bookLectureProgressView.onClickCloseIcon = { displayCurrentReadView(false) }
        control.foreBackView.setOnClickListener { listener.onClickForeBack() }
        control.foreAheadView.setOnClickListener { listener.onClickForeAhead() }
        control.mPlayButtonGroup.setOnClickListener { listener.onClickPlayButton() }
        control.mPreviousButton.setOnClickListener { listener.onClickPrevious() }
        control.mNextButton.setOnClickListener { listener.onClickNext() }
        control.mAlarmBox.setOnClickListener { listener.onClickAlarmBox() }
        control.mPlayListBox.setOnClickListener { listener.onClickListBox(0) }
        speedButton.setOnClickListener { listener.onClickTopBarSpeedButton() }
        listeningView.setOnClickListener { listener.onClickTopBarListeningButton() }
        readButton.setOnClickListener { listener.onClickSourceButton() }
        moreButton.setOnClickListener { listener.onClickTopBarMoreButton() }
        getEmptyView().retryButton.setOnClickListener { listener.onClickPageRetryButton() }
    }

    /**
     * Sets the play-list handler again; setOnClickListener keeps only the last handler, so calling
     * this after addEventListener does not add a second one.
     */
    override fun addPlayLisListener() {
        mHeadView.bookLecturePlayerControlView.mPlayListBox.setOnClickListener { listener.onClickListBox(0) }
    }

    /**
     * The switch text under the title: text, then a link that switches between the lecturers and
     * the TTS voice (BookInfoSpan), then extra when given.
     */
    fun generateInfoSp(text: String, isTTS: Boolean, extra: CharSequence?): CharSequence {
        // Example: text "Voice " (6 chars) with isTTS true gives start 6; the 4-char switch text
        // fills 6..10 and the span covers exactly that range.
        val builder = SpannableStringBuilder(text)
        val switchText = if (isTTS) "切换声音" else "切换讲书人"
        val start = builder.length
        builder.append(switchText)
        builder.setSpan(BookInfoSpan(this, isTTS, Color.BLACK, Color.WHITE, Color.TRANSPARENT, Color.BLACK,
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, 0),
                start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Text appended after the span stays outside it, because SPAN_EXCLUSIVE_EXCLUSIVE does not
        // grow at its end.
        if (extra != null) {
            builder.append(extra)
        }
        return builder
    }

    /* ---------------------------------- play list ---------------------------------- */

    override fun showList(presenter: BookLectureContract.Presenter) {
        listPresenter = presenter
        listView.visibility = View.VISIBLE
        // Moves the list above panels or popups attached to this view after it.
        listView.bringToFront()
    }

    override fun setChapters(presenter: BookLectureContract.Presenter, chapters: List<LectureChapter>) {
        listPresenter = presenter
        chapterAdapter.book = presenter.book
        chapterAdapter.bookExtra = presenter.bookExtra
        // The adapter is assigned only when it changes, so a refresh does not reset a RecyclerView
        // that already shows the chapters.
        if (listView.adapter !== chapterAdapter) {
            listView.adapter = chapterAdapter
        }
        // The adapter compares the new rows with the old ones and updates only what changed.
        chapterAdapter.diffAndNotify(chapters)
    }

    override fun setOfflineLectures(presenter: BookLectureContract.Presenter, reviews: List<PayLectureWithExtra>, addMore: Boolean) {
        listPresenter = presenter
        if (listView.adapter !== lectureAdapter) {
            listView.adapter = lectureAdapter
        }
        lectureAdapter.diffAndNotify(reviews)
    }

    override fun setReviews(presenter: BookLectureContract.Presenter, reviews: List<ReviewWithExtra>) {
        listPresenter = presenter
        // The data is replaced before the adapter is installed, then every row is redrawn.
        mpAdapter.data = reviews
        if (listView.adapter !== mpAdapter) {
            listView.adapter = mpAdapter
        }
        mpAdapter.notifyDataSetChanged()
    }

    override fun refreshList() {
        // Redraws whichever list is installed; does nothing before any set* call.
        listView.adapter?.notifyDataSetChanged()
    }

    override fun hideChapterList() {
        listView.visibility = View.GONE
    }

    /**
     * True for any of the three lists, because they share one view.
     */
    override fun isChapterListShown(): Boolean = listView.visibility == View.VISIBLE

    override fun unbindListWatcher() {
        // The list stays on screen, but row taps are ignored until a presenter binds again.
        listPresenter = null
    }

    override fun scrollToTop() {
        // While the play list is open, scrolls the list to its top; otherwise scrolls the lecture
        // page.
        if (isChapterListShown()) {
            listView.scrollToPosition(0)
        } else {
            coordinatorLayout.scrollToTop()
        }
    }

    /* ---------------------------------- header ---------------------------------- */

    override fun renderBookCoverView(book: Book) {
        mHeadView.bookCoverView.renderCover(book, imageFetcher, null)
        mHeadView.titleView.text = book.title
    }

    override fun renderBookCoverView(book: Book, mp: MPCover) {
        // The official-account cover replaces the book cover, and the book's type is passed along
        // for drawing it.
        mHeadView.bookCoverView.renderMPCover(mp, imageFetcher, book.type)
        mHeadView.titleView.text = book.title
    }

    override fun renderBookCoverInfoTextView(book: Book, chapter: Chapter) {
        mHeadView.titleView.text = book.title
        // The trailing space separates the voice name from the switch link; the voice name follows
        // mSpeaker, which the speaker panel updates.
        mHeadView.infoView.setText(generateInfoSp("${TTSVoiceMap.getName(mSpeaker)} ", true, null))
    }

    override fun renderBookCoverInfoTextView(mp: Book, review: ReviewWithExtra, isPlaying: Boolean) {
        mHeadView.titleView.text = mp.title
        // An author without a name shows "". When nothing is playing, the plain name is shown with
        // no switch link.
        val author = review.author?.name ?: ""
        // The lecturer link is offered only when the book has more than one lecturer.
        mHeadView.infoView.setText(if (isPlaying) generateInfoSp("$author ", false, null) else author)
    }

    override fun renderRankListInfo(recommendList: RankList?) {
        val rankView = mHeadView.mRankListInfoView
        val cover = recommendList?.rankListCover?.cover
        // Without a cover image the rank row is hidden, so recommendList is known to be non-null
        // below.
        if (cover.isNullOrEmpty()) {
            rankView.visibility = View.GONE
            return
        }
        rankView.visibility = View.VISIBLE
        imageFetcher.getOriginal(cover, RankListImageTarget(mHeadView, rankView))
        // A missing categoryId is sent as "".
        rankView.setOnClickListener { listener.onClickRankList(recommendList.categoryId ?: "") }
    }

    override fun renderBuyInfoButton(chapter: Chapter, book: Book) {
        // Shown while the chapter (or the book, when sold whole) still costs money.
        mHeadView.buyButton.visibility = if (com.tencent.calvaza.book.BookHelper.isChapterCostMoney(book, chapter)) View.VISIBLE else View.GONE
    }

    override fun renderBuyInfoButton(review: ReviewWithExtra) {
        // The button shows only for a sold review that is neither paid nor free; for example, a
        // sold review already bought hides it.
        val needBuy = com.tencent.calvaza.review.ReviewHelper.isSellReview(review)
                && !com.tencent.calvaza.review.ReviewHelper.isPaid(review)
                && !com.tencent.calvaza.review.ReviewHelper.isFreeReview(review)
        mHeadView.buyButton.visibility = if (needBuy) View.VISIBLE else View.GONE
    }

    override fun renderShelfButton(isInShelf: Boolean) {
        mHeadView.shelfButton.text = if (isInShelf) "已在书架" else "加入书架"
        // Disabled once the book is on the shelf, so it cannot be added twice from here.
        mHeadView.shelfButton.isEnabled = !isInShelf
    }

    override fun renderTTSToggleView(chapter: Chapter?, book: Book) {
        val toggle = mHeadView.bookLectureToggleView
        // With no chapter the toggle is hidden; the toggle and the last-progress row are shown one
        // at a time.
        if (chapter == null) {
            toggle.visibility = View.GONE
            return
        }
        toggle.renderTTS(chapter, book)
        toggle.visibility = View.VISIBLE
        mHeadView.bookLectureProgressView.visibility = View.GONE
        // true marks the TTS toggle; the chapter's uid is sent, and no lecturer.
        toggle.setOnClickListener { listener.onClickToggleView(true, chapter.chapterUid, null) }
    }

    override fun renderLecturerToggleView(map: LinkedHashMap<String, LectureVidRank>?, curVid: String) {
        val toggle = mHeadView.bookLectureToggleView
        if (map.isNullOrEmpty()) {
            toggle.visibility = View.GONE
            return
        }
        toggle.renderLecturer(map)
        toggle.visibility = View.VISIBLE
        mHeadView.bookLectureProgressView.visibility = View.GONE
        // The lecturer picked is the current one when it is in the map, else the first.
        val rank = map[curVid] ?: map.values.first()
        // false marks the lecturer toggle; 0 fills the chapter slot.
        toggle.setOnClickListener { listener.onClickToggleView(false, 0, rank) }
    }

    /**
     * isForceTpe: a chapter is read aloud (true) or a lecture plays (false); the reading button
     * then opens the book at the spoken position, or the book itself.
     */
    override fun renderTypeButtonView(isForceTpe: Boolean) {
        readButton.text = if (isForceTpe) "从朗读处阅读" else "阅读原书"
    }

    override fun displayTypeButton(show: Boolean) {
        readButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun renderFriendReadingCount(count: Int) {
        listeningView.setListeningText(count)
        // Hidden when no one is listening (count 0 or below).
        listeningView.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    override fun renderPlayListCount(rcount: Int, ucount: Int) {
        // Shows the count when above 0, otherwise a fixed label.
        mHeadView.bookLecturePlayerControlView.mPlayListText.text = if (rcount > 0) "$rcount" else "列表"
    }

    override fun displayCurrentReadView(show: Boolean) {
        val progressView = mHeadView.bookLectureProgressView
        if (show) {
            // Showing the row hides the toggle. Hiding the row does not bring the toggle back; a
            // render toggle call has to show it again.
            mHeadView.bookLectureToggleView.visibility = View.GONE
            progressView.show()
        } else {
            progressView.hide()
        }
    }

    /**
     * The presenters pass, in order: the chapter, whether the book is an EPUB (the chapter line
     * then names its part), the character position, the page, whether the position is the
     * reader's (else the last listened one), and whether a lecture is current (an arrow instead
     * of the close icon). A tap plays from that position.
     */
    override fun renderCurrentRead(chapter: Chapter, isMpType: Boolean, dragPostion: Int, chapterUid: Int, jump: Boolean, isForce: Boolean) {
        // dragPostion is used only when the row is tapped; the tap plays chapter.chapterUid from
        // that position.
        val progressView = mHeadView.bookLectureProgressView
        progressView.render(chapter, isMpType, chapterUid, jump, isForce)
        progressView.setOnClickListener { listener.onClickPlayReadRecordView(chapter.chapterUid, dragPostion, 0) }
    }

    override fun renderCurrentRead(review: ReviewWithExtra, dragPostion: Int) {
        val progressView = mHeadView.bookLectureProgressView
        progressView.render(review, imageFetcher)
        // A tap plays the review from the stored position.
        progressView.setOnClickListener { listener.onClickPlayReadRecordView(review, dragPostion) }
    }

    override fun renderMpCurrentRead() {
        val progressView = mHeadView.bookLectureProgressView
        progressView.renderMp()
        // The article variant keeps no position here; the listener works it out itself.
        progressView.setOnClickListener { listener.onClickMpPlayReadRecordView() }
    }

    /* ---------------------------------- player ---------------------------------- */

    override val lectureSeekBar: BookLectureSeekBar
        get() = mHeadView.bookLecturePlayerControlView.lectureSeekBar

    /**
     * The player controls act as the audio UI, so the audio player updates them directly.
     */
    override fun getAudioPlayUI(): AudioPlayUi = mHeadView.bookLecturePlayerControlView

    override fun getRootViewGroup(): ViewGroup = this

    /**
     * The playing state is read from the seek bar's own flag.
     */
    override fun getPlayerIsPlaying(): Boolean = lectureSeekBar.mIsInPlaying

    override fun renderPlayController(chapter: Chapter, book: Book, audioPlayContext: AudioPlayContext, position: Int, duration: Int) {
        val control = mHeadView.bookLecturePlayerControlView
        // TTS mode has no audio id; the seek bar then moves to position within duration.
        control.setIsTTS(true)
        control.setAudioId(null)
        updateProgressThumb(position, duration)
    }

    override fun renderPlayController(readReviewWithExtra: ReviewWithExtra, audioPlayContext: AudioPlayContext, position: Int, duration: Int) {
        val control = mHeadView.bookLecturePlayerControlView
        control.setIsTTS(false)
        // A lecture takes the review's audio id, so the controls follow that audio.
        control.setAudioId(readReviewWithExtra.audioId)
        updateProgressThumb(position, duration)
    }

    override fun updateProgressThumb(position: Int, duration: Int) {
        // The tick count is set before the progress, so the position is applied after the new
        // duration is in place.
        lectureSeekBar.tickCount = duration
        lectureSeekBar.setProgress(position)
    }

    /**
     * While the user drags (showThumb), the seek bar's thumb follows the dragged position; when the
     * drag ends it stays there until playback moves it.
     */
    override fun showLectureThumbView(showThumb: Boolean, post: Int, duration: Int) {
        // With showThumb false nothing changes, so the thumb stays where the drag left it.
        if (showThumb) {
            updateProgressThumb(post, duration)
        }
    }

    override fun updateSpeedSettingView(speed: Float, boldify: Boolean) {
        speedButton.setSpeed(speed, boldify)
    }

    override fun displaySpeedImageButton(show: Boolean) {
        speedButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * In the contract this is the share button; here it is the bottom bar's more button.
     */
    override fun displayShareImageButton(show: Boolean) {
        moreButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun enableShareImageButton(enable: Boolean) {
        moreButton.isEnabled = enable
    }

    override fun bindTimeOff() {
        // Registers the control view with Watchers; unBindTImeOff has to undo this. The alarm text
        // is filled at once, so it does not wait for the first change.
        Watchers.bind(mHeadView.bookLecturePlayerControlView)
        mHeadView.bookLecturePlayerControlView.mAlarmText.text = LectureAndTTSTimeOffDeploy.getInstance().getElapseText2()
    }

    override fun unBindTImeOff() {
        Watchers.unbind(mHeadView.bookLecturePlayerControlView)
    }

    override fun showTimeOffPanelView() {
        // The text is refreshed on every call, even when showPanel then finds the dialog already
        // attached.
        timeOffDialog.setTimeOffText(LectureAndTTSTimeOffDeploy.getInstance().elapseText)
        showPanel(timeOffDialog)
    }

    override fun showSpeedSettingDialog(activate: Boolean, book: Book?) {
        // activate: the dialog sets the TTS speed (chapters); otherwise the audio speed (lectures).
        val isTTS = activate
        // A new dialog on every call. The TTS speed is converted to Float; the audio speed comes
        // from the account settings.
        val dialog = BookLectureTTSSpeedDialogView(context)
        dialog.setIsTTS(isTTS, false)
        dialog.setSpeedData(if (isTTS) TTSSetting.getInstance().speed.toFloat()
                else com.tencent.calvaza.accountservice.model.AccountSettingManager.getInstance().audioPlaySpeed)
        dialog.setListener(SpeedSettingCallback(this, isTTS, dialog))
        showPanel(dialog)
    }

    override fun showSpeakerSettingDialog(book: Book) {
        // A new dialog on every call; it is rendered before it is attached.
        val dialog = TTSSpeakerSettingDialogView(context)
        dialog.listener = SpeakerSettingActionListener(dialog, this, book)
        dialog.render()
        showPanel(dialog)
    }

    override fun showLectureList(currentLecturer: String, vidRankMap: Map<String, LectureVidRank>) {
        // A new panel on every call. Picking a lecturer hides the panel and then tells the
        // listener; entries keep the map's iteration order.
        val panel = BookLecturerListPanel(context, imageFetcher)
        panel.listener = object : BookLecturerListPanel.ActionListener {
            override fun onClickLecturer(vid: String) {
                panel.hide()
                listener.onClickLecturerItem(vid)
            }
        }
        panel.setup(currentLecturer, vidRankMap.entries.map { Pair(it.key, it.value) })
        showPanel(panel)
    }

    // Panels are full-screen masks over this view; a tap on the mask closes them.
    private fun showPanel(panel: com.tencent.calvaza.reader.container.toolbar.BaseDialogView) {
        // A panel that already has a parent is left as it is: the reused timeOffDialog would
        // otherwise be added twice, which addView refuses.
        if (panel.parent != null) {
            return
        }
        panel.setClickListener(View.OnClickListener { panel.hide() })
        addView(panel)
    }

    /* ---------------------------------- tips ---------------------------------- */

    override fun showLectureShareTips(review: ReviewWithExtra?, isFree: Boolean, gift: LectureGift?, isAuto: Boolean, showShare: Boolean) {
        // Any earlier popup is dismissed first, even when no new one will show.
        hideLectureShareTips()
        if (!showShare) {
            return
        }
        val window = FreeSendPopupWindow(context)
        // The popup dismisses itself first, then passes itself and the tip's data to the listener.
        window.setOnClick(View.OnClickListener {
            window.dismiss()
            listener.onClickFreeSendPopWindow(window, review, isFree, gift, isAuto)
        })
        window.show(this, mHeadView.bookLecturePlayerControlView)
        shareTipsWindow = window
    }

    override fun hideLectureShareTips() {
        shareTipsWindow?.let { if (it.isShowing) it.dismiss() }
        shareTipsWindow = null
    }

    override fun displayReaderTips(show: Boolean, tips: ReaderTips, audioIterator: LectureAudioIterator?) {
        val banner = mHeadView.memberShipBuyItemView
        // Removes a dismiss posted by an earlier close, so it cannot hide the banner shown now.
        removeCallbacks(dismissReaderTips)
        if (!show) {
            banner.visibility = View.GONE
            return
        }
        val data = ReaderTopBannerRenderData.createMemberShipRenderData()
        // The server's tip for this screen, when it sends one, replaces the default second line.
        tips.lectureTips?.takeIf { it.isNotEmpty() }?.let { data.secondLine = it }
        banner.render(data)
        // Posted rather than run directly, so the dismiss runs after the click has been handled.
        banner.onCloseClick = { post(dismissReaderTips) }
        banner.visibility = View.VISIBLE
    }

    /* ---------------------------------- sections & states ---------------------------------- */

    /**
     * toReview: the reviews written on the current chapter (the presenters pass true when a
     * chapter plays); false shows the comments of the current lecture.
     */
    override fun toggleReviewSection(toReview: Boolean) {
        val panel: View = if (toReview) chapterReviewPanel else reviewPanel
        // Swapped only when it differs, so repeated calls keep the current panel and its scroll;
        // each swap installs a nested-scroll bottom-area behavior.
        if (coordinatorLayout.bottomView !== panel) {
            coordinatorLayout.setBottomAreaView(panel, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                behavior = com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedBottomAreaBehavior()
            })
        }
    }

    /**
     * Acts on whichever panel is in the bottom area now; nothing happens when there is none.
     */
    override fun displayReviewSection(show: Boolean) {
        (coordinatorLayout.bottomView as? View)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showLoading() {
        // The qualified super call picks ReviewDetailView's implementation.
        super<ReviewDetailView>.showLoading()
    }

    override fun hideLoading() {
        // Loading is shown in the empty view, so hiding it hides the empty view.
        hideEmptyView()
    }

    override fun showErrorView() {
        super<ReviewDetailView>.showErrorView()
    }

    override fun reload() {
        // Behaves the same as the retry button.
        listener.onClickPageRetryButton()
    }

    /* ---------------------------------- membership ---------------------------------- */

    override fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        // The listener creates the subscription and decides how long it lives.
        return listener.illegal_bindObservable(observable, onNext, onError)
    }

    override fun toggleMemberShipLoading(toShow: Boolean, tipsResId: Int) {
        if (toShow) {
            // Membership loading uses the empty view's loading state with the given tip text;
            // hiding it calls hideEmptyView.
            getEmptyView().show(true, context.getString(tipsResId), null, null, null)
        } else {
            hideEmptyView()
        }
    }
}
