/*
 * Binds the three views of OfficialArticleListFragment: the constructor looks up each view by id
 * in the inflated view and assigns it to the fragment's field, and unbind clears the fields again.
 * A second unbind throws, since the target is dropped on the first.
 */
package com.tencent.calvaza.officialarticle.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.emptyView.EmptyView;

public class OfficialArticleListFragment_ViewBinding implements Unbinder {
    /**
     * Kept only until unbind; its null value is how a repeated unbind is detected.
     */
    private OfficialArticleListFragment target;

    @UiThread
    public OfficialArticleListFragment_ViewBinding(OfficialArticleListFragment officialArticleListFragment, View view) {
        this.target = officialArticleListFragment;
        // The text argument names the field, so that a lookup failure points to the field that was
        // being bound.
        officialArticleListFragment.mListView = Utils.findRequiredViewAsType(view, R.id.official_article_listView, "field 'mListView'", RecyclerView.class);
        officialArticleListFragment.mEmptyView = Utils.findRequiredViewAsType(view, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
        officialArticleListFragment.mBottomBar = Utils.findRequiredViewAsType(view, 2131296507, "field 'mBottomBar'", BottomBar.class);
    }

    @CallSuper
    public void unbind() {
        OfficialArticleListFragment officialArticleListFragment = this.target;
        // Guards against a double unbind: after the first call the target is null, so any later
        // call throws IllegalStateException.
        if (officialArticleListFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        officialArticleListFragment.mListView = null;
        officialArticleListFragment.mEmptyView = null;
        officialArticleListFragment.mBottomBar = null;
    }
}
