/*
 * RelativeLayout for a review list row. Whichever constructor runs, it turns off click sounds and
 * lets its children draw outside its bounds and padding.
 */
package com.tencent.calvaza.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ReviewListItem
extends RelativeLayout {
    public ReviewListItem(Context context) {
        super(context);
        this.init();
    }

    public ReviewListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init();
    }

    public ReviewListItem(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.init();
    }

    /**
     * RelativeLayout only has this four-argument constructor from API 21 on.
     */
    @TargetApi(value=21)
    public ReviewListItem(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.init();
    }

    /**
     * Every constructor calls this, so rows created from code and from XML get the same settings.
     */
    private void init() {
        this.setSoundEffectsEnabled(false);
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

}
