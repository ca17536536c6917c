/*
 * Footer variant for a shared cover screenshot. It sets the text container's side margins from a
 * cover-specific dimension, adds top spacing above the second text line, and uses a single
 * background color as its theme.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.a;

import com.tencent.calvaza.util.UIUtil;

public class ShareScreenShotCoverBottomView
extends ShareScreenShotBottomView {
    public ShareScreenShotCoverBottomView(Context context) {
        super(context);
    }

    public ShareScreenShotCoverBottomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShareScreenShotCoverBottomView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void customInit() {
        // The base init calls this after binding. Only the top margin changes, and the other three
        // margins are copied back as they were. The params have to be set again for the change to
        // reach layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.mLine2View.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, UIUtil.dpToPx(8), layoutParams.rightMargin, layoutParams.bottomMargin);
        this.mLine2View.setLayoutParams(layoutParams);
    }

    @Override
    public void initContainerMargin(LinearLayout linearLayout) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        // The same margin goes on the left and right. Top and bottom are set to 0.
        int margin = this.getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.dimen_share_screen_shot_text_margin_left_cover);
        layoutParams.setMargins(margin, 0, margin, 0);
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void updateTheme() {
        // Only the background changes here. The text colors stay as the layout set them.
        this.setBackgroundColor(a.a(this.getContext(), R.color.config_color_reader_white_09));
    }
}
