/*
 * Shows one related article as a list row: its title, abstract, cover image, account name and a
 * line of like and comment counts. Inflation from XML triggers onFinishInflate, which binds the
 * annotated fields. render must come after that, on the UI thread, with an image fetcher that
 * loads the cover asynchronously into the image view.
 */
package com.tencent.calvaza.officialarticle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.moai.diamond.target.ImageViewTarget;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.model.customize.MPInfo;
import com.tencent.calvaza.ui.WRTextView;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.util.WRUIUtil;
import com.tencent.calvaza.util.imgloader.ImageFetcher;

/**
 * Every field below is null until onFinishInflate binds it, so rendering on a view built in code
 * with no inflated children would fail.
 */
public class RelativeMPArticleListItemView
extends FrameLayout {
    @BindView(R.id.relativeMpArticleItem_abstract)
    EmojiconTextView mAbstractView;
    @BindView(R.id.relativeMpArticleItem_image)
    ImageView mImageView;
    @BindView(R.id.relativeMpArticleItem_mpName)
    WRTextView mMpNameView;
    @BindView(R.id.relativeMpArticleItem_socialInfo)
    WRTextView mSocialInfoView;
    @BindView(R.id.relativeMpArticleItem_title)
    EmojiconTextView mTitleView;

    public RelativeMPArticleListItemView(Context context) {
        super(context);
    }

    public RelativeMPArticleListItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RelativeMPArticleListItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here, after the children exist, fills the @BindView fields from this view's own
        // subtree.
        ButterKnife.bind(this);
    }

    /**
     * Leaves the row unchanged when the review or its article info is null. Otherwise it fills
     * each text field, starts the cover load and then limits the abstract's height according to
     * how many lines the title takes.
     */
    public void render(ReviewWithExtra reviewWithExtra, ImageFetcher imageFetcher) {
        if (reviewWithExtra == null) return;
        if (reviewWithExtra.getMpInfo() == null) {
            return;
        }
        MPInfo mpInfo = reviewWithExtra.getMpInfo();
        this.mTitleView.setText(mpInfo.getTitle());
        this.mAbstractView.setText(mpInfo.getContent());
        // The cover arrives later through the target, which fades it in, so the image may still
        // show old content until the fetch completes.
        imageFetcher.getOriginal(mpInfo.getCover(), new ImageViewTarget(this.mImageView).enableFadeIn(true));
        this.mMpNameView.setText(mpInfo.getMpName());
        int likesCount = reviewWithExtra.getLikesCount();
        int commentsCount = reviewWithExtra.getCommentsCount();
        // The counts are turned into one display string using the view's resources.
        this.mSocialInfoView.setText(WRUIUtil.getReviewSocialInfoString(this.getResources(), likesCount, commentsCount));
        // Before the title's first layout pass getLayout is null; the abstract then keeps its
        // previous max-line setting.
        if (this.mTitleView.getLayout() == null) return;
        // title and abstract share four lines, the abstract keeps at least one
        int maxLines = Math.max(4 - this.mTitleView.getLayout().getLineCount(), 1);
        this.mAbstractView.setMaxLines(maxLines);
    }
}
