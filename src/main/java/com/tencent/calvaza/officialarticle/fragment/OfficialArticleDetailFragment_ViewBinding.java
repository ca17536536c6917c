/*
 * Binds the fragment's three view fields by id from the inflated layout, failing with a message
 * that names the field when a view is missing or has the wrong type. unbind later clears those
 * fields.
 */
package com.tencent.calvaza.officialarticle.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public class OfficialArticleDetailFragment_ViewBinding implements Unbinder {
    private OfficialArticleDetailFragment target;

    /**
     * This constructor is reached through ButterKnife.bind(this, view) in the fragment's
     * onCreateView, so it runs on the UI thread right after inflation.
     */
    @UiThread
    public OfficialArticleDetailFragment_ViewBinding(OfficialArticleDetailFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", TopBar.class);
        target.mOfficialArticleWebViewWrapper = Utils.findRequiredViewAsType(source, R.id.official_article_webview_wrapper, "field 'mOfficialArticleWebViewWrapper'", ViewGroup.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        OfficialArticleDetailFragment target = this.target;
        // target is cleared by the first call, so a second unbind throws instead of nulling fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the views.
        target.mTopBar = null;
        target.mOfficialArticleWebViewWrapper = null;
        target.mEmptyView = null;
    }
}
