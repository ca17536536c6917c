/*
 * Drives a one-second flash on a list item: startFlashing stamps the start time and builds an
 * animator whose listener pulls each alpha from next(), while stopFlashing ends it early. The
 * mIsAnimating flag is shared by all three methods.
 */
package com.tencent.calvaza.lecture.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.a_2;

import com.qmuiteam.qmui.d.r;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.UIGlobal;

/**
 * 可进行闪动的列表项视图
 */
public class LectureItemContentBaseView extends QMUILinearLayout {

    private static final int FLASH_DURATION = 1000;
    private Animator mAnimator;
    private long mStartMS;
    private boolean mIsAnimating = false;
    /**
     * Read once when the view is constructed, so later changes to UIGlobal.sElevationCircle do not
     * reach existing views.
     */
    private boolean mIsCircle = UIGlobal.sElevationCircle;

    public LectureItemContentBaseView(Context context) {
        this(context, null);
    }

    public LectureItemContentBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Animator startFlashing() {
        mIsAnimating = true;
        mStartMS = System.currentTimeMillis();
        // The animator receives six tenths of FLASH_DURATION, 600 ms, while next() measures
        // elapsed time against the full 1000 ms.
        int[] colors = new int[]{0, 0x1A, 0};
        mAnimator = r.a(this, a_2.o(getContext(), R.color.config_color_blue), colors, FLASH_DURATION * 6 / 10, new r.OverLayListener() {

            @Override
            public float next() {
                return LectureItemContentBaseView.this.next();
            }
        });
        return mAnimator;
    }

    public float next() {
        if (!mIsAnimating) {
            return mNormalAlpha;
        }
        long dt = System.currentTimeMillis() - mStartMS;
        // Past one second the flash ends by itself, so later calls return the normal alpha even
        // without stopFlashing.
        if (dt >= FLASH_DURATION) {
            mIsAnimating = false;
            return mNormalAlpha;
        }
        final float percent = dt * 1.0f / FLASH_DURATION ;
        final float dv = (mTopAlpha - mNormalAlpha);

        // With normal 0 and top 1, the cosine curve starts at 1 and fades (about 0.71 at 500 ms),
        // while the sine curve rises from 0 to 1 at 500 ms and falls back to 0.
        if (!mIsCircle) {
            return (float) (mNormalAlpha + dv * Math.cos(percent * Math.PI / 2));
        } else {
            return (float) (mNormalAlpha + dv * Math.sin(percent * Math.PI));
        }
    }


    private float mNormalAlpha = 0;
    private float mTopAlpha = 1f;


    public void stopFlashing() {
        mIsAnimating = false;
        r.c(mAnimator);
        mAnimator = null;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }


}
