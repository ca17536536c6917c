package com.tencent.calvaza.book.fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.google.common.base.Strings;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.account.util.AccountManagerKt;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.model.BookHelper;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.ds.book.ReadBookService;
import com.tencent.calvaza.feature.book.FeatureShowAutoBuyDialog;
import com.tencent.calvaza.kvDomain.generate.KVAutoRead;
import com.tencent.calvaza.model.customize.BookFoot;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.Comment;
import com.tencent.calvaza.model.domain.Review;
import com.tencent.calvaza.modelComponent.network.BooleanResult;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment;
import com.tencent.calvaza.pay.fragment.BookBuyDetailForWholeBookFragment;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.payservice.domain.PayOperation;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.delegate.PayAction;
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.readingstatservice.model.ReadingStatServiceKt;
import com.tencent.calvaza.reportservice.model.ReportServiceKt;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WRLog;
import java.util.Date;
import moai.core.utilities.Maths;
import moai.feature.Features;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Reader screen for one book, registered for the listed watcher events.
 */
public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher,
        SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher,
        ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher,
        ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher,
        AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher,
        BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {

    protected BaseReaderLayout mReaderLayout;
    protected String mBookId;
    protected final Book mBook;

    /**
     * Answers page view actions using the enclosing fragment's book, cursor and layout.
     */
    public class ReaderActionHandler extends PageViewActionDelegate {
        private boolean isBuyDialogShowing = false;

        @NonNull
        @Override
        public PayAction.Pay isNeedShowPayIcon() {
            Book book = mBook;
            // Paid or gift is tested first, so a bought book shows PAID even if it is sold out.
            // Sold out then yields NOT_NEED before any chapter batch lookup.
            if (BookHelper.INSTANCE.isPaid(book) || BookHelper.INSTANCE.isGift(book)) return PayAction.Pay.PAID;

            int chapterUid = getCurrentChapterUid();

            if (BookHelper.INSTANCE.isSoldOut(mBook)) return PayAction.Pay.NOT_NEED;
            if (BookHelper.INSTANCE.isTrailPaperBook(book)) return PayAction.Pay.NOT_PAY;
            if (BookHelper.INSTANCE.isFree(mBook) && BookHelper.INSTANCE.isBuyUnitBook(mBook)) return PayAction.Pay.NOT_PAY;
            SparseArray<Chapter> chapterBatches = BookFragment.getReaderCursor(BookFragment.this).getChapterBatchs();
            // Without chapter batch info, the per-chapter checks below cannot run, so the icon is
            // treated as unpaid.
            if (chapterBatches.size() == 0) return PayAction.Pay.NOT_PAY;

            // Free books sold per chapter are PAID only when no chapter in the batches is still
            // unpaid.
            if (BookHelper.INSTANCE.isFree(mBook) && BookHelper.INSTANCE.isBuyUnitChapters(mBook)) {
                return BookFragment.getChapterService(BookFragment.this).hasChapterUnPaid(chapterBatches) ? PayAction.Pay.NOT_PAY : PayAction.Pay.PAID;
            } else if (!BookHelper.INSTANCE.isFree(mBook)) {
                // Non-free books: per-chapter sale asks hasChapterNeedBuy. Whole-book sale is
                // NOT_PAY, because isPaid was already false at the top.
                if (BookHelper.INSTANCE.isBuyUnitChapters(mBook)) {
                    return BookFragment.getChapterService(BookFragment.this).hasChapterNeedBuy(chapterBatches) ? PayAction.Pay.NOT_PAY : PayAction.Pay.PAID;
                } else {
                    return PayAction.Pay.NOT_PAY;
                }
            } else if (BookHelper.INSTANCE.isBuyUnitBook(mBook)) {
                return PayAction.Pay.NOT_PAY;
            } else {
                // A missing batch for the current chapter means nothing to buy here.
                Chapter chapterBatch = BookFragment.getReaderCursor(BookFragment.this).getChapterBatch(chapterUid);
                if (chapterBatch == null) return PayAction.Pay.NOT_NEED;
                // 计费类型是每章计费的都需要提供购买按钮
                if (BookHelper.INSTANCE.isBuyUnitChapters(mBook)) return PayAction.Pay.NOT_PAY;
                return PayAction.Pay.NOT_NEED;
            }

        }

        @Override
        public boolean isReading() {
            return ReportServiceKt.reportService().isReading(BookFragment.getBookExtra(BookFragment.this));
        }

        @Override
        public boolean isRetypingSetting() {
            return BookFragment.isCurrentRetypeSetting(BookFragment.this);
        }

        @Override
        public boolean isSoldout() {
            return BookHelper.INSTANCE.isSoldOut(mBook);
        }

        @Override
        public boolean isStartAutoReading() {
            // A paused auto read still counts as started.
            return BookFragment.getAutoRead(BookFragment.this).isReading() || BookFragment.getAutoRead(BookFragment.this).isPause();
        }

        @Override
        public boolean isSupportBookmark() {
            return getPageContainer().isCurrentPageSupportBookmark();
        }

        @Override
        public boolean isSupportedReviewAndShare() {
            int page;
            if (!mReaderLayout.getPageContainer().isVerticalScroll()) {
                page = mReaderLayout.getPageContainer().findMaxVisiblePageInfo().getPage();
            } else {
                PageView pageView = getPageForReview();
                if (pageView == null) {
                    // -1001 表示没有可评论的页面
                    page = -1001;
                } else {
                    page = pageView.getPage().getPage();
                }
            }
            // 在开头的时候
            if (page == -1001 || page == 0 && BookHelper.INSTANCE.isEPUB(mBook)) {
                return false;
            }
            // Page -1 is always allowed. Any other page needs cursor status VirtualPage.READ.
            return page == -1 || BookFragment.getReaderCursor(BookFragment.this).getPageStatus(page) == VirtualPage.READ;
        }

        @Override
        public boolean isVerticalLayout() {
            return mReaderLayout.getPageContainer().isVerticalScroll();
        }

        @Override
        public void likeChapter(@NonNull PageView pageView, int chapterUid) {
            // For each loaded fake review, prepare runs before like. The like result goes to
            // onChapterLikeResult and any failure to onLikeChapterError.
            bindObservable(Observable.fromCallable(() -> loadChapterFakeReview(chapterUid))
                            .doOnNext(review -> prepareChapterFakeReview(review))
                            .map(review -> likeChapterFakeReview(review)),
                    isLike -> onChapterLikeResult(pageView, isLike),
                    e -> onLikeChapterError(e));
        }

        @Override
        public void locateAtPosition(final int chapterUid, final int offset) {
            BookFragment.getBookPosition(BookFragment.this).convertFormPos(chapterUid, offset);
        }

        @Override
        public void lockScreenOrientation() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                UIUtil.DeviceUtil.lockScreenOrientation(activity);
            }
        }

        @NonNull
        @Override
        public Observable<BooleanResult> markFinishReading(int page, boolean ambiguatively) {
            // The chapter may be null, in which case -1 is sent as the chapter index.
            Chapter chapter = BookFragment.getReaderCursor(BookFragment.this).getChapter(mReaderLayout.getPageContainer().getFirstChapterUid());
            // An ambiguous finish skips position and reading time and forces the mark.
            if (ambiguatively) {
                return ReportServiceKt.reportService().forceMarkFinishReading(getBookId(), true);
            } else {
                // saveLastRead is evaluated as an argument, so the last read position (offset 0,
                // current time) is saved before the report call is made, and only in this branch.
                // Reading time is in milliseconds; dividing by 1000 truncates to seconds, e.g.
                // 125400 gives 125.
                return ReportServiceKt.reportService().markFinishReading(getBookId(),
                        mReaderLayout.getPageContainer().getFirstChapterUid(),
                        chapter != null ? chapter.getChapterIdx() : -1,
                        BookFragment.getReaderCursor(BookFragment.this).saveLastRead(page, 0, new Date()),
                        BookFragment.getReaderCursor(BookFragment.this).getPageString(page),
                        (int) (BookFragment.getProgressReporter(BookFragment.this).getReadingTime() / 1000)
                );
            }

        }

        @Override
        public void moveToAnchorPosition(int chapterIndex, int pageOffsetInChapter,
                                         @Nullable String anchor) {
            // The anchor is recorded only while the chapter index isn't ready and the anchor is
            // non-empty (null counts as empty). The move below happens in both cases, using the
            // page offset.
            if (!BookFragment.getReaderCursor(BookFragment.this).isChapterIndexReady(chapterIndex) && !Strings.isNullOrEmpty(anchor)) {
                BookFragment.getBookPosition(BookFragment.this).recordAnchorPos(chapterIndex, anchor);
            }
            turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this).convertFormPos(chapterIndex,
                    pageOffsetInChapter), true);
        }

        @Override
        public void moveToChapterAtPosition(final int chapterUid, final int offset) {
            turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this).convertFormPos(chapterUid, offset), true);
        }

        @Override
        public void notifyPageChanged() {
            mReaderLayout.getPageContainer().notifyDataSetInvalidated();
        }

        @Override
        public void onClickBookFoot(@NotNull BookFoot bookFoot) {
            // Type 1 opens the foot's scheme, and type 2 receives a member card. Any other type is
            // ignored.
            switch (bookFoot.getType()) {
                case 1:
                    new SchemeHandler.DefaultHandler(getContext()).handleScheme(bookFoot.getScheme());
                    break;

                case 2:
                    BookFragment.callReceiveMemberCardFromBookFoot(BookFragment.this, bookFoot);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrollFinish(boolean byFing) {
            // Does nothing unless auto reading is running or paused.
            if (!BookFragment.getAutoRead(BookFragment.this).isReading() && !BookFragment.getAutoRead(BookFragment.this).isPause()) return;

            if (byFing) {
                BookFragment.getAutoRead(BookFragment.this).resetHandleTime();
            }
            // With color index 0 in a vertical layout, auto read scrolls on. Otherwise only a
            // fling moves auto read to the first visible character.
            if (new KVAutoRead().getColorIndex() == 0 && BookFragment.getReaderCursor(BookFragment.this).isLayoutVertically()) {
                BookFragment.getAutoRead(BookFragment.this).scrollToNextAutoRead(ReadBookService.isEnLanguage(mBook.getLanguage()));
            } else if (byFing) {
                CharPosition charPosition = BookFragment.invokeGetFirstVisibleCharPos(BookFragment.this);
                BookFragment.getAutoRead(BookFragment.this).turnToNewPage(charPosition.getChapterUid(), charPosition.getPosition());
            }
        }

        @Override
        public void onSearchDismiss() {
            // Search info is cleared before the results are reset and the page relaid out.
            if (BookFragment.getSearchInfo(BookFragment.this) != null) {
                BookFragment.setSearchInfo(BookFragment.this, null);
            }
            resetContentSearchResult();
            relayout(false);
        }

        @Override
        public void onSendPageReview(@NotNull String reviewContent, int page) {
            mReaderLayout.onSendPageReview(reviewContent, page, false);
        }

        @Override
        public void onStyleChange() {
            BookFragment.this.onStyleChange(false);
        }

        @Override
        public void onTranslateModeChanged(@NonNull TranslateMode translateMode) {
            WRLog.log(Log.INFO, getTAG(), "onTranslateModeChanged " + translateMode.name());
            // Only the traditional translate mode reloads the visible chapters and resyncs notes
            // and bookmarks; other modes are just logged.
            if (translateMode.isTraditionTranslate()) {
                BookFragment.callRunOnVisibleUids(BookFragment.this, chapterUid -> reloadTranslatedChapter(chapterUid));
                BookFragment.getNoteViewModel(BookFragment.this).syncBookNote();
                BookFragment.getBookmarkAction(BookFragment.this).refreshBookBookmarks();
            }
        }

        @Override
        public void onWriteReplyCommentListener(@NotNull Review parentReview, @NotNull Comment comment) {
            mReaderLayout.onWriteReplyCommentListener(parentReview, comment);
        }

        @Override
        public void onWriteReviewListener(@NonNull View triggerView, boolean fullScreen) {
            mReaderLayout.onWriteReviewListener(triggerView, fullScreen);
        }

        @Override
        public boolean openFullScreenWriteMode() {
            // Returns false without a layout. Relayout happens only when full screen write mode
            // actually opened.
            if (mReaderLayout != null) {
                boolean result = mReaderLayout.openFullScreenWriteMode();
                if (result) {
                    relayout(false);
                }
                return result;
            }
            return false;
        }

        @Override
        public void payBookFragment(@NonNull BaseBookBuyDetailFragment.BookPayFrom payFrom) {
            if (isBuyDialogShowing)
                return;

            // The flag is set before the buy fragment is shown, so repeated calls return early
            // instead of stacking dialogs. payChapterFragment reads the same flag.
            isBuyDialogShowing = true;

            int uid = getCurrentChapterUid();
            if (!mBook.getPaid()) {
                // 未付费时，购买前先保存并上报当前位置
                BookFragment.getProgressReporter(BookFragment.this).saveLastReadAndReport(BookFragment.getBookPosition(BookFragment.this).clone_2());
            }
            WRLog.log(Log.DEBUG, BookFragment.this.getTAG(), "payBookFragment:" + mBookId + ",uid:" + uid + ",paid:" +
                    mBook.getPaid() + ",payType:" +
                    mBook.getPayType());
            BookBuyDetailForWholeBookFragment fragment = new BookBuyDetailForWholeBookFragment(mBook, BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_VIEW);
            fragment.setOnDismissListener(dialog -> onBookBuyDialogDismiss(dialog));
            // saveBookPayResult runs on the emitting thread and applyBookPayResult on the main
            // thread. Errors become an empty stream, so onBookPayFinished only ever receives
            // successful operations.
            fragment.show(getBaseFragmentActivity())
                    .doOnNext(payOperation -> saveBookPayResult(payOperation))
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(payOperation -> applyBookPayResult(payOperation))
                    .onErrorResumeNext(Observable.empty())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(payOperation -> onBookPayFinished(payOperation));

        }

        @NonNull
        @Override
        public Observable<PayOperation> payBuyBookOrChapters() {
            // Both buy paths share the icon decision. NOT_PAY leads to a purchase or pay screen,
            // PAID only shows the paid view, and NOT_NEED does nothing. Only the whole-book
            // handleBuyBook path returns a non-empty stream.
            PayAction.Pay result = this.isNeedShowPayIcon();
            if (result == PayAction.Pay.NOT_PAY) {
                if (BookHelper.INSTANCE.isTrailPaperBook(mBook)) { // 试读书如果没付费，就跳转
                    showTrailView();
                    return Observable.empty();
                }

                if (BookHelper.INSTANCE.isFree(mBook) || BookHelper.INSTANCE.isLimitedFree(mBook)) {
                    if (BookHelper.INSTANCE.isBuyUnitBook(mBook)) {
                        // The purchase and saving run on the background scheduler; only
                        // notifyBuyBookResult runs on the main thread.
                        return PayServiceKt.payService().handleBuyBook(getActivity(), mBook, "")
                                .subscribeOn(WRSchedulers.background())
                                .doOnNext(operation -> saveBuyBookResult(operation))
                                .compose(bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(operation -> notifyBuyBookResult(operation));
                    }
                }
                // Reached for NOT_PAY books that are neither trial paper books nor free or
                // limited-free whole-book sales.
                gotoPay();
                return Observable.empty();
            }

            if (result == PayAction.Pay.PAID) {
                showPaidView();
            }
            return Observable.empty();
        }

        @Override
        public void payChapterFragment(int uid, boolean gift, boolean autoBuy) {
            if (isBuyDialogShowing)
                return;

            // A negative uid, a missing activity or an unknown chapter batch makes this a no-op.
            if (uid >= 0 && getBaseFragmentActivity() != null) {
                Chapter chapter = BookFragment.getReaderCursor(BookFragment.this).getChapterBatch(uid);
                if (chapter == null) return;

                boolean isHasMcardDiscount = MemberShipPresenter.Companion.isBookHasMemberCardDiscount(mBook);
                float chapterPrice;
                float chapterOriginalPrice = chapter.getPrice();
                // The member card discount changes only the price compared against the balance.
                // The balance must cover the price as rounded by Maths.round2; otherwise the
                // deposit flow runs instead.
                if (isHasMcardDiscount) {
                    chapterPrice = UIUtil.priceDiscount(chapter.getPrice(), mBook.getMcardDiscount());
                } else {
                    chapterPrice = chapterOriginalPrice;
                }
                if (AccountManagerKt.availableBalance(AccountManager.getInstance(), mBook) >= Maths.round2(chapterPrice)) {
                    // The auto-buy prompt needs both the feature flag and autoBuy. It cannot be
                    // cancelled or dismissed by touching outside, so one of the two actions always
                    // decides the buy.
                    if (Features.get(FeatureShowAutoBuyDialog.class) && autoBuy) {
                        new QMUIDialog.MessageDialogBuilder(getBaseFragmentActivity())
                                .setTitle("是否开启自动购买后续章节？")
                                .setOnDecorationListener(new ThemeDialogMask())
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .addAction("取消", (dialog, index) -> onAutoBuyCanceled(uid, dialog, index))
                                .addAction("开启", (dialog, index) -> onAutoBuyEnabled(uid, dialog, index))
                                .create().show();
                    } else {
                        buyChapter(uid, gift, true);
                    }
                } else {
                    handleNeedDeposit(gift);
                }
            }

        }

        @Override
        public void playAudio(@NonNull String audioSrc) {
            Toasts.INSTANCE.s("暂不支持播放音频");
        }

        @Override
        public void playVideo(@NonNull String videoSrc) {
            getTAG();
            Toasts.INSTANCE.s("暂不支持播放视频");
        }

        @Override
        public void popbackFragment() {
            // No pop once the fragment manager is destroyed, nor when isCallPopBackStack reports
            // true.
            if (getBaseFragmentActivity().getSupportFragmentManager().isDestroyed()) {
                return;
            }
            if (BookFragment.isCallPopBackStack(BookFragment.this)) return;
            BookFragment.this.popBackStack();
        }

        @Override
        public void reCreate() {
            getActivity().recreate();
        }

        @Override
        public void refreshPageContainer() {
            relayout(false);
        }

        @Override
        public void refreshReadingInfo(boolean invalidateTips) {
            // Fire-and-forget: runs on the background scheduler, and errors are dropped.
            ReadingStatServiceKt.readingStatService().syncBookReadingStat(mBookId, 4)
                    .onErrorResumeNext(Observable.empty())
                    .subscribeOn(WRSchedulers.background())
                    .subscribe();
        }

        @Override
        public void relayoutFragment() {
            // Full screen is set before the fragment is replaced by a new BookFragment for the
            // same book id.
            fullscreen(true);
            final BookFragment fragment = new BookFragment(mBookId);
            startFragmentAndDestroyCurrent(fragment);
        }

        @Override
        public void relayoutPageView() {
            relayout(false);
        }

        @Override
        public void reloadChapter(int uid) {
            // Need-pay, failed-load and expired auto-buy state are cleared before invalidating, so
            // the redraw does not show the old state for this chapter.
            BookFragment.getReaderCursor(BookFragment.this).clearChapterNeedPayInfo(uid);
            BookFragment.getReaderCursor(BookFragment.this).clearChapterFailedToLoad(uid);
            BookFragment.getReaderCursor(BookFragment.this).clearWxExpiredAutoBuyFailedToLoad(uid);
            mReaderLayout.getPageContainer().notifyDataSetInvalidated();
            // A uid that is not a real chapter uid is stored as -1, and -1 is then what gets
            // downloaded.
            if (!WRReaderCursorImpl.isRealChapterUid(uid)) {
                BookFragment.getBookPosition(BookFragment.this).setChapterUid(-1);
            } else {
                BookFragment.getBookPosition(BookFragment.this).setChapterUid(uid);
            }
            BookFragment.invokeDownloadChapter(BookFragment.this, BookFragment.getBookPosition(BookFragment.this).getChapterUid());
        }

    }

}
