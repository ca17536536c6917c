package com.tencent.calvaza.reader.domain;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.ViewGroup;

import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.kvDomain.customize.Reference;
import com.tencent.calvaza.reader.feature.Audio;
import com.tencent.calvaza.reader.feature.FootNote;
import com.tencent.calvaza.reader.feature.SchemeLink;
import com.tencent.calvaza.reader.feature.Slider;
import com.tencent.calvaza.reader.font.FontTypeManager;
import com.tencent.calvaza.reader.layout.PaintManager;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.css.TextShadow;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;
import com.tencent.calvaza.reader.parser.epub.Tags;
import com.tencent.calvaza.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.util.DrawUtils;
import com.tencent.calvaza.util.WeTeX;

import java.util.Arrays;
import java.util.List;

import moai.io.Caches;

public class CharElement extends Node {
    protected CSS.FontFamily mFontFamily;
    protected float mFontSize;
    protected int mFontColor;
    protected boolean mBold;
    protected boolean mItalic;
    protected boolean mMono;
    protected CSS.TextDecoration[] mDecorations;
    protected Typeface mTypeface;
    protected Typeface mMeasureTypeface; // use font-typeface to draw, but system-typeface to measure

    protected Paint.FontMetrics mFontMetrice;
    private char mChar;
    protected float mSpacingmult = 1;
    private int mCharHeight;
    private UnderlineType mUnderLineType = UnderlineType.NONE;
    private boolean mTTSLineType = false;
    private boolean mAutoReadLineType = false;
    private int mUnderLineStyle = 0;
    private Reference mReference = null;

    public TranslateMode underLineTranslateMode = TranslateMode.NONE_TRANSLATE;

    protected int mStyleHeight;
    protected int mStyleWidth;
    protected int mDrawOffsetY;
    private static int ITALIC_EXTRA_WIDTH = 3;
    private TextShadow mTextShadow;


    public CharElement(NodeMeasureContext measureContext, char ch) {
        super(measureContext);
        if (ch == '’' || ch == '‘') {
            // curly single quotes are stored as a plain apostrophe
            mChar = '\'';
        } else {
            mChar = ch;
        }
    }

    @Override
    public void copyStyle(Node node, TextPaint textPaint, NodeMeasureContext measureContext) {
        super.copyStyle(node, textPaint, measureContext);
        if (node instanceof CharElement) {
            CharElement ce = (CharElement) node;
            mItalic = ce.mItalic;
            mBold = ce.mBold;
            mFontColor = ce.mFontColor;
            mFontSize = ce.mFontSize;
            mSpacingmult = ce.mSpacingmult;
            mFontFamily = ce.mFontFamily;
            mTypeface = ce.mTypeface;
            TextPaint measurePaint = measureContext.getTextPaint(FontTypeManager.getInstance().getMeasureFont(mTypeface));
            measurePaint.setTextSize(mFontSize);
            mMono = ce.mMono;
            measureText(measurePaint, measureContext);

            if (mItalic) {
                mWidth += ITALIC_EXTRA_WIDTH;
            }
            if (textPaint.getTypeface() != mTypeface) {
                textPaint.setTypeface(mTypeface);
            }
            mCharHeight = ce.getContentHeight();
            mHeight = ce.getHeight();
            mFontMetrice = ce.mFontMetrice;
            mDecorations = ce.mDecorations;
            mVerticalAlign = ce.mVerticalAlign;
            mDisplay = ce.mDisplay;
            mTranslateMode = ce.mTranslateMode;
            mStyleHeight = ce.mStyleHeight;
            mStyleWidth = ce.mStyleWidth;
            mCSSFloat = ce.mCSSFloat;
            mTextShadow = ce.mTextShadow;
        }
    }

    @Override
    protected boolean isBlock() {
        return false;
    }

    @Override
    public float getBaseLine() {
        return -mFontMetrice.ascent;
    }

    @Override
    public int getContentHeight() {
        return mCharHeight;
    }

    private int computeLineHeight() {
        return (int) (mCharHeight * mSpacingmult);
    }

    @Override
    public void drawContent(Canvas canvas, TextPaint tp, DrawInfo drawInfo) {
        drawText(canvas, tp, drawInfo, new char[]{mChar});
    }

    public void drawContentWithHyphen(Canvas canvas, TextPaint tp, DrawInfo drawInfo) {
        drawText(canvas, tp, drawInfo, new char[]{mChar, '-'});
    }

    private void drawText(Canvas canvas, TextPaint tp, DrawInfo drawInfo,
                          char[] charTochar) {
        if (mWidth == 0 || isNotDisplay()) {
            return;
        }
        tp.setTextSize(mFontSize);
        tp.setColor(Color.BLACK);
        tp.setFakeBoldText(mBold);
        float bold = ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getFontWeight();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(bold);
        if (tp.getTypeface() != mTypeface) {
            tp.setTypeface(mTypeface);
        }
        if (mItalic) {
            tp.setTextSkewX(-0.25f);
        } else {
            tp.setTextSkewX(0);
        }
        drawBackground(canvas);
        if (mMono) {
            tp.setTypeface(Typeface.MONOSPACE);
        }
        if (mTextShadow != null) {
            tp.setShadowLayer(mTextShadow.getRadius(), mTextShadow.getOffsetX(), mTextShadow.getOffsetY(), mTextShadow.getShadowColor());
        }
        canvas.drawText(charTochar, 0, charTochar.length, x, y + mDrawOffsetY + getBaseLine() + getVerticalOffset(), tp);
        if (mTextShadow != null) {
            tp.clearShadowLayer();
        }
        drawBookMarkDebugSign(canvas, drawInfo, false);
        if (mMono) {
            tp.setTypeface(mTypeface);
        }
        if (mDecorations != null) {
            if (Arrays.binarySearch(mDecorations, CSS.TextDecoration.LINE_THROUGH) >= 0) {
                drawStrikethrough(canvas, tp, drawInfo);
            }
            if (Arrays.binarySearch(mDecorations, CSS.TextDecoration.UNDERLINE) >= 0) {
                if (mUnderLineType != UnderlineType.MY_REVIEW && mUnderLineType != UnderlineType.OTHER_REVIEW && mUnderLineType != UnderlineType.USER_LINE && mUnderLineType != UnderlineType.BOOK_NAME_LINE) {
                    setUnderLineType(UnderlineType.UNDERLINE);
                }
            }
        }
        if (mUnderLineType == UnderlineType.UNDERLINE) {
            drawUnderline(canvas, tp, drawInfo);
        }
    }

    private float getVerticalOffset() {
        if (mVerticalAlign == null) {
            return 0;
        }
        switch (mVerticalAlign) {
            case SUB:
                return 10;
            case SUPER:
                return mFontMetrice.ascent / 2;
            default:
                return 0;
        }
    }

    private void measureText(TextPaint textPaint, NodeMeasureContext measureContext) {
        TextPaint measureTextPaint = mMono ? measureContext.getTextPaint(textPaint.setTypeface(Typeface.MONOSPACE)) : textPaint;
        if (measureTextPaint != textPaint) {
            measureTextPaint.setTextSize(textPaint.getTextSize());
            measureTextPaint.setFakeBoldText(textPaint.isFakeBoldText());
            mWidth = Caches.measureText(measureTextPaint, mChar);
        } else {
            mWidth = Caches.measureText(textPaint, mChar);
        }
    }

    public void drawStrikethrough(Canvas canvas, TextPaint tp, DrawInfo drawInfo) {
        int posY = (int) (tp.getFontMetrics().descent + getBaseLine()) / 2 + mDrawOffsetY;
        canvas.drawLine(x, posY + y, x + mWidth, posY + y, drawInfo.getStrokeLineTextPaint(tp, 3));
    }

    protected void drawUnderline(Canvas canvas, TextPaint tp, DrawInfo drawInfo) {
        if (isIgnoreSpace()) return;
        if (mUnderLineType == UnderlineType.UNDERLINE) {
            int unitSize = DrawUtils.dip2px(1);
            int unit = (int) (tp.getFontMetrics().descent + getBaseLine()) + unitSize;
            canvas.drawLine(x, y + unit + mDrawOffsetY, x + mWidth, unit + y + mDrawOffsetY, drawInfo.getStrokeLineTextPaint(tp, unitSize));
        }
    }

    public int getUnderlineOffsetY() {
        Context context = WeTeX.getContext();
        Resources resources = context.getResources();
        int offset = resources.getDimensionPixelSize(R.dimen.reader_underline_offsetY);
        return Math.round(getBaseLine() + mDrawOffsetY + offset + PaintManager.INSTANCE.getUnderlinePaint().getFontMetrics().descent);
    }

    @Override
    public HitResult getHitResult(int ux, int uy) {
        if (mReference != null && mReference.getBook() != null) {
            return new HitResult(HitResult.HitType.REFERENCE, mReference, posInChar());
        }
        if (styles == null) {
            return null;
        }
        styles.moveTo(posInChar(), 1);
        String hrefAttr = (String) styles.get(CSS.Special.HREF);
        if (hrefAttr == null || isFullPage() || isBleed()) {
            return null;
        }
        if (FootNote.isFootNote(hrefAttr)) {
            return new HitResult(HitResult.HitType.NOTE, FootNote.deserialize(hrefAttr), posInChar());
        } else if (Slider.isPhotoList(hrefAttr)) {
            List<Slider.PhotoInfo> extra = Slider.deserialize(hrefAttr);
            return new HitResult(HitResult.HitType.IMAGE, extra, posInChar());
        } else if (Audio.isAudio((hrefAttr))) {
            return new HitResult(HitResult.HitType.AUDIO, hrefAttr, posInChar());
        } else if (SchemeLink.isScheme(hrefAttr)) {
            return new HitResult(HitResult.HitType.SCHEME, hrefAttr, posInChar());
        }
        hrefAttr = hrefAttr.replaceAll("：", ":").replaceAll("。", ".");
        if (hrefAttr.contains("#")) {
            return new HitResult(HitResult.HitType.ANCHOR, hrefAttr, posInChar());
        }
        return new HitResult(HitResult.HitType.URL_LINK, hrefAttr, posInChar());
    }

    @Override
    public void drawBackground(Canvas canvas) {

    }

    protected int getInnerContentHeight() {
        return mMaxHeight - mPaddingTop - mPaddingBottom;
    }

    protected int getInnerContentWidth() {
        return mMaxWidth - mPaddingLeft - mPaddingRight;
    }

    @Override
    public void drawView(ViewGroup root, DrawInfo drawInfo) {
    }

    @Override
    public void initBaseStyle(int blockWidth, int blockHeight) {
        super.initBaseStyle(blockWidth, blockHeight);
        mFontFamily = styles.getOrDefault(CSS.Text.FONT_FAMILY, CSS.FontFamily.CUSTOM_OR_SYSTEM);
        mMono = mFontFamily == CSS.FontFamily.MONO_SPACE;
        mStyleWidth = styles.getBoxSize(CSS.BoxSize.WIDTH, getInnerContentWidth(), 0, 0, false);
        mStyleHeight = styles.getBoxSize(CSS.BoxSize.HEIGHT, getInnerContentHeight(), 0, 0, false);
    }

    @Override
    public boolean isFullPage() {
        return this instanceof BitmapElement && super.isFullPage();
    }

    @Override
    public boolean position2Coordinate(int uiPosInChar, Rect rect) {
        return false;
    }

    @Override
    public String toString() {
        return new String(new char[]{mChar});
    }

    @Override
    public Node reset() {
        mChar = '\u0000';
        mFontMetrice = null;
        mSpacingmult = 1;
        mCharHeight = 0;
        mFontSize = 0;
        mFontColor = 0;
        mBold = false;
        mItalic = false;
        mMono = false;
        mTypeface = null;
        mMeasureTypeface = null;
        mFontFamily = null;
        mDecorations = null;
        mUnderLineType = UnderlineType.NONE;
        mTTSLineType = false;
        mAutoReadLineType = false;
        mUnderLineStyle = 0;
        mDrawOffsetY = 0;
        mTextShadow = null;
        return super.reset();
    }

    @Override
    public int getDrawOffsetY() {
        return mDrawOffsetY;
    }

    @Override
    public void setDrawOffsetY(int drawOffsetY) {
        mDrawOffsetY = drawOffsetY;
    }

    @Override
    public void onLayout(Rect measure, List<Box> left) {
        if (isNotDisplay()) {
            mWidth = mHeight = 0;
        } else {
            // for text, only height,width,x,y has usefull info.
            setX(measure.left);
            setY(measure.top);
            mHeight = measure.height();
            mWidth = measure.width();
        }
    }

    public void restore(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.mWidth = width;
        this.mHeight = height;

        if (mWidth == 0 || mHeight == 0) {
            mIgnoreSpace = true;
        }
    }

    @Override
    public void releaseView(ViewGroup root) {

    }

    public void setUnderLineType(UnderlineType lineType) {
        this.mUnderLineType = lineType;
    }

    public void setReference(Reference reference) {
        this.mReference = reference;
    }

    public UnderlineType getUnderLineType() {
        return this.mUnderLineType;
    }

    public void setTTSLineType(boolean ttsLineType) {
        this.mTTSLineType = ttsLineType;
    }

    public boolean isTTSLineType() {
        return this.mTTSLineType;
    }

    public void setAutoReadLineType(boolean isAutoReadLineType) {
        this.mAutoReadLineType = isAutoReadLineType;
    }

    public boolean isAutoReadLineType() {
        return this.mAutoReadLineType;
    }

    public void setUnderLineStyle(int underlineStyle) {
        this.mUnderLineStyle = underlineStyle;
    }

    public int getUnderLineStyle() {
        return this.mUnderLineStyle;
    }

    public void setUnderLineTranslateMode(TranslateMode underLineTranslateMode) {
        this.underLineTranslateMode = underLineTranslateMode;
    }

    public TranslateMode getUnderLineTranslateMode() {
        return this.underLineTranslateMode;
    }

    public char getChar() {
        return mChar;
    }

    public int getCharHeight() {
        return mCharHeight;
    }

    public void setChar(char ch) {
        this.mChar = ch;
    }

    public void setFontSize(int fontsize) {
        this.mFontSize = fontsize;
    }

    public void setFontColor(int color) {
        this.mFontColor = color;
    }

    @Override
    public void onMeasure(TextPaint textPaint) {
        initBaseStyle();
        mFontSize = styles.getFloat(CSS.Text.FONT_SIZE);
        mFontColor = styles.getInt(CSS.Text.COLOR);
        mBold = styles.get(CSS.Text.FONT_WEIGHT) == CSS.FontWeight.BOLD;
        mItalic = styles.get(CSS.Text.FONT_STYLE) == CSS.FontStyle.ITALIC;
        mDecorations = (CSS.TextDecoration[]) styles.get(CSS.Text.TEXT_DECORATION);
        if (mFontFamily != CSS.FontFamily.CUSTOM_OR_SYSTEM) {
            mTypeface = FontTypeManager.getInstance().getTypeFace(mFontFamily);
        } else {
            if (mTranslateMode == CSS.WrTranslate.FOREIGN) {
                mTypeface = FontTypeManager.getInstance().getEnTranslateFont();
                if (mTypeface == null) {
                    mTypeface = FontTypeManager.getInstance().getTypeFace(CSS.FontFamily.CUSTOM_OR_SYSTEM);
                }
            } else {
                mTypeface = FontTypeManager.getInstance().getCurrentCustomFont(measureContext.isEn());
            }
        }
        mMeasureTypeface = FontTypeManager.getInstance().getMeasureFont(mTypeface);

        TextPaint tp = measureContext.getTextPaint(mMeasureTypeface);
        tp.setTextSize(mFontSize);
        tp.setColor(mFontColor);
        tp.setFakeBoldText(mBold);
        tp.setTypeface(mMeasureTypeface);

        float bold = ReaderSQLiteStorage.Companion.sharedInstance().getSetting().getFontWeight();
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(bold);

        mSpacingmult = styles.getFloat(CSS.Text.LINE_HEIGHT);
        mTextShadow = (TextShadow) styles.get(CSS.TextShadow.TEXT_SHADOW);
        if (mFontFamily == CSS.FontFamily.SI_YUAN_SONG_TI_MEDIUM) {
            mSpacingmult = Math.max(mSpacingmult / 1.28f, 1.0f);
        }
        float fontSpacingMult = FontTypeManager.getInstance().getDefaultSpacingMult();
        if (mFontFamily == CSS.FontFamily.CUSTOM_OR_SYSTEM && mContentType != CSS.ContentType.Title) {
            fontSpacingMult = FontTypeManager.getInstance().getFontSpacingMult(
                    (mBookType == CSS.BookType.TXT),
                    measureContext.isEn(),
                    mTranslateMode == CSS.WrTranslate.FOREIGN);
            mSpacingmult = fontSpacingMult;
        }
        if (Tags.match((String) styles.get(CSS.Special.TAG), HTMLTags.p)) {
            mSpacingmult = Math.max(mSpacingmult, fontSpacingMult);
        }

        mFontMetrice = tp.getFontMetrics();
        mCharHeight = (int) (mFontMetrice.descent - mFontMetrice.ascent);
        measureText(tp, measureContext);

        if (mItalic) {
            this.mWidth += ITALIC_EXTRA_WIDTH;
        }
        if (isFloat()) {
            this.mHeight = mCharHeight;

        } else {
            this.mHeight = computeLineHeight();
        }
        if (mTypeface != textPaint.getTypeface()) {
            textPaint.setTypeface(mTypeface);
        }
    }

}
