package com.tencent.calvaza.book.fragment;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.common.base.Strings;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.book.model.BookPosition;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.bookservice.model.BookServiceKt;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.bookshelf.ShelfUIHelper;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment;
import com.tencent.calvaza.pay.fragment.BookBuyDetailForPaidFragment;
import com.tencent.calvaza.pay.fragment.BookTrailBookFragment;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.payservice.model.PayServiceKt;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pagecontainer.CharPosition;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.model.ShelfServiceKt;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.ChapterIndexInterface;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;

import kotlin.Pair;
import kotlin.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BookFragment extends BaseBookFragment implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher, SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher, FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher, ReviewPluginWatcher, ThemeChangeWatcher, OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher, MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher, FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher, TTSReaderHighLightWatcher, TTSReaderWatcher {
    /**
     * The prefix comes from hashCode(), so each fragment instance has its own request id.
     */
    protected final String REQUEST_ID_ADD_REVIEW = hashCode() + "_ADD_REVIEW";
    protected BaseReaderLayout mReaderLayout;
    private final BookService bookService;
    protected String mBookId;
    protected final Book mBook;

    public class ReaderActionHandler extends PageViewActionDelegate {

        private void refreshChapterPrice() {
            // A failed chapter-list sync ends quietly, so the price refresh simply does not
            // happen.
            accessBookService(BookFragment.this).syncBookChapterList(mBookId)
                    .subscribeOn(WRSchedulers.background())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe(it -> onChapterListSynced(it));
        }

        private void showPaidView() {
            String[] buttonTexts = {"\u9605 \u8bfb"};
            BookBuyDetailForPaidFragment.OnDialogActionButtonClick[] buttonClicks = {(fragment, view) -> onPaidDialogReadClick(fragment, view)};
            // The paid-book info is loaded inside fromCallable, so the work starts only when
            // bindObservable subscribes.
            bindObservable(Observable.fromCallable(() -> loadPaidBookInfo()),
                    it -> showPaidDialog(buttonTexts, buttonClicks, it));
        }

        private void showTrailView() {
            String[] buttonTexts = {"\u9605\u8bfb"};
            BookTrailBookFragment.OnDialogActionButtonClick[] buttonClicks = {(fragment, view) -> onTrailDialogReadClick(fragment, view)};
            new BookTrailBookFragment(mBook, BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_TOPBAR, buttonTexts, buttonClicks)
                    .show(BookFragment.this.getBaseFragmentActivity().getSupportFragmentManager(), "trailBook");
        }

        @Override
        public void addBookInMyShelf(boolean z, boolean z2, @Nullable final View view) {
            // A book already on the shelf goes through the shelf helper's flow instead of being
            // added again.
            if (isBookInMyShelf()) {
                ShelfUIHelper.INSTANCE.alreadyAddToShelfOperation(BookFragment.this.getContext(), mBook).
                        doOnCompleted(() -> onAlreadyInShelfCompleted(z)).
                        subscribe(isShelfBook -> onAlreadyInShelfResult(z2, view, isShelfBook));
            } else {
                // UI callbacks run on the main thread. The follow-up request runs on the
                // background scheduler only when the filter lets it through. Later errors are
                // swallowed, and the chain is tied to the lifecycle.
                addShelfObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(it -> onShelfAddNext(z2, view, it))
                        .doOnError(it -> onShelfAddError(it))
                        .filter(it -> shouldContinueAddToShelf(it))
                        .observeOn(WRSchedulers.background())
                        .flatMap(it -> receiveAfterAddToShelf(it))
                        .onErrorResumeNext(Observable.empty())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(it -> onAddToShelfResult(it));
            }
        }

        protected Observable<Boolean> addShelfObservable(){
            return ShelfServiceKt.shelfService().addBookToShelf(mBook, 0, true, "").
                    doOnNext(it -> onBookAddedToShelf(it));
        }

        @Override
        public void addOfflineBook(boolean z) {
            OfflineHelper.INSTANCE.addOfflineBook(mBook, z, BookFragment.this);
        }

        @Override
        public void addSecretBook(final boolean isSecret) {
            BookServiceKt.bookService().addSecretBook(mBookId, isSecret).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> onSecretBookSubscribe(isSecret))
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the flag is set to the opposite of the request and the
                            // top bar is redrawn, so the toggle shows the state that actually
                            // holds.
                            int message = isSecret ? R.string.reader_addtosecret_error : R.string.reader_removesecret_error;
                            Toasts.INSTANCE.s(message);
                            mBook.setSecret(!isSecret);
                            mReaderLayout.notifyActionFrameTopBarChanged();
                        }

                        @Override
                        public void onNext(final Boolean success) {
                            // A false result is handled the same way as an error.
                            if (!success) {
                                int message = isSecret ? R.string.reader_addtosecret_error : R.string.reader_removesecret_error;
                                Toasts.INSTANCE.s(message);
                                mBook.setSecret(!isSecret);
                                mReaderLayout.notifyActionFrameTopBarChanged();
                            } else {
                                mBook.setSecret(isSecret);
                                if (isSecret) {
                                    Toasts.INSTANCE.toast(R.string.reader_addtosecret_success, 0);
                                } else {
                                    Toasts.INSTANCE.s(R.string.reader_removesecret_success);
                                }
                            }

                        }
                    });
        }

        @Override
        public void autoReadFinishTurnToPage(int chapterUid) {
            // The page is turned only when the first visible character is not yet in the target
            // chapter.
            if (invokeGetFirstVisibleCharPos(BookFragment.this).getChapterUid() != chapterUid) {
                getPageContainer().turnToNext(false);
            }
        }

        @Override
        public void autoReadTurnToChapter(int chapterUid) {
            final CharPosition charPosition = invokeGetFirstVisibleCharPos(BookFragment.this);
            if (charPosition.getChapterUid() == chapterUid) {
                return;
            }
            // Offset 0 is a UI position, so it is converted to a data position in characters
            // before building the book position.
            final BookPosition bookPosition = getBookPosition(BookFragment.this).convertFormPos(chapterUid, getReaderCursor2(BookFragment.this).uiPos2dataPosInChar(chapterUid, 0));
            turnToChapterAtPositionAndInvalidate(bookPosition, false);
        }

        @Override
        public void fontStyleChange(){
            // Integer.MIN_VALUE clears the last-checked chapter so reader tips are checked again.
            // Preloaded typesetting is dropped because the font change makes it stale.
            setLastCheckReaderTipsChapterUid(BookFragment.this, Integer.MIN_VALUE);
            getPreloadTypeSettingChapterSet(BookFragment.this).clear();
        }

        @Override
        public void autoReceiveMemberShip() {
            bindObservable(PayServiceKt.payService().newReceiveInfinite("get", "reader").flatMap(it -> {
                return receiveMemberShipInfinite(it);
            }), it -> {
                onMemberShipReceived(it);
            });
        }

        @Override
        public void checkForPageSize() {
            invokeCheckPageSize(BookFragment.this, getResources().getConfiguration().orientation);
        }

        @Override
        public void checkPauseAutoRead(int chapterUid) {
            getAutoRead2(BookFragment.this).checkPauseAutoRead(chapterUid);
        }

        @Override
        public boolean checkRequestProgress() {
            return invokeCheckRequestProgress(BookFragment.this);
        }

        @Override
        public void checkResumeAutoRead(int chapterUid) {
            getAutoRead2(BookFragment.this).checkResumeAutoRead(chapterUid);
        }

        @Override
        @NotNull
        public <T> Subscription bindObservable(@NonNull Observable<T> ob, @NonNull Subscriber<T> subscriber) {
            return BookFragment.this.bindObservable(ob, subscriber);
        }

        @Override
        public boolean checkCanUseTranslate() {
            return BookFragment.this.checkCanUseTranslate();
        }

        public void clickToBuyFreeChapters() {
            // The loading dialog is passed to both the success and the error callback so that
            // either one can dismiss it.
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(BookFragment.this.getContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
            tipDialog.show();
            autoBuyFreeChapterObs().compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> onBuyFreeChaptersResult(tipDialog, it), error -> onBuyFreeChaptersError(tipDialog, error));
            // Adding to the shelf runs independently of the purchase, and its errors are dropped
            // without notifying the reader.
            addShelfObservable().subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it -> onFreeChaptersAddedToShelf(it));
        }

        public Observable<Boolean> autoBuyFreeChapterObs() {
            // If the filter finds nothing to buy, the stream completes without emitting. doOnError
            // only observes errors and passes them on to the subscriber.
            return Observable.fromCallable(() ->
                    loadFreeChapterList())
                    .filter(freeChapters -> hasFreeChapterToBuy(freeChapters))
                    .map(it -> mapFreeChapterBuyResult(it))
                    .flatMap(pair -> buyFreeChapters(pair))
                    .doOnError(it -> onAutoBuyError(it))
                    .subscribeOn(WRSchedulers.background());
        }

        @Override
        public void clickAnchor(final String xHtmlAndAnchor) {
            // A leading "#" means the anchor is in the chapter on screen. Otherwise the form is
            // "file#anchor".
            final boolean anchorInSamePage = xHtmlAndAnchor.startsWith("#");
            int chapterId = Integer.MIN_VALUE;
            String anchorName = "";
            if(anchorInSamePage) {
                chapterId = getPageContainer().getCurrentChapterUid();
                anchorName = xHtmlAndAnchor.replace("#", "");
            } else {
                String[] array = xHtmlAndAnchor.split("#");
                // Any split other than exactly two parts leaves chapterId at Integer.MIN_VALUE,
                // and the link does nothing.
                if (array.length == 2) {
                    String xHtml = array[0];
                    chapterId = findChapterByXHtmlFile(xHtml);
                    anchorName = array[1];
                }
            }
            // The current page and position are read before any turn, so the quick-jump record
            // points back to where the reader was.
            final int currentPage = getPageContainer().getMutablePageInfo().getPage();
            final BookPosition bookPosition = invokeGetFirstVisiblePosition(BookFragment.this);
            final int[] visiblePages = getPageContainer().getVisiblePages();
            int clickedChapterFirstPage = -1;
            if (WRReaderCursorImpl.isRealChapterUid(chapterId) && !Strings.isNullOrEmpty(anchorName)) {
                final ChapterIndexInterface chapterIndex = getReaderCursor2(BookFragment.this).getChapterIndex(chapterId);
                if (chapterIndex != null && chapterIndex.isReady()) {
                    final int anchorIndex = chapterIndex.getAnchorPos(anchorName);
                    if (anchorIndex != -1) {
                        final BookPosition clickedBookPosition = getBookPosition(BookFragment.this).convertFormPos(chapterIndex.getId(), anchorIndex);
                        clickedChapterFirstPage = turnToChapterAtPositionAndInvalidate(clickedBookPosition, false);
                    }
                } else {
                    getBookPosition(BookFragment.this).recordAnchorPos(chapterId, anchorName);
                    final BookPosition clickedBookPosition = getBookPosition(BookFragment.this).convertFormPos(chapterId, 0);
                    clickedChapterFirstPage = turnToChapterAtPositionAndInvalidate(clickedBookPosition, false);
                }
            }
            // The quick-jump back button is forced only for a forward jump to a page that was not
            // already visible.
            if (clickedChapterFirstPage > 0 && !checkArrayContainValue(BookFragment.this, visiblePages, clickedChapterFirstPage)) {
                if (clickedChapterFirstPage > currentPage) {
                    getQuickJumpRecord(BookFragment.this).setForceShow(currentPage, bookPosition);
                }
            }
        }

        @Override
        public void clickLink( @NotNull String xhtml) {
            // Only links ending in ".xhtml" are followed. Integer.MIN_VALUE from
            // findChapterByXHtmlFile means no chapter matched.
            if (xhtml.endsWith(".xhtml")) {
                int chapterUid = findChapterByXHtmlFile(xhtml);
                if (chapterUid != Integer.MIN_VALUE) {
                    final BookPosition bookPosition = getBookPosition(BookFragment.this).convertFormPos(chapterUid, 0);
                    turnToChapterAtPositionAndInvalidate(bookPosition, false);
                }
            }

        }

        @Override
        public void clickBannerButton(@NonNull ReaderTopBannerType action) {
            if (action == ReaderTopBannerType.MemberShipBuyBanner) {
                // The dismissal time is saved to the book extra before acting, and the save runs
                // asynchronously.
                getBookExtra2(BookFragment.this).setMembershipPayExpired(System.currentTimeMillis());
                BookServiceKt.bookService().saveBookExtraAsync(getBookExtra2(BookFragment.this));
                invokeGotoBuyMemberShip(BookFragment.this);
            } else if (action == ReaderTopBannerType.MemberShipReceiveBanner) {
                getBookExtra2(BookFragment.this).setMembershipReceiveExpired(System.currentTimeMillis());
                BookServiceKt.bookService().saveBookExtraAsync(getBookExtra2(BookFragment.this));
                autoReceiveMemberShip();
            }
        }

        @Override
        public void delayDataSetChange() {
            getAutoRead2(BookFragment.this).requestDataChangeNextFrame();
        }

        @Override
        public void exitSearchMode() {
            showSearchView(false);
            // -1 and Integer.MIN_VALUE mean that no search hit is shown.
            setSearchTipCharPos(BookFragment.this, -1);
            setSearchChapterUid(BookFragment.this, Integer.MIN_VALUE);
        }

        @Override
        public void freeObtainBook() {
            invokeGetMemberShipPresenter(BookFragment.this).freeObtainBook(mBook.getBookId(), false);
        }

        @Override
        @NotNull
        public String getAddReviewRequestId() {
            return REQUEST_ID_ADD_REVIEW;
        }

        @Override
        @NotNull
        public String getAddBookCommentReviewRequestId() {
            return getRequestIdAddBookCommentReview(BookFragment.this);
        }

        @Override
        @NonNull
        public Book getBook() {
            return mBook;
        }

        @Override
        @NonNull
        public BookExtra getBookExtra() {
            return getBookExtra2(BookFragment.this);
        }

        @Override
        @NonNull
        public String getBookId() {
            return mBookId;
        }

        @Override
        public CharPosition firstVisibleCharPos() {
            return invokeGetFirstVisibleCharPos(BookFragment.this);
        }

        @Override
        public int getChapterUidWhereAddShelf() {
            return getChapterUidWhereAddShelf2(BookFragment.this);
        }

        @Override
        public android.util.Pair<Integer, String> getCompletePageSummary(View sourcePage) {
            BasePageContainer pageContainer = mReaderLayout.getPageContainer();
            Page.PageSummary startSummary = null;
            PageView currentPageView;
            if (sourcePage instanceof PageView) {
                currentPageView = (PageView) sourcePage;
            } else {
                currentPageView = getPageForReview();
            }
            if(currentPageView == null){
                return null;
            }
            Page currentPage = currentPageView.getPage();
            if (pageContainer.isVerticalScroll()) {
                int pageCount = pageContainer.getChildCount();
                StringBuilder pageSummay = new StringBuilder();
                int scrollY = getPageContainerRealScrollY();
                int scrollBottom = scrollY + pageContainer.getHeight();
                int start = -1;
                // Only pages of the current page's chapter are collected; other chapters' pages in
                // the scroll container are skipped.
                for (int i = 0; i < pageCount; i++) {
                    View child = pageContainer.getChildAt(i);
                    if (!(child instanceof PageView)) {
                        continue;
                    }
                    PageView pageView = (PageView) child;
                    Page page = pageView.getPage();
                    if (page.getChapterUid() != currentPage.getChapterUid()) {
                        continue;
                    }
                    int pageViewTop = pageView.getTop();
                    // startY and endY move the viewport edges into this page's own coordinates.
                    // For example, scrollY 1200, page top 1000 and container height 800 give
                    // startY 200 and endY 1000.
                    int startY = scrollY - pageViewTop;
                    int endY = scrollBottom - pageViewTop;
                    // start stays -1 until the current page has been reached, so pages that come
                    // before it add nothing.
                    if (start == -1) {
                        if (page == currentPage) {
                            int startPos = page.getCharPosAfterY(startY);
                            // No character lies after the viewport top on this page, so the start
                            // falls back to the page's end position.
                            if (startPos == -1) {
                                start = page.endPosInChar();
                            }

                            Page.PageSummary summary = null;
                            // The page runs past the viewport bottom, so the summary is cut at the
                            // last character that is at least partly visible.
                            if (pageView.getBottom() > scrollBottom) {
                                int end = page.getCharPosPartiallyBeforeY(endY);
                                summary = page.getPageSummary(startPos, end);
                            } else {
                                summary = page.getPageSummary(startPos);
                            }

                            // When the start is still unset, it comes from the summary, or else
                            // from the first position of the cursor's page interval.
                            if (start == -1) {
                                if (summary != null) {
                                    start = summary.start;
                                    if (start == -1) {
                                        start = getReaderCursor2(BookFragment.this).pageInterval(page.getPage())[0];
                                    }
                                } else {
                                    start = getReaderCursor2(BookFragment.this).pageInterval(page.getPage())[0];
                                }
                            }
                            if (summary != null) {
                                pageSummay.append(summary.content);
                                // An end other than -1 means the summary closed within this page,
                                // so no later page is read.
                                if (summary.end != -1) {
                                    break;
                                }
                            }
                        }
                    } else {
                        // This page starts at or below the viewport bottom. Only the text that
                        // finishes the previous page's summary is added before stopping.
                        if (endY <= 0) {
                            String lastPageResidue = page.getEndOfLastPageContent();
                            if (lastPageResidue != null) {
                                pageSummay.append(lastPageResidue);
                            }
                            break;
                        } else {
                            Page.PageSummary summary = null;
                            // If nothing has been collected yet, the whole page summary is used.
                            // Otherwise only the visible range of this page is added.
                            if (pageSummay.length() == 0) {
                                summary = page.getPageSummary();
                            } else {
                                summary = page.getPageRangeContent(startY, endY);
                            }
                            if (summary != null) {
                                pageSummay.append(summary.content);
                                if (summary.end != -1) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Returns null when no start position could be found, even if some text was
                // collected.
                if (start > -1) {
                    return android.util.Pair.create(start, pageSummay.toString());
                } else {
                    return null;
                }
            } else {
                //for page switch firstly
                startSummary = currentPage.getPageSummary();
                // In paged mode the summary may continue onto the next page, so that page's
                // leading text is appended to it.
                if (startSummary != null) {
                    //append the summary at next page
                    PageView nextPageView = pageContainer.getNextPageView(currentPage.getPage());
                    if (nextPageView != null) {
                        String nextPageStartText = nextPageView.getPage().getEndOfLastPageContent();
                        return android.util.Pair.create(startSummary.start, startSummary.content + nextPageStartText);
                    } else {
                        return android.util.Pair.create(startSummary.start, startSummary.content);
                    }
                }
                return null;
            }
        }

        @Override
        @NonNull
        public Pair<IntRange, Integer> getAutoReadHighLight() {
            // Without auto-read, a null range with chapter Integer.MIN_VALUE is returned instead
            // of null.
            if (getAutoRead2(BookFragment.this) == null) {
                return new Pair(null, Integer.MIN_VALUE);
            } else {
                return getAutoRead2(BookFragment.this).getAutoReadHighLight();
            }
        }

        @NonNull
        @Override
        public int[] getAllUrl(int chapterUid) {
            return getChapterSegmenter(BookFragment.this).getAllUrl(chapterUid);
        }

        @NonNull
        @Override
        public int[] getAllEmail(int chapterUid) {
            return getChapterSegmenter(BookFragment.this).getAllEmail(chapterUid);
        }
    }
}
