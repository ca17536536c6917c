/*
 * Turns a reader cursor's pages into Android views for a paged reading container. Counts and
 * positions come from the WRReaderCursor. getItemType sorts each position into a VirtualPage kind,
 * such as real content, loading, error, pay, cover or finish-reading. getView then reuses or
 * builds the matching page view and gives it a Page from getItem, which moves the shared cursor to
 * that position and lays the page out through BookPageFactory. Changes go to registered
 * DataSetObservers by range, and setPageInfo keeps a PageInfo of the current, right-hand and
 * previous page and reports it through OnPageInfoChanged.
 */
package com.tencent.calvaza.reader.container.pageview;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Observable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.qmuiteam.qmui.util.e_2;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.reader.container.ReaderShareChapterGuidPresenter;
import com.tencent.calvaza.reader.container.pageview.buyUnitPage.BuyUnitPageView;
import com.tencent.calvaza.reader.container.pageview.paypage.PayPageView;
import com.tencent.calvaza.reader.container.pageview.recommendpage.ReaderRecommendPageView;
import com.tencent.calvaza.reader.container.touch.Selection;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.domain.Paragraph;
import com.tencent.calvaza.reader.domain.ReadConfig;
import com.tencent.calvaza.reader.layout.BookPageFactory;
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import d.c.b.a.m;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PageAdapter extends BaseAdapter {
    private final String TAG;
    /**
     * Handed to BookPageFactory.makePage in getItem for every laid-out page; filled through
     * addPageInterceptor and never cleared in this class.
     */
    private List<PageInterceptor> mPageInterceptors;
    /**
     * Read from the cursor once in the constructor. When true, getItem measures each page's
     * height, and the flyleaf, signature and cover cases of getView pick their vertical view.
     */
    private boolean mLayoutPageVertically;

    /**
     * Delegates with the shared ReadConfig from ReadConfig.getReadConfig().
     */
    public PageAdapter(Context context, WRReaderCursor cursor, int pageWidth, int pageHeight) {
        this(context, cursor, pageWidth, pageHeight, ReadConfig.getReadConfig());
    }

    /**
     * The cursor must be non-null, because its layout direction is read here; that direction is
     * captured once and not re-read later.
     */
    public PageAdapter(Context context, WRReaderCursor cursor, int pageWidth, int pageHeight, ReadConfig config) {
        TAG = "PageAdapter";
        mPageInterceptors = new ArrayList<>();
        mLayoutPageVertically = false;
        mDataSetObservable = new DataSetObservable();
        pageInfo = new PageInfo();

        mContext = context;
        mCursor = cursor;
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        mConfig = config;
        mLayoutPageVertically = cursor.isLayoutVertically();
    }

    /**
     * Builds a Page that carries only the cursor and the given number, with no laid-out content;
     * used for cover, sold-out, empty-cursor and reserved virtual positions.
     */
    @NonNull
    private Page makeEmptyPage(int virtualPage) {
        return new Page(mCursor, virtualPage);
    }

    /**
     * Sets the page height from where its last visible content ends. Vertical layout then adds
     * space for a chapter blank or applies a minimum height.
     */
    private void measurePageHeight(Page page) {
        int height = 0;
        int size = page.getContent().size();
        // Scans from the last paragraph backwards and stops at the first one that shows where the
        // content ends; zero-height paragraphs are skipped, and if none qualifies the height stays
        // 0.
        for (int i = size - 1; i >= 0; i--) {
            Paragraph paragraph = page.getContent().get(i);
            if (paragraph.isFullPage()) {
                int paragraphHeight = paragraph.getFullPageElementHeight();
                // A full-page paragraph defines the whole height; when its full-page element
                // height is 0, the paragraph height is used instead.
                height = (paragraphHeight == 0 ? paragraph.getHeight() : paragraphHeight);
                break;
            } else if (paragraph.getHeight() > 0) {
                // Bottom edge of the last visible paragraph, e.g. y 900 and height 40 give 940.
                height = paragraph.getY() + paragraph.getHeight();
                //没到尾页，要加margin
                if (paragraph.isEOP() && !getCursor().isChapterLastPage(page.getPage())) {
                    height += paragraph.getMarginBottom();
                }
                break;
            }
        }

        // Only vertical layout adjusts the measured height further; horizontal pages keep the
        // measured value.
        if (mLayoutPageVertically) {
            // The last page of a chapter that is not a full page gets extra room for the chapter
            // blank, taken from e_2.a applied to 78 + 10.
            if (mConfig.getAddChapterBlank() && mCursor.isChapterLastPage(page.getPage()) && !page.isFullPage()) {
                height += e_2.a(mContext, 78 + 10);
            } else if (!mConfig.isStory()) {
                //内容过少时，高度至少为页高的 1/16
                if (height < (mPageHeight >> 4)) {
                    height = mPageHeight >> 4;
                }
            }
        }
        page.setHeight(height);
    }

    private Context mContext;
    private WRReaderCursor mCursor;
    private int mPageWidth;
    private int mPageHeight;
    private ReadConfig mConfig;
    /**
     * Single listener set by setOnPageInfoChanged and notified by setPageInfo; while it is null
     * nothing is reported.
     */
    private OnPageInfoChanged mOnPageInfoChanged;
    /**
     * Attached to every page that getItem lays out.
     */
    private Selection mSelection;
    private ReaderShareChapterGuidPresenter mShareChapterPresenter;

    /**
     * Observable for range changes. Both notify methods hold the observer list's lock and walk it
     * from last to first, so an observer that unregisters itself during its callback does not
     * cause another to be skipped.
     */
    private static class DataSetObservable extends Observable<DataSetObserver> {

        public void notifyChanged(int start, int count) {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onChanged(start, count);
                }
            }
        }

        void notifyInvalidated() {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onInvalidated();
                }
            }
        }
    }

    /**
     * Holds the observers added by registerDataSetObserver and sends every notification this
     * adapter issues.
     */
    private final DataSetObservable mDataSetObservable;

    /**
     * A Data set observer is notified whenever the underlying data has changed.
     */
    public static abstract class DataSetObserver {
        public abstract void onChanged(int start, int count);

        public abstract void onInvalidated();
    }

    public interface OnPageInfoChanged {
        /**
         * Called when pageInfo changed.
         * see {@link com.tencent.calvaza.reader.container.pageview.PageAdapter.PageInfo}
         */
        void onPageInfoChanged(boolean smooth);

        /**
         * Called when the page or right page index changed
         */
        void onPageNumberChanged(boolean smooth);
    }

    /**
     * Hook that getItem passes to BookPageFactory.makePage together with each page build.
     */
    public interface PageInterceptor {
        void intercept(Page page);
    }

    @Override
    public int getCount() {
        // With virtual pages on, an empty cursor or a permanently sold-out book shows exactly two
        // positions, whatever the cursor's page count.
        if (mConfig.getAddVirtualPage() && (mCursor.pageCount() == 0 || BookHelper.INSTANCE.isPermanentSoldOut(mCursor.getBook()))) {
            return 2;
        }

        // Never below 1, so a cursor with no pages and virtual pages off still yields one
        // position, and getItem gives it the empty cover page.
        return Math.max(1, mCursor.pageCount());
    }

    /**
     * Mutable record of the current, right-hand and previous page; the same object is handed out
     * by getMutablePageInfo and rewritten in place by setPageInfo.
     */
    private final PageInfo pageInfo;

    /**
     * Builds a fresh Page on every call through getItem, which also moves the cursor to that page.
     */
    public Page getCurrentPage() {
        return getItem(pageInfo.getPage());
    }

    public WRReaderCursor getCursor() {
        return mCursor;
    }

    /**
     * Picks the kind of page shown at pos. An empty cursor with virtual pages gets cover, loading
     * or error. Reserved virtual positions map straight to their kind once the first chapter is
     * ready. Every other position takes the status the cursor reports.
     */
    public VirtualPage getItemType(int pos) {
        VirtualPage type;
        if (mCursor.pageCount() == 0 && mConfig.getAddVirtualPage()) {
            // The header offset tells whether pos is the first slot of the empty book.
            int offset = VirtualPage.addHeaderPageIfNeeded(getCursor(), pos, mConfig);
            // First slot: imported books show loading, or error when chapter info failed; all
            // other books show their cover.
            if (offset == 0) {
                if (BookHelper.INSTANCE.isImportBook(mCursor.getBookId())) {
                    if (mCursor.isChapterInfoLoadFailed()) {
                        type = VirtualPage.ERROR;
                    } else {
                        type = VirtualPage.LOADING;
                    }
                } else {
                    type = VirtualPage.BOOK_COVER;
                }
            } else {
                // Later slots show error when chapter info failed to load, and loading otherwise.
                if (mCursor.isChapterInfoLoadFailed()) {
                    type = VirtualPage.ERROR;
                } else {
                    type = VirtualPage.LOADING;
                }
            }
        } else if (mCursor.isFirstChapterReady() && VirtualPage.isVirtualViewPage(pos)) {
            type = VirtualPage.view(pos);
        } else {
            type = mCursor.getPageStatus(pos);
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per VirtualPage constant, so the view() value returned by getItemViewType
        // stays in range and BaseAdapter can recycle views per kind.
        return VirtualPage.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position).view();
    }

    public Page getLastPage() {
        return getItem(pageInfo.getLastPage());
    }

    /**
     * Returns the live object, not a copy; later changes made by setPageInfo are visible through
     * it.
     */
    public PageInfo getMutablePageInfo() {
        return pageInfo;
    }

    public ReadConfig getReadMode() {
        return mConfig;
    }

    @Override
    public Page getItem(int position) {
        return getItem(position, false);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WRLog.perf(TAG, 0, "start PageAdapter#getView:" + position);

        // Holder for the view to return; each case below swaps in a new view when convertView is
        // not of the class that case needs.
        AtomicReference<View> iview = new AtomicReference(convertView);

        // Round-trips through the view value to get the VirtualPage constant for this position.
        final VirtualPage type = VirtualPage.view(getItemViewType(position));
        Page page;
        // Cover and sold-out pages need no layout, so they get an empty page carrying their view
        // value, and the cursor is not moved for them.
        if (type == VirtualPage.BOOK_COVER || type == VirtualPage.SOLDOUT) {
            page = makeEmptyPage(type.view());
        } else {
            page = getItem(position);
        }
        WRLog.log(Log.DEBUG, TAG, "PageAdapter getView: type:" + type + ", pos:" + position);

        // Views whose layout depends on screen orientation are rebuilt when the recycled one was
        // made for another orientation.
        int orientation = ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getScreenOrientation();
        switch (type) {
            case UNLOAD:
            case LOADING:
            case BOOK_HEADER_LOADING: {
                LoadingPageView loadingPageView;
                if (!(iview.get() instanceof LoadingPageView)) {
                    iview.set(new LoadingPageView(mContext));
                }
                loadingPageView = (LoadingPageView) iview.get();
                loadingPageView.setPage(page);
                loadingPageView.show(false);
                break;
            }
            case ERROR: {
                // Every rendered error page is reported as a failed read and logged with its book
                // id and chapter uid.
                OsslogCollect.logKeyFuncFail(OsslogDefine.KeyFunc.ReadBook, null);
                OsslogCollect.logErrorTracking("CD_ChapterDownloadErr", 0,
                        String.format("bookId:%s, chapterUid:%d", page.getBookId(), page.getChapterUid()), "");
                ErrorPageView pageView;
                if (!(iview.get() instanceof ErrorPageView)) {
                    iview.set(new ErrorPageView(mContext));
                }
                pageView = (ErrorPageView) iview.get();
                pageView.setPage(page);
                break;
            }
            case READ:
            case QUOTE_READ: {
                // Successful reads are reported only when sampling passes, not on every render.
                if (OsslogCollect.sampling(1000)) {
                    OsslogCollect.logKeyFuncSucc(OsslogDefine.KeyFunc.ReadBook);
                }
                WRLog.log(Log.INFO, TAG, String.format("renderPage 第%s章, 第%s页 range:%s-%s",
                        page.getChapterUid(), page.getPage() + 1, page.getStartPos(), page.getEndPos()));
                PageView pageView;
                if (!(iview.get() instanceof PageView)) {
                    iview.set(new PageView(mContext, mConfig));
                }
                pageView = (PageView) iview.get();
                pageView.setPage(page);
                break;
            }
            // Plain QUOTE must already be resolved into QUOTE_READ or QUOTE_PAY before it reaches
            // the adapter; getting it throws.
            case QUOTE: {
                throw new RuntimeException("must be QUOTE_READ or QUOTE_PAY");
            }
            case PAY:
            case QUOTE_PAY: {
                // Buy-unit and trial paper books use BuyUnitPageView, flagged as trial for the
                // latter, and skip all the pay details below.
                if (BookHelper.INSTANCE.isBuyUnitBook(mCursor.getBook())
                        || BookHelper.INSTANCE.isTrailPaperBook(mCursor.getBook())) {
                    BuyUnitPageView pageView;
                    if (!(iview.get() instanceof BuyUnitPageView)) {
                        iview.set(new BuyUnitPageView(mContext, BookHelper.INSTANCE.isTrailPaperBook(mCursor.getBook())));
                    }
                    pageView = (BuyUnitPageView) iview.get();
                    pageView.setPage(page);
                    break;
                }

                PayPageView pageView;
                // Only a WRBookReaderCursor can report a pay-unit book; every other cursor counts
                // as false.
                boolean isNeedPayUnitBook = mCursor instanceof WRBookReaderCursor && ((WRBookReaderCursor) mCursor).isNeedPayUnitBook();
                if (!(iview.get() instanceof PayPageView)) {
                    iview.set(new PayPageView(mContext));
                }
                pageView = (PayPageView) iview.get();

                final String chapterFullTitle = mCursor.getFullChapterTitle(position);
                page.setTitle(chapterFullTitle);
                // Summary and price come from the need-pay info when present; otherwise they come
                // from chapter text and the chapter record.
                ChapterNeedPayInfo chapterNeedPayInfo = mCursor.getPageNeedPayInfo(position);
                if (chapterNeedPayInfo != null) {
                    if (!m.a(chapterNeedPayInfo.getSummary())) {
                        page.setSummary(chapterNeedPayInfo.getSummary());
                    }
                    // A price of 0 falls back to the chapter's own price, or to 0 when the chapter
                    // is unknown.
                    if (chapterNeedPayInfo.getPrice() == 0) {
                        final int chapterUid = mCursor.getChapterUidByPage(position);
                        final Chapter chapter = mCursor.getChapter(chapterUid);
                        page.setPrice(chapter == null ? 0 : chapter.getPrice());
                    } else {
                        page.setPrice(chapterNeedPayInfo.getPrice());
                    }
                } else {
                    // PAY previews the first 100 characters of the current chapter. A QUOTE_PAY
                    // page with content previews up to 60 characters from its own start: interval
                    // [200, 500] gives 200 to 260, and [200, 230] gives 200 to 230.
                    if (type == VirtualPage.PAY) {
                        final String previewContent = mCursor.getContentInChar(mCursor.currentChapterUid(),
                                0, 100, false
                        );
                        if (!m.a(previewContent)) {
                            page.setSummary(previewContent);
                        }
                    } else if (page.getContent().size() > 0) {
                        int[] chapterInterval = page.intervalInChar();
                        page.setSummary(mCursor.getContentInChar(
                                mCursor.currentChapterUid(),
                                chapterInterval[0],
                                Math.min(chapterInterval[1], chapterInterval[0] + 60),
                                false));
                        page.setVirtualPage(type);
                    }
                    // Price is looked up only for real chapter uids, and it is left unchanged when
                    // the chapter is missing.
                    final int chapterUid = mCursor.getChapterUidByPage(position);
                    if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                        final Chapter chapter = mCursor.getChapter(chapterUid);
                        if (chapter != null) {
                            page.setPrice(chapter.getPrice());
                        }
                    }
                }
                pageView.setPage(page);
                pageView.setIsBuyUnitBook(isNeedPayUnitBook);
                break;
            }
            case SOLDOUT:
            case PERMANENT_SOLDOUT: {
                SoldOutPageView pageView;
                if (!(iview.get() instanceof SoldOutPageView)) {
                    iview.set(new SoldOutPageView(mContext));
                }
                pageView = (SoldOutPageView) iview.get();
                pageView.setPage(page);
                break;
            }
            case STORY_PAY: {
                StoryPayPageView pageView;
                if (!(iview.get() instanceof StoryPayPageView)) {
                    iview.set(new StoryPayPageView(mContext));
                }
                pageView = (StoryPayPageView) iview.get();
                // Unlike PAY, the summary here is set without an emptiness check, and the price is
                // not touched.
                ChapterNeedPayInfo chapterNeedPayInfo = mCursor.getPageNeedPayInfo(position);
                if (chapterNeedPayInfo != null) {
                    page.setSummary(chapterNeedPayInfo.getSummary());
                }
                pageView.setPage(page);
                break;
            }
            case TRIAL: {
                BuyUnitPageView pageView;
                if (!(iview.get() instanceof BuyUnitPageView)) {
                    iview.set(new BuyUnitPageView(mContext, true));
                }
                pageView = (BuyUnitPageView) iview.get();
                pageView.setPage(page);
                break;
            }
            case GUEST_YOU_LIKE: {
                ReaderRecommendPageView recommendPageView;
                boolean needNewView = true;
                if (iview.get() instanceof ReaderRecommendPageView) {
                    // The recommend view remembers its own orientation; a mismatch forces a new
                    // view.
                    if (((ReaderRecommendPageView) iview.get()).getOrientation() == orientation) {
                        needNewView = false;
                    }
                }
                if (needNewView) {
                    iview.set(new ReaderRecommendPageView(mContext));
                    recommendPageView = (ReaderRecommendPageView) iview.get();
                    recommendPageView.setOrientation(orientation);
                }
                recommendPageView = (ReaderRecommendPageView) iview.get();
                recommendPageView.setPage(page);
                break;
            }
            case FINISH_READING: {
                boolean needNewView = true;
                if (iview.get() instanceof BaseFinishReadingPageView) {
                    // Orientation is kept in the view tag, which is set right after inflation
                    // below.
                    if ((Integer) iview.get().getTag() == orientation) {
                        needNewView = false;
                    }
                }
                if (needNewView) {
                    // Inflated with the parent for layout params but not attached, since the
                    // adapter's caller adds it.
                    iview.set(LayoutInflater.from(mContext)
                            .inflate(R.layout.reader_page_finish_reading, parent, false));
                    iview.get().setTag(orientation);
                }
                BaseFinishReadingPageView baseFinishReadingPageView = (BaseFinishReadingPageView) iview.get();
                baseFinishReadingPageView.setPage(page);
                break;
            }
            case COMMENTS: {
                boolean needNewView = true;
                if (iview.get() instanceof FinishReadingRatingPageView) {
                    if (((FinishReadingRatingPageView) iview.get()).getOrientation() == orientation) {
                        needNewView = false;
                    }
                }
                if (needNewView) {
                    iview.set(LayoutInflater.from(mContext).inflate(R.layout.reader_page_rating, parent, false));
                    ((FinishReadingRatingPageView) iview.get()).setOrientation(orientation);
                }

                FinishReadingRatingPageView finishReadingRatingPageView = (FinishReadingRatingPageView) iview.get();
                finishReadingRatingPageView.setPage(page);
                break;
            }
            case BOOK_FLYLEAF: {
                // Layout direction picks the flyleaf class; both variants store their orientation
                // in the tag and are rebuilt when it changes.
                if (mLayoutPageVertically) {
                    boolean needNewView = true;
                    if (iview.get() instanceof VerticalFlyLeafPageView) {
                        if (((Integer) iview.get().getTag()) == orientation) {
                            needNewView = false;
                        }
                    }
                    if (needNewView) {
                        iview.set(new VerticalFlyLeafPageView(mContext));
                        iview.get().setTag(orientation);
                    }
                    VerticalFlyLeafPageView flyLeafPageView = (VerticalFlyLeafPageView) iview.get();
                    flyLeafPageView.setPage(page);
                } else {
                    boolean needNewView = true;
                    if (iview.get() instanceof FlyLeafPageView) {
                        if (((Integer) iview.get().getTag()) == orientation) {
                            needNewView = false;
                        }
                    }
                    if (needNewView) {
                        iview.set(new FlyLeafPageView(mContext));
                        iview.get().setTag(orientation);
                    }
                    FlyLeafPageView flyLeafPageView = (FlyLeafPageView) iview.get();
                    flyLeafPageView.setPage(page);
                }
                break;
            }
            case BOOK_SIGNATURE: {
                if (mLayoutPageVertically) {
                    VerticalSignaturePageView pageView;
                    // Signature views, unlike flyleaf views, are reused whatever the orientation.
                    if (!(iview.get() instanceof VerticalSignaturePageView)) {
                        iview.set(new VerticalSignaturePageView(mContext));
                    }
                    pageView = (VerticalSignaturePageView) iview.get();
                    pageView.setPage(page);
                } else {
                    SignaturePageView pageView;
                    if (!(iview.get() instanceof SignaturePageView)) {
                        iview.set(new SignaturePageView(mContext));
                    }
                    pageView = (SignaturePageView) iview.get();
                    pageView.setPage(page);
                }
                break;
            }
            case AUTHOR_SIGNATURE: {
                // Reported on every render of the author signature page, including re-renders of a
                // recycled view.
                OsslogCollect.logReport(OsslogDefine.AuthorSignature.Book_AuthorTitlePage_Exp);
                if (mLayoutPageVertically) {
                    VerticalAuthorSignaturePageView pageView;
                    if (!(iview.get() instanceof VerticalAuthorSignaturePageView)) {
                        iview.set(new VerticalAuthorSignaturePageView(mContext));
                    }
                    pageView = (VerticalAuthorSignaturePageView) iview.get();
                    pageView.setPage(page);
                } else {
                    AuthorSignaturePageView pageView;
                    if (!(iview.get() instanceof AuthorSignaturePageView)) {
                        iview.set(new AuthorSignaturePageView(mContext));
                    }
                    pageView = (AuthorSignaturePageView) iview.get();
                    pageView.setPage(page);
                }
                break;
            }
            case BOOK_COVER: {
                OsslogCollect.logReport(OsslogDefine.CoverPage.Reader_Cover_Show);
                BaseCoverPageView pageView;
                // Vertical cover views are reused whatever the orientation. Horizontal ones are
                // rebuilt when the orientation changes and are told whether the screen is
                // landscape.
                if (mLayoutPageVertically) {
                    if (!(iview.get() instanceof VerticalCoverPageView)) {
                        iview.set(new VerticalCoverPageView(mContext, null));
                    }
                    pageView = (VerticalCoverPageView) iview.get();
                } else {
                    boolean needNewView = true;
                    if (iview.get() instanceof HorCoverPageView) {
                        if (((Integer) iview.get().getTag()) == orientation) {
                            needNewView = false;
                        }
                    }
                    if (needNewView) {
                        iview.set(new HorCoverPageView(mContext, null, orientation == Configuration.ORIENTATION_LANDSCAPE));
                        iview.get().setTag(orientation);
                    }
                    pageView = (HorCoverPageView) iview.get();
                }
                pageView.setPage(page);
                break;
            }
            // Any VirtualPage kind not listed has no view and fails fast.
            default: {
                throw new IllegalStateException();
            }
        }
        WRLog.perf(TAG, 1, "end PageAdapter#getView:" + position);
        return iview.get();
    }

    /**
     * The only working change notification; start and count are passed to each observer unchanged.
     */
    public void notifyDataSetChanged(int start, int count) {
        mDataSetObservable.notifyChanged(start, count);
    }

    @Override
    public void notifyDataSetChanged() {
        // The whole-set version is disabled so that callers must name a range; calling it always
        // throws.
        throw new UnsupportedOperationException("replace by notifyDataSetChanged(int,int)");
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Calls onInvalidated on each registered observer, last registered first.
        mDataSetObservable.notifyInvalidated();
    }

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void setOnPageInfoChanged(OnPageInfoChanged onPageInfoChanged) {
        this.mOnPageInfoChanged = onPageInfoChanged;
    }

    /**
     * Stores the new state in pageInfo, then tells the listener. update receives chapterUid as its
     * page, page as its position and lastState as its right page.
     */
    void setPageInfo(int chapterUid, int page, int lastState, boolean smoothScroll, boolean lastPageChangeState) {
        final int oldPage = pageInfo.page;
        final int oldRPage = pageInfo.rightPage;
        pageInfo.update(chapterUid, page, lastState, smoothScroll);

        //监听只针对page和right page出发
        if (null != mOnPageInfoChanged
                && (oldPage != chapterUid || oldRPage != lastState)) {
            mOnPageInfoChanged.onPageNumberChanged(lastPageChangeState);
        }

        if (null != mOnPageInfoChanged) {
            mOnPageInfoChanged.onPageInfoChanged(lastPageChangeState);
        }
    }

    public void setSelection(Selection selection) {
        mSelection = selection;
    }

    public void setShareChapterPresenter(ReaderShareChapterGuidPresenter shareChapterPresenter) {
        mShareChapterPresenter = shareChapterPresenter;
    }

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Only affects pages built afterwards; pages already returned keep their size, and no observer
     * is notified here.
     */
    public void updatePageSize(int pageWidth, int pageHeight) {
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
    }

    /**
     * Returns this for chaining. Adding the same interceptor twice puts it in the list twice.
     */
    public PageAdapter addPageInterceptor(PageInterceptor interceptor) {
        mPageInterceptors.add(interceptor);
        return this;
    }

    /**
     * Builds the Page for a position. Reserved virtual positions and an empty cursor give empty
     * pages. Otherwise the cursor is moved, the page is laid out, measured for vertical layout,
     * and given the selection and its number; reLayout is passed through to the factory.
     */
    public Page getItem(int position, boolean reLayout) {
        // Reserved virtual positions never touch the cursor.
        if (VirtualPage.virtual2page(position) != null) {
            return makeEmptyPage(position);
        }
        long startProcessTime = System.currentTimeMillis();
        long startThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        WRLog.perf(TAG, 0, "start PageAdapter#getItem:" + position);

        int tailVirtualPageCount = VirtualPage.tailVirtualPages(mCursor);
        final int headerVirtualPageCount = VirtualPage.headVirtualPages(mCursor);
        // An empty cursor always gives the empty cover page, whatever the position.
        if (mCursor.pageCount() == 0) {
            Page page = makeEmptyPage(VirtualPage.BOOK_COVER.view());
            WRLog.perf(TAG, 1, "end_zero PageAdapter#getItem:" + position);
            return page;
        } else if (mConfig.getAddVirtualPage() && position >= mCursor.pageCount() - tailVirtualPageCount - headerVirtualPageCount) {
            WRLog.perf(TAG, 1, "end_null PageAdapter#getItem:" + position);

            if (position >= mCursor.pageCount() - tailVirtualPageCount - headerVirtualPageCount) {
                position = mCursor.pageCount() - 1 - tailVirtualPageCount - headerVirtualPageCount;
            } else if (position > headerVirtualPageCount) {
                position = position - headerVirtualPageCount;
            }
        }

        // Moves the shared cursor, so anything that reads its position afterwards sees this page;
        // makePage receives the cursor in this state.
        mCursor.moveToPage(position);
        Page page;
        page = new BookPageFactory().makePage(mContext, mCursor, mPageWidth, mPageHeight, reLayout, mPageInterceptors);
        long processTime = System.currentTimeMillis() - startProcessTime;
        long threadProcessTime = SystemClock.currentThreadTimeMillis() - startThreadTimeMillis;
        WRLog.perf(TAG, 1, "make page cost: " + processTime + " ms threadCost:" + threadProcessTime);
        // Vertical pages are sized to their content before they are returned.
        if (mLayoutPageVertically) {
            measurePageHeight(page);
        }
        page.setSelection(mSelection);
        // The page number is the possibly clamped position, not the one requested.
        page.setPageNum(position);
        WRLog.perf(TAG, 1, "end_normal PageAdapter#getItem:" + position);
        return page;
    }

    /**
     * Current page, right-hand page, adapter position and scrolling flag, plus lastPage, the page
     * shown before the latest change.
     */
    public static class PageInfo {
        /**
         * Marks page, right page and position as not yet set; lastPage starts at 0 instead.
         */
        public final static int UNDEFINED = -1001;
        private int lastPage;
        private int page = UNDEFINED;
        private int rightPage = UNDEFINED;
        private int position = UNDEFINED;
        private boolean scrolling;

        PageInfo(int page, int position, boolean scrolling) {
            this.page = page;
            this.position = position;
            this.scrolling = scrolling;
        }

        PageInfo() {
        }

        public int getLastPage() {
            return lastPage;
        }

        public int getPage() {
            return page;
        }

        public int getPosition() {
            return position;
        }

        public int getRightPage() {
            return rightPage;
        }

        public boolean isScrolling() {
            return scrolling;
        }

        @Override
        public String toString() {
            return String.format("PageInfo[%d] page[%d],rpage[%d], scolling[%b]", hashCode(), page, rightPage, scrolling);
        }

        /**
         * Replaces all four values, then derives lastPage from the old and new page pairs. A pair
         * with equal page and right page is a single page; any other pair is a two-page spread.
         */
        protected void update(int page, int position, int rightPage, boolean scrolling) {
            final int lastPage = this.page;
            final int lastRightPage = this.rightPage;
            this.page = page;
            this.position = position;
            this.rightPage = rightPage;
            this.scrolling = scrolling;
            if (page == rightPage) {
                if (lastPage == lastRightPage) {
                    // Single to single: lastPage becomes the old page only when it moved, e.g. 3
                    // to 4 sets 3, while 4 to 4 keeps the earlier value.
                    if (page != lastPage) {
                        this.lastPage = lastPage;
                    }
                } else {
                    // Spread to single: the old side not equal to the new page becomes lastPage,
                    // e.g. spread 3/4 to page 3 sets 4, and to page 4 sets 3.
                    this.lastPage = (page == lastPage) ? lastRightPage : lastPage;
                }
            } else if (lastPage == lastRightPage) {
                // Single to spread: the old single page, e.g. 5 to spread 6/7 sets 5.
                this.lastPage = lastPage;
            } else {
                // Spread to spread follows the same rule as spread to single, e.g. 3/4 to 5/6 sets
                // 3.
                this.lastPage = (page == lastPage) ? lastRightPage : lastPage;
            }
        }
    }
}
