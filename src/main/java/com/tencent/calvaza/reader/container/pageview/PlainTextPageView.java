/*
 * Renders a block of plain text as one measured page inside a view, and sizes the view's height to
 * that page. setPage only stores a cursor and a page factory and then requests layout. onMeasure
 * later builds the page with setupPage once a width is known, applying the stored font, spacing,
 * alignment and emoji settings, and onLayout then drops the stored pair. An optional character
 * range set with setUnderLineScope is marked on each paragraph and drawn after the page as tiled
 * hand-drawn line bitmaps. Style setters update the built page where they can, and also the
 * pending cursor if there is one.
 */
package com.tencent.calvaza.reader.container.pageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.bookservice.domain.ReadConfig;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.fontsize.FontSizeManager;
import com.tencent.calvaza.reader.cursor.WRPlainTextCursor;
import com.tencent.calvaza.reader.domain.DrawInfo;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.domain.Paragraph;
import com.tencent.calvaza.reader.domain.UnderlineType;
import com.tencent.calvaza.reader.layout.BookPageFactory;
import com.tencent.calvaza.reader.parser.css.CSS;

public class PlainTextPageView extends BasePageView {
    private static final String TAG = "PlainTextPageView";

    /**
     * Font families chosen by the integer font-family attribute read in the constructor; an index
     * outside 0..6 falls back to entry 0.
     */
    private static CSS.FontFamily [] sFontFamilies = {
            CSS.FontFamily.DEFAULT,
            CSS.FontFamily.SI_YUAN_SONG_TI_MEDIUM,
            CSS.FontFamily.SI_YUAN_HEI_TI,
            CSS.FontFamily.MONO_SPACE,
            CSS.FontFamily.SERIF,
            CSS.FontFamily.SANS_SERIF,
            CSS.FontFamily.FANG_ZHENG_ZI_JI
    };
    private PageViewActionDelegate mActionHandler;

    /**
     * Start and end of the underlined character range. The MAX/MIN defaults keep end below start,
     * so the wave underline stays off until setUnderLineScope gives an end above the start.
     */
    private int mUnderlineStart = Integer.MAX_VALUE;

    private int mUnderlineEnd = Integer.MIN_VALUE;

    /**
     * Cursor and factory held between setPage and the next layout pass; onMeasure builds the page
     * from them and onLayout clears both.
     */
    @Nullable
    private WRPlainTextCursor mTempCursor;

    @Nullable
    private BookPageFactory mTempFactory;

    private boolean mSingleLineAlignCenter;

    private int mFontColor;

    private float mFontSize;

    private String mLineHeight;

    private String mParagraphSpace;

    private TextAlign mTextAlign;

    private CSS.FontFamily mFontFamily;

    private boolean mEnableEmoji;

    public PlainTextPageView(Context context) {
        this(context, null);
    }

    @Override
    protected void initMargins() {

    }

    /**
     * Draws the underline for each paragraph on the page and stops at the first paragraph that
     * starts at or after the page's end position. Each paragraph is drawn with the canvas moved to
     * its origin, and the saved state is restored afterwards so the offsets don't add up.
     */
    private void drawWaveUnderLine(Canvas canvas) {
        Page page = getPage();
        if (page.getContent() == null || page.getContent().isEmpty()) {
            return;
        }
        for (Paragraph paragraph : page.getContent()) {
            if (paragraph.pos() >= page.getEndPos()) {
                break;
            }
            int checkpoint = canvas.save();
            canvas.translate(paragraph.getX(), paragraph.getY());
            // The callback receives a rectangle for each underlined line and tiles randomly chosen
            // hand-drawn line bitmaps along it.
            paragraph.calculateLine(UnderlineType.OTHER_REVIEW, TranslateMode.NONE_TRANSLATE, new Paragraph.drawLineCallback() {
                Paint wavePaint = new Paint();
                Rect fromRect = new Rect();
                Rect toRect = new Rect();

                private Bitmap randomBitmap() {
                    // Picks one of the five bitmaps with equal chance: Math.random() is below 1,
                    // so the index runs from 0 to 4.
                    int sampleIndex = ((int) (Math.random() * 5));
                    int resID = new int[]{
                            R.drawable.icon_share_picture_hand_line_1,
                            R.drawable.icon_share_picture_hand_line_2,
                            R.drawable.icon_share_picture_hand_line_3,
                            R.drawable.icon_share_picture_hand_line_4,
                            R.drawable.icon_share_picture_hand_line_5
                    }[sampleIndex];
                    Drawable drawable = ContextCompat.getDrawable(getContext(), resID);
                    // Only bitmap drawables can be tiled; any other drawable gives null.
                    if (drawable instanceof BitmapDrawable) {
                        return ((BitmapDrawable) drawable).getBitmap();
                    }
                    return null;
                }

                @Override
                public void drawLine(Rect rect, int left, int toTop) {
                    // Pieces are laid left to right with an 8dp gap, bottom-aligned with the line
                    // rectangle, and the last piece is cropped to the remaining width. With
                    // lineWidth 90, pieces 40 wide and a 16 px gap, the first piece covers 0..40
                    // and the second starts at 56. Since 56+40 passes 90, the second is cut to 34
                    // and ends at 90; curLeft then becomes 106 and the loop ends.
                    int lineWidth = rect.width();
                    int gap = QMUIDisplayHelper.dpToPx(8);
                    int curLeft = 0;
                    while (curLeft < lineWidth) {
                        final Bitmap bitmap = randomBitmap();
                        if (bitmap == null) {
                            continue;
                        }
                        int w = bitmap.getWidth();
                        final int h = bitmap.getHeight();
                        if ((curLeft + w) >= lineWidth) {
                            w = lineWidth - curLeft;
                        }
                        // Cropping fromRect to w takes only the left part of the bitmap, so the
                        // image is cut rather than squeezed into the shorter target.
                        fromRect.set(0, 0, w, h);
                        toRect.set(rect.left + curLeft, rect.bottom - h, rect.left + curLeft + w, rect.bottom);
                        canvas.drawBitmap(bitmap, fromRect, toRect, wavePaint);
                        curLeft += w + gap;
                    }
                }
            });
            canvas.restoreToCount(checkpoint);
        }
    }

    @Override
    protected void drawPage(Canvas canvas, DrawInfo drawInfo) {
        // Nothing is drawn before the view has a size.
        if (this.getWidth() == 0 || this.getHeight() == 0) {
            return;
        }
        super.drawPage(canvas, drawInfo);
    }

    @Nullable
    @Override
    public PageViewActionDelegate getActionHandler() {
        return mActionHandler;
    }

    /**
     * True only after setUnderLineScope gives an end greater than the start, e.g. (10, 20); equal
     * bounds such as (5, 5) leave it off.
     */
    public boolean isWaveUnderlineEnable() {
        return mUnderlineEnd > mUnderlineStart;
    }

    public boolean isHighLineEnable() {
        return false;
    }

    /**
     * The wave underline is painted after the base page drawing, so it lies on top of the text.
     */
    @Override
    protected void onAfterDrawPage(@NonNull Canvas canvas, @NonNull Page page, DrawInfo drawInfo) {
        super.onAfterDrawPage(canvas, page, drawInfo);
        if (isWaveUnderlineEnable()) {
            drawWaveUnderLine(canvas);
        }
    }

    /**
     * True for a page holding exactly one paragraph of at most one line; null content counts as
     * not single-line.
     */
    private static boolean isPageSingleLine(@NonNull Page page) {
        return page.getContent() != null && page.getContent().size() == 1 &&
                page.getContent().get(0).lineCount() <= 1;
    }

    /**
     * Pushes every stored style value into the cursor before layout, so values changed through
     * setters since the previous build take effect here. When single-line centering is on and the
     * first layout gives one line, the page is laid out again at the same width with centered
     * alignment.
     */
    private Page setupPage(BookPageFactory pageFactory, WRPlainTextCursor cursor, int width) {
        cursor.setFontSize(mFontSize);
        cursor.setFontColor(mFontColor);
        cursor.setLineHeight(mLineHeight);
        cursor.setParagraphSpace(mParagraphSpace);
        cursor.setTextAlign(mTextAlign.value());
        cursor.setFontFamily(mFontFamily);
        cursor.setEnableEmoji(mEnableEmoji);

        Page page = pageFactory.makePlainPage(cursor, width);

        if (mSingleLineAlignCenter && isPageSingleLine(page)) {
            cursor.setTextAlign(TextAlign.CENTER.value());
            page = pageFactory.makePlainPage(cursor, width);
        }

        // Each paragraph's underline is clipped to its own characters. For a paragraph at char 8
        // with a 6-char buffer and a scope of 10..20, the range passed is 10..14.
        if (isWaveUnderlineEnable() || isHighLineEnable()) {
            if (page.getContent() != null) {
                for (Paragraph paragraph : page.getContent()) {
                    paragraph.setupLineDrawOffset(new Paragraph.PageMeasureInfo(0, 0, 0, 0));
                    paragraph.setLineType(
                            Math.max(mUnderlineStart, paragraph.posInChar()),
                            Math.min(mUnderlineEnd, paragraph.posInChar() + paragraph.getBuffer().length),
                            UnderlineType.OTHER_REVIEW,
                            0,
                            TranslateMode.NONE_TRANSLATE);
                }
            }
        }
        return page;
    }
    /**
     * Width used for the last page build; onMeasure rebuilds only when the offered width differs
     * from it.
     */
    private int lastWidth = -1;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Drops the pending cursor and factory once layout runs, so later measure passes reuse the
        // built page instead of rebuilding it.
        mTempFactory = null;
        mTempCursor = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A page can only be laid out against a real width, so an UNSPECIFIED width mode leaves
        // the pending cursor for a later pass.
        if (mTempCursor != null && mTempFactory != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if(width != lastWidth) {
                lastWidth = width;
                Page page = setupPage(mTempFactory, mTempCursor, width);
                setPage(page);
            }
        }
        // Once a page is built, its height becomes the exact measured height; before that, the
        // base measuring applies.
        Page page = getPage();
        if (!page.isInit()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(page.getHeight(), MeasureSpec.EXACTLY));
        }

    }

    @Override
    protected void onPageChange(Page oldPage, Page newPage) {
        // A new page may have a different height, so layout is requested to let onMeasure size the
        // view to it.
        super.onPageChange(oldPage, newPage);
        requestLayout();
    }

    @Override
    public void setActionHandler(@Nullable PageViewActionDelegate actionHandler) {
        mActionHandler = actionHandler;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public CSS.FontFamily getFontFamily() {
        return mFontFamily;
    }

    /** The text size in use (after FontSizeManager's adjustment of the size that was set). */
    public int getFontSize() {
        return Math.round(mFontSize);
    }

    public String getParagraphSpace() {
        return mParagraphSpace;
    }

    public boolean isSingleLineAlignCenter() {
        return mSingleLineAlignCenter;
    }

    public TextAlign getTextAlign() {
        return mTextAlign;
    }

    /**
     * Stores the colour, applies it to a built page and redraws, and passes it to a pending cursor
     * so a page not yet built uses it too.
     */
    public void setFontColor(int fontColor) {
        mFontColor = fontColor;
        Page page = getPage();
        if (page.isInit()) {
            page.setFontColor(mFontColor);
            invalidate();
        }
        WRPlainTextCursor cursor = mTempCursor;
        if (cursor != null) {
            cursor.setFontColor(mFontColor);
        }
    }

    /**
     * Font family and line height are not pushed into a built page. They only trigger a redraw,
     * and they reach the next page build through the cursor.
     */
    public void setFontFamily(CSS.FontFamily fontFamily) {
        this.mFontFamily = fontFamily;
        Page page = getPage();
        if (page.isInit()) {
            invalidate();
        }
        WRPlainTextCursor cursor = mTempCursor;
        if (cursor != null) {
            cursor.setFontFamily(fontFamily);
        }
    }
    public void setFontSize(int fontSize) {//设置字体大小
        // The stored size is converted by FontSizeManager before it reaches the cursor, while the
        // built page receives the value as passed.
        mFontSize = FontSizeManager.INSTANCE.toFontSize(fontSize);
        Page page = getPage();
        if (page.isInit()) {
            page.setFontSize(fontSize);
            invalidate();
        }
        WRPlainTextCursor cursor = mTempCursor;
        if (cursor != null) {
            cursor.setFontSize(mFontSize);
        }
    }

    public void setLineHeight(String lineHeight) {
        mLineHeight = lineHeight;
        Page page = getPage();
        if (page.isInit()) {
            invalidate();
        }
        WRPlainTextCursor cursor = mTempCursor;
        if (cursor != null) {
            cursor.setLineHeight(lineHeight);
        }
    }

    /**
     * Wraps the text and colour string in a new cursor and leaves the build to the next measure
     * pass, as the cursor overload does.
     */
    public void setPage(BookPageFactory pageFactory, String content, String fontColor) {
        setPage(pageFactory, new WRPlainTextCursor(content, fontColor));
    }

    /**
     * Paragraph space, text alignment and single-line centering are only stored; they take effect
     * at the next setupPage call.
     */
    public void setParagraphSpace(String paragraphSpace) {
        mParagraphSpace = paragraphSpace;
    }

    public void setSingleLineAlignCenter(boolean singleLineAlignCenter) {
        mSingleLineAlignCenter = singleLineAlignCenter;
    }

    public void setTextAlign(TextAlign textAlign) {
        mTextAlign = textAlign;
    }

    /**
     * The bounds are not checked against each other; an end at or below the start turns the wave
     * underline off.
     */
    public void setUnderLineScope(int start, int end) {
        mUnderlineStart = start;
        mUnderlineEnd = end;
    }

    /**
     * Text alignment modes; value() gives the CSS keyword that is handed to the cursor.
     */
    public enum TextAlign {
        LEFT("left"),
        RIGHT("right"),
        CENTER("center"),
        JUSTIFY("justify");

        private static TextAlign[] textAligns = TextAlign.values();

        final String propertyName;

        TextAlign(String propertyName) {
            this.propertyName = propertyName;
        }

        /**
         * Maps an attribute ordinal to a mode: get(2) gives CENTER, and any value outside 0..3,
         * such as 7 or -1, falls back to JUSTIFY.
         */
        public static TextAlign get(int value) {
            return 0 <= value && value < textAligns.length ? textAligns[value] : JUSTIFY;
        }

        public String value() {
            return propertyName;
        }
    }

    public PlainTextPageView(final Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Only stores the cursor and factory and requests layout; the page itself is built in
     * onMeasure once a width is available.
     */
    public void setPage(BookPageFactory mFactory, WRPlainTextCursor cursor) {
        mTempCursor = cursor;
        mTempFactory = mFactory;
        requestLayout();
    }

    public PlainTextPageView(final Context context, AttributeSet attributeSet, int defStyle) {
        super(context, new ReadConfig(), attributeSet);
        // Turns off the will-not-draw flag so the view's own drawing runs.
        setWillNotDraw(false);
        // Reads styled attributes by index, with defaults of black text, 12dp size, 1.2em line
        // height, 0.5em paragraph space, JUSTIFY alignment, single-line centering on, the first
        // font family and emoji off. The TypedArray is recycled in finally even if a read throws.
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.PlainTextPageView, defStyle, 0);
        try {
            mFontColor = array.getColor(1, Color.BLACK);
            mFontSize = array.getDimension(2, QMUIDisplayHelper.dpToPx(12));
            String lineHeight = array.getString(7);
            mLineHeight = lineHeight != null ? lineHeight : "1.2em";
            String paragraphSpace = array.getString(4);
            mParagraphSpace = paragraphSpace != null ? paragraphSpace : "0.5em";

            int textAlignValue = array.getInt(6, TextAlign.JUSTIFY.ordinal());
            mTextAlign = TextAlign.get(textAlignValue);
            // 整体已居中时无需再单独居中单行文本
            mSingleLineAlignCenter = mTextAlign != TextAlign.CENTER && array.getBoolean(5, true);
            int fontFamilyIndex = array.getInt(3, 0);
            if (fontFamilyIndex < 0 || fontFamilyIndex >= sFontFamilies.length) {
                fontFamilyIndex = 0;
            }
            mFontFamily = sFontFamilies[fontFamilyIndex];
            mEnableEmoji = array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
    }
}
