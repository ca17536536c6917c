/*
 * An image button for rich-text tool items that shows its selected state by drawing a rounded blue
 * square over its image. setSelected records the flag, and onDraw paints the mask after the normal
 * image whenever that flag is set. The mask is built on first use and cached.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.tencent.calvaza.util.UIUtil;

public class WRWriteReviewRichTextItemView extends AppCompatImageButton {
    private Drawable mMaskDrawable;
    private boolean mSelected;

    public WRWriteReviewRichTextItemView(Context context) {
        this(context, null);
    }

    public WRWriteReviewRichTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mSelected = false;
        // The default button background is dropped, so only the image and the selection mask show.
        setBackground(null);
    }

    private Drawable getMaskDrawable() {
        if (this.mMaskDrawable == null) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(ContextCompat.getColor(getContext(), R.color.config_color_25_blue));
            // Shape 0 is a rectangle; with the 2dp corner radius it draws as a rounded square.
            gd.setShape(0);
            gd.setCornerRadius((float) UIUtil.dpToPx(2));
            int size = UIUtil.dpToPx(28);
            // The 28dp mask is centred using the view's current width and height. The drawable is
            // cached, so these bounds come from the size at the first selected draw and are reused
            // afterwards.
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            gd.setBounds(left, top, left + size, top + size);
            this.mMaskDrawable = gd;
        }
        return this.mMaskDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mSelected) {
            getMaskDrawable().draw(canvas);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.mSelected = selected;
    }
}
