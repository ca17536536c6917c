/*
 * Extends the QMUI animation list view with paging, fling-end reporting, a pixel scroll offset and
 * tap detection on empty list area. init installs one internal scroll listener on the superclass.
 * setOnScrollListener only stores the caller's listener, and the internal listener forwards to it
 * and to the top-bar listener. The internal listener also watches for a FLING to IDLE change so it
 * can hand the velocity captured in dispatchNestedPreFling to the FlingHandler. scrollToNextPage
 * and scrollToPreviousPage move by about one screen with setSelectionFromTop, and the
 * previous-page move is finished by onLayout in the next layout pass. View state is saved and
 * restored under an id generated once in init.
 */
package com.tencent.calvaza.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIAnimationListView;

public class WRListView extends QMUIAnimationListView {
    private static final String TAG = "WRListView";
    /**
     * Row heights keyed by adapter position. getContentViewScrollY adds an entry only for the
     * position that is first visible when it is called.
     */
    private SparseIntArray itemHeights = new SparseIntArray();
    /**
     * The caller's listener. The superclass only ever holds the forwarding listener from init,
     * which calls this one.
     */
    private AbsListView.OnScrollListener mOnScrollListener;

    private FlingHandler mFlingHandleListener;

    /**
     * Used in place of getId() while hierarchy state is saved and restored, so both sides use the
     * same key.
     */
    private int mSaveStateId;

    /**
     * Vertical velocity of the latest nested pre-fling. It is reset to 0 each time scrolling goes
     * idle.
     */
    private int mFlingVelocity = 0;
    /**
     * Scroll state from the previous callback, used to detect the FLING to IDLE change.
     */
    private int mPreScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private AbsListView.OnScrollListener mTopBarShadowHandlerListener;


    private WRListViewEvent mListViewEvent;

    /**
     * Reused for every child hit test in dispatchTouchEvent, so touch events allocate no new
     * rectangle.
     */
    Rect mtempRect = new Rect();

    /**
     * Time and position of the last ACTION_DOWN that missed every child. The matching ACTION_UP is
     * compared against these.
     */
    private long mDownTime;
    private float mX;
    private float mY;

    public void setWRListViewEvent(WRListViewEvent l) {
        mListViewEvent = l;
    }

    public interface FlingHandler {
        void onFlingEnd(AbsListView view, int flingVelocity);
    }

    public interface WRListViewEvent {
        void onHideEditor();
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // While this flag is set, getFocusedChild can return null during the superclass size
        // handling. It is cleared before the external listener is told.
        isProcessingSuperSizeChanged = true;
        super.onSizeChanged(w, h, oldw, oldh);
        isProcessingSuperSizeChanged = false;
        if (mListViewEvent != null) {
            mListViewEvent.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setFlingHandleListener(FlingHandler l) {
        mFlingHandleListener = l;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // The listener is stored without calling super, so it cannot replace the forwarding
        // listener that init installed.
        mOnScrollListener = l;
    }

    public void setTopBarShadowHandlerListener(AbsListView.OnScrollListener l) {
        mTopBarShadowHandlerListener = l;
    }

    /**
     * Adds how far the first visible row is scrolled off the top to the cached heights of every
     * row above it. Example: positions 0 and 1 are cached at 100 and 120, and position 2 is first
     * visible with top -30, so the result is 30 + 100 + 120 = 250. A row whose height was never
     * cached counts as 0.
     */
    public int getContentViewScrollY() {
        View c = getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = -top;

        // The current first row's height is cached so it can be added once the row has scrolled
        // above.
        itemHeights.put(firstVisiblePosition,c.getHeight());
        for(int i = 0;i< firstVisiblePosition;i++){
            if(itemHeights.get(i)!=0){
                headerHeight+=itemHeights.get(i);
            }
        }

        return headerHeight;
    }

    public WRListView(Context context) {
        super(context);
        init();
    }

    public WRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WRListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public WRListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        try {
            // The velocity is stored before the super call so the fling-end callback can report
            // it. Any Throwable from the nested dispatch is swallowed and reported as not
            // consumed.
            mFlingVelocity = (int) velocityY;
            return super.dispatchNestedPreFling(velocityX, velocityY);
        } catch (Throwable ignore) {
            return false;
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // The view's id is swapped to mSaveStateId only for the super call, then the real id is
        // put back. restoreHierarchyState does the same swap, so saved and restored keys match.
        final int savedId = getId();
        setId(mSaveStateId);
        super.dispatchSaveInstanceState(container);
        setId(savedId);
    }

    @Override
    public void restoreHierarchyState(SparseArray<Parcelable> container) {
        final int savedId = getId();
        setId(mSaveStateId);
        super.restoreHierarchyState(container);
        setId(savedId);
    }

    /**
     * Has an effect only together with isProcessingSuperSizeChanged, which is true only inside
     * super.onSizeChanged.
     */
    private boolean ignoreFocusChildWhenSizeChanged = false;
    private boolean isProcessingSuperSizeChanged = false;

    public void setIgnoreFocusChildWhenSizeChanged(boolean ignore) {
        ignoreFocusChildWhenSizeChanged = ignore;
    }

    @Override
    public View getFocusedChild() {
        if (ignoreFocusChildWhenSizeChanged && isProcessingSuperSizeChanged) {
            return null;
        }
        return super.getFocusedChild();
    }

    private void init() {
        mSaveStateId = QMUIViewHelper.generateViewId();
        setSoundEffectsEnabled(false);

        // This is the only listener the superclass gets. It calls the caller's listener first,
        // then the top-bar listener, and tracks fling state.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (null != mOnScrollListener) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }


                if(mTopBarShadowHandlerListener != null){
                    mTopBarShadowHandlerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (null != mOnScrollListener) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }

                if (null != mFlingHandleListener) {
                    // Only a direct FLING to IDLE change counts as a fling end. A drag that stops,
                    // or a fling broken by a new touch, does not call onFlingEnd.
                    if (mPreScrollState == SCROLL_STATE_FLING && scrollState == SCROLL_STATE_IDLE) {
                        mFlingHandleListener.onFlingEnd(view, mFlingVelocity);
                    }
                }

                // The reset comes after the handler has read the velocity.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mFlingVelocity = 0;
                }
                mPreScrollState = scrollState;
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidateViews();
    }

    /**
     * Checks at most two rows and returns the first one lying fully within 0..getHeight(),
     * otherwise -1. Example: in an 800 px list, row 5 spans -40..160 and fails, and row 6 spanning
     * 160..400 is returned.
     */
    private int getFirstCompletelyVisibleItemPosition() {
        int firstPosition = getFirstVisiblePosition();
        View firstView = getItemAtPositionIfVisible(firstPosition);
        if (firstView != null && firstView.getTop() >= 0 && firstView.getBottom() <= getHeight()) {
            return firstPosition;
        }
        // Clamped to the last adapter position. If there is no row after the first, the result is
        // -1.
        int secondPosition = Math.min(firstPosition + 1, getCount() - 1);
        if (secondPosition == firstPosition) {
            return -1;
        }
        View secondView = getItemAtPositionIfVisible(secondPosition);
        if (secondView != null && secondView.getTop() >= 0 && secondView.getBottom() <= getHeight()) {
            return secondPosition;
        }
        return -1;
    }

    /**
     * Same check as the first-row version, working upward from the last visible row.
     */
    private int getLastCompletelyVisibleItemPosition() {
        int lastPosition = getLastVisiblePosition();
        View lastView = getItemAtPositionIfVisible(lastPosition);
        if (lastView != null && lastView.getTop() >= 0 && lastView.getBottom() <= getHeight()) {
            return lastPosition;
        }
        int preLastPosition = Math.max(lastPosition - 1, 0);
        if (preLastPosition == lastPosition) {
            return -1;
        }
        View preLastView = getItemAtPositionIfVisible(preLastPosition);
        if (preLastView != null && preLastView.getTop() >= 0 && preLastView.getBottom() <= getHeight()) {
            return preLastPosition;
        }
        return -1;
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position.
     * Positions outside the visible range give null.
     */
    private View getItemAtPositionIfVisible(int position) {
        if (position < getFirstVisiblePosition() || position > getLastVisiblePosition()) {
            return null;
        }
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * Normally the row after the last fully visible one is moved to the top. If no row near the
     * bottom is fully visible, one of two things happens. If the last visible row runs past the
     * bottom, it stays selected and moves up. If it ends on screen, the next row goes to the top.
     */
    public void scrollToNextPage() {
        int lastCompletelyVisibleItemPosition = getLastCompletelyVisibleItemPosition();
        if (lastCompletelyVisibleItemPosition < 0) {
            int lastVisiblePosition = getLastVisiblePosition();
            if (lastVisiblePosition > 0) {
                View lastVisibleView = getItemAtPositionIfVisible(lastVisiblePosition);
                if (lastVisibleView != null) {
                    if (lastVisibleView.getBottom() > getHeight()) {
                        // Example: the list is 800 px and the row has top 300 and height 1500.
                        // max(300 - 800, 800 - 1500) = -500, so the row moves up by 800 px. The
                        // max keeps its bottom from rising above the list bottom.
                        setSelectionFromTop(lastVisiblePosition,
                                Math.max(lastVisibleView.getTop() - getHeight(),
                                        getHeight() - lastVisibleView.getHeight()));
                    } else {
                        setSelectionFromTop(Math.min(lastVisiblePosition + 1, getCount() - 1), 0);
                    }
                }
            }
        } else {
            setSelectionFromTop(Math.min(lastCompletelyVisibleItemPosition + 1, getCount() - 1), 0);
        }
    }

    /**
     * Set by scrollToPreviousPage and read once by the next onLayout.
     */
    private boolean isScrollToPreviousPage = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // By this point the target row has been laid out with its top at the bottom edge, so
        // earlier rows fill the screen. The first fully visible row is then moved to top 0 and a
        // second super.onLayout applies it. The flag is cleared first so the second layout does
        // not repeat this.
        if(isScrollToPreviousPage){
            isScrollToPreviousPage = false;
            setSelectionFromTop(getFirstCompletelyVisibleItemPosition(), 0);
            super.onLayout(true, l, t, r, b);
        }
    }

    /**
     * Puts the first fully visible row, or a first visible row that starts at or below the top, at
     * the bottom edge and lets onLayout realign. A first row cut off at the top is instead shifted
     * down by up to one list height. Nothing moves when position 0 is cut off and no nearby row is
     * fully visible.
     */
    public void scrollToPreviousPage() {
        int firstCompletelyVisibleItemPosition = getFirstCompletelyVisibleItemPosition();
        if (firstCompletelyVisibleItemPosition < 0) {
            int firstVisiblePosition = getFirstVisiblePosition();
            if (firstVisiblePosition > 0) {
                View firstVisibleView = getItemAtPositionIfVisible(firstVisiblePosition);
                if (firstVisibleView != null) {
                    if (firstVisibleView.getTop() < 0) {
                        // Example: in an 800 px list, a top of -1200 becomes min(-400, 0) = -400,
                        // and a top of -300 becomes 0.
                        setSelectionFromTop(firstVisiblePosition, Math.min(firstVisibleView.getTop() + getHeight(), 0));
                    } else {
                        isScrollToPreviousPage = true;
                        setSelectionFromTop(firstVisiblePosition, getHeight());
                    }
                }
            }
        } else {
            isScrollToPreviousPage = true;
            setSelectionFromTop(firstCompletelyVisibleItemPosition, getHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The superclass handles the event first, so scrolling and child clicks work as usual. The
        // rest only observes, and the super result is returned unchanged.
        boolean isSuper = super.dispatchTouchEvent(ev);

        // whether the touch point hits any child
        boolean isMatch = false;
        // Hit test in this view's coordinates against each child's hit rect. Only touches on empty
        // list area go on to the tap check.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            getChildAt(i).getHitRect(mtempRect);
            if (mtempRect.contains((int)ev.getX(), (int)ev.getY())) {
                isMatch = true;
                break;
            }
        }

        if (!isMatch) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownTime = System.currentTimeMillis();
                mX = ev.getX();
                mY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                long thisTime = System.currentTimeMillis();
                if (thisTime - mDownTime > 0 && thisTime - mDownTime < 3000) { //防抖动判断
                    float dx = ev.getX() - mX;
                    float dy = ev.getY() - mY;
                    // Example: a down at (200, 900) and an up 150 ms later at (260, 940) give dx
                    // 60 and dy 40, so onHideEditor fires.
                    if (dx > -100 && dx < 100 && dy > -100 && dy < 100) { //手指位移在100以内才处理
                        if(mListViewEvent != null){
                            mListViewEvent.onHideEditor();
                        }
                    }

                }
            }

        }

        return isSuper;
    }
}
