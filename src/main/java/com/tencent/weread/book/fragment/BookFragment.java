/*
 * Reader fragment built on state held by its superclass, whose fields (storage, book, config,
 * cursor, layout, action handler, view models) these private helpers read and assign.
 * initReaderCursor wraps a cursor implementation with a delegate that routes each action lookup
 * back to this fragment. initReaderLayout creates the page layout and attaches the action handler.
 * initViewModel hands the cursor it finds in mReaderCursor to most activity-scoped view models.
 * The other helpers check screen and book state, such as whether a character range or TTS
 * highlight is visible, and add a review: UI cleanup on the calling thread, then the insert on a
 * background scheduler.
 */
package com.tencent.weread.book.fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import com.tencent.fullscreendialog.FullScreenAction;
import com.tencent.calvaza.book.QuickJumpRecord;
import com.tencent.calvaza.book.fragment.ProgressReportNotify;
import com.tencent.calvaza.book.watcher.BookTranslateModeChangedWatcher;
import com.tencent.calvaza.book.watcher.ReaderWatcher;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.bookservice.watcher.BookAuthorFlyleafWatcher;
import com.tencent.calvaza.chapter.domain.LoadingProgress;
import com.tencent.calvaza.commonwatcher.BookChapterUpdateWatcher;
import com.tencent.calvaza.commonwatcher.BookVersionUpdateWatcher;
import com.tencent.calvaza.commonwatcher.ChapterPriceChangeWatcher;
import com.tencent.calvaza.commonwatcher.FontChangeWatcher;
import com.tencent.calvaza.commonwatcher.PopCurrentFragmentWatcher;
import com.tencent.calvaza.commonwatcher.QuickJumpWatcher;
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher;
import com.tencent.calvaza.commonwatcher.ReviewWatcher;
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher;
import com.tencent.calvaza.eink.sfb.SFB;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineDownloadWatcher;
import com.tencent.calvaza.offlineservice.watcher.OfflineWatcher;
import com.tencent.calvaza.pay.fragment.MemberShipPresenter;
import com.tencent.calvaza.pay.model.ReaderTipsViewModel;
import com.tencent.weread.qr.R;
import com.tencent.calvaza.reader.container.delegate.PageViewAction;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.extra.BestBookMarkAction;
import com.tencent.calvaza.reader.container.extra.BookmarkAction;
import com.tencent.calvaza.reader.container.extra.ContentSearch;
import com.tencent.calvaza.reader.container.extra.KOLReviewAction;
import com.tencent.calvaza.reader.container.extra.LastPageAction;
import com.tencent.calvaza.reader.container.extra.MyReviewAction;
import com.tencent.calvaza.reader.container.extra.NoteAction;
import com.tencent.calvaza.reader.container.extra.RecommendAction;
import com.tencent.calvaza.reader.container.extra.ReferenceAction;
import com.tencent.calvaza.reader.container.extra.ReviewAction;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.recommendpage.LastPageViewModel;
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout;
import com.tencent.calvaza.reader.container.viewmodel.BestBookMarkViewModel;
import com.tencent.calvaza.reader.container.viewmodel.BookReferenceViewModel;
import com.tencent.calvaza.reader.container.viewmodel.MyReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.NoteViewModel;
import com.tencent.calvaza.reader.container.viewmodel.RecommendViewModel;
import com.tencent.calvaza.reader.container.viewmodel.ReviewViewModel;
import com.tencent.calvaza.reader.container.viewmodel.TranslateViewModel;
import com.tencent.calvaza.reader.container.viewmodel.UnderlineViewModel;
import com.tencent.calvaza.reader.container.viewmodel.VirtualPageViewModel;
import com.tencent.calvaza.reader.cursor.CursorDelegate;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRQuoteReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.plugin.review.ReviewPluginWatcher;
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction;
import com.tencent.calvaza.reader.plugin.underline.UnderlinePlugin;
import com.tencent.calvaza.reader.plugin.underline.UnderlineUIData;
import com.tencent.calvaza.reader.segment.SegmentServiceStateWatcher;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.readingstatservice.model.ReadingStatServiceKt;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher;
import com.tencent.calvaza.storage.ReaderStorage;
import com.tencent.calvaza.tts.watcher.TTSReaderHighLightWatcher;
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.rxutilies.WRDataFuture;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.ranges.IntRange;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * Older copy of the reader fragment. The reader's state and lifecycle now live in the live twin,
 * com.tencent.calvaza.book.fragment.BookFragment (it took over BaseBookFragment and
 * ReaderActionHandler), so this class extends it and works on the twin's fields.
 */
public class BookFragment extends com.tencent.calvaza.book.fragment.BookFragment
        implements ReviewWatcher, BookVersionUpdateWatcher, ChapterPriceChangeWatcher,
        SegmentServiceStateWatcher, QuickJumpWatcher, FontChangeWatcher,
        FontTypeManager.PaintStyleWatcher, ProgressReportNotify, ReaderWatcher,
        ReviewPluginWatcher, ThemeChangeWatcher,
        OfflineDownloadWatcher, ReviewAddWatcher, OfflineWatcher, BookAuthorFlyleafWatcher,
        MemberShipPresenter.MemberShipViewInf, BookChapterUpdateWatcher, AddShelfWatcher,
        FullScreenAction, PopCurrentFragmentWatcher, NetworkChangedWatcher, BookTranslateModeChangedWatcher,
        TTSReaderHighLightWatcher, TTSReaderWatcher {

    // The reader's fields (storage, book, cursor, view models, action handler, quick jump record,
    // TTS highlight and shelf state) are the twin's; this older copy declares none of its own.

    public BookFragment(String bookId) {
        super(bookId);
    }

    /**
     * Passes every argument straight to the superclass constructor, which opens the reader at a
     * given real chapter uid and character position with the supplied config and storage.
     */
    public BookFragment(String bookId, int realChapterUid, int charPos, ReadConfigInterface readConfigInterface, ReaderStorage readerStorage) {
        super(bookId, realChapterUid, charPos, readConfigInterface, readerStorage);
    }

    /**
     * Builds mReaderCursor from the current storage, book, book extra and config, so those fields
     * must already be set; the delegate resolves each action lazily through this fragment, so it
     * returns the current view model at call time rather than a value captured here.
     */
    private void initReaderCursor() {
        WRReaderCursorImpl wrReaderCursorImpl = new WRReaderCursorImpl(storage, mBook, mBookExtra,
                new CursorDelegate() {
                    @Override
                    public AutoRead getAutoRead() {
                        return BookFragment.getAutoRead2(BookFragment.this);
                    }

                    @Override
                    public BestBookMarkAction getBestBookMarkAction() {
                        return BookFragment.getBestBookMarkViewModel(BookFragment.this);
                    }

                    @Override
                    public BookmarkAction getBookmarkAction() {
                        return BookFragment.getBookmarkAction2(BookFragment.this);
                    }

                    @Override
                    public ContentSearch getContentSearch() {
                        return BookFragment.getContentSearch2(BookFragment.this);
                    }

                    @Override
                    @Nullable
                    public LastPageAction getLastPageAction() {
                        return BookFragment.getLastPageViewModel(BookFragment.this);
                    }

                    @Override
                    @Nullable
                    public MyReviewAction getMyReviewAction() {
                        return BookFragment.getMyReviewViewModel(BookFragment.this);
                    }

                    // No KOL review action is supplied, so callers of this delegate get null for
                    // it.
                    @Override
                    public KOLReviewAction getKOLReviewAction() {
                        return null;
                    }

                    @Override
                    public Page getNextPage(int page) {
                        // Asks the page container for the view after the given page and unwraps
                        // its Page, giving null when the container has no such view.
                        PageView pageView = mReaderLayout.getPageContainer().getNextPageView(page);
                        return pageView != null ? pageView.getPage() : null;
                    }

                    @Override
                    public NoteAction getNoteAction() {
                        return BookFragment.getNoteViewModel(BookFragment.this);
                    }

                    // Hands back the fragment's action handler itself as the page view action, so
                    // page events reach the same handler the layout uses.
                    @Override
                    public PageViewAction getPageViewAction() {
                        return mActionHandler;
                    }

                    @Override
                    @Nullable
                    public RecommendAction getRecommendAction() {
                        return BookFragment.getRecommendViewModel(BookFragment.this);
                    }

                    @Override
                    public ReferenceAction getReferenceAction() {
                        return BookFragment.getBookReferenceViewModel(BookFragment.this);
                    }

                    @Override
                    public ReviewAction getReviewAction() {
                        return BookFragment.getReviewViewModel(BookFragment.this);
                    }

                    @Override
                    public UnderlineAction getUnderlineAction() {
                        return BookFragment.getUnderlineViewModel(BookFragment.this);
                    }

                    @Override
                    @NonNull
                    public BasePageContainer getViewContainer() {
                        return mReaderLayout.getPageContainer();
                    }

                    // Delegates to a static helper with the flag set to false; the flag's meaning
                    // lives in that helper.
                    @Override
                    public void updateBookInfo() {
                        BookFragment.callUpdateBookInfoFlag(BookFragment.this, false);
                    }
                }, mConfig);

        // Quote-only mode wraps the implementation in a quote cursor limited to mQuoteChapterUid
        // and mQuoteRange; every other config gets the whole-book cursor.
        if (mConfig.isOnlyRead()) {
            mReaderCursor = new WRQuoteReaderCursor(wrReaderCursorImpl, mQuoteChapterUid, mQuoteRange, mBook);
        } else {
            mReaderCursor = new WRBookReaderCursor(wrReaderCursorImpl, mBook);
        }

    }

    /**
     * Creates the layout through onProvideReaderLayout, gives it the book_page id, sets up the
     * page adapter and the action handler, then schedules the ready callback and paints the theme
     * background.
     */
    private void initReaderLayout() {
        try {
            mReaderLayout = onProvideReaderLayout();
            mReaderLayout.setId(R.id.book_page);
            initPageAdapter();
            mReaderLayout.setReaderActionHandler(mActionHandler);
            storage.getLastRead(mBookId);
            // Runs onReaderLayoutReady on the main thread 500 ms after setup, leaving the first
            // layout pass to finish first.
            Observable.just(Unit.INSTANCE)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unit -> onReaderLayoutReady(unit));

            ThemeManager themeManager = ThemeManager.getInstance();
            mReaderLayout.setBackgroundColor(themeManager.getColorInTheme(themeManager.getCurrentThemeResId(),
                    6));
        } catch (Exception e) {
            WRLog.log(Log.ERROR, getTAG(), "init readLayout error", e);
            throw e;
        }
    }

    /**
     * Starts a reading-stat sync for this book on the background scheduler; an error is replaced
     * by an empty stream, so a failed sync ends quietly with no retry and nothing returned to the
     * caller.
     */
    private void initReadingInfo() {
        ReadingStatServiceKt.readingStatService().syncBookReadingStat(mBookId, 4)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    /**
     * The provider is scoped to the activity, so each view model is shared with other fragments of
     * the same activity and survives this fragment; init is called again on every run with the
     * current book id and, for most, the current cursor.
     */
    private void initViewModel() {
        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
        mReaderTipsViewModel = viewModelProvider.get(ReaderTipsViewModel.class);
        mReviewViewModel = viewModelProvider.get(ReviewViewModel.class);
        mReviewViewModel.init(mBookId, mReaderCursor, mConfig);
        mMyReviewViewModel = viewModelProvider.get(MyReviewViewModel.class);
        mMyReviewViewModel.init(mBookId, mReaderCursor);

        mVirtualPageViewModel = viewModelProvider.get(VirtualPageViewModel.class);
        mVirtualPageViewModel.init(mBookId);
        // Auto-pay is treated as checked only when the book's flag equals exactly 1; any other
        // value, including 0, leaves it unchecked.
        mVirtualPageViewModel.setAutoPayChecked(mBook.getIsAutoPay() == 1);
        mBookReferenceViewModel = viewModelProvider.get(BookReferenceViewModel.class);
        mBookReferenceViewModel.init(mBookId);

        mBestBookMarkViewModel = viewModelProvider.get(BestBookMarkViewModel.class);
        mBestBookMarkViewModel.init(mBookId, mReaderCursor);

        mNoteViewModel = viewModelProvider.get(NoteViewModel.class);
        mNoteViewModel.init(mBookId, mReaderCursor);

        mUnderlineViewModel = viewModelProvider.get(UnderlineViewModel.class);
        mUnderlineViewModel.init(mBookId, mReaderCursor);

        mRecommendViewModel = viewModelProvider.get(RecommendViewModel.class);
        mRecommendViewModel.init(mBookId);

        mLastPageViewModel = viewModelProvider.get(LastPageViewModel.class);
        mLastPageViewModel.init(mBookId);

        mTranslateViewModel = viewModelProvider.get(TranslateViewModel.class);
        mTranslateViewModel.init(mBookId, mReaderCursor, mActionHandler, this);


        // A new quick-jump record is built on each call, tied to this fragment, the config, the
        // book id and the cursor assigned earlier.
        mQuickJumpRecord = new QuickJumpRecord(this, mConfig, mBookId, mReaderCursor);
    }

    /**
     * Linear scan that returns false for a null or empty array; for example {3, 7, 9} with 7
     * returns true and with 4 returns false.
     */
    private boolean isArrayContainValue(int[] array , int compareValue){
        if(array == null || array.length <= 0) return false;
        for(int value : array){
            if(compareValue == value){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the two arrays share at least one value, checking every pair, so cost
     * grows as the product of the lengths; {1, 2} and {2, 5} give true, and a null or empty array
     * on either side gives false.
     */
    private boolean isArrayUnion(int[] array1, int[] array2){
        if(array1 != null && array1.length > 0 && array2 != null && array2.length > 0){
            for(int value1 : array1){
                for(int value2 : array2){
                    if(value1 == value2){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts the book as in the shelf only when the holder and its value are both non-null and the
     * value is true. Every call also reports that result to checkInShelfStateChanged, even when it
     * has not changed.
     */
    private boolean isBookInMyShelf(){
        boolean inShelf = this.inMyShelf != null && this.inMyShelf.get() != null && this.inMyShelf.get();
        checkInShelfStateChanged(inShelf);
        return inShelf;
    }

    /**
     * A chapter can be laid out again only when its uid passes the real-uid check, it needs no
     * payment and it has already been downloaded; all three must hold.
     */
    private boolean isChapterCanReTypeSetting(int chapterUId) {
        return WRReaderCursorImpl.isRealChapterUid(chapterUId)
                && !mReaderCursor.isChapterNeedPay(chapterUId)
                && mReaderCursor.isChapterDownload(chapterUId);
    }

    /**
     * A null range, or a container with no visible views, gives false. Otherwise each visible
     * PageView of the given chapter is tested for overlap with the inclusive range: by scroll
     * offsets when scrolling vertically, by the cursor's page interval when paging.
     */
    private boolean isCharPositionInScreen(IntRange position, int chapterUid){
        if(position == null)
            return false;

        BasePageContainer pageContainer = getPageContainer();

        View[] viewArray = pageContainer.getVisibleViews();
        if(viewArray == null || viewArray.length == 0)
            return false;

        if(pageContainer.isVerticalScroll()){
            for(View v : viewArray){
                if(v instanceof PageView){
                    PageView pageview = (PageView)v;
                    int pageTop = pageview.getTop();
                    Page page = pageview.getPage();
                    if(page.getChapterUid() == chapterUid){

                        //pageview为列表中的子项，getPageContainerRealScrollY() - pageTop为pageview显示在当前屏幕上部分的高度
                        //checkStartPos为pageview显示在当前屏幕上的起始位置
                        int checkStartPos = page.getCharPosAfterY(getPageContainerRealScrollY() - pageTop);

                        //getPageContainerRealScrollY() - pageTop + pageContainer.getHeight() 为pageview显示在当前屏幕下部分的高度
                        //checkEndPos为pageview显示在当前屏幕上的结束位置
                        int checkEndPos = page.getCharPosPartiallyBeforeY(getPageContainerRealScrollY()  - pageTop + pageContainer.getHeight());
                        // Two closed ranges overlap when the larger start is not past the smaller
                        // end; with visible chars 100 to 300 and a range of 250 to 400, max(100,
                        // 250) = 250 and min(300, 400) = 300, so 250 <= 300 gives true.
                        if(Math.max(checkStartPos, position.getFirst()) <= Math.min(checkEndPos, position.getLast())){
                            return true;
                        }
                    }
                }
            }

        }else{
            for(View v : viewArray){
                if(v instanceof PageView){
                    PageView pageview = (PageView)v;
                    Page page = pageview.getPage();
                    if(page.getChapterUid() == chapterUid){
                        // Only an interval of exactly two entries is used; any other length skips
                        // that page.
                        int[] interval = mReaderCursor.pageInterval(page.getPage());
                        if(interval.length == 2){
                            // The interval's end is treated as exclusive and the range's last as
                            // inclusive: with an interval of {0, 500}, a range 490..510 overlaps,
                            // while 500..510 does not because its first is >= 500.
                            if(!(position.getLast() < interval[0]
                                    || position.getFirst() >= interval[1]))
                                return true;
                        }
                    }
                }
            }
        }


        return false;
    }

    /**
     * 检查当前pageview底部是否与屏幕底部对齐
     */
    private boolean isPageAlignParentBottom(View view){
        // A null view gives false. Otherwise the view's bottom must equal the scroll offset plus
        // the container height exactly, with no tolerance for a one-pixel difference.
        if(view == null)
            return false;

        RelativeLayout pageContainer = getPageContainer();
        if(view.getBottom() == getPageContainerRealScrollY() + pageContainer.getHeight())
            return true;
        else
            return false;
    }

    /**
     * Uses the last TTS highlight range and its chapter uid, so a null highlight makes this false.
     */
    private boolean isTtsHighLightInScreen(){
        return isCharPositionInScreen(lastHighlight, lastHighlightChapterUid);
    }

    /**
     * Short-circuits left to right, so the sold-out and paid checks run only for books sold by
     * unit.
     */
    private boolean isUnPaidUnitSoldOutBook() {
        // 按章购买已下架的图书
        return BookHelper.INSTANCE.isBuyUnitBook(mBook)
                && BookHelper.INSTANCE.isSoldOut(mBook)
                && !BookHelper.INSTANCE.isPaid(mBook);
    }

    /**
     * On an e-ink launcher the system screen-off timeout becomes 24 * 3600 * 1000 = 86,400,000 ms,
     * 24 hours; elsewhere the activity window gets FLAG_KEEP_SCREEN_ON, skipped when the activity
     * or window is null. In both branches, with auto lock on, the current time is pushed to
     * mClearScreenOn.
     */
    private void keepScreenOn() {
        getTAG();
        if (ModuleContext.INSTANCE.isEinkLauncher()) {
            SFB.INSTANCE.getSystemHelper().setScreenOffTimeout(24 * 3600 * 1000);
            if (mAutoLockScreen) {
                mClearScreenOn.onNext(System.currentTimeMillis());
            }
        } else if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mAutoLockScreen) {
                mClearScreenOn.onNext(System.currentTimeMillis());
            }
        }

    }

    /**
     * When the page's chapter is not found the review carries an empty title and Integer.MIN_VALUE
     * as its index. After the insert, any underline that findUnderline matches for the same start
     * and end is removed from the page. Exceptions propagate to the caller, since the method only
     * ever returns true itself.
     */
    private Boolean addReviewInBackground(PageView page, int start, int end, String color, String content, Integer sceneEvent, @Nullable CSS.WrTranslate rawTranslate) throws Exception {
        String chapterTitle = "";
        int chapterIdx = Integer.MIN_VALUE;

        Chapter chapter = getReaderCursor().getChapter(page.getPage().getChapterUid());
        if (chapter != null) {
            chapterTitle = chapter.getTitle();
            chapterIdx = chapter.getChapterIdx();
        }

        page.insertReview(start, end, color, content, chapterTitle, chapterIdx, sceneEvent, null, null, 0, "", REQUEST_ID_ADD_REVIEW, rawTranslate);

        //删除underline
        UnderlineUIData underline = UnderlinePlugin.findUnderline(page, start, end, true);
        if (underline != null) {
            page.getUnderline().remove(underline.getUnderline());
        }
        return true;

    }

    /**
     * Runs the visible cleanup first on the calling thread: it marks the current page as having
     * had a direct review, clears the selection, closes the selection and review views, hides the
     * action bar and applies the book's secret flag. Only then does it queue the insert, so the UI
     * is already reset whether or not the insert succeeds.
     */
    private Unit onAddReviewSubscribed(PageView pageView, int start, int end, String content, @Nullable CSS.WrTranslate rawTranslate, String color, Integer sceneEvent, Boolean result) {
        // Each step of the chain is null-checked, so a missing layout, container or current page
        // only skips the direct-review mark.
        if (mReaderLayout != null && mReaderLayout.getPageContainer() != null && mReaderLayout.getPageContainer().getCurrentPageView() != null) {
            mReaderLayout.getPageContainer().getCurrentPageView().setDirectWriteReviewHappen();
        }
        pageView.getPage().getSelection().clear();
        mReaderLayout.cancelSelectionAndReviewContentView();
        mReaderLayout.hideActionBar();
        mReaderLayout.setSecret(mBook.getSecret());
        // The background insert maps any error to false and its result is discarded, so a failed
        // insert leaves no trace in the UI.
        Observable.fromCallable(() -> addReviewInBackground(pageView, start, end, color, content, sceneEvent, rawTranslate))
                .onErrorResumeNext(Observable.just(Boolean.FALSE))
                .subscribeOn(WRSchedulers.background())
                .subscribe();
        return Unit.INSTANCE;
    }

    /**
     * Goes back to fullscreen only when the action bar is hidden; with the bar shown nothing
     * changes.
     */
    private void restoreFullscreenIfHidden() {
        if(!mReaderLayout.isActionBarShow())
            fullscreen(true);
    }

    /**
     * Takes an Unused Unit so it can serve directly as an Rx or Kotlin callback, and clears the
     * pop-back-stack flag.
     */
    private void resetCallPopBackStack(Unit unused) {
        callPopBackStack = false;
    }

    /**
     * True when there is no book, the book is not sold by chapter units, or it is not in the
     * shelf. Short-circuiting means the shelf check, with its state-change report, runs only for a
     * non-null book sold by chapter units.
     */
    private Boolean isNotInShelfUnitChapters() throws Exception {
        return mBook == null || !BookHelper.INSTANCE.isBuyUnitChapters(mBook) || !isBookInMyShelf();
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException instead of returning a
     * value.
     */
    private static Boolean negateBoolean(Boolean x) {
        return !x;
    }

    /**
     * Ignores the incoming Boolean and returns the action handler's auto-buy observable, which
     * lets it stand as a flatMap step after a Boolean check.
     */
    private Observable autoBuyFreeChapterObs(Boolean aBoolean) {
        return mActionHandler.autoBuyFreeChapterObs();
    }

    /**
     * Debug-level log written just before a chapter download request goes out, tagged with the
     * chapter uid.
     */
    private void logDownloadBeforeSend(int chapterUid) {
        WRLog.log(Log.DEBUG, getTAG(), "downloadChapter, resouceResponse: beforeSend, uid:" + chapterUid);

    }

    /**
     * Marks the chapter as loading on the cursor for any uid except -2147483647 (Integer.MIN_VALUE
     * + 1) and -1; Integer.MIN_VALUE itself is still marked.
     */
    private void setChapterLoadingState(int uid, LoadingProgress progress) {
        if (uid != -2147483647
                && uid != -1) {
            mReaderCursor.setChapterLoading(uid, true);
        }

    }

}
