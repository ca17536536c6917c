/*
 * Draws a vertical column of index labels and turns touches on it into index callbacks.
 * setIndexList stores the labels and requests a layout, and onMeasure narrows AT_MOST specs to a
 * size fitted to the labels. onDraw shrinks the text to fit the height, spreads the leftover
 * height as gaps, and records the text size, gap and start Y it used. onTouchEvent maps each touch
 * Y through computeIndex using those recorded values, so touches resolve against the last drawn
 * layout. The listener gets touch-mode calls on down, up and cancel, and index-change calls on
 * move.
 */
package com.tencent.calvaza.user.friend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.UIUtil;

/**
 * Friend list side index, which draws section title, such as A, B, C,...,
 * # ....
 */

public class FriendsSideIndex extends View {
    /**
     * Returned by computeIndex when no list is set; a touch that yields it is consumed without any
     * callback.
     */
    public static int INVALIDATE_INDEX = Integer.MIN_VALUE;
    /**
     * Reported when the touch lies at least one row above the first label; the receiver treats it
     * as a jump to the top of its list.
     */
    public static int MIN_INDEX = -1;

    public interface SideIndexListener {
        public static int ACTIVE = 1;
        public static int UNACTIVE = 2;

        /**
         * @param touchMode {@link #ACTIVE} or {@link #UNACTIVE}
         * @param index -1 for 0, {@link FriendsSideIndex#INVALIDATE_INDEX}
         *              for invalidate index.
         * @param tag tag of the position.
         */
        void onTouchModeChanged(int touchMode, int index, String tag);

        /**
         * @param index -1 for 0, {@link FriendsSideIndex#INVALIDATE_INDEX}
         *              for invalidate index.
         * @param tag tag of the position.
         */
        void onIndexChanged(int index, String tag);
    }

    /**
     * Gap between labels, 4dp converted to pixels; onDraw keeps at least this gap when it shrinks
     * the text.
     */
    private static int MIN_ITEM_SPACE = UIUtil.dpToPx(4);
    private float mTextSize;
    private float mSpacing;
    private Object[] mIndexList;
    private Paint mPaint;
    /**
     * mCurSpacing, mCurTextSize and mStartY are written by onDraw and read by computeIndex, and
     * stay zero until the first draw.
     */
    private float mCurSpacing;
    private float mCurTextSize;
    private float mStartY;
    /**
     * Last index reported to the listener, so that ACTION_MOVE only notifies when the touched row
     * changes.
     */
    private int mCurIndex;
    private SideIndexListener mSideIndexListener;

    public FriendsSideIndex(Context context, AttributeSet attrs){
        super(context, attrs);
        mTextSize = getResources().getDimension(R.dimen.friends_list_side_index_text_size);
        mSpacing = MIN_ITEM_SPACE;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(com.tencent.calvaza.aidl.R.color.config_color_gray_3));
        mPaint.setTextSize(mTextSize);
    }

    /**
     * Layout is requested because the measured height depends on the list length; each element is
     * drawn through its toString.
     */
    public void setIndexList(Object[] indexList){
        mIndexList = indexList;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Redraws on a bounds change because label size and gaps are derived from the current
        // height.
        if(changed){
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = getWidthMeasureSpec(widthMeasureSpec);
        heightMeasureSpec = getHeightMeasureSpec(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Under AT_MOST the width becomes exact at the padding sum plus one text size; any other mode
     * passes through.
     */
    private int getWidthMeasureSpec(int widthSpec){
        int widthMode = MeasureSpec.getMode(widthSpec);
        if(widthMode == MeasureSpec.AT_MOST){
            int width = getPaddingTop() + getPaddingBottom();
            width += mTextSize;
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        return widthSpec;
    }

    /**
     * With 27 labels, a 20px text size and a 4px gap the wanted height is 20*27 + 4*26 = 644. If
     * that exceeds the AT_MOST limit, the original spec is returned so the view takes up to the
     * limit and onDraw shrinks the text.
     */
    private int getHeightMeasureSpec(int heightSpec){
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        if(heightMode == MeasureSpec.AT_MOST){
            int height = getPaddingTop() + getPaddingBottom();
            if(mIndexList != null && mIndexList.length > 0){
                height = (int) (mTextSize * mIndexList.length + mSpacing * (mIndexList.length - 1));
            }

            if(height > heightSize){
                return heightSpec;
            }

            return MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        return heightSpec;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mIndexList != null && mIndexList.length > 0){
            int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            
            // Label height if the gaps stay at mSpacing: a 500px content height with 27 labels
            // gives (500 - 104) / 27 ≈ 14.7px, below the 20px cap, so the text shrinks.
            float textHeight = (contentHeight - mSpacing*(mIndexList.length - 1))/mIndexList.length;
            if(textHeight <= 0){
                return;
            }
            if(textHeight > mTextSize){
                textHeight = mTextSize;
            }
            mCurTextSize = textHeight;
            // Gaps are recomputed so the labels fill the whole content height: 644px with 20px
            // text gives (644 - 540) / 26 = 4px, and a taller view with capped text gets wider
            // gaps.
            float spacing = (contentHeight - textHeight * mIndexList.length) / (mIndexList.length - 1);
            mCurSpacing = spacing;
            
            float tmpHeight = getPaddingTop();
            mStartY = tmpHeight;
            mPaint.setTextSize(textHeight);
            // Ascent is negative, so drawing at tmpHeight - ascent puts the top of the glyphs at
            // tmpHeight.
            float ascent = mPaint.getFontMetricsInt().ascent;
            for(Object index : mIndexList){
                String indexStr = index.toString();
                float width = mPaint.measureText(indexStr);
                // Each label is centered horizontally within the padded content width.
                canvas.drawText(indexStr, getPaddingLeft() + (contentWidth - width) / 2, tmpHeight - ascent, mPaint);
                tmpHeight += textHeight;
                tmpHeight += spacing;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The index is computed before the switch, so every action is dropped when no list has
        // been set.
        int index = computeIndex(event.getX(), event.getY());
        if(index == INVALIDATE_INDEX){
            return true;
        }
        switch(action){
            case MotionEvent.ACTION_DOWN:{
                if(mSideIndexListener != null){
                    // MIN_INDEX has no label of its own, so it is reported with an empty tag.
                    String tag = index >= 0 ? mIndexList[index].toString() : "";
                    mSideIndexListener.onTouchModeChanged(SideIndexListener.ACTIVE,
                            index, tag);
                }
                mCurIndex = index;
            }
            break;

            case MotionEvent.ACTION_MOVE:{
                // Notifying only on a change keeps a drag within one row from re-selecting the
                // same section.
                if(mCurIndex != index){
                    // if index changed, notify to update ui.
                    if(mSideIndexListener != null){
                        String tag = index >= 0 ? mIndexList[index].toString() : "";
                        mSideIndexListener.onIndexChanged(index, tag);
                    }
                    mCurIndex = index;
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                if(mSideIndexListener != null){
                    // The end of a touch is reported with INVALIDATE_INDEX and a null tag; in
                    // SelectFriendView that index sends the listener to the branch that hides the
                    // section hint.
                    mSideIndexListener.onTouchModeChanged(SideIndexListener.ACTIVE,
                            INVALIDATE_INDEX, null);
                    mCurIndex = INVALIDATE_INDEX;
                }
            }
            break;

            default:
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    private int computeIndex(float x, float y){
        if(mIndexList != null && mIndexList.length > 0){
            // Row pitch is text plus gap: with 20 + 4 = 24, a touch 50px below mStartY gives index
            // 2. The cast truncates toward zero, so -10 / 24 gives 0, the first label; only -30 /
            // 24 = -1.25, which casts to -1, reaches MIN_INDEX. Indexes past the end clamp to the
            // last label.
            float actualHeight = mCurTextSize + mCurSpacing;
            int index = (int) ((y - mStartY) / actualHeight);
            if(index < 0){
                index = MIN_INDEX;
            } else if(index >= mIndexList.length){
                index = mIndexList.length - 1;
            }
            return index;
        }
        return INVALIDATE_INDEX;
    }

    public void setSideIndexListener(SideIndexListener listener){
        mSideIndexListener = listener;
    }

}
