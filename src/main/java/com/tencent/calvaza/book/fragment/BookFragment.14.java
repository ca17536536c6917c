package com.tencent.calvaza.book.fragment;
import android.content.DialogInterface;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.account.util.AccountManagerKt;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.model.BookHelper;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapterservice.model.ChapterList;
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
import com.tencent.calvaza.follow.FollowUIHelper;
import com.tencent.calvaza.followservice.model.FollowServiceKt;
import com.tencent.calvaza.kolreviewservice.model.KOLReviewService;
import com.tencent.calvaza.membercardservice.model.MemberCardServiceKt;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.model.domain.ChapterFakeReview;
import com.tencent.calvaza.model.domain.OfflineBook;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.modelComponent.network.BooleanResult;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.offline.model.OfflineDownload;
import com.tencent.calvaza.offlineservice.model.OfflineServiceKt;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment;
import com.tencent.calvaza.pay.fragment.BookBuyDetailForPaidFragment;
import com.tencent.calvaza.pay.fragment.BookTrailBookFragment;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.util.BalanceSyncer;
import com.tencent.calvaza.payservice.domain.PayOperation;
import com.tencent.calvaza.payservice.model.PayService;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.qr.fragment.QRRechargeDialogFragment;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.serviceholder.ServiceHolder;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.singlereviewservice.model.SingleReviewServiceKt;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.topstatusbar.itemview.TopStatusItemType;
import com.tencent.calvaza.topstatusbar.watch.TopStatusActionWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.UIUtil;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.rxutilies.UserCancelLoginException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import moai.core.utilities.Maths;
import moai.core.watcher.Watchers;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BookFragment extends BaseBookFragment implements
        ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher,
        SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher,
        ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher,
        ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher,
        AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher,
        TTSReaderHighLightWatcher, TTSReaderWatcher {

    protected BaseReaderLayout mReaderLayout;
    protected String mBookId;
    protected final Book mBook;

    private final ChapterService chapterService;
    private final BookService bookService;

    public class ReaderActionHandler extends PageViewActionDelegate {

        private boolean isBuyDialogShowing = false;

        private void onBuyChapterResult(boolean handleDeposit, boolean depositAutoBuy, boolean autoBuy, int chapterUid,
                PayOperation operation) {
            // The deposit check comes before success. A deposit is handled only when handleDeposit
            // is set, and is otherwise ignored.
            if (operation.isNeedDeposit()) {
                if (handleDeposit) {
                    handleNeedDeposit(depositAutoBuy);
                }
            } else if (operation.isSuccess()) {
                if (autoBuy) {
                    Toasts.INSTANCE.s("\u5df2\u5f00\u542f\u81ea\u52a8\u8d2d\u4e70");
                } else {
                    Toasts.INSTANCE.s("\u5df2\u8d2d\u4e70\u7ae0\u8282");
                }
                // The autoBuy flag goes into the operation map before the map is passed on with
                // the single bought chapter.
                operation.getMap().put("isautopay", autoBuy);
                _payChapterFragment(new int[]{chapterUid}, operation.getMap());
            } else if (operation.isDuplicatePay()) {
                refreshChapterPrice();
            } else if (operation.isPriceOrTypeChange()) {
                // On a price or type change, the old chapter uids are cleared before the data set
                // change is requested, so the pages are rebuilt from fresh chapter data.
                BookFragment.getOldChapterUids(BookFragment.this).clear();
                BookFragment.callRequestDataSetChange(BookFragment.this, null);
            }
        }

        private static void onBuyChapterError(Throwable e) {
            // A lost connection shows the network message; otherwise the purchase failure message
            // is shown.
            int messageRes = !NetworkUtil.INSTANCE.isNetworkConnected() ? com.tencent.qbar.R.string.network_err_tips
                    : com.tencent.qbar.R.string.pay_buy_fail;
            Toasts.INSTANCE.s(messageRes);
        }

        private void onFreeChaptersResult(QMUITipDialog dialog, Boolean obtained) {
            if (obtained) {
                Toasts.INSTANCE.s("\u5df2\u83b7\u53d6\u6240\u6709\u514d\u8d39\u7ae0\u8282!");
            }
            // The action bar is hidden and the dialog dismissed whether or not chapters were
            // obtained. The toast shows only when they were.
            hideActionBar();
            dialog.dismiss();
        }

        private static void onFreeChaptersError(QMUITipDialog dialog, Throwable e) {
            // Cancelling login gives no toast, but the dialog is still dismissed.
            if (!(e instanceof UserCancelLoginException)) {
                Toasts.INSTANCE.s("\u83b7\u53d6\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
            }
            dialog.dismiss();
        }

        private void onFreeChaptersAddedToShelf(Boolean added) {
            if (added) {
                Toasts.INSTANCE.s(BookFragment.this.getContext()
                        .getString(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_added));
                hideActionBar();
            }
        }

        private OfflineBook loadOfflineBook() throws Exception {
            OfflineBook offlineBook = OfflineDownload.INSTANCE.getOfflineBook(BookFragment.this.mBookId);
            // The in-memory offline download is preferred. The service lookup runs only when that
            // returns null.
            return offlineBook == null ? OfflineServiceKt.offlineService().getOfflineBook(BookFragment.this.mBookId, 1)
                    : offlineBook;
        }

        private void onBookNotesLoaded(List list) {
            // A null list shows nothing, while an empty list still opens the notes screen.
            if (list != null) {
                Fragment fragment = BookFragment.this;
                fragment.startActivity(CalvaZaFragmentActivity.createIntentForBookNotes(fragment.getActivity(),
                        BookFragment.this.mBookId));
            }
        }

        // After the recharge dialog closes, retry the purchase if the balance now covers it.
        private void showRechargeDialog(Boolean buyBook, boolean autoBuy, Double balance) {
            QRRechargeDialogFragment fragment = new QRRechargeDialogFragment(BookFragment.this.mBook);
            fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A failed balance sync is swallowed into an empty stream, so call never runs
                    // and no retry happens.
                    PayServiceKt.payService().syncAccountBalance(0).onErrorResumeNext(Observable.empty())
                            .subscribeOn(WRSchedulers.background()).subscribe(new Action1<Double>() {
                        @Override
                        public void call(Double updatedBalance) {
                            // A chapter is retried only when the book is not sold as one unit and
                            // the dialog was not opened to buy the whole book. Every other case
                            // goes back to the book pay flow.
                            if (!BookHelper.INSTANCE.isBuyUnitBook(BookFragment.this.mBook) && !buyBook) {
                                boolean bookHasMemberCardDiscount = MemberShipPresenter.Companion.isBookHasMemberCardDiscount(BookFragment.this.mBook);
                                Chapter chapterBatch = BookFragment.getReaderCursor2(BookFragment.this)
                                        .getChapterBatch(ReaderActionHandler.this.getCurrentChapterUid());
                                // If the current chapter has no batch, nothing is retried and no
                                // pay flow is started.
                                if (chapterBatch == null) {
                                    return;
                                }
                                float price = chapterBatch.getPrice();
                                // With a member card discount, the balance is checked against the
                                // discounted price; otherwise the list price is used.
                                float chapterPrice = bookHasMemberCardDiscount
                                        ? UIUtil.priceDiscount(chapterBatch.getPrice(),
                                        BookFragment.this.mBook.getMcardDiscount()) : price;
                                // The purchase is retried only if the available balance covers the
                                // price rounded by Maths.round2. Otherwise the dismissal ends with
                                // no further action.
                                if (AccountManagerKt.availableBalance(AccountManager.getInstance(),
                                        BookFragment.this.mBook) >= Maths.round2(chapterPrice)) {
                                    ReaderActionHandler handler = ReaderActionHandler.this;
                                    ReaderActionHandler.buyChapter2(handler, handler.getCurrentChapterUid(), autoBuy, false);
                                }
                            } else {
                                ReaderActionHandler.gotoPay2(ReaderActionHandler.this);
                            }
                        }
                    });
                }
            });
            fragment.show(BookFragment.this.getActivity());
        }

        private List loadChapterList() throws Exception {
            return BookFragment.chapterServiceOf(BookFragment.this).getChapterList(BookFragment.this.mBookId);
        }

        private void askToPayUnpaidChapters(List list) {
            ArrayList unpaidChapterUids = new ArrayList<>();
            int index = 0;
            int totalCents = 0;
            for (Chapter chapter : (List<Chapter>) list) {
                if (chapter != null && !chapter.getPaid()) {
                    // Each price is turned into whole cents before summing, and intValue drops any
                    // fraction of a cent. For unpaid chapters at 0.30 and 0.50, this gives 30 + 50
                    // = 80 cents, and 0.8 is passed on below.
                    totalCents += Float.valueOf(chapter.getPrice() * 100.0F).intValue();
                    unpaidChapterUids.add(Integer.valueOf(chapter.getChapterUid()));
                }
            }
            int[] chapterUids = new int[unpaidChapterUids.size()];
            // This copies the boxed uids into the int array in the same order the unpaid chapters
            // were found.
            for (; index < unpaidChapterUids.size(); index++) {
                chapterUids[index] = (Integer) unpaidChapterUids.get(index);
            }
            // The count equals the length of chapterUids. A list with no unpaid chapters still
            // reaches this call, with an empty array, a total of 0 and a count of 0.
            _askToPayChapters(BookFragment.this.mBook, chapterUids, totalCents / 100.0F, unpaidChapterUids.size(), true);
        }

        private ChapterFakeReview loadChapterReview(int chapterUid) throws Exception {
            return BookFragment.getReviewViewModel(BookFragment.this).getChapterReview(chapterUid);
        }

        private static void toggleChapterReviewLike(ChapterFakeReview review) {
            boolean like = review.isLike();
            // The like state and count change locally before the service call. A like adds 1 and
            // an unlike takes 1 off.
            review.setLike(!like);
            review.setLikesCount(review.getLikesCount() + (like ? -1 : 1));
            // likeChapterReview receives the like state as it was before this toggle.
            SingleReviewServiceKt.singleReviewService().likeChapterReview(review, like);
        }

        private Boolean isLikePushTipsNeeded(ChapterFakeReview review) {
            boolean needed;
            if (review.isLike()) {
                ServiceHolder holder = ServiceHolder.INSTANCE;
                // Tips are needed only when the count equals exactly 5 and the review is now
                // liked. An unlike never asks for them.
                if (ServiceHolder.bookReviewListService.invoke().getChapterReviewLikeCount(BookFragment.this.mBookId)
                        == 5) {
                    needed = true;
                } else {
                    needed = false;
                }
            } else {
                needed = false;
            }
            return needed;
        }

        private static void onChapterLiked(PageView view, Boolean showPushTips) {
            // Redraws the page so the toggled like state shows.
            view.invalidate();
        }

        private void onLikeChapterError(Throwable e) {
            Toasts.INSTANCE.s(!NetworkUtil.INSTANCE.isNetworkConnected() ? com.tencent.qbar.R.string.network_err_tips
                    : com.tencent.calvaza.eink.R.string.operate_error);
            WRLog.log(6, BookFragment.this.getTAG(), "likeChapter Error " + e.getMessage());
        }

        private void onPayBookResult(PayOperation operation) {
            if (operation.isSuccess()) {
                _payBookFragment();
                PayService service = PayServiceKt.payService();
                BookFragment fragment = BookFragment.this;
                service.checkAddLimitFreeBookPushTips(fragment, fragment.mBook);
            }
        }

        private void onPayBookAction(PayOperation operation) {
            // The page pay info is cleared before going to deposit.
            if (operation.isNeedDeposit()) {
                BookFragment.getReaderCursor2(BookFragment.this).clearAllPagePayInfo();
                gotoDeposit(Boolean.TRUE, false);
            } else if (operation.isSuccess()) {
                BookFragment.onPayBookSuccess(BookFragment.this);
            } else if (operation.isMemberShipReceiveSuccess()) {
                BookFragment.onMemberShipReceived(BookFragment.this);
            } else if (operation.isMemberShipFreeObtainSuccess()) {
                BookFragment.onMemberShipFreeObtained(BookFragment.this);
            } else if (!operation.isMemberShipFreeReading() && operation.isMemberShipBuy()) {
                gotoBuyMemberShip();
            }
        }

        private void onBuyDialogDismiss(DialogInterface dialog) {
            isBuyDialogShowing = false;
        }

        private void logPayBookResult(PayOperation operation) {
            if (operation.isSuccess()) {
                WRLog.log(3, BookFragment.this.getTAG(), "payBookFragment onBuySuccess:" + BookFragment.this.mBookId);
            } else if (operation.isNeedDeposit()) {
                WRLog.timeLine(3, BookFragment.this.getTAG(), "payBookFragment onNeedDeposit");
                // Balance syncing is suspended, then the balance and member info are reloaded in
                // the background. Errors from both reloads are dropped.
                BalanceSyncer.INSTANCE.setSuspendSync(true);
                PayServiceKt.payService().syncAccountBalance(1).subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(Observable.empty()).subscribe();
                MemberCardServiceKt.memberCardService().loadMemberInfoAndSummary()
                        .subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe();
            } else {
                WRLog.log(3, BookFragment.this.getTAG(), "payBookFragment error:" + operation.getErrorCode());
            }
        }

        private void onGetBookResult(PayOperation operation) {
            if (operation.isSuccess()) {
                BookFragment.onBookObtained(BookFragment.this);
                Toasts.INSTANCE.s(BookFragment.this.getResources()
                        .getString(com.tencent.calvaza.eink.R.string.pay_get_success));
                // The book is marked paid and saved only after the obtained handler and toast have
                // run.
                BookFragment.this.mBook.setPaid(true);
                BookServiceKt.bookService().saveBook(BookFragment.this.mBook);
            }
        }

        private void onAddShelfAfterPay(Boolean added) {
            if (added) {
                Toasts.INSTANCE.s(BookFragment.this.getContext()
                        .getString(com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_added));
                hideActionBar();
            }
        }

        private void onPayBuyBookOrChaptersResult(PayOperation operation) {
            if (operation.isSuccess()) {
                BookFragment.this.relayout(false);
                ReaderActionHandler handler = this;
                // The add-shelf result is tied to the fragment lifecycle and delivered on the main
                // thread. An error becomes an empty stream, so no toast is shown.
                addShelfObservable().subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty())
                        .compose(BookFragment.this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(added -> handler.onAddShelfAfterPay(added));
            }
        }

        private void onBuyChapterClick(int chapterUid, QMUIDialog dialog, int index) {
            // The dialog is dismissed before the purchase starts. This option passes false where
            // the auto-buy option below passes true.
            dialog.dismiss();
            buyChapter(chapterUid, false, true);
        }

        private void onBuyChapterAndAutoBuyClick(int chapterUid, QMUIDialog dialog, int index) {
            dialog.dismiss();
            buyChapter(chapterUid, true, true);
        }

        private void onChapterPriceRefreshed(Boolean changed) {
            // The toast and reload run whatever value changed holds; it is only logged.
            WRLog.log(3, BookFragment.this.getTAG(), "refreshChapterPrice:" + changed);
            Toasts.INSTANCE.s(com.tencent.calvaza.eink.R.string.pay_buy_book_chapters_price_changed);
            BookFragment.getOldChapterUids(BookFragment.this).clear();
            BookFragment.callRequestDataSetChange(BookFragment.this, null);
        }

        private void onChapterInfoReloaded(ChapterList chapterList) {
            BookFragment.this.relayout(false);
        }

        private static void onWifiItemClick() {
            Watchers.of(TopStatusActionWatcher.class).clickItem(TopStatusItemType.WifiItem);
        }

        private void showContentSearch() {
            BookFragment.getContentSearch2(BookFragment.this).setIsShow(true);
        }

        /**
         * The Boolean in the pair is TRUE only for a follow. Unfollow and cancelling a mutual
         * follow both give FALSE.
         */
        private static android.util.Pair toFollowResultPair(BooleanResult result) {
            return android.util.Pair.create(result, Boolean.TRUE);
        }

        private static android.util.Pair toUnfollowResultPair(BooleanResult result) {
            return android.util.Pair.create(result, Boolean.FALSE);
        }

        private static android.util.Pair toCancelMutualFollowResultPair(BooleanResult result) {
            return android.util.Pair.create(result, Boolean.FALSE);
        }

        /**
         * Type 1 follows, type 2 unfollows and type 4 cancels the mutual follow. Any other value
         * gives an empty BooleanResult paired with FALSE and makes no service call.
         */
        private Observable onFollowTypeSelected(User user, Integer followType) {
            int intValue = followType;
            if (intValue != 1) {
                if (intValue != 2) {
                    if (intValue != 4) {
                        return Observable.just(android.util.Pair.create(new BooleanResult(), Boolean.FALSE));
                    }
                    // Of the three calls, only this one is moved to the background scheduler here.
                    // All three turn an error into an empty stream, so no pair is emitted on
                    // failure.
                    return FollowServiceKt.followService().cancelMutualFollow(user)
                            .map(result -> toCancelMutualFollowResultPair(result)).subscribeOn(WRSchedulers.background())
                            .onErrorResumeNext(Observable.empty());
                }
                return FollowServiceKt.followService().unFollowUser(user)
                        .map(result -> toUnfollowResultPair(result)).onErrorResumeNext(Observable.empty());
            }
            return FollowUIHelper.INSTANCE.followUser(BookFragment.this.getContext(), user)
                    .map(result -> toFollowResultPair(result)).onErrorResumeNext(Observable.empty());
        }

        private static void dismissPaidView(BookBuyDetailForPaidFragment fragment, View view) {
            fragment.dismiss();
        }

        private Double getUnpaidChapterTotalPrice() throws Exception {
            return ChapterServiceKt.chapterService().getUnpaidChapterTotalPrice(BookFragment.this.mBookId);
        }

        private void showPaidDetail(String[] buttonTexts,
                BookBuyDetailForPaidFragment.OnDialogActionButtonClick[] clicks, Double price) {
            BookBuyDetailForPaidFragment fragment = new BookBuyDetailForPaidFragment(BookFragment.this.mBook,
                    BaseBookBuyDetailFragment.BookPayFrom.BOOK_DETAIL, buttonTexts, clicks);
            fragment.setConfigPrice(price);
            fragment.show(BookFragment.this.getBaseFragmentActivity().getSupportFragmentManager(), "PayBook");
        }

        private static void dismissTrailView(BookTrailBookFragment fragment, View view) {
            fragment.dismiss();
        }

        private void onBookInfoSynced(Function0 function, Book book) {
            // The book is read back from the database rather than taken from the synced argument.
            // KOL authors are attached only when an extra exists.
            Book bookInfoFromDB = WRKotlinService.of(BookService.class).getBookInfoFromDB(BookFragment.this.mBookId);
            BookExtra bookExtra = WRKotlinService.of(BookService.class).getBookExtra(bookInfoFromDB.getBookId());
            if (bookExtra != null) {
                bookExtra.setKolAuthors(WRKotlinService.of(KOLReviewService.class)
                        .getKOLAuthor(bookInfoFromDB.getBookId()));
            }
            BookFragment.updateBookInfo(BookFragment.this, bookInfoFromDB, bookExtra, false);
            // function is invoked on both the success and the error path, so a caller waiting on
            // it continues either way.
            function.invoke();
        }

        private void onBookInfoSyncError(Function0 function, Throwable e) {
            WRLog.log(6, BookFragment.this.getTAG(), "sync book info error: " + e);
            function.invoke();
        }

        private void onReviewDiscussToggled(boolean show, boolean showToast, Boolean result) {
            BookExtra extra = BookFragment.bookExtraOf(BookFragment.this);
            BookHelper helper = BookHelper.INSTANCE;
            // The hide status is stored before the toast and the redraw, so redrawn pages read the
            // new state.
            extra.setHideStatus(show ? helper.getHIDE_STATUS_SHOW() : helper.getHIDE_STATUS_HIDE());
            if (showToast) {
                if (show) {
                    Toasts.INSTANCE.toast("\u5df2\u663e\u793a\u672c\u4e66\u60f3\u6cd5", 0);
                } else {
                    Toasts.INSTANCE.toast("\u5df2\u9690\u85cf\u672c\u4e66\u60f3\u6cd5", 0);
                }
            }
            // Both the page extras and the action frame are refreshed after the status changes.
            invalidateAllPageViewExtra();
            BookFragment.this.mReaderLayout.notifyActionFrameChanged();
        }

        private void onReviewDiscussToggleError(boolean showToast, Throwable e) {
            if (showToast) {
                // The toast choice depends on connectivity. The failure is logged even when no
                // toast is shown.
                if (NetworkUtil.INSTANCE.isNetworkConnected()) {
                    Toasts.INSTANCE.s("\u8bbe\u7f6e\u5931\u8d25, \u8bf7\u91cd\u8bd5");
                } else {
                    Toasts.INSTANCE.s(com.tencent.calvaza.qr.R.string.network_invalid);
                }
            }
            WRLog.log(6, BookFragment.this.getTAG(), "toggleReviewDiscuss failed", e);
        }
    }

}
