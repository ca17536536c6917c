/*
 * Binds six views from a WRShadowAdjustFragment layout to the fragment's fields and clears them
 * again. The constructor looks each view up by id in the given root view, and unbind() nulls the
 * same six fields. Bind before use and unbind once.
 */
package com.tencent.calvaza.ui.base;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;

public class WRShadowAdjustFragment_ViewBinding implements Unbinder {
    private WRShadowAdjustFragment target;

    @UiThread
    public WRShadowAdjustFragment_ViewBinding(WRShadowAdjustFragment target, View source) {
        this.target = target;

        target.mTestLayout = Utils.findRequiredViewAsType(source, R.id.test, "field 'mTestLayout'", QMUILinearLayout.class);
        target.mAlphaSeekBar = Utils.findRequiredViewAsType(source, R.id.test_seekbar_alpha, "field 'mAlphaSeekBar'", SeekBar.class);
        target.mElevationSeekBar = Utils.findRequiredViewAsType(source, R.id.test_seekbar_elevation, "field 'mElevationSeekBar'", SeekBar.class);
        target.mAlphaTv = Utils.findRequiredViewAsType(source, R.id.alpha_tv, "field 'mAlphaTv'", TextView.class);
        target.mElevationTv = Utils.findRequiredViewAsType(source, R.id.elevation_tv, "field 'mElevationTv'", TextView.class);
        target.mHideRadiusGroup = Utils.findRequiredViewAsType(source, R.id.hide_radius_group, "field 'mHideRadiusGroup'", RadioGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WRShadowAdjustFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind() fails with the exception
        // above instead of running twice.
        this.target = null;

        // Nulling the fields leaves the fragment with no references to these views.
        target.mTestLayout = null;
        target.mAlphaSeekBar = null;
        target.mElevationSeekBar = null;
        target.mAlphaTv = null;
        target.mElevationTv = null;
        target.mHideRadiusGroup = null;
    }
}
