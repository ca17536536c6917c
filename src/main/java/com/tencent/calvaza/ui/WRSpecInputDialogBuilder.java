package com.tencent.calvaza.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView;
import com.tencent.calvaza.ui.dialog.WRSpecDialogBulder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A WRSpecDialog whose content is input: either one edit text, handed to the caller to set up
 * (its id, input type ...), or a vertical layout the caller fills, usually with
 * createTextInputLayout fields. Callers read the typed text back by the ids they gave.
 */
public class WRSpecInputDialogBuilder extends WRSpecDialogBulder<WRSpecInputDialogBuilder> {

    @Nullable
    private final Function1<? super EditText, Unit> mInputSetup;
    @Nullable
    private final Function2<? super Context, ? super LinearLayout, Unit> mContentSetup;
    @Nullable
    private CharSequence mSubTitle;

    public WRSpecInputDialogBuilder(Context context, Function1<? super EditText, Unit> inputSetup) {
        super(context);
        mInputSetup = inputSetup;
        mContentSetup = null;
    }

    public WRSpecInputDialogBuilder(Context context, Function2<? super Context, ? super LinearLayout, Unit> contentSetup) {
        super(context);
        mInputSetup = null;
        mContentSetup = contentSetup;
    }

    /** A line under the title (e.g. the book's name), shown above the inputs; null or empty shows none. */
    public WRSpecInputDialogBuilder setSubTitle(@Nullable CharSequence subTitle) {
        mSubTitle = subTitle;
        return this;
    }

    @Nullable
    @Override
    protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {
        int horizontal = QMUIDisplayHelper.dp2px(context, 24);
        int vertical = QMUIDisplayHelper.dp2px(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(horizontal, vertical, horizontal, vertical);
        if (mSubTitle != null && mSubTitle.length() > 0) {
            TextView subTitle = new TextView(context);
            subTitle.setText(mSubTitle);
            content.addView(subTitle, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mContentSetup != null) {
            mContentSetup.invoke(context, content);
        } else {
            EditText input = new EditText(context);
            input.setSingleLine(true);
            content.addView(input, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mInputSetup != null) {
                mInputSetup.invoke(input);
            }
        }
        return content;
    }

    /**
     * A labelled input field: [hint] floats above the edit text, which has [id] and starts with
     * [text] (the cursor at its end).
     */
    public static TextInputLayout createTextInputLayout(Context context, int id, CharSequence hint, @Nullable CharSequence text) {
        TextInputLayout layout = new TextInputLayout(context);
        layout.setHint(hint);
        TextInputEditText editText = new TextInputEditText(layout.getContext());
        editText.setId(id);
        if (text != null && text.length() > 0) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
        layout.addView(editText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
