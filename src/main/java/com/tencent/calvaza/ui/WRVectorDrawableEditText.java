/*
 * An edit text that reads four resource ids from the WRVectorDrawableTextView attributes. It sets
 * the matching drawables, at their intrinsic size, on its left, top, right and bottom sides.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.tencent.calvaza.eink.R;

public class WRVectorDrawableEditText extends WREditText {
    private static final String TAG = WRVectorDrawableEditText.class.getSimpleName();

    public WRVectorDrawableEditText(Context context) {
        // Unlike WRTextView, each constructor calls the matching super constructor and then init,
        // passing defStyle 0 when none is given.
        super(context);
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

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WRVectorDrawableTextView, defStyle, 0);

        int leftId = a.getResourceId(R.styleable.WRVectorDrawableTextView_drawableLeftSrc, 0);
        int topId = a.getResourceId(R.styleable.WRVectorDrawableTextView_drawableTopSrc, 0);
        int rightId = a.getResourceId(R.styleable.WRVectorDrawableTextView_drawableRightSrc, 0);
        int bottomId = a.getResourceId(R.styleable.WRVectorDrawableTextView_drawableBottomSrc, 0);

        // A side with no attribute gets id 0, which getDrawable turns into null, so that side is
        // left without a drawable.
        setCompoundDrawablesWithIntrinsicBounds(getDrawable(leftId),getDrawable(topId),getDrawable(rightId),getDrawable(bottomId));

        a.recycle();
    }

    private Drawable getDrawable(int id){
        // Resource ids are positive, so 0 (the default passed to getResourceId) means the
        // attribute was not set.
        if(id>0){
            return Drawables.getDrawable(getContext(), id);
        }
        return null;
    }

}
