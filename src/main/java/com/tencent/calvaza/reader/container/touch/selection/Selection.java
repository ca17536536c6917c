/*
 * Implements long-press text selection over reader pages. A long click selects the segmented word
 * under the finger; a later DOWN on a handle starts a drag, and MOVE events change the range
 * between the anchored end (fixedUiPosition) and the moving end. The range is held in
 * startUiPosition/endUiPosition, which setSelection(int,int) keeps ordered, and the two PageView
 * fields record where each handle is drawn. A ScrollOrientation chosen in the constructor adapts
 * coordinates and page crossing: the vertical one auto-scrolls near the container's top and bottom
 * edges, and the horizontal one posts delayed page-turn messages whose arrival later routes
 * through attachPageView to replay the saved touch. On UP a short range opens the toolbar and a
 * longer one becomes an underline; clear() drops the range.
 */
package com.tencent.calvaza.reader.container.touch.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.tencent.calvaza.R;
import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.accountservice.model.AccountSettingManager;
import com.tencent.calvaza.osslog.kvLog.KVLog;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.popwindow.PwContext;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.touch.TouchInterface;
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.HitResult;
import com.tencent.calvaza.reader.domain.Node;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.domain.Paragraph;
import com.tencent.calvaza.reader.domain.PositionType;
import com.tencent.calvaza.reader.plugin.chapter.ChapterFunElement;
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction;
import com.tencent.calvaza.reader.plugin.underline.UnderlineTouch;
import com.tencent.calvaza.reader.segment.ContentSegment;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.toastutil.Toasts;
import com.tencent.calvaza.util.ValidateHelper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Objects;

import moai.concurrent.Threads;
import moai.core.utilities.Maths;
import moai.core.utilities.structure.Size;
import moai.ik.Lexeme;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class Selection implements TouchInterface {
    public static final int NO_POSITION = -2;
    /**
     * Sentinel for "no character position"; clear() stores it in both range ends, and the handle
     * hit tests treat a start equal to it as no selection.
     */
    public static final int UNDEFINED_POSITION = -1;
    private static final String TAG = Selection.class.getSimpleName();
    public static final int COUNT = 15;
    /**
     * Message codes for mTurnPageHandler. TURN_TO_PAGE_LIMIT (1 << 2 = 4) also caps
     * turnedPageCount at four net automatic turns in each direction.
     */
    private static final int TURN_TO_PREVIOUS_PAGE = 1;
    private static final int TURN_TO_NEXT_PAGE = 1 << 1;
    private static final int TURN_TO_PAGE_LIMIT = 1 << 2;
    /**
     * The first automatic turn of a selection waits 600 ms, or 1200 ms on a forward turn once the
     * hint toast was shown. Later turns wait 600 + 750 = 1350 ms.
     */
    private static final int THROUGH_PAGE_DELAY_TIME_FIRST = 600;
    private static final int THROUGH_PAGE_DELAY_TIME = THROUGH_PAGE_DELAY_TIME_FIRST + 750;
    private final ReaderGestureDetector mGestureDetector;
    private final BasePageContainer container;
    @Nullable
    private WeTeXToolbar mWeTeXToolbar = null;
    private SelectionListener mSelectionListener;
    private PageViewActionDelegate mActionHandler;
    private boolean hasSelection = false;
    private boolean isMoving = false;
    /**
     * True only after beginMove grabbed a word or a handle. MOVE events call moving only while
     * this is set, and UP keeps the selection only while it is set.
     */
    private boolean isChangingSelection = false;
    /**
     * True while the anchor is the start and the finger drives the end. moving flips it when a
     * drag crosses over the anchor.
     */
    private boolean selectingforwardRight;
    /**
     * Bounds of the word picked by the long press. Until the finger first leaves this word
     * (canMoveInPhrase), moving keeps the range at exactly these bounds.
     */
    private int selectWordsStart, selectWordsEnd;
    /**
     * Chapter uid of the current selection; touches on pages of any other chapter are ignored by
     * moving and beginMove. MIN_VALUE means no selection.
     */
    private int mSelectedChapter = Integer.MIN_VALUE;
    private int startUiPosition = UNDEFINED_POSITION;
    private int endUiPosition = UNDEFINED_POSITION;
    /**
     * Anchored end of the range. It equals startUiPosition while the end handle is dragged and
     * endUiPosition while the start handle is dragged, and getTouchingView decides which view is
     * active by that comparison.
     */
    private int fixedUiPosition;
    private PageView mStartingPointView;
    private PageView mEndPointView;
    /**
     * Scratch objects reused on every touch. cacheRect also carries the rectangle of the moving
     * character from beginMove or moving into setViewXY, so it must be filled before setViewXY
     * runs.
     */
    private final Rect cacheRect = new Rect();
    private final Rect cacheRect2 = new Rect();
    private final Node.PositionInfo cachePositionInfo = new Node.PositionInfo();
    private Size pageViewSize;
    // 边界识别
    private final Drawable mMarkStartDrawable;
    /**
     * Loaded on first use by getMarkEndDrawable rather than in the constructor.
     */
    private Drawable mMarkEndDrawable;
    private final int mMarkOffsetY;
    private final int mShadowWidth;
    private final int mIconMarkWidth;
    private final int mIconMarkHeight;
    private final ScrollOrientation mScrollOrientation;
    private final ScrollOrientation VERTICAL_SCROLL = new ScrollOrientation() {
        // Auto-scroll only starts, or keeps extending, while the two ends of the range are fewer
        // than 1000 positions apart.
        private static final int MAX_SELECTION_LENGTH = 1000;
        private boolean mAutoScroll = false;
        private boolean mScrollDown = false;
        private int mAutoScrollTouchZoneHeight;

        private boolean canSelectMore(int newEnd, int currentEnd) {
            return Math.abs(newEnd - currentEnd) < MAX_SELECTION_LENGTH;
        }

        // Applies the new range and returns true; past the length cap it stops the auto-scroll and
        // returns false, so onComputeScroll skips the redraw.
        private boolean updateSelection(int end, int currentEnd) {
            boolean ret;
            if (canSelectMore(end, currentEnd)) {
                setSelection(end, currentEnd);
                ret = true;
            } else {
                cancelScroll();
                ret = false;
            }
            return ret;
        }

        @Override
        public int getPageEventY(PageView pageView, int y) {
            // Maps a container touch y to page content y. For y = 300, page top 1000, scrollY 900
            // and top margin 40, the result is 300 - 1000 + 900 - 40 = 160.
            return (y - pageView.getTop()) + container.getScrollY() - pageView.getPageViewContentTopMargin();
        }

        @Override
        public void startScroll(int eventY) {
            startScrollNormal(eventY);
        }

        // The touch zones are the top and bottom 10% of the container. For a height of 2000 they
        // are y < 200 and y > 1800; a touch outside both stops a running scroll.
        private void startScrollNormal(int eventY) {
            final int h = container.getHeight();
            mAutoScrollTouchZoneHeight = (int) (h * 0.1f);
            boolean insideUpZone = eventY < mAutoScrollTouchZoneHeight;
            boolean insideDownZone = eventY > h - mAutoScrollTouchZoneHeight;

            if (insideUpZone || insideDownZone) {
                if (!mAutoScroll && canSelectMore(getStartPosition(), getEndPosition())) {
                    mAutoScroll = true;
                    // mScrollDown is true when the finger is in the top zone, which pairs with a
                    // negative scroll distance; onComputeScroll uses it to pick which edge line to
                    // sample.
                    mScrollDown = insideUpZone;
                    // One hour and ±3,600,000 px give a linear scroll of one pixel per millisecond
                    // that runs until cancelScroll aborts it.
                    int duration = 60 * 60 * 1000;
                    int distance = duration * (insideUpZone ? -1 : 1);
                    container.smoothScrollBy(distance, new LinearInterpolator(), duration, true);
                }
            } else if (mAutoScroll) {
                cancelScroll();
            }
        }

        @Override
        public void cancelScroll() {
            mAutoScroll = false;
            container.abortSmoothScroll();
        }

        // Runs on each scroll step while auto-scrolling. It samples the character at the edge line
        // of the touch zone on the page under that line and moves the dragged end there.
        @Override
        public void onComputeScroll() {
            if (hasSelection() && mAutoScroll) {
                PageView sourcePageView;

                int eventY;
                if (mScrollDown) {
                    // 向上
                    eventY = mAutoScrollTouchZoneHeight;
                } else {
                    // 向下
                    eventY = container.getHeight() - mAutoScrollTouchZoneHeight;
                }
                View view = container.getViewAtY(eventY);

                if (view instanceof PageView) {
                    sourcePageView = (PageView) view;
                    // Converts the viewport y into the page's own y by adding the scroll offset
                    // and removing the page top.
                    int calculateY = container.getScrollY() + eventY - view.getTop();
                    int charIndex = sourcePageView.getPage().getCharPosBeforeY(calculateY);
                    // A negative index means no character lies before that height, and the step is
                    // skipped.
                    if (charIndex >= 0) {
                        boolean updated = false;
                        // When anchored at the start, the end follows the sample while mScrollDown
                        // is set, otherwise only if the sample lies past the current end. The
                        // mirrored rule holds when anchored at the end, so a sample never pulls
                        // the range back against the scroll.
                        if (fixedUiPosition == startUiPosition) {
                            if (mScrollDown || charIndex > endUiPosition) {
                                updated = updateSelection(fixedUiPosition, charIndex);
                            }
                        } else {
                            if (!mScrollDown || charIndex < startUiPosition) {
                                updated = updateSelection(fixedUiPosition, charIndex);
                            }
                        }
                        if (updated) {
                            setSelectedView(charIndex, sourcePageView);
                            setViewXY(sourcePageView);
                            invalidate();
                        }
                    }
                }
            }
        }

        @Override
        public boolean position2ParentCoordinate(PageView pageView, int position, Rect outRect) {
            boolean ret = super.position2ParentCoordinate(pageView, position, outRect);
            // Shifts the page-local rectangle by the page top minus scrollY; draw() translates the
            // canvas back by the scroll before using it.
            outRect.offset(0, -container.getScrollY() + pageView.getTop());
            return ret;
        }

        @Override
        public void onPointUpOrCancel() {
            cancelScroll();
        }

        @Override
        public void onClear() {
            cancelScroll();
        }
    };
    private final ScrollOrientation HORIZONTAL_SCROLL = new ScrollOrientation() {
        // Set once the page-end hint toast was shown for this selection; onClear resets it, and it
        // doubles the first forward delay.
        private boolean isToastShowed = false;

        @Override
        public int getPageEventX(PageView pageView, int x) {
            // In double-page layout an x beyond one page width falls on the second page and is
            // shifted into that page; with a width of 540, x = 700 becomes 160.
            if (container.isDoublePageLayout() && x > pageView.getWidth()) {
                x -= pageView.getWidth();
            }
            return super.getPageEventX(pageView, x);
        }

        @Override
        public boolean position2ParentCoordinate(PageView pageView, int position, Rect outRect) {
            boolean ret = super.position2ParentCoordinate(pageView, position, outRect);
            outRect.offset(pageView.getLeft() - container.getScrollX(), 0);
            return ret;
        }

        @Override
        public void selectNextPage(MotionEvent event) {
            if (!isTurningPage) {
                mTurnPageHandler.removeMessages(TURN_TO_PREVIOUS_PAGE);
                int touchingPosition;
                int nextPosition;
                try {
                    touchingPosition = getPageActivePosition();
                    // nextUiPosInChar returning its input means no later character exists on this
                    // page. A null touching view throws here, and the method then does nothing.
                    nextPosition = getTouchingView().getPage().nextUiPosInChar(touchingPosition);
                } catch (Exception e) {
                    return;
                }

                showThroughPageToast(touchingPosition);

                if (nextPosition == touchingPosition) {
                    if (shouldTurnNextPage()) {
                        int delayTime = 0;
                        if (turnedPageCount == 0) {
                            if (isToastShowed) {
                                delayTime = THROUGH_PAGE_DELAY_TIME_FIRST * 2;
                            } else {
                                delayTime = THROUGH_PAGE_DELAY_TIME_FIRST;
                            }
                        } else {
                            delayTime = THROUGH_PAGE_DELAY_TIME;
                        }
                        mTurnPageHandler.sendEmptyMessageDelayed(TURN_TO_NEXT_PAGE, delayTime);
                        // MotionEvent.obtain takes a pooled copy, so the previous copy is recycled
                        // first. attachPageView replays this copy after the turn.
                        if (mEvent != null) {
                            mEvent.recycle();
                        }
                        mEvent = MotionEvent.obtain(event);
                    }
                } else {
                    mTurnPageHandler.removeMessages(TURN_TO_NEXT_PAGE);
                }
            }
        }

        @Override
        public void selectPreviousPage(MotionEvent event) {
            if (!isTurningPage) {
                mTurnPageHandler.removeMessages(TURN_TO_NEXT_PAGE);
                int touchingPosition;
                int previousPosition;
                PageView touchPageView;
                try {
                    touchingPosition = getPageActivePosition();
                    touchPageView = getTouchingView();
                    previousPosition = touchPageView.getPage().previousUiPosInChar(touchingPosition);
                } catch (Exception e) {
                    return;
                }

                if (previousPosition == touchingPosition) {
                    if (touchPageView.getPage().getPage() != 0) {
                        if (shouldTurnPreviousPage()) {
                            int delayTime = 0;
                            if (turnedPageCount == 0) {
                                delayTime = THROUGH_PAGE_DELAY_TIME_FIRST;
                            } else {
                                delayTime = THROUGH_PAGE_DELAY_TIME;
                            }
                            mTurnPageHandler.sendEmptyMessageDelayed(TURN_TO_PREVIOUS_PAGE, delayTime);
                            if (mEvent != null) {
                                mEvent.recycle();
                            }
                            mEvent = MotionEvent.obtain(event);
                        }
                    }
                } else {
                    mTurnPageHandler.removeMessages(TURN_TO_PREVIOUS_PAGE);
                }
            }
        }

        // The Rx chain passes only on the first turn of a selection, before the toast was shown,
        // when the position equals the end of the page's last paragraph and a forward turn is
        // allowed. It reads the stored show count, shows the toast while the count is below 3, and
        // stores count + 1. The store runs on the background scheduler, keeping the old count if
        // that step errors.
        private void showThroughPageToast(int currentUiPosition) {
            Observable.just(currentUiPosition)
                    .filter(integer -> {
                        PageView view = getTouchingView();
                        if (view == null){
                            return false;
                        }
                        Page page = view.getPage();
                        int currentPageEndPositionInChar = page.paragraphUiEndPosInChar(page.getContent().size() - 1);
                        boolean ret = turnedPageCount == 0 && !isToastShowed
                                && integer >= currentPageEndPositionInChar && integer <= currentPageEndPositionInChar
                                && shouldTurnNextPage();
                        return ret;
                    })
                    .map(integer -> {
                        return AccountSettingManager.Companion.getInstance().getThroughPageToastShowTime();
                    })
                    .filter((showCount ->  showCount <  3))
                    .flatMap(showCount -> {
                        Toasts.INSTANCE.s("长按页尾翻页");
                        isToastShowed = true;
                        return Observable.just(showCount + 1)
                                .subscribeOn(WRSchedulers.background())
                                .onErrorReturn(e -> showCount);
                    }).subscribe(showCount -> {
                        AccountSettingManager.Companion.getInstance().setThroughPageToastShowTime(showCount);
                    });
        }

        // A forward turn needs a touching view that is not the chapter's last page, no forward
        // message already queued, and, in double-page layout, a touching view other than the first
        // view.
        protected boolean shouldTurnNextPage() {
            PageView touchingView = getTouchingView();
            return touchingView != null
                    && (!container.isDoublePageLayout() || touchingView != container.getFirstView())
                    && !isChapterLastPageView(touchingView)
                    && !mTurnPageHandler.hasMessages(TURN_TO_NEXT_PAGE);
        }

        // Mirror rule for backward turns: not the chapter's first page, no backward message
        // queued, and in double-page layout not the last view.
        protected boolean shouldTurnPreviousPage() {
            PageView touchingView = getTouchingView();
            return touchingView != null
                    && (!container.isDoublePageLayout() || touchingView != container.getLastView())
                    && !isChapterFirstPageView(touchingView)
                    && !mTurnPageHandler.hasMessages(TURN_TO_PREVIOUS_PAGE);
        }

        // Returns the moving end if it lies within the touching page's visible interval; otherwise
        // returns that interval's last character for the end handle or its first for the start
        // handle. For interval [1200, 1650] and end 1800 with the start anchored, the result is
        // 1650.
        private int getPageActivePosition() {
            int[] visibleInterval = getTouchingView().getPage().intervalInChar();
            int position;
            if (fixedUiPosition == startUiPosition) {
                if (visibleInterval[0] <= endUiPosition && endUiPosition <= visibleInterval[1]) {
                    position = endUiPosition;
                } else {
                    position = visibleInterval[1];
                }
            } else {
                if (visibleInterval[0] <= startUiPosition && startUiPosition <= visibleInterval[1]) {
                    position = startUiPosition;
                } else {
                    position = visibleInterval[0];
                }
            }
            return position;
        }

        @Override
        public void onClear() {
            isToastShowed = false;
        }
    };
    /**
     * Set by mTurnPageHandler when it turns a page and cleared by attachPageView. While set, MOVE
     * events are ignored and no handles are drawn.
     */
    private boolean isTurningPage;
    /**
     * Written by the last handle hit test (false from inEndArrow, then true from inBeginArrow when
     * the end misses). moving reads only whether it is non-null, which raises the touch point by
     * half a handle height.
     */
    private Boolean mMoveBeginOrEnd = null;
    /**
     * Net automatic page turns in this selection: +1 forward, -1 backward, bounded to ±4 by the
     * handler. It also picks the first-turn delays and gates researchLog.
     */
    private int turnedPageCount = 0;
    /**
     * Last touch point, and the viewport corner of the moving character that setViewXY computes.
     */
    private float screenX;
    private float screenY;
    private float viewX;
    private float viewY;
    /**
     * Copy of the touch that scheduled a page turn, replayed by attachPageView; it is recycled on
     * UP or CANCEL.
     */
    private MotionEvent mEvent = null;
    /**
     * Becomes true once a drag leaves the long-pressed word. After that, positions inside the word
     * also change the range.
     */
    private boolean canMoveInPhrase = false;
    private final boolean mScrollVertically;
    /**
     * Direction of the last automatic turn. calculateSelectionPosition acts only after forward
     * turns, and draw uses it to choose which handle may show during a turn.
     */
    private boolean mTurnToNext = false;
    private final ContentSegment mSegmenter;

    /**
     * Picks the orientation strategy and reads the handle metrics from the start handle drawable;
     * those metrics also size the hit boxes in inEndArrow and inBeginArrow. It then wires the long
     * click to beginMove and warms the segmenter through Threads.runInBackground.
     */
    public Selection(BasePageContainer container, boolean scrollVertically) {
        this.container = container;
        mScrollVertically = scrollVertically;

        if (!mScrollVertically) {
            mScrollOrientation = HORIZONTAL_SCROLL;
        } else {
            mScrollOrientation = VERTICAL_SCROLL;
        }
        Context context = container.getContext();
        mShadowWidth = (int) context.getResources().getDimension(R.dimen.selection_shadow);
        // 边界识别标记
        mMarkOffsetY = context.getResources().getDimensionPixelSize(R.dimen.selection_arrow_offset);
        mMarkStartDrawable = ContextCompat.getDrawable(context, R.drawable.selection_handle_left);
        mIconMarkWidth = mMarkStartDrawable.getIntrinsicWidth();
        mIconMarkHeight = mMarkStartDrawable.getIntrinsicHeight();
        mGestureDetector = new ReaderGestureDetector(context, TAG);
        mGestureDetector.setReaderGesture(new ReaderGestureDetector.ReaderGesture() {
            @Override
            public boolean onLongClick(MotionEvent e) {
                // While the page action bar is showing, a long press neither selects text nor is
                // consumed.
                if (mActionHandler != null && mActionHandler.isActionBarShow()) {
                    return false;
                }
                boolean ret = false;
                PageView sourcePageView = mScrollOrientation.getSourcePageView(e);
                if (sourcePageView != null) {
                    // 检测是否是插图
                    Bitmap bitmap = sourcePageView.getPage().tryGetFullPageBitmap();
                    if (bitmap != null) {
                        if (mSelectionListener != null) {
                            mSelectionListener.onLongClickFullImage(bitmap);
                        }
                        return true;
                    }
                }
                // A long press starts a new selection only when none exists; handle drags on an
                // existing selection come through the DOWN path of onLogicTouchEvent instead.
                if (!hasSelection && sourcePageView != null) {
                    ret = beginMove(e);
                    // 选择开始点
                    if (ret && mSelectionListener != null) {
                        mSelectionListener.onSelectionStart();
                    }
                }
                return ret;
            }
        });
        mSegmenter = new ContentSegment(context);
        Threads.runInBackground(mSegmenter::warmUp);
    }

    /**
     * Called with each newly attached page. It lets the strategy drop handle views that no longer
     * show, and if a turn was pending it ends the turn and replays the saved touch through moving,
     * so the dragged end continues on the new page.
     */
    public void attachPageView(PageView pageView) {
        mScrollOrientation.attachPageView(pageView);
        if (isTurningPage) {
            isTurningPage = false;
            MotionEvent newEvent = mEvent;
            if (newEvent == null) {
                return;
            }
            // In double-page layout, when the replayed point lands on a page of another chapter, x
            // is rewritten to the attached page's right edge: plus its left content margin if that
            // page is the one under the point, minus its right content margin otherwise. The
            // times, action and y are kept.
            if (container.isDoublePageLayout()) {
                PageView sourcePageView = mScrollOrientation.getSourcePageView(newEvent);
                if (sourcePageView != null && sourcePageView.getPage().getChapterUid() != mSelectedChapter) {
                    int eventX;
                    if (pageView == sourcePageView) {
                        eventX = pageView.getRight() + pageView.getPageViewContentLeftMargin();
                    } else {
                        eventX = pageView.getRight() - pageView.getPageViewContentRightMargin();
                    }
                    newEvent = MotionEvent.obtain(newEvent.getDownTime(), newEvent.getEventTime(), newEvent.getAction(), eventX, newEvent.getY(), newEvent.getMetaState());
                }
            }
            moving(calculateSelectionPosition(newEvent));
        }
    }

    /**
     * Only after a horizontal forward turn onto a chapter's last page does this move the touch
     * point. It scans elements backwards from the last paragraph. After a ChapterFunElement is
     * seen, the next earlier element with positive width and height yields its bottom-right
     * corner. With left margin 60, element x 500 and width 30, the new x is 60 + 500 + 30 = 590.
     */
    private MotionEvent calculateSelectionPosition(MotionEvent event) {
        if (mScrollVertically || !mTurnToNext) {
            return event;
        }
        PageView touchingView = mScrollOrientation.getSourcePageView(event);
        // 只考虑右滑的时候
        if (touchingView == null || !touchingView.getPage().isChapterLastPage()) {
            return event;
        }
        Page page = touchingView.getPage();
        ArrayList<Paragraph> contents = page.getContent();
        if (contents == null || contents.isEmpty()) {
            return event;
        }
        boolean move = false;
        // 从最后一段往回找
        for (int i = contents.size() - 1; i >= 0; i--) {
            Paragraph paragraph = contents.get(i);
            if (paragraph == null) {
                continue;
            }
            CharElement[] elements = paragraph.getElements();
            if (elements == null || elements.length == 0) {
                continue;
            }
            for (int j = elements.length - 1; j >= 0; j--) {
                Node column = elements[j];
                // The move flag stays set across paragraphs, so a chapter marker at the start of a
                // paragraph is matched with the last sized element of the paragraph before it.
                if (move) {
                    // 找到了上一个字
                    if (column.getWidth() > 0 && column.getHeight() > 0) {
                        int lastX = touchingView.getPageViewContentLeftMargin() + column.getX();
                        int lastEventX = lastX + column.getWidth();
                        int lastY = touchingView.getPageViewContentTopMargin() + paragraph.getY();
                        int lastEventY = lastY + column.getY() + column.getHeight();
                        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), lastEventX, lastEventY, event.getMetaState());
                    }
                }
                // 过滤掉章节结束的标记
                if (column instanceof ChapterFunElement) {
                    move = true;
                }
            }
        }
        return event;
    }

    /**
     * Default strategy: plain content coordinates, no page turning and no auto-scroll; both
     * anonymous subclasses override parts of it.
     */
    private abstract class ScrollOrientation {
        /**
         * With a single page shown, any handle view other than the attached one is dropped.
         * getTouchingView can then return null, and onLogicTouchEvent clears a selection on UP or
         * CANCEL in that state.
         */
        public void attachPageView(PageView pageView) {
            if (container.getShowMultiPage()) {
                return;
            }
            if (mStartingPointView != pageView) {
                mStartingPointView = null;
            }
            if (mEndPointView != pageView) {
                mEndPointView = null;
            }
        }

        public @Nullable PageView getSourcePageView(MotionEvent event) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            return container.getPageViewAtPosition(eventX, eventY);
        }

        public int getPageEventX(PageView pageView, int x) {
            return x - pageView.getPageViewContentLeftMargin();
        }

        public int getPageEventY(PageView pageView, int y) {
            return y - pageView.getPageViewContentTopMargin();
        }

        public boolean position2ParentCoordinate(PageView pageView, int position, Rect outRect) {
            return pageView.getPage().position2Coordinate(position, outRect);
        }

        @Nullable
        public PageView getTouchingView() {
            // Returns the view of the moving handle: the end view when the anchor is the start,
            // and the start view otherwise.
            if (fixedUiPosition == startUiPosition) {
                return mEndPointView;
            } else {
                return mStartingPointView;
            }
        }

        /**
         * True when a selection exists, the page is in the touching view's chapter, and the range
         * overlaps the page's span. For a page spanning 300 to 799 and a range of 780 to 820, it
         * is selected.
         */
        public boolean isPageSelected(Page page) {
            boolean selected = false;
            if (hasSelection()) {
                PageView currentPageView = getTouchingView();
                if (currentPageView != null && currentPageView.getPage().getChapterUid() == page.getChapterUid()) {
                    if (page.posInChar() <= endUiPosition &&
                        startUiPosition <= page.endPosInChar()) {
                        selected = true;
                    }
                }
            }
            return selected;
        }

        public void selectNextPage(MotionEvent event) {
        }

        public void selectPreviousPage(MotionEvent event) {
        }

        public void startScroll(int eventY) {
        }

        public void cancelScroll() {
        }


        public void onComputeScroll() {

        }

        public void onPointUpOrCancel() {

        }

        public void onClear() {

        }
    }

    /**
     * Without a selection, picks the word under the touch and anchors its start. With one, it
     * hit-tests the end handle and then the start handle on the selected chapter, anchors the
     * opposite end, and checks at once whether a page turn is due. It returns whether anything was
     * grabbed, which becomes isChangingSelection.
     */
    private boolean beginMove(MotionEvent event) {
        PageView pageView = mScrollOrientation.getSourcePageView(event);
        if (pageView == null) {
            return false;
        }
        int x = mScrollOrientation.getPageEventX(pageView, (int) event.getX());
        int y = mScrollOrientation.getPageEventY(pageView, (int) event.getY());
        boolean foundSelection = false;

        fixedUiPosition = UNDEFINED_POSITION;

        int selectedPosition;

        if (!hasSelection) {
            if (coordinate2PositionByNear(pageView, x, y, cachePositionInfo)) {
                fixedUiPosition = cachePositionInfo.uiPosInChar;
                selectingforwardRight = true;
                canMoveInPhrase = false;

                // 获取选中词， 第三个值是词的类型
                int[] selection = mSegmenter.select(pageView.getPage().getBookId(), pageView.getPage().getChapterUid(), fixedUiPosition);
                int[] interval = pageView.getPage().getCursor().pageInterval(pageView.getPage().getPage());

                // The upper bound of pageInterval is treated as one past the page's last
                // character. For interval [1000, 1500) and a word [1498, 1501], 1501 > 1499, so
                // the range collapses to the single touched position.
                if (!(selection[0] >= interval[0] && selection[1] <= interval[1] - 1)) {
                    selection[0] = selection[1] = fixedUiPosition;
                }
                Objects.toString(Lexeme.Type.of(selection[2]));
                selectedPosition = selection[0];
                fixedUiPosition = selection[0];
                // Stores the word bounds both as the live range and as selectWordsStart/End, which
                // moving later compares against.
                setSelection(selectWordsStart = selection[0], selectWordsEnd = selection[1]);
                punctuationCheck(pageView.getPage());
                mEndPointView = pageView;
                mStartingPointView = pageView;

                mSelectedChapter = pageView.getPage().getChapterUid();
                setSelection(true);
                foundSelection = true;
            } else {
                selectedPosition = UNDEFINED_POSITION;
            }

        } else {
            if (pageView.getPage().getChapterUid() == mSelectedChapter) {
                if (this.inEndArrow(pageView, x, y)) {
                    mEndPointView = pageView;
                    fixedUiPosition = startUiPosition;
                    selectingforwardRight = true;
                    selectedPosition = endUiPosition;
                    foundSelection = true;
                    mScrollOrientation.selectNextPage(event);
                } else if (inBeginArrow(pageView, x, y)) {
                    mStartingPointView = pageView;
                    fixedUiPosition = endUiPosition;
                    selectingforwardRight = false;
                    selectedPosition = startUiPosition;
                    foundSelection = true;
                    mScrollOrientation.selectPreviousPage(event);
                } else {
                    selectedPosition = UNDEFINED_POSITION;
                }
            } else {
                selectedPosition = UNDEFINED_POSITION;
            }
        }

        if (foundSelection) {
            setSelection(true);
            isChangingSelection = true;
            isMoving = true;

            screenX = event.getX();
            screenY = event.getY();

            // Fills cacheRect for the grabbed position so setViewXY places the corner on that
            // character.
            pageView.getPage().position2Coordinate(selectedPosition, cacheRect);

            setViewXY(pageView);
            invalidateAllView();

        } else {
            isChangingSelection = false;
        }
        String log = String.format("#beginMove: pos[%d], pageEvent[%d,%d], screen[%f,%f], view[%f,%f], " + dumpStatus(),
                selectedPosition, x, y, screenX, screenY, viewX, viewY);

        return foundSelection;
    }

    /**
     * Builds a box two handles wide and two tall that begins below the end character's
     * bottom-right corner and reaches half a handle to its left. For char right 400, bottom 300,
     * offset 10, and a 40 by 50 handle, the box is left 380, top 285, right 460, bottom 385.
     */
    private boolean inEndArrow(PageView pageView, int x, int y) {
        mMoveBeginOrEnd = false;
        // 是否拖动终点标识
        if (startUiPosition != UNDEFINED_POSITION) {
            pageView.getPage().position2Coordinate(endUiPosition, cacheRect);
            cacheRect.bottom = cacheRect.bottom + mMarkOffsetY - mIconMarkHeight / 2;
            cacheRect.top = cacheRect.bottom;
            cacheRect.left = cacheRect.right - mIconMarkWidth / 2;

            cacheRect.bottom = cacheRect.bottom + mIconMarkHeight * 2;
            cacheRect.right = cacheRect.left + mIconMarkWidth * 2;

            return cacheRect.contains(x, y);
        } else {
            return false;
        }
    }

    /**
     * Mirror of inEndArrow for the start character: the box is anchored at the character's left
     * edge plus half a handle and extends two handles to the left.
     */
    private boolean inBeginArrow(PageView pageView, int x, int y) {
        mMoveBeginOrEnd = true;
        // 是否拖动起点标识
        if (startUiPosition != -1) {
            pageView.getPage().position2Coordinate(startUiPosition, cacheRect);
            cacheRect.bottom = cacheRect.bottom + mMarkOffsetY - mIconMarkHeight / 2;
            cacheRect.top = cacheRect.bottom;
            cacheRect.right = cacheRect.left + mIconMarkWidth / 2;

            cacheRect.bottom = cacheRect.bottom + mIconMarkHeight * 2;
            cacheRect.left = cacheRect.right - mIconMarkWidth * 2;

            return cacheRect.contains(x, y);
        } else {
            return false;
        }
    }

    /**
     * May return null if the vector resource cannot be created; draw() checks for that, and moving
     * reads its height directly.
     */
    private Drawable getMarkEndDrawable() {
        if (mMarkEndDrawable == null) {
            mMarkEndDrawable = VectorDrawableCompat.create(container.getResources(), R.drawable.selection_handle_right, null);
        }
        return mMarkEndDrawable;
    }

    /**
     * Draws nothing in horizontal mode without a touching view, and nothing while a turn is
     * pending. The canvas is shifted by the scroll to undo the offset that
     * position2ParentCoordinate applied.
     */
    public void draw(Canvas canvas, BasePageContainer container) {
        if (mScrollOrientation == HORIZONTAL_SCROLL && mScrollOrientation.getTouchingView() == null) {
            return;
        }
        if (hasSelection && !isTurningPage) {
            canvas.save();
            canvas.translate(this.container.getScrollX(), this.container.getScrollY());
            PageView pageView;
            // 绘制选择区域的指示箭头
            pageView = mStartingPointView;
            if (pageView != null) {
                int INTRINSIC_WIDTH = mShadowWidth;
                int bottomMarginPx = mMarkOffsetY;
                int position = startUiPosition;

                //翻向下一页时不绘制起点箭头
                if ((!isTurningPage || !mTurnToNext) && mScrollOrientation.position2ParentCoordinate(pageView, position, cacheRect)) {
                    Drawable drawable = mMarkStartDrawable;

                    cacheRect.offset(mStartingPointView.getPageViewContentLeftMargin(), mStartingPointView.getPageViewContentTopMargin());

                    // The start handle hangs below the start character with its right edge at the
                    // character's left plus the shadow width. For left 100, bottom 300, shadow 6,
                    // offset 10 and a 40 by 50 drawable, its bounds are (66, 310, 106, 360).
                    final int left = cacheRect.left - drawable.getIntrinsicWidth() + INTRINSIC_WIDTH;
                    final int top = cacheRect.bottom + bottomMarginPx;
                    final int right = cacheRect.left + INTRINSIC_WIDTH;
                    final int bottom = cacheRect.bottom + bottomMarginPx + drawable.getIntrinsicHeight();

                    drawable.setBounds(left, top, right, bottom);
                    drawable.draw(canvas);
                }
            }

            pageView = mEndPointView;
            if (pageView != null) {
                int INTRINSIC_WIDTH = mShadowWidth;
                int bottomMarginPx = mMarkOffsetY;
                int position = endUiPosition;
                //翻向上一页时不绘制终点箭头
                if ((!isTurningPage || mTurnToNext) && mScrollOrientation.position2ParentCoordinate(pageView, position, cacheRect)) {
                    Drawable drawable = getMarkEndDrawable();
                    cacheRect.offset(mEndPointView.getPageViewContentLeftMargin(), mEndPointView.getPageViewContentTopMargin());

                    if (drawable != null) {
                        // The end handle's left edge sits at the end character's right minus the
                        // shadow width, level with the start handle's top rule.
                        final int left = cacheRect.right - INTRINSIC_WIDTH;
                        final int top = cacheRect.bottom + bottomMarginPx;
                        final int right = left + drawable.getIntrinsicWidth();
                        final int bottom = cacheRect.bottom + bottomMarginPx + drawable.getIntrinsicHeight();

                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(canvas);
                    }
                }
            }
            canvas.restore();
        }
    }

    /**
     * Drops any pending automatic turn in both directions.
     */
    private void stopThroughPageTimer() {
        mTurnPageHandler.removeMessages(TURN_TO_PREVIOUS_PAGE);
        mTurnPageHandler.removeMessages(TURN_TO_NEXT_PAGE);
    }

    /**
     * Maps a drag point to a character and moves the dragged end there. It returns false without a
     * selection, or when the point is off any page or on another chapter; the vertical strategy
     * then also stops auto-scrolling. If no character is near the point, nothing changes but true
     * is still returned.
     */
    private boolean moving(@NonNull MotionEvent event) {
        if (!hasSelection()) {
            return false;
        }

        PageView pageView = mScrollOrientation.getSourcePageView(event);

        if (pageView == null || pageView.getPage().getChapterUid() != mSelectedChapter) {
            if (mScrollVertically) {
                mScrollOrientation.cancelScroll();
            }
            return false;
        }

        int arrowHeight = 0;
        if (mMoveBeginOrEnd != null) {
            arrowHeight = getMarkEndDrawable().getIntrinsicHeight() / 2;
        }

        int x = mScrollOrientation.getPageEventX(pageView, (int) event.getX());
        // After a handle hit test, y is raised by half the end handle's height before the
        // character lookup.
        int y = mScrollOrientation.getPageEventY(pageView, (int) event.getY()) - arrowHeight;

        int position = UNDEFINED_POSITION;

        if (coordinate2PositionByNear(pageView, x, y, cachePositionInfo)) {
            position = cachePositionInfo.uiPosInChar;
            pageView.getPage().position2Coordinate(position, cacheRect);

            // Maths.in tells whether the position falls within the long-pressed word; the first
            // position outside it sets canMoveInPhrase for the rest of the drag.
            boolean selected = Maths.in(selectWordsStart, selectWordsEnd, position);
            if (!selected) {
                canMoveInPhrase = true;
            }
            if (!selected || canMoveInPhrase) {
                if (position > fixedUiPosition) {
                    // Touching the left half of a character after the anchor steps back one, so
                    // that character stays unselected; the step applies only if it does not pass
                    // the anchor. With the character spanning 200 to 240 (center 220), x = 210
                    // steps back.
                    if (cacheRect.centerX() >= x && x >= 0) {
                        position = pageView.getPage().previousUiPosInChar(position);
                        if (position >= fixedUiPosition) {
                            pageView.getPage().position2Coordinate(position, cacheRect);
                            setSelection(fixedUiPosition, position);
                            punctuationCheck(pageView.getPage());
                            setSelectedView(position, pageView);
                            setViewXY(pageView);
                        }
                        mScrollOrientation.selectPreviousPage(event);
                    } else {
                        // Crossing rightwards past an end anchor: the anchor becomes the character
                        // after the old end, or the one before this page's first visible character
                        // if the old end lies on an earlier page. The direction flag then flips.
                        if (fixedUiPosition == endUiPosition && !selectingforwardRight) {
                            int[] visibleInterval = pageView.getPage().intervalInChar();
                            if (visibleInterval[0] > endUiPosition) {
                                fixedUiPosition = pageView.getPage().previousUiPosInChar(visibleInterval[0]);
                            } else {
                                fixedUiPosition = pageView.getPage().nextUiPosInChar(endUiPosition);
                            }
                            selectingforwardRight = true;
                        }
                        setSelection(fixedUiPosition, position);
                        punctuationCheck(pageView.getPage());
                        setSelectedView(position, pageView);
                        setViewXY(pageView);
                        // A point left of the content area checks for a backward turn; anything
                        // else checks for a forward turn.
                        if (x < 0) {
                            mScrollOrientation.selectPreviousPage(event);
                        } else {
                            mScrollOrientation.selectNextPage(event);
                        }
                    }
                } else {
                    // Mirror for positions at or before the anchor: touching the right half of a
                    // character within the page width steps forward one, as long as the anchor is
                    // not passed.
                    if (cacheRect.centerX() <= x && x <= getPageViewSize().getWidth()) {
                        position = pageView.getPage().nextUiPosInChar(position);
                        if (position <= fixedUiPosition) {
                            pageView.getPage().position2Coordinate(position, cacheRect);
                            setSelection(fixedUiPosition, position);
                            punctuationCheck(pageView.getPage());
                            setSelectedView(position, pageView);
                            setViewXY(pageView);
                        }
                        mScrollOrientation.selectNextPage(event);
                    } else {
                        // Crossing leftwards past a start anchor: the anchor becomes the character
                        // after this page's last visible character when the old start lies beyond
                        // the page. Otherwise it moves to the character before the old start, but
                        // only if that character is not on an earlier line than the touched one or
                        // the finger is above the touched line.
                        if (fixedUiPosition == startUiPosition && selectingforwardRight) {
                            int[] visibleInterval = pageView.getPage().intervalInChar();
                            if (visibleInterval[1] < startUiPosition) {
                                fixedUiPosition = pageView.getPage().nextUiPosInChar(visibleInterval[1]);
                            } else {
                                int oldPosition = pageView.getPage().previousUiPosInChar(startUiPosition);
                                pageView.getPage().position2Coordinate(oldPosition, cacheRect2);
                                if (cacheRect2.top >= cacheRect.top || y <= cacheRect.top) {
                                    fixedUiPosition = oldPosition;
                                }
                            }
                            selectingforwardRight = false;
                        }
                        setSelection(fixedUiPosition, position);
                        punctuationCheck(pageView.getPage());
                        setSelectedView(position, pageView);
                        setViewXY(pageView);
                        if (x > getPageViewSize().getWidth()) {
                            mScrollOrientation.selectNextPage(event);
                        } else {
                            mScrollOrientation.selectPreviousPage(event);
                        }
                    }
                }
            } else {
                // Still inside the long-pressed word before ever leaving it: the range stays at
                // the word and only the handle view and corner are refreshed.
                setSelection(selectWordsStart, selectWordsEnd);
                punctuationCheck(pageView.getPage());
                setSelectedView(position, pageView);
                setViewXY(pageView);
            }
            screenX = event.getX();
            screenY = event.getY();
            // Only the vertical strategy acts on this, starting or stopping the edge auto-scroll.
            mScrollOrientation.startScroll((int) event.getY());
            invalidateAllView();
        }
        return true;
    }

    private void invalidateAllView() {
        if (container != null) {
            container.invalidateExtra();
            container.invalidate();
        }
    }

    /**
     * Computed on first use and then kept for the life of this object.
     */
    private Size getPageViewSize() {
        if (pageViewSize == null) {
            pageViewSize = container.getPageSizeWithoutMargin();
        }
        return pageViewSize;
    }

    /**
     * Trims at most one character from each end, and only when the range spans more than one
     * position. The start moves forward if its character is in the first set; then, unless start
     * and end now meet, the end moves back if its character is in the second set. Each end is
     * checked only when it lies within this page's interval.
     */
    private void punctuationCheck(Page page) {
        int[] interval = page.intervalInChar();
        if (startUiPosition != endUiPosition) {
            if (startUiPosition >= interval[0] && startUiPosition <= interval[1]) {
                if (page.belongSpecialChar(startUiPosition, "\uff0c\u3002\uff1f\uff01\u201d\u300d]\u300b\u3001\uff1b\u2019\uff09,.?!)")) {
                    startUiPosition = startUiPosition + 1;
                }
            }
            if (startUiPosition == endUiPosition) {
                return;
            }
            if (endUiPosition >= interval[0] && endUiPosition <= interval[1]) {
                if (page.belongSpecialChar(endUiPosition, "\u201c\u300c[\u300a\u2018\uff08(")) {
                    endUiPosition = endUiPosition - 1;
                }
            }
        }
    }

    /**
     * Accepts only a hit strictly inside a character, unlike coordinate2PositionByNear.
     */
    private boolean coordinate2Position(PageView pageView, int x, int y, Node.PositionInfo outPosition) {
        if (pageView == null) {
            return false;
        } else {
            PositionType type = pageView.getPage().coordinate2Position(x, y, outPosition);
            return type == PositionType.INNER;
        }
    }

    /**
     * Clamps x into the content width before the lookup, so a point in the side margins maps to
     * the nearest character on its row. With width 1080 and margins of 60 each, x = 1000 becomes
     * 960; any type except NONE counts as found.
     */
    private boolean coordinate2PositionByNear(PageView pageView, int x, int y, Node.PositionInfo outPosition) {
        if (pageView == null) {
            return false;
        } else {
            if (x < 0) {
                x = 0;
            } else if (x > pageView.getMeasuredWidth() - pageView.getPageViewContentLeftMargin() - pageView.getPageViewContentRightMargin()) {
                x = pageView.getMeasuredWidth() - pageView.getPageViewContentLeftMargin() - pageView.getPageViewContentRightMargin();
            }

            PositionType type = pageView.getPage().coordinate2Position(x, y, outPosition);
            return !(type == PositionType.NONE);
        }
    }


    public boolean isHasSelection() {
        return hasSelection;
    }

    private void setSelection(boolean hasSelection) {
        this.hasSelection = hasSelection;
    }

    public boolean hasSelection() {
        return hasSelection;
    }

    /**
     * Orders the pair, so (500, 320) stores start 320 and end 500; callers can pass the anchor and
     * the moving end in either order.
     */
    private void setSelection(int start, int end) {
        if (start <= end) {
            startUiPosition = start;
            endUiPosition = end;
        } else {
            startUiPosition = end;
            endUiPosition = start;
        }
    }

    public int getStartPosition() {
        return startUiPosition;
    }

    public int getEndPosition() {
        return endUiPosition;
    }

    /**
     * The view goes to the end handle when pos equals the end after ordering, and to the start
     * handle otherwise.
     */
    private void setSelectedView(int pos, PageView pageView) {
        if (pos == endUiPosition) {
            mEndPointView = pageView;
        } else {
            mStartingPointView = pageView;
        }
    }

    /**
     * Gives the viewport position of the moving character: its bottom-right corner when the anchor
     * is the start, its top-left otherwise. It relies on cacheRect holding that character.
     */
    private void setViewXY(PageView pageView) {
        if (startUiPosition == fixedUiPosition) {
            viewX = pageView.getLeft() + cacheRect.right - container.getScrollX() + pageView.getPageViewContentLeftMargin();
            viewY = pageView.getTop() + cacheRect.bottom - container.getScrollY() + pageView.getPageViewContentTopMargin();
        } else {
            viewX = pageView.getLeft() + cacheRect.left - container.getScrollX() + pageView.getPageViewContentLeftMargin();
            viewY = pageView.getTop() + cacheRect.top - container.getScrollY() + pageView.getPageViewContentTopMargin();
        }
    }

    private PublishSubject<Integer> mResearchSubject;

    /**
     * Logs only after at least one net forward turn. The subject is built once per selection,
     * delivers on the main thread, and forwards only when the current account vid ends with the
     * given digit.
     */
    private void researchLog(int endPosition) {
        if (turnedPageCount <= 0) {
            return;
        }
        if (mResearchSubject == null) {
            mResearchSubject = PublishSubject.create();
            mResearchSubject.observeOn(AndroidSchedulers.mainThread())
                    .filter(endPositionInner -> AccountManager.getInstance().getCurrentLoginAccountVid().endsWith("7"))
                    .onErrorReturn(throwable -> -1)
                    .subscribe(this::reportThroughPage);
        }
        mResearchSubject.onNext(endPosition);
    }

    /**
     * Reports the through-page event, plus a second event when the end character is one of four
     * sentence-ending marks. Exceptions, such as from a null touching view, are swallowed.
     */
    private void reportThroughPage(Integer endPosition) {
        if (endPosition != UNDEFINED_POSITION) {
            KVLog.TextSelect.Through_Next_Page.report();
            try{
                char endChar = mScrollOrientation.getTouchingView().getPage().getCharacter(endPosition);
                if (endChar == '。' ||endChar == '?'||endChar == '!'|| endChar == '.' ){
                    KVLog.TextSelect.Through_Page_And_Sentence_End.report();
                }
            }catch(Exception e){
                //ignore
            }
        }
    }

    /**
     * Completing and dropping the subject makes the next selection build a fresh one.
     */
    private void clearResearch() {
        if (mResearchSubject != null) {
            mResearchSubject.onCompleted();
            mResearchSubject = null;
        }
    }

    /**
     * onSelectionEnd fires before the state is reset and onSelectionCancel after the toolbar is
     * dismissed. fixedUiPosition, the word bounds and isTurningPage keep their values.
     */
    public void clear() {
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionEnd();
        }
        setSelection(false);
        isMoving = false;
        isChangingSelection = false;
        canMoveInPhrase = false;
        turnedPageCount = 0;
        mSelectedChapter = Integer.MIN_VALUE;
        setSelection(UNDEFINED_POSITION, UNDEFINED_POSITION);
        mEndPointView = null;
        mStartingPointView = null;
        mScrollOrientation.onClear();
        // 重绘
        invalidateAllView();
        WeTeXToolbar toolbar = mWeTeXToolbar;
        if (toolbar != null) {
            toolbar.dismiss();
        }
        mMoveBeginOrEnd = null;
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionCancel();
        }
        clearResearch();
    }

    /**
     * Notifies onSelectionEnd and redraws while keeping the range.
     */
    public void invalidate() {
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionEnd();
        }
        invalidateAllView();
    }

    @Override
    public void resetTouch() {
        mGestureDetector.cancel();

    }

    @Override
    public boolean interceptTouch(@NonNull MotionEvent event) {
        return hasShowPopupWindow();
    }

    @Override
    public boolean iteratorIntercept(@NonNull MotionEvent event) {
        return false;
    }

    public void setReaderActionHandler(PageViewActionDelegate actionHandler) {
        mActionHandler = actionHandler;
    }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    public boolean hasShowPopupWindow() {
        return hasSelection();
    }

    private String dumpStatus() {
        return String.format(" hasSelection[%b], moving[%b], isChangingSelection[%b]", hasSelection, isMoving, isChangingSelection);
    }

    /**
     * With no touching view, an UP or CANCEL on a selection clears it. Otherwise only a DOWN with
     * no selection that lands on a page is let through, so a long press can start a selection.
     * Blocked events still reach the gesture detector, and the method returns false for them.
     */
    @Override
    public boolean onLogicTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        if (mScrollOrientation.getTouchingView() == null) {
            boolean forbidden = false;
            // 防止 getTouchingView() 为空的情况
            if (hasSelection && (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP)) {
                stopThroughPageTimer();
                clear();
                if (mEvent != null) {
                    mEvent.recycle();
                    mEvent = null;
                }
                forbidden = true;
            } else if (hasSelection() || actionMasked != MotionEvent.ACTION_DOWN || mScrollOrientation.getSourcePageView(event) == null) {
                forbidden = true;
            }

            if (forbidden) {
                //已有选区，而找不到有效的page view, 丢掉触摸事件
                mGestureDetector.onLogicTouchEvent(event);
                return false;
            }
        }

        int eventType = event.getAction();

        mGestureDetector.onLogicTouchEvent(event);

        String log = String.format("Selection#onLogicTouchEvent: xy[%f,%f], action[%d]" + dumpStatus(), event.getX(), event.getY(), actionMasked);
        // A DOWN on an existing selection hit-tests the handles; one that misses both leaves
        // isChangingSelection false, so the next UP clears the selection. Any DOWN dismisses the
        // toolbar.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            if (hasSelection) {
                beginMove(event);
                //若选区是活动状态，请求Selection View接手全部Touch事件
                container.requestDisallowInterceptTouchEvent(true);
            }
            if (mWeTeXToolbar != null) {
                mWeTeXToolbar.dismiss();
            }
        }

        if (!hasSelection) {
            return false;
        }

        if (actionMasked == MotionEvent.ACTION_MOVE) {
            //不是翻页状态且触动的是移动手柄后，进行移动
            if (!isTurningPage && isChangingSelection) {
                moving(event);
                //若选区是活动状态，请求Selection View接手全部Touch事件
                container.requestDisallowInterceptTouchEvent(true);
            }
        } else if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP) {
            isMoving = false;

            //解除对Selection View的事件接手
            container.requestDisallowInterceptTouchEvent(false);

            if (mEvent != null) {
                mEvent.recycle();
                mEvent = null;
            }

            stopThroughPageTimer();

            // The selection survives UP or CANCEL only after a grab, with no turn pending and a
            // touching view present; every other release clears it.
            if (isChangingSelection && !isTurningPage && mScrollOrientation.getTouchingView() != null) {
                invalidateAllView();
            } else {
                clear();
            }

            // Only a real UP opens the menu and logs; a CANCEL keeps the range silently.
            if (actionMasked == MotionEvent.ACTION_UP && hasSelection) {
                showQuickActionMenu(event);
                researchLog(endUiPosition);
            }

            mScrollOrientation.onPointUpOrCancel();
        }
        return hasSelection;
    }

    /**
     * Ranges where end minus start is below 5 open the toolbar, so 100 to 103 shows it and 100 to
     * 110 becomes an underline. For an underline, the event is moved to the center of the end
     * character, or shifted up-left by one handle if that fails. After 100 ms the selection is
     * cleared, and a synthetic DOWN then UP at that point goes to the page's underline handler.
     */
    protected void showQuickActionMenu(MotionEvent lastEvent) {
        PageView currentPageView = mScrollOrientation.getTouchingView();
        if (currentPageView == null)
            return;

        Page currentPage = currentPageView.getPage();

        SelectionType selectionType = SelectionType.NORMAL;

        int x = (int) lastEvent.getX() - currentPageView.getPageViewContentLeftMargin();
        int y = mScrollOrientation.getPageEventY(currentPageView, (int) lastEvent.getY());
        HitResult result = currentPage.getHitResult(x, y);
        // A hit on an image switches the toolbar to its bitmap mode.
        if (result != null && result.getType() == HitResult.HitType.IMAGE) {
            selectionType = SelectionType.BITMAP;
        }
        if (endUiPosition - startUiPosition < 5) {
            initQuickActionMenu();
            mWeTeXToolbar.show(selectionType, startUiPosition, endUiPosition, true);
        } else {
            final WRReaderCursor cursor = currentPage.getCursor();
            final UnderlineAction underlineAction = cursor.getUnderlineAction();
            if (underlineAction == null) {
                return;
            }

            underlineAction.newUnderline(currentPage.getChapterUid(), startUiPosition, endUiPosition);

            final int posInChar = endUiPosition;

            final UnderlineTouch underlineTouch = currentPageView.getUnderline();
            if (underlineTouch == null) {
                return;
            }
            if (currentPage.position2Coordinate(posInChar, cacheRect)) {
                lastEvent.setLocation(PageView.getContentLeftMargin(currentPageView) + cacheRect.centerX(),
                        PageView.getContentTopMargin(currentPageView) + cacheRect.centerY());
            } else {
                lastEvent.offsetLocation(-mIconMarkWidth, -mIconMarkHeight);
            }
            currentPageView.postDelayed(() -> {
                clear();
                lastEvent.setAction(MotionEvent.ACTION_DOWN);
                underlineTouch.onLogicTouchEvent(lastEvent);
                lastEvent.setAction(MotionEvent.ACTION_UP);
                underlineTouch.onLogicTouchEvent(lastEvent);
            }, 100);
        }
    }


    /**
     * Built once. Its listener reads the touching view and range at call time, allows clicks only
     * while both exist, and clears the selection on a configuration change.
     */
    private void initQuickActionMenu() {
        if (mWeTeXToolbar == null) {
            mWeTeXToolbar = new WeTeXToolbar(container.getContext(), new WeTeXToolbar.ToolbarListener() {
                @Override
                public void onDismiss() {
                }

                @NonNull
                @Override
                public PwContext onGetContext() {
                    return new PwContext(mScrollOrientation.getTouchingView(), startUiPosition, endUiPosition);
                }

                @Override
                public boolean canClick() {
                    return (hasSelection && mScrollOrientation.getTouchingView() != null);
                }

                @Nullable
                @Override
                public String getBookId() {
                    if (mActionHandler == null) {
                        return null;
                    }
                    return mActionHandler.getBookId();
                }

                @Override
                public void onConfigurationChanged() {
                    clear();
                }
            });
        }
    }

    public boolean isPageSelected(Page page) {
        return mScrollOrientation.isPageSelected(page);
    }

    public ContentSegment getSegmenter() {
        return mSegmenter;
    }

    public void onComputeScroll() {
        mScrollOrientation.onComputeScroll();
    }

    /**
     * Limits a proposed scroll so the container stops at a chapter boundary. A negative offset is
     * cut to the gap below the chapter's last page, so a gap of -120 with an offset of -300 gives
     * -120; a positive one is cut to the gap above the first page, so scrollTop 500 and top 420
     * with an offset of 200 give 80. A closed gap, a zero offset or a non-page view gives 0.
     */
    public int computeScrollOffset(int offset) {
        if (offset < 0) {
            final View view = container.getLastView();
            if (view instanceof PageView) {
                PageView pageView = (PageView) view;
                if (isChapterLastPageView(pageView)) {
                    int maxBottom = container.getPageContainer().getScrollY() + container.getHeight();
                    int diff = maxBottom - pageView.getBottom();
                    if (diff >= 0) {
                        ValidateHelper.assertInDebug("illegal offset:"+diff, diff == 0);
                        return 0;
                    } else {
                        return Math.max(diff, offset);
                    }
                } else {
                    return offset;
                }
            }
        } else if (offset > 0) {
            final View view = container.getFirstView();
            if (view instanceof PageView) {
                PageView pageView = (PageView) view;
                if (isChapterFirstPageView(pageView)) {
                    final int scrollTop = container.getPageContainer().getScrollY();
                    int diff = scrollTop - pageView.getTop();
                    if (diff <= 0) {
                        ValidateHelper.assertInDebug("illegal offset:"+diff, diff == 0);
                        return 0;
                    } else {
                        return Math.min(diff, offset);
                    }
                } else {
                    return offset;
                }
            }
        }
        return 0;
    }

    /**
     * Page 0, or a page whose previous page has a different chapter uid, starts a chapter.
     */
    private boolean isChapterFirstPageView(@NonNull final PageView pageView) {
        int pageNum = pageView.getPage().getPage();
        WRReaderCursor cursor = pageView.getPage().getCursor();
        if (pageNum == 0 || cursor.getChapterUidByPage(pageNum) != cursor.getChapterUidByPage(pageNum - 1)) {
            return true;
        }
        return false;
    }

    /**
     * A page numbered pageCount, or one whose next page has a different chapter uid, ends a
     * chapter.
     */
    private boolean isChapterLastPageView(@NonNull final PageView pageView) {
        int pageNum = pageView.getPage().getPage();
        WRReaderCursor cursor = pageView.getPage().getCursor();
        if (pageNum == cursor.pageCount() || cursor.getChapterUidByPage(pageNum) != cursor.getChapterUidByPage(pageNum + 1)) {
            return true;
        }
        return false;
    }

    /**
     * Created with the constructing thread's Looper. Each message turns one page if the net count
     * stays within ±4, marks the turn as pending and records its direction; attachPageView then
     * ends the turn.
     */
    Handler mTurnPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TURN_TO_PREVIOUS_PAGE) {
                if (turnedPageCount > -TURN_TO_PAGE_LIMIT) {
                    turnedPageCount--;
                    isTurningPage = true;
                    mTurnToNext = false;
                    container.turnToPrevious(false);
                    container.invalidate();
                }
            } else if (msg.what == TURN_TO_NEXT_PAGE) {
                if (turnedPageCount < TURN_TO_PAGE_LIMIT) {
                    turnedPageCount++;
                    isTurningPage = true;
                    mTurnToNext = true;
                    container.turnToNext(false);
                    container.invalidate();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void cancel() {
        mGestureDetector.cancel();
    }
}
