package com.tencent.calvaza.book.fragment;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import com.qmuiteam.qmui.widget.dialog.QMUIBaseDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapterservice.model.ChapterService;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReaderLifecycle;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo;
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.payservice.domain.InfiniteResult;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.layout.PaintManager;
import com.tencent.calvaza.reader.plugin.PluginLifecycle;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.ChapterIndexInterface;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.store.domain.BookContentInfo;
import com.tencent.calvaza.tts.TTSSetting;
import com.tencent.calvaza.tts.model.TTSBag;
import com.tencent.calvaza.tts.model.TTSBookBag;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.ValidateHelper;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.rxutilies.WRDataFuture;
import java.util.Arrays;
import kotlin.ranges.IntRange;
import moai.core.watcher.Watchers;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Reader screen that listens to many watchers. It enters ReaderLifecycle in subscribe and exits it
 * in unsubscribed, with mBookId filtering events that belong to other books.
 */
public class BookFragment extends BaseBookFragment implements ReviewWatcher,
        BookVersionUpdateWatcher,
        ChapterPriceChangeWatcher,
        SegmentServiceStateWatcher,
        QuickJumpWatcher,
        FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher,
        ProgressReportNotify,
        ReaderWatcher,
        ReviewPluginWatcher, ThemeChangeWatcher,
        OfflineDownloadWatcher,
        ReviewAddWatcher,
        OfflineWatcher,
        BookAuthorFlyleafWatcher,
        MemberShipPresenter.MemberShipViewInf,
        BookChapterUpdateWatcher,
        AddShelfWatcher,
        FullScreenAction,
        PopCurrentFragmentWatcher,
        NetworkChangedWatcher,
        BookTranslateModeChangedWatcher,
        TTSReaderHighLightWatcher,
        TTSReaderWatcher {

    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();

    private boolean mAutoLockScreen;
    protected boolean mVolumeKeyIntercept;

    private MemberShipReceiveFragment memberShipDialog;
    private QMUITipDialog mTipDialog;

    private AutoRead mAutoRead;

    protected BaseReaderLayout mReaderLayout;
    private WRReaderCursor mReaderCursor;
    protected String mBookId;
    protected ReadConfigInterface mConfig;

    private ProgressReportStrategy progressReporter;
    private final BookPosition mBookPosition;

    private WRDataFuture<Boolean> inMyShelf;

    private InfiniteResult mInfiniteResult;
    private BookFrom bookFrom;
    private IntRange lastHighlight = null;
    /**
     * Integer.MIN_VALUE together with a null lastHighlight means no highlight is recorded.
     * ttsTurnToPos always resets the two together.
     */
    private int lastHighlightChapterUid = Integer.MIN_VALUE;

    private BookContentInfo mSearchInfo;
    private boolean restoreProgress = true;
    private boolean downloadRestoreProgress = true;

    private String mQuoteBestMarkId;

    private String mQuoteVid;

    private boolean mIsEnTypeface = false;

    protected final ReaderStorage storage;
    private final ChapterService chapterService;

    @Override
    public void popMyself() {
        mActionHandler.popbackFragment();
    }

    @Override
    public void readerWindowFocus(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            mAutoRead.checkResumeAutoRead(256);
        } else {
            mAutoRead.checkPauseAutoRead(256);
        }
    }

    @Override
    public void refreshBookAuthorFlyleaf(@NonNull String bookId) {

        // Callbacks for other books are ignored. mBookId must already be set, because equals is
        // called on it.
        if (!mBookId.equals(bookId)) {
            return;
        }

        // Book info is refreshed first so the relayout sees it. Passing false keeps the current
        // progress.
        updateBookInfo(false);
        relayout(false);
    }

    @Override
    public int refreshData() {

        AccountSettingManager settingManager = AccountSettingManager.Companion.getInstance();
        mVolumeKeyIntercept = true;
        // Auto lock applies only when the setting is on and auto reading has not been started.
        mAutoLockScreen = settingManager.getAutolockWhenReading() && !mActionHandler.isStartAutoReading();
        keepScreenOn();

        return 0;
    }

    @Override
    public void relayout(boolean forceRestoreProgress) {
        // Only a forced restore reloads the extra data before the data-set change is requested.
        if (forceRestoreProgress) {
            loadExtra();
        }

        mReaderLayout.getPageContainer().requestDataSetChange(mOnRequestDataSetChanged);
    }

    @Override
    public void report() {
        progressReporter.saveLastReadAndReport(mBookPosition.clone());
    }

    public void setBookFrom(BookFrom bookFrom) {
        this.bookFrom = bookFrom;
        // Only the Shelf source presets inMyShelf to a future that yields true without asking.
        // Other sources leave inMyShelf as it was.
        if (bookFrom == BookFrom.Shelf) {
            inMyShelf = new WRDataFuture<Boolean>() {
                @NotNull
                @Override
                protected Observable<Boolean> init() {
                    return Observable.just(true);
                }
            };
            checkInShelfStateChanged(true);
        }
    }

    protected void setHighLightPosition(PageView pageView, String bookId, int chapterUid, int[] highlightPosition) {
        if (pageView == null) {
            return;
        }
        Page page = pageView.getPage();
        // The highlight is cleared when the page belongs to another book or chapter, so old
        // offsets never draw on the wrong page.
        if (!bookId.equals(page.getBookId()) || chapterUid != page.getChapterUid()) {
            page.setHighlightPosition(null);
        } else {
            page.setHighlightPosition(highlightPosition);
        }
    }

    public void setQuoteBestMarkId(String bestMarkId) {
        this.mQuoteBestMarkId = bestMarkId;
    }

    public void setQuoteVid(String quoteVid) {
        this.mQuoteVid = quoteVid;
    }

    public void setSearchInfo(BookContentInfo mSearchInfo) {
        this.mSearchInfo = mSearchInfo;
        // A search jump turns off all three restore flags so the search position is not
        // overwritten by saved progress. mConfig must be set before this call.
        restoreProgress = false;
        downloadRestoreProgress = false;
        mConfig.setNeedRestoreProgress(false);
    }

    protected void setTextTypeAndSize(boolean enTypeFace) {
        mIsEnTypeface = enTypeFace;
        // Both branches read the same font size. Only the font name and the boolean passed to all
        // three calls differ.
        if (mIsEnTypeface) {
            PaintManager.INSTANCE.setTypeface(storage.getSetting().getEnFontName(), true);
            PaintManager.INSTANCE.setTextSizeLevel(storage.getSetting().getFontSize(), true);
            FontTypeManager.getInstance().setCurrentTextTypeface(storage.getSetting().getEnFontName(), true);
        } else {
            PaintManager.INSTANCE.setTypeface(storage.getSetting().getFontName(), false);
            PaintManager.INSTANCE.setTextSizeLevel(storage.getSetting().getFontSize(), false);
            FontTypeManager.getInstance().setCurrentTextTypeface(storage.getSetting().getFontName(), false);
        }
    }

    public void showMemberShipDialog(MemberShipReceiveFragment.Type type) {
        MemberShipReceiveFragment dialog = new MemberShipReceiveFragment(type);
        dialog.setInfiniteResult(mInfiniteResult);
        // The infinite result goes to one dialog only. A later dialog gets null unless a new
        // result is stored.
        mInfiniteResult = null;
        dialog.show(getBaseFragmentActivity())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(op -> {
                    // Open takes no action. Right and Cancel both dismiss.
                    switch (op) {
                        case Open:
                            break;

                        case Right:
                            dialog.dismiss();
                            break;

                        case Cancel:
                            dialog.dismiss();
                            break;
                    }
                });
        memberShipDialog = dialog;
    }

    @Override
    public void stopTTSHighlight(@NonNull TTSBag bag) {
        // Only book bags for this book trigger a redraw. lastHighlight is left as it is.
        if (!(bag instanceof TTSBookBag)) {
            return;
        }
        TTSBookBag bookBag = (TTSBookBag) bag;
        String bookId = bookBag.getBookId();
        if (!bookId.equals(mBookId)) {
            return;
        }
        int chapterUid = bookBag.getChapterUid();
        WRLog.log(Log.DEBUG, getTAG(), "stopTTSHighlight, bookId:" + bookId + ", chapterUid:" + chapterUid);
        BasePageContainer pageContainer = getPageContainer();
        pageContainer.reDrawChildren();
    }

    @Override
    protected void subscribe(@NonNull CompositeSubscription subscription) {
        Watchers.of(ReaderLifecycle.class).enterReader(this, mBookId);
        PluginLifecycle.INSTANCE.enterReader(this, mBookId);
        refreshBookPaidState();
    }

    @Override
    public void toggleMemberShipLoading(boolean isShow, int resId) {
        if (isShow) {
            // Any existing tip dialog is dismissed before a new one is built, so at most one
            // loading dialog is shown.
            toggleMemberShipLoading(false, 0);
            QMUITipDialog dialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getResources().getString(resId))
                    .create();
            dialog.show();
            mTipDialog = dialog;

        } else {
            QMUIBaseDialog dialog = mTipDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void ttsHighlight(@NonNull TTSBag ttsBag, @NonNull IntRange highlight) {
        if (!mConfig.getAllowTts()) {
            return;
        }
        if (!(ttsBag instanceof TTSBookBag)) {
            return;
        }
        if (!TTSSetting.getInstance().isPlaying()) {
            return;
        }
        TTSBookBag bookBag = (TTSBookBag) ttsBag;
        String bookId = bookBag.getBookId();
        if (!bookId.equals(mBookId)) {
            return;
        }
        int chapterUid = bookBag.getChapterUid();
        WRLog.log(Log.DEBUG, getTAG(),
                "ttsHighlight, bookId:" + bookId + ", chapterUid:" + chapterUid + ", highlight:" + highlight);
        BasePageContainer pageContainer = getPageContainer();
        // In vertical scroll mode, page adds the head virtual pages, and lastPage is passed
        // through addHeaderPageIfNeeded, so both count in the same index space. For example, with
        // 2 head pages and the position on page 5, page is 7.
        if (pageContainer.isVerticalScroll()) {
            int highLightEndUiPos = highlight.getLast();
            int page = mReaderCursor.getHeadVirtualPages() +
                    mReaderCursor.getPageWithChapterAtLocalPosition(chapterUid, bookBag.getChapterPosInChar());
            int lastPage = VirtualPage.Companion.addHeaderPageIfNeeded(mReaderCursor,
                    getPageContainer().getLastPage(), mConfig);
            WRLog.log(Log.DEBUG, getTAG(), "ttsHighlight, page:" + page + ", lastPage:" + lastPage);
            // Three cases: the highlight is on the last page shown, on the page right after it, or
            // further ahead, which needs a jump.
            if (page == lastPage) {
                View lastPageView = getPageContainer().getLastView();
                if (lastPageView instanceof PageView) {
                    PageView pageView = (PageView) lastPageView;
                    // Bottom edge of the visible area, in the page's own coordinates below
                    int screenBottom = getPageContainerRealScrollY() + pageContainer.getHeight();
                    int localY = screenBottom - pageView.getTop();
                    int charPos = pageView.getPage().getCharPosBeforeY(localY);
                    // getCharPosBeforeY returns -1 when nothing matches. The page's own posInChar
                    // is used instead.
                    if (charPos == -1) {
                        charPos = pageView.getPage().posInChar();
                    }
                    // The highlighted text runs past the bottom of the screen: scroll it into view
                    if (highLightEndUiPos > charPos) {
                        if (isTtsHighLightInScreen()) {
                            // The scroll is at least half the container height. With a height of
                            // 1000 and 300 px of page below the screen, it scrolls 500. With 700
                            // px below, it scrolls 700.
                            int distance = Math.max(pageView.getTop() + pageView.getHeight() - screenBottom, pageContainer.getHeight() / 2);
                            pageContainer.smoothScrollBy(distance, false);
                            WRLog.log(Log.DEBUG, getTAG(), "ttsHighlight, smoothScrollBy dy:" + distance);
                        }
                    }
                }
            } else if (page == lastPage + 1) {
                if (isTtsHighLightInScreen() || isPageAlignParentBottom(pageContainer.getLastView())) {
                    pageContainer.smoothScrollBy(pageContainer.getHeight(), false);
                    WRLog.log(Log.DEBUG, getTAG(), "ttsHighlight, smoothScrollBy height:" + pageContainer.getHeight());
                }
            } else if (page > lastPage + 1) {
                if (isTtsHighLightInScreen()) {
                    // The TTS position is a UI position. It is converted to a data position before
                    // a BookPosition is built from it.
                    int dataPosInChar = mReaderCursor.uiPos2dataPosInChar(chapterUid, bookBag.getChapterPosInChar());
                    BookPosition position = mBookPosition.convertFormPos(chapterUid, dataPosInChar);
                    turnToChapterAtPositionAndInvalidate(position, true);
                }
            }
        } else {
            int uiCharPos;
            ChapterIndexInterface WRChapter = mReaderCursor.getChapterIndex(chapterUid);
            // A turn position left by the previous call for a cross-page highlight takes priority
            // over the highlight start. It is reset to -1 after use below.
            int turnCharPos = ttsBag.getTurnCharPos();
            if (turnCharPos != -1) {
                uiCharPos = ttsBag.getTurnCharPos();
            } else {
                uiCharPos = highlight.getFirst();
            }
            if (WRChapter != null) {
                uiCharPos = WRChapter.charPos2htmlPos(uiCharPos);
            }
            if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                // A relayout is forced when the chapter still needs typesetting or the highlight
                // is at the chapter start.
                if (mReaderCursor.isChapterNeedTypeSetting(chapterUid) || uiCharPos == 0) {
                    relayout(false);
                }
            }
            ttsBag.setTurnCharPos(-1);
            int[] visiblePageOffsets = getPageContainer().getVisiblePages();

            int highLightStartPage = mReaderCursor.getPageWithChapterAtLocalPosition(chapterUid, highlight.getFirst());
            int highLightEndPage = mReaderCursor.getPageWithChapterAtLocalPosition(chapterUid, highlight.getLast());
            WRLog.log(Log.INFO, getTAG(), "ttsHighlight highLightStartPage:" + highLightStartPage +
                    " uiPos:" + uiCharPos + " highLightEndPage:" + highLightEndPage
                    + " visiblePage:" + Arrays.toString(visiblePageOffsets)
                    + " text:" + bookBag.getText());
            // Turn the page when the end of the highlight is not visible
            if (!mActionHandler.isFullScreenWriteModeOpen()) {
                // The page turns only when the end page is off screen and either the start page is
                // visible or isTtsHighLightInScreen is true.
                if (!isArrayContainValue(visiblePageOffsets, highLightEndPage) && (isArrayContainValue(visiblePageOffsets, highLightStartPage) || isTtsHighLightInScreen())) {
                    int page = turnToChapterAtPositionAndInvalidate(mBookPosition.convertFormPos(chapterUid, uiCharPos), false);
                    if (!VirtualPage.Companion.isVirtualViewPage(page)) {
                        // The highlight spans into the next page: turn there next time
                        int nextPageStartPos = mReaderCursor.pageInterval(page + 1)[0];
                        // Only a highlight that strictly straddles the next page start is
                        // recorded. For 980..1020 with the next page at 1000, turnCharPos becomes
                        // 1000. A highlight ending exactly at 1000 is not recorded.
                        if (highlight.getFirst() < nextPageStartPos && highlight.getLast() > nextPageStartPos) {
                            WRLog.log(Log.INFO, getTAG(), "ttsHighlight cross page charPos:" + nextPageStartPos);
                            ttsBag.setTurnCharPos(nextPageStartPos);
                        }
                    }
                }
            }
        }
        // ttsTurnToPos reads this to decide whether the jump lands on an edge of the current
        // highlight.
        lastHighlight = highlight;
        lastHighlightChapterUid = chapterUid;
        pageContainer.reDrawChildren();
    }

    @Override
    public void ttsTurnToPos(String bookId, int chapterUid, int charPos) {
        if (!mConfig.getAllowTts()) {
            return;
        }
        if (!mBookId.equals(bookId)) {
            return;
        }
        WRLog.log(Log.DEBUG, getTAG(), "ttsTurnToPage, bookId:" + bookId + ", chapterUid:" + chapterUid + ", charPos:" + charPos);
        // The recorded highlight is kept only when the target, converted to a UI position, equals
        // its first or last character in the same chapter.
        if (lastHighlightChapterUid != chapterUid || lastHighlight == null) {
            lastHighlight = null;
            lastHighlightChapterUid = Integer.MIN_VALUE;
        } else {
            int uiPos = mReaderCursor.dataPos2UiPosInChar(chapterUid, charPos);
            if (lastHighlight.getFirst() != uiPos && lastHighlight.getLast() != uiPos) {
                lastHighlight = null;
                lastHighlightChapterUid = Integer.MIN_VALUE;
            }
        }
        BookPosition newPosition = mBookPosition.convertFormPos(chapterUid, charPos);
        turnToChapterAtPositionAndInvalidate(newPosition, true);
    }

    /**
     * Moves the reading position to the given chapter position and loads chapters if needed.
     *
     * @param chapterPos position to move to
     * @return page index to show
     */
    protected int turnToChapterAtPosition(BookPosition chapterPos) {
        // Only a debug assertion; the logic does not change.
        if (chapterPos.isJumpToUndefineChapter()) {
            BasePageContainer layout = mReaderLayout.getPageContainer();

            ValidateHelper.assertInDebug(
                    String.format("moveCursorToChapter error logic bookId[%s]", mBookId)
                    , layout.findFirstVisiblePageInfo().getPage() != -1001);
        }

        // -1 means no page has been resolved yet.
        int page = -1;

        // Only the jump flags of chapterPos are read. The position itself comes from
        // mBookPosition, which the last-read path overwrites with stored progress after handing
        // that progress to the reporter.
        if (chapterPos.isJumpToLastRead()) {
            BookProgressInfo progress = storage.getLastRead(mBookId);

            progressReporter.recordLastReadProgress(progress);
            WRLog.log(Log.INFO, getTAG(), "local progressInfo:" + progress);
            mBookPosition.convertFromLocalProgress(progress);
        }

        if (mBookPosition.isFirstVirtualChapter()) {
            // With no pages, page becomes 0. The page != -1 check below then lets the first
            // chapter be downloaded.
            if (mReaderCursor.pageCount() == 0) {
                page = 0;
            }
            VirtualPage viewPage = null;
            // A chapter uid of -1 maps to the cover. Otherwise the virtual page for real page 1 is
            // tried.
            if (mBookPosition.getChapterUid() == -1) {
                viewPage = VirtualPage.BOOK_COVER;
            } else {
                viewPage = VirtualPage.Companion.real2page(mReaderCursor, 1);
            }
            WRLog.log(Log.DEBUG, getTAG(), "mChapterUid: " + mBookPosition.getChapterUid()
                    + " viewPage: " + page + " virtual:" + viewPage);
            if (viewPage != null && viewPage.canShow(mReaderCursor)) {
                mBookPosition.convertFromVirtualPage(viewPage);
            } else {
                // If the virtual page cannot be shown, the position falls back to the first
                // chapter batch.
                Chapter firstChapterBatch = mReaderCursor.getChapterBatch(-1);
                if (firstChapterBatch != null) {
                    mBookPosition.convertFromChapter(firstChapterBatch);
                } else if (page != -1) {
                    downloadChapter(-1);
                }
            }
        }

        if (VirtualPage.isVirtualUid(mBookPosition.getChapterUid())) {
            page = VirtualPage.Companion.uid2view(mBookPosition.getChapterUid());
        }
        if (WRReaderCursorImpl.isRealChapterUid(mBookPosition.getChapterUid())) {
            // A real uid is resolved only once chapters are loaded. Otherwise page stays as set
            // above.
            if (mReaderCursor.chapters().size() > 0) {
                mBookPosition.tryFixInvalidUid(mReaderCursor);
                page = mReaderCursor.getPageWithChapterAtPosition(mBookPosition);
            }
        }

        // No chapters yet: fall back to the first page
        if (page < 0) {
            // Negative virtual view pages are kept. Other negatives become 0 only when no chapters
            // exist.
            if (!VirtualPage.Companion.isVirtualViewPage(page) && mReaderCursor.chapters().size() == 0) {
                page = 0;
            }
        }

        int uid = mBookPosition.getChapterUid();
        if (uid == -1 ||
                WRReaderCursorImpl.isRealChapterUid(uid) ||
                VirtualPage.isVirtualUid(uid)) {
            // Virtual uids load chapter -1. Real uids load their own chapter. If nothing needs
            // loading but batches exist without chapters, the chapter list is synced.
            if (VirtualPage.isVirtualUid(uid)) {
                if (checkLoadChapter(-1)) {
                    downloadChapter(-1);
                }

            } else if (checkLoadChapter(uid)) {
                downloadChapter(uid);

            } else if (mReaderCursor.chapters().isEmpty() && mReaderCursor.getChapterBatchs().size() > 0) {
                chapterService.syncChapterList(mBookId);
            }
        }
        WRLog.log(Log.DEBUG, getTAG(), String.format("moveCursorToChapter chapterPos[%s]" +
                        ", curChapterUid[%d], page[%d]", mBookPosition.toString(),
                mReaderLayout.getPageContainer().getCurrentChapterUid(), page));
        return page;
    }

    // Returns -2147453648 when the position cannot be shown
    protected int turnToChapterAtPositionAndInvalidate(BookPosition chapterPos, boolean drawLog) {
        int pageIndex = turnToChapterAtPosition(chapterPos);
        // At this point mBookPosition has already been changed, even when the result is rejected.
        if (VirtualPage.isVirtualUid(chapterPos.getChapterUid())) {
            VirtualPage v = VirtualPage.uid(chapterPos.getChapterUid());
            if (!v.canShow(mReaderCursor)) {
                return -2147453648;
            }
        }
        // Only non-negative indexes or virtual view pages are turned to.
        if (pageIndex >= 0 || VirtualPage.isVirtualViewPage(pageIndex)) {
            WRLog.log(Log.INFO, getTAG(), String.format("turnToPage page[%d], uid[%s]", pageIndex, chapterPos.toString()));
            // drawLog is passed on as the smoothScroll argument.
            turnToPageAtOffset(pageIndex, drawLog);
        } else {
            return -2147453648;
        }
        return pageIndex;
    }

    protected void turnToPageAtOffset(int pageIndex, boolean smoothScroll) {
        // Callers pass indexes without the header page. The header adjustment is applied only
        // here.
        pageIndex = VirtualPage.addHeaderPageIfNeeded(mReaderCursor, pageIndex, mConfig);
        mReaderLayout.getPageContainer().turnToPageAtOffset(pageIndex, mBookPosition.getPageOffset(), smoothScroll);
    }

    @Override
    protected void unsubscribed() {
        Watchers.of(ReaderLifecycle.class).exitReader(this, mBookId);
    }

}
