/*
 * Themed tip popup made of an arrow image above a bordered content box that holds text and an
 * image. onFinishInflate looks up those children by id and places the box relative to the arrow
 * height. updateTheme then recolors the box, border, text and arrow for the reader theme.
 * updateTheme reads fields that onFinishInflate fills, so inflation must have finished before it
 * runs.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.themeview.ThemeFrameLayout;

public class ReaderBuyOneSendOneTipsView extends ThemeFrameLayout {
    private TextView mTextView;
    private ImageView mImageView;
    private ImageView mArrowView;
    private QMUILinearLayout mContentView;

    public ReaderBuyOneSendOneTipsView(Context context) {
        this(context, null);
    }

    public ReaderBuyOneSendOneTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must exist in the inflated layout; a missing one leaves its field null, and the
        // first use of that field fails.
        mContentView = findViewById(R.id.wraper);
        mArrowView = findViewById(R.id.arrow_up);
        mTextView = findViewById(R.id.buy_one_send_one_textview);
        mImageView = findViewById(R.id.buy_one_send_one_imageview);
        // The cast requires the content box to sit directly in this FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        // Pushes the box down by the arrow height less 2 px; with a 10 px arrow the top margin is
        // 8 px.
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.popup_arrow_height) - 2;
    }

    @Override
    public void updateTheme(int theme) {
        super.updateTheme(theme);
        // Themes are matched by XML resource id; the white palette in default also covers any id
        // not listed here.
        switch (theme) {
            case R.xml.reader_black:
                mContentView.setBackgroundColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_black_01));
                mTextView.setTextColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_black_03));
                mContentView.setBorderColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_black_20));
                mArrowView.setImageResource(R.drawable.pop_up_arrow_up_black);
                // Only the black theme dims the image; every other branch sets alpha back to 1, so
                // switching away from black restores it.
                mImageView.setAlpha(0.5f);
                break;
            case R.xml.reader_yellow:
                mContentView.setBackgroundColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_yellow_01));
                mTextView.setTextColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_yellow_03));
                mContentView.setBorderColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_yellow_20));
                mArrowView.setImageResource(R.drawable.pop_up_arrow_up_yellow);
                mImageView.setAlpha(1.0f);
                break;
            case R.xml.reader_green:
                mContentView.setBackgroundColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_green_01));
                mTextView.setTextColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_green_03));
                mContentView.setBorderColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_green_20));
                mArrowView.setImageResource(R.drawable.pop_up_arrow_up_green);
                mImageView.setAlpha(1.0f);
                break;
            default:
                mContentView.setBackgroundColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_white_01));
                mTextView.setTextColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_white_03));
                mContentView.setBorderColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_white_20));
                mArrowView.setImageResource(R.drawable.pop_up_arrow_up);
                mImageView.setAlpha(1.0f);
                break;
        }
    }

    /**
     * Returns an id from the qr module's resources rather than one declared for this view.
     */
    @Override
    public int getThemeViewId() {
        return com.tencent.calvaza.qr.R.id.reader_empty_theme;
    }
}
