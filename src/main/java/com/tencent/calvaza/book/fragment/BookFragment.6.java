package com.tencent.calvaza.book.fragment;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.book.OnceInReader;
import com.tencent.calvaza.book.domain.ReaderTips;
import com.tencent.calvaza.book.domain.ReaderTranslateTrialStatus;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.model.ContentSearchResultListInterface;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapterservice.model.ChapterList;
import com.tencent.calvaza.chapterservice.model.ChapterService;
import com.tencent.calvaza.commonexception.ChapterFileException;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.kvDomain.generate.KVAutoRead;
import com.tencent.calvaza.membercardservice.model.MemberCardServiceKt;
import com.tencent.calvaza.membership.fragment.MemberShipDialogOperation;
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment;
import com.tencent.calvaza.model.customize.BookFoot;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.view.ReaderSearchView;
import com.tencent.calvaza.reader.container.viewmodel.BestBookMarkViewModel;
import com.tencent.calvaza.reader.container.viewmodel.MyReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.ReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.TranslateViewModel;
import com.tencent.calvaza.reader.container.viewmodel.UnderlineViewModel;
import com.tencent.calvaza.reader.container.viewmodel.VirtualPageViewModel;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRQuoteReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.ChapterSegmenter;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.scheduler.WRSchedulersKt;
import com.tencent.calvaza.shelfservice.model.ShelfServiceKt;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewServiceKt;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.store.domain.BookContentInfo;
import com.tencent.calvaza.translate.TraditionalErrorCheck;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.RepaintInfo;
import com.tencent.calvaza.util.ScreenRepaintHelper;
import com.tencent.calvaza.util.WRLog;
import java.util.Arrays;
import java.util.List;
import moai.core.utilities.string.StringExtention;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BookFragment extends BaseBookFragment
        implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher,
        SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {
    private AutoRead mAutoRead;
    private BestBookMarkViewModel mBestBookMarkViewModel;
    private ChapterSegmenter mChapterSegmenter;
    private MyReviewViewModel mMyReviewViewModel;
    private String mQuoteBestMarkId;
    private WRReaderCursor mReaderCursor;
    protected BaseReaderLayout mReaderLayout;
    private ReviewViewModel mReviewViewModel;
    private TranslateViewModel mTranslateViewModel;
    private UnderlineViewModel mUnderlineViewModel;
    private VirtualPageViewModel mVirtualPageViewModel;
    private boolean currentRetypeSetting = false;
    private boolean isChapterListLoaded = false;
    private boolean mShowBestBookMarkLine = false;
    private OnceInReader mOnceInReader = new OnceInReader<>(hashCode());
    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();
    protected String mBookId;
    private final BookPosition mBookPosition;
    protected final ReaderStorage storage;
    private final BookService bookService;
    private final ChapterService chapterService;
    protected ReadConfigInterface mConfig;
    protected final Book mBook;
    private final BookExtra mBookExtra;
    protected String mQuoteReviewId;
    private String mQuoteVid;
    private String mQuoteRange;

    /**
     * Turns the failure into FALSE so the merged load in loadOnce still completes.
     */
    private Observable onSyncExtraFailed(Throwable th) {
        WRLog.log(6, getTAG(), "sync extra failed", th);
        return Observable.just(Boolean.FALSE);
    }

    private void onPageDataFetched(Boolean bool) {
        // Relayout happens only when page data was fetched.
        if (bool) {
            relayout(false);
        } else {
            WRLog.log(6, getTAG(), "fetch recommend books failed");
        }
    }

    private void onLoadOnceCompleted() {
        checkToAutoBuyFreeChapters();
        TraditionalErrorCheck.INSTANCE.checkTraditionalLossZeroPacket(this.mBookId);
    }

    private void onReaderTipsReady(ReaderTips readerTips) {
        // Null tips are ignored. The top tips check also needs a cursor and a loaded batch for the
        // current chapter.
        if (readerTips != null) {
            onReaderTipSynced(readerTips);
            WRReaderCursor wRReaderCursor = this.mReaderCursor;
            if (wRReaderCursor != null) {
                Chapter chapterBatch = wRReaderCursor.getChapterBatch(getCurrentChapterUid());
                if (chapterBatch != null) {
                    checkReaderTopTips(chapterBatch);
                }
            }
        }
    }

    /**
     * The argument is ignored. It only carries the save into the background chain.
     */
    private Object saveBookInBackground(Integer num) {
        BookServiceKt.bookService().saveBook(this.mBook);
        return null;
    }

    private void onAutoPaySettingChanged(Boolean booleanValue) {
        // Auto pay is stored as 1 or 0. The book is saved off the main thread.
        this.mBook.setIsAutoPay(booleanValue.booleanValue() ? 1 : 0);
        WRSchedulersKt.simpleBackgroundSubscribe(Observable.just(Integer.valueOf(1))
                .map(num -> saveBookInBackground(num)), null);
    }

    private void refreshReviewAndUnderlines(Integer num) {
        WRLog.log(3, getTAG(), "refreshUnderlines : " + this.mBookId);
        this.mUnderlineViewModel.refreshUnderlines(num);
        this.mReviewViewModel.refreshChapterData(num);
        this.mMyReviewViewModel.refreshChapterData(num);
    }

    private void relayoutOnChapterUpdate() {
        relayout(false);
    }

    private void relayoutIfChapterListUpdated(ChapterList chapterList) {
        if (chapterList != null && chapterList.hasUpdate()) {
            relayout(false);
        }
    }

    private void segmentChapter(Integer num) {
        this.mChapterSegmenter.segment(num);
    }

    private void applyTranslateMode(String str, boolean z, boolean z2, boolean z3) {
        // A no-op until the reader layout exists.
        if (this.mReaderLayout == null) {
            return;
        }
        // Events for other books are ignored.
        if (str.equals(this.mBookId)) {
            if (z) {
                onStyleChange(true);
            }
            // The trial status must be set before the translate status is refetched below.
            if (z2 && z3) {
                this.mTranslateViewModel.setTrialTranslateMode(ReaderTranslateTrialStatus.OPEN);
            }
            if (z2) {
                this.mTranslateViewModel.clearTranslateStatus();
                this.mTranslateViewModel.fetchTranslateStatus();
                this.mTranslateViewModel.checkCurrentTranslate();
                return;
            }
            // Translate turned off: the status is cleared and the tip hidden without refetching.
            this.mTranslateViewModel.clearTranslateStatus();
            this.mReaderLayout.hideReaderTranslateTipView();
        }
    }

    private void onPreloadNextChapterFailed(Throwable th) {
        WRLog.log(3, getTAG(), "preloadNextChapter fail:" + th);
    }

    private void onPreloadNextChapterCompleted(boolean z, int i) {
        if (z) {
            checkTypeSetting(i);
        }
    }

    private static Boolean ignoreRetypeResult(Integer num) {
        return Boolean.FALSE;
    }

    private void onReTypeSettingFailed(int i, Throwable th) {
        WRLog.log(6, getTAG(), "reTypeSetting", th);
        // Only ChapterFileException counts toward the cursor's per-chapter failure count. Other
        // errors are just logged.
        if (th instanceof ChapterFileException) {
            this.mReaderCursor.incCountOfChapterFileFailed(i);
        }
    }

    private Observable reTypeSettChapter(int i, Boolean bool) {
        Chapter chapterBatch = this.mReaderCursor.getChapterBatch(i);
        return this.bookService.reTypeSetting(chapterBatch, this.mBook, this.storage, this.mConfig)
                .map(num -> ignoreRetypeResult(num))
                .doOnError(th -> onReTypeSettingFailed(i, th))
                .onErrorResumeNext(Observable.just(bool));
    }

    private void resetCurrentRetypeSetting() {
        this.currentRetypeSetting = false;
    }

    // Logs whether any of the given chapters still needs typesetting, then relays out.
    private void onReTypeSettingChecked(int[] iArr, boolean z, Boolean bool) {
        // TRUE reloads the whole cursor and skips the typesetting scan and relayout.
        if (bool) {
            reloadCursor(true);
            return;
        }
        boolean z2 = false;
        int length = iArr.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            int i2 = iArr[i];
            // Uids that are not real chapter uids are skipped. The scan stops at the first chapter
            // still needing typesetting.
            if (WRReaderCursorImpl.isRealChapterUid(i2) && this.mReaderCursor.isChapterNeedTypeSetting(i2)) {
                z2 = true;
                break;
            }
            i++;
        }
        boolean isArrayUnion = isArrayUnion(iArr, getVisibleRealChapter());
        WRLog.log(4, getTAG(), String.format("reTypeSettingChapters 1: uid %s, retyping[%b] isChapterMatched:%b currentRetypeSetting:%b", Arrays.toString(iArr), Boolean.valueOf(z2), Boolean.valueOf(isArrayUnion), Boolean.valueOf(this.currentRetypeSetting)));
        // Only z decides how to relayout. The scan results above feed the log line alone.
        relayout(z);
    }

    private Observable onMemberCardFromFootChecked(BookFoot bookFoot, Boolean bool) {
        if (bool) {
            // Type 0 is set and saved before the member card summary syncs.
            bookFoot.setType(0);
            this.mBookExtra.setBookfoot(bookFoot);
            BookServiceKt.bookService().saveBookExtra(this.mBookExtra);
            return MemberCardServiceKt.memberCardService().syncMemberCardSummary("reader", 1);
        }
        // Emits null so the outer chain keeps going when the check is false.
        return Observable.just(null);
    }

    private Boolean queryNormalBookPaid() throws Exception {
        return PayServiceKt.payService().isNormalBookPaid(this.mBookId);
    }

    private void updateBookPaidState(Boolean bool) {
        // The top bar is notified only when the paid flag actually changes.
        if (this.mReaderLayout != null && this.mBook != null && this.mBook.getPaid() != bool.booleanValue()) {
            this.mBook.setPaid(bool);
            this.mReaderLayout.notifyActionFrameTopBarChanged();
        }
    }

    private Boolean queryBookInMyShelf() throws Exception {
        return ShelfServiceKt.shelfService().isBookInMyShelf(this.mBookId);
    }

    private void onShelfStateChecked(Boolean bool) {
        checkInShelfStateChanged(bool.booleanValue());
        if (this.mReaderLayout != null) {
            this.mReaderLayout.notifyActionFrameTopBarChanged();
        }
    }

    private void notifyDataSetChangedWithHeader(Action1<Integer> action1, int i) {
        if (action1 != null) {
            action1.call(Integer.valueOf(i));
        }
        // The action runs before the container is told to change. The index passes through
        // addHeaderPageIfNeeded, so a header page can be added in front.
        getPageContainer().notifyDataSetChanged(VirtualPage.Companion.addHeaderPageIfNeeded(this.mReaderCursor, i, this.mConfig));
    }

    private void handleMemberShipDialogOperation(MemberShipReceiveFragment memberShipReceiveFragment, MemberShipDialogOperation memberShipDialogOperation) {
        // Types 0, 1 and 2 are handled. Any other type does nothing.
        switch (memberShipDialogOperation.getType()) {
            case 0:
                getMemberShipPresenter().receiveMemberShip();
                return;
            case 1:
                memberShipReceiveFragment.dismiss();
                return;
            case 2:
                dismissMemberShipDialog();
                return;
            default:
                return;
        }
    }

    private void showSearchResultTips(String str, ContentSearchResultListInterface contentSearchResultListInterface) {
        if (contentSearchResultListInterface != null) {
            // Nothing is shown when the result list is null.
            this.mReaderLayout.setSearchResult(str, contentSearchResultListInterface.getSearchCount());
            this.mReaderLayout.showResultTipsView();
        }
    }

    private void markChapterListLoaded(ChapterList chapterList) {
        this.isChapterListLoaded = true;
    }

    private Observable loadChapterInfoIfNeeded(Boolean bool) {
        // Loads only when bool is TRUE. Marking the list as loaded stops loadOnce from loading it
        // again.
        return bool ? loadChapterInfo().doOnNext(chapterList -> markChapterListLoaded(chapterList)) : Observable.just(null);
    }

    private Observable locateContentPosition(BookContentInfo bookContentInfo, ChapterList chapterList) {
        return this.bookService.contentLocatePos(this.mBookId, bookContentInfo);
    }

    private void showContentSearchLocation(String str, ContentSearchResultInterface contentSearchResultInterface) {
        ReaderSearchView searchTipView = this.mReaderLayout.getSearchTipView();
        // With no tip view the count is 0.
        int mCount = searchTipView != null ? searchTipView.getMCount() : 0;
        if (contentSearchResultInterface != null) {
            // An empty chapter list is reloaded before the result is shown, so the jump has
            // chapters to land on.
            if (this.mReaderCursor.chapters().size() == 0) {
                reloadCursor(true);
            }
            WRLog.log(4, getTAG(), "locate search info: " + contentSearchResultInterface + " count:" + mCount);
            this.mActionHandler.showContentSearchResult(contentSearchResultInterface, str, mCount);
        }
    }

    private ReviewWithExtra fetchQuoteReview() throws Exception {
        return SingleReviewServiceKt.singleReviewService().getReviewWithoutRelated(this.mQuoteReviewId);
    }

    private void applyQuoteReview(Review review) {
        if (review == null) {
            return;
        }
        this.mQuoteRange = review.getRange();
        // A null or empty range becomes "" and leaves the char position as it was.
        if (Strings.isNullOrEmpty(this.mQuoteRange)) {
            this.mQuoteRange = "";
        } else {
            // The range is "start-end", and only the start is used. For "120-340" the char
            // position becomes 120. A non-numeric start makes parseInt throw.
            String[] split = this.mQuoteRange.split("-");
            this.mBookPosition.setCharPos(Integer.parseInt(split[0]));
        }
        this.mQuoteVid = review.getAuthor().getUserVid();
        // Only a quote cursor takes the quote range. Other cursor types ignore it.
        if (this.mReaderCursor instanceof WRQuoteReaderCursor) {
            ((WRQuoteReaderCursor) this.mReaderCursor).setQuoteRange(this.mBookPosition.getChapterUid(), this.mQuoteRange);
        }
    }

    private Observable onBookUpdatedForQuote(Object obj) {
        // Pay info is refreshed only on a book cursor.
        if (this.mReaderCursor instanceof WRBookReaderCursor) {
            updateBookInfo(false);
            ((WRBookReaderCursor) this.mReaderCursor).updateBookPayInfo(this.mBook);
        }
        // With no quote review id, null is emitted so the chain still continues.
        if (StringExtention.isBlank(this.mQuoteReviewId)) {
            return Observable.just(null);
        }
        return Observable.fromCallable(() -> fetchQuoteReview())
                .doOnNext(review -> applyQuoteReview(review));
    }

    private void applyBookPositionChange(int i, int i2) {
        // Order matters here. Caches and chapter info are cleared and the cursor reloaded before
        // the position is converted and looked up, so the page lookup runs against the updated
        // book.
        this.mReaderCursor.clearInnerCache();
        this.mReaderCursor.clearChapterInfo();
        reloadCursor(false);
        this.mReaderCursor.setBookUpdated();
        // The position is converted from the old (i, i2) pair before the target page is computed
        // from it.
        this.mBookPosition.convertFormPos(i, i2);
        requestDataSetChange(null, this.mReaderCursor.getPageWithChapterAtPosition(BookPosition.create(this.mBookPosition.getChapterUid(), this.mBookPosition.getCharPos())), false);
        turnToChapterAtPositionAndInvalidate(this.mBookPosition, false);
    }

    private void syncChapterReviews(Integer num) {
        // Uids that are not real chapter uids get no review sync.
        if (WRReaderCursorImpl.isRealChapterUid(num)) {
            this.mReviewViewModel.syncChapterReviewList(num);
            this.mMyReviewViewModel.refreshChapterData(num);
        }
    }

    private void loadDefault() {
        // The best bookmark line is set only when it is enabled.
        if (this.mShowBestBookMarkLine) {
            this.mBestBookMarkViewModel.setLineBestBookMarkId(this.mQuoteBestMarkId);
        }
        ScreenRepaintHelper.INSTANCE.repaintEveryThing(new RepaintInfo(1500L));
    }

    private void loadExtra() {
        loadOnce();
        WRLog.log(4, getTAG(), String.format("syncBookExtra bookId[%s]", this.mBookId));
    }

    private void loadOnce() {
        List list = Lists.newLinkedList();
        // The shelf time is updated only when the config asks for it.
        if (this.mConfig.getNeedUpdateShelfTime()) {
            ShelfServiceKt.shelfService().updateBookTime(this.mBookId, true);
        }
        list.add(loadBookInfo().doOnNext(pair -> onBookInfoLoaded(pair)).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(pair -> onBookInfoObserved(pair)));
        // The chapter list loads only once per fragment. The reading position is recorded before
        // the load starts, so it reflects what was visible before the list changes.
        if (!this.isChapterListLoaded) {
            this.mBookPosition.recordReadingPosition(getFirstVisiblePosition());
            list.add(loadChapterInfo().doOnNext(chapterList -> onChapterListLoaded(chapterList)));
        }
        // A failed extra sync becomes a FALSE item, so it never blocks onLoadOnceCompleted.
        list.add(Observable.fromCallable(() -> syncBookExtraInBackground())
                .onErrorResumeNext(th -> onSyncExtraFailed(th)));
        list.add(this.mVirtualPageViewModel.loadAndFetchPageData(this).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(bool -> onPageDataFetched(bool)));
        // mergeDelayError lets every load run to the end even if one fails, and any error is then
        // swallowed. doOnCompleted sits before onErrorResumeNext, so onLoadOnceCompleted runs only
        // when no merged source errored.
        Observable.mergeDelayError(list).doOnCompleted(() -> onLoadOnceCompleted())
                .onErrorResumeNext(Observable.empty()).subscribeOn(WRSchedulers.background()).compose(this.mOnceInReader).subscribe();
    }

    private void onMemberShipFreeObtainBookSuccess() {
        afterPaid();
    }

    private void onMemberShipReceiveSuccess() {
        // The current dialog is dismissed before a new type may be shown for the same book.
        dismissMemberShipDialog();
        MemberShipReceiveFragment.Type show = MemberShipReceiveFragment.Type.Companion.getShowDialogType(this.mBook);
        if (show != null) {
            showMemberShipDialog(show);
        }
        afterMemberCardChanged();
    }

    /**
     * In vertical layout, auto read is only checked for stopping. This happens only with color
     * index 0 and never on a head virtual page.
     */
    private void pageInfoChanged(final int i) {
        if (this.mConfig.isLayoutVertically()) {
            if ((this.mAutoRead.isPause() || this.mAutoRead.isReading()) && new KVAutoRead().getColorIndex() == 0
                    && !VirtualPage.Companion.isHeadVirtualUid(i)) {
                this.mAutoRead.checkNeedStop(i, getPageContainer().isScrolling());
            }
            return;
        }
        if (this.mAutoRead.isPause() || this.mAutoRead.isReading()) {
            // Posted so the first visible char position is read after the current layout pass.
            this.mReaderLayout.post(new Runnable() {
                @Override
                public void run() {
                    CharPosition position = BookFragment.invokeGetFirstVisibleCharPos(BookFragment.this);
                    // In the same chapter, auto read resumes from the first visible char.
                    // Otherwise it starts the chapter at position 0.
                    if (position.getChapterUid() == i) {
                        BookFragment.getAutoRead2(BookFragment.this).turnToNewPage(i, position.getPosition());
                    } else {
                        BookFragment.getAutoRead2(BookFragment.this).turnToNewPage(i, 0);
                    }
                }
            });
        }
    }

    private void preloadNextChapter(int i, boolean z) {
        WRLog.log(4, getTAG(), "preloadNextChapter:" + i + " reTypeSetting:" + z);
        // A chapter is downloaded only if the cursor says it needs it. Typesetting is then checked
        // only after the download completes and only when z is set. Download errors are logged and
        // swallowed.
        if (this.mReaderCursor.isChapterNeedDownload(i)) {
            this.chapterService.loadChapter(this.mBookId, i, null, false).subscribeOn(WRSchedulers.preload()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                    .doOnError(th -> onPreloadNextChapterFailed(th))
                    .doOnCompleted(() -> onPreloadNextChapterCompleted(z, i))
                    .onErrorResumeNext(Observable.empty()).subscribe();
        } else if (z) {
            checkTypeSetting(i);
        }
    }
}
