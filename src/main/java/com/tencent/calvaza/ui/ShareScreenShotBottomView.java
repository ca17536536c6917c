/*
 * Abstract horizontal footer for shared screenshots, holding an optional book cover, two text
 * lines and a QR image. init inflates the layout into this view, binds the fields with ButterKnife
 * and hides every optional part. It then calls the subclass hooks initContainerMargin and
 * customInit, in that order. Callers chain the setters, each of which shows only the part it
 * fills, and call updateTheme for colors.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

public abstract class ShareScreenShotBottomView
extends LinearLayout {
    /**
     * These fields are set by ButterKnife.bind in init. They are null before that call and after
     * the binding is unbound.
     */
    @BindView(value=com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_cover_container)
    FrameLayout mBookCoverContainerView;
    @BindView(value=com.tencent.calvaza.eink.R.id.reader_share_screen_shot_cover_mask)
    View mBookCoverMaskView;
    @BindView(value=com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_cover)
    BookCoverView mBookCoverView;
    @BindView(value=com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_container)
    LinearLayout mBottomContainer;
    @BindView(value=com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_line1)
    WRTypeFaceSiYuanSongTiTextView mLine1View;
    @BindView(value=com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_line2)
    WRTypeFaceSiYuanSongTiTextView mLine2View;
    @BindView(value=com.tencent.calvaza.eink.R.id.reader_share_screen_shot_bottom_qr)
    ImageView mQRImageView;

    public ShareScreenShotBottomView(Context context) {
        super(context);
        this.init(context);
    }

    public ShareScreenShotBottomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init(context);
    }

    public ShareScreenShotBottomView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        // 0 is HORIZONTAL and 16 is CENTER_VERTICAL, so the cover, text and QR sit in one
        // vertically centered row.
        this.setOrientation(0);
        this.setGravity(16);
        // Attaching to this view adds the inflated children directly under it. bind has to come
        // after this so the ids can be found.
        LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.reader_share_screen_shot_bottom, this, true);
        ButterKnife.bind(this);
        // 8 is GONE. Each optional part starts hidden until its setter shows it.
        this.mBookCoverContainerView.setVisibility(8);
        this.initContainerMargin(this.mBottomContainer);
        this.mLine1View.setVisibility(8);
        this.mLine2View.setVisibility(8);
        this.mQRImageView.setVisibility(8);
        // The hooks run after binding because subclasses read bound fields. They still run inside
        // the base constructor, so a subclass field with its own initializer would overwrite
        // whatever the hook stored there.
        this.customInit();
    }

    public void customInit() {
    }

    public abstract void initContainerMargin(LinearLayout layout);

    /**
     * A null bitmap hides the cover container, and a non-null one shows it. Returns this so calls
     * can be chained.
     */
    public ShareScreenShotBottomView setCover(Bitmap bitmap) {
        if (bitmap != null) {
            this.mBookCoverContainerView.setVisibility(0);
            this.mBookCoverView.setBookCover(bitmap);
        } else {
            this.mBookCoverContainerView.setVisibility(8);
        }
        return this;
    }

    /**
     * The line becomes visible even when the text is null or empty.
     */
    public ShareScreenShotBottomView setLine1Text(String text) {
        this.mLine1View.setVisibility(0);
        this.mLine1View.setText((CharSequence)text);
        return this;
    }

    public ShareScreenShotBottomView setLine2Text(String text) {
        this.mLine2View.setVisibility(0);
        this.mLine2View.setText((CharSequence)text);
        return this;
    }

    /**
     * Unlike setCover, a null drawable leaves the QR view's visibility unchanged.
     */
    public ShareScreenShotBottomView setQRBitmap(Drawable drawable) {
        if (drawable != null) {
            this.mQRImageView.setVisibility(0);
            this.mQRImageView.setImageDrawable(drawable);
        }
        return this;
    }

    /**
     * Subclasses apply their theme colors here. init never calls it, so callers have to.
     */
    public abstract void updateTheme();
}
