package com.tencent.calvaza.book.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.google.common.collect.Range;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.model.BookHelper;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapterservice.model.ChapterService;
import com.tencent.calvaza.chapterservice.model.ChapterServiceKt;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReadingStateWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.membercardservice.model.MemberCardServiceKt;
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.util.BalanceSyncer;
import com.tencent.calvaza.payservice.domain.BuyBookOrChapterResult;
import com.tencent.calvaza.payservice.domain.InfiniteResult;
import com.tencent.calvaza.payservice.domain.PayOperation;
import com.tencent.calvaza.payservice.model.PayService;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.model.ShelfServiceKt;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.rxutilies.WRDataFuture;
import java.util.List;
import moai.core.watcher.Watchers;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BookFragment extends BaseBookFragment
        implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {
    protected BaseReaderLayout mReaderLayout;
    protected ReaderActionHandler mActionHandler = new ReaderActionHandler();
    protected String mBookId;
    private final BookService bookService;
    private final ChapterService chapterService;
    protected final Book mBook;

    public class ReaderActionHandler extends PageViewActionDelegate {

        // Finds the character range of the paragraph that spans the given page, looking
        // ahead and back across pages of the same chapter for the paragraph's ends.
        private Range<Integer> getParagraphShareRange(Page page) {
            int paragraphUiEndPosInChar;
            int startPosInChar = 0;
            // Index of the page after this one; the forward scan starts here.
            int pageIndex = page.getPage() + 1;
            // Empty content returns [0, 0] before any index arithmetic, since size() - 1 would be
            // -1.
            if (page.getContent().size() == 0) {
                return Range.closed(0, 0);
            }
            if (BookFragment.getReaderCursor2(BookFragment.this).isChapterLastPage(page.getPage())) {
                WRLog.log(2, BookFragment.this.getTAG(), "getParagraphShareRange,本页是本章最后一页");
                paragraphUiEndPosInChar = page.paragraphUiEndPosInChar(page.getContent().size() - 1);
            } else if (page.isEndWithSpecialChar('\n')) {
                WRLog.log(2, BookFragment.this.getTAG(), "getParagraphShareRange,本页最后包含换行符");
                paragraphUiEndPosInChar = page.indexOfEndChar('\n', false);
            } else if (pageIndex < BookFragment.getReaderCursor2(BookFragment.this).pageCount()) {
                WRLog.log(2, BookFragment.this.getTAG(), "getParagraphShareRange,本页最后不包含换行符");
                Page nextPage;
                // Scans forward from the next page until one contains a paragraph end. The loop
                // also stops once the following index reaches pageCount, so getPage is never
                // called past the final page.
                do {
                    nextPage = BookFragment.this.mReaderLayout.getPageContainer().getPage(pageIndex);
                    pageIndex++;
                } while (BookFragment.getReaderCursor2(BookFragment.this).pageCount() > pageIndex
                        && !nextPage.hasParagraphEndWithSpecialChar('\n'));
                // The end is the newline position on the page where the scan stopped, even when it
                // stopped only because the pages ran out.
                paragraphUiEndPosInChar = nextPage.indexOfEndChar('\n', true);
            } else {
                WRLog.log(3, BookFragment.this.getTAG(), "getParagraphShareRange,本页数据异常，bookid：" + BookFragment.this.mBookId + ",pageTurningCount:" + BookFragment.getReaderCursor2(BookFragment.this).pageCount() + ",index:" + pageIndex);
                // Reached when the page neither ends its chapter nor ends with a newline, and no
                // next page exists. The end falls back to the final page's newline position, and
                // the case is logged with the book id, page count and index.
                paragraphUiEndPosInChar = BookFragment.this.mReaderLayout.getPageContainer().getPage(BookFragment.getReaderCursor2(BookFragment.this).pageCount() - 1).indexOfEndChar('\n', true);
            }
            if (page.getPage() > 0) {
                int pageIndex3 = page.getPage() - 1;
                // The backward search runs only when the previous page shares this page's chapter.
                // On the first page of a chapter the start stays 0.
                if (BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(page.getPage()) == BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(pageIndex3)) {
                    Page pageObj;
                    // Walks backwards from the previous page, staying in the chapter of the given
                    // page, until a fetched page contains a paragraph end.
                    do {
                        pageObj = BookFragment.this.mReaderLayout.getPageContainer().getPage(pageIndex3);
                    } while (--pageIndex3 >= 0 && BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(page.getPage()) == BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(pageIndex3)
                            && !pageObj.hasParagraphEndWithSpecialChar('\n'));
                    // Reached when pageObj holds a paragraph end, or when the walk leaves the
                    // chapter or runs out of pages. At this point pageIndex3 is one page before
                    // pageObj. If that page is still in the same chapter, the paragraph starts
                    // just after pageObj's last newline. Otherwise the start is one past the end
                    // of pageObj's second-to-last content element.
                    startPosInChar = (BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(page.getPage()) == BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(pageIndex3)
                            ? pageObj.indexOfEndChar('\n', false)
                            : pageObj.paragraphUiEndPosInChar(pageObj.getContent().size() - 2)) + 1;
                }
            }
            // A start past the end is logged and reported as [0, 0] instead of reaching
            // Range.closed, which throws IllegalArgumentException when lower > upper.
            if (startPosInChar > paragraphUiEndPosInChar) {
                WRLog.log(6, BookFragment.this.getTAG(), "getParagraphShareRange,start > end:" + startPosInChar + "," + paragraphUiEndPosInChar);
                return Range.closed(0, 0);
            }
            return Range.closed(startPosInChar, paragraphUiEndPosInChar);
        }

        private void gotoDeposit(Boolean needContinue, boolean autoReceive) {
            // A failed balance sync is replaced by a balance of 0.0, so onDepositBalanceSynced
            // still runs. The subscription is tied to the fragment lifecycle, and the callback
            // runs on the main thread.
            PayServiceKt.payService().syncAccountBalance(1).subscribeOn(WRSchedulers.background()).compose(BookFragment.this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(Observable.just(Double.valueOf(0.0d))).subscribe(balance -> onDepositBalanceSynced(needContinue, autoReceive, balance));
        }

        private void gotoPay() {
            BasePageContainer.PageInfo findFirstVisiblePageInfo = BookFragment.this.mReaderLayout.getPageContainer().findFirstVisiblePageInfo();
            WRLog.log(6, BookFragment.this.getTAG(), "payBuyBookOrChapters scrolling:" + getPageContainer().isScrolling());
            int chapterUidByPage = BookFragment.getReaderCursor2(BookFragment.this).getChapterUidByPage(findFirstVisiblePageInfo.getPage());
            WRLog.log(4, BookFragment.this.getTAG(), "payBuyBookOrChapters bookId[%s], uid[%d], page[%d]", BookFragment.this.mBookId, Integer.valueOf(chapterUidByPage), Integer.valueOf(findFirstVisiblePageInfo.getPage()));
            if (chapterUidByPage != -2147483647) {
                // Books sold as a whole go straight to the book purchase. Otherwise, unbought
                // chapters are loaded through bindObservable. If no chapter needs buying, free
                // chapters are claimed instead.
                if (BookHelper.INSTANCE.isBuyUnitBook(BookFragment.getBookService(BookFragment.this).getBookInfoFromDB(BookFragment.this.mBookId))) {
                    payBookFragment(BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_TOPBAR);
                } else if (ChapterServiceKt.chapterService().hasChapterNeedBuy(BookFragment.this.mBookId)) {
                    bindObservable(Observable.fromCallable(() -> loadChaptersToPay()), chapters -> onChaptersToPayLoaded(chapters));
                } else {
                    clickToBuyFreeChapters();
                }
            }
        }

        private void handleNeedDeposit(boolean autoReceive) {
            BookFragment.getReaderCursor2(BookFragment.this).clearAllPagePayInfo();
            WRLog.timeLine(3, BookFragment.this.getTAG(), "payChapterFragment onNeedDeposit");
            // Balance syncing is suspended before the deposit flow starts. The two background
            // refreshes are fire-and-forget with their errors dropped, and the deposit opens with
            // needContinue false.
            BalanceSyncer.INSTANCE.setSuspendSync(true);
            PayServiceKt.payService().syncAccountBalance(0).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
            MemberCardServiceKt.memberCardService().loadMemberInfoAndSummary().subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
            gotoDeposit(false, autoReceive);
        }

        private void openSelectChapterPay(PayOperation payOperation) {
            // The operation's map must hold "chapterUids" as int[] and "mTotalPrice" as a Float. A
            // missing price throws NullPointerException on unboxing, and a different type throws
            // ClassCastException.
            int[] chapterUids = (int[]) payOperation.getMap().get("chapterUids");
            float floatValue = (Float) payOperation.getMap().get("mTotalPrice");
            Intent createIntentForSelectChapterPayFragment = CalvaZaFragmentActivity.createIntentForSelectChapterPayFragment(BookFragment.this.getActivity(), BookFragment.this.mBookId, chapterUids, floatValue, BookFragment.this.mBook.getType());
            // The result comes back under request code 2.
            BookFragment.this.startActivityForResult(createIntentForSelectChapterPayFragment, 2);
        }

        private void onAskToPayChaptersResult(int[] iArr, PayOperation payOperation) {
            // The checks run in this order, so a success flag wins over every other state. A
            // successful purchase of a book sold per chapter also triggers a fire-and-forget
            // auto-buy of its free chapters.
            if (payOperation.isSuccess() || payOperation.isUseCouponSuccess()) {
                _payBuyBookOrChapters(iArr);
                if (BookHelper.INSTANCE.isBuyUnitChapters(BookFragment.this.mBook)) {
                    BookFragment.this.mActionHandler.autoBuyFreeChapterObs().onErrorResumeNext(Observable.empty()).subscribe();
                }
                BookFragment.callOnBuyBookSuccess(BookFragment.this);
            } else if (payOperation.isNeedRefresh()) {
                refreshChapterPrice();
            } else if (payOperation.isToChapters()) {
                // The chapter selection screen opens on the main thread after a 100 ms delay.
                BookFragment.this.runOnMainThread(() -> {
                    openSelectChapterPay(payOperation);
                }, 100L);
            } else if (payOperation.isMemberShipReceiveSuccess()) {
                BookFragment.callOnMemberShipReceiveSuccess(BookFragment.this);
            } else if (payOperation.isMemberShipFreeObtainSuccess()) {
                BookFragment.callOnMemberShipFreeObtainBookSuccess(BookFragment.this);
            } else if (payOperation.isMemberShipFreeReading()) {
                // nothing more to do for member-ship free reading
            } else {
                // The remaining outcomes are tried in turn: membership purchase, then a deposit
                // with needContinue true. Anything else shows a pay-failed toast when connected
                // and a network error toast otherwise.
                if (payOperation.isMemberShipBuy()) {
                    gotoBuyMemberShip();
                } else if (payOperation.isNeedDeposit()) {
                    gotoDeposit(true, false);
                } else {
                    Toasts.INSTANCE.s(NetworkUtil.INSTANCE.isNetworkConnected() ? com.tencent.qbar.R.string.pay_buy_fail : com.tencent.qbar.R.string.network_err_tips);
                }
            }
        }

        private void downloadPaidChapter(Integer num) {
            // Only real chapter uids that pass the load check are downloaded; anything else is
            // ignored without notice.
            if (WRReaderCursorImpl.isRealChapterUid(num) && BookFragment.invokeCheckLoadChapter(BookFragment.this, num)) {
                BookFragment.invokeDownloadChapter(BookFragment.this, num);
            }
        }

        private void hideStatusBarIfNeeded(boolean shouldInvalidate) {
            if (shouldInvalidate) {
                hideStatusBar();
            }
        }

        private void onRemovedFromShelf(boolean shouldInvalidate, View view, Boolean isRemove) {
            // Only a confirmed removal records the current chapter. The toast, the false in-shelf
            // state and the activity result are applied whatever isRemove is.
            if (isRemove) {
                BookFragment.setChapterUidWhereAddShelf(BookFragment.this, getCurrentChapterUid());
            }
            Toasts.INSTANCE.s("已移出书架");
            BookFragment.setInMyShelf(BookFragment.this, new WRDataFuture<Boolean>() {
                @Override
                @NotNull
                protected Observable<Boolean> init() {
                    return Observable.just(Boolean.FALSE);
                }
            });
            BookFragment.this.checkInShelfStateChanged(false);
            if (shouldInvalidate) {
                // With no view given, the current page is invalidated instead.
                if (view != null) {
                    view.invalidate();
                } else {
                    invalidateCurrentPage();
                }
            }
            BookFragment.this.mReaderLayout.notifyActionFrameTopBarChanged();
            Activity activity = BookFragment.this.getActivity();
            if (activity != null) {
                // -1 is Activity.RESULT_OK. The activity is null once the fragment is detached.
                activity.setResult(-1, null);
            }
        }

        private void onShelfAction(boolean shouldInvalidate, View view, String tryMoveOutShelf) {
            // Only "moveOut" acts. Any other value does nothing, and null throws
            // NullPointerException.
            if (tryMoveOutShelf.equals("moveOut")) {
                ShelfServiceKt.shelfService().removeBookFromShelf(BookFragment.this.mBook, 0, false).subscribeOn(WRSchedulers.background()).compose(BookFragment.this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(isRemove -> onRemovedFromShelf(shouldInvalidate, view, isRemove));
            }
        }

        private void onAddedToShelf(boolean shouldInvalidate, View view, Boolean success) {
            // A false result leaves the page, the toast and the shelf watchers untouched.
            if (success.booleanValue()) {
                BookFragment.setChapterUidWhereAddShelf(BookFragment.this, getCurrentChapterUid());
                if (shouldInvalidate) {
                    if (view != null) {
                        view.invalidate();
                    } else {
                        invalidateCurrentPage();
                    }
                }
                Toasts.INSTANCE.s(BookFragment.this.getContext().getString(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_added));
                BookFragment.this.mReaderLayout.notifyActionFrameTopBarChanged();
                Watchers.of(ReadingStateWatcher.class).onAddShelf(BookFragment.this.mBookId);
                if (BookHelper.INSTANCE.isBuyUnitChapters(BookFragment.this.mBook)) {
                    autoBuyFreeChapterObs().onErrorResumeNext(Observable.empty()).subscribe();
                }
            }
        }

        private void onAddToShelfError(Throwable th) {
            Toasts.INSTANCE.s(BookFragment.this.getContext().getString(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_error));
        }

        private Boolean shouldBuyFreeBook(Boolean isAdded) {
            // True only for a book just added that is not yet paid, is free or limited-free, and
            // is sold as a whole book.
            if (!isAdded.booleanValue() || BookHelper.INSTANCE.isPaid(BookFragment.this.mBook) || !(BookHelper.INSTANCE.isFree(BookFragment.this.mBook) || BookHelper.INSTANCE.isLimitedFree(BookFragment.this.mBook)) || !BookHelper.INSTANCE.isBuyUnitBook(BookFragment.this.mBook)) {
                return false;
            }
            return true;
        }

        private void onBuyFreeBookError(Throwable th) {
            // On failure the book is flagged paid-free-offline and saved. doOnError does not
            // swallow the error, so it still reaches the subscriber.
            BookFragment.this.mBook.setPaidFreeOffline(true);
            BookServiceKt.bookService().saveBook(BookFragment.this.mBook);
        }

        private Observable buyFreeBook(Boolean bool) {
            return PayServiceKt.payService().buyBook(BookFragment.this.mBook, "", true).doOnError(th -> onBuyFreeBookError(th));
        }

        private void onFreeBookBought(BuyBookOrChapterResult buyBookOrChapterResult) {
            BaseReaderLayout baseReaderLayout = BookFragment.this.mReaderLayout;
            // The layout is null-checked here, unlike in the other handlers.
            if (baseReaderLayout != null) {
                baseReaderLayout.notifyActionFrameTopBarChanged();
            }
            BookFragment.callOnBuyBookSuccess(BookFragment.this);
        }

        private void onSecretChanged(boolean success) {
            BookFragment.this.mBook.setSecret(success);
            BookFragment.this.mReaderLayout.notifyActionFrameTopBarChanged();
        }

        private void onShelfStateChanged(Boolean success) {
            BookFragment.setInMyShelf(BookFragment.this, new WRDataFuture<Boolean>() {
                @Override
                @NotNull
                protected Observable<Boolean> init() {
                    return Observable.just(success);
                }
            });
            Activity activity = BookFragment.this.getActivity();
            if (activity != null) {
                activity.setResult(-1, null);
            }
            BookFragment.this.checkInShelfStateChanged(success.booleanValue());
        }

        private Boolean shouldSkipAutoBuyFreeChapters() throws Exception {
            // The null check comes first, so the BookHelper calls never see a null book. If any
            // condition is true, the auto-buy is skipped.
            return Boolean.valueOf(BookFragment.this.mBook == null || !BookHelper.INSTANCE.isBuyUnitChapters(BookFragment.this.mBook) || BookHelper.INSTANCE.isSoldOut(BookFragment.this.mBook) || BookHelper.INSTANCE.isTrailPaperBook(BookFragment.this.mBook));
        }

        private static Boolean shouldAutoBuy(Boolean isIgnore) {
            return !isIgnore;
        }

        /**
         * The argument is ignored; it only carries the chain's value.
         */
        private List loadUnPaidFreeChapters(Boolean isIgnore) {
            return BookFragment.getChapterService(BookFragment.this).getUnPaidFreeChapters(BookFragment.this.mBookId);
        }

        private Observable buyUnPaidFreeChapters(List unPaidChapters) {
            PayService service = PayServiceKt.payService();
            // The book's auto-pay setting is passed through as it stands.
            return service.autoBuyFreeChapters(BookFragment.this.mBookId, unPaidChapters, BookFragment.this.mBook.getIsAutoPay());
        }

        private void logAutoBuyFreeChapterError(Throwable e) {
            WRLog.log(6, BookFragment.this.getTAG(), "Error autoBuyFreeChapterObs():" + e.toString());
        }

        private static void setInfiniteDay(Integer day, InfiniteResult result) {
            result.setDay(day);
        }

        private Observable onMemberShipDaysReceived(Integer day) {
            // A positive day count syncs the reading status, then clears the cursor's inner cache
            // and downloads visible chapters that still need it. The day on the queried result is
            // overwritten with the received count.
            if (day.intValue() > 0) {
                BookFragment.callSyncReadStatus(BookFragment.this, "reader", 0, new Action1<Boolean>() {
                    private void downloadVisibleChapter(Integer uid) {
                        if (WRReaderCursorImpl.isRealChapterUid(uid) && BookFragment.getReaderCursor2(BookFragment.this).isChapterNeedDownload(uid) && BookFragment.invokeCheckLoadChapter(BookFragment.this, uid)) {
                            BookFragment.invokeDownloadChapter(BookFragment.this, uid);
                        }
                    }

                    @Override
                    public void call(Boolean aBoolean) {
                        WRLog.log(4, BookFragment.this.getTAG(), "refresh page and clear cache");
                        BookFragment.getReaderCursor2(BookFragment.this).clearInnerCache();
                        BookFragment.callRunOnVisibleUids(BookFragment.this, (Action1<Integer>) uid -> downloadVisibleChapter(uid));
                    }
                }, false);
                return PayServiceKt.payService().newQueryInfinite("get", "reader").doOnNext(result -> setInfiniteDay(day, result));
            }
            // With no positive day count, a fresh InfiniteResult is returned without any query.
            return Observable.just(new InfiniteResult());
        }

        private void showAutoReceiveDialog(InfiniteResult infiniteResult) {
            if (infiniteResult.getDay() > 0) {
                // The flag is set for every positive day count, even when no dialog type matches
                // and nothing is shown.
                MemberShipPresenter.Companion.setNeedAutoReceiveSuccessDialog(true);
                MemberShipReceiveFragment.Type showDialogType = MemberShipReceiveFragment.Type.Companion.getShowDialogType(BookFragment.this.mBook);
                if (showDialogType != null) {
                    BookFragment.setInfiniteResult(BookFragment.this, infiniteResult);
                    BookFragment.this.showMemberShipDialog(showDialogType);
                }
            }
        }
    }
}
