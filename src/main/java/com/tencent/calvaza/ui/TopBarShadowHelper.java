/*
 * Sets the top bar's divider, shadow and, when asked, background alpha from how far a scrollable
 * view has scrolled. A static init creates the helper, stores the top bar behind a weak reference
 * and adds a listener that fits the view's type: WRListView, RecyclerView,
 * QMUIObservableScrollView or QMUIContinuousNestedScrollLayout. Any other view gets no listener.
 * Each listener turns its own scroll data into an offset and passes it, with two pixel offsets
 * read from resources, to the top bar's compute methods; in some cases it sets a fixed alpha of 0
 * or 255 instead. The first three listeners share commonHandle for the missing-bar and at-top
 * cases, while the nested-layout listener makes its own checks and also switches a bottom panel's
 * tab shadow.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout;
import com.qmuiteam.qmui.widget.QMUIObservableScrollView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.storyFeed.view.BaseReviewDetailBottomPanel;
import com.tencent.calvaza.ui.base.WRListView;
import com.tencent.calvaza.util.WRUIUtil;

import java.lang.ref.WeakReference;

public class TopBarShadowHelper {
    /**
     * This is the listeners' only way to reach the top bar. While it is null or cleared, every
     * handler returns without changing anything. Because it is weak, it does not keep the top bar
     * reachable from the scroll view's listeners.
     */
    WeakReference<TopBarAlphaInf> mTopBarWeakReference;

    /**
     * These pixel offsets come from dimension resources and are passed unchanged to every
     * computeAndSet call. The nested-layout listener also compares scrollRange with the target
     * offset to decide whether the fade carries on into the bottom view.
     */
    int mTopbarAlphaBeginOffset;
    int mTopbarAlphaTargetOffset;

    /**
     * The constructor is private, so instances only come from init, which sets the weak reference
     * before any listener is attached.
     */
    private TopBarShadowHelper(Context context) {
        mTopbarAlphaBeginOffset = context.getResources().getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset);
        mTopbarAlphaTargetOffset = context.getResources().getDimensionPixelSize(R.dimen.topbar_seperator_alpha_target_offset);
    }

    public void handle(View scrollableView){
        handle(scrollableView, false);
    }

    private void handle(View scrollableView, final boolean changeBgAlpha){
        handle(scrollableView, changeBgAlpha, true);
    }

    /**
     * The listener is chosen by the view's runtime type, and WRListView is checked first. A view
     * that matches none of the four types gets no listener, and the top bar keeps its current
     * alphas.
     */
    private void handle(View scrollableView, final boolean changeBgAlpha,
                        final boolean scrollEnable) {
        if(scrollableView instanceof WRListView) {
            ((WRListView) scrollableView).setTopBarShadowHandlerListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (commonHandle(view, changeBgAlpha)){
                        return;
                    }
                    View child = view.getChildAt(0);
                    TopBarAlphaInf obj = mTopBarWeakReference.get();
                    // The offset is only exact while adapter position 0 is the first child; for
                    // example, a first row with top -30 gives scrollY 30. Once that row has
                    // scrolled off, the bar is made fully opaque.
                    if(child != null && view.getPositionForView(child) == 0){
                        /**
                         * 1、第一个child是0，表示可以被看到了
                         * 2、child.getTop()，表示0距离第一屏幕的长度(负数)
                         */
                        int scrollY = -child.getTop();
                        obj.computeAndSetDividerAndShadowAlpha(scrollY, mTopbarAlphaBeginOffset, mTopbarAlphaTargetOffset);
                        if (changeBgAlpha) {
                            obj.computeAndSetBackgroundAlpha(scrollY, mTopbarAlphaBeginOffset, mTopbarAlphaTargetOffset);
                        }
                    }else{
                        obj.setDividerAndShadowAlpha(255);
                        if(changeBgAlpha) {
                            obj.setBackgroundAlpha(255);
                        }
                    }
                }
            });
        }else if (scrollableView instanceof RecyclerView) {
            ((RecyclerView) scrollableView).addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (commonHandle(recyclerView, changeBgAlpha)){
                        return;
                    }
                    // Position 0 is looked up directly, so a null child means the first item is
                    // off screen and the bar goes fully opaque.
                    View child = recyclerView.getLayoutManager().findViewByPosition(0);
                    TopBarAlphaInf obj = mTopBarWeakReference.get();
                    if (child != null) {
                        // Adding paddingTop makes the rest position read 0. With padding 16, the
                        // first item rests at top 16, which gives 0; after a 20px scroll its top
                        // is -4, which gives 20.
                        obj.computeAndSetDividerAndShadowAlpha(-child.getTop() + recyclerView.getPaddingTop(),
                                mTopbarAlphaBeginOffset, mTopbarAlphaTargetOffset);
                        if (changeBgAlpha) {
                            obj.computeAndSetBackgroundAlpha(-child.getTop() + recyclerView.getPaddingTop(),
                                    mTopbarAlphaBeginOffset, mTopbarAlphaTargetOffset);
                        }
                    } else {
                        obj.setDividerAndShadowAlpha(255);
                        if (changeBgAlpha) {
                            obj.setBackgroundAlpha(255);
                        }
                    }

                }
            });
        }else if(scrollableView instanceof QMUIObservableScrollView){
            ((QMUIObservableScrollView) scrollableView).addOnScrollChangedListener(new QMUIObservableScrollView.a_2() {
                @Override
                public void onScrollChanged(QMUIObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                    if (commonHandle(scrollableView, changeBgAlpha)){
                        return;
                    }
                    TopBarAlphaInf obj = mTopBarWeakReference.get();
                    // The raw vertical scroll t is used as the offset. This branch changes
                    // background alpha only through the 0 that commonHandle sets at the top.
                    obj.computeAndSetDividerAndShadowAlpha(t, mTopbarAlphaBeginOffset, mTopbarAlphaTargetOffset);
                }
            });
        }else if(scrollableView instanceof QMUIContinuousNestedScrollLayout){
            QMUIContinuousNestedScrollLayout nl = (QMUIContinuousNestedScrollLayout) scrollableView;
            nl.addOnScrollListener(new QMUIContinuousNestedScrollLayout.OnScrollListener() {
                @Override
                public void onScroll(QMUIContinuousNestedScrollLayout layout, int scrollY, int scrollRange, int bottomScrollY, int bottomScrollRange, int oldScrollY, int oldBottomScrollY) {
                    // This listener skips commonHandle, so there is no canScrollVertically check
                    // and no elevation reset. The rest position is found instead by both scroll
                    // offsets being 0.
                    if(mTopBarWeakReference == null){
                        return;
                    }
                    TopBarAlphaInf obj = mTopBarWeakReference.get();
                    if(obj == null){
                        return;
                    }
                    // Only a BaseReviewDetailBottomPanel bottom view takes part in tab-shadow
                    // switching; any other bottom view leaves this null.
                    BaseReviewDetailBottomPanel bottomTopPanel = nl.getBottomView() instanceof BaseReviewDetailBottomPanel ?
                            (BaseReviewDetailBottomPanel)nl.getBottomView() : null;
                    // The cases are checked in this order: both parts at rest, top part still
                    // scrolling, top part done and bottom still scrolling, both at their end.
                    // Every case except the last turns the panel's tab shadow off.
                    if(scrollY == 0 && bottomScrollY == 0){
                        obj.setDividerAndShadowAlpha(0);
                        if (changeBgAlpha) {
                            obj.setBackgroundAlpha(0);
                        }
                        if(bottomTopPanel != null){
                            bottomTopPanel.setTabShadow(false);
                        }
                    }else if(scrollY < scrollRange){
                        compute(obj, scrollY);
                        if(bottomTopPanel != null){
                            bottomTopPanel.setTabShadow(false);
                        }
                    }else if(bottomScrollY < bottomScrollRange){
                        // When the top part is shorter than the target offset, the fade is not
                        // finished, so it continues on the summed offset; for example, scrollRange
                        // 40 plus bottomScrollY 30 gives 70. Otherwise the fade is already
                        // complete and the bar stays opaque.
                        if(scrollRange < mTopbarAlphaTargetOffset) {
                            compute(obj, scrollRange + bottomScrollY);
                        }else{
                            obj.setDividerAndShadowAlpha(255);
                            if (changeBgAlpha) {
                                obj.setBackgroundAlpha(255);
                            }
                        }
                        if(bottomTopPanel != null){
                            bottomTopPanel.setTabShadow(false);
                        }
                    }else{
                        // Both parts are fully scrolled. With no visible panel, the bar is simply
                        // opaque. With a visible panel, the background goes opaque and the shadow
                        // sits on the bar, or, when the panel's content height equals
                        // MATCH_PARENT, on the panel's tab while the bar's shadow is cleared.
                        if(bottomTopPanel == null || bottomTopPanel.getVisibility() == View.GONE) {
                            obj.setDividerAndShadowAlpha(255);
                            if (changeBgAlpha) {
                                obj.setBackgroundAlpha(255);
                            }
                        }else{
                            if(changeBgAlpha) {
                                obj.setBackgroundAlpha(255);
                            }
                            if (bottomTopPanel.getContentHeight() != RecyclerView.LayoutParams.MATCH_PARENT){
                                bottomTopPanel.setTabShadow(false);
                                obj.setDividerAndShadowAlpha(255);
                            }else {
                                bottomTopPanel.setTabShadow(true);
                                obj.setDividerAndShadowAlpha(0);
                            }
                        }
                    }
                }

                @Override
                public void onScrollStateChange(QMUIContinuousNestedScrollLayout layout, int newScrollState, boolean canScroll) {

                }

                private void compute(TopBarAlphaInf obj, int scrollY) {
                    obj.computeAndSetDividerAndShadowAlpha(scrollY, mTopbarAlphaBeginOffset, mTopbarAlphaTargetOffset);
                    if (changeBgAlpha) {
                        obj.computeAndSetBackgroundAlpha(scrollY, mTopbarAlphaBeginOffset, mTopbarAlphaTargetOffset);
                    }
                }
            });
        }
    }

    /**
     * Returns true when the caller should stop: the bar reference is null or cleared, or the view
     * cannot scroll up any more because it is at its top. In that last case divider and shadow,
     * plus background when requested, are set to 0. Otherwise it restores the standard elevation
     * on a QMUIRelativeLayout bar, writing it only when it differs, and returns false.
     */
    final boolean commonHandle(View scrollableView, boolean changeBgAlpha){
        if(mTopBarWeakReference == null){
            return true;
        }
        TopBarAlphaInf obj = mTopBarWeakReference.get();
        if(obj == null){
            return true;
        }
        if(!ViewCompat.canScrollVertically(scrollableView, -1)){
            obj.setDividerAndShadowAlpha(0);
            if(changeBgAlpha) {
                obj.setBackgroundAlpha(0);
            }
            return true;
        }
        if(obj instanceof QMUIRelativeLayout) {
            if (((QMUIRelativeLayout) obj).getShadowElevation() != WRUIUtil.ShadowTools.SHADOW_ELEVATION) {
                ((QMUIRelativeLayout) obj).setShadowElevation(WRUIUtil.ShadowTools.SHADOW_ELEVATION);
            }
        }
        return false;
    }

    public static TopBarShadowHelper init(Context context, TopBarAlphaInf obj, View scrollableView){
        return init(context, obj, scrollableView, true);
    }

    public static TopBarShadowHelper init(Context context, TopBarAlphaInf obj, View scrollableView, boolean changeBgAlpha){
        return init(context, obj, scrollableView, false, changeBgAlpha);
    }

    /**
     * Builds the helper, sets its reference before attaching listeners, and returns it. Callers
     * need not keep the helper, because the anonymous listeners hold it.
     */
    public static TopBarShadowHelper init(Context context, TopBarAlphaInf obj, View scrollableView, boolean changeBgAlpha, boolean scrollEnable) {
        TopBarShadowHelper helper = new TopBarShadowHelper(context);
        helper.mTopBarWeakReference = new WeakReference<>(obj);
        helper.handle(scrollableView, changeBgAlpha, scrollEnable);
        return helper;
    }
}
