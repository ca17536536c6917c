/*
 * Turns a vertical drag on a list into pull-to-refresh by running a four-state machine in
 * dispatchTouchEvent and scrolling the ListContainer that a subclass supplies. A downward drag of
 * more than 30 pixels from REFRESH_FINISHED cancels the children's gesture and enters
 * PULL_TO_REFRESH. Further dragging scrolls the container by 0.45 of the finger distance, and once
 * its scroll Y passes minus the refresh height the state becomes LOOSE_TO_REFRESH. Releasing there
 * parks the container in REFRESHING until resetPosition is called, while releasing earlier springs
 * it back. Each state change is published on the subject from getObservable, and the subclass also
 * supplies an optional top bar and bottom view.
 */
package com.tencent.calvaza.ui.listlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.a_2;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.TopBar;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class ListLayout extends FrameLayout {
    public static final int STATUS_PULL_TO_REFRESH = 0;
    public static final int STATUS_LOOSE_TO_REFRESH = 1;
    public static final int STATUS_REFRESH_FINISHED = 2;
    public static final int STATUS_REFRESHING = 3;

    @Nullable
    protected TopBar mTopBar;       // 顶部tab
    View mBottomView;
    private ListContainer mListContainer; //前面一段用于显示刷新状态，后面一段显示listview内容
    /**
     * Being a PublishSubject, it delivers status changes only to current subscribers and does not
     * replay the current status.
     */
    private PublishSubject<Integer> mObservable;

    private boolean isOpenPullMode = true;
    private int currentStatus = STATUS_REFRESH_FINISHED;


    /**
     * Fraction of finger travel applied to the scroll: a 200-pixel drag moves the container 90
     * pixels.
     */
    private double mTopMarginRatio = 0.45; //摩擦系数
    private boolean ableToPull = true;
    private boolean overlayByTopbar = false;

    private ImageButton mTopbarLeftButton = null;
    private ImageButton mTopbarRigthButton = null;


    public ListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListLayout(Context context) {
        super(context);
        init();
    }
    
    private void init(){
        setBackgroundColor(a_2.o(getContext(), R.color.app_bg));
        // Despite its name, screenWidth holds the topbar_height dimension and becomes the top
        // bar's height.
        int screenWidth = this.getResources().getDimensionPixelSize(R.dimen.topbar_height);
        mListContainer = initListContainer();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // Added first, so the top bar and bottom view added later draw above the list container.
        addView(mListContainer, params);
        // 添加Topbar
        mTopBar = initTopbar();
        if(mTopBar != null){
            LayoutParams params2 = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    screenWidth,
                    Gravity.TOP
            );
            addView(mTopBar, params2);
        }

        mBottomView = initBottomView();
        if(mBottomView != null){
            LayoutParams params3 = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
            );
            addView(mBottomView, params3);
        }
        // Created after the init* hooks, so the subject is still null while those hooks run.
        mObservable = PublishSubject.create();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures every child at full size first; the list container is then
        // measured again with only the room the top bar and bottom view leave.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mListContainer != null){
            LayoutParams params = (LayoutParams)mListContainer.getLayoutParams();
            params.gravity = Gravity.TOP;

            // Example: a 1000-pixel spec with no padding and a 100-pixel top bar gives topMargin
            // 99 and 901 pixels, and a visible 120-pixel bottom view leaves 781 for the list. The
            // one-pixel overlap places the list's top edge under the top bar's last row.
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - (getPaddingTop() + getPaddingBottom());

            // With overlayByTopbar set, the list keeps the full height and starts under the top
            // bar, and topMargin is left as it is.
            if( !overlayByTopbar){
                if(mTopBar != null){
                    //param topMargin makes sense only when topbar is needed
                    params.topMargin = mTopBar.getMeasuredHeight() - 1;
                    maxHeight = maxHeight - params.topMargin;
                }
            }

            int listHeight = maxHeight;
            if( mBottomView != null){
                if(mBottomView.getVisibility() != GONE){
                    listHeight = listHeight - mBottomView.getMeasuredHeight();
                }
            }
            // The parent's measure mode is kept and only the size is replaced.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.getMode(heightMeasureSpec));

            mListContainer.measure(widthMeasureSpec, childHeightSpec);
        }
    }

    public void setIsOpenPullMode(boolean open){
        isOpenPullMode = open;
    }

    public ImageButton getTopbarLeftButton(){
        return this.mTopbarLeftButton;
    }

    public ImageButton getTopbarRightButton(){
        return this.mTopbarRigthButton;
    }

    public void setTopbarLeftButton(ImageButton btn){this.mTopbarLeftButton = btn;}

    public void setTopbarRightButton(ImageButton btn){this.mTopbarRigthButton = btn;}

    public void setAbleToPull(boolean ableToPull){
        setAbleToPull(ableToPull, true);
    }

    public void setAbleToPull(boolean ableToPull, boolean resetPosition){
        this.ableToPull = ableToPull;
        // Disabling with reset moves the list back only if a refresh is in progress, because
        // resetPosition does nothing in the other states.
        if(resetPosition && !ableToPull)
            resetPosition();
    }

    public void setOverlayByTopbar(boolean full){
        overlayByTopbar = full;
    }

    public View getMainContainer(){
        return mListContainer.getMainContainer();
    }

    public View getBottomView(){
        return mBottomView;
    }

    private boolean dispatchChildTouchEvent(MotionEvent ev){
        // Forwards to FrameLayout's own dispatch, which hands the event to the children, sending a
        // stored down event first if there is one.
        if(mousedownEvent != null){
            super.dispatchTouchEvent(mousedownEvent);
            mousedownEvent = null;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // Every action other than down, move and up, including CANCEL and pointer down or up, is
        // handled as a release.
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                yDown = ev.getRawY();
                result = dispatchChildTouchEvent(ev);
                // Children always see the down event, and returning true whatever they answer
                // keeps the rest of the gesture coming to this layout.
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                result = dispatchTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                result = dispatchTouchUp(ev);
                break;
            default:
                result =  dispatchTouchUp(ev);
                break;
        }

        return result;
    }

    private boolean dispatchTouchUp(MotionEvent ev){
        // A release while several pointers are down, such as one of two fingers lifting, goes
        // straight to the children without changing state.
        if(ev.getPointerCount() !=1){
            return dispatchChildTouchEvent(ev);
        }

        boolean result;
        switch (currentStatus){
            case STATUS_PULL_TO_REFRESH:
            case STATUS_LOOSE_TO_REFRESH:
                // Released past the threshold, the container parks at minus the refresh height
                // (-80 with the default container) and refreshing starts; otherwise it springs
                // back to 0. The release is consumed because the children already got a CANCEL
                // when the pull began.
                if( canPulled(mListContainer.getScrollY()) ){
                       mListContainer.smoothScrollTo(0, -getRefreshContainerHeight());
                       currentStatus = STATUS_REFRESHING;
                       mObservable.onNext(STATUS_REFRESHING);
                        onPulling(-getRefreshContainerHeight());
                       showRefreshing();
                }
                else {
                    mListContainer.smoothScrollTo(0, 0);
                    currentStatus = STATUS_REFRESH_FINISHED;
                    mObservable.onNext(STATUS_REFRESH_FINISHED);
                }
                mousedownEvent = null;
                result=true;
                break;
            case STATUS_REFRESHING:
                // While refreshing, a release that left the list pulled past its resting point
                // snaps it back there; any other release is ordinary list input.
                if( canPulled(mListContainer.getScrollY()) ){
                    mListContainer.smoothScrollTo(0, -getRefreshContainerHeight());
                    result = true;
                }else{
                    result = dispatchChildTouchEvent(ev);
                }
                break;
            case STATUS_REFRESH_FINISHED:
            default:
                result = dispatchChildTouchEvent(ev);
                break;
        }
        return result;
    }

    private float yDown;

    private boolean dispatchTouchMove(MotionEvent ev){
        if(!isOpenPullMode || !ableToPull)
            return dispatchChildTouchEvent(ev);

        float move = ev.getRawY();
        // Positive when the finger is below where it went down, or below where the pull began once
        // yDown has been rebased.
        int yMove = (int)(move - yDown);
        switch(currentStatus){
            case STATUS_REFRESH_FINISHED:
                // Example: a 40-pixel single-finger drag down starts a pull, while 30 pixels or
                // less, or a multi-finger move, is left to the children.
                if (yMove > 30 && ev.getPointerCount()==1) {
                    // Rebasing yDown makes the pull distance start from 0 here instead of jumping
                    // by the 30-pixel slop.
                    yDown = move;
                    // The event itself becomes a CANCEL and is sent to the children so they drop
                    // the press or scroll they had started.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    onPulling(0);
                    showTryToRefresh();
                    dispatchChildTouchEvent(ev);
                    currentStatus = STATUS_PULL_TO_REFRESH;
                    mObservable.onNext(STATUS_PULL_TO_REFRESH);
                }else {
                    return dispatchChildTouchEvent(ev);
                }
                break;
            case STATUS_PULL_TO_REFRESH:
                if(yMove<=0){
                    // yMove is 0 or below here, so scrollY is 0 or above; after truncation, yMove
                    // of 0, -1 or -2 gives 0, which ends the pull.
                    int scrollY = (int)(-yMove * mTopMarginRatio);
                    if (scrollY <= 0) {
                        currentStatus = STATUS_REFRESH_FINISHED;
                        mObservable.onNext(STATUS_REFRESH_FINISHED);
                        scrollY = 0;
                    }
                    mListContainer.smoothScrollTo(0, scrollY);
                    if (currentStatus == STATUS_REFRESH_FINISHED) {
                        // 回到初始状态时，先补发DOWN事件，再把当前事件交给子view
                        int actionBackup = ev.getAction();
                        // Needed because the children got a CANCEL when the pull began. The
                        // original action is restored because the same event object is then
                        // forwarded again.
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        dispatchChildTouchEvent(ev);
                        ev.setAction(actionBackup);
                        return dispatchChildTouchEvent(ev);
                    }
                }else {
                    // Example: yMove 200 gives scrollY -90, bringing 90 pixels of header into
                    // view.
                    int scrollY = (int) (-yMove * mTopMarginRatio);
                    mListContainer.smoothScrollTo(0, scrollY);
                    onPulling(scrollY);
                    // canPulled reads the container's actual scroll, which trails the
                    // smoothScrollTo target, so the state changes only once the animation has
                    // crossed the threshold.
                    if(canPulled(mListContainer.getScrollY())){
                        showPrepareRefresh();
                        currentStatus = STATUS_LOOSE_TO_REFRESH;
                        mObservable.onNext(STATUS_LOOSE_TO_REFRESH);
                    }
                }
                break;
            case STATUS_LOOSE_TO_REFRESH:
                int scrollY = (int)(-yMove*mTopMarginRatio);
                mListContainer.smoothScrollTo(0, scrollY);
                onPulling(scrollY);

                // Moving back within the threshold returns to PULL_TO_REFRESH without ending the
                // pull.
                if(!canPulled(mListContainer.getScrollY())){
                    showTryToRefresh();
                    currentStatus = STATUS_PULL_TO_REFRESH;
                    mObservable.onNext(STATUS_PULL_TO_REFRESH);
                }

                break;
            case STATUS_REFRESHING:
                if( !ableToPull)
                    return dispatchChildTouchEvent(ev);
                else if( yMove <=1 ){
                    return dispatchChildTouchEvent(ev);
                }
                // Example: with height 80 and yMove 100 the container goes to -125. yDown is still
                // the down position here, because it is rebased only when a pull starts. The case
                // falls through to default, which only breaks.
                mListContainer.smoothScrollTo(0, (int)(-getRefreshContainerHeight() - yMove*mTopMarginRatio));
            default:
                break;
        }

        // Moves handled above are consumed here and not passed to the children.
        return true;
    }

    private boolean mShowRefreshContainer = true;
    public void showRefreshText(boolean open){
        // When false, the header is hidden and the show* wrappers below stop updating its text;
        // when true, the pull prompt is set on the container directly.
        mShowRefreshContainer = open;
        if(mShowRefreshContainer ){
            mListContainer.showTryToRefresh();
        }else {
            mListContainer.getRefreshHeader().setVisibility(INVISIBLE);
        }
        onPulling(0);
    }

    public void onPulling(int newScrollY){
        mListContainer.onPulling(newScrollY);
    }

    public void showTryToRefresh(){
        if(mShowRefreshContainer)
        mListContainer.showTryToRefresh();
    }
    public void showPrepareRefresh(){
        if(mShowRefreshContainer)
        mListContainer.showPrepareRefresh();
    }
    public void showRefreshing(){
        if(mShowRefreshContainer)
        mListContainer.showRefreshing();
    }

    private MotionEvent mousedownEvent = null;

    protected int getRefreshContainerHeight(){
        return mListContainer.getRefreshContainerHeight();
    }

    protected boolean canPulled(int scrollY){
        // The comparison is strict: with height 80, scrollY -81 qualifies, but -80 (the resting
        // point while refreshing) does not.
        return scrollY < -getRefreshContainerHeight();
    }

    public Observable<Integer> getObservable(){
        return mObservable;
    }

    public void resetPosition(){
        // Only a refreshing list is moved; in any other state the call has no effect, so a pull in
        // progress is left alone.
        if(currentStatus == STATUS_REFRESHING) {
            mListContainer.smoothScrollTo(0, 0);
            currentStatus = STATUS_REFRESH_FINISHED;
            mObservable.onNext(STATUS_REFRESH_FINISHED);
        }
    }

    @Nullable
    protected abstract TopBar initTopbar();
    protected abstract ListContainer initListContainer();
    protected abstract View initBottomView();

    protected ListView getListView(){
        return mListContainer.getListView();
    }

    public TopBar getTopBar() {
        return this.mTopBar;
    }
}
