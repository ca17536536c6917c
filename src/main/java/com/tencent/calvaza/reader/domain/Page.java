/*
 * Models one laid-out page of a chapter as an ordered list of Paragraph nodes. Position, geometry,
 * text and drawing queries are each forwarded to the paragraph that holds the char position or
 * point, with offsets converted between page level and paragraph level. A paragraph's posInChar()
 * is its first page-level char position, so a local index is uiPosInChar minus that value. Once
 * bindView receives a DrawViewCallback view, the page subscribes to bookmark, underline, review,
 * best-mark and reference data from the cursor's actions; the observers cache each list in fields
 * and ask the view to invalidate its extra layer. releaseView must later remove those
 * forever-observers.
 */
package com.tencent.calvaza.reader.domain;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.common.base.CharMatcher;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.tencent.calvaza.book.domain.TranslateHelper;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.feature.book.ReviewSummary;
import com.tencent.calvaza.imgloader.bitmapUtil.FutureWithCallable;
import com.tencent.calvaza.kvDomain.customize.Reference;
import com.tencent.calvaza.noteservice.domain.BookMarkNote;
import com.tencent.calvaza.reader.container.extra.BaseUIDataAdapter;
import com.tencent.calvaza.reader.container.extra.BestBookMarkAction;
import com.tencent.calvaza.reader.container.extra.BestBookMarkUIData;
import com.tencent.calvaza.reader.container.extra.BookmarkAction;
import com.tencent.calvaza.reader.container.extra.ContentSearch;
import com.tencent.calvaza.reader.container.extra.ContentSearchUIData;
import com.tencent.calvaza.reader.container.extra.MyReviewAction;
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent;
import com.tencent.calvaza.reader.container.extra.ReferenceAction;
import com.tencent.calvaza.reader.container.extra.ReviewAction;
import com.tencent.calvaza.reader.container.extra.ReviewUIData;
import com.tencent.calvaza.reader.container.pageview.DrawViewCallback;
import com.tencent.calvaza.reader.container.touch.selection.Selection;
import com.tencent.calvaza.reader.container.viewmodel.PageUnitUnderLine;
import com.tencent.calvaza.reader.container.viewmodel.UIUnderLine;
import com.tencent.calvaza.reader.cursor.VirtualPage;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.plugin.chapter.ChapterFunElement;
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction;
import com.tencent.calvaza.reader.plugin.underline.UnderlineUIData;
import com.tencent.calvaza.review.domain.RangedReview;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.util.ValidateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import kotlin.Pair;

import moai.feature.Features;

/**
 * A node container whose paragraphs are already positioned, each with its own origin (getX, getY)
 * and char range, so every query maps page coordinates or positions into one paragraph and maps
 * the answer back.
 */
public class Page implements NodeInterface {
    private static final String TAG = "Page";
    private boolean hideBookmark;
    /**
     * Last DrawInfo passed to drawContent; null until the first draw, and coordinate2Position
     * applies its left-margin correction only when it is set.
     */
    private DrawInfo mDrawInfo;
    /**
     * Book-wide bookmark adapter, fetched in bindBookmark only while a view is bound; isBookmark
     * and getCurrentPageBookMarks read this page's entries from it by mPage.
     */
    private BaseUIDataAdapter<BookMarkNote, Integer> mBookmarks;
    private int[] mHighlight;
    private BookmarkAction mBookmarkAction;
    private BestBookMarkAction mBestBookMarkAction;
    private com.tencent.calvaza.reader.parser.css.Background mBackground;
    private UnderlineAction mUnderlineAction;
    /**
     * Each LiveData field keeps the exact instance its observer was added to, so releaseViewModel
     * removes the observer from that same object even if an action later returns a different one.
     */
    private LiveData<List<RangedBestMarkContent>> mPageBestMarkLiveData;
    private LiveData<List<UnderlineUIData>> mPageUnderLineData;
    private LiveData<List<UIUnderLine>> mPageReviewLiveData;
    private LiveData<List<RangedReview>> mChapterReviewLiveData;
    private ReferenceAction mReferenceAction;
    private LiveData<List<Reference>> mReferenceLiveData;
    /**
     * The cached lists are written only by the matching observers; they stay null until a first
     * value arrives and are read through the getters when the extra layer is drawn.
     */
    private List<RangedReview> mChapterReview;
    private List<UIUnderLine> mPageReview;
    private LiveData<List<ReviewUIData>> mPageMyReviewLiveData;
    private List<ReviewUIData> mPageMyReview;
    private ReviewAction mReviewAction;
    private MyReviewAction mMyReviewAction;
    private List<Reference> mReference;
    /**
     * Set by setPageNum from the cursor's position for that page number.
     */
    private int mPosition;
    private String mSummary;
    private String mTitle;
    private int height;
    private float mPrice;
    private int mPageNum;
    private int mBookEndPosition;
    private Selection mSelection;
    /**
     * Page index in the cursor; the no-argument constructor sets -1001, which isInit compares
     * against.
     */
    private int mPage;
    private String mBookId;
    private int mBookStartPosition;
    /**
     * Chapter key passed to every action query; -2147483647 when no chapter is known.
     */
    private int mChapterUid;
    private int mChapterIdx;
    private ArrayList<Paragraph> mContent;
    private WRReaderCursor mCursor;
    /**
     * The cursor's char position for this page, or Integer.MIN_VALUE when the page is built
     * without content.
     */
    private int mCharPos;

    private List<UnderlineUIData> mUnderLineData;
    /**
     * Stays VirtualPage.READ until setVirtualPage replaces it.
     */
    private VirtualPage virtualPage = VirtualPage.READ;

    private TranslateMode mTranslateMode;

    /**
     * This page's best marks, refreshed by mBestMarkObserver from the action rather than from the
     * chapter list the observer receives.
     */
    private List<BestBookMarkUIData> mPageBestMarkData;
    /**
     * isBookMark是否是在书签状态，0为无，1为有，-1为需要初始化
     */
    private int isBookMark = -1;

    /**
     * Set by bindView and cleared by releaseView(); every observer checks it before invalidating,
     * and bindBookmark fetches data only while it is set.
     */
    private DrawViewCallback drawViewCallback;

    /**
     * Forwards any data-set change to the bound view's extra layer; with no view bound, the change
     * is dropped.
     */
    private final DataSetObserver mExtraDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (drawViewCallback != null) {
                drawViewCallback.invalidateExtra();
            }
        }
    };

    /**
     * Registered on the bookmark adapter. It first resets the cached isBookMark flag to -1 so the
     * next isBookmark call reads the adapter again, then requests the same redraw as
     * mExtraDataObserver.
     */
    private final DataSetObserver mBookExtraDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            Page.this.isBookMark = -1;
            mExtraDataObserver.onChanged();
        }

    };

    /**
     * Ignores a second delivery of the very same list instance. Otherwise the redraw decision
     * compares the old cached list with the new one before the field is overwritten; the order
     * matters because checkNeedReDraw must see the previous value.
     */
    private final Observer<List<UnderlineUIData>> mPageUnderlineObserver = new Observer<List<UnderlineUIData>>() {
        @Override
        public void onChanged(List<UnderlineUIData> underlineUIData) {
            if (mUnderLineData != underlineUIData) {
                boolean needReDraw = checkNeedReDraw(mUnderLineData, underlineUIData);
                needReDraw = needReDraw && drawViewCallback != null;

                mUnderLineData = underlineUIData;
                if (needReDraw) {
                    drawViewCallback.invalidateExtra();
                }
            }
        }

    };

    /**
     * Hands the page's review underlines to the review action for preloading under this chapter,
     * then stores them. Unlike the underline observer, it does not skip an identical instance.
     */
    private Observer<List<UIUnderLine>> mPageReviewObserver = new Observer<List<UIUnderLine>>() {

        @Override
        public void onChanged(List<UIUnderLine> reviews) {
            boolean needReDraw = checkNeedReDraw(mPageReview, reviews);
            needReDraw = needReDraw && drawViewCallback != null;

            // 需要依赖点评的划线数据，呈现划线的状态
            if (mReviewAction != null) {
                mReviewAction.preloadUnderLineReview(mChapterUid, new PageUnitUnderLine(reviews));
            }

            mPageReview = reviews;
            if (needReDraw) {
                drawViewCallback.invalidateExtra();
            }
        }

    };

    /**
     * Keeps only entries whose isPageReview() is false, so after the first call mPageMyReview is a
     * list even for null input, where it becomes empty. The redraw check compares the previous
     * filtered list with the raw incoming one; for example, 0 cached entries and 2 incoming page
     * reviews still redraw although both filtered lists are empty.
     */
    private Observer<List<ReviewUIData>> mPageMyReviewObserver = new Observer<List<ReviewUIData>>() {
        @Override
        public void onChanged(List<ReviewUIData> reviews) {
            boolean needReDraw = checkNeedReDraw(mPageMyReview, reviews);
            needReDraw = needReDraw && drawViewCallback != null;

            List<ReviewUIData> pageReviews = new ArrayList<>();
            if (reviews != null) {
                for (ReviewUIData reviewUIData : reviews) {
                    if (!reviewUIData.isPageReview()) {
                        pageReviews.add(reviewUIData);
                    }
                }
            }
            mPageMyReview = pageReviews;
            if (needReDraw) {
                drawViewCallback.invalidateExtra();
            }
        }

    };

    /**
     * Caches the chapter-wide ranged reviews and redraws when either the old list or the new one
     * has entries.
     */
    private Observer<List<RangedReview>> mChapterReviewObserver = new Observer<List<RangedReview>>() {

        @Override
        public void onChanged(List<RangedReview> reviews) {
            boolean needReDraw = checkNeedReDraw(mChapterReview, reviews);
            needReDraw = needReDraw && drawViewCallback != null;

            mChapterReview = reviews;
            if (needReDraw) {
                drawViewCallback.invalidateExtra();
            }
        }

    };

    /**
     * Returns early when the page has no content list or the new list is null or empty, so
     * mReference keeps its previous value and no redraw is requested.
     */
    private Observer<List<Reference>> mReferenceObserver = new Observer<List<Reference>>() {
        @Override
        public void onChanged(List<Reference> references) {
            if (getContent() == null || references == null || references.size() == 0) {
                return;
            }
            boolean needReDraw = checkNeedReDraw(mReference, references);
            needReDraw = needReDraw && drawViewCallback != null;
            mReference = references;
            if (needReDraw) {
                drawViewCallback.invalidateExtra();
            }
        }
    };

    /**
     * Uses the chapter list only as a trigger: a null or empty list is ignored, otherwise this
     * page's best marks are queried again by chapter uid and page. The view is invalidated only
     * when the page has at least one.
     */
    private Observer<List<RangedBestMarkContent>> mBestMarkObserver = new Observer<List<RangedBestMarkContent>>() {
        @Override
        public void onChanged(List<RangedBestMarkContent> rangedBestMarkContents) {
            if (rangedBestMarkContents == null || rangedBestMarkContents.size() <= 0) {
                return;
            }
            // 更新当前 page 的 bestmark 信息
            mPageBestMarkData = mBestBookMarkAction.getPageBestBookMarks(mChapterUid, mPage);
            if (mPageBestMarkData.size() > 0 && drawViewCallback != null) {
                drawViewCallback.invalidateExtra();
            }
        }
    };

    /**
     * Builds an unbound placeholder with empty content and sentinel values; mCursor stays null, so
     * any method that dereferences the cursor cannot run on it.
     */
    public Page() {
        mContent = new ArrayList<>();
        mBookStartPosition = 0;
        mBookEndPosition = 0;
        mTitle = "";
        mBookId = "";
        mPage = -1001;
        mChapterUid = -2147483647;
        mCharPos = Integer.MIN_VALUE;
        mTranslateMode = TranslateMode.NONE_TRANSLATE;
    }

    /**
     * Takes content the caller has already laid out, and resolves the chapter uid, chapter index,
     * char position and every action from the cursor; the uid must be looked up first because
     * getChapterPos takes it.
     */
    public Page(WRReaderCursor cursor, int page, ArrayList<Paragraph> content,
                int bookStartPosition, int bookEndPosition, String title, TranslateMode translateMode) {
        mCursor = cursor;
        mContent = content;
        mBookStartPosition = bookStartPosition;
        mBookEndPosition = bookEndPosition;
        mTitle = title;
        mBookId = cursor.getBookId();
        mPage = page;
        mChapterUid = cursor.getChapterUidByPage(page);
        mChapterIdx = cursor.getChapterPos(mChapterUid);
        mBookmarkAction = cursor.getBookmarkAction();
        mUnderlineAction = cursor.getUnderlineAction();
        mReviewAction = cursor.getReviewAction();
        mMyReviewAction = cursor.getMyReviewAction();
        mBestBookMarkAction = cursor.getBestBookMarkAction();
        mReferenceAction = cursor.getReferenceAction();
        mCharPos = cursor.getCharPosInPage(page);
        mTranslateMode = translateMode;
    }

    /**
     * Builds an empty page for a page index that may be virtual. The chapter uid comes from
     * VirtualPage.view(page) when that returns a view, else it stays -2147483647, and the char
     * position stays Integer.MIN_VALUE.
     */
    public Page(WRReaderCursor cursor, int page) {
        mCursor = cursor;
        mContent = new ArrayList<>();
        mBookStartPosition = 0;
        mBookEndPosition = 0;
        mTitle = "";
        mBookId = cursor.getBookId();
        mPage = page;
        mChapterUid = -2147483647;
        if (VirtualPage.view(page) != null) {
            mChapterUid = VirtualPage.view(page).chapterUid();
        }
        mBookmarkAction = cursor.getBookmarkAction();
        mUnderlineAction = cursor.getUnderlineAction();
        mReviewAction = cursor.getReviewAction();
        mMyReviewAction = cursor.getMyReviewAction();
        mBestBookMarkAction = cursor.getBestBookMarkAction();
        mReferenceAction = cursor.getReferenceAction();
        mCharPos = Integer.MIN_VALUE;
        mTranslateMode = TranslateMode.NONE_TRANSLATE;
    }

    /**
     * Moves the observer from the previous bookmark adapter to the current one. The old
     * registration is always dropped, but a new one is made only while a view is bound, and
     * mBookmarkAction must then be non-null.
     */
    private void bindBookmark() {
        if (mBookmarks != null) {
            mBookmarks.unregisterObserver(mBookExtraDataObserver);
        }

        if (drawViewCallback != null) {
            mBookmarks = mBookmarkAction.getBookBookmarks();
            if (mBookmarks != null) {
                mBookmarks.registerObserver(mBookExtraDataObserver);
            }
        }
    }

    /**
     * Subscribes to this page's underlines. Removing before adding makes a re-bind start a fresh
     * registration, and LiveData delivers its current value to a newly added observer, so
     * mUnderLineData is refreshed at once. observeForever is not tied to a lifecycle, so
     * releaseViewModel must remove it.
     */
    private void bindUnderline() {
        if (mUnderlineAction != null) {
            LiveData<List<UnderlineUIData>> liveData = mUnderlineAction.getPageUnderlines(mChapterUid, mPage);
            mPageUnderLineData = liveData;
            if (liveData != null) {
                liveData.removeObserver(mPageUnderlineObserver);
                liveData.observeForever(mPageUnderlineObserver);
            }
        }
    }

    /**
     * Applies the same remove-then-observe pattern to three sources: chapter-wide reviews and page
     * reviews from the review action, and the user's own page reviews from the my-review action.
     * Each action is optional, and a null LiveData is not observed.
     */
    private void bindReview() {
        if (mReviewAction != null) {
            LiveData<List<RangedReview>> liveData = mReviewAction.getChapterReviews(mChapterUid);
            mChapterReviewLiveData = liveData;
            if (liveData != null) {
                liveData.removeObserver(mChapterReviewObserver);
                mChapterReviewLiveData.observeForever(mChapterReviewObserver);
            }
            LiveData<List<UIUnderLine>> reviewLiveData = mReviewAction.getPageChapterReview(mChapterUid, mPage);
            mPageReviewLiveData = reviewLiveData;
            if (reviewLiveData != null) {
                reviewLiveData.removeObserver(mPageReviewObserver);
                mPageReviewLiveData.observeForever(mPageReviewObserver);
            }
        }
        if (mMyReviewAction != null) {
            LiveData<List<ReviewUIData>> myReviewLiveData = mMyReviewAction.getPageChapterReview(mChapterUid, mPage);
            mPageMyReviewLiveData = myReviewLiveData;
            if (myReviewLiveData != null) {
                myReviewLiveData.removeObserver(mPageMyReviewObserver);
                mPageMyReviewLiveData.observeForever(mPageMyReviewObserver);
            }
        }
    }

    /**
     * Observes the chapter-level best-mark list; the observer then derives this page's subset
     * itself.
     */
    private void bindBestBookMark() {
        if (mBestBookMarkAction != null) {
            LiveData<List<RangedBestMarkContent>> bestMarkLiveData = mBestBookMarkAction.getChapterBestBookMarks(mChapterUid);
            mPageBestMarkLiveData = bestMarkLiveData;

            if (bestMarkLiveData != null) {
                bestMarkLiveData.removeObserver(mBestMarkObserver);
                mPageBestMarkLiveData.observeForever(mBestMarkObserver);
            }
        }
    }

    /**
     * Observes the chapter's references; mReferenceObserver ignores empty deliveries.
     */
    private void bindReference() {
        if (mReferenceAction != null) {
            LiveData<List<Reference>> referenceLiveData = mReferenceAction.getChapterReference(mChapterUid);
            mReferenceLiveData = referenceLiveData;
            if (referenceLiveData != null) {
                referenceLiveData.removeObserver(mReferenceObserver);
                mReferenceLiveData.observeForever(mReferenceObserver);
            }
        }
    }

    /**
     * Runs on each new binding in bindView. Bookmarks go first only in the sense that they need
     * drawViewCallback already set, which bindView guarantees.
     */
    private void bindExtraDataInChapter() {
        bindBookmark();
        bindUnderline();
        bindReview();
        bindBestBookMark();
        bindReference();
    }

    // 新旧数据任一非空即需要重绘
    private <T> boolean checkNeedReDraw(List<T> oldList, List<T> newList) {
        // A null list counts as size 0. Example: a null old list and an empty new list give 0 and
        // 0, so no redraw; an old list of 3 and an empty new list still redraw.
        int oldSize = oldList == null ? 0 : oldList.size();
        int newSize = newList == null ? 0 : newList.size();
        return oldSize > 0 || newSize > 0;
    }

    /**
     * Checks that the position lies in the page's range from the first paragraph's start to the
     * last paragraph's end; it reads mContent.get(0), so the page must have content.
     */
    private void checkPosInThisPage(int uiPosInChar) {
        int posInChar = mContent.get(0).posInChar();
        int endPosInChar = mContent.get(mContent.size() - 1).endPosInChar();
        ValidateHelper.assertInDebug(String.format("intersection [%d], page[%d,%d]", uiPosInChar, posInChar, endPosInChar),
                uiPosInChar >= posInChar && uiPosInChar <= endPosInChar);
    }

    /**
     * Scans linearly for the first paragraph whose inclusive range [posInChar, endPosInChar] holds
     * the position; for example, paragraphs 0..49 and 50..120 with position 50 give index 1. On a
     * miss it reports the values and returns 0, so callers work against the first paragraph, and
     * several of them catch the resulting index errors.
     */
    private int findNodeIndexWithUiPosInChar(int uiPosInChar) {
        checkPosInThisPage(uiPosInChar);
        for (int i = 0; i < mContent.size(); i++) {
            Paragraph paragraph = mContent.get(i);
            if (paragraph.posInChar() <= uiPosInChar && paragraph.endPosInChar() >= uiPosInChar) {
                return i;
            }
        }
        WRCrashReport.INSTANCE.reportToRDM("mContent:" + mContent.get(0).posInChar() + " uiPosInChar:" + uiPosInChar);
        return 0;
    }

    /**
     * Attaches the callable only to the first displayed full-page paragraph; later ones are left
     * alone.
     */
    public void addFullPageImageLoadCallable(FutureWithCallable.FinishCallable callable) {
        for (Paragraph paragraph : mContent) {
            if (!paragraph.isNotDisplay() && paragraph.isFullPage()) {
                paragraph.addFullPageImageCallable(callable);
                break;
            }
        }
    }

    /**
     * A repeat bind of the same view, or any view that is not a DrawViewCallback, returns without
     * changing the current binding. A new callback view triggers a full re-bind of all extra data.
     */
    public void bindView(View view) {
        if (view == drawViewCallback) {
            return;
        }

        if (view instanceof DrawViewCallback) {
            drawViewCallback = (DrawViewCallback) view;
            bindExtraDataInChapter();
        }
    }

    public void addBookmarkVertical(int y) {
    }

    public void removeBookmarkVertical(int start, int end) { // 删除书签
    }

    /*从最后一段往前找第一个有效的字符高度*/
    public int computeCharHeight() {
        ArrayList<Paragraph> contents = getContent();
        for (int i = contents.size() - 1; i >= 0; i--) {
            Paragraph aContent = contents.get(i);
            int height = aContent.computeCharHeight();
            if (height > 0) {
                return height;
            }
        }
        // Returns 0 when no paragraph reports a positive height.
        return 0;
    }

    /**
     * Positions below the title length that the cursor reports for this page's chapter count as
     * header; a title length of 12 makes char 11 a header char and char 12 not.
     */
    public boolean containedHeader(int charPos) {
        return charPos < mCursor.getTitleLength(getChapterUid());
    }

    /**
     * Finds the paragraph that contains a page point and asks it for a position in that
     * paragraph's local coordinates, returning INNER at once on a direct hit. Example: point (50,
     * 400) over a paragraph at (20, 380) is tested as (30, 20).
     */
    @Override
    public PositionType coordinate2Position(int x, int y, Node.PositionInfo info) {
        PositionType bestResult = PositionType.NONE;
        Node.PositionInfo bestPositionInfo = null;
        for (Node node : mContent) {
            // This check is inside the loop, so while x stays negative the left margin is added
            // again for each later paragraph.
            if (x < 0 && mDrawInfo != null) {
                x += mDrawInfo.contentLeftMargin;
            }

            if (node.contain(x, y)) {
                PositionType result = node.coordinate2Position(x - node.getX(), y - node.getY(), info);
                if (result == PositionType.INNER) {
                    return result;
                }

                // A point left of the paragraph is retried once with the content left margin
                // added, and an INNER result on the retry is returned immediately.
                if (result == PositionType.OUTSIDE_LEFT && mDrawInfo != null) {
                    x += mDrawInfo.contentLeftMargin;

                    result = node.coordinate2Position(x - node.getX(), y - node.getY(), info);
                    if (result == PositionType.INNER) {
                        return result;
                    }
                }

                // The last contained paragraph's result is returned, while info is later restored
                // from the snapshot taken at the first non-NONE match, because later paragraphs
                // keep writing into the same info.
                bestResult = result;

                //防止修改父Node，所以进行一次深拷贝
                if (bestPositionInfo == null && result != PositionType.NONE) {
                    bestPositionInfo = new Node.PositionInfo();
                    bestPositionInfo.copyFrom(info);
                }
            }
        }

        if (bestPositionInfo != null) {
            info.copyFrom(bestPositionInfo);
        }

        return bestResult;
    }

    /**
     * Draws paragraph backgrounds in order and stops at the first paragraph whose pos() reaches
     * getEndPos(), so nothing past the page end is drawn.
     */
    @Override
    public void drawBackground(Canvas canvas) {
        for (Paragraph content : getContent()) {
            if (content.pos() >= getEndPos()) {
                // 换列后文字不跟跑跑
                break;
            }

            // Each paragraph draws in its own coordinates: the canvas is translated to the
            // paragraph origin and restored to the saved count, so offsets never accumulate
            // between paragraphs.
            int count = canvas.save();
            canvas.translate(content.getX(), content.getY());
            content.drawBackground(canvas);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public void drawContent(Canvas canvas, TextPaint paint, DrawInfo drawInfo) {
        // Time budget: the loop stops after any paragraph that brings elapsed time to
        // drawInfo.drawTimeout milliseconds or more, so a slow page may draw only its leading
        // paragraphs.
        long start = System.currentTimeMillis();
        for (Paragraph content : getContent()) {
            if (content.pos() >= getEndPos()) {
                // 换列后文字不跟跑跑
                break;
            }

            int count = canvas.save();
            canvas.translate(content.getX(), content.getY());
            // The paint argument is not passed down; each paragraph receives null and the shared
            // drawInfo.
            content.drawContent(canvas, null, drawInfo);
            canvas.restoreToCount(count);

            if (System.currentTimeMillis() - start >= drawInfo.drawTimeout) {
                break;
            }
        }
        // Stored after drawing so that coordinate2Position can later use its contentLeftMargin.
        this.mDrawInfo = drawInfo;
    }

    /**
     * Uses the same clipped, translated loop as drawBackground for the foreground layer.
     */
    @Override
    public void drawForeground(Canvas canvas) {
        for (Paragraph content : getContent()) {
            if (content.pos() >= getEndPos()) {
                // 换列后文字不跟跑跑
                break;
            }

            int count = canvas.save();
            canvas.translate(content.getX(), content.getY());
            content.drawForeground(canvas);
            canvas.restoreToCount(count);
        }
    }

    @Override
    public boolean drawSelectionBackground(Canvas canvas, int start, int end) {
        boolean isLastShown = false;
        for (Paragraph content : getContent()) {
            if (content.pos() >= getEndPos()) {
                // 换列后文字不跟跑跑
                break;
            }

            int count = canvas.save();
            canvas.translate(content.getX(), content.getY());
            // The results are OR-ed, so the method returns true if any drawn paragraph reports
            // true.
            isLastShown |= content.drawSelectionBackground(canvas, start, end);
            canvas.restoreToCount(count);
        }
        return isLastShown;
    }

    @Override
    public void drawView(ViewGroup parent, DrawInfo drawInfo) {
        for (Paragraph content : getContent()) {
            if (content.pos() >= getEndPos()) {
                // 换列后文字不重复绘制
                break;
            }

            // Both margins are shifted for the paragraph call and shifted back by the same amounts
            // afterwards, so drawInfo leaves the loop unchanged; the left margin is offset by the
            // paragraph's x.
            int contentTopMargin = drawInfo.contentTopMargin;

            drawInfo.contentLeftMargin += content.getX();
            drawInfo.contentTopMargin += contentTopMargin;

            content.drawView(parent, drawInfo);

            drawInfo.contentLeftMargin -= content.getX();
            drawInfo.contentTopMargin -= contentTopMargin;
        }
    }

    /**
     * uiPosInChar处的字符是否属于fun中的字符
     *
     * @param fun 特殊字符集合
     */
    public boolean belongSpecialChar(int uiPosInChar, String fun) {
        try {
            // Any failure, including a local index outside the paragraph's elements, makes the
            // answer false. Example: with fun ".,!" and a position whose element char is '!', the
            // result is true.
            int index = findNodeIndexWithUiPosInChar(uiPosInChar);
            Paragraph paragraph = mContent.get(index);
            return fun.indexOf(paragraph.getElements()[uiPosInChar - paragraph.posInChar()].getChar()) >= 0;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Inclusive last char position of the page, taken from the last paragraph, or -1 for an empty
     * page.
     */
    public int endPosInChar() {
        if (mContent == null || mContent.isEmpty()) {
            return -1;
        }

        return mContent.get(mContent.size() - 1).endPosInChar();
    }

    /**
     * Fills info with the first element of the first paragraph, using the page's first char
     * position and a length of 1; a first paragraph with no elements leaves info untouched.
     */
    public Node findFirstNode(Node.PositionInfo info) {
        if (mContent == null || mContent.isEmpty()) {
            return null;
        }
        Paragraph content = mContent.get(0);
        CharElement[] elements = content.getElements();
        CharElement node;
        if (elements != null && elements.length > 0) {
            node = elements[0];
            info.uiPosInChar = posInChar();
            info.node = node;
            info.parent = content;
            info.length = 1;
        }
        return null;
    }

    /**
     * Page coordinates of the last element of the last paragraph, as element offset plus paragraph
     * offset; null when there is no content or that paragraph has no elements.
     */
    public Pair<Integer, Integer> findLastNodePosInPage() {
        if (mContent.size() > 0) {
            Paragraph content = mContent.get(mContent.size() - 1);
            if (content.getElements() == null || content.getElements().length <= 0) {
                return null;
            }
            Node node = content.getElements()[content.getElements().length - 1];
            if (node != null) {
                int x = node.getX() + content.getX();
                int y = node.getY() + content.getY();
                return new Pair<>(x, y);
            }
        }
        return null;
    }

    /**
     * Walks paragraphs and elements from the end of the page toward the start. It takes the first
     * element that has positive width and height, is not a ChapterFunElement, and sits at x 0 or
     * at or left of topLeftX; with topLeftX 40, a trailing element at x 300 is skipped and an
     * earlier one at x 20 is chosen.
     */
    public Node findLeftBottomNode(int topLeftX, Node.PositionInfo info) {
        if (mContent == null || mContent.isEmpty()) {
            return null;
        }

        for (int i = mContent.size() - 1; i >= 0; --i) {
            Paragraph content = mContent.get(i);
            CharElement[] elements = content.getElements();
            if (elements == null || elements.length <= 0) {
                continue;
            }
            for (int j = elements.length - 1; j >= 0; --j) {
                Node node = elements[j];
                //点读标签为非阅读内容
                if (node instanceof ChapterFunElement) {
                    continue;
                }
                if (!(node.getX() == 0 || node.getX() <= topLeftX) || node.getWidth() <= 0 || node.getHeight() <= 0) {
                    continue;
                }
                // info receives a page-level position: the paragraph's posInChar plus the element
                // index.
                info.uiPosInChar = content.posInChar() + j;
                info.node = node;
                info.parent = content;
                info.length = 1;
                return node;
            }
        }

        // When no element qualifies, findFirstNode fills info from the page's first element.
        return findFirstNode(info);
    }

    public com.tencent.calvaza.reader.parser.css.Background getBackground() {
        return mBackground;
    }

    public String getBookId() {
        return mBookId;
    }

    /**
     * Searches only the last paragraph, from its end, for a ChapterFunElement.
     */
    public ChapterFunElement getChapterFunElement() {
        if (mContent == null || mContent.size() == 0) {
            return null;
        }
        Paragraph paragraph = mContent.get(mContent.size() - 1);
        CharElement[] elements = paragraph.getElements();
        if (elements == null || elements.length == 0) {
            return null;
        }
        for (int i = elements.length - 1; i >= 0; i--) { // 从后向前进行查找
            Node node = elements[i];
            if (node instanceof ChapterFunElement) {
                return (ChapterFunElement) node;
            }
        }

        return null;
    }

    public int getChapterIdx() {
        return mChapterIdx;
    }

    public List<RangedReview> getChapterReviews() {
        return mChapterReview;
    }

    public int getChapterUid() {
        return mChapterUid;
    }

    public int getCharPos() {
        return mCharPos;
    }

    /**
     * First char at or below y. Zero-height paragraphs and those whose bottom is above y are
     * skipped, then the paragraph is asked for its first element index after y; a paragraph at
     * posInChar 120 answering 5 gives 125. Returns -1 when nothing qualifies or content is null.
     */
    public int getCharPosAfterY(int y) {
        if (mContent == null) {
            return -1;
        }
        for (int i = 0; i < mContent.size(); i++) {
            Paragraph paragraph = mContent.get(i);
            int paraY = paragraph.getY();
            if (paragraph.getHeight() != 0 && paraY + paragraph.getHeight() >= y) {
                int index = paragraph.firstElementIndexAfterY(y);
                if (index != -1) {
                    return paragraph.posInChar() + index;
                }
            }
        }
        return -1;
    }

    /**
     * Mirror of getCharPosAfterY: scans upward from the last paragraph, considering paragraphs
     * whose top is at or above y.
     */
    public int getCharPosBeforeY(int y) {
        if (mContent == null) {
            return -1;
        }
        for (int i = mContent.size() - 1; i >= 0; i--) {
            Paragraph paragraph = mContent.get(i);
            int paraY = paragraph.getY();
            if (paragraph.getHeight() != 0 && paraY <= y) {
                int index = paragraph.lastElementIndexBeforeY(y);
                if (index != -1) {
                    return paragraph.posInChar() + index;
                }
            }
        }
        return -1;
    }

    /**
     * Like getCharPosAfterY but with a strict bottom test and the paragraph's partially-after
     * rule, so an element that straddles y can qualify.
     */
    public int getCharPosPartiallyAfterY(int y) {
        if (mContent == null) {
            return -1;
        }
        for (int i = 0; i < mContent.size(); i++) {
            Paragraph paragraph = mContent.get(i);
            int paraY = paragraph.getY();
            if (paragraph.getHeight() != 0 && paraY + paragraph.getHeight() > y) {
                int index = paragraph.firstElementPartiallyAfterY(y);
                if (index != -1) {
                    return paragraph.posInChar() + index;
                }
            }
        }
        return -1;
    }

    /**
     * Backward counterpart using a strict top test and the paragraph's partially-before rule.
     */
    public int getCharPosPartiallyBeforeY(int y) {
        if (mContent == null) {
            return -1;
        }
        for (int i = mContent.size() - 1; i >= 0; i--) {
            Paragraph paragraph = mContent.get(i);
            if (paragraph.getHeight() != 0 && paragraph.getY() < y) {
                int index = paragraph.lastElementPartiallyBeforeY(y);
                if (index != -1) {
                    return paragraph.posInChar() + index;
                }
            }
        }
        return -1;
    }

    /**
     * Converts to a paragraph-local index; a position outside every paragraph falls back to
     * paragraph 0, as in findNodeIndexWithUiPosInChar.
     */
    @Override
    public char getCharacter(int uiPosInChar) {
        int index = findNodeIndexWithUiPosInChar(uiPosInChar);
        Paragraph paragraph = mContent.get(index);

        return paragraph.getCharacter(uiPosInChar - paragraph.posInChar());
    }

    public ArrayList<Paragraph> getContent() {
        return mContent;
    }

    public List<Integer> getCurrentPageBookMarks() {
        // Null while no view is bound, because the adapter is fetched only in bindBookmark.
        return mBookmarks == null ? null : mBookmarks.getUIData(mPage);
    }

    public WRReaderCursor getCursor() {
        return mCursor;
    }

    @Nullable
    public String getEndOfLastPageContent() {
        // Returns the first paragraph's text up to and including its first sentence end, but only
        // when that paragraph is not isBOP(); otherwise the feature's replace receives an empty
        // string. Example: sentenceEndAfter(0) returning 7 copies buffer chars 0 to 7.
        // submitBookmark on the preceding page appends this result to its own summary.
        if (mContent == null || mContent.isEmpty()) {
            return null;
        }

        StringBuilder content = new StringBuilder();
        Paragraph first = mContent.get(0);
        char[] buffer = first.getBuffer();
        if (!first.isBOP()) {
            int end = first.sentenceEndAfter(0);
            if (end >= 0) {
                content.append(Arrays.copyOfRange(buffer, 0, end + 1));
            }
        }

        return Features.of(ReviewSummary.class).replace(content.toString());
    }

    public int getEndPos() {
        return mBookEndPosition;
    }

    /**
     * First char of the first paragraph's buffer as a one-char string, or empty when there is
     * none.
     */
    public String getFirstText() {
        if (mContent == null || mContent.isEmpty()) return "";
        char[] buffer = mContent.get(0).getBuffer();
        if (buffer != null && buffer.length > 0) {
            return Character.toString(buffer[0]);
        }
        return "";
    }

    /**
     * Returns the answer of the first non-null paragraph even when that answer is null; later
     * paragraphs are not consulted.
     */
    public BitmapElement getFullPageBitmapElement() {
        for (int i = 0; i < mContent.size(); ++i) {
            Paragraph paragraph = mContent.get(i);
            if (paragraph != null) {
                return paragraph.getFullBitmapElement();
            }
        }

        return null;
    }

    public int getHeight() {
        return height;
    }

    public int[] getHighlightPosition() {
        return mHighlight;
    }

    /**
     * Hit-tests in paragraph-local coordinates; the first paragraph that returns a non-null result
     * wins.
     */
    @Override
    public HitResult getHitResult(int x, int y) {
        for (Paragraph content : mContent) {
            HitResult result = content.getHitResult(x - content.getX(), y - content.getY());
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Scans forward within the same paragraph for the next letter or digit. If none follows, it
     * returns the element at the position itself, and an out-of-range index yields null. Example:
     * elements 'a', ' ', 'b' at the position of 'a' give 'b'.
     */
    public CharElement getInSameParagraphNormalCharacterAfter(int uiPosInChar) {
        int index = findNodeIndexWithUiPosInChar(uiPosInChar);
        Paragraph paragraph = mContent.get(index);
        CharElement[] charElements = paragraph.getElements();
        try {
            int nodeIndex = uiPosInChar - paragraph.posInChar();

            for (int i = nodeIndex + 1; i < charElements.length; i++) {
                CharElement element = charElements[i];
                if (Character.isLetterOrDigit(element.getChar())) {
                    return element;
                }
            }
            return charElements[nodeIndex];
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Backward twin: returns the nearest letter or digit before the position in the same
     * paragraph, or else the element at the position.
     */
    public CharElement getInSameParagraphNormalCharacterBefore(int uiPosInChar) {
        int index = findNodeIndexWithUiPosInChar(uiPosInChar);
        Paragraph paragraph = mContent.get(index);
        CharElement[] charElements = paragraph.getElements();

        try {
            int nodeIndex = uiPosInChar - paragraph.posInChar();

            for (int i = nodeIndex - 1; i >= 0; i--) {
                CharElement element = charElements[i];
                if (Character.isLetterOrDigit(element.getChar())) {
                    return element;
                }
            }
            return charElements[nodeIndex];
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Collects line rectangles for an inclusive char range that may span paragraphs, from the
     * paragraph holding the start to the one holding the end.
     */
    @Override
    public void getLineRect(int startUiPosInChar, int endUiPosInChar, ArrayList<Rect> result) {
        if (mContent == null || mContent.isEmpty()) {
            return;
        }

        int startIndex = findNodeIndexWithUiPosInChar(startUiPosInChar);
        int endIndex = findNodeIndexWithUiPosInChar(endUiPosInChar);

        ArrayList<Rect> dest = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; ++i) {
            Paragraph paragraph = mContent.get(i);
            int pos = paragraph.posInChar();
            // The range is clamped to each paragraph and made local: 40..130 over a paragraph at
            // 100..180 gives local 0..30. The returned rects are then offset by the paragraph
            // origin into page coordinates, and dest is cleared and reused for each paragraph.
            int start = Math.max(startUiPosInChar, pos) - pos;
            int end = Math.min(endUiPosInChar, paragraph.endPosInChar()) - pos;

            if (start <= end) {
                dest.clear();

                paragraph.getLineRect(start, end, dest);
                for (Rect rect : dest) {
                    rect.offset(paragraph.getX(), paragraph.getY());

                    result.add(rect);
                }
            }
        }
    }

    public TranslateMode getMTranslateMode() {
        return mTranslateMode;
    }

    /**
     * Element at the position within its paragraph, or null when the local index is out of range.
     */
    public CharElement getNode(int uiPosInChar) {
        int index = findNodeIndexWithUiPosInChar(uiPosInChar);
        Paragraph paragraph = mContent.get(index);
        try {
            return paragraph.getElements()[uiPosInChar - paragraph.posInChar()];
        } catch (Throwable e) {
            return null;
        }
    }

    public int getPage() {
        return mPage;
    }

    public List<BestBookMarkUIData> getPageBestMarkData() {
        return mPageBestMarkData;
    }

    //只返回非点评类
    public List<ReviewUIData> getPageMyReview() {
        return mPageMyReview;
    }

    public int getPageNum() {
        return mPageNum;
    }

    /**
     * Collects displayed text between two y values. A paragraph starting above startY begins at
     * its first element after startY. A paragraph running past endY is cut just after the sentence
     * end after endY, or kept whole when there is none, and the loop stops after it. Each piece
     * ends with a newline, and the whole text goes through the feature's replace.
     */
    public PageSummary getPageRangeContent(int startY, int endY) {
        if (mContent == null || mContent.isEmpty()) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        int retStartChar = -1;
        int retEndChar = -1;
        for (Paragraph paragraph : mContent) {
            if (paragraph.isNotDisplay()) {
                continue;
            }
            int paraStartY = paragraph.getY();
            int paraEndY = paraStartY + paragraph.getHeight();
            // Overlap test on half-open bands: a paragraph 100..200 against band 200..400 gives
            // max 200 >= min 200, so the paragraph is skipped.
            if (Math.max(paraStartY, startY) >= Math.min(paraEndY, endY)) {
                continue;
            }

            int start = 0;
            if (paraStartY < startY) {
                start = paragraph.firstElementIndexAfterY(startY);
            }

            int end;
            if (paraEndY > endY) {
                // sentenceEndAfterY yields -1 when it finds nothing, so adding 1 gives the 0
                // checked below.
                end = paragraph.sentenceEndAfterY(endY) + 1;
                if (end == 0) { // 找不到句尾时取整段
                    end = paragraph.lengthInChar();
                }
                retEndChar = end;
            } else {
                end = paragraph.lengthInChar();
            }
            char[] buffer = paragraph.getBuffer();
            result.append(Arrays.copyOfRange(buffer, start, end));
            result.append('\n');
            if (retStartChar == -1) {
                // The start is made page-level by adding the paragraph's posInChar, and only the
                // first paragraph used sets it.
                retStartChar = start + paragraph.posInChar();
            }

            if (retEndChar != -1) {
                break;
            }
        }
        return new PageSummary(retStartChar, retEndChar, Features.of(ReviewSummary.class).replace(result.toString()));
    }

    public List<UIUnderLine> getPageReviews() {
        return mPageReview;
    }

    public PageSummary getPageSummary() {
        // Summary of the whole page, from its first char position to its last.
        return getPageSummary(posInChar());
    }

    public int getPosition() {
        return mPosition;
    }

    public float getPrice() {
        return mPrice;
    }

    public List<Reference> getReference() {
        return mReference;
    }

    /*搜索结果的UI数据呈现*/
    public List<ContentSearchUIData> getSearchResultUIDataInPage() {
        ContentSearch contentSearch = mCursor.getContentSearch();
        if (contentSearch != null && contentSearch.hasData()) {
            /*获取搜索的结果位置*/
            return contentSearch.getPageContentSearch(mChapterUid, mPage);
        }

        return null;
    }

    public Selection getSelection() {
        return mSelection;
    }

    public int getStartPos() {
        return mBookStartPosition;
    }

    public String getSummary() {
        return mSummary;
    }

    /**
     * Collects the char content and isEOP flag of every non-null paragraph whose translate mode is
     * TRADITIONAL, in page order; the list is empty when content is null.
     */
    public List<Pair<String, Boolean>> getTextExcludeTranslate() {
        List<Pair<String, Boolean>> pairList = new ArrayList<>();
        if (mContent != null) {
            for (Paragraph paragraph : mContent) {
                if (paragraph != null && paragraph.getTranslateMode() == CSS.WrTranslate.TRADITIONAL) {
                    pairList.add(new Pair<>(paragraph.getCharContent(), paragraph.isEOP()));
                }
            }
        }
        return pairList;
    }

    public String getTitle() {
        return mTitle;
    }

    public CSS.WrTranslate getTranslateMode() {
        // Returns null when the book's showing mode is NONE_TRANSLATE or FOREIGN_HIDE_TRANSLATE;
        // otherwise the first paragraph with a set mode decides.
        TranslateMode translateMode = TranslateHelper.INSTANCE.showingTranslateMode(mCursor.getBook());
        if (translateMode == TranslateMode.NONE_TRANSLATE || translateMode == TranslateMode.FOREIGN_HIDE_TRANSLATE) {
            return null;
        }

        for (Paragraph p : mContent) {
            if (p.mTranslateMode != null) {
                return p.mTranslateMode;
            }
        }
        return null;
    }

    @Nullable
    public List<UnderlineUIData> getUnderLineData() {
        return mUnderLineData;
    }

    public VirtualPage getVirtualPage() {
        return virtualPage;
    }

    /**
     * 获取相对页面的charPos对应的行底部的Y坐标
     *
     * @param charPos char位置
     * @return Y值
     */
    public int getYBottomByCharPos(int charPos) {
        // A paragraph holds charPos in the half-open range [posInChar, posInChar + lengthInChar).
        // Example: a paragraph at 200 with length 50 and y 300, and an element with y 40 and
        // height 20, give 360 for charPos 210.
        for (int i = 0; i < mContent.size(); ++i) {
            Paragraph paragraph = mContent.get(i);
            if (paragraph.posInChar() <= charPos && paragraph.posInChar() + paragraph.lengthInChar() > charPos) {
                Node node = paragraph.getElements()[charPos - paragraph.posInChar()];
                return paragraph.getY() + node.getY() + node.getHeight();
            }
        }

        return -1;
    }

    /**
     * 获取相对页面的charPos对应的行Y顶点坐标
     *
     * @param charPos char位置
     * @return Y值
     */
    public int getYByCharPos(int charPos) {
        // Uses the same range test but returns the element's top in page coordinates; -1 when no
        // paragraph holds charPos.
        if (mContent == null) {
            return -1;
        }
        for (int i = 0; i < mContent.size(); ++i) {
            Paragraph paragraph = mContent.get(i);
            if (paragraph.posInChar <= charPos
                    && paragraph.posInChar + paragraph.lengthInChar() > charPos) {
                return paragraph.getY() + paragraph.getElements()[charPos - paragraph.posInChar].getY();
            }
        }

        return -1;
    }

    /**
     * 是不是有段落会以某个字符结尾
     *
     * @param endChar 字符，如段落结尾>
     * @return true—在某个段落结尾处可以找到endChar，否则返回false
     */
    public boolean hasParagraphEndWithSpecialChar(char endChar) {
        // An empty page counts as a match.
        if (mContent == null || mContent.size() == 0) {
            return true;
        }
        boolean res = false;
        for (Paragraph paragraph : mContent) {
            if (paragraph.isEndWithSpecialChar(endChar)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * 依据段落endChar结尾的段落来判断位置
     *
     * @param endChar       某个字符
     * @param searchForward true-从前往后找，false-从后向前找
     * @return 找不到时返回0
     */
    public int indexOfEndChar(char endChar, boolean searchForward) {
        if (mContent == null || mContent.size() == 0) {
            return 0;
        }
        // A forward search returns the first matching paragraph's end and a backward search the
        // last one's; both an empty page and no match give 0.
        if (searchForward) {
            for (Paragraph paragraph : mContent) {
                if (paragraph.isEndWithSpecialChar(endChar)) {
                    return paragraph.endPosInChar();
                }
            }
        } else {
            for (int i = mContent.size() - 1; i >= 0; --i) {
                Paragraph paragraph = mContent.get(i);
                if (paragraph.isEndWithSpecialChar(endChar)) {
                    return paragraph.endPosInChar();
                }
            }
        }
        return 0;
    }

    public boolean intersection(int start, int end, int[] dest) {
        if (mContent == null || mContent.isEmpty()) {
            return false;
        }

        // Clamps the requested inclusive range to the page's range. Example: page 100..300 and
        // request 50..150 give dest [100, 150] and true, while 310..400 gives false with dest
        // untouched. dest needs at least two slots.
        int posInChar = mContent.get(0).posInChar();
        int endPosInChar = mContent.get(mContent.size() - 1).endPosInChar();
        ValidateHelper.assertInDebug(String.format("intersection [%d,%d], page[%d,%d]", start, end, posInChar, endPosInChar),
                start <= end && posInChar <= endPosInChar);
        if (start > endPosInChar || end < posInChar) {
            return false;
        }
        dest[0] = Math.max(start, posInChar);
        dest[1] = Math.min(end, endPosInChar);
        return true;
    }

    public int[] intervalInChar() {
        // Decrements the end slot of the cursor's array in place, so [100, 250] comes back as
        // [100, 249].
        int[] interval = mCursor.pageInterval(mPage);
        interval[1]--;
        return interval;
    }

    /**
     * 当前页是否有书签
     */
    public boolean isBookmark() {
        // Lazy cache: the adapter is read only while isBookMark is -1, and the value is then
        // reused until submitBookmark or the bookmark observer changes it. mBookmarks must have
        // been bound first.
        if (isBookMark == -1) { //未初始化
            List<Integer> bookmarks = mBookmarks.getUIData(mPage);
            isBookMark = bookmarks != null && bookmarks.size() > 0 ? 1 : 0;
        }
        return isBookMark == 1;
    }

    public boolean isCatalog() {
        return false;
    }

    public boolean isChapterLastPage() {
        return mCursor.isChapterLastPage(mPage);
    }

    /**
     * Checks only the last paragraph; an empty page counts as true.
     */
    public boolean isEndWithSpecialChar(char target) {
        if (mContent == null || mContent.size() == 0) {
            return true;
        }
        return mContent.get(mContent.size() - 1).isEndWithSpecialChar(target);
    }

    public boolean isFullPage(int windowHeight) {
        // True only for a page with exactly one paragraph that is full page at this window height.
        return mContent != null && mContent.size() == 1 && mContent.get(0).isFullPage(windowHeight);
    }

    public boolean isHideBookmark() {
        return hideBookmark;
    }

    /**
     * True when at least one of these four fields differs from the value it is compared with here.
     */
    public boolean isInit() {
        return mChapterUid != Integer.MIN_VALUE
                || mChapterIdx != Integer.MIN_VALUE
                || mCharPos != Integer.MIN_VALUE
                || mPage != -1001;
    }

    public boolean isNormalChar(int uiPosInChar) {
        int index = findNodeIndexWithUiPosInChar(uiPosInChar);
        Paragraph paragraph = mContent.get(index);
        return paragraph.isNormalChar(uiPosInChar - paragraph.posInChar());
    }

    /**
     * Page does no layout or measuring of its own: layout returns 0 and the measure, layout and
     * hit-rect callbacks are empty.
     */
    @Override
    public long layout(int x, int y, int maxWidth, int maxHeight, List<Box> changes) {
        return 0L;
    }

    @Override
    public void measure() {
    }

    @Override
    public void onLayout(Rect self, List<Box> subBoxes) {

    }

    @Override
    public void onMeasure(TextPaint textPaint) {

    }

    /**
     * 按步骤增加uiPosInChar
     *
     * @param uiPosInChar 当前dom的字符对应的uiPosInChar
     */
    @Override
    public int nextUiPosInChar(int uiPosInChar) {
        int index = findNodeIndexWithUiPosInChar(uiPosInChar);
        Paragraph paragraph = mContent.get(index);
        int pos = paragraph.posInChar();
        // The paragraph answers in local terms, and adding pos makes the answer page-level. If the
        // result does not move past uiPosInChar, later paragraphs are asked via
        // previousUiPosInChar(0), and the first non-negative answer, made page-level, is used. If
        // none answers, the unmoved value is returned.
        int next = paragraph.nextUiPosInChar(uiPosInChar - pos) + pos;
        // 超过当前段落范围时，看下是不是有下一段落
        if (next <= uiPosInChar) {
            Paragraph nextParagraph;
            int nextUIPos;
            for (int i = index + 1; i < mContent.size(); ++i) {
                nextParagraph = mContent.get(i);
                nextUIPos = nextParagraph.previousUiPosInChar(0);
                if (nextUIPos >= 0) {
                    next = nextUIPos + nextParagraph.posInChar();
                    break;
                }
            }
        }

        return next;
    }

    /**
     * The index is clamped into the list: with 3 paragraphs, 7 becomes 2 and -1 becomes 0. An
     * empty page makes get throw.
     */
    public int paragraphUiEndPosInChar(int index) {
        index = Math.min(mContent.size() - 1, Math.max(index, 0));
        return mContent.get(index).endPosInChar();
    }

    /**
     * The element's box in page coordinates, with the element rect offset by the paragraph origin,
     * or null when the paragraph has no element at that local index.
     */
    public Rect pos2UiRectInPage(int uiPosInChar) {
        int index = findNodeIndexWithUiPosInChar(uiPosInChar);

        ArrayList<Paragraph> paragraphs = getContent();
        if (index < 0 || paragraphs == null || index >= paragraphs.size()) {
            return null;
        }

        Paragraph paragraph = paragraphs.get(index);
        Node node = paragraph.getElement(uiPosInChar - paragraph.posInChar());
        if (node != null) {
            return new Rect(node.getX() + paragraph.getX(),
                    node.getY() + paragraph.getY(),
                    node.getX() + paragraph.getX() + node.getWidth(),
                    node.getY() + paragraph.getY() + node.getHeight());
        }

        return null;
    }

    /**
     * First char position of the page, or -1 when it is empty.
     */
    public int posInChar() {
        if (mContent == null || mContent.isEmpty()) {
            return -1;
        }
        return mContent.get(0).posInChar();
    }

    /**
     * Each paragraph receives the position made local to it, and the first one that fills rect
     * ends the search.
     */
    @Override
    public boolean position2Coordinate(int uiPosInChar, Rect rect) {
        for (Node node : mContent) {
            if (node.position2Coordinate(uiPosInChar - node.posInChar(), rect)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int previousUiPosInChar(int uiPosInChar) {
        // 按步骤减小uiPosInChar, uiPosInChar还在之前的段都不用考虑
        int index = findNodeIndexWithUiPosInChar(uiPosInChar);
        Paragraph paragraph = mContent.get(index);
        int pos = paragraph.posInChar();
        // Mirrors nextUiPosInChar. If the step does not move below uiPosInChar, earlier paragraphs
        // are asked for their last step via nextUiPosInChar(Integer.MAX_VALUE - 1), starting from
        // the nearest one.
        int prev = paragraph.previousUiPosInChar(uiPosInChar - pos) + pos;
        // 超过当前段落范围时，看下是不是有上一段落
        if (prev >= uiPosInChar) {
            Paragraph prevParagraph;
            int prevUIPos;
            for (int i = index - 1; i >= 0; --i) {
                prevParagraph = mContent.get(i);
                prevUIPos = prevParagraph.nextUiPosInChar(Integer.MAX_VALUE - 1);
                if (prevUIPos >= 0) {
                    prev = prevUIPos + prevParagraph.posInChar();
                    break;
                }
            }
        }

        return prev;
    }

    public void release() {
        bindView(null);
        // Each paragraph is released and the list is cleared, so afterwards position queries
        // return their empty-page values.
        if (mContent != null && mContent.size() > 0) {
            for (int i = 0; i < mContent.size(); i++) {
                mContent.get(i).release();
            }
            mContent.clear();
        }
    }

    /**
     * Releases the views of paragraphs before the end position, then removes every LiveData
     * observer; unlike releaseView(), it leaves drawViewCallback set.
     */
    @Override
    public void releaseView(ViewGroup parent) {
        for (Paragraph content : getContent()) {
            if (content.pos() >= getEndPos()) {
                // 换列后文字不跟跑跑
                break;
            }

            content.releaseView(parent);
        }

        releaseViewModel();
    }

    /**
     * Removes each observer from the LiveData instance it was added to; observeForever
     * registrations are not removed automatically by any lifecycle.
     */
    private void releaseViewModel() {
        if (mPageUnderLineData != null) {
            mPageUnderLineData.removeObserver(mPageUnderlineObserver);
        }
        if (mChapterReviewLiveData != null) {
            mChapterReviewLiveData.removeObserver(mChapterReviewObserver);
        }
        if (mPageReviewLiveData != null) {
            mPageReviewLiveData.removeObserver(mPageReviewObserver);
        }
        if (mPageMyReviewLiveData != null) {
            mPageMyReviewLiveData.removeObserver(mPageMyReviewObserver);
        }
        if (mPageBestMarkLiveData != null) {
            mPageBestMarkLiveData.removeObserver(mBestMarkObserver);
        }
        if (mReferenceLiveData != null) {
            mReferenceLiveData.removeObserver(mReferenceObserver);
        }
    }

    public void setBackground(com.tencent.calvaza.reader.parser.css.Background background) {
        mBackground = background;
    }

    public void setFontColor(int fontColor) {
        if (mContent != null) {
            for (Paragraph aMContext : mContent) {
                aMContext.setFontColor(fontColor);
            }
        }
    }

    public void setFontSize(int fontSize) {
        if (mContent != null) {
            for (Paragraph aMContext : mContent) {
                aMContext.setFontSize(fontSize);
            }
        }
    }

    @Override
    public void setHitRect(int x, int y, int width, int height) {

    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHideBookmark(boolean hideBookmark) {
        this.hideBookmark = hideBookmark;
    }

    public void setHighlightPosition(int[] highlight) {
        mHighlight = highlight;
    }

    /**
     * Also recomputes mPosition from the cursor for the new page number, so a cursor is required.
     */
    public void setPageNum(int page) {
        mPageNum = page;
        mPosition = mCursor.getPositionInPage(page);
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public void setSelection(Selection selection) {
        mSelection = selection;
    }

    /**
     * Splits on CRLF, trims each line and joins the lines back with CRLF; lines " a " and " b "
     * become "a" and "b" joined by CRLF. The input must be non-null.
     */
    public void setSummary(String jsonSummary) {
        StringBuilder summary = new StringBuilder();
        String[] strings = jsonSummary.split("\r\n");
        for (int i = 0; i < strings.length; i++) {
            summary.append(strings[i].trim());
            if (i != strings.length - 1) {
                summary.append("\r\n");
            }
        }
        mSummary = summary.toString();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setVirtualPage(VirtualPage virtualPage) {
        this.virtualPage = virtualPage;
    }

    /**
     * 标记书签
     *
     * @param isBookMark
     */
    public void submitBookmark(boolean isBookMark) {
        // Updates the cache first so isBookmark answers at once. Adding uses the summary's start,
        // or the cursor interval's start when there is no summary, plus the summary text followed
        // by the next page's leading sentence; empty content becomes a single space. Removing
        // deletes this chapter's bookmarks across the cursor's page interval.
        this.isBookMark = isBookMark ? 1 : 0;
        if (isBookMark) { // 标记书签
            PageSummary pageSummary = getPageSummary();
            int start = pageSummary == null ? mCursor.pageInterval(mPage)[0] : pageSummary.start;
            String content;
            if (pageSummary != null) {
                Page nextPage = mCursor.getNextPage(getPage());
                if (nextPage != null) {
                    content = pageSummary.content + nextPage.getEndOfLastPageContent();
                } else {
                    content = pageSummary.content;
                }
            } else {
                content = "";
            }
            if (Strings.isNullOrEmpty(content)) {
                content = " ";
            }
            mBookmarkAction.newBookmark(mChapterUid, start, content);
        } else {
            // 取消书签
            int[] interval = mCursor.pageInterval(mPage);
            mBookmarkAction.removeBookmark(mChapterUid, interval[0], interval[1]);
        }
    }

    @Override
    public String toString() {
        return "Page{" +
                "currentPage=" + mPage +
                '}';
    }

    /**
     * First non-null bitmap from the displayed paragraphs, or null.
     */
    public Bitmap tryGetFullPageBitmap() {
        if (mContent == null || mContent.size() == 0) {
            return null;
        }

        Bitmap fullPageBitmap = null;
        for (Paragraph paragraph : mContent) {
            if (paragraph.isNotDisplay()) {
                continue;
            }

            fullPageBitmap = paragraph.tryGetFullPageBitmap();
            if (fullPageBitmap != null) {
                break;
            }
        }

        return fullPageBitmap;
    }

    /**
     * Acts only while a view is bound: it drops the callback and removes the observers, so a
     * second call does nothing.
     */
    public void releaseView() {
        if (drawViewCallback != null) {
            drawViewCallback = null;
            releaseViewModel();
        }
    }

    @Nullable
    public PageSummary getPageSummary(int selectionStart) {
        return getPageSummary(selectionStart, endPosInChar());
    }

    /**
     * True when any displayed paragraph is full page; paragraphs that are not displayed are
     * ignored.
     */
    public boolean isFullPage() {
        if (mContent == null || mContent.size() == 0) {
            return false;
        }

        boolean hasFullPage = false;
        for (Paragraph paragraph : mContent) {
            if (paragraph.isNotDisplay()) {
                continue;
            }

            if (paragraph.isFullPage()) {
                hasFullPage = true;
                break;
            }
        }

        return hasFullPage;
    }

    public PageSummary getPageSummary(int selectionStart, int selectionEnd) {
        if (mContent == null || mContent.isEmpty()) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        int retEnd = -1;
        boolean ok = false;
        // A negative bound is replaced by the page's own bound.
        if (selectionStart < 0) {
            selectionStart = posInChar();
        }
        if (selectionEnd < 0) {
            selectionEnd = endPosInChar();
        }
        for (int k = 0; k < mContent.size(); ++k) {
            Paragraph paragraph = mContent.get(k);
            if (paragraph.isNotDisplay()) {
                continue;
            }

            int paraStartPos = paragraph.posInChar();
            int paraEndPos = paragraph.endPosInChar();

            char[] buffer = paragraph.getBuffer();
            // The paragraph holding selectionStart opens the summary. Unless it is isBOP() with
            // the selection at its first char, the partial first sentence is skipped: text starts
            // after the sentence end found from the selection. It ends after the sentence end
            // after selectionEnd when the selection ends inside this paragraph, else at the buffer
            // end. Example: selection at local 10 with the next sentence end at 25 copies from 26.
            if (!ok && selectionStart >= paraStartPos && selectionStart <= paraEndPos) {
                ok = true;

                if (!paragraph.isBOP() || selectionStart > paraStartPos) {
                    int startIndex = paragraph.sentenceEndAfter(selectionStart - paraStartPos);

                    if (startIndex >= 0) {
                        int looksLikeEnd = buffer.length;
                        if (selectionEnd < paraEndPos) {
                            int end = paragraph.sentenceEndAfter(selectionEnd - paraStartPos);
                            if (end >= 0) {
                                looksLikeEnd = end + 1;
                                retEnd = paraStartPos + end;
                            }
                        }
                        result.append(Arrays.copyOfRange(buffer, startIndex + 1, looksLikeEnd));
                        result.append('\n');
                    }
                    // When no sentence end follows the start, nothing is taken from this
                    // paragraph, and the next paragraph then becomes the reported start.
                    continue;
                }
            }

            // Later paragraphs, and an isBOP paragraph selected from its start, are copied whole
            // while the selection covers them, or else up to the sentence end after selectionEnd
            // or to the buffer end when there is none. Paragraphs starting after selectionEnd add
            // nothing.
            if (ok && buffer != null) {
                if (result.length() == 0) {
                    selectionStart = paraStartPos;
                }

                if (selectionEnd >= paraEndPos) {
                    result.append(Arrays.copyOfRange(buffer, 0, buffer.length));
                    result.append('\n');
                    // retEnd is set only here, when the selection ends exactly at the end of a
                    // paragraph that isEOP(), or at a found sentence end; otherwise it stays -1.
                    if (selectionEnd == paraEndPos && paragraph.isEOP()) {
                        retEnd = paraEndPos;
                    }
                } else if (selectionEnd >= paraStartPos) {
                    int end = paragraph.sentenceEndAfter(selectionEnd - paragraph.posInChar());
                    result.append(Arrays.copyOfRange(buffer, 0, end >= 0 ? end + 1 : buffer.length));
                    result.append('\n');
                    if (end >= 0) {
                        retEnd = paraStartPos + end;
                    }
                }
            }
        }

        // Held in a one-element array so the anonymous Function can shorten it from line to line.
        final String[] finalTitle = {getTitle().trim()};
        String pageSummary = FluentIterable.from(Lists.newArrayList(result.toString().split("\\r|\\n")))
                .transform(new Function<String, String>() {
                    @Nullable
                    @Override
                    public String apply(String valueString) {
                        // On a page whose first paragraph starts at char 0, any line the remaining
                        // title starts with is blanked and cut from that title, so a heading
                        // repeated in the text is dropped. Example: title "Part One Begins" with
                        // lines "Part One", "Begins", "Text" keeps only "Text".
                        valueString = CharMatcher.whitespace().trimFrom(valueString);
                        if (!valueString.isEmpty()
                                && !finalTitle[0].isEmpty()
                                && mContent.get(0).posInChar == 0
                                && finalTitle[0].startsWith(valueString)) {
                            finalTitle[0] = finalTitle[0].replace(valueString, "").trim();
                            valueString = "";
                        }
                        return valueString;
                    }
                }).filter(new Predicate<String>() {
                    @Override
                    public boolean apply(String input) {
                        return !Strings.isNullOrEmpty(input);
                    }
                }).join(Joiner.on("\n"));
        // start is the selection start, or the start of the first paragraph that contributed when
        // the opening paragraph gave nothing.
        return new PageSummary(selectionStart, retEnd,
                Features.of(ReviewSummary.class).replace(pageSummary));
    }

    /**
     * Always returns null.
     */
    public List<ReviewWithExtra> getKOLReviewInPage() {
        return null;
    }

    /**
     * Immutable result holding start and end char positions, with end -1 when it was not
     * determined, and the summary text.
     */
    public static class PageSummary {
        public final int start;
        public final int end;
        public final String content;

        public PageSummary(int start, int end, String content) {
            this.start = start;
            this.end = end;
            this.content = content;
        }
    }
}
