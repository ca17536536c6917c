/*
 * Abstract FrameLayout that stacks a pull-to-refresh header above a list area and scrolls itself
 * to reveal the header. Subclasses build the main container and its ListView; the base class
 * inflates the header, adds it first and the main container over it, and pushes the header above
 * the top edge in onMeasure. A Scroller drives animated scrolling through computeScroll, and the
 * show* methods switch the header's text and progress bar between its pull, release and refreshing
 * states.
 */
package com.tencent.calvaza.ui.layout;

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

import com.tencent.calvaza.ui.R;

public abstract class ListContainer extends FrameLayout {

  private RelativeLayout mMainContainer;
  private ListView mListView;
  private Scroller mScroller;
  private View mRefreshHeader;
  private TextView refreshTextView;
  private ProgressBar refreshBar;



  public ListContainer(Context context) {
    super(context);
    init();
  }

  public ListContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ListContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Runs from every constructor, so overrides of initMainContainer, initListView and
   * initRefreshContainer execute before subclass fields are assigned.
   */
  private void init() {
    mMainContainer = initMainContainer(getContext());
    mListView = initListView(mMainContainer);
    FrameLayout.LayoutParams matchParent = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    //下拉刷新视图

    mRefreshHeader = initRefreshContainer(getContext());

    // Fixed 200 px height for the header; onMeasure hides it by a negative top margin of its
    // measured height.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 200);
    mRefreshHeader.setLayoutParams(layoutParams);

    // The header is added before the main container, so the container draws over it.
    addView(mRefreshHeader, -1);

    addView(mMainContainer, matchParent);

    mScroller = new Scroller(getContext());
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The margin set here is read when FrameLayout lays out children right after measuring,
    // placing the header fully above the top edge until the view scrolls by a negative y.
    if (mRefreshHeader != null) {
      FrameLayout.LayoutParams layoutParams = (LayoutParams) mRefreshHeader.getLayoutParams();
      layoutParams.gravity = Gravity.TOP;
      layoutParams.topMargin = -mRefreshHeader.getMeasuredHeight();
    }
  }

  public void computeScroll() {
    // Each frame applies the Scroller's position and invalidates again, repeating until the
    // animation finishes.
    if (mScroller.computeScrollOffset()) {
      scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
      invalidate();
    }
    super.computeScroll();
  }

  public int getRefreshContainerHeight() {
    // A fixed value, not derived from the header's 200 px layout height.
    return 80;
  }

  protected abstract ListView initListView(RelativeLayout mainContainer);

  protected abstract RelativeLayout initMainContainer(Context context);

  public View getRefreshHeader() {
    return mRefreshHeader;
  }

  public ListView getListView() {
    return mListView;
  }

  /**
   * Only the header and list change visibility; the main container stays as it was.
   */
  public void hide() {
    mRefreshHeader.setVisibility(GONE);
    mListView.setVisibility(GONE);
  }

  public View initRefreshContainer(Context context) {
    // Inflating with a null root drops the layout's own root parameters, which init then replaces;
    // the text and progress views found here are what the show* methods update.
    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_refresh, null);

    refreshTextView = (TextView) layout.findViewById(R.id.review_refresh);
    refreshTextView.setText(" ");
    refreshBar = (ProgressBar) layout.findViewById(R.id.review_sync);
    return layout;
  }

  public View getMainContainer() {
    return mMainContainer;
  }

  /**
   * Empty hook for subclasses to react to pull distance.
   */
  public void onPulling(int distanceY) {
  }


  public void show() {
    mRefreshHeader.setVisibility(VISIBLE);
    mListView.setVisibility(VISIBLE);

  }

  public void showPrepareRefresh() {
    refreshTextView.setText(getContext().getResources().getString(R.string.list_release_to_sync));
    refreshBar.setVisibility(GONE);

  }

  public void showRefreshing() {
    refreshTextView.setText(getContext().getResources().getString(R.string.list_sync));
    refreshBar.setVisibility(VISIBLE);
  }

  public void showTryToRefresh() {
    refreshTextView.setText(getContext().getResources().getString(R.string.list_pull_to_sync));
    refreshBar.setVisibility(GONE);
  }

  public void smoothScrollBy(int dx, int dy) {
    smoothScrollBy(dx, dy, 450);
  }

  public void smoothScrollTo(int fx, int fy) {
    smoothScrollTo(fx, fy, 450);
  }

  public void smoothScrollBy(int dx, int dy, int dutation) {
    // Starts from the Scroller's final position rather than the current scroll, so chained calls
    // add to the previous target; e.g. two calls with dy -100 end at -200.
    mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, dutation);
    invalidate();
  }

  public void smoothScrollTo(int fx, int fy, int duration) {
    // Deltas are measured from the last target: final y 0 and fy -200 give dy -200 over the given
    // milliseconds.
    int dx = fx - mScroller.getFinalX();
    int dy = fy - mScroller.getFinalY();
    smoothScrollBy(dx, dy, duration);
  }
}
