/*
 * Edit text that loads a compound drawable for each of its four sides from the vectorDrawable_*
 * attributes of the WRVectorDrawableTextView styleable. Every constructor runs the matching
 * superclass constructor first, then init.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.tencent.calvaza.ui.R;

public class WRVectorDrawableEditText extends WREditText {
    
    private static final String TAG = "WRVectorDrawableEditText";
   
    private Drawable getDrawable(int id) {
        // A resource id of 0 means the attribute was not set, so that side gets no drawable.
        return id > 0 ? Drawables.getDrawable(getContext(), id) : null;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WRVectorDrawableTextView,
                defStyle, 0);
        // Each drawable is sized to its intrinsic dimensions, in the order left, top, right,
        // bottom. All four sides are replaced, so a side left unset here ends up with no drawable.
        setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(a.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableLeft, 0)),
                getDrawable(a.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableTop, 0)),
                getDrawable(a.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableRight, 0)),
                getDrawable(a.getResourceId(R.styleable.WRVectorDrawableTextView_vectorDrawable_drawableBottom, 0)));
        a.recycle();
    }

    public WRVectorDrawableEditText(Context context) {
        super(context);
        // defStyle 0 means no default style attribute is applied to these attributes.
        init(context, null, 0);
    }

    public WRVectorDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WRVectorDrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}
