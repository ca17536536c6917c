/*
 * Extends QMUI's nested-scroll bottom RecyclerView with a caller-set minimum fling velocity, a
 * scroll interpolator, an optional draggable scroll bar and shortened long vertical smooth
 * scrolls. Both smoothScrollBy and smoothScrollYBy pass on the stored interpolator. For durations
 * over 3000 ms, smoothScrollYBy reaches RecyclerView's private mViewFlinger by reflection and
 * caches the flinger and its method. It then runs the scroll at one eighth of the duration, and
 * calls the superclass if reflection fails.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedBottomRecyclerView;
import com.qmuiteam.qmui.recyclerView.QMUIRVDraggableScrollBar;
import com.tencent.calvaza.ui.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WRRecyclerView extends QMUIContinuousNestedBottomRecyclerView {
    /**
     * 0 means unset, so the superclass value is used.
     */
    private int minFlingVelocity = 0;
    /**
     * Passed to every smooth scroll this view starts. It is null until setInterpolator is called.
     */
    private Interpolator interpolator;

    @Override
    public int getMinFlingVelocity() {
        if (minFlingVelocity != 0) {
            return minFlingVelocity;
        }
        return super.getMinFlingVelocity();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setMinFlingVelocity(int velocity) {
        minFlingVelocity = velocity;
    }

    public void setNeedsShowScrollBar() {
        // Each call creates and attaches a new scroll bar drawn with the reading scroller
        // drawable.
        QMUIRVDraggableScrollBar qmuirvDraggableScrollBar = new QMUIRVDraggableScrollBar(0, 0, 0);
        qmuirvDraggableScrollBar.setScrollBarDrawable(ContextCompat.getDrawable(getContext(), R.drawable.eink_s_reading_scroller));
        qmuirvDraggableScrollBar.attachToRecyclerView(this);
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        super.smoothScrollBy(dx, dy, interpolator);
    }

    /**
     * 长时间滚动时通过反射直接调用ViewFlinger的smoothScrollBy方法，传入缩短后的时长和自定义的interpolator
     */
    private Object superViewFlinger;
    private Method viewFlingerSmoothScrollByMethod;

    @Override
    public void smoothScrollYBy(int dy, int duration) {
        if (duration > 3000) {
            // Starts a non-touch vertical nested scroll before the reflected flinger call.
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH);
            try {
                if (superViewFlinger != null && viewFlingerSmoothScrollByMethod != null) {
                    // Example: dy 5000 with a duration of 8000 ms scrolls in 1000 ms.
                    viewFlingerSmoothScrollByMethod.invoke(superViewFlinger, 0, dy, duration / 8, interpolator);
                } else {
                    // On the first long scroll, the field and the four-argument smoothScrollBy are
                    // looked up and both are cached for later calls.
                    Field superViewFlingerField = RecyclerView.class.getDeclaredField("mViewFlinger");
                    superViewFlingerField.setAccessible(true);
                    superViewFlinger = superViewFlingerField.get(this);
                    Class superViewFlingerClass = superViewFlinger.getClass();
                    viewFlingerSmoothScrollByMethod = superViewFlingerClass.getDeclaredMethod("smoothScrollBy",
                        new Class[]{Integer.TYPE, Integer.TYPE, int.class, Interpolator.class});
                    viewFlingerSmoothScrollByMethod.setAccessible(true);
                    viewFlingerSmoothScrollByMethod.invoke(superViewFlinger, 0, dy, duration / 8, interpolator);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any reflection failure the normal smooth scroll runs with the full,
                // unshortened duration.
                super.smoothScrollYBy(dy, duration);
            }
        } else {
            super.smoothScrollYBy(dy, duration);
        }
    }

    public WRRecyclerView(Context context) {
        super(context);
    }

    public WRRecyclerView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WRRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Click callback typed to the adapter's ViewHolder subclass.
     */
    public static interface OnItemClickListener<VH extends RecyclerView.ViewHolder>{

        void onItemClick(VH item);
    }
}
