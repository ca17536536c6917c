/*
 * Shows one of two drawables depending on the selected state. The drawables come from the
 * stateList_normal and stateList_selected attributes or from updateDrawable.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.calvaza.ui.R;

public class WRStateListImageView extends AppCompatImageView {
    
    private static final String TAG = "WRStateListImageView";
    
    public WRStateListImageView(Context context) {
        this(context, null);
    }

    private Drawable getDrawable(int id) {
        // A resource id of 0 means the attribute was absent and gives null.
        return id > 0 ? Drawables.getDrawable(getContext(), id) : null;
    }

    public void updateDrawable(Drawable normal, Drawable selected) {
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry that matches. The empty state set matches every
        // state, so the selected entry must be added before it.
        bg.addState(new int[]{android.R.attr.state_selected}, selected);
        bg.addState(new int[]{}, normal);
        setImageDrawable(bg);
    }

    public WRStateListImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WRStateListImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WRStateListImageView,
                defStyle, 0);
        updateDrawable(
            getDrawable(a.getResourceId(R.styleable.WRStateListImageView_stateList_normal, 0)),
            getDrawable(a.getResourceId(R.styleable.WRStateListImageView_stateList_selected, 0))
        );
        a.recycle();
    }
}
