package com.tencent.calvaza.book.fragment;
import android.content.DialogInterface;
import android.util.Log;
import com.google.common.base.Strings;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.model.DownloadProcessException;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookdownloadservice.exception.BookVersionUpdateException;
import com.tencent.calvaza.bookdownloadservice.exception.NeedPayException;
import com.tencent.calvaza.bookdownloadservice.exception.WxExpiredAutoBuyFailedException;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.model.BookHelper;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapter.domain.ChapterListInterface;
import com.tencent.calvaza.chapter.domain.Loading;
import com.tencent.calvaza.chapter.domain.LoadingProgress;
import com.tencent.calvaza.chapterservice.model.ChapterList;
import com.tencent.calvaza.chapterservice.model.ChapterService;
import com.tencent.calvaza.commonexception.BookSoldoutException;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.kolreviewservice.model.KOLReviewService;
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo;
import com.tencent.calvaza.membercardservice.domain.MemberCardInfo;
import com.tencent.calvaza.membercardservice.model.MemberCardServiceKt;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.qr.fragment.QRMemCardDialogFragment;
import com.tencent.calvaza.reader.container.extra.BookmarkActionImpl;
import com.tencent.calvaza.reader.container.pageview.recommendpage.LastPageViewModel;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.viewmodel.BestBookMarkViewModel;
import com.tencent.calvaza.reader.container.viewmodel.NoteViewModel;
import com.tencent.calvaza.reader.container.viewmodel.RecommendViewModel;
import com.tencent.calvaza.reader.container.viewmodel.ReviewViewModel;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.reportservice.model.ReportServiceKt;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.CommonKotlinExpandKt;
import com.tencent.calvaza.util.WRLog;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import moai.core.utilities.appstate.AppStatuses;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher,
        ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher,
        ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher,
        OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher,
        FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher,
        TTSReaderHighLightWatcher, TTSReaderWatcher {

    private final AtomicBoolean mIsInit = new AtomicBoolean(false);
    private boolean chapterListChanged = false;
    private boolean restoreProgress = true;
    private boolean downloadRestoreProgress = true;
    private boolean isChapterListLoaded = false;
    protected String mBookId;
    protected final ReaderStorage storage;
    protected ReadConfigInterface mConfig;
    protected final Book mBook;

    private NoteViewModel mNoteViewModel;
    private BookmarkActionImpl mBookmarkAction;
    private ReviewViewModel mReviewViewModel;
    private RecommendViewModel mRecommendViewModel;
    private LastPageViewModel mLastPageViewModel;
    private BestBookMarkViewModel mBestBookMarkViewModel;

    protected int mQuoteChapterUid;
    private String mQuoteVid;

    private final ChapterService chapterService;
    private final BookService bookService;
    private final BookPosition mBookPosition;
    private WRReaderCursor mReaderCursor;
    protected BaseReaderLayout mReaderLayout;

    /**
     * A chapterUid of -1 does nothing. Every other case clears the loading flag and records the
     * failure kind on the cursor, so the page container can redraw the matching page.
     */
    private void handleChapterDownloadError(int chapterUid, Throwable e) {
        if (chapterUid != -1) {
            mReaderCursor.setChapterLoading(chapterUid, false);
            mReaderCursor.clearWxExpiredAutoBuyFailedToLoad(chapterUid);
            if (e instanceof NeedPayException) {
                mReaderCursor.clearChapterFailedToLoad(chapterUid);
                // The |= keeps a change already flagged by checkChapterAndRequestProgress instead
                // of overwriting it with false.
                chapterListChanged |= handleNeedPayError((NeedPayException) e);
            } else if (e instanceof BookSoldoutException) {
                // Only real chapter uids get their failure count cleared, while the sold-out
                // counter is bumped for any uid.
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                    mReaderCursor.clearChapterFailedToLoad(chapterUid);
                }
                mReaderCursor.incChapterUidSoldOut(chapterUid);
                getPageContainer().notifyDataSetInvalidated();
            } else if (e instanceof BookVersionUpdateException) {
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                    mReaderCursor.incCountOfChapterFailedToLoad(chapterUid);
                }
                getPageContainer().notifyDataSetInvalidated();
            } else if (e instanceof WxExpiredAutoBuyFailedException) {
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                    mReaderCursor.incCountOfWxExpiredAutoBuyFailedToLoad(chapterUid);
                }
                getPageContainer().notifyDataSetInvalidated();
            } else {
                WRLog.log(Log.DEBUG, getTAG(), "downloadChapters:" + e.getMessage());
                if (WRReaderCursorImpl.isRealChapterUid(chapterUid) &&
                        (!BookHelper.INSTANCE.isUploadedBook(mBookId) || mReaderCursor.isChapterNeedDownload(chapterUid))) {
                    Chapter chapter = mReaderCursor.getChapter(chapterUid);
                    // When offline and the chapter cannot be read, it is shown as a pay page
                    // instead of a retryable failure. A buy-unit book shows the whole-book price;
                    // otherwise the chapter price is shown.
                    if (!NetworkUtil.INSTANCE.isNetworkConnected() &&
                            chapter != null && !mReaderCursor.isChapterCanReadNew(chapter.getChapterUid())) {
                        mReaderCursor.clearChapterFailedToLoad(chapterUid);
                        mReaderCursor.setChapterLoading(chapterUid, false);
                        if (!BookHelper.INSTANCE.isBuyUnitBook(mBook)) {
                            ChapterNeedPayInfo info = new ChapterNeedPayInfo();
                            info.setPrice(chapter.getPrice());
                            mReaderCursor.setChapterNeedPayInfo(chapterUid, info);
                        }else {
                            ChapterNeedPayInfo info = new ChapterNeedPayInfo();
                            info.setPrice(mBook.getPrice());
                            mReaderCursor.setChapterNeedPayInfo(chapterUid, info);
                        }
                        restoreProgress = false;
                    } else {
                        mReaderCursor.incCountOfChapterFailedToLoad(chapterUid);
                    }
                }
                getPageContainer().notifyDataSetInvalidated();
            }
            WRLog.log(Log.ERROR, getTAG(), "doDownload err:" + e +
                    ", chapterListChanged:" + chapterListChanged +
                    "; " + chapterUid);
            // The flag is reset before relayout so that a later error does not relayout again for
            // the same change.
            if (chapterListChanged) {
                chapterListChanged = false;
                relayout(true);
            } else {
                mReaderLayout.notifyProgressTableStateChanged();
            }
        }
    }

    private void onChapterDownloadComplete(int chapterUid, String[] vids) {
        if (!isAttachedToActivity()) {
            return;
        }
        WRLog.log(Log.INFO, getTAG(), "doDownload complete:" + chapterUid);
        // The -2147483647 loading flag is always cleared. The given uid is cleared only when it is
        // neither that value nor -1.
        mReaderCursor.setChapterLoading(-2147483647, false);
        if (chapterUid != -2147483647 &&
                chapterUid != -1) {
            mReaderCursor.setChapterLoading(chapterUid, false);
        }

        // vids is a one-slot holder that loadOrRetypesetChapter fills; a non-null entry means the
        // quoted vid was used in only-read mode, which needs a full relayout rather than a
        // paid-flag update.
        if (vids[0] != null) {
            WRLog.log(Log.INFO, getTAG(), String.format("downloadChapter bookId[%s], Uid[%d], onlyread mode", mBookId, chapterUid));
            relayout(false);
        } else {
            updatePaidFlag(chapterUid);
        }

        // Retypesetting runs in both branches above.
        reTypeSettingChapters(new int[]{chapterUid}, true);
    }

    /**
     * pair is null when the book detail failed to load, and the download still continues. The
     * chapter list is loaded only until one load completes; an error leaves the flag false, so the
     * next call tries again.
     */
    private Observable onBookInfoLoadedForDownload(android.util.Pair pair) {
        if (pair != null) {
            updateBookInfo((Book) pair.first, (BookExtra) pair.second, false);
            if (mReaderCursor instanceof WRBookReaderCursor) {
                ((WRBookReaderCursor) mReaderCursor).updateBookPayInfo(mBook);
            }
            WRLog.log(Log.DEBUG, getTAG(), "load book detail succ:" +
                    mBook.getBookId() + "," + mBook.getTitle() + " isChapterListLoaded:" + isChapterListLoaded);
        } else {
            WRLog.log(Log.DEBUG, getTAG(), "load book detail fail, but download:" +
                    mBook.getBookId() + "," + mBook.getTitle() + " isChapterListLoaded:" + isChapterListLoaded);
        }

        if (!isChapterListLoaded) {
            return loadChapterInfo().doOnCompleted(() -> BookFragment.this.markChapterListLoaded());
        }
        return Observable.just(null);
    }

    private void markChapterListLoaded() {
        isChapterListLoaded = true;
    }

    /**
     * chapterUids is a two-slot in/out holder, and both slots are overwritten with the resolved
     * uid. An unknown uid falls back to the first chapter, and the saved position moves only when
     * that uid was the saved one. If even the first chapter is missing, a DownloadProcessException
     * ends the stream through onError.
     */
    private Observable checkChapterAndRequestProgress(int[] chapterUids, ChapterList chapterList) {
        Chapter chapterBatch = mReaderCursor.getChapterBatch(chapterUids[0]);
        if (chapterBatch == null) {
            String msg = String.format("fChapterUid invalid  bookId[%s], uid[%d], mPos[%s]",
                    mBookId, chapterUids[0], mBookPosition.toString());
            WRLog.assertLog(getTAG(), msg, new DownloadProcessException(msg));

            chapterBatch = mReaderCursor.getFirstChapter();
            if (chapterBatch != null && chapterUids[0] == mBookPosition.getChapterUid()) {
                mBookPosition.convertFromChapter(chapterBatch);
            }
        }
        if (chapterBatch != null) {
            chapterUids[0] = chapterBatch.getChapterUid();
            chapterUids[1] = chapterBatch.getChapterUid();
        }
        // A non-null chapterList means the list was refreshed; handleChapterDownloadError
        // relayouts on this flag.
        if (chapterList != null) {
            chapterListChanged = true;
        }
        if (chapterBatch == null) {
            WRLog.log(Log.ERROR, getTAG(), String.format("chapterInfo cannot getChapter bookId[%s], uid[%d]",
                    mBookId, chapterUids[0]));
            throw new DownloadProcessException("chapterInfo");
        }
        // When progress is not requested, a single null is emitted so that downstream always
        // receives one item.
        if (checkRequestProgress()) {
            WRLog.log(Log.INFO, getTAG(), String.format("GetBookProgress bookId[%s], uid[%d]", mBookId, mBookPosition.getChapterUid()));

            return ReportServiceKt.reportService().getProgress(mBookId);
        } else {
            WRLog.log(Log.INFO, getTAG(), String.format("no_GetBookProgress bookId[%s], uid[%d]", mBookId, mBookPosition.getChapterUid()));
            return Observable.just(null);
        }
    }

    private void onDownloadProgressRestored(int page, Integer integer) {
        WRLog.log(Log.INFO, getTAG(), "downloadChapter after progress bookId[%s], chapterPos(%s), page[%d,%d]", mBookId, mBookPosition.toString(), page, integer);
        downloadRestoreProgress = false;
    }

    /**
     * Applies server progress. An empty chapter list is synced and the cursor reloaded first, so
     * getChapterBatch can find the server's chapter. A null progress stops here. A server chapter
     * unknown locally is logged and ignored, which keeps the local position.
     */
    private void onIntermediateProgress(int[] chapterUids, ProgressInfo progressInfo) {
        if (CommonKotlinExpandKt.isEmpty(mReaderCursor.chapters())) {
            chapterService.syncChapterList(mBookId);
            reloadCursor(false);
        }
        if (progressInfo == null) {
            return;
        }
        WRLog.log(Log.INFO, getTAG(), "intermediatesProgress bookId[%s], new[%d,%d], oldPos[%s] chapterSize[%d]", mBookId, progressInfo.getChapterUid(), progressInfo.getChapterOffset(), mBookPosition.toString(), mReaderCursor.chapters().size());
        int chapterUid = progressInfo.getChapterUid();
        Chapter chapter = mReaderCursor.getChapterBatch(chapterUid);
        if (chapter == null) {
            String msg = String.format("intermediatesProgress chapter(%s, %d) invalid",
                    mBookId, chapterUid);
            WRLog.assertLog(getTAG(), msg, new DownloadProcessException(msg));
            return;
        }
        mBookPosition.convertFromServeProgress(progressInfo);
        chapterUids[0] = mBookPosition.getChapterUid();
        chapterUids[1] = mBookPosition.getChapterUid();
        // A page count of zero or less triggers a background list sync whose errors are swallowed.
        // The cursor is reloaded at once, without waiting for that sync.
        if (mReaderCursor.pageCount() <= 0) {
            chapterService.syncBookChapterList(mBookId).subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe();
            reloadCursor(false);
        }
        // The position is computed before the change request so the callback can log both the
        // requested page and the resulting page.
        int position = mReaderCursor.getPageWithChapterAtPosition(mBookPosition);
        requestDataSetChange((Integer newPos) ->
                BookFragment.this.onDownloadProgressRestored(position, newPos), position, true);
    }

    /**
     * The Integer is ignored; the progress always points at chapterUids[0] as it is when this
     * runs.
     */
    private LoadingProgress createRetypesettingProgress(final int[] chapterUids, Integer i) {
        return new LoadingProgress(Loading.RETYPESETTING, mBookId, chapterUids[0]);
    }

    /**
     * Throws if the chapter is unknown. vids[0] gets mQuoteVid only in only-read mode for the
     * quoted chapter, and null otherwise. Chapters needing download are fetched; all others are
     * only retypeset.
     */
    private Observable loadOrRetypesetChapter(int[] chapterUids, String[] vids, ProgressInfo progressInfo) {
        Chapter chapter = mReaderCursor.getChapterBatch(chapterUids[0]);
        if (chapter == null) {
            throw new DownloadProcessException("downloadChapter chapter null: " + chapterUids[0]);
        }
        vids[0] = mConfig.isOnlyRead() && chapterUids[0] == mQuoteChapterUid ? mQuoteVid : null;
        if (mReaderCursor.isChapterNeedDownload(chapterUids[0])) {
            return chapterService.loadChapter(mBookId, chapterUids[0], vids[0], false)
                    .flatMap(new Func1<LoadingProgress, Observable<? extends LoadingProgress>>() {
                        @Override
                        public Observable<? extends LoadingProgress> call(final LoadingProgress loadingProgress) {
                            // If the check reports an unpaid sold-out unit book, book info is
                            // reloaded and applied before the same progress item is passed on.
                            if (BookFragment.checkUnPaidUnitSoldOutBook(BookFragment.this)) {
                                WRLog.log(Log.INFO, getTAG(), "loadChapter soldout reload book bookId[%s]", mBookId);
                                return loadBookInfo().map(new Func1<android.util.Pair<Book, BookExtra>, LoadingProgress>() {
                                    @Override
                                    public LoadingProgress call(android.util.Pair<Book, BookExtra> bookBookExtraPair) {
                                        BookFragment.callUpdateBookInfo(BookFragment.this, bookBookExtraPair.first, bookBookExtraPair.second, false);
                                        return loadingProgress;
                                    }
                                });
                            }
                            return Observable.just(loadingProgress);
                        }
                    });
        }
        return bookService.reTypeSetting(chapter, mBook, storage, mConfig)
                .map(i -> createRetypesettingProgress(chapterUids, i));
    }

    /**
     * Each retry passes errorTimes + 1, so the limit in onGetProgressError is reached.
     */
    private void continueGetProgress(int errorTimes, Integer i) {
        getProgress(errorTimes + 1);
    }

    /**
     * Retries every 500 ms until the app goes to the background or errorTimes exceeds 50; 50
     * retries at 500 ms is roughly 25 seconds. Stopping always hides the syncing animation, which
     * is shown only on the first error so it is not restarted on each retry.
     */
    private void onGetProgressError(int errorTimes, Throwable throwable) {
        if (AppStatuses.isAppOnBackGround() || errorTimes > 50) {
            mReaderLayout.displayProgressSyncing(false);
            return;
        }
        Observable.just(1).delay(500, TimeUnit.MILLISECONDS).subscribe(i -> {
            BookFragment.this.continueGetProgress(errorTimes, i);
        });
        // 等同步服务数据返回，这里显示一个动画
        if (errorTimes == 1) mReaderLayout.displayProgressSyncing(true);
    }

    /**
     * Member card info is re-synced after the dialog closes. Only a non-null result triggers the
     * member-card refresh, and errors are only logged.
     */
    private void onMemberCardDialogDismissed(DialogInterface dialog) {
        AccountManager.getInstance().getMemberCardSummary();
        bindObservable(MemberCardServiceKt.memberCardService().syncMemberCardSummary("reader", 1), new Subscriber<MemberCardInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                WRLog.log(Log.ERROR, getTAG(), "Error try sync MemberCard)", e);
            }

            @Override
            public void onNext(MemberCardInfo memberCardInfo) {
                WRLog.log(Log.INFO, getTAG(), "try sync MemberCard:" + memberCardInfo);
                if (null != memberCardInfo) {
                    BookFragment.invokeAfterMemberCardChanged(BookFragment.this);
                }
            }
        });
    }

    private void showMemberCardDialog(Double totalPrice) {
        QRMemCardDialogFragment memberCardDialogFragment = new QRMemCardDialogFragment();
        memberCardDialogFragment.setOnDismissListener(v -> onMemberCardDialogDismissed(v));
        // Dialog errors are mapped to false so the subscription never reaches onError.
        memberCardDialogFragment.show(getActivity()).onErrorResumeNext(Observable.just(false))
                .subscribe();
    }

    /**
     * The order matters: reload needs the cursor that initReaderCursor creates. This always
     * returns false.
     */
    private Boolean initCursorInBackground() throws Exception {
        initEssential();
        initReaderCursor();
        mReaderCursor.reload();
        return false;
    }

    /**
     * Resetting mIsInit allows a later init attempt after a failure.
     */
    private void onInitCursorError(Throwable throwable) {
        mIsInit.set(false);
    }

    private void onScreenOnTimerTick(Long aLong) {
        clearScreenOn();
    }

    private void onReaderLayoutReady(Unit it) {
        fullscreen(true);
    }

    /**
     * The book is saved before its extra is read. KOL authors are attached only when an extra
     * exists, so pair.second may be null.
     */
    private static android.util.Pair loadBookAndExtra(Book book) {
        WRKotlinService.of(BookService.class).saveBook(book);
        BookExtra bookExtra = WRKotlinService.of(BookService.class).getBookExtra(book.getBookId());
        if (bookExtra != null) {
            bookExtra.setKolAuthors(WRKotlinService.of(KOLReviewService.class).getKOLAuthor(book.getBookId()));
        }
        return new android.util.Pair<>(book, bookExtra);
    }

    private static ChapterList toChapterList(ChapterListInterface raw) {
        return new ChapterList(raw);
    }

    /**
     * Old chapter info is cleared only when the new list has content, so an empty or null result
     * keeps what the cursor had. The batch for uid -1 is then downloaded or retypeset if its index
     * is not ready.
     */
    private void onChapterInfoLoaded(ChapterList chapterList) {
        if (chapterList != null && !chapterList.isContentEmpty()) {
            mReaderCursor.clearChapterInfo();
        }
        Chapter chapter = mReaderCursor.getChapterBatch(-1);
        if (chapter != null && !mReaderCursor.isChapterIndexReady(chapter.getChapterUid())) {
            if (mReaderCursor.isChapterNeedDownload(chapter.getChapterUid())) {
                downloadChapter(chapter.getChapterUid());
            } else if (mReaderCursor.isChapterNeedTypeSetting(chapter.getChapterUid())) {
                reTypeSettingWithVisibleCheck(chapter.getChapterUid());
            }
        }
    }

    private void onChapterInfoError(Throwable throwable) {
        mReaderCursor.setChapterInfoLoadFailed();
        getPageContainer().notifyDataSetInvalidated();
    }

    private static void downloadAuthorFlyleafIfNeeded(android.util.Pair bookBookExtraPair) {
        String authorFlyleafImage = ((Book) bookBookExtraPair.first).getAuthorWordImage();
        if (!Strings.isNullOrEmpty(authorFlyleafImage)) {
            BookServiceKt.bookService().downloadAuthorFlyleaf(((Book) bookBookExtraPair.first).getBookId(), authorFlyleafImage);
        }
    }

    private void onLoadOnceBookInfo(android.util.Pair bookBookExtraPair) {
        updateBookInfo((Book) bookBookExtraPair.first, (BookExtra) bookBookExtraPair.second, true);
    }

    private void onChapterListReady() {
        checkNeedRecoverUid(null);
        relayout(false);
    }

    /**
     * A null list leaves isChapterListLoaded false. An empty list marks the list loaded but skips
     * the relayout, and a non-empty one relayouts only after the running animation.
     */
    private void onLoadOnceChapterList(ChapterList chapterList) {
        if (chapterList != null) {
            isChapterListLoaded = true;
            if (!chapterList.isContentEmpty()) {
                runAfterAnimation(() -> BookFragment.this.onChapterListReady());
            }
        }
    }

    private Boolean syncReaderData() throws Exception {
        mReviewViewModel.syncFriendReviewList();
        mBookmarkAction.syncBookmark();
        mNoteViewModel.syncBookNote();
        mNoteViewModel.syncBookNoteCount();
        mRecommendViewModel.syncBookRecommend();
        mLastPageViewModel.preloadProgressInfoIfNeed();
        mBestBookMarkViewModel.syncBestBookMarks();
        return true;
    }
}
