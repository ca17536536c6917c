/*
 * Turns a reader cursor's pages into adapter positions and page views for a page container. For
 * each position, getItemViewType (through getItemType) picks a VirtualPage kind. getView builds or
 * recycles the matching view, gets page data from getItem or from an empty page, and binds the
 * page and the action handler to it. getItem asks BookPageFactory for a page sized to the stored
 * page size minus padding, and in vertical layout also measures its height. Change notices go
 * through a private observable that carries a page index; the BaseAdapter notifyDataSetChanged
 * without arguments throws instead.
 */
package com.tencent.calvaza.reader.container.pagecontainer;

import android.content.Context;
import android.database.Observable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.book.BooksKt;
import com.tencent.calvaza.book.domain.ChapterNeedPayInfo;
import com.tencent.calvaza.bookservice.domain.ReadConfig;
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.model.domain.Chapter;
import com.tencent.calvaza.reader.container.pageview.AuthorSignaturePageView;
import com.tencent.calvaza.reader.container.pageview.BookIntroPageView;
import com.tencent.calvaza.reader.container.pageview.BookIntroVerPageView;
import com.tencent.calvaza.reader.container.pageview.ErrorPageView;
import com.tencent.calvaza.reader.container.pageview.FlyLeafPageView;
import com.tencent.calvaza.reader.container.pageview.LoadingPageView;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.pageview.PageViewInf;
import com.tencent.calvaza.reader.container.pageview.SignaturePageView;
import com.tencent.calvaza.reader.container.pageview.SoldOutPageView;
import com.tencent.calvaza.reader.container.pageview.VerticalAuthorSignaturePageView;
import com.tencent.calvaza.reader.container.pageview.VerticalFlyLeafPageView;
import com.tencent.calvaza.reader.container.pageview.VerticalSignaturePageView;
import com.tencent.calvaza.reader.container.pageview.buyUnitPage.BuyUnitPageView;
import com.tencent.calvaza.reader.container.pageview.coverpage.HorCoverPageView;
import com.tencent.calvaza.reader.container.pageview.coverpage.UploadBookCoverPageView;
import com.tencent.calvaza.reader.container.pageview.coverpage.VerticalCoverPageView;
import com.tencent.calvaza.reader.container.pageview.paypage.PayPageView;
import com.tencent.calvaza.reader.container.pageview.recommendpage.ReaderLastPageView;
import com.tencent.calvaza.reader.container.touch.selection.Selection;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.domain.Paragraph;
import com.tencent.calvaza.reader.layout.BookPageFactory;
import com.tencent.calvaza.storage.ChapterIndexInterface;
import com.tencent.calvaza.storage.setting.ChapterSettingInterface;
import com.tencent.calvaza.storage.setting.PagePaddingManager;
import com.tencent.calvaza.util.WRLog;

public class PageAdapter extends BaseAdapter {
    private final String TAG = "PageAdapter";
    @NonNull
    private Page makeEmptyPage(int pageType) {
        Page page = new Page(mCursor, pageType);
        return page;
    }
    /**
     * Sets the page height from its laid-out content and is only called in vertical layout.
     * Scanning runs from the last paragraph back. A full-page paragraph decides at once. Otherwise
     * the first paragraph with a positive height gives its bottom edge, y plus height, so trailing
     * zero-height paragraphs do not count.
     */
    private void measurePageHeight(Page page) {
        Paragraph paragraph;
        int height = 0;
        // find the bottom of the last visible paragraph
        for(int i = page.getContent().size() - 1 ; i >= 0; i--) {
            paragraph = page.getContent().get(i);
            if(paragraph.isFullPage()) {
                height = paragraph.getFullPageElementHeight();
                // A full-page element with no height of its own falls back to the height of the
                // whole paragraph.
                if(height == 0) {
                    height = paragraph.getHeight();
                }
                break;
            }else {
                if(paragraph.getHeight() > 0) {
                    height = paragraph.getY() + paragraph.getHeight();
                    // The bottom margin of a paragraph end is kept only when the page is not the
                    // chapter's last page.
                    if (paragraph.isEOP() && !getCursor().isChapterLastPage(page.getPage())) {
                        height += paragraph.getMarginBottom();
                    }
                    break;
                }
            }
        }
        if(mLayoutPageVertically) {
            // With chapter blank enabled, the last page of a chapter grows by 88dp unless the page
            // is full-page; this branch skips the minimum-height clamp below.
            if(mConfig.getAddChapterBlank() && mCursor.isChapterLastPage(page.getPage()) && !page.isFullPage()){
                height = height + QMUIDisplayHelper.dp2px(mContext, 88);
            }else if (height < mPageHeight >> 4) {
                height = mPageHeight >> 4;
            }
        }
        page.setHeight(height);
    }
    @Override
    public int getCount() {
        // With virtual pages on and an empty cursor, the container gets two positions; otherwise
        // at least one, so pageCount 0 gives 1 and pageCount 12 gives 12.
        if (mConfig.getAddVirtualPage() && mCursor.pageCount() == 0) {
            return 2;
        } else {
            return Math.max(1, mCursor.pageCount());
        }
    }

    public WRReaderCursor getCursor() {
        return mCursor;
    }

    /**
     * Picks the page kind for a position. While the cursor has no pages and virtual pages are
     * enabled, the header position shows the cover and every other position shows loading, or
     * error once chapter info fails. After that, virtual view positions map straight to their kind
     * once the first chapter is ready, and all other positions take the cursor's page status.
     */
    public VirtualPage getItemType(int position) {
        if (mCursor.pageCount() == 0 && mConfig.getAddVirtualPage()) {
            if (VirtualPage.addHeaderPageIfNeeded(getCursor(), position, mConfig) == 0) {
                // Uploaded books get no cover while chapter info is missing, only the loading or
                // error state.
                if (BookHelper.INSTANCE.isUploadedBook(mCursor.getBookId())) {
                    return mCursor.isChapterInfoLoadFailed() ? VirtualPage.ERROR : VirtualPage.LOADING;
                }
                return VirtualPage.BOOK_COVER;
            } else {
                return mCursor.isChapterInfoLoadFailed() ? VirtualPage.ERROR : VirtualPage.LOADING;
            }
        }

        if (mCursor.isFirstChapterReady() && VirtualPage.isVirtualViewPage(position)) {
            return VirtualPage.view(position);
        }

        return mCursor.getPageStatus(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The int is the kind's view() value; BaseAdapter consumers expect it to stay below
        // getViewTypeCount.
        return getItemType(position).view();
    }

    /**
     * One shared instance updated in place by setPageInfo.
     */
    private final BasePageContainer.PageInfo pageInfo = new BasePageContainer.PageInfo();

    /**
     * Returns the live object, so holders see every later setPageInfo update.
     */
    public BasePageContainer.PageInfo getMutablePageInfo() {
        return pageInfo;
    }
    public ReadConfigInterface getReadMode() {
        return mConfig;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WRLog.perf(TAG, 0, "start PageAdapter#getView:" + position);
        // The kind goes through its int view type and back, so it matches what the container used
        // to pick convertView.
        VirtualPage vType = VirtualPage.view(getItemViewType(position));
        Page page;
        // Cover and temporary sold-out pages skip getItem and its layout work; PERMANENT_SOLDOUT
        // still goes through getItem.
        if(vType == VirtualPage.BOOK_COVER || vType == VirtualPage.SOLDOUT){
            page = makeEmptyPage(vType.view());
        }else{
            page = getItem(position);
        }
        WRLog.log(Log.DEBUG, TAG, "PageAdapter getView: type:" + vType + ", pos:" + position);
        View view;
        PageViewInf pageViewInf;
        switch (vType) {
            case READ:
            case QUOTE_READ: {
                // Logs the chapter uid, the 1-based page number and the character range being
                // rendered.
                WRLog.log(Log.INFO, TAG, String.format("renderPage \u7b2c%s\u7ae0, \u7b2c%s\u9875 range:%s-%s", page.getChapterUid(), page.getPage() + 1, page.getStartPos(), page.getEndPos()));
                if (!(convertView instanceof PageView)) {
                    // The text view is told whether the book's language is English.
                    PageView pageView = new PageView(mContext, mConfig, BooksKt.isEnLanguage(getCursor().getBook().getLanguage()));
                    pageViewInf = pageView;
                    view = pageView;
                } else {
                    pageViewInf = (PageView) convertView;
                    view = (View) pageViewInf;
                }
                break;
            }
            case UNLOAD:
            case LOADING:
            case BOOK_HEADER_LOADING: {
                if (!(convertView instanceof LoadingPageView)) {
                    LoadingPageView pageView = new LoadingPageView(mContext);
                    pageViewInf = pageView;
                    view = pageView;
                } else {
                    pageViewInf = (LoadingPageView) convertView;
                    view = (View) pageViewInf;
                }
                break;
            }
            case QUOTE:
                // A plain QUOTE must already be resolved to QUOTE_READ or QUOTE_PAY before it
                // reaches the adapter.
                throw new RuntimeException("must be QUOTE_READ or QUOTE_PAY");
            case QUOTE_PAY:
            case PAY: {
                boolean oldReused;
                boolean isNeedPayUnitBook = false;
                // Trial paper books show a unit purchase view and only get their page here. For
                // PAY this is their only binding; QUOTE_PAY is bound again after the switch.
                if (BookHelper.INSTANCE.isTrailPaperBook(getCursor().getBook())) {
                    oldReused = convertView instanceof BuyUnitPageView;
                    if (!oldReused) {
                        BuyUnitPageView buyUnitPageView = new BuyUnitPageView(mContext, false, BookHelper.INSTANCE.isTrailPaperBook(getCursor().getBook()));
                        pageViewInf = buyUnitPageView;
                        view = buyUnitPageView;
                    } else {
                        pageViewInf = (BuyUnitPageView) convertView;
                        view = (View) pageViewInf;
                    }
                    ((BuyUnitPageView) pageViewInf).setPage(page);
                } else {
                    // Only a WRBookReaderCursor reports whether the book is sold by units; other
                    // cursors leave the flag false.
                    if (mCursor instanceof WRBookReaderCursor) {
                        isNeedPayUnitBook = ((WRBookReaderCursor) mCursor).isNeedPayUnitBook();
                    }
                    oldReused = convertView instanceof PayPageView;
                    if (!oldReused) {
                        PayPageView payPageView = new PayPageView(mContext, BookHelper.INSTANCE.isTrailPaperBook(getCursor().getBook()), BookHelper.isOnlyUnitBuyBook(getCursor().getBook()));
                        pageViewInf = payPageView;
                        view = payPageView;
                    } else {
                        pageViewInf = (PayPageView) convertView;
                        view = (View) pageViewInf;
                    }

                    // Title and pay info are looked up by adapter position, not by the page's own
                    // fields.
                    String chapterTitle = mCursor.getFullChapterTitle(position);
                    page.setTitle(chapterTitle);
                    ChapterNeedPayInfo chapterNeedPayInfo = mCursor.getPageNeedPayInfo(position);
                    if (chapterNeedPayInfo != null) {
                        String summary = chapterNeedPayInfo.getSummary();
                        if(!Strings.isNullOrEmpty(summary)) {
                            page.setSummary(summary);
                        }
                        // A pay-info price of 0 falls back to the chapter's own price. Pay info
                        // priced 50 gives 50; pay info at 0 with chapter price 30 gives 30; a
                        // missing chapter leaves 0.
                        float price = 0;
                        if (chapterNeedPayInfo.getPrice() == 0) {
                            int chapterUid = mCursor.getChapterUidByPage(position);
                            Chapter chapter = mCursor.getChapterBatch(chapterUid);
                            if (chapter != null) {
                                price = chapter.getPrice();
                            }
                        } else {
                            price = chapterNeedPayInfo.getPrice();
                        }
                        page.setPrice(price);
                    } else {
                        // With no pay info, a PAY page summarizes the first 100 characters of its
                        // chapter. A QUOTE_PAY page with content uses at most 60 characters from
                        // its own start: range [200,500] reads 200..260, range [200,230] reads
                        // 200..230.
                        if (vType == VirtualPage.PAY) {
                            String summary = mCursor.getContentInChar(page.getChapterUid(), 0, 100, false);
                            if(!Strings.isNullOrEmpty(summary)) {
                                page.setSummary(summary);
                            }
                        } else if (page.getContent().size() > 0) {
                            int[] range = page.intervalInChar();
                            //put summary
                            String summary = mCursor.getContentInChar(page.getChapterUid(), range[0], Math.min(range[1], range[0] + 60), false);
                            page.setSummary(summary);
                            page.setVirtualPage(vType);
                        }

                        int chapterUid = mCursor.getChapterUidByPage(position);
                        // The price lookup only runs for chapter uids the cursor counts as real.
                        if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                            Chapter chapter = mCursor.getChapterBatch(chapterUid);
                            if (chapter != null) {
                                page.setPrice(chapter.getPrice());
                            }
                        }
                    }

                    ((PayPageView) pageViewInf).setActionHandler(mActionHandler);
                    ((PayPageView) pageViewInf).setPage(page);
                    ((PayPageView) pageViewInf).setIsBuyUnitBook(isNeedPayUnitBook);
                    // A recycled PayPageView is also asked to refreshAll after rebinding; a newly
                    // built one is not.
                    if (oldReused) {
                        ((PayPageView) pageViewInf).refreshAll();
                    }
                }

                break;
            }
            case BOOK_FLYLEAF: {
                if (mLayoutPageVertically) {
                    if (!(convertView instanceof VerticalFlyLeafPageView)) {
                        VerticalFlyLeafPageView verticalFlyLeafPageView = new VerticalFlyLeafPageView(mContext);
                        pageViewInf = verticalFlyLeafPageView;
                        view = verticalFlyLeafPageView;
                    } else {
                        pageViewInf = (VerticalFlyLeafPageView) convertView;
                        view = (View) pageViewInf;
                    }
                } else {
                    if (!(convertView instanceof FlyLeafPageView)) {
                        FlyLeafPageView flyLeafPageView = new FlyLeafPageView(mContext);
                        pageViewInf = flyLeafPageView;
                        view = flyLeafPageView;
                    } else {
                        pageViewInf = (FlyLeafPageView) convertView;
                        view = (View) pageViewInf;
                    }
                }
                break;
            }
            case BOOK_COVER: {
                // Uploaded books always get a new cover view, even when convertView could be
                // reused.
                if (BookHelper.INSTANCE.isUploadBook(mCursor.getBook())) {
                    UploadBookCoverPageView uploadCoverPageView = new UploadBookCoverPageView(mContext);
                    pageViewInf = uploadCoverPageView;
                    view = uploadCoverPageView;
                } else {
                    if (mLayoutPageVertically) {
                        if (!(convertView instanceof VerticalCoverPageView)) {
                            VerticalCoverPageView verticalCoverPageView = new VerticalCoverPageView(mContext);
                            pageViewInf = verticalCoverPageView;
                            view = verticalCoverPageView;
                        } else {
                            pageViewInf = (VerticalCoverPageView) convertView;
                            view = (View) pageViewInf;
                        }
                    } else {
                        if (!(convertView instanceof HorCoverPageView)) {
                            HorCoverPageView horCoverPageView = new HorCoverPageView(mContext);
                            pageViewInf = horCoverPageView;
                            view = horCoverPageView;
                        } else {
                            pageViewInf = (HorCoverPageView) convertView;
                            view = (View) pageViewInf;
                        }
                    }
                }
                break;
            }
            case BOOK_INTRODUCTION: {
                if (mLayoutPageVertically) {
                    // Intro views are built new on every call, in both orientations.
                    BookIntroVerPageView bookIntroVerPageView = new BookIntroVerPageView(mContext);
                    pageViewInf = bookIntroVerPageView;
                    view = bookIntroVerPageView;
                } else {
                    BookIntroPageView bookIntroPageView = new BookIntroPageView(mContext);
                    pageViewInf = bookIntroPageView;
                    view = bookIntroPageView;
                }
                break;
            }
            case BOOK_SIGNATURE: {
                if (mLayoutPageVertically) {
                    if (!(convertView instanceof VerticalSignaturePageView)) {
                        VerticalSignaturePageView verticalSignaturePageView = new VerticalSignaturePageView(mContext);
                        pageViewInf = verticalSignaturePageView;
                        view = verticalSignaturePageView;
                    } else {
                        pageViewInf = (VerticalSignaturePageView) convertView;
                        view = (View) pageViewInf;
                    }
                } else {
                    if (!(convertView instanceof SignaturePageView)) {
                        SignaturePageView signaturePageView = new SignaturePageView(mContext);
                        pageViewInf = signaturePageView;
                        view = signaturePageView;
                    } else {
                        pageViewInf = (SignaturePageView) convertView;
                        view = (View) pageViewInf;
                    }
                }
                break;
            }
            case AUTHOR_SIGNATURE: {
                if (mLayoutPageVertically) {
                    if (!(convertView instanceof VerticalAuthorSignaturePageView)) {
                        VerticalAuthorSignaturePageView verticalAuthorSignaturePageView = new VerticalAuthorSignaturePageView(mContext);
                        pageViewInf = verticalAuthorSignaturePageView;
                        view = verticalAuthorSignaturePageView;
                    } else {
                        pageViewInf = (VerticalAuthorSignaturePageView) convertView;
                        view = (View) pageViewInf;
                    }
                } else {
                    if (!(convertView instanceof AuthorSignaturePageView)) {
                        AuthorSignaturePageView authorSignaturePageView = new AuthorSignaturePageView(mContext);
                        pageViewInf = authorSignaturePageView;
                        view = authorSignaturePageView;
                    } else {
                        pageViewInf = (AuthorSignaturePageView) convertView;
                        view = (View) pageViewInf;
                    }
                }
                break;
            }
            case LAST_PAGE: {
                if (!(convertView instanceof ReaderLastPageView)) {
                    ReaderLastPageView lastPageView = new ReaderLastPageView(mContext, false);
                    pageViewInf = lastPageView;
                    view = lastPageView;
                } else {
                    pageViewInf = (ReaderLastPageView) convertView;
                    view = (View) pageViewInf;
                }
                break;
            }
            // Trial pages always use the unit purchase view with the trial flag set to true.
            case TRIAL: {
                if (!(convertView instanceof BuyUnitPageView)) {
                    BuyUnitPageView buyUnitPageView = new BuyUnitPageView(mContext, false, true);
                    view = buyUnitPageView;
                    pageViewInf = buyUnitPageView;
                } else {
                    view = convertView;
                    pageViewInf = (BuyUnitPageView) view;
                }
                break;
            }
            case ERROR: {
                if (!(convertView instanceof ErrorPageView)) {
                    ErrorPageView errorView = new ErrorPageView(mContext);
                    view = errorView;
                    pageViewInf = errorView;
                } else {
                    view = convertView;
                    pageViewInf = (ErrorPageView) view;
                }
                break;
            }
            case SOLDOUT:
            // Both sold-out kinds share one view class, so either can recycle the other's view.
            case PERMANENT_SOLDOUT:{
                if(!(convertView instanceof SoldOutPageView)){
                    SoldOutPageView soldOutPageView = new SoldOutPageView(mContext);
                    view = soldOutPageView;
                    pageViewInf = soldOutPageView;
                }else{
                    view = convertView;
                    pageViewInf = (SoldOutPageView) view;
                }
                break;
            }
            default: {
                // Any kind without a case here throws, so a new VirtualPage constant needs its own
                // branch.
                throw new IllegalStateException();
            }
        }
        WRLog.perf(TAG, 1, "end PageAdapter#getView:" + position);

        // Common binding for every kind except PAY. QUOTE_PAY views on trial paper books get
        // setPage twice: once in their case and once here.
        if (vType != VirtualPage.PAY) {
            pageViewInf.setActionHandler(mActionHandler);
            pageViewInf.setPage(page);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One recycling pool per VirtualPage constant, which covers every value view() can give in
        // getItemViewType.
        return VirtualPage.values().length;
    }



    /**
     * Holds the nested DataSetObserver type, not android.database.DataSetObserver. The notify
     * methods of this adapter only reach observers registered through the overloads here, not
     * through BaseAdapter's own registration.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    @Override
    public void notifyDataSetChanged(){
        // Callers must signal changes per page through notifyDataSetChanged(int).
        throw new UnsupportedOperationException("replace by notifyDataSetChanged(int,int)");
    }
    public void notifyDataSetChanged(int pageIndex){
        // The page index is passed unchanged to each registered observer's onChanged.
        mDataSetObservable.notifyChanged(pageIndex);
    }

    @Override
    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    private static class DataSetObservable extends Observable<DataSetObserver> {

        /**
         * Invokes {@link DataSetObserver#onChanged} on each observer.
         */
        public void notifyChanged(int pageIndex) {
            // Locks on the same list that Observable's register and unregister use. Counting down
            // means an observer that unregisters itself in its callback removes an index that has
            // already been visited, and the lock is reentrant for that thread, so lower observers
            // are still called.
            synchronized(mObservers) {
                // iterate in reverse order
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onChanged(pageIndex);
                }
            }
        }

        /**
         * Invokes {@link DataSetObserver#onInvalidated} on each observer.
         */
        void notifyInvalidated() {
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onInvalidated();
                }
            }
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Receiver for this adapter's per-page notices; subclasses must handle both the single-page
     * change and the full invalidation.
     */
    public abstract static class DataSetObserver {

        /**
         * Called when the page at the given index has changed.
         * @param pageIndex
         */
        public abstract void onChanged(int pageIndex);

        /**
         * Called when the data set becomes invalid.
         */
        public abstract void onInvalidated();
    }

    private final Context mContext;

    private ReadConfigInterface mConfig;
    private final WRReaderCursor mCursor;
    /**
     * Width and height set at construction or by updatePageSize. getItem reads them for each page
     * it builds, and measurePageHeight uses the height for its floor.
     */
    private int mPageWidth;
    private int mPageHeight;
    private BasePageContainer.OnPageInfoChanged mOnPageInfoChanged;
    /**
     * Fixed at construction from the cursor; it picks vertical or horizontal views and turns
     * height measuring on or off.
     */
    private final boolean mLayoutPageVertically;
    /**
     * Attached to each page built afterwards; pages built earlier keep whatever selection they
     * had.
     */
    private Selection mSelection;
    private PageViewActionDelegate mActionHandler;

    /**
     * Uses a default ReadConfig when the caller gives none.
     */
    public PageAdapter(Context context, WRReaderCursor cursor, int pageWidth, int pageHeight) {
        this(context, cursor, pageWidth, pageHeight, new ReadConfig());
    }

    public PageAdapter(Context context, WRReaderCursor cursor, int pageWidth, int pageHeight, ReadConfigInterface config) {
        this.mContext = context;
        this.mCursor = cursor;
        this.mPageWidth = pageWidth;
        this.mPageHeight = pageHeight;

        this.mConfig = config;
        mLayoutPageVertically = cursor.isLayoutVertically();
    }

    @Override
    public Page getItem(int position) {
        return getItem(position, false);
    }

    /**
     * Virtual positions give an empty page at once, and an empty cursor gives an empty cover page.
     * Otherwise the position may be remapped, padding is found for its chapter, and
     * BookPageFactory builds the page at the padded size. needLayout goes straight to the factory.
     */
    public Page getItem(int position, boolean needLayout) {
        //get virtual page first;

        VirtualPage vPage = VirtualPage.virtual2page(position);
        if (vPage != null) {
            return makeEmptyPage(vPage.view());
        }
        long start = System.currentTimeMillis();
        long startThread = SystemClock.currentThreadTimeMillis();
        Page bookPage;
        WRLog.perf(TAG, 0, "start PageAdapter#getItem:" + position);

        int virtualPageCount = VirtualPage.tailVirtualPages(mCursor);
        int headVirtualCount = VirtualPage.headVirtualPages(mCursor);

        if (mCursor.pageCount() == 0) {
            bookPage = makeEmptyPage(VirtualPage.BOOK_COVER.view());
            WRLog.perf(TAG, 1, "end_zero PageAdapter#getItem:" + position);
            return bookPage;
        }
        // With virtual pages on, any position at or past pageCount minus tail and head counts maps
        // to pageCount-1-tail-head. With pageCount 20, tail 2 and head 1 the threshold is 17, so
        // positions 17, 18 and 19 all become 16, and position 16 is left as it is.
        if (mConfig.getAddVirtualPage() && position >= mCursor.pageCount() - virtualPageCount - headVirtualCount) {
            WRLog.perf(TAG, 1, "end_null PageAdapter#getItem:" + position);

            if (position >= mCursor.pageCount() - virtualPageCount - headVirtualCount) {
                position = mCursor.pageCount() - 1 - virtualPageCount;
                position -= headVirtualCount;
            } else if (position > headVirtualCount) {
                position -= headVirtualCount;
            }
        }

        // Global padding delta, replaced by the chapter's own padding type when its index and
        // settings exist; the same delta applies on every side.
        int paddingV = PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();
        int paddingH = PagePaddingManager.INSTANCE.getPagePaddingSizeDelta();

        int chapterUid = mCursor.getChapterUidByPage(position);
        ChapterIndexInterface index = mCursor.getChapterIndex(chapterUid);
        if (index != null) {
            ChapterSettingInterface chapterSetting = index.getConfig();
            if(chapterSetting != null){
                int type = chapterSetting.getPagePaddingType();
                paddingV = PagePaddingManager.INSTANCE.getPagePaddingSizeDelta(type);
                paddingH = PagePaddingManager.INSTANCE.getPagePaddingSizeDelta(type);
            }
        }
        // Content area is the page size minus padding on both sides: width 1080 with delta 48 lays
        // out at 984.
        bookPage = new BookPageFactory().makePage(mContext, mCursor, position, this.mPageWidth - paddingH * 2, this.mPageHeight - paddingV * 2, needLayout);
        WRLog.perf(TAG, 1, "make page cost: " + (System.currentTimeMillis() - start) + " ms threadCost:" + (SystemClock.currentThreadTimeMillis() - startThread));

        if (mLayoutPageVertically) {
           measurePageHeight(bookPage);
        }

        bookPage.setSelection(mSelection);

        // The page number is the position after any remapping, so it can differ from the adapter
        // position asked for.
        bookPage.setPageNum(position);
        WRLog.perf(TAG, 1, "end_normal PageAdapter#getItem:" + position);
        return bookPage;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the old values before updating, then compares the old getPage() with page and the old
     * right page with pageR. Only a change there fires onPageNumberChanged; pageL is stored but
     * not compared. onPageInfoChanged then fires on every call while a listener is set, always
     * after the number callback.
     */
    void setPageInfo(int page, int pageL, int pageR, boolean forceUpdate) {
        int oldPageR = pageInfo.getRightPage();
        int oldPageL = pageInfo.getPage();
        pageInfo.update(page, pageL, pageR);
        if (mOnPageInfoChanged != null && (oldPageL != page || oldPageR != pageR)) {
            mOnPageInfoChanged.onPageNumberChanged(forceUpdate);
        }
        if (mOnPageInfoChanged != null) {
            mOnPageInfoChanged.onPageInfoChanged(forceUpdate);
        }
    }

    public void setOnPageInfoChanged(BasePageContainer.OnPageInfoChanged onPageInfoChanged) {
        mOnPageInfoChanged = onPageInfoChanged;
    }

    /**
     * Sends no notice; only pages built by later getItem calls use the new size.
     */
    public void updatePageSize(int pageWidth, int pageHeight) {
        this.mPageWidth = pageWidth;
        this.mPageHeight = pageHeight;
    }

    public void setSelection(Selection selection) {
        this.mSelection = selection;
    }

    /**
     * Given to views in getView, so views bound earlier keep the previous handler until they are
     * bound again.
     */
    public void setReaderActionHandler(PageViewActionDelegate actionHandler) {
        this.mActionHandler = actionHandler;
    }
}
