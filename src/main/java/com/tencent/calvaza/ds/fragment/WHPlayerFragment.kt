/*
 * Shows the listening player for one book: onCreateView builds every view in code, and observers
 * on the view model's live data fill those views in. Watchers for play state, the timer, speed and
 * lyrics (the fragment itself) are bound in onCreate and unbound in onDestroy, so player events
 * reach the screen only in between. viewModel is assigned in initDataSource and read by onCreate,
 * onActivityCreated and onResume, so initDataSource has to run before them. Click handlers are
 * attached only once book info arrives. The first onResume may offer a play-from-here popup, which
 * shares the bottom tip area with offline notices.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.fullscreendialog.FullScreenAction
import com.tencent.calvaza.audio.AudioStateWatcher
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.albumIdAsBookId
import com.tencent.calvaza.ds.LyricWatcher
import com.tencent.calvaza.ds.PlayerSeekBar
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.WHPlayerTipsData
import com.tencent.calvaza.ds.player.albumId
import com.tencent.calvaza.ds.tts.TTSOfflineResourceLoader
import com.tencent.calvaza.ds.utils.secToDurationString
import com.tencent.calvaza.ds.view.TimeOffInfo
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.shelfservice.model.ShelfService
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.util.isSmallDevice
import com.tencent.calvaza.util.parseNumberToSpace
import com.tencent.calvaza.util.WRUIUtil

import java.lang.ref.WeakReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

import moai.core.watcher.Watchers

import org.jetbrains.anko.modifyConstraintLayoutParam

import rx.Observable

/**
 * 听书播放器
 */
class WHPlayerFragment(
    val bookId: String,
    val initChapterUid: Int? = null,
    val initCharPos: Int? = null,
    val tipsData: WHPlayerTipsData? = null,
) : CalvaZaFragment(), LyricWatcher, FullScreenAction {
    companion object {
        /**
         * Held in the companion, so one flow is shared by every instance of the fragment and keeps
         * its last value after any one fragment is gone; it starts from TimeOffInfo(0, 0, 0).
         */
        @JvmStatic
        val mTimeOffInfoFlow = MutableStateFlow(TimeOffInfo(0, 0, 0))
        /**
         * Bottom margin in dp of the play button (dip(76)). Every control row is chained above
         * that button, so this value moves the whole lower half of the screen.
         */
        const val TTS_CLOSE_BTN_BOTTOM_MARGIN = 76
        private const val TAG = "WHPlayerFragment"
    }

    /**
     * Set by ttsOfflineToast(show = true). A later call with show = false shows its content only
     * while this is still true, then clears it, so each show = true lets through at most one
     * follow-up notice.
     */
    var forceShowPlayTip = false
    /**
     * Cancelled by PlayerFragmentStateWatcher whenever the play state becomes 1 or 3.
     */
    var stateFlowJob: Job? = null
    /**
     * Created in initDataSource. Reading it earlier throws UninitializedPropertyAccessException,
     * which covers the coroutine in onCreate, the observers in onActivityCreated and onUpdate in
     * onResume.
     */
    lateinit var viewModel: AlbumViewModel
    /**
     * Cleared by the first onResume, so showProgressPopup runs once per fragment instance and not
     * on every return to the screen.
     */
    private var firstResume = true

    /**
     * Every view below is lazy and gets a generated id when first touched. This matters because
     * layout params refer to sibling ids before those siblings are added: voiceContainer.id is
     * read at 682 before 689 adds it. The id stays fixed from that first read, so addView order
     * does not break the constraints. Each lazy view uses context on first access, so none may be
     * touched before the fragment has a context.
     */
    private val playerButton by lazy { QMUIConstraintLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    val playerIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val previousButton by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val nextButton by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    val seekBar by lazy { PlayerSeekBar(context).apply { id = QMUIViewHelper.generateViewId() } }
    val seekBarTips by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val backContainer by lazy { QMUIConstraintLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    val switchTranslateContainer by lazy { QMUILinearLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val switchTranslateTitle by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val switchTranslateIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val bookContainer by lazy { QMUILinearLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val bookIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val bookText by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val chapterContainer by lazy { QMUILinearLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val chapterIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val chapterText by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val timeOffContainer by lazy { QMUILinearLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val timeOffIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    val timeOffText by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val voiceContainer by lazy { QMUILinearLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val voiceIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val voiceText by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val speedContainer by lazy { QMUIConstraintLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    val speedIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val speedFrontIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    val speedText by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val shelfContainer by lazy { QMUIConstraintLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val shelfIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val shelfText by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    /**
     * Placed with exactly the same constraints as shelfText, so the two occupy the same spot under
     * the shelf icon.
     */
    private val fakeShelfText by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val bookCoverView by lazy { BookCoverView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val chapterTitle by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    val lyricView by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    val secondLyricView by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val previous15SecondsButton by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val next15SecondsButton by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    /**
     * Shared by ttsOfflineToast and the play-from-here popup. Both containers sit over the same
     * bottom span, and each popup action hides this one as well.
     */
    val alertTipsContainer by lazy { QMUIConstraintLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    val alertTipsContent by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    val playFromCurrentContainer by lazy { QMUIConstraintLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val playFromCurrentIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val playFromCurrentCloseIcon by lazy { AppCompatImageView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val playFromCurrentFirstLine by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val playFromCurrentSecondLine by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val playFromCurrentButtonContainer by lazy { QMUIConstraintLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    private val playFromCurrentButton by lazy { WRTextView(context).apply { id = QMUIViewHelper.generateViewId() } }
    /**
     * A 1-px-wide, 1-dp-tall anchor centred vertically beside the icon. The first text line is
     * chained above it and the second below it, so the two lines stay centred as a pair whatever
     * their heights.
     */
    private val playFromCurrentCenterView by lazy { QMUILinearLayout(context).apply { id = QMUIViewHelper.generateViewId() } }
    /**
     * Root view returned by onCreateView. Every other view is added to it directly or through one
     * of the containers.
     */
    private val container by lazy { _QMUIConstraintLayout(context).apply { id = QMUIViewHelper.generateViewId() } }

    /**
     * Holds only a WeakReference to the fragment, so the watcher registry does not keep a
     * destroyed fragment alive between bind and unbind.
     */
    private val playerStatusWatcher = PlayerFragmentStateWatcher(this)

    // Speed changes of this book show in the speed label and the speed dial (SpeedWatcher.kt).
    private val speedWatcher = SpeedWatcher(this)

    // The timer's state goes to mTimeOffInfoFlow and the timer label (TimeOffWatcher.kt).
    private val timeOffWatcher = TimeOffWatcher(this)

    // The player's inject object (WHPlayerFragmentImp.kt): offline toasts are held back while the
    // background-play tip shows, and the page cannot be slid back.
    override val imp: CalvazaFragmentInjectInterface by lazy {
        // invoke() builds the inject object, and apply wires its two lambdas. Inside apply, `this`
        // is that object itself, so getImp returns the inject object, while getFragment needs the
        // labelled this@WHPlayerFragment.
        WHPlayerFragmentImp(this).invoke().apply {
            getFragment = { this@WHPlayerFragment }
            getImp = { this }
        }
    }

    /**
     * Does nothing when loginStatusScopeNullable is null. Otherwise the check runs on the main
     * dispatcher, because it may touch views.
     */
    fun checkShowBgAlertTip() {
        loginStatusScopeNullable?.launch(dispatcher.main) {
            showBgAlertTipIfNeeded()
        }
    }

    /**
     * Order matters: init(bookId) has to precede loadLocalAlbumInfo so the view model knows its
     * book. initChapterUid and initCharPos may both be null, and they pass through unchanged.
     */
    override fun initDataSource() {
        super.initDataSource()

        // ViewModelProviders.of(this) keys the view model to this fragment's ViewModelStore, so a
        // recreated fragment with the same store gets the same AlbumViewModel back.
        viewModel = ViewModelProviders.of(this@WHPlayerFragment)[AlbumViewModel::class.java]
        viewModel.init(bookId)
        viewModel.loadLocalAlbumInfo(initChapterUid, initCharPos)

        // Book info is loaded off the main thread. Its result reaches the screen through
        // bookInfoLiveData, observed in onActivityCreated.
        loginStatusScope.launch(dispatcher.io) {
            loadBookInfo()
        }
        initDataSourceSpeed(loginStatusScope)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment itself is bound as the lyric watcher. onDestroy unbinds the same four
        // objects, and any object added here needs a matching unbind there.
        Watchers.bind(playerStatusWatcher)
        Watchers.bind(timeOffWatcher)
        Watchers.bind(speedWatcher)
        Watchers.bind(this)
        // The TTS offline resources and setting proxy are prepared before the token request that
        // follows.
        TTSOfflineResourceLoader.preload()
        TTSSetting.instance.initProxy()
        // Runs in lifecycleScope, so the token request is cancelled if the fragment is destroyed
        // first.
        lifecycleScope.launch(dispatcher.io) {
            // Preloads the TTS token (or the album's tracks) for the player.
            viewModel.getToken()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers use viewLifecycleOwner, so they are removed together with the view. Every
        // handler is attached only after a non-null book arrives, so until then the buttons do
        // nothing. Each later non-null emission attaches the handlers again.
        viewModel.bookInfoLiveData.observe(viewLifecycleOwner) { book ->
            if (book != null) {
                bookCoverView.renderCover(book)
                playerButton.onClick(block = PlayButtonClickHandler(this@WHPlayerFragment))
                previousButton.onClick(block = PrevButtonClickHandler(this@WHPlayerFragment))
                nextButton.onClick(block = PlayerNextClickListener(this@WHPlayerFragment))
                bookContainer.onClick(block = PlayerBackClickListener(this@WHPlayerFragment))
                previous15SecondsButton.onClick(block = PlayerPrevSeekClickListener(this@WHPlayerFragment))
                next15SecondsButton.onClick(block = PlayerNextSeekClickListener(this@WHPlayerFragment))
                timeOffContainer.onClick(block = PlayerTimeOffClickListener(this@WHPlayerFragment))
                speedContainer.onClick(block = PlayerVoiceSpeedClickListener(this@WHPlayerFragment))
                voiceContainer.onClick(block = PlayerVoiceClickListener(this@WHPlayerFragment))
                // Tapping the shelf button adds the book when bookInShelfLiveData is null or
                // false. Once it is true, the tap is ignored.
                shelfContainer.onClick {
                    if (viewModel.bookInShelfLiveData.value != true) {
                        AddBookInShelfClickHandler(this@WHPlayerFragment).invoke(it)
                    }
                }
                switchTranslateContainer.onClick(block = SwitchTranslateClickHandler(this@WHPlayerFragment))
                chapterContainer.onClick(block = CatalogueClickHandler(this@WHPlayerFragment))
                seekBar.listener = PlayerSeekBarCallback(this@WHPlayerFragment)
                //听书，一键开关是否支持中英文，这个字段没有返回字段为null
                if (BookHelper.isShowTranslateMode(book) != null) {
                    switchTranslateContainer.visibility = View.VISIBLE
                    secondLyricView.visibility = View.GONE
                } else {
                    switchTranslateContainer.visibility = View.GONE
                    secondLyricView.visibility = View.VISIBLE
                }
                // lyricView's bottom anchor is moved to whichever view is visible, at 8 dp above
                // the switch or 3 dp above the second lyric. The default set at 765 is the
                // second-lyric case, which would otherwise leave the lyric pinned to a view that
                // is GONE.
                if (switchTranslateContainer.visibility == View.VISIBLE) {
                    lyricView.modifyConstraintLayoutParam {
                        bottomToTop = switchTranslateContainer.id
                        bottomMargin = dip(8)
                    }
                } else {
                    lyricView.modifyConstraintLayoutParam {
                        bottomToTop = secondLyricView.id
                        bottomMargin = dip(3)
                    }
                }
            }
        }
        // Elements of loginStatusScope's coroutine context override lifecycleScope's own elements
        // for this coroutine.
        viewModel.albumInfoLiveData.observe(viewLifecycleOwner) { albumInfo ->
            lifecycleScope.launch(loginStatusScope.coroutineContext) {
                if (albumInfo == null) return@launch
                // A TTS album offers the resume prompt (ShowProgressPopupIfNeeded.kt).
                showProgressPopupIfNeeded(albumInfo)
                checkShowBgAlertTip()
            }
        }
        // A chapter list of 12 shows "12 集". A null or empty list shows "目录".
        viewModel.chapterListFlow.observe(viewLifecycleOwner) {
            val count = it?.size ?: 0
            if (count > 0) {
                chapterText.text = "$count 集"
            } else {
                chapterText.text = "目录"
            }
        }
        // The voice name goes through parseNumberToSpace before it is shown.
        viewModel.ttsVoiceLiveData.observe(viewLifecycleOwner) {
            voiceText.text = parseNumberToSpace(it.name)
        }
        viewModel.chapterNameLivaData.observe(viewLifecycleOwner) {
            chapterTitle.text = it
        }
        // Both branches build the same three-state icon and differ only in the drawable and label.
        // Disabled uses a copy at half alpha: 255 × 0.5 = 127.5, which rounds to 128. Pressed uses
        // a white-tinted copy, and anything else uses the plain icon. mutate() keeps the alpha
        // change off other drawables that share the same constant state. A StateListDrawable picks
        // the first matching entry, so the empty state set has to be added last or it would catch
        // every state.
        viewModel.bookInShelfLiveData.observe(viewLifecycleOwner) {
            if (it) {
                shelfText.text = "已加入"
                shelfIcon.apply {
                    // `!!` throws if the resource cannot be loaded.
                    val icon = Drawables.getDrawable(context, R.drawable.icon_player_book_in_shelf)!!
                    val iconWhite = Drawables.getDrawable(
                        context,
                        R.drawable.icon_player_book_in_shelf, android.R.color.white
                    )
                    val iconAlpha =
                        Drawables.getDrawable(context, R.drawable.icon_player_book_in_shelf)!!.mutate()
                    iconAlpha.alpha = (255 * 0.5).roundToInt()
                    val drawable = StateListDrawable()
                    drawable.addState(intArrayOf(-android.R.attr.state_enabled), iconAlpha)
                    drawable.addState(intArrayOf(android.R.attr.state_pressed), iconWhite)
                    drawable.addState(intArrayOf(), icon)
                    setImageDrawable(drawable)
                }
            } else {
                shelfText.text = "加入书架"
                shelfIcon.apply {
                    val icon =
                        Drawables.getDrawable(context, R.drawable.icon_player_added_bookshelf)!!
                    val iconWhite = Drawables.getDrawable(
                        context,
                        R.drawable.icon_player_added_bookshelf, android.R.color.white
                    )
                    val iconAlpha =
                        Drawables.getDrawable(context, R.drawable.icon_player_added_bookshelf)!!
                            .mutate()
                    iconAlpha.alpha = (255 * 0.5).roundToInt()
                    val drawable = StateListDrawable()
                    drawable.addState(intArrayOf(-android.R.attr.state_enabled), iconAlpha)
                    drawable.addState(intArrayOf(android.R.attr.state_pressed), iconWhite)
                    drawable.addState(intArrayOf(), icon)
                    setImageDrawable(drawable)
                }
            }
        }
        viewModel.playStatusLivaData.observe(viewLifecycleOwner) {
            // A status for a different book resets the button to the play icon, here with a black
            // pressed tint. Only the status for this book updates read time, the seek bar and the
            // play button.
            if (it.bookId != bookId) {
                playerIcon.apply {
                    val icon = Drawables.getDrawable(context, R.drawable.icon_player_play)!!
                    val iconWhite = Drawables.getDrawable(
                        context,
                        R.drawable.icon_player_play, com.tencent.qbar.R.color.black
                    )
                    val iconAlpha =
                        Drawables.getDrawable(context, R.drawable.icon_player_play)!!.mutate()
                    iconAlpha.alpha = (255 * 0.5).roundToInt()
                    val drawable = StateListDrawable()
                    drawable.addState(intArrayOf(-android.R.attr.state_enabled), iconAlpha)
                    drawable.addState(intArrayOf(android.R.attr.state_pressed), iconWhite)
                    drawable.addState(intArrayOf(), icon)
                    setImageDrawable(drawable)
                }
            } else {
                // Read time is updated with the status's album id, and updateReadTime returns
                // early when that id is empty.
                runOnMain {
                    updateReadTime(it.albumId)
                    // Seek bar and play button follow the status (PlayerStatusUpdater.kt).
                    PlayerStatusUpdater(it, this@WHPlayerFragment).invoke()
                }
            }
        }
        viewModel.ttsListenHistory.observe(viewLifecycleOwner) {
            // Progress is treated as a percentage of duration: with duration 600 and progress 25,
            // the thumb goes to 600 × 25 / 100 = 150. Both values are clamped at 0, and histories
            // with a negative duration are ignored.
            if (it != null && it.duration >= 0L) {
                seekBar.updateTime(
                    (it.duration * it.progress / 100).toLong().coerceAtLeast(0L),
                    it.duration.coerceAtLeast(0L)
                )
            }
        }
        viewModel.ttsPlayTranslate.observe(viewLifecycleOwner) {
            // A null value leaves the switch title unchanged. Only true or false change it.
            if (it == true) {
                switchTranslateTitle.text = "中文朗读"
            } else if (it == false) {
                switchTranslateTitle.text = "英文朗读"
            }
        }
    }

    /**
     * Maps a speed index to a dial angle, at 40° per unit below 1 and 20° per unit above it. For
     * example, 0.5 gives −20°, 1 gives 0°, 2 gives 20° and 3 gives 40°. While the icon is not yet
     * measured (width or height 0), the rotation is skipped and not retried here.
     */
    fun rotationSpeedFrontView(index: Float) {
        val rotation = (if (index > 1f) (index - 1) / 2 else index - 1) * 40
        if (speedFrontIcon.width > 0 && speedFrontIcon.height > 0) {
            speedFrontIcon.pivotX = speedFrontIcon.width * 0.5f
            // pivot sits slightly above the icon's bottom edge
            speedFrontIcon.pivotY = speedFrontIcon.height * 1.0f - dip(7.43f)
            speedFrontIcon.rotation = rotation
        }
    }

    /**
     * timeLeft is treated as seconds by the /60 and %60 arithmetic. overNinetyMinutes is true only
     * beyond exactly 90 minutes: 5400 gives mm 90 with remainder 0, so false; 5401 gives true;
     * 5460 gives mm 91, so true. Zero or negative time shows the plain "定时关闭" label instead of a
     * duration.
     */
    fun setTimeOffLeftTime(timeLeft: Long) {
        val mm = timeLeft / 60
        val overNinetyMinutes = mm > 90 || (mm == 90L && timeLeft % 60 > 0)
        if (timeLeft <= 0L) {
            timeOffText.text = "定时关闭"
        } else {
            timeOffText.text = timeLeft.secToDurationString(true, overNinetyMinutes)
        }
    }

    /**
     * Runs once per fragment, from the first onResume. It returns quietly on any failed guard:
     * empty bookId, no tips data, needTips false, book or chapter not found, an MP article book,
     * or a chapter that is not playable. Only when every guard passes is the popup shown.
     */
    suspend fun showProgressPopup() {
        if (bookId.isEmpty()) {
            logger.debug(WHPlayerFragment.TAG, "showProgressPopup: no book id")
            return
        }
        val tipsData = this@WHPlayerFragment.tipsData
        if (tipsData == null) {
            logger.debug(WHPlayerFragment.TAG, "showProgressPopup: no tips data")
            return
        }
        if (!tipsData.needTips) {
            logger.debug(WHPlayerFragment.TAG, "showProgressPopup: no need tips $tipsData")
            return
        }
        val book = ReadBookService.getBook(bookId) ?: return
        if (BookHelper.isMPArticleBook(book)) {
            return
        }
        val chapter =
            ReadBookService.getChapter(bookId, tipsData.fromChapterUid)
                ?: return

        if (!ReadBookService.isPlayable(chapter)) {
            logger.debug(
                WHPlayerFragment.TAG,
                "showProgressPopup: chapter not playable ${chapter.chapterIdx}-${chapter.chapterUid}-${chapter.title}"
            )
            return
        }
        logger.debug(WHPlayerFragment.TAG, "showProgressPopup: book show $tipsData")
        // View setup failures here are logged as warnings and swallowed, so the screen stays
        // usable without the popup.
        runCatching {
            // With tipsPage 12 the title gets " 第12页" appended. A page of 0 or below adds nothing.
            val pageTitle = if (tipsData.tipsPage > 0) " 第${tipsData.tipsPage}页" else ""
            val title = "${
                WRUIUtil.getUIChapterString(context, chapter, BookHelper.isEPUB(book))
            }$pageTitle"
            playFromCurrentSecondLine.text = title
            // Closing hides the popup and the alert tip together, and it does not change progress.
            playFromCurrentCloseIcon.onClick {
                playFromCurrentContainer.visibility = View.GONE
                alertTipsContainer.visibility = View.GONE
            }
            // Playing from here first hands fromChapterUid and fromCharPos to
            // viewModel.syncProgress, then hides both containers.
            playFromCurrentButtonContainer.onClick {
                viewModel.syncProgress(tipsData.fromChapterUid, tipsData.fromCharPos)
                playFromCurrentContainer.visibility = View.GONE
                alertTipsContainer.visibility = View.GONE
            }
            // The popup and the alert tip share the bottom area, so showing one hides the other.
            playFromCurrentContainer.visibility = View.VISIBLE
            alertTipsContainer.visibility = View.GONE
        }.onFailure {
            logger.warn(WHPlayerFragment.TAG, "showProgressPopup: tts play failed $tipsData", it)
        }
    }

    fun ttsOfflineToast(content: String, show: Boolean) {
        // Runs on the main thread because callers may be off it.
        runOnMain {
            if (show) {
                forceShowPlayTip = true
                alertTipsContent.text = content
                alertTipsContainer.visibility = View.VISIBLE
            } else {
                if (forceShowPlayTip) {
                    forceShowPlayTip = false
                    alertTipsContent.text = content
                    alertTipsContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun updateReadTime(albumId: String) {
        // The read-time update is fire-and-forget: an empty id returns, and the request runs on
        // the background scheduler.
        logger.debug(WHPlayerFragment.TAG, "updateReadTime: $albumId")
        if (albumId.isEmpty()) {
            return
        }
        // The album id is converted with albumIdAsBookId before the shelf call. onErrorResumeNext
        // swaps any error for an empty stream, so a failed update ends silently. The subscription
        // is not kept, so it is never cancelled from here.
        WRKotlinService.of(ShelfService::class.java)
            .updateShelfBookReadTime(albumId.albumIdAsBookId)
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext { Observable.empty() }
            .subscribe()
    }

    /**
     * A nested class, so it holds no implicit reference to the fragment; every use goes through
     * fragmentRef and tolerates the fragment being collected.
     */
    class PlayerFragmentStateWatcher(fragment: WHPlayerFragment) : AudioStateWatcher {
        val fragmentRef: WeakReference<WHPlayerFragment> = WeakReference(fragment)
        override fun onPlayStateChanged(
            audioItem: AudioItem?,
            bookId: String,
            audioId: String,
            state: Int
        ) {
            // State 8 is left out of the info log. Every other state is logged with its ids and
            // item.
            if (state != 8) {
                logger.info(TAG, "onPlayStateChanged: $bookId $audioId $state $audioItem")
            }
            // On states 1 and 3, the album id comes from the audio item when it is non-empty and
            // falls back to the bookId argument otherwise. With the fragment still alive, its read
            // time is updated and its state-flow job is cancelled.
            if (state == 1 || state == 3) {
                val albumId = audioItem?.albumId?.takeIf { it.isNotEmpty() } ?: bookId
                val fragment = fragmentRef.get()
                fragment?.updateReadTime(albumId)
                fragment?.stateFlowJob?.cancel()
            }
            // 9: playback completed
            if (state == 9) {
                // The return means completion never reaches refreshPlayState or the state-flow
                // collection below.
                val fragment = fragmentRef.get()
                fragment?.viewModel?.onComplete()
                return
            }
            // The view model reads the play status again (RefreshPlayState.kt), and the player's
            // own state flow is followed while it plays (UpdatePlayerStateCollection.kt).
            refreshPlayState(state, audioItem)
            loginStatusScope.updatePlayerStateCollection(this)
        }
    }

    override fun onCreateView(): View {
        // smallPadding and largePadding are both 8 dp. playBtnPadding is 12 − 8 = 4 dp. The
        // margins below subtract these paddings, so the visible glyph edges keep the intended gaps
        // while the touch areas stay larger.
        val smallPadding = context.dip(8)
        val tinyPadding = context.dip(5)
        val largePadding = context.dip(8)
        val closePadding = context.dip(8)
        val playBtnPadding = context.dip(12) - closePadding

        previousButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding)
        nextButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding)
        bookContainer.setPadding(largePadding, dip(5), largePadding, dip(5))
        chapterContainer.setPadding(largePadding, dip(5), largePadding, dip(5))
        timeOffContainer.setPadding(tinyPadding, tinyPadding, tinyPadding, tinyPadding)
        voiceContainer.setPadding(tinyPadding, tinyPadding, tinyPadding, tinyPadding)
        speedContainer.setPadding(tinyPadding, tinyPadding, tinyPadding, tinyPadding)
        shelfContainer.setPadding(tinyPadding, tinyPadding, tinyPadding, tinyPadding)
        previous15SecondsButton.setPadding(
            largePadding,
            largePadding,
            largePadding,
            largePadding
        )
        next15SecondsButton.setPadding(largePadding, largePadding, largePadding, largePadding)
        playFromCurrentCloseIcon.setPadding(closePadding, closePadding, closePadding, closePadding)
        playFromCurrentButtonContainer.setPadding(
            playBtnPadding,
            context.dip(8),
            playBtnPadding,
            context.dip(8)
        )
        // On small devices, half of 53 dp in pixels, divided as an integer. This is the visible
        // gap between the play button and its neighbours: previousButton's margin of progressMin −
        // 8 dp plus its 8 dp padding gives exactly progressMin.
        val progressMin = if (isSmallDevice(context)) dip(53) / 2 else dip(53)
        alertTipsContainer.addView(alertTipsContent, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            // Constrained on all four sides. constrainedWidth stops long text from overflowing the
            // 15 dp side margins, and a horizontal bias of 0 keeps the text to the left.
            alignParent4()
            constrainedWidth = true
            leftMargin = dip(15)
            rightMargin = dip(15)
            topMargin = dip(6)
            bottomMargin = dip(6)
            horizontalBias = 0f
        })
        playFromCurrentContainer.addView(playFromCurrentIcon, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            leftMargin = dip(12)
            topMargin = dip(10.5f)
            bottomMargin = dip(10.5f)
        })
        playFromCurrentContainer.addView(playFromCurrentCenterView, ConstraintLayout.LayoutParams(
            1,
            dip(1)
        ).apply {
            alignParentVer()
            leftToRight = playFromCurrentIcon.id
            leftMargin = dip(10)
        })
        playFromCurrentContainer.addView(playFromCurrentCloseIcon, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            alignParentVer()
            rightToRight = constraintParentId
            // 12 dp minus the icon's 8 dp padding gives 4 dp, so the visible close glyph sits 12
            // dp from the container edge.
            rightMargin = dip(12) - closePadding
        })
        // The button text is 24 dp tall and centred in its padded container; that container sits
        // directly left of the close icon.
        playFromCurrentButtonContainer.addView(playFromCurrentButton, ConstraintLayout.LayoutParams(
            wrapContent,
            dip(24)
        ).apply {
            alignParent4()
        })
        playFromCurrentContainer.addView(playFromCurrentButtonContainer, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            alignParentVer()
            rightToLeft = playFromCurrentCloseIcon.id
        })
        playFromCurrentContainer.addView(playFromCurrentFirstLine, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            leftToLeft = playFromCurrentCenterView.id
            bottomToTop = playFromCurrentCenterView.id
            rightToLeft = playFromCurrentButtonContainer.id
            constrainedWidth = true
            // 12 dp minus the button's 4 dp horizontal padding gives 8 dp, so the text stops 12 dp
            // short of the button label.
            rightMargin = dip(12) - playBtnPadding
            horizontalBias = 0f
        })
        playFromCurrentContainer.addView(playFromCurrentSecondLine, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            leftToLeft = playFromCurrentCenterView.id
            topToBottom = playFromCurrentCenterView.id
            rightToLeft = playFromCurrentButtonContainer.id
            constrainedWidth = true
            rightMargin = dip(12) - playBtnPadding
            horizontalBias = 0f
        })

        playerButton.addView(playerIcon, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            alignParent4()
        })
        // A 60 dp square, horizontally centred, 76 dp above the bottom. The skip buttons, book and
        // chapter entries, seek bar and everything above it hang off this button.
        container.addView(playerButton, ConstraintLayout.LayoutParams(dip(60), dip(60)).apply {
            alignParentHor()
            bottomToBottom = constraintParentId
            bottomMargin = dip(TTS_CLOSE_BTN_BOTTOM_MARGIN)
        })
        container.addView(previousButton, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            rightToLeft = playerButton.id
            topToTop = playerButton.id
            bottomToBottom = playerButton.id
            rightMargin = progressMin - smallPadding
        })
        container.addView(nextButton, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftToRight = playerButton.id
            topToTop = playerButton.id
            bottomToBottom = playerButton.id
            leftMargin = progressMin - smallPadding
        })
        bookContainer.addView(bookIcon, LinearLayout.LayoutParams(wrapContent, wrapContent))
        bookContainer.addView(bookText, LinearLayout.LayoutParams(wrapContent, wrapContent))
        container.addView(bookContainer, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            rightToLeft = previousButton.id
            topToTop = playerButton.id
            bottomToBottom = playerButton.id
            // Subtracts both the book entry's and the previous button's 8 dp paddings, so the
            // visible gap again equals progressMin.
            rightMargin = progressMin - largePadding - smallPadding
        })
        chapterContainer.addView(chapterIcon, LinearLayout.LayoutParams(wrapContent, wrapContent))
        chapterContainer.addView(chapterText, LinearLayout.LayoutParams(wrapContent, wrapContent))
        container.addView(
            chapterContainer,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToRight = nextButton.id
                topToTop = playerButton.id
                bottomToBottom = playerButton.id
                leftMargin = progressMin - largePadding - smallPadding
            })
        // Width 0 makes the popup fill the span from bookContainer's left to chapterContainer's
        // right. The alert tip below wraps its content within the same span and sits 17 dp up
        // instead of 11 dp.
        container.addView(
            playFromCurrentContainer,
            ConstraintLayout.LayoutParams(
                0, wrapContent
            ).apply {
                leftToLeft = bookContainer.id
                rightToRight = chapterContainer.id
                bottomToBottom = constraintParentId
                bottomMargin = dip(11)
                leftMargin = largePadding
                rightMargin = largePadding
                constrainedWidth = true
            })
        container.addView(
            alertTipsContainer,
            ConstraintLayout.LayoutParams(
                wrapContent, wrapContent
            ).apply {
                leftToLeft = bookContainer.id
                rightToRight = chapterContainer.id
                bottomToBottom = constraintParentId
                bottomMargin = dip(17)
                leftMargin = largePadding
                rightMargin = largePadding
                constrainedWidth = true
            })
        // The 15-second buttons sit at the outer edges of the book and chapter entries, vertically
        // centred on the seek bar.
        container.addView(
            previous15SecondsButton,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = bookContainer.id
                topToTop = seekBar.id
                bottomToBottom = seekBar.id
            })
        container.addView(
            next15SecondsButton,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                rightToRight = chapterContainer.id
                topToTop = seekBar.id
                bottomToBottom = seekBar.id
            })
        // The seek bar fills the space between the 15-second buttons, 52 dp above the play button.
        // Its side margins are 8 dp minus 8 dp padding, which is 0 with the current values.
        container.addView(seekBar, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            leftToRight = previous15SecondsButton.id
            rightToLeft = next15SecondsButton.id
            bottomToTop = playerButton.id
            bottomMargin = dip(52)
            leftMargin = dip(8) - largePadding
            rightMargin = dip(8) - largePadding
        })
        // The seek tip is centred above the seek bar, 2 dp up, with 8 dp side margins.
        container.addView(seekBarTips, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            bottomToTop = seekBar.id
            bottomMargin = dip(2)
            alignParentHor()
            leftMargin = dip(8)
            rightMargin = dip(8)
        })
        timeOffContainer.addView(timeOffIcon, LinearLayout.LayoutParams(wrapContent, wrapContent))
        timeOffContainer.addView(timeOffText, LinearLayout.LayoutParams(wrapContent, wrapContent))
        // timeOff, voice, speed and shelf link to each other both ways, forming one horizontal
        // chain from bookContainer's left to chapterContainer's right. ConstraintLayout reads the
        // chain style from the chain head, so CHAIN_SPREAD_INSIDE is set only here. The other
        // three align vertically to this container. The bottom margin is 52 − 8 = 44 dp.
        container.addView(
            timeOffContainer,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToLeft = bookContainer.id
                rightToLeft = voiceContainer.id
                bottomToTop = seekBar.id
                bottomMargin = dip(52) - largePadding
                horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
            })
        voiceContainer.addView(voiceIcon, LinearLayout.LayoutParams(wrapContent, wrapContent))
        voiceContainer.addView(voiceText, LinearLayout.LayoutParams(wrapContent, wrapContent))
        container.addView(
            voiceContainer,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToRight = timeOffContainer.id
                rightToLeft = speedContainer.id
                topToTop = timeOffContainer.id
                bottomToBottom = timeOffContainer.id
            })
        // speedIcon and speedFrontIcon are stacked at the same top-centre spot.
        // rotationSpeedFrontView turns only the front one, as a needle over the dial, and
        // speedText sits under the dial.
        speedContainer.addView(speedIcon, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        speedContainer.addView(speedFrontIcon, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        speedContainer.addView(speedText, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToBottom = speedIcon.id
        })
        container.addView(
            speedContainer,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToRight = voiceContainer.id
                rightToLeft = shelfContainer.id
                topToTop = timeOffContainer.id
                bottomToBottom = timeOffContainer.id
            })
        shelfContainer.addView(shelfIcon, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
        })
        shelfContainer.addView(fakeShelfText, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToBottom = shelfIcon.id
        })
        // shelfText is added after fakeShelfText, so it draws above it at the same position.
        shelfContainer.addView(shelfText, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToBottom = shelfIcon.id
        })
        container.addView(
            shelfContainer,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftToRight = speedContainer.id
                rightToRight = chapterContainer.id
                topToTop = timeOffContainer.id
                bottomToBottom = timeOffContainer.id
            })
        // The column is built bottom-up above the control row. First comes the second lyric line,
        // 17 − 5 = 12 dp up, or the translate switch in its place. Above those are the lyric, then
        // the chapter title, with the cover filling what remains.
        container.addView(
            secondLyricView,
            ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
                alignParentHor()
                leftToLeft = bookContainer.id
                rightToRight = chapterContainer.id
                bottomToTop = timeOffContainer.id
                bottomMargin = dip(17) - tinyPadding
                constrainedWidth = true
            })
        switchTranslateContainer.addView(
            switchTranslateTitle,
            LinearLayout.LayoutParams(wrapContent, wrapContent)
        )
        switchTranslateContainer.addView(
            switchTranslateIcon,
            LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                leftMargin = dip(4)
            }
        )

        // By default lyricView sits 3 dp above the second lyric line. The book observer repoints
        // it to the translate switch when that switch is visible.
        container.addView(lyricView, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            alignParentHor()
            leftToLeft = bookContainer.id
            rightToRight = chapterContainer.id
            bottomToTop = secondLyricView.id
            bottomMargin = dip(3)
            constrainedWidth = true
        })
        container.addView(
            switchTranslateContainer,
            ConstraintLayout.LayoutParams(
                wrapContent, wrapContent
            ).apply {
                alignParentHor()
                leftToLeft = bookContainer.id
                rightToRight = chapterContainer.id
                bottomToTop = timeOffContainer.id
                bottomMargin = dip(8)
                constrainedWidth = true
            })
        container.addView(
            chapterTitle,
            ConstraintLayout.LayoutParams(
                wrapContent, wrapContent
            ).apply {
                leftToLeft = bookContainer.id
                rightToRight = chapterContainer.id
                bottomToTop = lyricView.id
                bottomMargin = dip(6)
                constrainedWidth = true
            })
        // Height 0 stretches the cover between 24 dp below the top and 24 dp above the chapter
        // title, so the cover shrinks when the text below grows.
        container.addView(bookCoverView, ConstraintLayout.LayoutParams(
            wrapContent,
            0
        ).apply {
            alignParentHor()
            bottomToTop = chapterTitle.id
            topToTop = constraintParentId
            topMargin = dip(24)
            bottomMargin = dip(24)
        })
        // The back arrow uses the same three-state drawable as the other icons. backContainer's 20
        // dp margins around the arrow enlarge its touch area, and the container is pinned to the
        // top-left corner.
        backContainer.addView(AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            val icon = Drawables.getDrawable(context, R.drawable.icon_player_close_arrow)!!
            val iconWhite = Drawables.getDrawable(
                context,
                R.drawable.icon_player_close_arrow, android.R.color.white
            )
            val iconAlpha =
                Drawables.getDrawable(context, R.drawable.icon_player_close_arrow)!!.mutate()
            iconAlpha.alpha = (255 * 0.5).roundToInt()
            val drawable = StateListDrawable()
            drawable.addState(intArrayOf(-android.R.attr.state_enabled), iconAlpha)
            drawable.addState(intArrayOf(android.R.attr.state_pressed), iconWhite)
            drawable.addState(intArrayOf(), icon)
            setImageDrawable(drawable)
        }, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            alignParent4()
            val margin = dip(20)
            leftMargin = margin
            rightMargin = margin
            topMargin = margin
            bottomMargin = margin
        })
        container.addView(backContainer, ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            leftToLeft = constraintParentId
            topToTop = constraintParentId
        })
        return container
    }

    /**
     * Unbinds the same four objects bound in onCreate. Without this, the watchers would keep
     * receiving events after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Watchers.unbind(playerStatusWatcher)
        Watchers.unbind(timeOffWatcher)
        Watchers.unbind(speedWatcher)
        Watchers.unbind(this)
    }

    /**
     * Only the first resume may show the popup. viewModel.onUpdate runs on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            lifecycleScope.launch(loginStatusScope.coroutineContext) {
                showProgressPopup()
            }
        }
        viewModel.onUpdate()
    }

    /**
     * Lyrics for any other book are ignored. The text is set on the main thread, and a null lyric
     * leaves the view empty.
     */
    override fun updateLyric(bookId: String, lyric: String?) {
        if (this.bookId != bookId) {
            return
        }
        runOnMain {
            lyricView.text = lyric
        }
    }
}
