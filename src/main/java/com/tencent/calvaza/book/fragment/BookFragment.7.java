package com.tencent.calvaza.book.fragment;
import android.util.Log;

import androidx.annotation.Nullable;
import com.google.common.base.Strings;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.domain.MemberCardSummaryExpandKt;
import com.tencent.calvaza.book.QuickJumpRecord;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.model.BookHelper;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.buscollect.BusLog;
import com.tencent.calvaza.chapterservice.model.ChapterService;
import com.tencent.calvaza.chapterservice.model.ChapterServiceKt;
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
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo;
import com.tencent.calvaza.membercardservice.domain.MemberCardInfo;
import com.tencent.calvaza.membercardservice.model.MemberCardServiceKt;
import com.tencent.calvaza.model.customize.BookFoot;
import com.tencent.calvaza.model.customize.MemberCardSummary;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.view.WriteReviewPopup;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.ChapterSegmenter;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.model.ShelfServiceKt;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.store.domain.BookContentInfo;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.rxutilies.WRDataFuture;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class BookFragment
        extends BaseBookFragment
        implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher, SegmentServiceStateWatcher,
        QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher,
        ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher,
        ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf,
        BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher,
        BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {

    protected final ReaderStorage storage;
    private final BookService bookService;
    private final ChapterService chapterService;
    private final BookExtra mBookExtra;
    protected final Book mBook;
    protected String mBookId;
    protected int mQuoteChapterUid;
    private String mQuoteVid;
    private String mQuoteRange;
    private String mQuoteBestMarkId;
    private WRDataFuture<Boolean> inMyShelf;
    private final BookPosition mBookPosition;
    /**
     * This starts true. showReadProgressAlarm clears it once, and nothing shown sets it back.
     */
    private boolean restoreProgress = true;
    private ChapterSegmenter mChapterSegmenter;
    private WRReaderCursor mReaderCursor;
    protected BaseReaderLayout mReaderLayout;
    private QuickJumpRecord mQuickJumpRecord;
    private ProgressReportStrategy progressReporter;
    private boolean currentRetypeSetting = false;
    private boolean isChapterListLoaded = false;
    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();
    /**
     * When true, updatePaidFlag returns at once.
     */
    private boolean mIsMemberShipValid = false;


    private android.util.Pair<Observable<Boolean>, Boolean> reTypeSettChapters(int[] chapterUids) {
        int needReTypesetUidLength = 0;
        Observable observerReTypeSetting = Observable.just(true);
        for (int uid : chapterUids) {
            if (isChapterCanReTypeSetting(uid)) {
                // Each qualifying chapter is chained with flatMap, so retypesets run one after
                // another and each receives the previous one's Boolean, starting from true.
                observerReTypeSetting = observerReTypeSetting
                        .flatMap((Func1<Boolean, Observable>) newReTypesetting -> reTypeSettChapter(uid,
                                newReTypesetting));
                needReTypesetUidLength++;
            }
        }

        // With an empty array, or when no chapter qualifies, this returns just(true) with a false
        // flag, and the caller relayouts instead.
        return android.util.Pair.create(observerReTypeSetting, needReTypesetUidLength > 0);
    }

    private void reTypeSettingChapters(int[] chapterUids, boolean force) {
        int[] currentChapterUid = getVisibleRealChapter();
        // Logging comes before the null check, and Arrays.toString prints "null" for a null array,
        // so a null argument is logged and then ignored.
        WRLog.log(Log.INFO, getTAG(), "reTypeSettingChapters "
                + String.format(
                        "chapterUids %s, currentChapterUid[%s] loadExtra[%s]",
                        Arrays.toString(chapterUids),
                        Arrays.toString(currentChapterUid),
                        String.valueOf(force)));

        if (chapterUids == null) {
            return;
        }
        android.util.Pair<Observable<Boolean>, Boolean> retWithNormalRelayout = reTypeSettChapters(chapterUids);
        if (retWithNormalRelayout.second) {
            // This is set before subscribing and holds the isArrayUnion result for the requested
            // chapters against the chapters visible when the retypeset starts.
            currentRetypeSetting = isArrayUnion(chapterUids, currentChapterUid);
            retWithNormalRelayout.first
                             .compose(bindToLifecycle())
                             .observeOn(AndroidSchedulers.mainThread())
                             .doOnUnsubscribe(() -> onReTypeSettingUnsubscribed())
                             .subscribe(value -> onReTypeSettingResult(chapterUids, force, value));
        } else {
            // No chapter needs retypesetting, so the force flag goes straight to relayout.
            relayout(force);
        }
    }

    private void reTypeSettingInCurrentPage() {
        int[] map = getVisibleRealChapter();
        reTypeSettingChapters(map, false);
    }

    /**
     * Only a visible chapter triggers work, and then every visible chapter is retypeset with force
     * false, not just this one.
     */
    private void reTypeSettingWithVisibleCheck(int chapterUid) {
        int[] map = getVisibleRealChapter();
        if (isArrayContainValue(map, chapterUid)) {
            reTypeSettingInCurrentPage();
        }
    }

    private void receiveMemberCardFromBookFoot(@NotNull BookFoot bookFoot) {
        BookFoot.Resp resp = bookFoot.getResp();
        if (resp != null) {
            // This is read before the request, so the branch below compares against the card state
            // from before this receipt. A newly valid card triggers full member-card handling; an
            // already valid one only redraws the current page.
            MemberCardSummary old = AccountManager.getInstance().getMemberCardSummary();
            bindObservable(PayServiceKt.payService()
                                   .receiveInfinite(resp.getBitmapId(), resp.getActType(), resp.getActSource())
                                   .flatMap(received -> syncMemberCardAfterReceive(bookFoot, received)),
                           new Subscriber<MemberCardInfo>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(Throwable e) {
                                   WRLog.log(Log.ERROR, getTAG(), "Error " + "clickBookFoot(type=" + bookFoot.getType()
                                           + "): " + e.toString());
                                   Toasts.INSTANCE.s(resp.getErr());
                               }

                               @Override
                               public void onNext(MemberCardInfo memberCardInfo) {
                                   WRLog.log(Log.INFO, getTAG(),
                                           "clickBookFoot(type=" + bookFoot.getType() + "): " + memberCardInfo);
                                   // A null result counts as failure and shows the same error text
                                   // as onError.
                                   if (memberCardInfo != null) {
                                       Toasts.INSTANCE.s(resp.getSucc());
                                       if (!MemberCardSummaryExpandKt.memberCardValid(old)) {
                                           invokeAfterMemberCardChanged(BookFragment.this);
                                       } else {
                                           mActionHandler.invalidateCurrentPage();
                                       }
                                   } else {
                                       Toasts.INSTANCE.s(resp.getErr());
                                   }
                               }
                           });
        }
    }

    private void refreshBookPaidState() {
        // The two checks run independently on the background scheduler, in no fixed order. Errors
        // end each stream empty, so a failed check leaves the current state as it is.
        Observable.fromCallable(() -> checkMemberShipPaidState())
                  .subscribeOn(WRSchedulers.background())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers.mainThread())
                  .onErrorResumeNext(Observable.empty())
                  .subscribe(isMembershipActive -> applyMemberShipPaidState(isMembershipActive));

        Observable.fromCallable(() -> checkFreeReadingPaidState())
                  .subscribeOn(WRSchedulers.background())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers.mainThread())
                  .onErrorResumeNext(Observable.empty())
                  .subscribe(isPaid -> applyFreeReadingPaidState(isPaid));
    }

    private void refreshQueryBookInShelf() {
        // Each call replaces the previous future, so later reads go through the new query.
        inMyShelf = new WRDataFuture<Boolean>() {

            @NotNull
            @Override
            protected Observable<Boolean> init() {
                return ShelfServiceKt.shelfService().isBookInMyShelfAsync(mBookId);
            }
        };
    }

    private void reloadCursor(boolean reloadDataSet, int adapterIndex) {
        WRLog.log(Log.INFO, getTAG(), String.format("reloadCursor toPage[%s],refresh[%d]", reloadDataSet, adapterIndex));
        // Temporary quick-jump progress is dropped before the cursor reloads. The layout is
        // notified even when the data set is not reloaded.
        mQuickJumpRecord.clearTempProgress();
        mReaderCursor.reload();
        if (reloadDataSet) {
            requestDataSetChange(null, adapterIndex, true);
        }
        mReaderLayout.notifyDataSetChanged();
    }

    private void requestDataSetChange(@Nullable Action1<Integer> todo) {
        // -1001 is the same value that showReadProgressAlarm rejects as a page.
        requestDataSetChange(todo, -1001, true);
    }

    private void runOnVisibleUids(Action1<Integer> todo) {
        int[] visibleChapters = getPageContainer().getVisibleChapters();
        // A null chapter array runs nothing.
        if (visibleChapters != null) {
            for (int uid : visibleChapters) {
                todo.call(uid);
            }
        }
    }

    private void showReadProgressAlarm() {
        if (!restoreProgress) {
            return;
        }
        if (progressReporter.isReportProgressFail()) {
            WRLog.log(Log.DEBUG, getTAG(), "showReadProgressAlarm reportProgressFail");
            return;
        }

        int currentPage = mReaderLayout.getPageContainer().findFirstVisiblePageInfo().getPage();
        if (currentPage == -1001 || getPageContainer().isScrolling()) {
            WRLog.log(Log.VERBOSE,
                      getTAG(),
                      "showReadProgressAlarm page: " + currentPage + ", " + getPageContainer().isScrolling());
            return;
        }

        VirtualPage pageStatus = mReaderCursor.getPageStatus(currentPage);
        if (pageStatus == VirtualPage.UNLOAD ||
                pageStatus == VirtualPage.SOLDOUT ||
                pageStatus == VirtualPage.PERMANENT_SOLDOUT ||
                pageStatus == VirtualPage.ERROR) {
            WRLog.log(Log.VERBOSE, getTAG(), "showReadProgressAlarm status: " + pageStatus);
            return;
        }

        // This is cleared only after every check passes. A call that meets a failed report,
        // scrolling, a page of -1001, or an unloaded, sold-out or error page leaves the alarm to
        // be tried on a later call.
        restoreProgress = false;
        getProgress(1);
    }

    private void syncReadStatus(String chapterUid, int chapterPrice, Action1<Boolean> todo,
                                boolean usePreviousPayRecord) {
        // This is captured before the sync so the result can be compared with the free-reading
        // state afterwards. A change triggers the free-reading handler and a relayout.
        boolean isBookFreeReading = MemberShipPresenter.canBookFreeReading(mBook,
                                                                           mBookExtra);
        // zip waits for both sources. The member card info only sets the timing and is dropped;
        // the book pair is what gets compared. With usePreviousPayRecord false, the pair is the
        // current mBook and mBookExtra.
        Observable.zip(MemberCardServiceKt.memberCardService().syncMemberCardSummary(chapterUid, chapterPrice),
                usePreviousPayRecord ? loadBookInfo() : Observable.just(new android.util.Pair<>(mBook, mBookExtra)),
                new Func2<MemberCardInfo, android.util.Pair<Book, BookExtra>, android.util.Pair<Book, BookExtra>>() {
                          @Override
                          public android.util.Pair<Book, BookExtra> call(MemberCardInfo memberCardInfo,
                                                            android.util.Pair<Book, BookExtra> bookInfo) {
                              return bookInfo;
                          }
                      })
                  .subscribeOn(WRSchedulers.background())
                  .observeOn(AndroidSchedulers.mainThread())
                  .compose(bindToLifecycle())
                  .subscribe(new Action1<android.util.Pair<Book, BookExtra>>() {
                                 @Override
                                 public void call(android.util.Pair<Book, BookExtra> r) {
                                     if (todo != null) {
                                         todo.call(true);
                                     }
                                     boolean isBookFreeReadingNew =
                                             MemberShipPresenter.canBookFreeReading(r.first, r.second);
                                     if (isBookFreeReading != isBookFreeReadingNew) {
                                         invokeAfterFreeReadingChanged(BookFragment.this);
                                         relayout(false);
                                     }
                                 }
                             },
                             new Action1<Throwable>() {
                                 @Override
                                 public void call(Throwable throwable) {
                                     if (todo != null) {
                                         todo.call(false);
                                     }
                                 }
                             });
    }


    private void tryRecoverFromPreviousPayRecord() {
        BookPosition payReadPosition = progressReporter.getPayReadPosition();
        // The pay record is cleared and applied only when its chapter is readable; otherwise it is
        // kept for a later call.
        if (payReadPosition != null && mReaderCursor.isChapterCanRead(payReadPosition.getChapterUid())) {
            progressReporter.clearPayProgress();
            mBookPosition.convertFormPos(payReadPosition);
        }
    }

    private void turnToBestMarkLine(@NotNull RangedBestMarkContent data) {
        mQuoteVid = data.getUserVid();
        mQuoteRange = data.getRange();
        mQuoteChapterUid = data.getChapterUid();
        mQuoteBestMarkId = data.getBookmarkId();
        mReaderCursor.clearChapterNeedPayInfo(mQuoteChapterUid);
        mReaderCursor.clearChapterFailedToLoad(mQuoteChapterUid);
        mReaderCursor.clearWxExpiredAutoBuyFailedToLoad(mQuoteChapterUid);
        WRLog.log(Log.INFO,
                  getTAG(),
                  "turnToBestMark mQuoteVid:" + mQuoteVid + " mQuoteRange:" + mQuoteRange + " mQuoteChapterUid:" +
                          mQuoteChapterUid);
        getPageContainer().getMutablePageInfo().getPage();
        // This is captured before the jump so the code below can tell whether the target page was
        // already on screen. If it was not, the support position is reset; if it was, only the
        // page views are invalidated.
        int[] visiblePages = getPageContainer().getVisiblePages();
        int nextPage = turnToChapterAtPositionAndInvalidate(
                mBookPosition.convertFormPos(data.getChapterUid(), data.getRangeStart()), false);
        BusLog.Underline.underlineDetailExposure
            .report("book_id:" + mBookId + "&bookmark_id:" + mQuoteBestMarkId);

        if (!isArrayContainValue(visiblePages, nextPage)) {
            mBookPosition.resetSupportPos();
        } else {
            getPageContainer().invalidateChildren();
        }
    }

    private void turnToSearchInfo(BookContentInfo data) {
        String searchKeyword = data.getSearchKeyWord();
        // A null or empty keyword starts neither search.
        if (Strings.isNullOrEmpty(searchKeyword)) {
            return;
        }

        bookService.contentCountSearch(mBookId, searchKeyword)
                   .subscribeOn(WRSchedulers.background())
                   .compose(bindToLifecycle())
                   .observeOn(AndroidSchedulers.mainThread())
                   .onErrorResumeNext(Observable.empty())
                   .subscribe(contentSearchResultListInterface -> updateContentSearchCount(searchKeyword,
                           contentSearchResultListInterface));
        // When the cursor has no chapters yet, the chapter list is synced first. This runs
        // alongside the count search above, and both swallow errors.
        Observable.just(mReaderCursor.chapters().size() == 0)
                  .flatMap(needLoadChapterList -> syncChaptersIfNeeded(needLoadChapterList))
                  .flatMap(chapterList -> searchChapterContent(data, chapterList))
                  .subscribeOn(WRSchedulers.background())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers.mainThread())
                  .onErrorResumeNext(Observable.empty())
                  .subscribe(contentSearchResultInterface -> updateChapterSearchResult(searchKeyword,
                          contentSearchResultInterface));
    }

    private void updateBook() {
        int pos = mBookPosition.getChapterUid();
        if (pos == Integer.MIN_VALUE) {
            // No position yet: take it from the first visible page
            int page = mReaderLayout.getPageContainer().findFirstVisiblePageInfo().getPage();
            int uid = mReaderCursor.getChapterUidByPage(page);
            int index = mReaderCursor.getCharPosInPage(page);
            // This value is one above Integer.MIN_VALUE; it is stored as chapter uid -1 instead.
            if (uid == -2147483647) {
                mBookPosition.setChapterUid(-1);
            } else {
                mBookPosition.setChapterUid(uid);
            }
            mBookPosition.setCharPos(index);

        } else if (pos == -2147483646) {
            // Restore from the locally stored reading progress
            BookProgressInfo bookProgressInfo = storage.getLastRead(mBookId);
            mBookPosition.convertFromLocalProgress(bookProgressInfo);
        }

        // These are read back after the branches above, before the cursor and book data are
        // cleared below, so they hold the resolved position that the update restores.
        int posUid = mBookPosition.getChapterUid();
        int posIndex = mBookPosition.getCharPos();
        WRLog.log(Log.INFO,
                  getTAG(),
                  String.format("updateBook: bookId[%s], pos[%s]", mBookId, mBookPosition));


        // The order matters: the chapter-list flag is reset, the cursor is marked updating and
        // reloaded at adapter index 0, and the segmenter is cleared, all before the background
        // chain clears the stored book data.
        isChapterListLoaded = false;
        mReaderCursor.setBookUpdating();
        reloadCursor(true, 0);
        mChapterSegmenter.clearBook();

        Observable.fromCallable(new Callable<Object>() {
                      @Override
                      public Object call() throws Exception {
                          BookServiceKt.bookService().clearBookData(mBookId);
                          return null;
                      }
                  })
                  .flatMap(new Func1<Object, Observable<Book>>() {
                      @Override
                      public Observable<Book> call(Object o) {
                          return BookServiceKt.bookService().getNetworkBookInfo(mBookId);
                      }
                  })
                  .flatMap(new Func1<Book, Observable<Boolean>>() {
                      @Override
                      public Observable<Boolean> call(Book book) {
                          // The Book from the network step is not used here; this step only makes
                          // the chapter sync wait until the book info fetch has finished.
                          return ChapterServiceKt.chapterService().syncBookChapter(mBookId, 0L);
                      }
                  })
                  .flatMap(chapterList -> reloadAfterBookUpdated(chapterList))
                  .subscribeOn(WRSchedulers.background())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers.mainThread())
                  .onErrorResumeNext(Observable.empty())
                  .doOnUnsubscribe(() -> restorePositionAfterUpdate(posUid, posIndex))
                  .subscribe();
    }

    private void updateBookInfo(boolean updateCursor) {
        Book copyBook = WRKotlinService.of(BookService.class).getBookInfoFromDB(mBookId);
        BookExtra bookExtra = null;
        // With no book in the database, a null book and a null extra are passed on. KOL authors
        // are attached only when an extra exists.
        if (copyBook != null) {
            bookExtra = WRKotlinService.of(BookService.class).getBookExtra(copyBook.getBookId());
            if (bookExtra != null) {
                bookExtra.setKolAuthors(WRKotlinService.of(KOLReviewService.class)
                        .getKOLAuthor(copyBook.getBookId()));
            }
        }
        updateBookInfo(copyBook, bookExtra, updateCursor);
    }

    private void updatePaidFlag(int chapterUid) {
        // Paid flags below are only ever set to true here, never cleared.
        if (mIsMemberShipValid) {
            //已经是会员则不需要判断是否更新
            return;
        }
        BookHelper helper = BookHelper.INSTANCE;
        //按照bookService里的书籍信息未购买并且为按书付费书籍，更新paid标记位，并同步到mReaderCursor中记录的mBook信息。
        if (helper.isBuyUnitBook(mBook)) {
            if (!mBook.getPaid()) {
                Chapter wrChapter = mReaderCursor.getChapter(chapterUid);
                if (wrChapter != null) {
                    int chapterIdx = wrChapter.getChapterIdx();
                    float price = wrChapter.getPrice();
                    boolean chapterPaid = wrChapter.getPaid();
                    // Either condition marks the whole book as paid in memory, not just this
                    // chapter.
                    if (helper.isChapterNeedGotoPayPage(mBook, chapterIdx, price, chapterPaid)
                            || helper.isChapterLimitedFreeButNeedGotoGetPage(mBook, chapterIdx, price, chapterPaid)) {
                        mBook.setPaid(true);
                        if (mReaderCursor instanceof WRBookReaderCursor) {//兼容非本地书mReaderCursor.
                            ((WRBookReaderCursor) mReaderCursor).updateBookPayInfo(mBook);
                        }
                    }
                }
            }
        } else if (helper.isBuyUnitChapters(mBook)) {
            // Books paid per chapter read the chapter from chapterService, not from the cursor as
            // the branch above does. A missing chapter is skipped.
            Chapter chapter = chapterService.getChapter(mBookId, chapterUid);
            if (chapter != null && helper.isChapterCostMoney(mBook,
                                                      chapter.getChapterIdx(),
                                                      chapter.getPrice(),
                                                      chapter.getPaid())) {
                chapter.setPaid(true);
                mReaderCursor.updateChapterPaid(chapterUid);
            }
        }
    }

    @Override
    public void addReview(PageView pageView, int chapterUid,
                          String range, int chapterIdx,
                          int type, boolean isPlugin,
                          CSS.WrTranslate wrTranslate) {
        // The draft key is built from this page, chapter index, review type and translation.
        final String draftPartKey = WriteReviewPopup.generateDraftKey(pageView.getPage(),
                                                                      chapterIdx,
                                                                      type,
                                                                      wrTranslate);
        mReaderLayout.showWriteReviewPopup(range,
                                           draftPartKey,
                                           isPlugin,
                                           (draftKey, value, publish) -> handleWriteReviewResult(pageView,
                                                                                                 chapterIdx,
                                                                                                 type,
                                                                                                 range,
                                                                                                 wrTranslate,
                                                                                                 draftKey,
                                                                                                 value,
                                                                                                 publish),
                                           () -> handleWriteReviewCancel());

    }

}
