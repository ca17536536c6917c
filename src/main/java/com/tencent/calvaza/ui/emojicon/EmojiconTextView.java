/*
 * A TextView that runs every text it is given through EmojiconHandler to add emoji spans, and that
 * replaces the platform end-ellipsis with its own. After each measure, if the text exceeds its max
 * lines or its available space, the text is cut at the last line that fits by height. Enough
 * trailing code points are then trimmed to make room for "...", and truncateExceptCharCount
 * closing characters can optionally be kept after the dots. Trimming never stops inside a
 * CharacterStyle span: a cut that lands in one moves back to the span's start. Compound drawables,
 * maxLines and singleLine are read from XML attributes in the constructor.
 */
package com.tencent.calvaza.ui.emojicon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.tencent.calvaza.ui.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.util.WRLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 支持 emoji 表情及自定义 ellipsize:end 处理的 TextView
 */
@Deprecated
public class EmojiconTextView extends WRTextView {
    private static final String TAG = "EmojiconTextView";
    private static final String ELLIPSIZE_TEXT = "...";
    /**
     * Emoji drawable size passed to EmojiconHandler; it starts at the text size in init and can be
     * changed with setEmojiconSize.
     */
    private int mEmojiconSize;
    /**
     * Text size passed to EmojiconHandler alongside the emoji size; it is fixed at the size read
     * in init.
     */
    private int mEmojiconTextSize;
    /**
     * Start offset and length passed unchanged to every addEmojis call.
     */
    private int mTextStart = 0;
    private int mTextLength = -1;
    private boolean mUseSystemDefault = false;

    /**
     * Copies of singleLine and maxLines, kept current by the overrides below because the ellipsis
     * checks read them. mMaxLines defaults to Integer.MAX_VALUE when the attribute is absent.
     */
    private boolean mIsSingleLine = false;
    private int mMaxLines;

    /**
     * ellipsize:end时，省略号之后保留的结尾字符数, <= 0 时不保留
     */
    private int truncateExceptCharCount = 0;

    /**
     * The text last passed to setText, before emoji processing. onMeasure only adjusts the
     * ellipsis once some non-null text has been set.
     */
    private CharSequence mOldText;

    public EmojiconTextView(Context context) {
        this(context, null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the four vectorDrawable_* attributes. An absent attribute gives resource id 0,
        // which getDrawable turns into a null drawable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WRVectorDrawableTextView, defStyleAttr, 0);
        Drawable leftDrawable = getDrawable(a.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableLeft, 0));
        Drawable rightDrawable = getDrawable(a.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableRight, 0));
        Drawable topDrawable = getDrawable(a.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableTop, 0));
        Drawable bottomDrawable = getDrawable(a.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableBottom, 0));
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, new int[]{
                        android.R.attr.maxLines,
                        android.R.attr.singleLine
                }, defStyleAttr, 0);
        // Index 0 and index 1 follow the order of the attribute array above, which is what
        // getInteger(0) and getBoolean(1) rely on.
        mMaxLines = a.getInteger(0, Integer.MAX_VALUE);
        mIsSingleLine = a.getBoolean(1, false);
        a.recycle();

        init(attrs);
    }

    /**
     * Tries ContextCompat first and falls back to QMUI vector loading on NotFoundException. If
     * that also throws, it logs the error and returns null; ids of 0 or less return null directly.
     */
    private Drawable getDrawable(int resId){
        if (resId>0){
            try {
                return ContextCompat.getDrawable(getContext(), resId);
            } catch (Resources.NotFoundException ne){
                try {
                    return QMUIDrawableHelper.getVectorDrawable(getContext(), resId);
                } catch (Exception e) {
                    WRLog.log(Log.ERROR, TAG,"Fail to getResource, msg=[%s]",resId,e.toString());
                }
            }
        }
        return null;
    }

    private void init(AttributeSet attrs) {
        // Both sizes start at the current text size. The current text is then set again, so it
        // passes through the emoji override now that these sizes are known.
        mEmojiconTextSize = (int) getTextSize();
        mEmojiconSize = (int) getTextSize();
        setText(getText());
    }

    public int getEmojiconSize() {
        return mEmojiconSize;
    }

    /**
     * Re-sets the current text so the emoji spans are rebuilt at the new size.
     */
    public void setEmojiconSize(int emojiconSize) {
        mEmojiconSize = emojiconSize;
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        mUseSystemDefault = useSystemDefault;
    }

    /**
     * Adds emojis, then lets TextUtils.ellipsize cut the text to the width using the current
     * ellipsize mode. A negative width means the measured width minus horizontal padding, which is
     * only meaningful after a measure. Empty text is set unchanged.
     */
    public void setTextWithWidth(CharSequence text, int width) {
        if (TextUtils.isEmpty(text)) {
            super.setText(text);
            return;
        }
        int _width = width;
        if (width < 0) {
            _width = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize, mEmojiconTextSize, mTextStart, mTextLength, mUseSystemDefault);
        // Calls the superclass two-argument setText directly, so the emoji override is not run a
        // second time and mOldText keeps its value.
        super.setText(TextUtils.ellipsize(builder, getPaint(), _width, getEllipsize()), BufferType.SPANNABLE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mOldText = text;
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, mEmojiconSize, mEmojiconTextSize, mTextStart, mTextLength, mUseSystemDefault);
            text = builder;
        }
        super.setText(text, type);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.mIsSingleLine = singleLine;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.mMaxLines = maxlines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adjusts only when the ellipsize mode is null or END, the width is non-zero and text has
        // been set. For example, with maxLines 2 and a three-line layout, isExceedMaxLine is true
        // and the text is shortened.
        if (mOldText != null && getMeasuredWidth() != 0 && (getEllipsize() == null || getEllipsize() == TextUtils.TruncateAt.END)) {
            Layout layout = getLayout();
            if (layout != null && (isExceedMaxLine(layout) || isOutOfBounds(layout, widthMeasureSpec))) {
                adjustEllipsizeEndText(layout, getText());
            }
        }
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        super.setEllipsize(ellipsize);
    }

    public int getTruncateExceptCharCount() {
        return truncateExceptCharCount;
    }

    public void setTruncateExceptCharCount(int truncateExceptCharCount) {
        this.truncateExceptCharCount = truncateExceptCharCount;
    }

    /**
     * In single-line mode, compares the first line's width with the spec size under AT_MOST
     * (otherwise the measured width) minus horizontal padding. In multi-line mode, compares the
     * layout height with the measured height minus vertical padding.
     */
    protected boolean isOutOfBounds(Layout layout, int widthMeasureSpec) {
        boolean outOfBounds;
        if (mIsSingleLine) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int widthUsed = (mode == MeasureSpec.AT_MOST) ? MeasureSpec.getSize(widthMeasureSpec) : getMeasuredWidth();
            outOfBounds = (layout.getLineWidth(0) > (widthUsed - getPaddingLeft() - getPaddingRight()));
        } else {
            outOfBounds = layout.getHeight() > (getMeasuredHeight() - getPaddingBottom() - getPaddingTop());
        }
        return outOfBounds;
    }

    /**
     * 显示的行数是否超出了本身的最大行数
     *
     * @param layout 文本with span的布局
     * @return boolean 是否需要处理 ellipsize
     */
    private boolean isExceedMaxLine(Layout layout) {
        // For example, mMaxLines 3 with a five-line layout returns true. It is always false in
        // single-line mode, where isOutOfBounds does the check instead.
        return !mIsSingleLine && layout.getLineCount() > mMaxLines && mMaxLines > 0;
    }

    /**
     * 计算最大显示行数，末尾会显示ellipsize
     *
     * @param layout 文本with span的布局
     * @return int 最大显示行数
     */
    private int computeMaxLineCount(Layout layout) {
        // Returns one more than the index of the first line whose bottom passes the available
        // height, so the partly visible line counts. For example, an available height of 100 px
        // with line bottoms 40, 80 and 120 gives 3. If every line fits, the full line count is
        // returned.
        if (mIsSingleLine) {
            return 1;
        }
        // 高度计算
        int maxShowHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int realLineCount = layout.getLineCount();
        int maxShowLine = realLineCount;
        for (int i = 0; i < realLineCount; ++i) {
            if (maxShowHeight < layout.getLineBottom(i)) {
                maxShowLine = i + 1;
                break;
            }
        }
        return maxShowLine;
    }

    /**
     * The form subclasses use: the current text, as onMeasure passes it.
     */
    protected void adjustEllipsizeEndText(Layout layout) {
        adjustEllipsizeEndText(layout, getText());
    }

    /**
     * 调整文本的ellipsize:end显示,显示到达布局最大高度的最后一行末尾(container's width)
     *
     * @param layout 文本with span的布局
     * @param text   原始文本
     */
    protected void adjustEllipsizeEndText(Layout layout, CharSequence text) {
        int deviceRealContainerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // 按高度计算的行数
        final int maxLineCount = computeMaxLineCount(layout);
        // Only a layout with no lines yields zero here.
        if (maxLineCount <= 0) {
            return;
        }
        final int showEndLineIndex = maxLineCount - 1;

        int lineWidth = (int) layout.getLineWidth(showEndLineIndex);
        int lineEndForTextIndex = layout.getLineEnd(showEndLineIndex);

        // ellipsize:end 末尾省略标记
        lineWidth += (int) Layout.getDesiredWidth(ELLIPSIZE_TEXT, getPaint());

        // 文字缩减的数量
        int reduceLen = 0;
        // 如果超过了容器宽度
        if (lineWidth > deviceRealContainerWidth) {
            // 一行末尾多出的文本长度
            int extraLen = lineWidth - deviceRealContainerWidth;
            // 绘制文本的长度差距超过当前设备2倍屏幕，不处理
            if (extraLen > QMUIDisplayHelper.getScreenWidth(getContext()) * 2) {
                return;
            }
            if (truncateExceptCharCount > 0) {
                // Keeps the last truncateExceptCharCount characters of the shown range after the
                // dots. For example, with the line ending at 50 and a count of 5, trimming applies
                // to the first 45 characters, then "..." and characters 45 to 49 are appended.
                // This requires the line end to be at least the count.
                CharSequence showText = text.subSequence(0, lineEndForTextIndex - truncateExceptCharCount);
                reduceLen = computeRemovedEllipsizeEndCharacterCount(extraLen, showText);
                // This setText goes through the override, so emojis are re-applied and mOldText
                // becomes the shortened text. The EDITABLE buffer lets the following append calls
                // extend the same text.
                setText(text.subSequence(0, lineEndForTextIndex - truncateExceptCharCount - reduceLen), BufferType.EDITABLE);
                append(ELLIPSIZE_TEXT);
                append(text.subSequence(lineEndForTextIndex - truncateExceptCharCount, lineEndForTextIndex));
            } else {
                reduceLen = computeRemovedEllipsizeEndCharacterCount(extraLen, text.subSequence(0, lineEndForTextIndex));
                setText(text.subSequence(0, lineEndForTextIndex - reduceLen), BufferType.EDITABLE);
                append(ELLIPSIZE_TEXT);
            }
        } else {
            // The line plus "..." fits, so the whole line is kept and the dots follow it.
            setText(text.subSequence(0, lineEndForTextIndex), BufferType.EDITABLE);
            append(ELLIPSIZE_TEXT);
        }
    }

    /**
     * Drops one code point at a time from the end and measures the width of the dropped tail,
     * until that width reaches extraLen or nothing is left. It returns the number of UTF-16 chars
     * removed. For example, with extraLen 10 and 6 px BMP characters, two are dropped (12 ≥ 10)
     * and 2 is returned. Counting in code points keeps surrogate pairs together, and the loop
     * gives up after 3000 ms.
     */
    private int computeRemovedEllipsizeEndCharacterCount(final int extraLen, final CharSequence require) {

        if (TextUtils.isEmpty(require)) {
            return 0;
        }
        List<Range<Integer>> characterStyleRanges = computeCharacterStyleRanges(require);
        final String showText = require.toString();
        int real = showText.length();
        real = require.length();
        // real ends up as the number of code points, the unit the loop counts down in.
        real = showText.codePointCount(0, require.length());

        // 开始的时间
        long startComputeTime = System.currentTimeMillis();
        // 检测超时
        long requireType = 3000;
        // 当前绘制的长度
        int currentEtraWidth = 0;
        while (real > 0 && extraLen > currentEtraWidth) {
            // 1. 减少字符长度
            --real;
            // 2. 重新计算截掉部分的宽度
            // 按照字符
            // 落在 CharacterStyle 范围内时，退到该范围的起点
            int offset = showText.offsetByCodePoints(0, real);
            Range<Integer> characterStyleRangeAtIndex = computeCharacterStyleRange(characterStyleRanges, offset);
            if (characterStyleRangeAtIndex != null) {
                offset = characterStyleRangeAtIndex.getLower();
                // Moves the cut back to the span's start and recounts real from there, so the next
                // pass trims before the span instead of inside it.
                real = showText.codePointCount(0, offset);
            }
            currentEtraWidth = (int) Layout.getDesiredWidth(require.subSequence(offset, require.length()), getPaint());

            // 3. 超时检测
            if (System.currentTimeMillis() - startComputeTime > requireType) {
                break;
            }
        }
        // Converts the kept code point count back to a char offset; the chars after it are the
        // ones removed.
        return require.length() - (showText.offsetByCodePoints(0, real));
    }

    /**
     * Records the start and end of each CharacterStyle span in the text, returning an empty list
     * when there are none.
     */
    private List<Range<Integer>> computeCharacterStyleRanges(final CharSequence source) {
        SpannableStringBuilder editable = SpannableStringBuilder.valueOf(source);
        int endIndex = editable.length();
        CharacterStyle[] characterStyles = editable.getSpans(0, endIndex, CharacterStyle.class);
        if (characterStyles == null || characterStyles.length == 0) {
            return Collections.emptyList();
        }

        List<Range<Integer>> result = new ArrayList<>();
        for (CharacterStyle characterStyle : characterStyles) {
            int spanStart = editable.getSpanStart(characterStyle);
            int spanEnd = editable.getSpanEnd(characterStyle);
            result.add(new Range<Integer>(spanStart, spanEnd));
        }
        return result;
    }

    /**
     * Returns the first recorded range that contains the index, or null if none does or the list
     * is empty.
     */
    private Range<Integer> computeCharacterStyleRange(final List<Range<Integer>> characterStyleRanges, final int index) {
        if (characterStyleRanges == null || characterStyleRanges.isEmpty()) {
            return null;
        }

        for (Range<Integer> characterStyleRange : characterStyleRanges) {
            if (characterStyleRange.contains(index)) {
                return characterStyleRange;
            }
        }

        return null;
    }

    /**
     * Immutable pair of bounds; the constructor rejects a lower bound greater than the upper one.
     */
    public static final class Range<T extends Comparable<? super T>> {
        private final T mLower;
        private final T mUpper;

        public Range(T lower, T upper) {
            mLower = lower;
            mUpper = upper;
            if (this.mLower.compareTo(mUpper) > 0) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        /**
         * 范围是左闭右开的。
         */
        public boolean contains(T value) {
            // For example, Range(4, 6) contains 4 and 5 but not 6, so a cut exactly at a span's
            // end is left where it is.
            return value.compareTo(mLower) >= 0 && value.compareTo(mUpper) < 0;
        }

        public T getLower() {
            return mLower;
        }

        public T getUpper() {
            return mUpper;
        }
    }
}
