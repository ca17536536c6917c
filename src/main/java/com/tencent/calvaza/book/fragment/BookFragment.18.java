package com.tencent.calvaza.book.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.common.base.Strings;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ContentSearchResult;
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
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
import com.tencent.calvaza.ds.tts.AudioChangeWatcher;
import com.tencent.calvaza.follow.FollowUIHelper;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.modelComponent.network.BooleanResult;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.noteservice.actioin.RangeParseAction;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.reader.container.catalog.CatalogLayout;
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent;
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRReaderCursorKt;
import com.tencent.calvaza.reader.feature.Slider;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.tts.TTSPlayer;
import com.tencent.calvaza.tts.TTSSetting;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.ui.ImageViewerFragment;
import com.tencent.calvaza.util.WRLog;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;

import moai.concurrent.Threads;
import moai.core.watcher.Watchers;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {
    /**
     * Request code that tags the result of the hot-underline list opened by showBestMarkCatalog.
     */
    private static final int REQUEST_CODE_BEST_MARK_LIST = 3;
    protected BaseReaderLayout mReaderLayout;
    protected ReadConfigInterface mConfig;
    protected String mBookId;
    private final BookService bookService;

    /**
     * Delegate that carries page-view actions to this fragment's reader layout, page container,
     * search state and auto-read state. Many of its callbacks do nothing here.
     */
    public class ReaderActionHandler extends PageViewActionDelegate {

        private static void onTranslateModeChangedResult(Integer result) {
        }

        @Override
        public void smoothDistance(int smoothDistance, int deltaPageOffset) {
            getPageContainer().smoothScrollBy(smoothDistance, false);
        }

        @Override
        public void setStatusBarMode(boolean isDark) {
            if (isDark) {
                QMUIStatusBarHelper.setStatusBarDarkMode(getActivity());
            } else {
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
            }
        }

        @Override
        public void showBestMarkCatalog(int targetChapterUid, @NotNull List<RangedBestMarkContent> underlineViewModels) {
            // The list screen is opened for the whole book at the target chapter. Its result
            // returns with REQUEST_CODE_BEST_MARK_LIST.
            startActivityForResult(
                    CalvaZaFragmentActivity.Companion.createIntentForHotUnderlineList(getContext(), mBookId, targetChapterUid),
                    REQUEST_CODE_BEST_MARK_LIST
            );
        }

        @Override
        public void turnToNext(boolean animated) {
            // The turn is skipped while no reader layout is attached.
            if (mReaderLayout != null) {
                getPageContainer().turnToNext(animated);
            }
        }

        @Override
        public void turnToPrevious(boolean animated) {
            // The turn is skipped while no reader layout is attached.
            if (mReaderLayout != null) {
                getPageContainer().turnToPrevious(animated);
            }
        }

        @Override
        public void showImage(List<? extends Slider.PhotoInfo> infoList) {
            // Posted to the main thread. A null or empty list does nothing, and only the first
            // photo is opened.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (infoList != null && infoList.size() > 0) {
                        Slider.PhotoInfo photoInfo = infoList.get(0);
                        startFragment(new ImageViewerFragment(photoInfo));
                    }
                }
            }, 0);
        }

        @Override
        public void saveHandWriteData() {
            // Nothing is saved while no reader layout is attached.
            if (mReaderLayout != null) {
                mReaderLayout.saveHandWriteData();
            }
        }

        @Override
        public void scrollCatalog(boolean isShow, @org.jetbrains.annotations.Nullable CatalogLayout.STATE state,
                                  @org.jetbrains.annotations.Nullable String keyword, boolean animated) {
            mReaderLayout.scrollCatalog(isShow, state, keyword, animated, false);
        }

        /**
         * Highlights a parsed range the same way a search result is highlighted, then jumps to its
         * first position without the search keyword UI.
         */
        public void setHighLightLikeSearch(RangeParseAction action, int chapterUid) {
            ContentSearchResult result = new ContentSearchResult();
            result.setChapterUid(chapterUid);
            // Both the keyword start and the absolute start take the range start, so the highlight
            // begins exactly where the parsed range begins.
            result.setKeywordStart(action.getRangeStart());
            result.setAbsStart(action.getRangeStart());
            result.setAbsEnd(action.getRangeEnd());
            BookFragment.getContentSearch(BookFragment.this).setData(result);
            // The current page is read before the jump, so comparing it with the returned target
            // tells whether the jump moved at all.
            int currentPage = getCurrentPage();
            // Highlighting is hidden while the jump runs. It is shown again only in the same-page
            // branch below.
            BookFragment.getContentSearch(BookFragment.this).setIsShow(false);
            int targetPage = turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this)
                    .convertFormPos(result.getChapterUid(), result.getFirstHighLightHtmlPos()), false);
            // The support position is reset only when the jump landed on a different page.
            if (currentPage != targetPage) {
                BookFragment.getBookPosition(BookFragment.this).resetSupportPos();
            }
            // Refresh in place only when the jump stayed on the page that was already showing and
            // the chapter is not a pay page. The jump cannot redraw a page it did not leave, so
            // this branch redraws it. The value -2147453648 is excluded as a target before the
            // page is turned.
            if (currentPage == targetPage
                    && targetPage != -2147453648
                    && BookFragment.getReaderCursor(BookFragment.this).getChapterStatus(chapterUid) != VirtualPage.PAY) {
                mReaderLayout.turnPage(VirtualPage.minusHeaderPageIfNeeded(BookFragment.getReaderCursor(BookFragment.this),
                        currentPage, mConfig));
                getPageContainer().invalidateChildren();
                BookFragment.getContentSearch(BookFragment.this).setIsShow(true);
            }
        }

        @Override
        public void setHighlightPosition(@NotNull PageView view, int[] positions) {
            view.getPage().setHighlightPosition(positions);
            int chapterUid = view.getPage().getChapterUid();
            // In vertical layout several pages can be on screen at once. Every PageView child gets
            // the positions, not only the page that reported them.
            if (isVerticalLayout()) {
                int childCount = mReaderLayout.getPageContainer().getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mReaderLayout.getPageContainer().getChildAt(i);
                    if (child instanceof PageView) {
                        setHighLightPosition((PageView) child, mBookId, chapterUid, positions);
                    }
                }
            }
            // The children are invalidated in both layouts so the new highlight is drawn.
            mReaderLayout.getPageContainer().invalidateChildren();
        }

        @Override
        public void showContentSearchResult(ContentSearchResultInterface searchResult, String keyword, int resultCount) {
            WRReaderCursorKt.generateDataAbs(searchResult, BookFragment.getReaderCursor(BookFragment.this));
            BookFragment.getContentSearch(BookFragment.this).setData(searchResult);
            WRLog.log(4, getTAG(), "showContentSearchResult:" + searchResult.toString());
            // The page is captured before the jump so the same-page check below compares old and
            // new.
            int curPage = mReaderLayout.getPageContainer().getMutablePageInfo().getPage();
            BookFragment.getReaderCursor(BookFragment.this).getChapterUidByPage(curPage);
            BookFragment.getContentSearch(BookFragment.this).setIsShow(false);
            BookFragment.getBookPosition(BookFragment.this).convertFormPos(searchResult.getChapterUid(), searchResult.getFirstHighLightHtmlPos());
            // The second argument is true only when the target chapter's index is ready and the
            // chapter can be read. Otherwise it is false.
            int targetPage = turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this),
                    BookFragment.getReaderCursor(BookFragment.this).isChapterIndexReady(searchResult.getChapterUid())
                    && BookFragment.getReaderCursor(BookFragment.this).isChapterCanRead(searchResult.getChapterUid()));
            WRLog.log(4, getTAG(), "showContentSearchResult,curPage:" + curPage + ",targetPage:" + targetPage);
            // Virtual view pages are excluded. The result update for the current page runs on a
            // background thread, not on the caller's.
            if (targetPage != -2147453648 && !VirtualPage.Companion.isVirtualViewPage(curPage)
                    && curPage == targetPage) {
                Threads.runInBackground(() -> updateSearchResultOnCurrentPage());
            }
            mReaderLayout.getPageContainer().invalidate();
            mReaderLayout.scrollCatalog(false, null, keyword, false, false);
            // An empty or null keyword still jumps and closes the catalog, but shows no result
            // count, tip view or stored tip position.
            if (!Strings.isNullOrEmpty(keyword)) {
                mReaderLayout.setSearchResult(keyword, resultCount);
                showSearchView(true);
                BookFragment.setSearchTipCharPos(BookFragment.this, searchResult.getFirstHighLightHtmlPos());
                BookFragment.setSearchChapterUid(BookFragment.this, searchResult.getChapterUid());
            }
        }

        @Override
        public void useCouponPayChapter(int chapterUid) {
            BookFragment.getMemberShipPresenter(BookFragment.this).useCouponBuyChapter(mBookId, String.valueOf(chapterUid));
        }

        @Override
        public @NotNull
        <T> Subscription bindObservable(@NotNull Observable<T> observable, @NotNull Action1<T> callback) {
            return BookFragment.this.bindObservable(observable, callback);
        }

        @Override
        public @NotNull
        <T> Subscription bindObservable(@NotNull Observable<T> observable, @NotNull Action1<T> callback, @NotNull Action1<Throwable> callback1) {
            return BookFragment.this.bindObservable(observable, callback, callback1);
        }

        @Override
        public void syncBookInfo(@NotNull final Function0<Unit> onSuccess,
                                 @NotNull final Function0<Unit> onFailed) {
            // Success and failure are forwarded to the fragment's handlers together with the
            // caller's callbacks.
            bindObservable(
                    BookServiceKt.bookService().getNetworkBookInfo(mBookId),
                    book -> onBookInfoSynced(onSuccess, book),
                    e -> onBookInfoSyncFailed(onFailed, e));
        }

        @Override
        public void moveToChapterAtPosition(int chapterUid, int position, int format) {
            turnToChapterAtPositionAndInvalidate(BookFragment.getBookPosition(BookFragment.this).convertFormPos(chapterUid, position, format), true);
        }

        @Override
        public void toggleBookmark() {
            mReaderLayout.toggleBookMark(true);

            // The toast reads the bookmark state after the toggle, so its text matches the new
            // state.
            if (getPageContainer().isCurrentPageBookmark()) {
                Toasts.INSTANCE.s("已添加书签");
            } else {
                Toasts.INSTANCE.s("已删除书签");
            }
        }

        @Override
        public void resetScreenOrientation() {
            Activity activity = BookFragment.this.getActivity();
            if (activity != null) {
                // UNSPECIFIED hands the orientation choice back to the system.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        @Override
        public void updateTTSInfo(int currentChapterUid,
                                  @NonNull IntRange intRange) {
            // The highlight range and chapter are stored before the redraw. A redraw failure is
            // swallowed, so the stored state stays current and the next redraw picks it up.
            BookFragment.setLastHighlight(BookFragment.this, intRange);
            BookFragment.setLastHighlightChapterUid(BookFragment.this, currentChapterUid);
            try {
                getPageContainer().reDrawChildren();
            } catch (Throwable e) {
            }
        }

        @Override
        public void stopAutoRead() {
            // Auto-lock goes back to the user's account setting before keep-screen-on is applied
            // again. This reverses what startAutoRead changed.
            BookFragment.setAutoLockScreen(BookFragment.this, AccountSettingManager.Companion.getInstance().getAutolockWhenReading());
            BookFragment.callKeepScreenOn(BookFragment.this);
            mReaderLayout.hideAuoReadView();
            BookFragment.getAutoRead(BookFragment.this).stopAutoRead();
            mReaderLayout.reShowTimeView();
        }

        @Override
        public boolean isSupportedReviewList() {
            return true;
        }

        @Override
        public void hideReviewPopListPop() {
        }

        @Override
        public void showReviewPopListPop() {
        }

        @Override
        public void onLongClickFullImage(@NotNull Bitmap bitmap) {
            // 插画长按
        }


        @Override
        public void showAuthorMark() {

        }

        @Override
        public void bookDetailFragment(@NonNull Book book) {

        }

        @Override
        public void hideAuthorMark() {

        }

        @Override
        public void showSearchView(boolean isShow) {
            if (isShow) {
                mReaderLayout.showResultTipsView();
            } else {
                mReaderLayout.hideResultTipsView();
            }
        }

        @Override
        public void startAutoRead(Integer postAutoCallback) {
            // Auto read starts from the first character visible on screen.
            CharPosition pos = BookFragment.getFirstVisibleCharPos(BookFragment.this);
            startAutoRead(pos.getChapterUid(), pos.getPosition(), postAutoCallback);
        }

        @Override
        public void startAutoRead(int chapterUid, int position, @Nullable Integer postAutoCallback) {
            TTSPlayer playingTTSPlay = TTSSetting.getInstance().getPlayingTTSPlay();
            // Voice playback is stopped only when the playing audio belongs to this book. A player
            // for another book keeps playing.
            if (playingTTSPlay != null && getBookId().equals(playingTTSPlay.getCurrentAudioItem().getBookId())) {
                Watchers.of(AudioChangeWatcher.class).stopVoice(AudioChangeWatcher.From.System);
            }

            // Auto-lock is turned off for the whole auto-read session. stopAutoRead restores it
            // from the account setting.
            BookFragment.setAutoLockScreen(BookFragment.this, false);
            BookFragment.getBookPosition(BookFragment.this).resetJumpPos();
            fullscreen(true);
            resetContentSearchResult();
            BookFragment.callKeepScreenOn(BookFragment.this);
            // This handler's check always returns false, so auto read always starts here. A
            // subclass whose check returns true takes over the start itself, and the time view
            // stays visible.
            if (!checkAutoReadNeedRelayoutFragment(chapterUid, position, postAutoCallback)) {
                BookFragment.getAutoRead(BookFragment.this).startAutoRead(chapterUid, position, postAutoCallback);
                mReaderLayout.hideTimeView();
            }
        }

        @Override
        public boolean checkAutoReadNeedRelayoutFragment(int chapterUid, int position, @Nullable Integer postAutoCallback) {
            return false;
        }

        @Override
        public void showStatusBar() {
            fullscreen(false);
        }

        @Override
        public void reloadChapterInfo() {
            BookFragment.getReaderCursor(BookFragment.this).clearChapterInfoLoad();
            // A chapter uid of Integer.MIN_VALUE is replaced with -2 before the reload.
            if (BookFragment.getBookPosition(BookFragment.this).getChapterUid() == Integer.MIN_VALUE) {
                BookFragment.getBookPosition(BookFragment.this).setChapterUid(-2);
            }

            // The page container is invalidated before the reload starts, so stale chapter data is
            // not drawn while the load runs.
            mReaderLayout.getPageContainer().notifyDataSetInvalidated();
            // Load errors become an empty stream. On failure onChapterInfoReloaded is never called
            // and no error reaches the subscriber.
            loadChapterInfo().
                    onErrorResumeNext(Observable.empty()).
                    subscribe(list -> onChapterInfoReloaded(list));
        }

        @Override
        @NonNull
        public Observable<android.util.Pair<BooleanResult, Boolean>> showFollowUser(@NotNull User user) {
            return FollowUIHelper.showFollowUser(user, getActivity())
                    .flatMap(followUI -> followUserAfterDialog(user, followUI));
        }

        @Override
        public void toggleReviewDiscuss(boolean isShowMyReview, boolean isNeedSync) {
            BookService bookService = BookServiceKt.bookService();
            // The request runs on the background scheduler and its result is delivered on the main
            // thread.
            bookService.bookShowReview(mBookId, isShowMyReview).subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onReviewDiscussToggled(isShowMyReview, isNeedSync, result),
                            throwable -> onReviewDiscussToggleFailed(isNeedSync, throwable));
        }

        @Override
        public void setNetwork() {

            mReaderLayout.showTopBarAndFootBar();
            fullscreen(false);
            // Posting defers the callback until the layout's message queue runs it, which is after
            // the bars are shown and fullscreen is left.
            mReaderLayout.post(BookFragment::onNetworkSetupDone);
        }

        @Override
        public void showAutoReadSettingTable() {
            mReaderLayout.handleAutoReadSettingTableClick(true);
        }

        @Override
        public void showBestMarkFootBar(boolean isShow, boolean needClearQuoteId) {
            // Showing the best-mark foot bar hides the action bar. The quote id is cleared only
            // when the bar is hidden and the caller asks for it.
            mReaderLayout.showBestMarkFootBar(isShow);
            if (isShow) {
                mReaderLayout.hideActionBar();
            } else if (needClearQuoteId) {
                BookFragment.setQuoteBestMarkId(BookFragment.this, null);
            }
        }

        @Override
        public void turnToBestMark(@NotNull RangedBestMarkContent underlineViewModel) {
            BookFragment.callTurnToBestMarkLine(BookFragment.this, underlineViewModel);
        }

        @Override
        public void shareSelection(int selectType, @NotNull String keyword, @NotNull String bookId) {

        }

        @Override
        public void showMoreFontTypeTable() {
            mReaderLayout.handleMoreFontTypeTableClick(true, false);
        }

        @Override
        public void resetContentSearchResult() {
            // With no search data this is a no-op, so no redraw or quick-jump check happens.
            if (BookFragment.getContentSearch(BookFragment.this).hasData()) {
                BookFragment.getContentSearch(BookFragment.this).resetData();
                mReaderLayout.notifyActionFrameChanged();
                mReaderLayout.getPageContainer().invalidate();
                BookFragment.invokeCheckShowQuickJump(BookFragment.this);
            }
        }

        @Override
        public void onSelectCancel() {

        }

        @Override
        public void onSelectEnd() {

        }

        @Override
        public void onSelectStart() {

        }

        @Override
        public void gotoProfile(@NonNull User user) {
        }

        @Override
        public void showUnderLineToolbar() {

        }

        @Override
        public void hideUnderLineToolbar() {

        }

        @Override
        public void stopScroll() {
            getPageContainer().abortSmoothScroll();
        }


        /**
         * Static forwarders that take the handler explicitly and call its pay and purchase
         * methods.
         */
        static void askToPayChapters(ReaderActionHandler readerActionHandler, Book book,
                                     int[] chapterUids, float priceSum, int paySource, boolean ticketsLimit) {
            readerActionHandler._askToPayChapters(book, chapterUids, priceSum, paySource, ticketsLimit);
        }

        static void payChapterFragment2(ReaderActionHandler readerActionHandler,
                                        int[] chapterUids, HashMap priceSum) {
            readerActionHandler._payChapterFragment(chapterUids, priceSum);
        }

        static void buyChapter2(ReaderActionHandler readerActionHandler, int chapterUid,
                                boolean ticketsLimit, boolean enabled) {
            readerActionHandler.buyChapter(chapterUid, ticketsLimit, enabled);
        }

        static void gotoPay2(ReaderActionHandler readerActionHandler) {
            readerActionHandler.gotoPay();
        }


    }

}
