/*
 * Maintains a text selection across reader pages and drives it from touch events. A long press
 * found by the gesture detector starts a selection on the word the segmenter returns. Dragging the
 * start or end handle then moves that end while fixedUiPosition keeps the other end in place.
 * Lifting the finger either shows the toolbar or turns a long fresh selection into an underline. A
 * ScrollOrientation strategy maps touches to page coordinates: paging mode crosses pages through
 * delayed Handler page turns, and vertical mode auto-scrolls the container near its edges.
 * attachPageView supplies mParentView, which most paths use.
 */
package com.tencent.calvaza.reader.container.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import c.o.a.a.h;

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout;
import com.qmuiteam.qmui.util.f_2;
import com.qmuiteam.qmui.util.p;
import com.tencent.calvaza.account.model.AccountSettingManager;
import com.tencent.calvaza.reader.container.pageview.BasePageView;
import com.tencent.calvaza.reader.container.pageview.PageContainer;
import com.tencent.calvaza.reader.container.pageview.PageScroller;
import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.container.pageview.VerticalPageLayoutManagerKt;
import com.tencent.calvaza.reader.container.popwindow.PwContext;
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar;
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.domain.HitResult;
import com.tencent.calvaza.reader.domain.Node;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.domain.PositionType;
import com.tencent.calvaza.reader.segment.ContentSegment;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.util.DevRuntimeException;
import com.tencent.calvaza.util.Toasts;
import com.tencent.calvaza.util.ValidateHelper;
import com.tencent.calvaza.util.log.kvlog.KVLog;

import d.c.b.a.m;

import java.util.ArrayList;

import moai.concurrent.Threads;
import moai.core.utilities.Maths;
import moai.core.utilities.structure.Size;
import moai.ik.Lexeme;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Receives logical touch events through onLogicTouchEvent; interceptTouch asks for the stream
 * whenever a selection exists, and draw paints the two selection handles over the page views.
 */
public class Selection implements TouchInterface {
    public static final int COUNT = 15;
    public static final int NO_POSITION = -2;
    public static final int UNDEFINED_POSITION = -1;
    /**
     * Delays in milliseconds for the page-turn messages: 600 for the first turn of a selection,
     * 900 for later ones, and 1200 (900 + 300) for a first next-page turn once the hint toast has
     * been shown in paging mode.
     */
    private static final int THROUGH_PAGE_DELAY_TIME = 900;
    private static final int THROUGH_PAGE_DELAY_TIME_FIRST = 600;
    /**
     * Message codes for mTurnPageHandler; TURN_TO_PAGE_LIMIT bounds turnedPageCount to the range
     * -4..4 per selection, and clear resets the counter to 0.
     */
    private static final int TURN_TO_NEXT_PAGE = 2;
    private static final int TURN_TO_PAGE_LIMIT = 4;
    private static final int TURN_TO_PREVIOUS_PAGE = 1;
    private static final String TAG = "Selection";
    /**
     * Both strategies are built in the constructor and mScrollOrientation points at one of them
     * for the object's lifetime, chosen by the scrollVertically flag.
     */
    private final ScrollOrientation VERTICAL_SCROLL;
    private final ScrollOrientation HORIZONTAL_SCROLL;
    private final Context mContext;
    /**
     * Shared scratch objects: every coordinate conversion overwrites them, so a caller must read
     * the result before the next conversion; setViewXY relies on cacheRect still holding the
     * rectangle of the position just converted.
     */
    private final Rect cacheRect;
    private final Node.PositionInfo cachePositionInfo;
    /**
     * Created in the instance initializer, which runs before the constructor body; it receives
     * delayed TURN_TO_NEXT_PAGE and TURN_TO_PREVIOUS_PAGE messages.
     */
    Handler mTurnPageHandler;
    /**
     * The end of the selection that stays put while the finger drags: it equals startUiPosition
     * when the end handle moves and endUiPosition when the start handle moves, and several
     * branches compare against it to tell which handle is active.
     */
    private int fixedUiPosition;
    private ReaderGestureDetector mGestureDetector;
    private SelectionListener mSelectionListener;
    /**
     * Bounds of the word picked on the long press; while canMoveInPhrase is false, a drag that
     * stays inside them snaps the selection back to the whole word.
     */
    private int selectWordsStart, selectWordsEnd;
    /**
     * True when the moving end lies after the fixed end; moving checks it to detect a handle
     * dragged across the fixed end and to move fixedUiPosition by one position.
     */
    private boolean selectingforwardRight;
    @Nullable
    private WeTeXToolbar mWeTeXToolbar = null;
    private boolean hasSelection = false;
    private boolean mScrollVertically;
    private ContentSegment mSegmenter;
    private int mIconMarkWidth;
    private int mIconMarkHeight;
    private int mShadowWidth;
    private int mMarkOffsetY;
    private Drawable mMarkStartDrawable;
    private Drawable mMarkEndDrawable;
    private PageContainer mParentView;
    //选择区域 起始段落的起始位置
    private PageView mStartingPointView;
    /**
     * UNDEFINED_POSITION in both ends means no selection; setSelection keeps startUiPosition no
     * greater than endUiPosition, swapping its arguments if needed.
     */
    private int startUiPosition = UNDEFINED_POSITION;
    //选择区域 结束段落的结束位置
    private PageView mEndPointView;
    private int endUiPosition = UNDEFINED_POSITION;
    /**
     * screenX/screenY keep the last raw touch point; viewX/viewY hold the handle anchor in
     * container coordinates, computed by setViewXY from cacheRect.
     */
    private float screenX, screenY;
    private float viewX, viewY;
    private boolean isMoving = false;
    /**
     * Filled once on first use from the container and not refreshed afterwards.
     */
    private Size pageViewSize;

    /**
     * Set only when beginMove grabbed a position; MOVE events move a handle only while it is true,
     * and an UP or CANCEL without it clears the selection.
     */
    private boolean isChangingSelection = false;

    /**
     * Chapter uid of the selected page, or Integer.MIN_VALUE when there is no selection; touches
     * on pages of any other chapter are ignored while moving.
     */
    private int mSelectedChapter = Integer.MIN_VALUE;

    private PageViewActionDelegate mActionHandler;

    private ScrollOrientation mScrollOrientation;

    /**
     * Defaults to the horizontal paging strategy.
     */
    public Selection(Context context) {
        this(context, false);
    }

    public Selection(Context context, final boolean scrollVertically) {
        //水平方向滚动
        HORIZONTAL_SCROLL = new ScrollOrientation() {
            // Paging mode shows one page view at a time, so the source view and the touching view
            // are both the page most recently passed to attachPageView.
            private PageView mSourceView;
            private boolean isToastShowed = false;

            @Override
            public PageView getSourcePageView(MotionEvent event) {
                return mSourceView;
            }

            @Override
            public PageView getTouchingView() {
                return mSourceView;
            }

            @Override
            public int getPageEventY(PageView pageView, MotionEvent event) {
                // Paging pages are not scrolled, so only the content top margin is subtracted to
                // get a page-local Y.
                return (int) event.getY() - pageView.getPageViewContentTopMargin();
            }

            @Override
            public boolean position2ParentCoordinate(PageView pageView, int pos, Rect outRect) {
                return pageView.getPage().position2Coordinate(pos, outRect);
            }

            @Override
            public boolean isPageSelected(Page page) {
                return hasSelection();
            }

            @Override
            public void attachPageView(PageView pageView) {
                mSourceView = pageView;
                // Attaching a different page drops handle views that refer to other pages, so draw
                // paints no handle for a page that is no longer shown.
                if (mStartingPointView != pageView) {
                    mStartingPointView = null;
                }
                if (mEndPointView != pageView) {
                    mEndPointView = null;
                }
            }

            // Returns the moving end clamped to this page's character interval. Example: interval
            // [100,300], fixed end is the start and endUiPosition is 350, which lies outside the
            // interval, so 300 is returned; with the start moving and outside the interval,
            // position[0] is returned instead.
            private int getPageActivePosition() {
                int[] position = mSourceView.getPage().intervalInChar();
                if (fixedUiPosition == startUiPosition) {
                    if (position[0] <= endUiPosition && endUiPosition <= position[1]) {
                        return endUiPosition;
                    } else {
                        return position[1];
                    }
                } else {
                    if (position[0] <= startUiPosition && startUiPosition <= position[1]) {
                        return startUiPosition;
                    } else {
                        return position[0];
                    }
                }
            }

            // Schedules a delayed turn to the next page once the moving end cannot advance on this
            // page, that is, when nextUiPosInChar returns the same position; moving away from the
            // page end cancels the pending turn.
            @Override
            public void selectNextPage(MotionEvent event) {
                if (isTurningPage) {
                    return;
                }
                // A drag toward the page end cancels any pending turn toward the previous page, so
                // the two timers never run together.
                mTurnPageHandler.removeMessages(TURN_TO_PREVIOUS_PAGE);
                int pos = getPageActivePosition();
                int nextPos;
                // A DevRuntimeException from the page's position lookup ends the call with nothing
                // scheduled.
                try {
                    nextPos = mSourceView.getPage().nextUiPosInChar(pos);
                } catch (DevRuntimeException e) {
                    return;
                }
                showThroughPageToast(pos);

                if (nextPos == pos) {
                    if (shouldTurnNextPage()) {
                        int delay;
                        // Example: for the first turn of a selection, delay is 1200 if the hint
                        // toast was already shown in this gesture and 600 otherwise; every later
                        // turn waits 900.
                        if (turnedPageCount == 0) {
                            delay = isToastShowed ? THROUGH_PAGE_DELAY_TIME + 300 : THROUGH_PAGE_DELAY_TIME_FIRST;
                        } else {
                            delay = THROUGH_PAGE_DELAY_TIME;
                        }
                        mTurnPageHandler.sendEmptyMessageDelayed(TURN_TO_NEXT_PAGE, delay);
                        // Keeps a copy of the triggering event and recycles the previous copy;
                        // attachPageView replays this copy through moving once the new page
                        // arrives, so the drag continues onto it.
                        if (mEvent != null) {
                            mEvent.recycle();
                        }
                        mEvent = MotionEvent.obtain(event);
                    }
                } else {
                    // The end can still advance on this page, so a pending next-page turn is
                    // dropped.
                    mTurnPageHandler.removeMessages(TURN_TO_NEXT_PAGE);
                }
            }

            // Mirror of selectNextPage for the start of the page: schedules a turn to the previous
            // page when previousUiPosInChar cannot move back, unless the page index is 0 or the
            // page opens the chapter.
            @Override
            public void selectPreviousPage(MotionEvent event) {
                if (isTurningPage) {
                    return;
                }
                mTurnPageHandler.removeMessages(TURN_TO_NEXT_PAGE);
                int pos = getPageActivePosition();
                int preUiPos;
                try {
                    preUiPos = mSourceView.getPage().previousUiPosInChar(pos);
                } catch (DevRuntimeException e) {
                    return;
                }
                if (preUiPos == pos) {//不能更前一段落了 那么就翻页
                    if (mSourceView.getPage().getPage() != 0 && shouldTurnPreviousPage()) {
                        int delay;
                        if (turnedPageCount == 0) {
                            delay = THROUGH_PAGE_DELAY_TIME_FIRST;
                        } else {
                            delay = THROUGH_PAGE_DELAY_TIME;
                        }
                        mTurnPageHandler.sendEmptyMessageDelayed(TURN_TO_PREVIOUS_PAGE, delay);
                        if (mEvent != null) {
                            mEvent.recycle();
                        }
                        mEvent = MotionEvent.obtain(event);
                    }
                } else {
                    mTurnPageHandler.removeMessages(TURN_TO_PREVIOUS_PAGE);
                }
            }

            // The hasMessages check keeps the first scheduled timer running instead of queueing
            // more turns while MOVE events repeat at the page end; no turn is scheduled on the
            // chapter's last page.
            private boolean shouldTurnNextPage() {
                return !isChapterLastPageView(mSourceView) && !mTurnPageHandler.hasMessages(TURN_TO_NEXT_PAGE);
            }

            private boolean shouldTurnPreviousPage() {
                return !isChapterFirstPageView(mSourceView) && !mTurnPageHandler.hasMessages(TURN_TO_PREVIOUS_PAGE);
            }

            // Shows the hint toast only while no page has been turned, the toast has not been
            // shown in this gesture, the position sits at the end of the page's last paragraph and
            // a next-page turn is allowed, and only while the stored show count is below 3; the
            // incremented count is saved back.
            private void showThroughPageToast(final int pos) {
                Observable.just(pos)
                        .filter(new Func1<Integer, Boolean>() {
                            @Override
                            public Boolean call(Integer pos) {
                                int endPos = mSourceView.getPage().paragraphUiEndPosInChar(mSourceView.getPage().getContent().size() - 1);
                                // The two comparisons together require pos to equal the end
                                // position of the page's last paragraph.
                                return turnedPageCount == 0 && !isToastShowed && pos >= endPos && pos <= endPos && shouldTurnNextPage();
                            }
                        })
                        .map(new Func1<Integer, Integer>() {
                            @Override
                            public Integer call(Integer integer) {
                                return AccountSettingManager.Companion.getInstance().getThroughPageToastShowTime();
                            }
                        })
                        .filter(new Func1<Integer, Boolean>() {
                            @Override
                            public Boolean call(Integer times) {
                                return times < 3;
                            }
                        })
                        .flatMap(new Func1<Integer, Observable<Integer>>() {
                            @Override
                            public Observable<Integer> call(final Integer times) {
                                Toasts.INSTANCE.s("长按页尾翻页");
                                isToastShowed = true;
                                // The incremented count is emitted on the background scheduler; on
                                // error the old count is passed on, so the subscriber stores it
                                // unchanged.
                                return Observable.just(times + 1)
                                        .subscribeOn(WRSchedulers.background())
                                        .onErrorReturn(new Func1<Throwable, Integer>() {
                                            @Override
                                            public Integer call(Throwable throwable) {
                                                return times;
                                            }
                                        });
                            }
                        })
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer times) {
                                AccountSettingManager.Companion.getInstance().setThroughPageToastShowTime(times);
                            }
                        });
            }

            @Override
            public void onClear() {
                // Resetting the flag lets the hint appear again for the next selection.
                isToastShowed = false;
            }

        };

        // Vertical mode lays page views in one scrolling container: a touch maps to the child
        // under its Y, coordinates are converted using the child's top and the container scroll,
        // and the selection grows by auto-scrolling instead of page-turn timers.
        VERTICAL_SCROLL = new ScrollOrientation() {
            @Override
            public int getPageEventY(PageView pageView, MotionEvent event) {
                // Example: touch Y 500, page top 1200 and container scrollY 900 give localY -700
                // and a page Y of 200.
                int localY = (int) event.getY() - pageView.getTop();
                return localY + mParentView.getScrollY();
            }

            @Override
            public boolean position2ParentCoordinate(PageView pageView, int pos, Rect outRect) {
                boolean result = pageView.getPage().position2Coordinate(pos, outRect);
                // Moves the page-local rectangle into the container's viewport by the page's top
                // minus the current scroll.
                outRect.offset(0, pageView.getTop() - mParentView.getScrollY());
                return result;
            }

            @Override
            public PageView getTouchingView() {
                // The touching view is the one holding the moving end: the end view when the start
                // is fixed, otherwise the start view.
                if (fixedUiPosition == startUiPosition) {
                    return mEndPointView;
                }
                return mStartingPointView;
            }

            @Override
            public boolean isPageSelected(Page page) {
                if (hasSelection()) {
                    BasePageView touchingView = getTouchingView();
                    // A page counts as selected when it is in the same chapter as the touching
                    // view and its character range overlaps the selection. Example: page [200,400]
                    // and selection [350,500] overlap because 200 <= 500 and 350 <= 400.
                    return touchingView != null
                            && touchingView.getPage() != null
                            && touchingView.getPage().getChapterUid() == page.getChapterUid()
                            && page.posInChar() <= endUiPosition
                            && startUiPosition <= page.endPosInChar();
                }
                return false;
            }

            @Override
            public void detachPageView(PageView pageView) {
                // Only the handle reference to the removed view is cleared; the start reference is
                // checked first, so when both handles share the view only the start reference is
                // cleared by this call.
                if (pageView == mStartingPointView) {
                    mStartingPointView = null;
                } else if (pageView == mEndPointView) {
                    mEndPointView = null;
                }
            }

            private boolean canSelectMore(int start, int end) {
                // A span of 1000 or more characters stops further growth; updateSelection then
                // cancels the auto-scroll.
                return Math.abs(start - end) < 1000;
            }

            private boolean updateSelection(int start, int end) {
                if (canSelectMore(start, end)) {
                    setSelection(start, end);
                    return true;
                } else {
                    cancelScroll();
                    return false;
                }
            }

            @Override
            public PageView getSourcePageView(MotionEvent event) {
                return VerticalPageLayoutManagerKt.getChildAtY(mParentView, (int) event.getY());
            }

            private boolean mAutoScroll = false;
            private boolean mScrollDown = false;
            private int mAutoScrollTouchZoneHeight;
            private Rect mTempRect = new Rect();
            private static final int MAX_SELECTION_LENGTH = 1000;

            // Runs on each scroll frame through Selection.onComputeScroll while auto-scroll is on,
            // moving the free end to the last character before a sample line inside the edge zone.
            @Override
            public void onComputeScroll() {
                if (!hasSelection() || !mAutoScroll) {
                    return;
                }
                // Example: height 2000 gives a zone of 200; the sample line is Y 200 when
                // mScrollDown is set (finger near the top) and Y 1800 otherwise.
                int autoScrollMove = mScrollDown ? mAutoScrollTouchZoneHeight : mParentView.getHeight() - mAutoScrollTouchZoneHeight;
                View childAtY = mParentView.getViewAtY(autoScrollMove);
                if (!(childAtY instanceof PageView)) {
                    return;
                }
                PageView targetPage = (PageView) childAtY;
                int targetY = mParentView.getScrollY() + autoScrollMove - childAtY.getTop();
                // Converts the sample line to page-local Y; a negative result from
                // getCharPosBeforeY means no character was found and nothing changes.
                int targetPos = targetPage.getPage().getCharPosBeforeY(targetY);
                if (targetPos >= 0) {
                    boolean update;
                    if (fixedUiPosition == startUiPosition) {
                        // With the end handle moving, the update is applied while mScrollDown is
                        // set or when the target lies past the current end; the mirrored rule
                        // below applies when the start handle moves.
                        update = mScrollDown || (targetPos > endUiPosition);
                        if (update) {
                            update = updateSelection(fixedUiPosition, targetPos);
                        }
                    } else {
                        //需要往上拉的逻辑
                        update = !mScrollDown || (targetPos < startUiPosition);
                        if (update) {
                            update = updateSelection(fixedUiPosition, targetPos);
                        }
                    }
                    // After an accepted update, the view holding the moved end is recorded, the
                    // handle anchor is recomputed from cacheRect and the listener is told the
                    // selection changed before the redraw.
                    if (update) {
                        setSelectedView(targetPos, targetPage);
                        setViewXY(targetPage);
                        invalidate();
                    }
                }

            }

            // Example: height 2000 gives a 200 pixel zone; y 150 starts scrolling with mScrollDown
            // set, y 1900 starts scrolling the other way, and any y in between cancels a running
            // auto-scroll.
            private void startScrollNormal(int y) {
                int parentHeight = mParentView.getHeight();
                mAutoScrollTouchZoneHeight = (int) (0.10f * parentHeight);
                boolean easyShowScrollDown = y < mAutoScrollTouchZoneHeight;
                boolean easyShowScrollUp = y > parentHeight - mAutoScrollTouchZoneHeight;
                if (easyShowScrollDown || easyShowScrollUp) {
                    // A scroll starts only if none is running and the selection span is still
                    // under the 1000 character limit.
                    if (!mAutoScroll && canSelectMore(getStartPosition(), getEndPosition())) {
                        mAutoScroll = true;
                        mScrollDown = easyShowScrollDown;
                        // The distance is so large that the scroll keeps going until cancelScroll
                        // aborts it; the linear interpolator keeps the speed constant.
                        int scrollY = mScrollDown ? 0 - 3600000 : 3600000;
                        int maxScrollY = 3600000;
                        ((PageScroller) mParentView.getScreenScroller()).smoothScrollBy(scrollY, new LinearInterpolator(),
                                maxScrollY, true);
                    }
                } else {
                    if (mAutoScroll) {
                        cancelScroll();
                    }
                }
            }


            @Override
            public void startScroll(int y) {
                // When the container is embedded in a story detail, the nearest
                // QMUIContinuousNestedScrollLayout ancestor is located and scrolled instead of the
                // container's own scroller.
                QMUIContinuousNestedScrollLayout layout = null;
                if (mParentView.isForStoryDetail()) {
                    ViewParent parent = mParentView.getParent();
                    while (parent != null) {
                        if (parent instanceof QMUIContinuousNestedScrollLayout) {
                            layout = (QMUIContinuousNestedScrollLayout) parent;
                            break;
                        } else {
                            parent = parent.getParent();
                        }
                    }
                }
                if (layout != null) {
                    p.a(layout, mParentView, mTempRect);
                    int parentHeight = mParentView.getHeight();
                    mAutoScrollTouchZoneHeight = (int) (0.10f * parentHeight);
                    // The top view's padding moves the upper trigger zone down by that many
                    // pixels.
                    int baseScrollY = 0;
                    if (layout.getTopView() instanceof View) {
                        baseScrollY = ((View) layout.getTopView()).getPaddingTop();
                    }
                    // y is shifted by mTempRect.top before comparing it against the zones, which
                    // use the container's own height.
                    boolean easyShowScrollDown = y + mTempRect.top < baseScrollY + mAutoScrollTouchZoneHeight;
                    boolean easyShowScrollUp = y + mTempRect.top > parentHeight - mAutoScrollTouchZoneHeight;
                    if (easyShowScrollDown || easyShowScrollUp) {
                        if (!mAutoScroll && canSelectMore(getStartPosition(), getEndPosition())) {
                            mAutoScroll = true;
                            mScrollDown = easyShowScrollDown;
                            int scrollY = mScrollDown ? 0 - 3600000 : 3600000;
                            int maxScrollY = 3600000;
                            layout.smoothScrollBy(scrollY, maxScrollY);
                        }
                    } else {
                        if (mAutoScroll) {
                            cancelScroll();
                        }
                    }
                } else {
                    startScrollNormal(y);
                }
            }

            @Override
            public void cancelScroll() {
                // Clearing the flag stops onComputeScroll from extending the selection; the nested
                // layout, if any, and the container scroller are both stopped.
                mAutoScroll = false;
                if (mParentView.isForStoryDetail()) {
                    ViewParent parent = mParentView.getParent();
                    while (parent != null) {
                        if (parent instanceof QMUIContinuousNestedScrollLayout) {
                            QMUIContinuousNestedScrollLayout layout = (QMUIContinuousNestedScrollLayout) parent;
                            layout.stopScroll();
                            break;
                        } else {
                            parent = parent.getParent();
                        }
                    }
                }
                ((PageScroller) mParentView.getScreenScroller()).abortSmoothScroll();

            }
        };

        mContext = context;
        mScrollVertically = scrollVertically;
        mScrollOrientation = scrollVertically ? VERTICAL_SCROLL : HORIZONTAL_SCROLL;
        cacheRect = new Rect();
        cachePositionInfo = new Node.PositionInfo();

        // Handle metrics: the start drawable's intrinsic size sets the hit zones of both handles,
        // and the shadow width and Y offset place the drawn handles.
        mShadowWidth = (int) (mContext.getResources().getDimension(com.tencent.calvaza.eink.R.dimen.reader_select_mark_shadow_width));
        mMarkOffsetY = mContext.getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.reader_select_mark_shadow_offset_y);
        mMarkStartDrawable = f_2.a(mContext, com.tencent.calvaza.eink.R.drawable.icon_reading_selector_left);
        m.a(mMarkStartDrawable);
        mIconMarkWidth = mMarkStartDrawable.getIntrinsicWidth();
        mIconMarkHeight = mMarkStartDrawable.getIntrinsicHeight();

        mGestureDetector = new ReaderGestureDetector(context, TAG);
        mGestureDetector.setReaderGesture(new ReaderGestureDetector.ReaderGesture() {

            @Override
            public boolean onLongClick(MotionEvent event) {
                // Vertical mode uses the page under the finger; paging mode uses the attached
                // page.
                BasePageView pageView = mScrollVertically ? mScrollOrientation.getSourcePageView(event)
                        : mScrollOrientation.getTouchingView();
                if (pageView != null && pageView.getPage() != null) {
                    // A page that yields a full-page bitmap hands it to the listener and consumes
                    // the long press instead of starting a text selection.
                    Bitmap bitmap = pageView.getPage().tryGetFullPageBitmap();
                    if (bitmap != null) {
                        if (mSelectionListener != null) {
                            mSelectionListener.onLongClickFullImage(bitmap);
                        }
                        return true;
                    }
                }
                // A new selection starts only when none exists and the action bar is not shown;
                // onSelectionStart fires only when beginMove found a position.
                if (!hasSelection && (mActionHandler == null || !mActionHandler.isActionBarShow())) {
                    if (pageView != null) {
                        boolean ret = beginMove(event);
                        if (ret && mSelectionListener != null) {
                            mSelectionListener.onSelectionStart();
                        }
                        return ret;
                    }

                }
                return false;
            }
        });

        mSegmenter = new ContentSegment(context);
        // initilize in background
        Threads.runInBackground(new Runnable() {
            // initSegmentService runs on a background thread; the constructor returns without
            // waiting for it.
            @Override
            public void run() {
                mSegmenter.initSegmentService();
            }
        });
    }

    /**
     * Accepts only an INNER hit, so a long press outside the text starts nothing.
     */
    private boolean coordinate2Position(PageView pageView, int x, int y, Node.PositionInfo outPositionInfo) {
        return pageView != null && pageView.getPage() != null
                && pageView.getPage().coordinate2Position(x, y, outPositionInfo) == PositionType.INNER;
    }

    /**
     * Accepts any hit type but NONE, so a drag beside the text still maps to a nearby position.
     */
    private boolean coordinate2PositionByNear(PageView pageView, int x, int y, Node.PositionInfo
            outPositionInfo) {
        return pageView != null && pageView.getPage() != null
                && pageView.getPage().coordinate2Position(x, y, outPositionInfo) != PositionType.NONE;
    }

    /**
     * Either starts a new selection at the long-pressed word or, with a selection in the same
     * chapter, grabs the handle under the touch. Returns true only when a position was taken, and
     * then marks the selection as changing.
     */
    private boolean beginMove(MotionEvent event) {
        PageView pageView = mScrollOrientation.getSourcePageView(event);
        if (pageView == null) {
            return false;
        }
        int pageEventY;
        int pageEventX;
        pageEventX = (int) (event.getX() - pageView.getPageViewContentLeftMargin());
        pageEventY = mScrollOrientation.getPageEventY(pageView, event);

        int pos = UNDEFINED_POSITION;
        fixedUiPosition = UNDEFINED_POSITION;
        if (!hasSelection) {
            if (coordinate2Position(pageView, pageEventX, pageEventY, cachePositionInfo)) {
                pos = cachePositionInfo.uiPosInChar;

                fixedUiPosition = pos;
                selectingforwardRight = true;
                // A fresh selection begins locked to its word until the finger leaves it.
                canMoveInPhrase = false;

                // The segmenter returns the word start, word end and lexeme type for the pressed
                // position.
                int[] selectWord = mSegmenter.select(pageView.getPage().getBookId(), pageView.getPage().getChapterUid(), pos);

                int[] interval = pageView.getPage().getCursor().pageInterval(pageView.getPage().getPage());
                // A word reaching past the page interval collapses to the single pressed position.
                // Example: interval [100,400) and word [98,103] give a selection of just the
                // pressed character.
                if (selectWord[0] < interval[0] || selectWord[1] > interval[1] - 1) {
                    selectWord[0] = selectWord[1] = fixedUiPosition;
                }

                new StringBuilder("set selection pos:").append(selectWord[0]).append(",").append(selectWord[1])
                        .append(",fixedUiPosition:").append(fixedUiPosition)
                        .append(",lexemeType:").append(Lexeme.Type.of(selectWord[2])).toString();

                // The word start becomes the fixed end, so dragging extends the selection from the
                // start of the word.
                pos = selectWord[0];
                fixedUiPosition = pos;
                selectWordsStart = selectWord[0];
                selectWordsEnd = selectWord[1];

                setSelection(selectWordsStart, selectWordsEnd);
                mEndPointView = pageView;
                mStartingPointView = pageView;
                mSelectedChapter = pageView.getPage().getChapterUid();
                hasSelection = true;
            }
        } else {
            if (pageView.getPage().getChapterUid() == mSelectedChapter) {
                // The end handle is tested first; grabbing it fixes the start, and selectNextPage
                // runs at once, so holding a handle already at the page end schedules a turn.
                if (inEndArrow(pageView, pageEventX, pageEventY)) {
                    pos = endUiPosition;
                    mEndPointView = pageView;
                    fixedUiPosition = startUiPosition;
                    selectingforwardRight = true;
                    mScrollOrientation.selectNextPage(event);
                } else if (inBeginArrow(pageView, pageEventX, pageEventY)) {
                    pos = startUiPosition;
                    mStartingPointView = pageView;
                    fixedUiPosition = endUiPosition;
                    selectingforwardRight = false;
                    mScrollOrientation.selectPreviousPage(event);
                }
            }
        }
        // cacheRect receives the coordinates of the grabbed position so that setViewXY can place
        // the handle anchor.
        if (pos != UNDEFINED_POSITION) {
            hasSelection = true;
            isChangingSelection = true;
            isMoving = true;
            screenX = event.getX();
            screenY = event.getY();
            pageView.getPage().position2Coordinate(pos, cacheRect);
            setViewXY(pageView);
            invalidateAllView();
        } else {
            isChangingSelection = false;
        }

        String.format("#beginMove: pos[%d], pageEvent[%d,%d], screen[%f,%f], view[%f,%f], " + dumpStatus(), pos,
                pageEventX, pageEventY, screenX, screenY, viewX, viewY);
        return pos != UNDEFINED_POSITION;
    }

    private String dumpStatus() {
        return String.format(" hasSelection[%b], moving[%b], isChangingSelection[%b]",
                hasSelection, isMoving, isChangingSelection);
    }

    /**
     * Loaded on first use and then reused.
     */
    private Drawable getMarkEndDrawable() {
        if (mMarkEndDrawable == null) {
            mMarkEndDrawable = h.a(mContext.getResources(), com.tencent.calvaza.eink.R.drawable.icon_reading_selector_right, null);
        }
        return mMarkEndDrawable;
    }

    private Size getPageViewSize() {
        if (pageViewSize == null) {
            pageViewSize = mParentView.getPageSizeWithoutMargin();
        }
        return pageViewSize;
    }

    /*
     * 判断是这个位置是否是线段查询的结束位置.
     */
    private boolean inEndArrow(PageView pageView, int x, int y) {
        // Hit zone starts at the bottom-right of the end character, shifted down by mMarkOffsetY,
        // and extends 1.1 times the icon size. Example: right 300, bottom 500, offset 10 and a 40
        // by 60 icon give left 300, top 510, right 344, bottom 576. Also sets mMoveBeginOrEnd to
        // false, even on a miss.
        mMoveBeginOrEnd = false;
        if (startUiPosition != UNDEFINED_POSITION) {//means there is selection
            pageView.getPage().position2Coordinate(endUiPosition, cacheRect);
            cacheRect.top = cacheRect.bottom + mMarkOffsetY;
            cacheRect.bottom = cacheRect.top;
            cacheRect.left = cacheRect.right;
            cacheRect.bottom = (int) (cacheRect.bottom + 1.1 * mIconMarkHeight);//增加判断区域
            cacheRect.right = (int) (cacheRect.right + 1.1 * mIconMarkWidth);//增加判断区域
            return cacheRect.contains(x, y);
        }
        return false;
    }

    /**
     * Null until a handle hit test has run for the current selection; a non-null value shifts the
     * sampled Y in moving and sends showQuickActionMenu to the toolbar path. clear resets it.
     */
    private Boolean mMoveBeginOrEnd = null;//true means begin, false means end

    /**
     * 判断是在否是开始的位置.
     */
    private boolean inBeginArrow(PageView pageView, int x, int y) {
        // Mirror zone extending left and down from the bottom-left of the start character; sets
        // mMoveBeginOrEnd to true, so after two misses in beginMove it is true.
        mMoveBeginOrEnd = true;
        if (startUiPosition != UNDEFINED_POSITION) {
            pageView.getPage().position2Coordinate(startUiPosition, cacheRect);
            cacheRect.top = cacheRect.bottom + mMarkOffsetY;
            cacheRect.bottom = cacheRect.top;
            cacheRect.right = cacheRect.left;
            cacheRect.bottom = (int) (cacheRect.bottom + 1.1 * mIconMarkHeight);//增加判断区域
            cacheRect.left = (int) (cacheRect.left - 1.1 * mIconMarkWidth);//增加判断区域
            return cacheRect.contains(x, y);
        }
        return false;
    }

    /**
     * Becomes true once a drag leaves the long-pressed word; after that the drag may pass freely
     * through the word.
     */
    private boolean canMoveInPhrase = false;//当前的查词之词是否可以移动，默认设置为不可以

    /**
     * @return true if the event falls on a page of the selected chapter, otherwise false.
     */
    private boolean moving(MotionEvent event) {
        // Moves the free end to the character under the finger, choosing the side by comparing the
        // finger with the character's center, swapping handles when the finger crosses the fixed
        // end and asking the strategy to turn pages or auto-scroll.
        if (!hasSelection()) {
            return false;
        }
        PageView pageView = mScrollOrientation.getSourcePageView(event);
        // On a page of another chapter, or with no page under the touch, vertical auto-scroll
        // stops and nothing else changes.
        if (pageView == null || pageView.getPage().getChapterUid() != mSelectedChapter) {
            //这里虽然在当前页面没有 但是在非这一章的页面 可能也有查词
            if (mScrollVertically) {
                mScrollOrientation.cancelScroll();
            }
            return false;
        }
        // After a handle grab the sampled Y is raised by half the end handle's height.
        int selectHeight = 0;
        if (mMoveBeginOrEnd != null) {
            selectHeight = getMarkEndDrawable().getIntrinsicHeight() / 2;
        }
        int pageEventX = (int) (event.getX() - pageView.getPageViewContentLeftMargin());
        int pageEventY = mScrollOrientation.getPageEventY(pageView, event) - selectHeight;
        if (coordinate2PositionByNear(pageView, pageEventX, pageEventY, cachePositionInfo)) {
            int pos = cachePositionInfo.uiPosInChar;
            //如果滑动到了选中区域的话 仍然保持原来的方向
            pageView.getPage().position2Coordinate(pos, cacheRect);
            // ifInWord tests the position against the long-pressed word's bounds.
            boolean ifInWord = Maths.in(selectWordsStart, selectWordsEnd, pos);
            if (!ifInWord) {
                canMoveInPhrase = true;
            }
            // Still inside the word and not yet released, so the selection stays the whole word.
            if (ifInWord && !canMoveInPhrase) {
                int start, end;
                end = selectWordsEnd;
                start = selectWordsStart;
                setSelection(start, end);
                setSelectedView(pos, pageView);
                setViewXY(pageView);
            } else if (pos > fixedUiPosition) {
                // Right of the character's center, or left of the page content, takes the whole
                // character.
                if (cacheRect.centerX() < pageEventX || pageEventX < 0) {
                    // The start handle was dragged past the fixed end: the new fixed end is the
                    // position after the old end, or the position before the page start when the
                    // page begins after it, and the handle becomes the end handle.
                    if (fixedUiPosition == endUiPosition && !selectingforwardRight) {
                        int[] interval = pageView.getPage().intervalInChar();
                        if (interval[0] > endUiPosition) {
                            fixedUiPosition = pageView.getPage().previousUiPosInChar(interval[0]);
                        } else {
                            fixedUiPosition = pageView.getPage().nextUiPosInChar(endUiPosition);
                        }
                        selectingforwardRight = true;
                    }
                    setSelection(fixedUiPosition, pos);
                    setSelectedView(pos, pageView);
                    setViewXY(pageView);
                    // A negative X means the finger is left of the content, so a turn to the
                    // previous page is considered; otherwise a turn to the next page.
                    if (pageEventX < 0) {
                        mScrollOrientation.selectPreviousPage(event);
                    } else {
                        mScrollOrientation.selectNextPage(event);
                    }
                } else {// the case where cursor at center section
                    // Left of the center: the selection stops at the previous position, and is
                    // left unchanged if that would fall before the fixed end.
                    int prePos = pageView.getPage().previousUiPosInChar(pos);

                    if (prePos >= fixedUiPosition) {
                        pageView.getPage().position2Coordinate(prePos, cacheRect);
                        setSelection(fixedUiPosition, prePos);
                        setSelectedView(prePos, pageView);
                        setViewXY(pageView);
                    }
                    mScrollOrientation.selectPreviousPage(event);
                }
            } else {//  向上滑动就是pos < fixedUiPosition，如果pos == fixedUiPosition，那就是开始
                // Mirror case with the finger before the fixed end: left of the character's
                // center, or right of the page width, takes the whole character, and crossing the
                // fixed end swaps the handles the other way.
                if (cacheRect.centerX() > pageEventX || pageEventX > getPageViewSize().getWidth()) {
                    if (fixedUiPosition == startUiPosition && selectingforwardRight) {
                        int[] interval = pageView.getPage().intervalInChar();
                        if (interval[1] < startUiPosition) {
                            fixedUiPosition = pageView.getPage().nextUiPosInChar(interval[1]);
                        } else {
                            fixedUiPosition = pageView.getPage().previousUiPosInChar(startUiPosition);
                        }
                        selectingforwardRight = false;
                    }
                    setSelection(fixedUiPosition, pos);
                    setSelectedView(pos, pageView);
                    setViewXY(pageView);
                    if (pageEventX > getPageViewSize().getWidth()) {
                        mScrollOrientation.selectNextPage(event);
                    } else {
                        mScrollOrientation.selectPreviousPage(event);
                    }
                } else if (cacheRect.centerX() <= pageEventX) { // the case where cursor at center section
                    int nextPos = pageView.getPage().nextUiPosInChar(pos);
                    if (nextPos <= fixedUiPosition) {
                        pageView.getPage().position2Coordinate(nextPos, cacheRect);
                        setSelection(fixedUiPosition, nextPos);
                        setSelectedView(nextPos, pageView);
                        setViewXY(pageView);
                    }
                    mScrollOrientation.selectNextPage(event);
                }
            }
            // The raw point is kept, vertical mode checks the edge zones for auto-scroll, and
            // every child is redrawn.
            screenX = event.getX();
            screenY = event.getY();
            mScrollOrientation.startScroll((int) event.getY());
            invalidateAllView();
        }
        // Returns true whenever the page belongs to the selected chapter, even if no position was
        // found.
        return true;
    }

    /**
     * A position equal to the current end belongs to the end handle; any other position goes to
     * the start handle.
     */
    private void setSelectedView(int pos, PageView pageView) {
        if (pos == endUiPosition) {
            mEndPointView = pageView;
        } else {
            mStartingPointView = pageView;
        }
    }

    /*
     * 必须满足startUiPointer<=endUiPointer. 必须满足一个为 -1 另一个也必须为-1.
     */
    private void setSelection(int startUiPosition, int endUiPosition) {
        // Example: setSelection(300, 120) stores start 120 and end 300.
        if (startUiPosition <= endUiPosition) {
            this.startUiPosition = startUiPosition;
            this.endUiPosition = endUiPosition;
        } else {
            this.startUiPosition = endUiPosition;
            this.endUiPosition = startUiPosition;
        }
    }

    /**
     * Uses the rectangle already in cacheRect and moves it into container coordinates: the
     * bottom-right corner when the end handle moves, the top-left corner when the start handle
     * moves.
     */
    private void setViewXY(PageView pageView) {
        if (startUiPosition == fixedUiPosition) {
            viewX = cacheRect.right + pageView.getLeft() - mParentView.getScrollX();
            viewX += pageView.getPageViewContentLeftMargin();
            viewY = cacheRect.bottom + pageView.getTop() - mParentView.getScrollY();
            viewY += pageView.getPageViewContentTopMargin();
        } else {
            viewX = cacheRect.left + pageView.getLeft() - mParentView.getScrollX();
            viewX += pageView.getPageViewContentLeftMargin();
            viewY = cacheRect.top + pageView.getTop() - mParentView.getScrollY();
            viewY += pageView.getPageViewContentTopMargin();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Runs on finger lift with a selection; a hit on an image marks the selection as BITMAP for
     * the toolbar.
     */
    protected void showQuickActionMenu(final MotionEvent event) {
        Page page = mScrollOrientation.getTouchingView().getPage();
        SelectionType selectionType = SelectionType.NORMAL;
        HitResult hitResult = page.getHitResult((int) event.getX() - mScrollOrientation.getTouchingView().getPageViewContentLeftMargin(), (int) event.getY() - mScrollOrientation.getTouchingView().getPageViewContentTopMargin());
        if (hitResult != null && hitResult.getType() == HitResult.HitType.IMAGE) {
            selectionType = SelectionType.BITMAP;
        }

        initQuickActionMenu();
        // A selection of at least 20 positions dragged out in the first long-press gesture, with
        // no handle hit test run, becomes an underline directly instead of showing the toolbar.
        if (endUiPosition - startUiPosition >= 20 && mMoveBeginOrEnd == null) {
            page.getCursor().getUnderlineAction().newUnderline(page.getChapterUid(), startUiPosition, endUiPosition);
            KVLog.Reader.Reader_UnderLine_Add.report("", 1.0, 0);
            ArrayList<Rect> lineRects = new ArrayList<>();
            // If the end view is gone, the method returns after the underline is created and
            // before clear runs.
            if (mEndPointView == null) {
                return;
            }
            mEndPointView.getPage().getLineRect(endUiPosition, endUiPosition, lineRects);
            invalidate();
            if (!lineRects.isEmpty()) {
                Rect cacheRect = lineRects.get(0);
                // The synthetic event is placed at the center of the first line rectangle at the
                // selection end, offset by the end view's content margins; with no rectangle it is
                // shifted by the icon size.
                event.setLocation(cacheRect.centerX() + PageView.getContentLeftMargin(mEndPointView), cacheRect.centerY() + PageView.getContentTopMargin(mEndPointView));
            } else {
                event.offsetLocation(-mIconMarkWidth, -mIconMarkHeight);
            }
            // The selection is cleared first, then a synthetic DOWN and UP pair is sent to the
            // touching view's underline handler.
            clear();
            event.setAction(MotionEvent.ACTION_DOWN);
            mScrollOrientation.getTouchingView().getUnderline().onLogicTouchEvent(event);
            event.setAction(MotionEvent.ACTION_UP);
            mScrollOrientation.getTouchingView().getUnderline().onLogicTouchEvent(event);
        } else {
            // Otherwise the toolbar shows the selection type and range.
            mWeTeXToolbar.show(selectionType, startUiPosition, endUiPosition, true);
        }
    }

    /**
     * Created on first use; the listener reads the current range and touching view each time the
     * toolbar asks, so it follows later changes to the selection.
     */
    private void initQuickActionMenu() {
        if (mWeTeXToolbar == null) {
            mWeTeXToolbar = new WeTeXToolbar(mContext, new WeTeXToolbar.ToolbarListener() {
                @Override
                public PwContext onGetContext() {
                    return new PwContext(mScrollOrientation.getTouchingView(), startUiPosition, endUiPosition);
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public boolean canClick() {
                    // Clicks are allowed only while a selection exists and a touching view is
                    // known.
                    return hasSelection && mScrollOrientation.getTouchingView() != null;
                }

                @Override
                public void onConfigurationChanged() {
                    // A configuration change drops the selection.
                    clear();
                }

                @Override
                public void onAfterClick() {
                }
            });
        }
    }

    private void invalidateAllView() {

        if (mParentView != null) {
            mParentView.invalidateChildren();
        }
    }

    /**
     * Paints the start handle left of the start character and the end handle right of the end
     * character; nothing is drawn without a selection, while a page turn is running, or in paging
     * mode before any page is attached.
     */
    public void draw(Canvas canvas) {
        if (mScrollOrientation == HORIZONTAL_SCROLL && mScrollOrientation.getTouchingView() == null) {
            return;
        }
        if (hasSelection && !isTurningPage) {
            canvas.save();
            // The canvas is translated by the container's scroll offset while the handles are
            // drawn and restored afterwards.
            canvas.translate(mParentView.getScrollX(), mParentView.getScrollY());
            if (mStartingPointView != null && mStartingPointView.getPage() != null) {
                int mShadowWidth = this.mShadowWidth;
                int mMarkOffsetY = this.mMarkOffsetY;
                int uiPos = startUiPosition;
                if (isTurningPage && mTurnToNext) {
                    //正在翻页的时候 坐标的更新在 turnToNext之前 所以这里如果是正在翻向下一张，那么这一页的坐标已经取不到了。
                } else if (mScrollOrientation.position2ParentCoordinate(mStartingPointView, uiPos, cacheRect)) {
                    final Drawable markDrawable = mMarkStartDrawable;

                    cacheRect.offset(mStartingPointView.getPageViewContentLeftMargin(),
                            mStartingPointView.getPageViewContentTopMargin());

                    // Example: left 200, bottom 500, handle width 40, shadow 4 and offset 10 give
                    // bounds from X 164 to 204, starting at Y 510 and as tall as the drawable.
                    markDrawable.setBounds(cacheRect.left - markDrawable.getIntrinsicWidth() + mShadowWidth, cacheRect.bottom + mMarkOffsetY,
                            cacheRect.left + mShadowWidth, cacheRect.bottom + mMarkOffsetY
                                    + markDrawable.getIntrinsicHeight());
                    markDrawable.draw(canvas);
                }
            }
            if (mEndPointView != null && mEndPointView.getPage() != null) {
                int mShadowWidth = this.mShadowWidth;
                int mMarkOffsetY = this.mMarkOffsetY;
                int uiPos = endUiPosition;
                if (isTurningPage && !mTurnToNext) {
                    //正在翻页的时候 坐标的更新在 turnToNext之前 所以这里如果是正在翻向上一张，那么这一页的坐标已经取不到了。
                } else if (mScrollOrientation.position2ParentCoordinate(mEndPointView, uiPos, cacheRect)) {
                    final Drawable markDrawable = getMarkEndDrawable();
                    cacheRect.offset(mEndPointView.getPageViewContentLeftMargin(),
                            mEndPointView.getPageViewContentTopMargin());
                    if (markDrawable != null) {
                        // The end handle overlaps the end character's right edge by the shadow
                        // width and hangs below it by mMarkOffsetY.
                        markDrawable.setBounds(cacheRect.right - mShadowWidth, cacheRect.bottom + mMarkOffsetY,
                                cacheRect.right + markDrawable.getIntrinsicWidth() - mShadowWidth,
                                cacheRect.bottom + mMarkOffsetY + markDrawable.getIntrinsicHeight());
                        markDrawable.draw(canvas);
                    }
                }
            }
            canvas.restore();
        }
    }

    /**
     * Limits a vertical scroll delta so content does not move past the first or last page of the
     * chapter; a delta is passed through unchanged while the relevant edge page is not shown, and
     * zero stays zero.
     */
    public int computeScrollOffset(int offsetY) {
        if (offsetY < 0) {
            View lastVisibleChild = mParentView.getLayoutManager().getLastVisibleChild(null);
            if (!(lastVisibleChild instanceof PageView)) {
                return 0;
            }
            //如果没到最后一页 那么返回原值
            if (!isChapterLastPageView((PageView) lastVisibleChild)) {
                return offsetY;
            }
            // Example: scrollY 1000, height 2000 and a last page bottom of 3100 give out -100, so
            // a delta of -300 is cut to -100.
            int out = mParentView.getScrollY() + mParentView.getHeight() - lastVisibleChild.getBottom();
            if (out < 0) {
                return Math.max(out, offsetY);
            } else {
                ValidateHelper.assertInDebug("illegal offset:" + out, out == 0);
                return 0;
            }
        } else if (offsetY > 0) {
            View firstVisibleChild = mParentView.getLayoutManager().getFirstVisibleChild(null);
            if (!(firstVisibleChild instanceof PageView)) {
                return 0;
            }
            //如果没到第一页 那么返回原值
            if (!isChapterFirstPageView((PageView) firstVisibleChild)) {
                return offsetY;
            }
            // Example: scrollY 1000 and a first page top of 900 give out 100, so a delta of 300 is
            // cut to 100.
            int out = mParentView.getScrollY() - firstVisibleChild.getTop();
            if (out > 0) {
                return Math.min(out, offsetY);
            } else {
                ValidateHelper.assertInDebug("illegal offset:" + out, out == 0);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Copy of the last event that scheduled a page turn, replayed by attachPageView; it is
     * recycled on UP, on CANCEL and when replaced.
     */
    private MotionEvent mEvent = null;

    /**
     * Returns true while a selection exists, so the event counts as consumed. DOWN tries to grab a
     * handle, MOVE drags it, and UP or CANCEL either keeps the selection and shows the toolbar or
     * clears it.
     */
    @Override
    public boolean onLogicTouchEvent(final MotionEvent event) {
        final int actionMasked = event.getActionMasked();
        if (mScrollOrientation.getTouchingView() == null) {
            boolean shouldClickToDoOtherThing = true;
            // A lift or cancel while a selection exists but no touching view is known clears
            // everything and stops the page-turn timers.
            if ((hasSelection && (actionMasked == MotionEvent.ACTION_CANCEL
                    || actionMasked == MotionEvent.ACTION_UP))) {
                stopThroughPageTimer();
                clear();
                if (mEvent != null) {
                    mEvent.recycle();
                    mEvent = null;
                }
            } else {
                // A DOWN on a page in vertical mode with no selection falls through to the full
                // handling below, so a long press there can start a selection.
                if (!hasSelection() && actionMasked == MotionEvent.ACTION_DOWN && mScrollVertically
                        && mScrollOrientation.getSourcePageView(event) != null) {
                    shouldClickToDoOtherThing = false;
                }
            }
            // Otherwise the event is not consumed; vertical mode still feeds the detector.
            if (shouldClickToDoOtherThing) {
                if (mScrollVertically) {
                    mGestureDetector.onLogicTouchEvent(event);
                }
                return false;
            }
        }

        // The detector sees every event that reaches this point, so it can track long presses
        // during normal handling.
        mGestureDetector.onLogicTouchEvent(event);

        String.format("Selection#onLogicTouchEvent: xy[%f,%f], action[%d]" + dumpStatus(),
                event.getX(), event.getY(), actionMasked);

        // DOWN with a selection tries to grab a handle and stops the parent from intercepting the
        // drag; any DOWN dismisses the toolbar.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            if (hasSelection) {
                beginMove(event);
                mParentView.requestDisallowInterceptTouchEvent(true);
            }
            if (mWeTeXToolbar != null) {
                mWeTeXToolbar.dismiss();
            }
        }

        if (hasSelection) {
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                // MOVE is ignored during a page turn; attachPageView replays the stored event when
                // the new page arrives.
                if (!isTurningPage && isChangingSelection) {
                    moving(event);
                    mParentView.requestDisallowInterceptTouchEvent(true);
                }
            } else if (actionMasked == MotionEvent.ACTION_CANCEL
                    || actionMasked == MotionEvent.ACTION_UP) {
                isMoving = false;
                mParentView.requestDisallowInterceptTouchEvent(false);
                if (mEvent != null) {
                    mEvent.recycle();
                    mEvent = null;
                }
                stopThroughPageTimer();
                // A lift that grabbed no handle, such as a tap away from the handles, clears the
                // selection, as does a lift during a page turn or with no touching view.
                if (!isChangingSelection || isTurningPage || mScrollOrientation.getTouchingView() == null) {
                    clear();
                } else {
                    invalidateAllView();
                }
                // hasSelection is checked again because clear above may just have reset it.
                if (actionMasked == MotionEvent.ACTION_UP && hasSelection) {
                    showQuickActionMenu(event);
                }
                mScrollOrientation.onPointUpOrCancel();
            }
        }

        return hasSelection;
    }

    public ContentSegment getSegmenter() {
        return mSegmenter;
    }

    /**
     * Drops both pending page-turn messages.
     */
    private void stopThroughPageTimer() {
        mTurnPageHandler.removeMessages(TURN_TO_PREVIOUS_PAGE);
        mTurnPageHandler.removeMessages(TURN_TO_NEXT_PAGE);
    }


    public int getEndPosition() {
        return endUiPosition;
    }

    public int getStartPosition() {
        return startUiPosition;
    }

    public boolean hasSelection() {
        return hasSelection;
    }

    public boolean hasShowPopupWindow() {
        return hasSelection();
    }


    /**
     * Notifies the listener through onSelectionEnd before redrawing every child.
     */
    public void invalidate() {
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionEnd();
        }
        invalidateAllView();
    }

    public void onComputeScroll() {
        mScrollOrientation.onComputeScroll();
    }

    /**
     * Resets all selection state. onSelectionEnd is called first and onSelectionCancel last, after
     * the positions, views, counters and toolbar have been reset.
     */
    public void clear() {
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionEnd();
        }
        hasSelection = false;
        isMoving = false;
        isChangingSelection = false;
        canMoveInPhrase = false;
        // The page-turn counter restarts, so the next selection gets its own limit of four turns
        // each way.
        turnedPageCount = 0;
        mSelectedChapter = Integer.MIN_VALUE;
        setSelection(UNDEFINED_POSITION, UNDEFINED_POSITION);

        mEndPointView = null;
        mStartingPointView = null;
        mScrollOrientation.onClear();
        invalidateAllView();
        if(mWeTeXToolbar != null){
            mWeTeXToolbar.dismiss();
        }
        mMoveBeginOrEnd = null;
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionCancel();
        }
    }

    public void setReaderActionHandler(PageViewActionDelegate actionHandler) {
        mActionHandler = actionHandler;
    }

    public void detachPageView(PageView pageView) {
        mScrollOrientation.detachPageView(pageView);
    }

    /**
     * Stores the container on every attach; after a page turn, the arriving page ends the turn and
     * the stored event is replayed through moving to extend the selection onto it.
     */
    public void attachPageView(PageContainer parent, PageView pageView) {
        mParentView = parent;
        mScrollOrientation.attachPageView(pageView);
        if (isTurningPage) {
            isTurningPage = false;
            moving(mEvent);
        }
    }

    /**
     * Page 0, or a page whose predecessor belongs to another chapter, opens the chapter.
     */
    private boolean isChapterFirstPageView(PageView pageView) {
        int currentPageNum = pageView.getPage().getPage();
        WRReaderCursor cursor = pageView.getPage().getCursor();
        return currentPageNum == 0 || cursor.getChapterUidByPage(currentPageNum) != cursor.getChapterUidByPage(currentPageNum - 1);
    }

    /**
     * A page numbered pageCount, or one whose successor belongs to another chapter, ends the
     * chapter.
     */
    private boolean isChapterLastPageView(PageView pageView) {
        int currentPageNum = pageView.getPage().getPage();
        WRReaderCursor cursor = pageView.getPage().getCursor();
        return currentPageNum == cursor.pageCount() || cursor.getChapterUidByPage(currentPageNum) != cursor.getChapterUidByPage(currentPageNum + 1);
    }

    /**
     * While a selection exists, touches are taken from the normal reader handling.
     */
    @Override
    public boolean interceptTouch(MotionEvent ev) {
        return hasShowPopupWindow();
    }

    @Override
    public void cancel() {
        mGestureDetector.cancel();
    }

    public boolean isHasSelection() {
        return hasSelection;
    }

    public boolean isPageSelected(Page page) {
        return mScrollOrientation.isPageSelected(page);
    }

    /**
     * The toolbar receives BITMAP when the lift lands on an image and NORMAL otherwise.
     */
    public enum SelectionType {
        HEADER,
        BITMAP,
        NORMAL;

        private SelectionType() {
        }
    }

    /**
     * onSelectionStart follows a long press that began a selection, onSelectionEnd is called from
     * invalidate and clear, onSelectionCancel at the end of clear, and onLongClickFullImage when a
     * long press hits a full-page bitmap.
     */
    public interface SelectionListener {
        void onSelectionStart();

        void onSelectionEnd();

        void onSelectionCancel();

        void onLongClickFullImage(Bitmap bitmap);
    }

    /**
     * isTurningPage stays true from a handled turn message until attachPageView receives the new
     * page; mTurnToNext records the direction for draw.
     */
    private boolean isTurningPage = false;
    private int turnedPageCount = 0;
    private boolean mTurnToNext = false;

    {
        // The no-argument Handler binds to the Looper of the thread that builds this object.
        mTurnPageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TURN_TO_PREVIOUS_PAGE:
                        // Example: after four previous-page turns turnedPageCount is -4, and any
                        // further previous-page message is ignored until clear.
                        if (turnedPageCount > -1 * TURN_TO_PAGE_LIMIT) {
                            turnedPageCount--;
                            isTurningPage = true;
                            mTurnToNext = false;
                            mParentView.turnToPrevious();
                        }
                        break;
                    case TURN_TO_NEXT_PAGE:
                        if (turnedPageCount < TURN_TO_PAGE_LIMIT) {
                            turnedPageCount++;
                            isTurningPage = true;
                            mTurnToNext = true;
                            mParentView.turnToNext(true);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Strategy for paging or vertical scrolling; the optional hooks default to doing nothing, so
     * paging mode ignores auto-scroll and vertical mode never schedules page-turn timers.
     */
    private abstract class ScrollOrientation {
        public abstract PageView getSourcePageView(MotionEvent event);

        public abstract PageView getTouchingView();

        public abstract int getPageEventY(PageView pageView, MotionEvent event);

        public abstract boolean position2ParentCoordinate(PageView pageView, int pos, Rect outRect);

        public abstract boolean isPageSelected(Page page);

        public void attachPageView(PageView pageView) {

        }

        public void detachPageView(PageView pageView) {

        }

        public void selectNextPage(MotionEvent event) {

        }

        public void selectPreviousPage(MotionEvent event) {

        }

        public void onClear() {

        }

        public void onPointUpOrCancel() {
        }

        public void onComputeScroll() {
        }


        public void startScroll(int yValue) {
        }

        public void cancelScroll() {
        }
    }
}
