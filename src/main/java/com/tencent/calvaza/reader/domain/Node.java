/*
 * Base node of the reader's layout tree, holding one element's position, size, hit area, box model
 * (padding, margin, border) and character placement, with default or unsupported behaviour for
 * what subclasses provide. A caller attaches a style map with setStyles, then calls initBaseStyle,
 * which calls moveTo on the map with the node's character range and then fills box sizes, layout
 * enums, border data and book and chapter ids, in that order. reset returns every per-layout value
 * to its default so an instance can be reused, and clone gives a shallow copy. Hit testing goes
 * through contain and isCollsion. Borders are drawn by drawBorderRect, which builds one rounded
 * path per side in drawBorder.
 */
package com.tencent.calvaza.reader.domain;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.easylog.ELog;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the geometry, style and border logic lives here; measuring, layout, character access and
 * the drawing hooks either do nothing or throw UnsupportedOperationException until a subclass
 * overrides them.
 */
public abstract class Node implements NodeInterface, Box, Cloneable {
    /**
     * Top-left corner in page coordinates; together with mWidth and mHeight it forms the rectangle
     * used by contain and isCollsion.
     */
    protected int x, y;//坐标
    protected int mMaxWidth;//最大宽度
    protected int mMaxHeight;//最大高度
    protected int mWidth;//容器宽度
    protected int mHeight;//容器高度
    /**
     * A hit area whose width or height is 0 counts as unset, and contain then falls back to the
     * node's own bounds.
     */
    protected int mHitX;//点击热区
    protected int mHitY;//点击热区
    protected int mHitWidth;//点击热区
    protected int mHitHeight;//点击热区
    /**
     * Returned by length(); separate from lengthInChar, which is 1 unless overridden.
     */
    protected int length;//当前node占位长度
    protected int posInChar;//当前占位的字符偏移
    protected int pos;//当前占位在父容器中的偏移


    protected int mPaddingLeft;//左边距
    protected int mPaddingTop;//上边距
    protected int mPaddingRight;//右边距
    protected int mPaddingBottom;//下边距
    protected int mBorderWidth;//边框宽度
    protected int mMarginLeft;//左margin
    protected int mMarginTop;//上margin
    protected int mMarginRight;//右margin
    protected int mMarginBottom;//下margin


    protected boolean mIgnoreSpace;//是否忽略空格

    /**
     * Null means the node is not a full-page element; SCALE_SHORT makes isSpillScreen true and
     * SCALE_BOTH makes isFitScreen true.
     */
    protected CSS.FullPage mScaleMode;//整页缩放模式
    protected CSS.CSSFloat mCSSFloat;//浮动方式
    protected CSS.Display mDisplay;//是否显示
    protected CSS.ContentType mContentType;//内容类型
    protected CSS.Orientation mParaOrientation;

    protected CSS.BookType mBookType;
    /**
     * Translate tag read from CSS; isNotDisplay compares it with translateMode, the reader's
     * current translation setting held in the next field.
     */
    protected CSS.WrTranslate mTranslateMode;
    protected TranslateMode translateMode;
    protected boolean mIsDarkThemeEnable;//是否支持黑暗模式
    protected boolean mIgnoreDecoration;//忽略文字等的装饰作用

    protected CSS.VerticalAlign mVerticalAlign;//垂直对齐方式

    /**
     * While this is null, initBaseStyle returns without changing anything.
     */
    protected CSSMap styles;
    /**
     * copyStyle shares this object between nodes by reference, so changing one node's border
     * widths also changes them for the other node.
     */
    protected BorderRect mBorder;

    protected String mBookId; // 当前所在的book的ID
    protected int mChapterUid; // 当前所在章节的UID

    protected int mParentHeight;

    /**
     * Final, so reset never clears it.
     */
    protected final NodeMeasureContext measureContext;

    public Node(NodeMeasureContext measureContext) {
        mBorder = new BorderRect();
        this.measureContext = measureContext;
        mIsDarkThemeEnable = true;
        mIgnoreDecoration = false;

        pos = 0;
        posInChar = 0;
        length = 0;
        // reset rewrites the position fields set just above and restores the dark-theme flag;
        // mBorder, measureContext and mIgnoreDecoration stay as set here.
        reset();
    }

    /**
     * A node with a recognised translate tag is hidden only by the rule for that tag, and its
     * display value is then ignored; for example a TRADITIONAL-tagged node is hidden only while
     * the reader mode is TRADITION_SHOW_TRANSLATE. A missing or unmatched tag falls through to
     * display:none.
     */
    public final boolean isNotDisplay() {
        if (mTranslateMode != null) {
            if (mTranslateMode == CSS.WrTranslate.TRADITIONAL) {
                return translateMode == TranslateMode.TRADITION_SHOW_TRANSLATE;
            } else if (mTranslateMode == CSS.WrTranslate.SIMPLIFIED) {
                return translateMode == TranslateMode.TRADITION_HIDE_TRANSLATE;
            } else if (mTranslateMode == CSS.WrTranslate.FOREIGN) {
                return translateMode == TranslateMode.FOREIGN_HIDE_TRANSLATE;
            }
        }
        return mDisplay == CSS.Display.NONE;
    }

    public int computeCharHeight() {
        return 0;
    }

    /**
     * Does not touch mBorder, both translate fields, mContentType, mBookType, mIgnoreDecoration,
     * mBookId or mChapterUid, so these keep their values on a reused node until initBaseStyle
     * reads them again. Returns this so calls can be chained.
     */
    public Node reset() {
        this.styles = null;
        x = 0;
        y = 0;
        mMaxWidth = 0;
        mMaxHeight = 0;
        mWidth = 0;
        mHeight = 0;
        mHitX = 0;
        mHitY = 0;
        mHitWidth = 0;
        mHitHeight = 0;
        mPaddingLeft = 0;//左边距
        mPaddingTop = 0;//上边距
        mPaddingRight = 0;//右边距
        mPaddingBottom = 0;//下边距
        mBorderWidth = 0;//边框宽度
        mMarginLeft = 0;//左margin
        mMarginTop = 0;//上margin
        mMarginRight = 0;//右margin
        mMarginBottom = 0;//下margin
        mCSSFloat = null;
        mScaleMode = null;
        this.mVerticalAlign = null;
        mDisplay = null;
        mParaOrientation = null;
        mIgnoreSpace = false;

        this.mIsDarkThemeEnable = true;
        this.length = 0;
        this.posInChar = 0;
        this.pos = 0;
        return this;
    }

    /**
     * Copies padding and margins by value, but the border by reference, so both nodes then draw
     * from the same BorderRect.
     */
    public void copyStyle(Node node, TextPaint paint, NodeMeasureContext context) {
        mPaddingLeft = node.getPaddingLeft();
        mPaddingTop = node.getPaddingTop();
        mPaddingRight = node.getPaddingRight();
        mPaddingBottom = node.getPaddingBottom();
        mMarginLeft = node.getMarginLeft();
        mMarginTop = node.getMarginTop();
        mMarginRight = node.getMarginRight();
        mMarginBottom = node.getMarginBottom();
        mBorder = node.mBorder;
    }

    public int getDrawOffsetY() {
        return 0;
    }

    public void setDrawOffsetY(int offsetY) {
    }

    public float getBaseLine() {
        return 0.0f;
    }


    public final int length() {
        return length;
    }

    public void reSizeTo(int size) {
    }

    /**
     * 实际占位长度
     */
    public int lengthInChar() {
        // Default of one character per node; nodes that cover more text override it.
        return 1;
    }

    /**
     * Throws unless a subclass supplies the line count.
     */
    public int lineCount() {
        throw new UnsupportedOperationException("child implements");
    }

    public final int pos() {
        return pos;
    }

    public final int posInChar() {
        return posInChar;
    }

    public final void setPosInChar(final int posInChar) {
        this.posInChar = posInChar;
    }

    public final void setLength(final int length) {
        this.length = length;
    }

    public final void setPos(final int pos) {
        this.pos = pos;
    }

    @Override
    public char getCharacter(int index) {
        throw new UnsupportedOperationException("child implements");
    }

    @Override
    public int nextUiPosInChar(int uiPosInChar) {
        throw new UnsupportedOperationException("child implements");
    }

    @Override
    public int previousUiPosInChar(int uiPosInChar) {
        throw new UnsupportedOperationException("child implements");
    }

    @Override
    public void getLineRect(int start, int end, ArrayList<Rect> rects) {
        throw new UnsupportedOperationException("child implements");
    }

    public boolean isIgnoreSpace() {
        return mIgnoreSpace;
    }

    public void setIgnoreSpace(boolean ignoreSpace) {
        mIgnoreSpace = ignoreSpace;
    }

    public boolean isIgnoreDecoration() {
        return mIgnoreDecoration;
    }

    public void setIgnoreDecoration(boolean ignoreDecoration) {
        mIgnoreDecoration = ignoreDecoration;
    }

    public boolean isDarkThemeEnable() {
        return mIsDarkThemeEnable;
    }

    public void setIsDarkThemeEnable(boolean isDarkThemeEnable) {
        mIsDarkThemeEnable = isDarkThemeEnable;
    }

    public void setHeight(int h) {
        mHeight = h;
    }

    public void setWidth(int w) {
        mWidth = w;
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setParentHeight(int parentHeight) {
        mParentHeight = parentHeight;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * 平移x坐标，返回平移前的值
     */
    public int offsetX(int dx) {
        // Example: with x = 10, offsetX(5) sets x to 15 and returns 10.
        int oldX = this.x;
        this.x = dx + oldX;
        return oldX;
    }

    /**
     * 平移y坐标，返回平移前的值
     */
    public int offsetY(int dy) {
        int oldY = this.y;
        this.y = dy + oldY;
        return oldY;
    }

    public CSS.WrTranslate getTranslateMode() {
        return mTranslateMode;
    }

    public void setTranslateMode(CSS.WrTranslate translateMode) {
        this.mTranslateMode = translateMode;
    }

    public void setTranslateMode(TranslateMode translateMode) {
        this.translateMode = translateMode;
    }

    /**
     * True only for SCALE_SHORT; a node can be full page (mScaleMode not null) and still be
     * neither spill nor fit.
     */
    public boolean isSpillScreen() {
        return mScaleMode == CSS.FullPage.SCALE_SHORT;
    }

    public boolean isFullPage() {
        return mScaleMode != null;
    }

    public boolean isFitScreen() {
        return mScaleMode == CSS.FullPage.SCALE_BOTH;
    }

    //点击热区
    @Override
    public void setHitRect(int left, int top, int width, int height) {
        mHitX = left;
        mHitY = top;
        mHitWidth = width;
        mHitHeight = height;
    }

    @Override
    public void measure() {
    }

    @Override
    public long layout(int parentX, int parentY, int parentWidth, int parentHeight, List<Box> floats) {
        return -1;
    }

    /**
     * 绘制背景
     */
    @Override
    public void drawBackground(Canvas canvas) {
    }

    /**
     * 绘制前景
     */
    @Override
    public void drawForeground(Canvas canvas) {
    }

    @Override
    public Object clone() {
        // On CloneNotSupportedException the trace is printed and null is returned. The copy is
        // shallow, so mBorder and styles stay shared with the source.
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


    public void reSizeTo(int w, int h) {
    }

    @Override
    public boolean drawSelectionBackground(Canvas canvas, int startPos, int endPos) {
        return false;
    }

    /**
     * 设置了点击热区时按热区判断，否则按节点自身范围判断
     */
    @Override
    public boolean contain(int x, int y) {
        // Edges are inclusive. Example: with x = 10, mWidth = 20 and no hit area, points at x 10
        // through 30 match.
        return (mHitWidth == 0 || mHitHeight == 0) ?
                x >= this.x && x <= this.x + mWidth && y >= this.y && y <= this.y + mHeight :
                x >= this.mHitX && x <= this.mHitX + mHitWidth && y >= this.mHitY && y <= this.mHitY + mHitHeight;
    }

    @Override
    public boolean contain(int x, int y, int w, int h) {
        // True only when the whole given rectangle lies inside the node's bounds, edges included.
        return x >= this.x && x + w <= this.x + mWidth && y >= this.y && y + h <= this.y + mHeight;
    }

    /**
     * Separating-axis test. A rectangle that starts at or past the node's right edge, or ends at
     * or before its left edge, does not collide; touching edges count as no overlap. Example: with
     * node x = 0 and width 10, a rectangle at x = 10 misses, while one at x = -5 with w = 6
     * overlaps.
     */
    @Override
    public boolean isCollsion(int x, int y, int w, int h) {
        //先判断x轴是否发生碰撞
        if (x >= this.x && x >= this.x + mWidth) {
            return false;
        } else if (x <= this.x && x + w <= this.x) {
            return false;
        }

        //再判断y轴是否发生碰撞
        if (y >= this.y && y >= this.y + mHeight) {
            return false;
        } else if (y <= this.y && y + h <= this.y) {
            return false;
        }

        return true;
    }

    /**
     * 目标位置信息
     */
    public static class PositionInfo {
        public int uiPosInChar;
        public Paragraph parent;
        public Node node;
        public int length;

        public PositionInfo() {
        }

        public void copyFrom(PositionInfo source) {
            this.uiPosInChar = source.uiPosInChar;
            this.parent = source.parent;
            this.length = source.length;
            this.node = source.node;
        }

        @Override
        public String toString() {
            return "PositionInfo[" + uiPosInChar + "," + length + "]";
        }

    }

    @Override
    public PositionType coordinate2Position(int x, int y, PositionInfo positionInfo) {
        throw new UnsupportedOperationException("child implements");
    }

    public void initBaseStyle() {
        // Uses the node's own character offset and a length of one.
        initBaseStyle(posInChar(), 1);
    }

    /**
     * @param posInChar
     * 当前节点的字符偏移
     * @param length
     * 当前节点需要占用的长度
     */
    public void initBaseStyle(int posInChar, int length) {
        if (this.styles == null) {
            return;
        }
        // Runs before any get below, so every lookup sees the map after moveTo with this node's
        // range.
        styles.moveTo(posInChar, length);

        // Order matters: initBorder runs after initLayout because getBorderWidth takes mDisplay,
        // which initLayout sets. initBox passes the current mWidth, which is 0 straight after
        // reset.
        initBox(posInChar, length);
        initLayout(posInChar, length);
        initBorder(posInChar, length);
        initBackground(posInChar, length);
        mBookId = (String) this.styles.get(CSS.Special.BOOK_ID);
        // A missing id (parseInt of null), a non-numeric id or a non-String value throws here; the
        // error is logged at level 6 and mChapterUid keeps its previous value.
        try {
            String chapterUid = (String) this.styles.get(CSS.Special.CHAPTER_UID);
            mChapterUid = Integer.parseInt(chapterUid);
        } catch (Exception e) {
            ELog.INSTANCE.log(6, "Node", "parse uid failed");
        }
    }

    private void initBackground(int maxWidth, int maxHeight) {

    }

    public CSS.CSSFloat getCSSFloat() {
        return mCSSFloat;
    }


    /**
     * Absent keys give CONTENT, HORIZONTAL and TXT. Float is read first and then cleared when the
     * translate tag is in translate mode, so translated nodes never float.
     */
    private void initLayout(int maxWidth, int maxHeight) {
        mCSSFloat = (CSS.CSSFloat) styles.get(CSS.Layout.FLOAT);
        mVerticalAlign = (CSS.VerticalAlign) styles.get(CSS.Text.VERTICAL_ALIGN);
        mDisplay = (CSS.Display) styles.get(CSS.Layout.DISPLAY);
        this.mTranslateMode = styles.getWrTranslate();
        this.mContentType = styles.getOrDefault(CSS.Layout.CONTENT_TYPE, CSS.ContentType.CONTENT);
        mParaOrientation = styles.getOrDefault(CSS.Layout.ORIENTATION, CSS.Orientation.HORIZONTAL);
        this.mBookType = styles.getOrDefault(CSS.Layout.BOOK_TYPE, CSS.BookType.TXT);
        if (mTranslateMode != null) {
            if (mTranslateMode.isTranslateMode()) {
                mCSSFloat = null; // 翻译模式下float无效
            }
        }
    }

    /**
     * 是否设置了float属性
     */
    public boolean isFloat() {
        // Only LEFT and RIGHT count; null or any other float value gives false.
        if (mCSSFloat != null) {
            switch (mCSSFloat) {
                case LEFT:
                case RIGHT:
                    return true;
                default:
            }
        }
        return false;
    }

    /**
     * Each of the eight sizes is resolved by getBoxSize from the current mWidth, the two range
     * arguments as passed in, and isBlock(), which subclasses may override.
     */
    private void initBox(int maxWidth, int maxHeight) {
        mPaddingLeft = styles.getBoxSize(CSS.BoxSize.PADDING_LEFT, mWidth, maxWidth, maxHeight, isBlock());
        mPaddingRight = styles.getBoxSize(CSS.BoxSize.PADDING_RIGHT, mWidth, maxWidth, maxHeight, isBlock());
        mPaddingTop = styles.getBoxSize(CSS.BoxSize.PADDING_TOP, mWidth, maxWidth, maxHeight, isBlock());
        mPaddingBottom = styles.getBoxSize(CSS.BoxSize.PADDING_BOTTOM, mWidth, maxWidth, maxHeight, isBlock());

        mMarginTop = styles.getBoxSize(CSS.BoxSize.MARGIN_TOP, mWidth, maxWidth, maxHeight, isBlock());
        mMarginLeft = styles.getBoxSize(CSS.BoxSize.MARGIN_LEFT, mWidth, maxWidth, maxHeight, isBlock());
        mMarginRight = styles.getBoxSize(CSS.BoxSize.MARGIN_RIGHT, mWidth, maxWidth, maxHeight, isBlock());
        mMarginBottom = styles.getBoxSize(CSS.BoxSize.MARGIN_BOTTOM, mWidth, maxWidth, maxHeight, isBlock());
    }

    /**
     * A side keeps its width only if a style is set for it; with a positive width and no style the
     * width is forced to 0. Color and style are read only for sides whose width is positive.
     */
    private void initBorder(int vw, int vh) {
        mBorder.widthTop = styles.getBorderWidth(CSS.CSSBorderWidth.BORDER_TOP_WIDTH, mWidth, vw, vh, mDisplay);
        mBorder.widthRight = styles.getBorderWidth(CSS.CSSBorderWidth.BORDER_RIGHT_WIDTH, mWidth, vw, vh, mDisplay);
        mBorder.widthBottom = styles.getBorderWidth(CSS.CSSBorderWidth.BORDER_BOTTOM_WIDTH, mWidth, vw, vh, mDisplay);
        mBorder.widthLeft = styles.getBorderWidth(CSS.CSSBorderWidth.BORDER_LEFT_WIDTH, mWidth, vw, vh, mDisplay);

        if (mBorder.widthTop > 0) {
            mBorder.colorTop = styles.getInt(CSS.CSSBorderColor.BORDER_TOP_COLOR);
            mBorder.styleTop = (CSS.BorderStyle) styles.get(CSS.CSSBorderStyle.BORDER_TOP_STYLE);
            if (mBorder.styleTop == null) {
                mBorder.widthTop = 0;
            }
        }
        if (mBorder.widthRight > 0) {
            mBorder.colorRight = styles.getInt(CSS.CSSBorderColor.BORDER_RIGHT_COLOR);
            mBorder.styleRight = (CSS.BorderStyle) styles.get(CSS.CSSBorderStyle.BORDER_RIGHT_STYLE);
            if (mBorder.styleRight == null) {
                mBorder.widthRight = 0;
            }
        }
        if (mBorder.widthBottom > 0) {
            mBorder.colorBottom = styles.getInt(CSS.CSSBorderColor.BORDER_BOTTOM_COLOR);
            mBorder.styleBottom = (CSS.BorderStyle) styles.get(CSS.CSSBorderStyle.BORDER_BOTTOM_STYLE);
            if (mBorder.styleBottom == null) {
                mBorder.widthBottom = 0;
            }
        }
        if (mBorder.widthLeft > 0) {
            mBorder.colorLeft = styles.getInt(CSS.CSSBorderColor.BORDER_LEFT_COLOR);
            mBorder.styleLeft = (CSS.BorderStyle) styles.get(CSS.CSSBorderStyle.BORDER_LEFT_STYLE);
            if (mBorder.styleLeft == null) {
                mBorder.widthLeft = 0;
            }
        }

        // A new radius array is made on each call, one entry per CSSBorderRadius constant. Entries
        // stay 0 unless the matching top or bottom border has a positive width.
        CSS.CSSBorderRadius[] values = CSS.CSSBorderRadius.values();
        mBorder.radius = new float[values.length];
        for (int i = 0, length = values.length; i < length; i++) {
            CSS.CSSBorderRadius enumValue = values[i];
            // 上方的圆角需有上边框，下方的圆角需有下边框
            if (enumValue.isTop() ? mBorder.widthTop > 0 : mBorder.widthBottom > 0) {
                mBorder.radius[i] = styles.getBorderRadius(enumValue, mWidth, vw, vh);
            }
        }
    }

    @Override
    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    @Override
    public int getPaddingTop() {
        return mPaddingTop;
    }

    @Override
    public int getPaddingRight() {
        return mPaddingRight;
    }

    @Override
    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    @Override
    public int getMarginLeft() {
        return mMarginLeft;
    }

    @Override
    public int getMarginTop() {
        return mMarginTop;
    }

    @Override
    public int getMarginRight() {
        return mMarginRight;
    }

    @Override
    public int getMarginBottom() {
        return mMarginBottom;
    }

    public int getBorderLeft() {
        return mBorder.widthLeft;
    }

    public int getBorderTop() {
        return mBorder.widthTop;
    }

    public int getBorderRight() {
        return mBorder.widthRight;
    }

    public int getBorderBottom() {
        return mBorder.widthBottom;
    }

    /**
     * Default block behaviour affects how initBox resolves box sizes.
     */
    protected boolean isBlock() {
        return true;
    }

    @Override
    public int getMaxWidth() {
        return mMaxWidth;
    }

    @Override
    public int getMaxHeight() {
        return mMaxHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Padding and border are not subtracted here; content size equals the node size unless
     * overridden.
     */
    @Override
    public int getContentWidth() {
        return mWidth;
    }

    @Override
    public int getContentHeight() {
        return mHeight;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    public int getHitWidth() {
        return mHitWidth;
    }

    public int getHitHeight() {
        return mHitHeight;
    }

    public boolean isBleed() {
        return false;
    }

    //绘制边框，需要每个边独立绘制
    protected void drawBorderRect(Canvas canvas) {
        // Returns at once when all four widths are 0.
        if (!mBorder.hasBorder()) {
            return;
        }
        drawBorder(mBorder, canvas);
        //double 需要绘制两次
        if (mBorder.isDoubleStyle()) {
            mBorder.widthBottom += 2;
            mBorder.widthLeft += 2;
            mBorder.widthRight += 2;
            mBorder.widthTop += 2;
            drawBorder(mBorder, canvas);
            mBorder.widthBottom -= 2;
            mBorder.widthLeft -= 2;
            mBorder.widthRight -= 2;
            mBorder.widthTop -= 2;
        }
    }

    /**
     * DASHED maps to 80-on/30-off and DOTTED to 4-on/4-off; every other style returns null, which
     * gives a solid stroke.
     */
    private PathEffect getBorderStyle(CSS.BorderStyle style) {
        if (style == CSS.BorderStyle.DASHED) {
            return BorderRect.dash;
        } else if (style == CSS.BorderStyle.DOTTED) {
            return BorderRect.dot;
        }
        return null;
    }

    public CSSMap getStyles() {
        return styles;
    }

    public void setStyles(CSSMap styleMap) {
        this.styles = styleMap;
    }


    /**
     * 绘制边框，需要每个边独立绘制
     */
    private void drawBorder(BorderRect border, Canvas canvas) {
        // A new Paint is created on every call. The radius array must already exist, which happens
        // once initBorder has run.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Takes every other entry of the per-enum radius array as the four corner radii.
        float[] radius = new float[4];
        radius[0] = border.radius[0]; // 左上角
        radius[1] = border.radius[2]; // 右上角
        radius[2] = border.radius[4]; // 右下角
        radius[3] = border.radius[6]; // 左下角

        // Only negative margins move the outline, and always outward. Example: mMarginLeft = -10
        // moves the left edge 10 px left, and mMarginRight = -10 moves the right edge 10 px right.
        int marginLeft = Math.min(0, mMarginLeft);
        int marginRight = Math.min(0, mMarginRight);
        int marginTop = Math.min(0, mMarginTop);
        int marginBottom = Math.min(0, mMarginBottom);
        // The left and right edges are inset by half their stroke width (integer division, so a
        // width of 5 insets 2 px); the top is moved up by half its width and the bottom is not
        // adjusted.
        RectF bound = new RectF(border.left + marginLeft + border.widthLeft / 2, border.top + marginTop - border.widthTop / 2,
                border.right - marginRight - border.widthRight / 2, border.bottom - marginBottom);
        int colors[] = {border.colorTop, border.colorRight, border.colorBottom, border.colorLeft};
        CSS.BorderStyle[] styles = {border.styleTop, border.styleRight, border.styleBottom, border.styleLeft};

        Path path = new Path();


        // 每段圆弧扫过的角度
        float bigSide = 45.0f;
        // Android measures angles clockwise from the positive x axis, so 225 is the middle of the
        // top-left corner arc. Each side draws the second half of its starting corner, a straight
        // edge, then the first half of its ending corner: 225-270, 270-315 for the top, then
        // 315-360, 0-45 for the right, and so on.
        float angle = 225.0f; // 顺时针  左上 - 右上 - 右下 - 左下
        // The corner oval for the closing arc of one side is left in bigRect and reused as the
        // opening arc of the next side, which keeps the four paths joined.
        RectF bigRect = new RectF(bound.left, bound.top, bound.left + radius[0] * 2, bound.top + radius[0] * 2);


        // 按照边分成4段
        for (int i = 0; i < 4; i++) {
            // 从角开始
            path.reset();
            path.arcTo(bigRect, angle, bigSide, false);
            // 起始角度增加
            angle += bigSide;
            // 360 and 0 are the same direction; wrapping keeps the angle inside 0 to 359.
            if (angle >= 360) {
                angle = 0;
            }

            boolean drawTop = false; // 宽度为0时不绘制
            switch (i) {
                case 0:
                    // 上边，连接到右上角
                    path.lineTo(bound.right - radius[1], bound.top);
                    bigRect.set(bound.right - radius[1] * 2, bound.top, bound.right, bound.top + radius[1] * 2);
                    drawTop = border.widthTop != 0;
                    paint.setStrokeWidth(border.widthTop);
                    break;
                case 1:
                    // 右边，连接到右下角
                    path.lineTo(bound.right, bound.bottom - radius[2]);
                    bigRect.set(bound.right - radius[2] * 2, bound.bottom - radius[2] * 2, bound.right, bound.bottom);
                    drawTop = border.widthRight != 0;
                    paint.setStrokeWidth(border.widthRight);
                    break;
                case 2:
                    // 下边，连接到左下角
                    path.lineTo(bound.left + radius[3], bound.bottom);
                    bigRect.set(bound.left, bound.bottom - radius[3] * 2, bound.left + radius[3] * 2, bound.bottom);
                    drawTop = border.widthBottom != 0;
                    paint.setStrokeWidth(border.widthBottom);
                    break;
                case 3:
                    // 左边，连接最开始的角
                    path.lineTo(bound.left, bound.top + radius[0]);
                    bigRect.set(bound.left, bound.top, bound.left + radius[0] * 2, bound.top + radius[0] * 2);
                    drawTop = border.widthLeft != 0;
                    paint.setStrokeWidth(border.widthLeft);
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            path.arcTo(bigRect, angle, bigSide, false);

            angle += bigSide;
            if (angle >= 360) {
                angle = 0;
            }

            // 设置画笔颜色
            paint.setColor(colors[i]);
            PathEffect style = getBorderStyle(styles[i]);
            // The path effect is set only when it differs from the current one.
            if (paint.getPathEffect() != style) {
                paint.setPathEffect(style);
            }
            // A hidden or missing style still lets the side draw, but in a transparent color.
            if (styles[i] == CSS.BorderStyle.HIDDEN || styles[i] == null) {
                paint.setColor(Color.TRANSPARENT); //透明
            }

            // Stroke width 0 is a one-pixel hairline in Android, so a double border is drawn as
            // thin lines, whatever the CSS width.
            if (border.isDoubleStyle()) {
                paint.setStrokeWidth(0);
            }
            if (drawTop) {
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Draws a red bar 3dp wide and 30dp tall at the node's position, or at the canvas origin when
     * hideRtl is true, and only if this node's posInChar is in drawInfo.bookmarks. hideRtl is
     * unboxed, so it must not be null.
     */
    protected void drawBookMarkDebugSign(Canvas canvas, DrawInfo drawInfo, Boolean hideRtl) {

        if (drawInfo.bookmarks == null || drawInfo.bookmarks.indexOf(posInChar) <= -1) {
            return;
        }
        // The shared temporary paint is created lazily and its style and color are overwritten, so
        // other users must set their own values before drawing with it.
        if (drawInfo.unsafeTempPaint == null) {
            drawInfo.unsafeTempPaint = new Paint();
        }
        drawInfo.unsafeTempPaint.setStyle(Paint.Style.FILL);
        drawInfo.unsafeTempPaint.setColor(Color.RED);
        int left;
        int top;
        if (hideRtl) {
            left = 0;
            top = 0;
        } else {
            left =  x;
            top = y;
        }
        canvas.drawRect(left,
                top,
                left + QMUIDisplayHelper.dp2px(drawInfo.pageView.getContext(), 3),
                top + QMUIDisplayHelper.dp2px(drawInfo.pageView.getContext(), 30),
                drawInfo.unsafeTempPaint);
    }

    protected boolean isTranslateNode() {
        // True only for a visible node that carries a translate tag and has a positive width and
        // height.
        return !isNotDisplay() // 非隐藏
                && mTranslateMode != null // translate标签
                && getWidth() > 0 && getHeight() > 0; // 有宽高
    }


    /**
     * 保存边框数据
     */
    protected static class BorderRect {

        protected int top;
        protected int right;
        protected int bottom;
        protected int left;

        protected int widthTop;
        protected int widthRight;
        protected int widthBottom;
        protected int widthLeft;

        protected int colorTop;
        protected int colorRight;
        protected int colorBottom;
        protected int colorLeft;

        // 边框样式
        protected CSS.BorderStyle styleTop;
        protected CSS.BorderStyle styleRight;
        protected CSS.BorderStyle styleBottom;
        protected CSS.BorderStyle styleLeft;

        /**
         * Static, so every border shares one instance of each dash pattern.
         */
        static PathEffect dash = new DashPathEffect(new float[]{80, 30}, 0);
        static PathEffect dot = new DashPathEffect(new float[]{4, 4}, 0);

        protected float[] radius;

        /**
         * Any non-zero width counts, so a border whose sides are all hidden still reaches
         * drawBorder.
         */
        protected boolean hasBorder() {
            return widthTop != 0 || widthRight != 0 || widthBottom != 0 || widthLeft != 0;
        }

        /**
         * All four sides must be DOUBLE; one different side turns off the double drawing for every
         * side.
         */
        protected boolean isDoubleStyle() {
            return styleTop == CSS.BorderStyle.DOUBLE && styleRight == CSS.BorderStyle.DOUBLE
                    && styleBottom == CSS.BorderStyle.DOUBLE && styleLeft == CSS.BorderStyle.DOUBLE;
        }
    }

}
