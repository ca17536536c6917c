/*
 * A rounded, shadowed card that shows a picture and a tip text for sharing a page screenshot. Its
 * background tracks the reader theme. The constructor sets the background and shape, inflates the
 * layout and binds the two child views with ButterKnife. After that, updateTheme() swaps the
 * background colour by theme id, always passing it through makeBgColorAlpha.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.a;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.h;
import com.qmuiteam.qmui.util.e_2;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.themeview.ThemeFrameLayout;
import com.tencent.calvaza.reader.theme.ThemeViewInf;

public class ReaderSharePageToolTipView extends ThemeFrameLayout implements ThemeViewInf {

    @BindView(R.id.picture)
    ImageView mImageView;

    @BindView(butterknife.R.id.text)
    TextView mTipTextView;

    public ReaderSharePageToolTipView(Context context) {
        this(context, null);
    }

    public ReaderSharePageToolTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The starting background uses the white-theme colour until updateTheme() is called.
        setBackgroundColor(makeBgColorAlpha(a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_white_10)));
        setShowBorderOnlyBeforeL(false);
        setRadiusAndShadow(getResources().getDimensionPixelSize(R.dimen.common_card_radius), e_2.a(getContext(), 16), 0.25f);
        setClipChildren(false);
        setClipToPadding(false);

        LayoutInflater.from(context).inflate(R.layout.reader_share_screen_shot_tooltip, this, true);

        // Binding has to follow inflate(); before it both annotated fields are null, and the next
        // line would fail.
        ButterKnife.bind(this);

        mTipTextView.setTextColor(a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_white_01));
    }

    public void setBitmap(Bitmap bitmap){
        mImageView.setImageBitmap(bitmap);
    }

    public void setTips(String tips){
        mTipTextView.setText(tips);
    }

    @Override
    public void updateTheme(int themeResId) {
        super.updateTheme(themeResId);
        int color;
        // Only the background colour changes between themes; every branch sets the same white text
        // colour. Any theme id not listed falls back to the white background.
        switch (themeResId) {
            case R.xml.reader_black:
                color = a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_black_10);
                mTipTextView.setTextColor(a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_white_01));
                break;
            case R.xml.reader_green:
                color = a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_green_10);
                mTipTextView.setTextColor(a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_white_01));
                break;
            case R.xml.reader_yellow:
                color = a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_yellow_10);
                mTipTextView.setTextColor(a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_white_01));
                break;
            default:
                color = a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_white_10);
                mTipTextView.setTextColor(a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_reader_white_01));
                break;
        }
        setBackgroundColor(makeBgColorAlpha(color));
    }

    @Override
    public int getThemeViewId() {
        // Returns the empty-theme id instead of its own view id.
        return com.tencent.calvaza.ui.R.id.reader_empty_theme;
    }

    /**
     * Every background colour in this class goes through here with the fixed 0.75f factor passed
     * to h.a.
     */
    private int makeBgColorAlpha(int color) {
        return h.a(color, 0.75f);
    }
}
