/*
 * Builds a popup from a tip layout and sets its tip text. It rounds the wrapper's corners and
 * makes the window outside-touchable and non-focusable. Callers attach a click listener to the
 * view returned by setRootViewId.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.e_2;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.UIUtil;

public class FreeSendPopupWindow extends InfoPopWindow {

    private View mClickView;

    public FreeSendPopupWindow(Context context) {
        super(context, 1);
        // Kept so that setOnClick can attach a listener to this view.
        mClickView = setRootViewId(R.layout.buy_one_send_one_tips_layout);
        setPositionOffsetYWhenBottom(-UIUtil.dpToPx(12));
        TextView mTv = mClickView.findViewById(R.id.buy_one_send_one_textview);
        mTv.setText(R.string.send_free_tip);
        QMUILinearLayout mLo = mClickView.findViewById(R.id.wraper);
        mLo.setRadius(e_2.a(context, 6));
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(false);
    }

    public View getRootView() {
        return mRootView;
    }

    public void setOnClick(View.OnClickListener listener) {
        mClickView.setOnClickListener(listener);
    }
}
