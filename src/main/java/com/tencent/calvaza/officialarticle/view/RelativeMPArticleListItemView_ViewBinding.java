/*
 * Looks up the five child views of the related-article row by id, assigns them to the row's
 * package-visible fields, and nulls them all on unbind. The two-argument constructor does the
 * work, and unbind may run only once.
 */
package com.tencent.calvaza.officialarticle.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.WRTextView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

public class RelativeMPArticleListItemView_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind; the null check in unbind depends on it.
     */
    private RelativeMPArticleListItemView target;

    @UiThread
    public RelativeMPArticleListItemView_ViewBinding(RelativeMPArticleListItemView view) {
        // The row serves both as the binding target and as the root view searched for the ids.
        this(view, view);
    }

    @UiThread
    public RelativeMPArticleListItemView_ViewBinding(RelativeMPArticleListItemView relativeMPArticleListItemView, View view) {
        this.target = relativeMPArticleListItemView;
        // A missing id or a mismatched view class raises an exception whose message includes the
        // quoted field name, so any layout used with this row must define all five ids with these
        // types.
        relativeMPArticleListItemView.mImageView = Utils.findRequiredViewAsType(view, R.id.relativeMpArticleItem_image, "field 'mImageView'", ImageView.class);
        relativeMPArticleListItemView.mTitleView = Utils.findRequiredViewAsType(view, R.id.relativeMpArticleItem_title, "field 'mTitleView'", EmojiconTextView.class);
        relativeMPArticleListItemView.mAbstractView = Utils.findRequiredViewAsType(view, R.id.relativeMpArticleItem_abstract, "field 'mAbstractView'", EmojiconTextView.class);
        relativeMPArticleListItemView.mMpNameView = Utils.findRequiredViewAsType(view, R.id.relativeMpArticleItem_mpName, "field 'mMpNameView'", WRTextView.class);
        relativeMPArticleListItemView.mSocialInfoView = Utils.findRequiredViewAsType(view, R.id.relativeMpArticleItem_socialInfo, "field 'mSocialInfoView'", WRTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RelativeMPArticleListItemView relativeMPArticleListItemView = this.target;
        // Calling unbind twice reaches this exception.
        if (relativeMPArticleListItemView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared before the fields, so even if a later line failed the binding would
        // count as released.
        this.target = null;
        relativeMPArticleListItemView.mImageView = null;
        relativeMPArticleListItemView.mTitleView = null;
        relativeMPArticleListItemView.mAbstractView = null;
        relativeMPArticleListItemView.mMpNameView = null;
        relativeMPArticleListItemView.mSocialInfoView = null;
    }
}
