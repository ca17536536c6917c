/*
 * Input filter for money amounts: it accepts only digits and a dot, blocks a second dot and typing
 * beyond two decimals, and turns a leading dot into "0.". Any edit whose resulting number exceeds
 * mMaxValue is refused.
 */
package com.tencent.calvaza.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {
    private static final String POINTER = ".";
    private static final int POINTER_LENGTH = 2;
    private float mMaxValue = 2.14748365E9f;
    private Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceStr = source.toString();
        String destStr = dest.toString();
        if (TextUtils.isEmpty(sourceStr)) {
            // Deletions arrive as empty source and pass through as the empty replacement.
            return "";
        }
        Matcher matcher = this.mPattern.matcher(source);
        if (destStr.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            }
            if (POINTER.equals(source)) {
                return "";
            }
            int index = destStr.indexOf(POINTER);
            // Typing after the dot is blocked once two decimals exist: "12.34" has 5 - 2 = 3 > 2.
            // Inserting before the dot is still allowed.
            if (destStr.length() - index > 2 && index < dstart) {
                return "";
            }
        } else if (!matcher.matches()) {
            return "";
        } else {
            if (POINTER.equals(source) && TextUtils.isEmpty(destStr)) {
                // This returns before the max check.
                return "0.";
            }
        }
        if (Double.parseDouble(destStr.substring(0, dstart) + source.subSequence(start, end) + destStr.substring(dend)) > ((double) this.mMaxValue)) {
            // Returning the replaced span keeps the existing text unchanged.
            return dest.subSequence(dstart, dend);
        }
        return sourceStr;
    }

    public void setMaxValue(float maxValue) {
        this.mMaxValue = maxValue;
    }
}
