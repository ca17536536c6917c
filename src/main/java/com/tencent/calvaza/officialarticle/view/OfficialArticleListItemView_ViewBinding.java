/*
 * Binds the item view's title text, abstract text and image fields to the views in an inflated
 * layout, and clears them again on unbind. Constructing it fills the three fields; unbind must
 * then be called once, from the UI thread.
 */
package com.tencent.calvaza.officialarticle.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;

public class OfficialArticleListItemView_ViewBinding implements Unbinder {
    /**
     * Holds the bound view until unbind; null afterwards marks the bindings as cleared.
     */
    private OfficialArticleListItemView target;

    @UiThread
    public OfficialArticleListItemView_ViewBinding(OfficialArticleListItemView view) {
        // Uses the item view itself as the root in which the child ids are looked up.
        this(view, view);
    }

    @UiThread
    public OfficialArticleListItemView_ViewBinding(OfficialArticleListItemView officialArticleListItemView, View view) {
        this.target = officialArticleListItemView;
        // Each lookup fails with an exception naming the quoted field if the id is missing or the
        // view has another type, so the layout must contain all three ids.
        officialArticleListItemView.mTitleTextView = Utils.findRequiredViewAsType(view, R.id.officialArticleItem_title, "field 'mTitleTextView'", TextView.class);
        officialArticleListItemView.mAbstractTextView = Utils.findRequiredViewAsType(view, R.id.officialArticleItem_abstract, "field 'mAbstractTextView'", TextView.class);
        officialArticleListItemView.mImageView = Utils.findRequiredViewAsType(view, R.id.officialArticleItem_image, "field 'mImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OfficialArticleListItemView officialArticleListItemView = this.target;
        // A second unbind call ends here with an exception instead of silently nulling fields
        // again.
        if (officialArticleListItemView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call take the exception path above.
        this.target = null;
        officialArticleListItemView.mTitleTextView = null;
        officialArticleListItemView.mAbstractTextView = null;
        officialArticleListItemView.mImageView = null;
    }
}
