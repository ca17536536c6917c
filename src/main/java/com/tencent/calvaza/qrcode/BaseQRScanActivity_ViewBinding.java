/*
 * ButterKnife-style binder for BaseQRScanActivity: it finds the surface, top bar and two text
 * views by id and assigns them into the activity's protected fields, and unbind() clears them
 * again.
 */
package com.tencent.calvaza.qrcode;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.TopBar;

public class BaseQRScanActivity_ViewBinding implements Unbinder {
    private BaseQRScanActivity target;

    @UiThread
    public BaseQRScanActivity_ViewBinding(BaseQRScanActivity target) {
        // With no source view given, lookups search the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BaseQRScanActivity_ViewBinding(BaseQRScanActivity target, View source) {
        this.target = target;

        // Each lookup fails with a message naming the field if the id is missing or the view has
        // the wrong type.
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview_view, "field 'mSurfaceView'", SurfaceView.class);
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", TopBar.class);
        target.mUrlAddressTv = Utils.findRequiredViewAsType(source, R.id.url_address, "field 'mUrlAddressTv'", TextView.class);
        target.mMoreInfoTv = Utils.findRequiredViewAsType(source, R.id.more_tip, "field 'mMoreInfoTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseQRScanActivity target = this.target;
        // A second unbind() throws; the target reference is cleared before the fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSurfaceView = null;
        target.mTopBar = null;
        target.mUrlAddressTv = null;
        target.mMoreInfoTv = null;
    }
}
