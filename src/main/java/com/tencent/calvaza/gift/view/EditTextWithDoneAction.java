package com.tencent.calvaza.gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.tencent.calvaza.ui.WREditText;

public class EditTextWithDoneAction extends WREditText {

    public EditTextWithDoneAction(Context context) {
        super(context);
    }

    public EditTextWithDoneAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithDoneAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // TextView sets IME_FLAG_NO_ENTER_ACTION for multi-line input. Clearing it after super
        // lets the enter key show the editor action instead of inserting a newline.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return inputConnection;
    }

    /**
     * Ends editing of the message (the done action, or the page scrolled away): the soft keyboard
     * is hidden and the box gives up its focus.
     */
    public void onEditComplete() {
        QMUIKeyboardHelper.hideKeyboard(this);
        clearFocus();
    }
}
