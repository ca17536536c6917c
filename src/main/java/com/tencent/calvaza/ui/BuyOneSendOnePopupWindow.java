/*
 * Popup that shows a tip text built from a string resource formatted with the given price. The
 * caller's click listener is attached to the inflated layout view. The window neither takes focus
 * nor reacts to outside touches.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.calvaza.util.UIUtil;

public class BuyOneSendOnePopupWindow extends InfoPopWindow {
    private View mClickView;

    public BuyOneSendOnePopupWindow(Context context, int price) {
        super(context, 1);
        // The view returned here receives setOnClick listeners.
        this.mClickView = setRootViewId(com.tencent.calvaza.eink.R.layout.buy_one_send_one_tips_layout);
        // Moves the popup 18 dp up when it is positioned at the bottom.
        setPositionOffsetYWhenBottom(-UIUtil.dpToPx(18));
        ((TextView) this.mClickView.findViewById(com.tencent.calvaza.eink.R.id.buy_one_send_one_textview)).setText(String.format(context.getResources().getString(com.tencent.calvaza.eink.R.string.buy_one_send_one_tips), new Object[]{Integer.valueOf(price)}));
        this.mWindow.setOutsideTouchable(false);
        this.mWindow.setFocusable(false);
    }

    public View getRootView() {
        return this.mRootView;
    }

    public void setOnClick(View.OnClickListener listener) {
        this.mClickView.setOnClickListener(listener);
    }
}
