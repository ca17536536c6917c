/*
 * Fixed-height pull-to-exit footer. It inflates its layout into itself and binds the hint text and
 * arrow with ButterKnife; changePullStatus flips the hint and the arrow whenever the pulled state
 * changes.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.eink.R;

public class ReaderFootBar extends FrameLayout {
    @BindView(R.id.pull_exit_description)
    TextView mDescTv;

    @BindView(R.id.pull_exit_arrow)
    AppCompatImageView mArrowIv;

    private boolean mIsPulled;
    /**
     * Index 0 is shown while not pulled, index 1 once pulled.
     */
    private final int[] mExitStringResId = {R.string.pull_to_exit, R.string.release_to_exit};

    public ReaderFootBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_exit, this);
        ButterKnife.bind(this);
    }

    private void updateDespText() {
        mDescTv.setText(mIsPulled ? mExitStringResId[1] : mExitStringResId[0]);
    }

    private void animationPullArrow(boolean isPulled) {
        // Turns the arrow about its own center, 0 to 180 degrees when pulled and 180 back to 0
        // when released.
        Animation anim = new RotateAnimation(isPulled ? 0f : 180f, isPulled ? 180f : 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(200);
        // Keeps the end angle after the 200 ms run instead of snapping back.
        anim.setFillAfter(true);
        mArrowIv.startAnimation(anim);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly 60 dp whatever the parent offers; width is measured as usual.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(QMUIDisplayHelper.dp2px(getContext(), 60), MeasureSpec.EXACTLY));
    }

    public void changePullStatus(boolean isPulled, boolean needAnim) {
        // Repeated calls with the same state do nothing, so an ongoing drag does not restart the
        // animation.
        if (mIsPulled != isPulled) {
            mIsPulled = isPulled;
            updateDespText();
            if (needAnim) {
                animationPullArrow(isPulled);
            } else {
                // Drops any rotation kept by fillAfter at once.
                mArrowIv.clearAnimation();
            }
        }
    }
}
