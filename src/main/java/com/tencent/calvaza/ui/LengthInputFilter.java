/*
 * Limits entered text to a weighted length in which ASCII characters count one and others two.
 * filter measures the text left after the replaced range is removed and rejects any insertion if
 * that text alone is already over the limit. Otherwise it cuts the inserted source to a prefix
 * that fits and tells the optional listener.
 */
package com.tencent.calvaza.ui;

import android.text.InputFilter;
import android.text.Spanned;

import com.tencent.calvaza.util.WRUIUtil;

public class LengthInputFilter implements InputFilter {
    /**
     * Maximum weighted length, counting ASCII characters as one and all others as two.
     */
    private final int mMaxEnglishCharCount;

    private OnInputStringCutListener mOnInputStringCutListener;

    public LengthInputFilter(int maxEnglishCharCount) {
        this.mMaxEnglishCharCount = maxEnglishCharCount;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text that stays after the edit: everything before dstart plus, when
        // characters follow dend, everything from dend on.
        String etTemp = dest.subSequence(0, dstart).toString();
        if (dend <= dest.length() - 1) {
            etTemp = etTemp + dest.subSequence(dend, dest.length()).toString();
        }

        int destCountingNonASCIICharAsTwo = WRUIUtil.getLengthWhenCountingNonASCIICharAsTwo(etTemp);
        int destMaxLength = mMaxEnglishCharCount;
        // 原本已经超过限制了，手工干预直接返回空
        if (destCountingNonASCIICharAsTwo > destMaxLength) {
            // A deletion already has an empty source, so returning "" still lets deletions through
            // while blocking any insertion.
            return "";
        }
        int sourceCountingNonASCIICharAsTwo = WRUIUtil.getLengthWhenCountingNonASCIICharAsTwo(source.toString());
        int countingNonASCIICharAsTwo = destCountingNonASCIICharAsTwo + sourceCountingNonASCIICharAsTwo;
        int maxLength = destMaxLength;
        if (countingNonASCIICharAsTwo > maxLength) {
            // The target is the source weight minus the overflow: with a limit of 10, remaining
            // text weighing 6 and a source of four CJK characters weighing 8, the overflow is 4
            // and the target 4.
            int maxLengthStringIndex = getMatchedLengthStringIndex(source.toString(), sourceCountingNonASCIICharAsTwo - (countingNonASCIICharAsTwo - maxLength));
            if (mOnInputStringCutListener != null) {
                mOnInputStringCutListener.onInputStringCut();
            }
            return source.subSequence(start, maxLengthStringIndex + start);
        }

        return source;
    }

    /**
     * 把非ascii码字符当做两个计算，找出长度匹配目标长度的字符串前缀的结束索引
     *
     * @param originalString        原始字符串
     * @param targetLengthIncludeCJ 目标长度（非ascii码字符计为两个）
     * @return 能匹配的最大的字符串的位置
     */
    private int getMatchedLengthStringIndex(String originalString, int targetLengthIncludeCJ) {
        // Starts at half the characters: for four CJK characters that is 2, whose weight 4 already
        // matches the target, so the loop returns 2 at once.
        int foreseeLadderLength = originalString.length() / 2;
        while (true) {
            int foreseeLength = WRUIUtil.getLengthWhenCountingNonASCIICharAsTwo(originalString, foreseeLadderLength);
            if (foreseeLength == targetLengthIncludeCJ) {
                return foreseeLadderLength;
            }
            // Each character weighs one or two, so the step is half the remaining gap. Positive
            // steps truncate, so a shortfall of one ends the loop, while negative steps round away
            // from zero, so an overshoot of one always steps back.
            float toMoveFloat = (float) (targetLengthIncludeCJ - foreseeLength) / 2;
            int toMove = 0;
            if (toMoveFloat > 0) {
                toMove = (int) toMoveFloat;
            } else {
                toMove = (int) (toMoveFloat - 0.5);
            }
            if (toMove == 0) {
                break;
            }
            foreseeLadderLength += toMove;
        }
        return foreseeLadderLength;

    }

    public void setOnInputStringCutListener(OnInputStringCutListener onInputStringCutListener) {
        this.mOnInputStringCutListener = onInputStringCutListener;
    }

    public interface OnInputStringCutListener {
        void onInputStringCut();
    }
}
