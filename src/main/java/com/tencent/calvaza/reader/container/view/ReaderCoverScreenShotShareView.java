/*
 * Builds the cover card for a shared screenshot from views found after inflation: the cover image,
 * the app name, the title, the author and an optional QR code. Chainable setters fill in content.
 * updateTheme() recolours the background, the texts and the bordered container from the current
 * theme. The setters and updateTheme() use the fields assigned in onFinishInflate(), so they must
 * be called only after the layout has been inflated.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.a;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.ui.BookCoverView;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.util.WRUIUtil;

public class ReaderCoverScreenShotShareView extends RelativeLayout {

    private WRTextView mAppNameTextView;

    protected LinearLayout mContainer;

    protected BookCoverView mBookCoverView;

    protected ImageView mQRImageView;

    private TextView mAuthorTextView;

    private TextView mTitleTextView;

    /**
     * Initialised as a field, so it runs after the super constructor has set the context; it may
     * be null, and both uses check for that.
     */
    private Drawable containerBg = a.c(getContext(), R.drawable.reading_cover_screen_border);

    public ReaderCoverScreenShotShareView(Context context) {
        super(context);
    }

    public ReaderCoverScreenShotShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderCoverScreenShotShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up every child by id; a layout missing any of them leaves that field null and the
     * setters will fail.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBookCoverView = findViewById(R.id.screen_shot_cover_page_cover);
        mAppNameTextView = findViewById(R.id.screen_shot_cover_page_app_name);
        mAppNameTextView.setTypeface(WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.SI_YUAN_SONG_TI));
        mContainer = findViewById(R.id.screen_shot_cover_page_container);
        if (containerBg != null) {
            // mutate() gives this drawable its own state, so the colour filter set in
            // updateTheme() does not recolour other users of the same border resource.
            containerBg.mutate();
            mContainer.setBackground(containerBg);
        }
        mQRImageView = findViewById(R.id.screen_shot_cover_qr);
        // The QR code starts hidden and becomes visible only when setQRCode() gets a non-null
        // drawable.
        mQRImageView.setVisibility(View.GONE);
        mAuthorTextView = findViewById(R.id.screen_shot_cover_author);
        mTitleTextView = findViewById(R.id.screen_shot_cover_title);
    }

    public ReaderCoverScreenShotShareView setAuthor(String author) {
        mAuthorTextView.setText(author);
        return this;
    }

    /**
     * A null cover is ignored, so the cover view keeps whatever image and visibility it already
     * had.
     */
    public ReaderCoverScreenShotShareView setCover(Bitmap cover) {
        if (cover != null) {
            mBookCoverView.setBookCover(cover);
            mBookCoverView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ReaderCoverScreenShotShareView setQRCode(Drawable qrCode) {
        if (qrCode != null) {
            mQRImageView.setImageDrawable(qrCode);
            mQRImageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ReaderCoverScreenShotShareView setTitle(String title) {
        mTitleTextView.setText(title);
        return this;
    }

    /**
     * Reads colours by index from the current theme id. The cover is drawn at half opacity only in
     * the black theme.
     */
    public ReaderCoverScreenShotShareView updateTheme() {
        int theme = ThemeManager.getInstance().getCurrentThemeResId();
        mBookCoverView.setAlpha(theme == R.xml.reader_black ? 0.5f : 1f);
        setBackgroundColor(ThemeManager.getInstance().getColorInTheme(theme, 9));
        mAppNameTextView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 5));
        mTitleTextView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 14));
        mAuthorTextView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 0));
        if (containerBg != null) {
            int color = ThemeManager.getInstance().getColorInTheme(theme, 7);
            // LightingColorFilter uses the theme colour both to multiply and to add, tinting the
            // border toward that colour.
            containerBg.setColorFilter(
                new LightingColorFilter(color,color)
            );
        }
        return this;
    }

}
