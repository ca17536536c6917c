/*
 * Wraps each TextWatcher added to this EditText in a delegate that handles two cases before
 * forwarding every callback. Deleting the closing ']' of a known face code removes the whole code,
 * and inserting exactly a string held in mSpecificInputMap calls its listener. beforeTextChanged
 * records the code's range in the delegate's fields and the next onTextChanged consumes it, so the
 * pair must run in that order.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import com.tencent.calvaza.ui.base.WREditText;
import com.tencent.calvaza.ui.emojicon.EmojiconHandler;

import java.util.HashMap;
import java.util.Map;

public class RichUIEditText extends WREditText {
    private HashMap<String, OnSpecificInputListener> mSpecificInputMap = new HashMap<>();

    public RichUIEditText(Context context) {
        super(context);
    }

    public RichUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnSpecificInputListener {
        void onCall();
    }

    /**
     * Wraps the given watcher: deleting the closing ']' of a QQ face code removes the whole code,
     * and typing a registered specific string notifies its OnSpecificInputListener.
     *
     * @param watcher the watcher to be called after this handling
     */
    @Override
    public void addTextChangedListener(final TextWatcher watcher) {
        TextWatcher delegate = new TextWatcher() {
            // Both are -1 while no face-code deletion is pending.
            int qqFaceCodeStart = -1;
            int qqFaceCodeEnd = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() > start && start > 0) {
                    // Only a single-character deletion that is not at index 0 is considered.
                    if (count == 1 && after == 0) {
                        char curDeleteChar = s.charAt(start);
                        if (curDeleteChar == ']') {
                            String oldString = s.toString();
                            // The search stops before start - 1, so a code needs at least one
                            // character between its brackets: deleting ']' at 8 in "hi[smile]"
                            // finds '[' at 2 and tests "[smile]".
                            int bracketLeftIndex = oldString.substring(0, start - 1).lastIndexOf('[');

                            if (bracketLeftIndex > -1) {
                                String mightBeQQCodeFace = oldString.substring(bracketLeftIndex, start + 1);
                                if (EmojiconHandler.isQQFaceCodeExist(mightBeQQCodeFace)) {
                                    qqFaceCodeStart = bracketLeftIndex;
                                    qqFaceCodeEnd = start;
                                }
                            }
                        }
                    }
                }
                watcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 删除QQ表情代码的']'时，把整个表情代码一起删除
                if (qqFaceCodeStart != -1 && qqFaceCodeEnd != -1 && s.length() >= qqFaceCodeEnd) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(s.subSequence(0, qqFaceCodeStart));
                    sb.append(s.subSequence(qqFaceCodeEnd, s.length()));
                    int startTemp = qqFaceCodeStart;
                    qqFaceCodeStart = -1;
                    // Cleared before setText because setText fires these watchers again, and the
                    // pending range would otherwise be applied twice.
                    qqFaceCodeEnd = -1;
                    setText(sb);
                    // Puts the cursor where the code began.
                    Selection.setSelection(getText(), startTemp);
                }

                for (Map.Entry<String, OnSpecificInputListener> entry : mSpecificInputMap.entrySet()) {
                    String specialString = entry.getKey();
                    // Fires only when the inserted length equals the string's length and differs
                    // from the replaced length, so a same-length replacement is ignored.
                    if (before != count && count == specialString.length()) {
                        String gap = s.subSequence(start, specialString.length() + start).toString();
                        if (gap.equals(specialString)) {
                            entry.getValue().onCall();
                            // Only one entry can equal the inserted text, so the loop stops at its
                            // first match.
                            break;
                        }
                    }
                }
                watcher.onTextChanged(s, start, before, count);
            }


            @Override
            public void afterTextChanged(android.text.Editable s) {
                watcher.afterTextChanged(s);
            }
        };
        super.addTextChangedListener(delegate);
    }

    public void focusAndShowKeyBoard() {
        // The focusable flags are set first because requestFocus fails on a view that cannot take
        // focus; the keyboard is then requested for this view.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(this, 0);
    }


}
