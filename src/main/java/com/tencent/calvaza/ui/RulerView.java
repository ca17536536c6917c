/*
 * A horizontal ruler for picking an integer between mStartNum and mMaxNum: a pill-shaped
 * background holds a "current/max" label at the top, tick marks along a bottom baseline and a
 * fixed centre line, and the tick under the centre is the current number. All position state is
 * mScrollX, the x of tick 1, together with mdistance, the tick spacing. getCurrNum reads the
 * number from them, setCurrNum writes mScrollX so a number lands on the centre, and setDeltaX
 * shifts and clamps it. onTouchEvent drives setDeltaX while dragging and snaps on release, then
 * tells the listener.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.tencent.calvaza.font.FontRepo;
import com.tencent.calvaza.reader.theme.ThemeViewInf;
import com.tencent.calvaza.util.UIUtil;

/**
 * 刻度尺，用于选择数字
 * 标尺的中点就是当前数字
 */
public class RulerView extends View implements ThemeViewInf {
    //最小数字
    private int mStartNum;
    //最大数字
    private int mMaxNum;

    //一屏显示的数字个数
    private int mShowNum;
    //标尺上，相邻刻度间距中新出现的刻度数
    private int mIntervalNum;

    private int mStep;//相邻长刻度线之间的刻度数

    //默认显示数字大小
    private int mTextSize;
    //默认数字颜色
    private int mTextColor;
    //背景颜色
    private int mBgColor;
    //刻度尺下面的横线
    //线宽度
    private int mLineWidth;
    //线颜色
    private int mLineColor;
    //中间指示线颜色
    private int mStaffLineColor;
    // 竖线与刻度尺底部间距
    private int mMarkBottomMargin;
    // 短竖线高度
    private int mShortLineHeight;
    // 长竖线高度
    private int mLongLineHeight;
    //中间指示线高度
    private int mStaffLineHeight;
    // 数字距离刻度尺的上下间距
    private int mTextTopAndBottomMargin;

    //相邻刻度之间的距离
    private float mdistance;


    //半圆弧度绘制
    private Path path = new Path();
    //组件高度
    private int mHeight;

    //组件宽度
    private int mWidth;


    /**
     * Multiplier applied to each finger movement in setDeltaX: 1 moves the ruler one pixel per
     * pixel dragged, and 2 moves it twice as far.
     */
    private float mScale;
    //刻度尺滚动偏移
    private int mScrollX;

    //画笔
    private Paint paint;
    /**
     * Bounds of the whole view, rebuilt by cal(), used both for the rounded background and for the
     * clip path.
     */
    private RectF mRectf;

    /**
     * Finger x from the previous touch event, or -1 when no drag is in progress.
     */
    private float mLastX = -1;
    private onRulerScrollListener mOnRulerScrollListener;

    /**
     * onScroll fires on every drag move, and onScrollEnd fires once on release with the snapped
     * number.
     */
    public interface onRulerScrollListener {
        void onScrollEnd(int num);
        void onScroll();
    }


    public RulerView(Context context) {
        super(context);
        init();
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Recomputes the spacing only while mdistance still holds the -1 marker, using int division:
     * width 1000, mShowNum 7 and mIntervalNum 4 give 1000 / 6 = 166, then 166 / 5 = 33 pixels per
     * tick. A spacing set through setUI is positive, so it is never replaced here.
     */
    private void cal() {
        if (mdistance == -1) {
            mdistance = mWidth / (mShowNum - 1) / (mIntervalNum + 1);
        }

        mRectf = new RectF(0, 0, mWidth, mHeight);
    }


    private void init() {
        mTextSize = UIUtil.dpToPx(12);
        mTextColor = Color.WHITE;
        mLineWidth = UIUtil.dpToPx(1);
        mLineColor = 0xff878787;
        mScale = 1;
        mStaffLineColor = 0xff218eed;

        mMarkBottomMargin = UIUtil.dpToPx(6);
        mShortLineHeight = UIUtil.dpToPx(10);
        mLongLineHeight = UIUtil.dpToPx(16);
        mStaffLineHeight = UIUtil.dpToPx(28);
        mStartNum = 1;
        mIntervalNum = 4;
        mMaxNum = 500;
        // mStep is set only here, so long ticks stay every 5 ticks even after setRange changes
        // mIntervalNum.
        mStep = mIntervalNum + 1;
        mdistance = -1;
        //得迟点才计算
        mScrollX = Integer.MIN_VALUE;


        // Width used for position math until setLayoutParams or onMeasure sets the real width.
        mWidth = 1000;
        mTextTopAndBottomMargin = UIUtil.dpToPx(6);
        // Stacks a text band of mTextSize with a margin above and below, then the staff line
        // height; onMeasure repeats this sum, so a new text size takes effect there.
        mHeight = mTextSize + mTextTopAndBottomMargin + mTextTopAndBottomMargin + mStaffLineHeight;

        mBgColor = ContextCompat.getColor(getContext(), com.tencent.qbar.R.color.black);

        paint = new Paint();
        paint.setAntiAlias(true);
        cal();
    }

    /**
     * 计算当前刻度数
     */
    public int getCurrNum() {
        // Inverts the tick position x = mScrollX + (n - 1) * mdistance at the centre x: width
        // 1000, spacing 20 and mScrollX 320 give (500 - 320) / 20 = 9, plus 1 = 10, which is then
        // clamped to the range.
        return Math.min(Math.max(
                Math.round((mWidth / 2 - mScrollX) / mdistance) + 1,
                mStartNum), mMaxNum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //首次绘制时初始化滚动位置
        if (mScrollX == Integer.MIN_VALUE) {
            // Starting from 0 puts tick 1 at the left edge; setCurrNum then snaps to the number
            // found at the centre, so a tick sits exactly on it.
            mScrollX = 0;
            setCurrNum(getCurrNum());
        }
        //绘制背景 半圆形
        paint.setColor(mBgColor);
        // A radius of half the height makes both ends semicircular.
        canvas.drawRoundRect(mRectf, mHeight / 2f, mHeight / 2f, paint);
        int n = canvas.save();
        path.reset();
        path.addRoundRect(mRectf, mHeight / 2f, mHeight / 2f, Path.Direction.CW);
        // Clipping to the same rounded shape keeps ticks and the baseline inside the curved ends;
        // restoreToCount at the end removes the clip.
        canvas.clipPath(path);

        drawPageNumber(canvas, getCurrNum() + "/" + mMaxNum, mWidth / 2, mTextTopAndBottomMargin);

        // Ticks are placed from getCurrNum, not from the raw mScrollX, so while dragging the ruler
        // moves a whole tick at a time. With width 1000, spacing 20 and current 10, num = 10 - 25
        // = -15.
        int num = getCurrNum() - (int) (mWidth / 2 / mdistance);
        int startX = -1;
        int endX = -1;
        // x starts at the leftover of the centre so that tick num + (int)(half / spacing), the
        // current number, falls exactly at mWidth / 2: 500 % 20 = 0, and tick -15 + 25 = 10 lands
        // at 0 + 25 * 20 = 500.
        int x = (int) ((mWidth / 2) % mdistance);
        for (int i = num; i < num + mShowNum * mStep; i++) {
            // Ticks outside the range are not drawn, but x still advances for them, which keeps
            // later ticks aligned.
            if (i >= mStartNum && i <= mMaxNum) {
                // Stops once the tick index is more than two spacings past the view width.
                if ((i - num - 2) * mdistance > mWidth) {
                    break;
                }
                // Only ticks inside the view are drawn, and startX and endX record the first and
                // last drawn x for the baseline.
                if (x >= 0 && x <= mWidth) {
                    // Long ticks fall on mStartNum and every mStep after it: with start 1 and step
                    // 5, ticks 1, 6 and 11 are long.
                    if ((i - mStartNum) % mStep == 0) {
                        drawLongRulerLine(canvas, x);
                    } else {
                        drawShortRulerLine(canvas, x);
                    }
                    if (startX < 0) startX = x;
                    endX = x;
                }
            }
            x += mdistance;
        }
        // The baseline spans only the drawn ticks and is widened by half a line width at each end
        // to cover the outer tick strokes.
        drawHorizontalLine(canvas, startX - mLineWidth / 2, endX + mLineWidth / 2);
        // The centre line is drawn last so it sits over the ticks.
        drawStaff(canvas, mWidth / 2);
        canvas.restoreToCount(n);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size whatever its mode, so a wrap_content width uses the parent's
        // available size.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = mTextSize + mTextTopAndBottomMargin + mTextTopAndBottomMargin + mStaffLineHeight;
        // Passing AT_MOST with the computed height makes View's default measuring report exactly
        // mHeight.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.AT_MOST));
        cal();
    }

    /**
     * 绘制横线
     */
    private void drawHorizontalLine(Canvas canvas, int startX, int stopX) {
        paint.setColor(mLineColor);
        paint.setStrokeWidth(mLineWidth);
        // The baseline sits mMarkBottomMargin above the bottom, and the tick lines drawn by the
        // methods below rise from that same y.
        canvas.drawLine(startX, mHeight - mMarkBottomMargin, stopX, mHeight - mMarkBottomMargin, paint);
    }

    /**
     * 绘制中间指示线
     */
    private void drawStaff(Canvas canvas , int startX){
        paint.setStrokeWidth(mLineWidth);
        paint.setColor(mStaffLineColor);
        // Runs from mHeight - mStaffLineHeight down to the very bottom, past the baseline.
        canvas.drawLine(startX, mHeight-mStaffLineHeight, startX, mHeight, paint);
    }

    /**
     * 绘制长线
     */
    private void drawLongRulerLine(Canvas canvas, int startX) {
        paint.setColor(mLineColor);
        paint.setStrokeWidth(mLineWidth);
        canvas.drawLine(startX, mHeight - mMarkBottomMargin - mLongLineHeight, startX, mHeight - mMarkBottomMargin, paint);
    }

    /**
     * 绘制短线
     */
    private void drawShortRulerLine(Canvas canvas, int startX) {
        paint.setColor(mLineColor);
        paint.setStrokeWidth(mLineWidth);
        canvas.drawLine(startX, mHeight - mMarkBottomMargin - mShortLineHeight, startX, mHeight - mMarkBottomMargin, paint);
    }

    /**
     * 绘制相关text
     */
    private void drawPageNumber(Canvas canvas, String text, int startX, int startY) {
        // A text size of 0, which setUI accepts, hides the label.
        if (mTextSize == 0)
            return;

        paint.setTextSize(mTextSize);
        paint.setColor(mTextColor);
        paint.setTypeface(FontRepo.INSTANCE.getTypefaceIfReady("CalvaZaLS-Medium.otf"));
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centres the glyph box (bottom - top) in the band of mTextSize that starts at startY: for
        // size 36 with top -38 and bottom 10, (36 - 10 - 38) / 2 = -6, so the baseline is startY +
        // 32 and the box spans startY - 6 to startY + 42.
        int baseline = startY + (mTextSize - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, startX, baseline, paint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for single-finger events keeps the move and up events coming, while
        // multi-finger events get the default handling.
        if (event.getPointerCount() == 1) {	// 只处理单指事件
            if (event.getAction() == MotionEvent.ACTION_DOWN) {	// 初始记录按下的位置
                mLastX = event.getX();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mLastX = -1;
                // Snaps mScrollX to the nearest tick before the number is reported.
                setCurrNum(getCurrNum());
                if (mOnRulerScrollListener != null) {
                    mOnRulerScrollListener.onScrollEnd(getCurrNum());
                }
                invalidate();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A finger moving right gives a positive disX, which lowers mScrollX and raises
                // the number at the centre.
                float disX = event.getX() - mLastX;
                setDeltaX(disX);
                mLastX = event.getX();
                if (mOnRulerScrollListener != null) {
                    mOnRulerScrollListener.onScroll();
                }
                invalidate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置当前显示的刻度
     * @param currNum
     */
    public void setCurrNum(int currNum) {
        // Clamping first pins an out-of-range request to the nearer end.
        currNum = Math.min(Math.max(currNum, mStartNum), mMaxNum);
        // Solves mScrollX + (n - 1) * spacing = mWidth / 2 as a whole-tick part plus the leftover:
        // width 1000, spacing 20 and n 10 give (25 - 10 + 1) * 20 + 0 = 320.
        mScrollX = (int) (((int) ((mWidth / 2) / mdistance) - currNum + 1) * mdistance)
                + (int) ((mWidth / 2) % mdistance);
    }


    public void setDeltaX(float distance) {
        mScrollX -= Math.round(distance * mScale);
        // Clamps between the offsets that centre mMaxNum and mStartNum: width 1000, spacing 20 and
        // range 1 to 500 give -9480 to 500.
        mScrollX = Math.min(Math.max(mWidth / 2 - (int) (mdistance * (mMaxNum - 1)), mScrollX)
                , (int) (mdistance * (-mStartNum + 1) + mWidth / 2));
    }

    public void setOnRulerScrollListener(onRulerScrollListener onRulerScrollListener){
        mOnRulerScrollListener = onRulerScrollListener;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only a positive explicit width is used; MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so they leave mWidth for onMeasure to set.
        if (params.width > 0)
            mWidth = params.width;
        super.setLayoutParams(params);
    }

    //scale 驱动系数
    public void setScale(float scale) {
        mScale = scale;
    }

    // 范围
    public void setRange(int startNum, int showNum, int maxNum, int intervalNum) {
        // Rejects an inverted range or a count of shown numbers that is zero or less.
        if (maxNum < startNum || showNum <= 0) {
            throw new IllegalArgumentException("RulerView Range Argument Illegal!" +
                    "StartNum:" + startNum + "," + showNum + "," + maxNum + "," + intervalNum);
        }

        // Once a spacing exists, the ticks for showNum numbers must cover the width: showNum 11
        // with intervalNum 4 needs 10 * 5 + 1 = 51 ticks, and 51 * 20 = 1020 is not below a width
        // of 1000, so it passes.
        if (mdistance != -1 && ((showNum - 1) * (intervalNum + 1) + 1) * mdistance < mWidth) {
            throw new IllegalArgumentException("RulerView Range Argument Illegal!" +
                    "ShowNum:" + showNum + "," + intervalNum + "," + mdistance + "," + mWidth);
        }

        mStartNum = startNum;
        mShowNum = showNum;
        mMaxNum = maxNum;
        mIntervalNum = intervalNum;
        // Refreshes the rect; the spacing is recomputed only if it is still -1.
        cal();
    }


    public void setUI(int textSize, int textColor
            , int lineColor, float mdistance, int staffLineColor) {
        // A spacing of 0 or less is refused because every position and getCurrNum divide by it.
        if (textSize < 0 || mdistance <= 0) {
            throw new IllegalArgumentException("RulerView UI Argument Illegal!");
        }
        // The new text size reaches mHeight only at the next onMeasure.
        mTextSize = textSize;
        mTextColor = textColor;
        mLineColor = lineColor;
        this.mdistance = mdistance;
        mStaffLineColor = staffLineColor;
    }

    @Override
    public void updateTheme(int theme) {
        // Only the black theme counts as night, and only it picks the line colour meant for a dark
        // background.
        boolean isNight = theme == com.tencent.calvaza.eink.R.xml.reader_black;
        int bgColor;
        int textColor;
        int staffLineColor;
        switch (theme) {
            case com.tencent.calvaza.eink.R.xml.reader_black:
                bgColor = com.tencent.calvaza.eink.R.color.reader_toast_background_drak;
                textColor = R.color.config_color_reader_white_01;
                staffLineColor = R.color.reader_progress_ruler_staff_line_color_on_black;
                break;
            case com.tencent.calvaza.eink.R.xml.reader_green:
                bgColor = com.tencent.calvaza.eink.R.color.reader_toast_background;
                textColor = R.color.reader_progress_ruler_text;
                staffLineColor = R.color.config_color_reader_green_00;
                break;
            case com.tencent.calvaza.eink.R.xml.reader_yellow:
                bgColor = com.tencent.calvaza.eink.R.color.reader_toast_background;
                textColor = R.color.reader_progress_ruler_text;
                staffLineColor = R.color.config_color_reader_yellow_00;
                break;
            default:
                bgColor = com.tencent.calvaza.eink.R.color.reader_toast_background;
                textColor = R.color.reader_progress_ruler_text;
                staffLineColor = R.color.reader_progress_ruler_staff_line_color;
                break;
        }
        mBgColor = ContextCompat.getColor(getContext(), bgColor);
        mTextColor = ContextCompat.getColor(getContext(), textColor);
        mLineColor = ContextCompat.getColor(getContext(),
                isNight ? R.color.reader_progress_ruler_line_color_on_black : R.color.reader_progress_ruler_line_color);
        mStaffLineColor = ContextCompat.getColor(getContext(), staffLineColor);
        invalidate();
    }

    @Override
    public int interceptTheme(int theme) {
        // Passes the theme through unchanged.
        return theme;
    }

    @Override
    public int getThemeViewId() {
        return R.id.reader_empty_theme;
    }
}
