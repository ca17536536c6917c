// Stand-in for QMUI's QMUIAlphaViewHelper (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.alpha;

import android.view.View;

/** Fades a view while it is pressed or disabled. */
public class QMUIAlphaViewHelper {
    private final java.lang.ref.WeakReference<View> mTarget;
    private boolean mChangeAlphaWhenPress = true;
    private boolean mChangeAlphaWhenDisable = true;
    private final float mNormalAlpha = 1f;
    private final float mPressedAlpha;
    private final float mDisabledAlpha;

    /**
     * This stub fixes both the pressed and the disabled alpha at 0.5, while QMUI's helper reads
     * them from the theme attributes qmui_alpha_pressed and qmui_alpha_disabled.
     */
    public QMUIAlphaViewHelper(View target) { this(target, 0.5f, 0.5f); }

    public QMUIAlphaViewHelper(View target, float pressedAlpha, float disabledAlpha) {
        mTarget = new java.lang.ref.WeakReference<>(target);
        mPressedAlpha = pressedAlpha;
        mDisabledAlpha = disabledAlpha;
    }

    public void onPressedChanged(View current, boolean pressed) {
        View target = mTarget.get();
        if (target == null) return;
        if (current.isEnabled()) {
            target.setAlpha(mChangeAlphaWhenPress && pressed && current.isClickable() ? mPressedAlpha : mNormalAlpha);
        } else if (mChangeAlphaWhenDisable) {
            target.setAlpha(mDisabledAlpha);
        }
    }

    public void onEnabledChanged(View current, boolean enabled) {
        View target = mTarget.get();
        if (target == null) return;
        float alphaForIsEnable = mChangeAlphaWhenDisable ? (enabled ? mNormalAlpha : mDisabledAlpha) : mNormalAlpha;
        if (current != target && target.isEnabled() != enabled) target.setEnabled(enabled);
        target.setAlpha(alphaForIsEnable);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) { mChangeAlphaWhenPress = changeAlphaWhenPress; }
    public boolean getChangeAlphaWhenPress() { return mChangeAlphaWhenPress; }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        mChangeAlphaWhenDisable = changeAlphaWhenDisable;
        View target = mTarget.get();
        if (target != null) onEnabledChanged(target, target.isEnabled());
    }

    // Short names some callers use for the same calls.
    public void a(boolean changeAlphaWhenDisable) { setChangeAlphaWhenDisable(changeAlphaWhenDisable); }
    public void b(boolean changeAlphaWhenPress) { setChangeAlphaWhenPress(changeAlphaWhenPress); }
    public void a(View current, boolean enabled) { onEnabledChanged(current, enabled); }
    public void b(View current, boolean pressed) { onPressedChanged(current, pressed); }
    public void i(View current, boolean pressed) { onPressedChanged(current, pressed); }
    public void j(View current, boolean enabled) { onEnabledChanged(current, enabled); }
}
