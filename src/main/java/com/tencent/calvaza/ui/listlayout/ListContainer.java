/*
 * Stacks a refresh header above a list area that subclasses supply, and scrolls itself with a
 * Scroller so that a negative scroll Y pulls the header into view. The constructors first build
 * the main container and its ListView through the abstract hooks, then add the header, then the
 * main container. onMeasure lifts the header by its own measured height through a negative top
 * margin, so it sits just above the visible area. Callers such as ListLayout drive the scrolling
 * and call the show* methods to update the header text and progress bar.
 */
package com.tencent.calvaza.ui.listlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.tencent.calvaza.eink.R;

/**
 * 容器类，需要实现获取列表本身及下拉刷新view
 */
public abstract class ListContainer extends FrameLayout {

    private ListView mListView;
    private View mRefreshHeader;    //下拉刷新时显示

    /**
     * Holds the scroll target: the smoothScroll methods start from its final position, not from
     * getScrollY().
     */
    private Scroller mScroller;
    private TextView refreshTextView;
    private ProgressBar refreshBar;
    private RelativeLayout mMainContainer;

    public ListContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListContainer(Context context) {
        super(context);
        init();
    }

    private void init(){
        // These hooks run from the superclass constructor, before a subclass's own field
        // initializers have run, so implementations cannot use subclass fields. The main container
        // is built first because initListView receives it.
        mMainContainer = initMainContainer(getContext());
        mListView = initListView(mMainContainer);

        FrameLayout.LayoutParams mainContainerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );


        mRefreshHeader = initRefreshContainer(getContext());
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                200
        );
        mRefreshHeader.setLayoutParams(headerLayoutParams);
        // The int argument is the child index, and MATCH_PARENT's value of -1 appends the child.
        // The header keeps the 200-pixel-high params set above, which FrameLayout converts to its
        // own LayoutParams, so the cast in onMeasure holds.
        addView(mRefreshHeader, LayoutParams.MATCH_PARENT);
        // Because it is added after the header, the main container draws on top of it.
        addView(mMainContainer, mainContainerLayoutParams);
        mScroller = new Scroller(getContext());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mRefreshHeader != null){
            LayoutParams params = (LayoutParams) mRefreshHeader.getLayoutParams();
            params.gravity = Gravity.TOP;
            // With a header measured at 200 pixels the margin becomes -200, so the header is seen
            // only once the container scrolls to a negative Y.
            params.topMargin = -mRefreshHeader.getMeasuredHeight();
        }
    }

    public void show(){
        mRefreshHeader.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }

    public void hide(){
        mRefreshHeader.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    public void smoothScrollTo(int destX, int destY){
        smoothScrollTo(destX, destY, 450);
    }

    public void smoothScrollTo(int destX, int destY, int duration){
        // Deltas are taken from the Scroller's final position. If the last target was Y -80,
        // smoothScrollTo(0, -120) starts a scroll with dy -40.
        smoothScrollBy(destX - mScroller.getFinalX(), destY - mScroller.getFinalY(), duration);
    }

    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(dx, dy, 450);
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        // The redraw this requests is what calls computeScroll, which steps the animation.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller has frames left, each redraw moves to its current position and asks
        // for another redraw, until the duration (450 ms by default) runs out.
        if(mScroller.computeScrollOffset()){
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }

    public View getMainContainer(){return mMainContainer;}

    public ListView getListView(){return mListView;}

    public View getRefreshHeader(){
        return  mRefreshHeader;
    }

    public View initRefreshContainer(Context context){
        // refreshTextView and refreshBar are assigned only here, so the show* methods below depend
        // on this implementation having run.
        RelativeLayout refreshHeader = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.list_refresh, null);
        refreshTextView = (TextView) refreshHeader.findViewById(R.id.review_refresh);
        refreshTextView.setText(" ");
        refreshBar = (ProgressBar) refreshHeader.findViewById(R.id.review_sync);
        return refreshHeader;
    }

    public void showRefreshing(){
        refreshTextView.setText(getContext().getResources().getString(R.string.list_sync));
        refreshBar.setVisibility(View.VISIBLE);
    }

    public void showTryToRefresh(){
        refreshTextView.setText(getContext().getResources().getString(R.string.list_pull_to_sync));
        refreshBar.setVisibility(View.GONE);
    }

    public void showPrepareRefresh(){
        refreshTextView.setText(getContext().getResources().getString(R.string.list_release_to_sync));
        refreshBar.setVisibility(View.GONE);
    }

    /**
     * Empty hook for subclasses; ListLayout calls it with the scroll Y it is moving the container
     * to.
     */
    public void onPulling(int newContainerHeight){};

    /**
     * ListLayout uses this pixel count both as the pull threshold and as the resting scroll while
     * refreshing; it differs from the 200-pixel header height.
     */
    public int getRefreshContainerHeight(){
        return 80;
    }

    protected abstract RelativeLayout initMainContainer(Context context);

    protected abstract ListView initListView(RelativeLayout container);
}
