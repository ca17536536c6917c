/*
 * Shows a full-screen dictionary popup for a piece of selected text, with an encyclopedia entry, a
 * traditional/translated text switch and a bookstore search or matching book below the definition.
 * A caller sets readingBookId or mpReviewId, then calls setSearchText. That trims punctuation,
 * stores the word, draws a pending state, sets up the switch and starts query(). query() takes
 * either a network path (word lookup zipped with a store search by title) or a local lookup. Both
 * paths end on the main thread by setting queryFinished and calling renderQueryResult, which
 * redraws every result view from the shared result fields. Every click and exposure callback
 * reports to a different BusLog group, chosen by the host fragment's type and by whether an
 * underlined book is set.
 */
package com.tencent.calvaza.reader.plugin.dictionary

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.google.common.base.CharMatcher
import com.qmuiteam.qmui.exposure.simpleExposure
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIWrapContentScrollView
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.dictionary.local.DictionaryBaseResult
import com.tencent.calvaza.dictionary.net.DictionaryQueryResult
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.plugin.dictionary.cishu.WordSearch
import com.tencent.calvaza.reader.plugin.dictionary.cishu.WordSearchResult
import com.tencent.calvaza.reader.plugin.dictionary.view.BaiKeView
import com.tencent.calvaza.reader.plugin.dictionary.view.PopupDicView
import com.tencent.calvaza.reader.plugin.dictionary.view.StoreSearchView
import com.tencent.calvaza.reader.plugin.dictionary.view.TraditionalSwitchView
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.modifyConstraintLayoutParam
import org.jetbrains.anko.modifyFrameLayoutParams
import org.jetbrains.anko.modifyLinearLayoutParams
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * Bound to a host fragment whose context builds every view. fontSizeFollowReader is in pixels,
 * defaults to 17dp converted with that context, and is pushed to all four content views in
 * onCreateView.
 */
class DictionaryDialogFragment(
    private val fragment: CalvaZaFragment,
    private var fontSizeFollowReader: Int = fragment.context.dip(17f)
) : WRCloseDialogFragment<Unit>() {

    companion object {
        private const val TAG = "DictionaryDialogFragment"
    }

    /**
     * Taken from the host at construction, so views can be built before this dialog is attached.
     */
    private val mContext = fragment.context

    private lateinit var searchView: StoreSearchView

    /**
     * The generated id lets the scroll container constrain its bottom edge to this bar in
     * onCreateContentView.
     */
    private val mBottomBar: BottomBar by lazy {
        val bottomBar = BottomBar(mContext)
        bottomBar.id = QMUIViewHelper.generateViewId()
        bottomBar
    }

    /**
     * Passed to every report, to searchBookByTitle and to renderResult, where null becomes an
     * empty string.
     */
    var readingBookId: String? = null

    /**
     * Set from the book given to setSearchText and null when none is given. When non-empty,
     * reports go to the UnderlineBookPopupDic events instead of the MenuSearchPopupDic ones.
     */
    private var underlineBookId: String? = null

    /**
     * Only read for StoryDetailFragment hosts, where it is sent as "article_id:<id>" in each
     * report.
     */
    var mpReviewId: String? = null

    /**
     * Built on first use, which happens in setSearchText or onCreateContentView, whichever runs
     * first. Its log and exposure actions only report for BookFragment or StoryDetailFragment
     * hosts; any other host reports nothing.
     */
    private val popupDicView: PopupDicView by lazy {
        PopupDicView(mContext).apply {
            setLogAction {
                if (fragment is BookFragment) {
                    if (underlineBookId.isNullOrEmpty()) {
                        BusLog.MenuSearchPopupDic.click_menu_search_dictionary.report(readingBookId)
                    } else {
                        BusLog.UnderlineBookPopupDic.click_underline_book_dictionary.report(readingBookId, underlineBookId)
                    }
                } else if (fragment is StoryDetailFragment) {
                    BusLog.MpReading.dictionaryTurnPage.contentReport("article_id:${mpReviewId}")
                }
            }
            setExposureAction {
                if (fragment is BookFragment) {
                    if (underlineBookId.isNullOrEmpty()) {
                        BusLog.MenuSearchPopupDic.exposure_menu_search_dictionary.report(readingBookId)
                    } else {
                        BusLog.UnderlineBookPopupDic.exposure_underline_book_dictionary.report(readingBookId, underlineBookId)
                    }
                } else if (fragment is StoryDetailFragment) {
                    // For article hosts the exposure report is passed through simpleExposure with
                    // mpReviewId as its key, not called directly.
                    simpleExposure(key = mpReviewId) {
                        BusLog.MpReading.dictionaryExposure.contentReport("article_id:${mpReviewId}")
                    }

                }

            }
        }
    }

    /**
     * Stored trimmed; null until setSearchText has run, and passed on as an empty string where a
     * non-null value is needed.
     */
    private var searchText: String? = null
    private val mCompositeSubscription = CompositeSubscription()
    /**
     * Kept false from a text change until a query path delivers its result, so renderResult can
     * tell a pending lookup from a finished one.
     */
    private var queryFinished: Boolean = false  //  是否加载完成
    private var networkQueryResult: DictionaryQueryResult? = null
    private var localQueryResult: List<DictionaryBaseResult> = mutableListOf()
    /**
     * Filled by whichever query path ran; its baike field decides whether baiKeView is shown.
     */
    private var wordSearchResult: WordSearchResult? = null
    /**
     * Either preset by the caller (an underlined book) or filled by the network store search. It
     * is drawn in searchView and opened by its book click.
     */
    private var bookSearchResult: Book? = null

    private lateinit var rootContainer: QMUILinearLayout
    private lateinit var containerView: FlexboxLayout
    private lateinit var scrollContainer: QMUIWrapContentScrollView //  可滑动的容器
    private lateinit var baiKeView: BaiKeView
    /**
     * Built eagerly and hidden, so renderTraditional can run from setSearchText even before the
     * content view exists.
     */
    private val traditionalSwitchView: TraditionalSwitchView =
        TraditionalSwitchView(mContext).apply {
            id = QMUIViewHelper.generateViewId()
            visibility = View.GONE
        }

    /**
     * Runs after the dialog is dismissed and the search activity is started. It can only be
     * assigned through setOnGoSearch.
     */
    var onGoSearch: (() -> Unit)? = null
        private set

    fun setOnGoSearch(onGoSearch: (() -> Unit)?) {
        this.onGoSearch = onGoSearch
    }

    /**
     * Dismissal comes from the bottom bar's back button and from tapping outside the content
     * instead.
     */
    override fun showCloseButton(): Boolean = false

    /**
     * Does nothing while searchText is null. Otherwise it dismisses first, then opens the search
     * screen for the stored text, then notifies onGoSearch.
     */
    private fun goSearchWithStore() {
        searchText?.let {
            dismiss()
            val intent = CalvaZaFragmentActivity.createIntentForSearchFragment(mContext, it)
            mContext.startActivity(intent)
            onGoSearch?.invoke()
        }
    }

    /**
     * 查询本地词条
     */
    private fun queryLocal(word: String) {
        val startTime = System.currentTimeMillis()
        WRLog.log(Log.INFO, TAG, "query word from Local $searchText")
        // The local result arrives on the main thread, marks the query finished and redraws, the
        // same end state as the network path.
        Observable.just(WordSearch.queryLocal(word, null))
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { dataList ->
                val time = System.currentTimeMillis() - startTime
                WRLog.log(Log.INFO, TAG, "$word 本地查词所有内容 查词时间：${time}")
                wordSearchResult = dataList
                queryFinished = true
                renderQueryResult()
            }
    }

    /**
     * 联网查询词汇解释
     */
    private fun queryNetWork(word: String) {
        // Looks up the word's definition and encyclopedia entry for the network path.
        val searchWordAndBaike = WordSearch.searchWordAndBaike(ModuleContext.app.context, word)
        // The store search returns a map keyed by title, so the lookup by word picks out this
        // word's book. Any error becomes a null book, so the zip below still emits.
        val bookSearchObservable = ServiceHolder.storeSearchService().searchBookByTitle(listOf(word), readingBookId)
                .map {
                    it[word]
                }
                .onErrorResumeNext(Observable.just(null))
                .let {
                    bookSearchResult?.let { bookWillShow ->
                        Observable.just(bookWillShow)
                    } ?: it
                }
        // Emits one pair once both sources have emitted. An error in the word lookup goes to the
        // error branch, which still marks the query finished and redraws with whatever results are
        // already stored.
        val zipSubscription = Observable.zip(searchWordAndBaike, bookSearchObservable) { wordSearchFetcherData, book ->
            Pair(wordSearchFetcherData, book)
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    wordSearchResult = it?.first
                    bookSearchResult = it?.second
                    queryFinished = true
                    renderQueryResult()
                }, {
                    queryFinished = true
                    renderQueryResult()
                    WRLog.log(Log.ERROR, TAG, "queryNetWork failed", it)
                })
        // Kept in the composite so that a text change, which clears it, unsubscribes a lookup
        // still running for the old word.
        mCompositeSubscription.add(zipSubscription)
    }

    /**
     * Margins depend on screen width, so they are recomputed after the configuration changes, but
     * only once onCreateContentView has set both views.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (this::containerView.isInitialized && this::rootContainer.isInitialized) {
            refreshHorPadding()
        }
    }

    /**
     * Builds a full-screen constraint root. A scroll container sits between the top (60dp margin)
     * and the bottom bar. It holds a vertical list: popupDicView, then a flex column of
     * encyclopedia entry, traditional switch and store search view. The empty click handlers on
     * inner views keep taps from reaching the root's dismiss handler.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        mBottomBar.addButton(
            BottomBarButton.generateBackButton(mContext) {
                dismissAllowingStateLoss()
            },
            BottomBar.BottomBarButtonPosition.Left
        )
        return QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            // A tap on the backdrop around the content closes the dialog.
            onClick {
                dismissAllowingStateLoss()
            }
            scrollContainer = QMUIWrapContentScrollView(mContext).apply {
                id = QMUIViewHelper.generateViewId()
                isVerticalScrollBarEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
            }.also {
                // Registers the scroll view with the bottom bar's paging buttons.
                mBottomBar.addPagingButtonToScrollView(it)
            }
            rootContainer = QMUILinearLayout(mContext).apply {
                id = QMUIViewHelper.generateViewId()
                orientation = LinearLayout.VERTICAL
                // The definition view gets a minimum height of 181dp, and its parent gets 30dp of
                // bottom padding under it.
                popupDicView.run {
                    minimumHeight = this@apply.dip(181)
                    this@apply.setPadding(0, 0, 0, this@apply.dip(30))
                    onClick { }
                    this@apply.addView(this, LinearLayout.LayoutParams(matchParent, wrapContent))
                }

                // Column direction (set in setContainerOrientation) stacks the children in the
                // order they are added: encyclopedia, switch, store search.
                containerView = ankoView({ FlexboxLayout(it) }, 0) {
                    onClick { }
                    layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                        topMargin = dip(12)
                    }
                    baiKeView = ankoView({ BaiKeView(it) }, 0) {
                        visibility = View.GONE
                        layoutParams = FlexboxLayout.LayoutParams(matchParent, wrapContent)
                    }
                    // The switch was built in the field initializer, so it is added here rather
                    // than created.
                    addView(traditionalSwitchView, FlexboxLayout.LayoutParams(matchParent, wrapContent))
                    searchView = ankoView({ StoreSearchView(it) }, 0) {
                        visibility = View.GONE
                        setSearchClick {
                            goSearchWithStore()
                            if (fragment is BookFragment) {
                                if (underlineBookId.isNullOrEmpty()) {
                                    BusLog.MenuSearchPopupDic.click_menu_search_bookstore.report(readingBookId)
                                } else {
                                    BusLog.UnderlineBookPopupDic.click_underline_book_bookstore.report(readingBookId, underlineBookId)
                                }
                            } else if (fragment is StoryDetailFragment) {
                                BusLog.MpReading.searchBookstoreClick.contentReport("article_id:${mpReviewId}")
                            }
                        }

                        setOnSearchShow {
                            if (fragment is BookFragment) {
                                if (underlineBookId.isNullOrEmpty()) {
                                    BusLog.MenuSearchPopupDic.exposure_menu_search_bookstore.report(readingBookId)
                                } else {
                                    BusLog.UnderlineBookPopupDic.exposure_underline_book_bookstore.report(readingBookId, underlineBookId)
                                }
                            } else if (fragment is StoryDetailFragment) {
                                BusLog.MpReading.searchBookstoreExposure.contentReport("article_id:${mpReviewId}")
                            }
                        }

                        setBookClick {
                            bookSearchResult?.let { book ->
                                BookEntrance.gotoBookReadFragment(
                                    fragment,
                                    book.bookId,
                                    book.type
                                )
                                if (fragment is BookFragment) {
                                    if (underlineBookId.isNullOrEmpty()) {
                                        BusLog.MenuSearchPopupDic.click_menu_search_book.report(readingBookId)
                                    } else {
                                        BusLog.UnderlineBookPopupDic.click_underline_book_book.report(readingBookId, underlineBookId)
                                    }
                                } else if (fragment is StoryDetailFragment) {
                                    BusLog.MpReading.searchBookClick.contentReport("article_id:${mpReviewId}")
                                }
                            }
                        }

                        setOnBookShow {
                            if (fragment is BookFragment) {
                                if (underlineBookId.isNullOrEmpty()) {
                                    BusLog.MenuSearchPopupDic.exposure_menu_search_book.report(readingBookId)
                                } else {
                                    BusLog.UnderlineBookPopupDic.exposure_underline_book_book.report(readingBookId, underlineBookId)
                                }
                            } else if (fragment is StoryDetailFragment) {
                                BusLog.MpReading.searchBookExposure.contentReport("article_id:${mpReviewId}")
                            }
                        }

                        layoutParams = FlexboxLayout.LayoutParams(matchParent, wrapContent)
                    }
                }
                // Must come after all three children are added, because it edits their layout
                // params.
                setContainerOrientation()
            }

            scrollContainer.addView(rootContainer, FrameLayout.LayoutParams(matchParent, wrapContent))
            // A height of 0 with top and bottom constraints makes the scroll container fill the
            // space between the parent top and the bottom bar.
            addView(scrollContainer, ConstraintLayout.LayoutParams(matchParent, 0).also {
                it.alignParentHor()
                it.topToTop = constraintParentId
                it.bottomToTop = mBottomBar.id
            })
            mBottomBar.minimumHeight = rootContainer.context.dimen(com.tencent.qbar.R.dimen.bottombar_height)
            // The empty handler keeps taps on the bar from reaching the root's dismiss handler.
            mBottomBar.onClick {  }
            addView(mBottomBar, ConstraintLayout.LayoutParams(matchParent, wrapContent).also {
                it.alignParentHor()
                it.bottomToBottom = constraintParentId
            })
            refreshHorPadding()
        }
    }

    /**
     * Small devices that are not e-ink launchers get a fixed 16dp side margin. All others center a
     * column of 560dp (large devices) or 400dp: (screen width − column width) / 2, at least 10dp.
     * At density 2, a 1440px screen gives (1440 − 800) / 2 = 320px per side. A 720px screen gives
     * −40, which is raised to 20px.
     */
    private fun refreshHorPadding() {
        val leftRightMargin = if (isSmallDevice(resources) && !ModuleContext.isEinkLauncher()) {
            dip(16)
        } else {
            val viewWidth = if (isLargeDevice(resources)) {
                dip(560)
            } else {
                dip(400)
            }
            ((QMUIDisplayHelper.getScreenWidth(requireContext()) - viewWidth) / 2).coerceAtLeast(dip(10))
        }
        scrollContainer.modifyConstraintLayoutParam {
            rightMargin = leftRightMargin
            leftMargin = leftRightMargin
            topMargin = dip(60)
        }

    }

    /**
     * Forces the dialog's containers to fill the screen with a white background and top gravity,
     * then applies the reader font size. The lateinit baiKeView and searchView must already be set
     * here, so the content view has to be built by this point.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        mContainerView.run {
            backgroundColor = Color.WHITE
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).also {
                it.height = matchParent
                it.width = matchParent
            }
        }
        mContainerWrapper.run {
            (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP
            modifyFrameLayoutParams {
                width = matchParent
                height = matchParent
            }
        }
        mFirstContentContainer.modifyLinearLayoutParams {
            width = matchParent
            height = matchParent
        }
        popupDicView.updateFontSize(fontSizeFollowReader.toFloat())
        baiKeView.updateFontSize(fontSizeFollowReader.toFloat())
        traditionalSwitchView.updateFontSize(fontSizeFollowReader.toFloat())
        searchView.updateFontSize(fontSizeFollowReader.toFloat())
        return view
    }

    /**
     * The network state decides the path once per call. A null searchText is queried as an empty
     * string.
     */
    fun query() {
        val netWorkConnected = NetworkUtil.isNetworkConnected()
        if (netWorkConnected) {
            WRLog.log(Log.INFO, TAG, "query word from NetWork $searchText")
            queryNetWork(searchText ?: "")
        } else {
            WRLog.log(Log.INFO, TAG, "query word from Local $searchText")
            queryLocal(searchText ?: "")
        }
    }

    /**
     * trimFrom strips these ASCII and full-width marks only from both ends, not from inside the
     * text. For example, "(word)." becomes "word", and "a,b" is left as is.
     */
    private val charMatcher: CharMatcher by lazy {
        CharMatcher.anyOf(".。,，:：;：!！?？-'\"‘’“”「[《」]》`·()（）{}~|<>")
    }

    /**
     * Public entry point that starts a lookup. Because underlineBookId comes from the book
     * argument, omitting the book also switches reporting back to the menu-search events.
     */
    fun setSearchText(searchText: String, bookSearchResult: Book? = null, actionHandler: PageViewActionDelegate? = null) {
        //  如果 searchText 去除标点符号后, 它的 string 都是空字符串的话, 那就使用原始的 searchText 好了
        val afterTrimPun = charMatcher.trimFrom(searchText).takeIf { s -> s.isNotEmpty() } ?: searchText
        this.setSearchText(afterTrimPun)
        // Keeps the caller's book so that queryNetWork shows it instead of searching the store.
        this.bookSearchResult = bookSearchResult
        underlineBookId = bookSearchResult?.bookId
        // Draws the word with no result yet, then sets up the switch, before the lookup starts.
        renderSearchText()
        renderTraditional(actionHandler)
        query()
    }

    /**
     * Redraws every result view from the shared fields. The unguarded baiKeView access requires
     * the content view to be built already; searchView is checked before use. Without an
     * encyclopedia entry, that view is hidden.
     */
    private fun renderQueryResult() {
        popupDicView.renderResult(searchText ?: "", queryFinished, wordSearchResult, readingBookId ?: "")
        wordSearchResult?.baike?.let {
            baiKeView.render(searchText, it, {
                if (fragment is BookFragment) {
                    if (underlineBookId.isNullOrEmpty()) {
                        BusLog.MenuSearchPopupDic.click_menu_search_baike.report(readingBookId)
                    } else {
                        BusLog.UnderlineBookPopupDic.click_underline_book_baike.report(readingBookId, underlineBookId)
                    }
                } else if (fragment is StoryDetailFragment) {
                    BusLog.MpReading.baikeClick.contentReport("article_id:${mpReviewId}")
                }
            }, {
                if (fragment is BookFragment) {
                    if (underlineBookId.isNullOrEmpty()) {
                        BusLog.MenuSearchPopupDic.exposure_menu_search_baike.report(readingBookId)
                    } else {
                        BusLog.UnderlineBookPopupDic.exposure_underline_book_baike.report(readingBookId, underlineBookId)
                    }
                } else if (fragment is StoryDetailFragment) {
                    BusLog.MpReading.baikeExposure.contentReport("article_id:${mpReviewId}")
                }
            })
        } ?: run {
            baiKeView.visibility = View.GONE
        }

        if (this::searchView.isInitialized) {
            searchView.render(bookSearchResult)
        }
    }

    /**
     * Compares the incoming untrimmed text with the stored trimmed one, so " word " differs from a
     * stored "word" and resets again. A reset cancels pending subscriptions and clears the results
     * and bookSearchResult. The same text resets nothing and keeps earlier results.
     */
    private fun setSearchText(searchText: String?) {
        if (this.searchText != searchText) {
            this.searchText = searchText?.trim()
            queryFinished = false
            mCompositeSubscription.clear()
            networkQueryResult = null
            localQueryResult = mutableListOf()
            bookSearchResult = null
        }
    }

    /**
     * Shows the word with queryFinished false and no result, as a pending state before the lookup
     * completes.
     */
    private fun renderSearchText() {
        popupDicView.renderResult(searchText ?: "", false, null, readingBookId ?: "")
    }

    /**
     * The mode comes from the handler's book and is looked up with null when there is no handler.
     * Both traditional modes show the switch with the same click, which toggles translation
     * through the handler and closes the dialog; only the flag passed to render differs. Any other
     * mode hides the switch.
     */
    private fun renderTraditional(actionHandler: PageViewActionDelegate?) {
        val showingTranslateMode = TranslateHelper.showingTranslateMode(actionHandler?.book)
        if (showingTranslateMode == TranslateMode.TRADITION_SHOW_TRANSLATE) {
            traditionalSwitchView.visibility = View.VISIBLE
            traditionalSwitchView.render(false)
            traditionalSwitchView.onClick {
                actionHandler?.handleTranslateButtonClick(true, true)
                dismissAllowingStateLoss()
            }

        } else if (showingTranslateMode == TranslateMode.TRADITION_HIDE_TRANSLATE) {
            traditionalSwitchView.visibility = View.VISIBLE
            traditionalSwitchView.render(true)
            traditionalSwitchView.onClick {
                actionHandler?.handleTranslateButtonClick(true, true)
                dismissAllowingStateLoss()
            }
        } else {
            traditionalSwitchView.visibility = View.GONE
        }
    }

    /**
     * Stacks the flex children in a column aligned to the start edge. The encyclopedia and switch
     * views get a 12dp bottom gap and no right margin; searchView keeps the params it was given.
     */
    private fun setContainerOrientation() {
        val margin = dip(12)
        containerView.run {
            flexDirection = FlexDirection.COLUMN
            alignItems = AlignItems.FLEX_START
            (baiKeView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.rightMargin = 0
                it.bottomMargin = margin
            }
            (traditionalSwitchView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.rightMargin = 0
                it.bottomMargin = margin
            }
        }
    }

}
