/*
 * Image button whose icon follows its selected state. When selected it shows the remove-secret
 * vector icon, and in any other state it shows the add-secret icon; the state list is built once,
 * after inflation, and set as the image.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.tencent.calvaza.eink.R;

public class ReaderTopSecretButton extends AppCompatImageButton {
    public ReaderTopSecretButton(Context context) {
        super(context);
    }

    public ReaderTopSecretButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderTopSecretButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected entry must be added before the empty state set, because a StateListDrawable
        // uses the first entry that matches and an empty set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, QMUIDrawableHelper.getVectorDrawable(getContext(), R.drawable.icon_reader_top_remove_secret));
        stateListDrawable.addState(new int[]{}, QMUIDrawableHelper.getVectorDrawable(getContext(), R.drawable.icon_reader_top_add_secret));
        setImageDrawable(stateListDrawable);
    }
}
