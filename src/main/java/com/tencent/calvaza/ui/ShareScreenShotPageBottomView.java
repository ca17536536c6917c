/*
 * Footer variant for a shared page screenshot. It draws a one-pixel divider along its top edge and
 * recolors the text, divider and background to match the reader theme. customInit creates the
 * divider paint during construction, onDraw strokes the line with it, and updateTheme sets its
 * color. Until updateTheme runs, the paint keeps Paint's default color.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.a;

import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.theme.ThemeManager;

public class ShareScreenShotPageBottomView
extends ShareScreenShotBottomView {
    /**
     * Assigned in customInit during the base constructor. It has no initializer, so that value is
     * kept afterwards.
     */
    protected Paint mDividerPaint;

    public ShareScreenShotPageBottomView(Context context) {
        super(context);
    }

    public ShareScreenShotPageBottomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShareScreenShotPageBottomView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void customInit() {
        this.mDividerPaint = new Paint();
        this.mDividerPaint.setStyle(Paint.Style.STROKE);
        this.mDividerPaint.setAntiAlias(true);
        // A stroke width of 1.0 is one pixel on any screen density.
        this.mDividerPaint.setStrokeWidth(1.0f);
    }

    @Override
    public void initContainerMargin(LinearLayout linearLayout) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        int margin = this.getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.dimen_share_screen_shot_bottom_container_margin_left_right_page);
        layoutParams.setMargins(margin, 0, margin, 0);
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line sits at y = 0, inset on both sides by the reader's content left margin. For
        // example, a 1080-pixel width with a 60-pixel margin gives a line from x 60 to x 1020.
        canvas.drawLine((float)PageView.getContentLeftMargin(this), 0.0f, (float)(this.getMeasuredWidth() - PageView.getContentLeftMargin(this)), 0.0f, this.mDividerPaint);
    }

    @Override
    public void updateTheme() {
        int backgroundColor;
        int dividerColor;
        int line2Color;
        int line1Color;
        // The theme resource id selects a palette of four colors. Any id other than yellow, green
        // or black falls through to the white palette.
        switch (ThemeManager.getInstance().getCurrentThemeResId()) {
            default: {
                backgroundColor = a.a(this.getContext(), R.color.config_color_reader_white_09);
                dividerColor = a.a(this.getContext(), R.color.config_color_reader_white_02);
                line2Color = a.a(this.getContext(), R.color.config_color_reader_white_05);
                line1Color = a.a(this.getContext(), R.color.config_color_reader_white_04);
                break;
            }
            case com.tencent.calvaza.eink.R.xml.reader_yellow: {
                backgroundColor = a.a(this.getContext(), R.color.config_color_reader_yellow_09);
                dividerColor = a.a(this.getContext(), R.color.config_color_reader_yellow_02);
                line2Color = a.a(this.getContext(), R.color.config_color_reader_yellow_05);
                line1Color = a.a(this.getContext(), R.color.config_color_reader_yellow_04);
                break;
            }
            case com.tencent.calvaza.eink.R.xml.reader_green: {
                backgroundColor = a.a(this.getContext(), R.color.config_color_reader_green_09);
                dividerColor = a.a(this.getContext(), R.color.config_color_reader_green_02);
                line2Color = a.a(this.getContext(), R.color.config_color_reader_green_05);
                line1Color = a.a(this.getContext(), R.color.config_color_reader_green_04);
                break;
            }
            case com.tencent.calvaza.eink.R.xml.reader_black: {
                backgroundColor = a.a(this.getContext(), R.color.config_color_reader_black_09);
                dividerColor = a.a(this.getContext(), R.color.config_color_reader_black_02);
                line2Color = a.a(this.getContext(), R.color.config_color_reader_black_05);
                line1Color = a.a(this.getContext(), R.color.config_color_reader_black_04);
                // Only the black branch sets the cover mask background. The other branches leave
                // the mask as it was.
                this.mBookCoverMaskView.setBackgroundColor(855638016);
            }
        }
        // Each branch only picks colors, and they are all applied here. The divider color shows on
        // the next draw.
        this.mLine1View.setTextColor(line1Color);
        this.mLine2View.setTextColor(line2Color);
        this.mDividerPaint.setColor(dividerColor);
        this.setBackgroundColor(backgroundColor);
    }
}
