package com.tencent.calvaza.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.calvaza.ui.imageview.GestureImageView;

/**
 * A pager of zoomable pictures: while the picture on screen is zoomed in, touches go to the
 * picture (to pan it) and the pager does not turn; at the fitted size the pager swipes as usual.
 * Errors a ViewPager can throw on multi-touch are swallowed.
 */
public class ImageViewPager extends ViewPager {
    private static final float ZOOM_EPSILON = 0.01f;

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean currentImageZoomed() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof ImagePagerAdapterInterface) {
            GestureImageView image = ((ImagePagerAdapterInterface) adapter).getGestureImageView();
            return image != null && image.getScale() > 1f + ZOOM_EPSILON;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (currentImageZoomed()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index out of range during a pinch
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
