/*
 * Builds the share dialog's bottom panel: one grid item per ShareItem in the panel's row, sized to
 * fit the shorter screen side, followed by a cancel row that dismisses the dialog. Subclasses
 * supply each item's click listener through getShareClickListener.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.a_2;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.d.n;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.review.view.SharePictureBottomPanel;
import com.tencent.calvaza.util.UIUtil;

public abstract class BottomSheetSharePictureDialog extends BaseSharePictureDialog {
    /**
     * Cached minimum item width in pixels; -1 means it has not yet been read from resources.
     */
    private int mMiniItemWidth = -1;

    public BottomSheetSharePictureDialog(Context context) {
        super(context);
    }

    @Override
    protected View getBottomPanelView() {
        SharePictureBottomPanel panel = new SharePictureBottomPanel(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-2);
        layoutParams.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(layoutParams);
        LinearLayout layout = panel.getBottomSheetLayout();
        // Uses the shorter screen side, so items get the same width in portrait and landscape.
        int maxWidth = UIUtil.DeviceInfo.getDeviceScreenWidth() < UIUtil.DeviceInfo.getDeviceScreenHeight()
                ? UIUtil.DeviceInfo.getDeviceScreenWidth() : UIUtil.DeviceInfo.getDeviceScreenHeight();
        // Row padding is subtracted so the item width is computed from the space actually
        // available to items.
        int itemWidth = calculateItemWidth(maxWidth - layout.getPaddingLeft() - layout.getPaddingRight(),
                ShareItem.count());
        for (int i = 0; i < ShareItem.count(); i++) {
            ShareItem item = ShareItem.from(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_grid_item,
                    layout, false);
            ImageView imageView = itemView.findViewById(R.id.grid_item_image);
            imageView.setImageResource(item.getIconRes());
            TextView textView = itemView.findViewById(R.id.grid_item_title);
            textView.setText(item.getItemName());
            setItemWidth(itemView, itemWidth);
            layout.addView(itemView);
            // A null listener leaves the item without a click handler.
            View.OnClickListener listener = getShareClickListener(item);
            if (listener != null) {
                itemView.setOnClickListener(listener);
            }
        }
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(panel);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                -1, -2);
        LinearLayout buttonLL = new LinearLayout(getContext());
        buttonLL.setBackground(a_2.getDrawable(getContext(),
                R.drawable.qmui_list_item_bg_with_border_top));
        buttonLL.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(buttonLL);
        QMUIAlphaTextView cancelView = new QMUIAlphaTextView(getContext());
        cancelView.setId(R.id.bottom_sheet_button_close);
        cancelView.setLayoutParams(lp);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextColor(n.y(getContext(),R.attr.qmui_bottom_sheet_button_text_color));
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, n.A(getContext(),R.attr.qmui_bottom_sheet_button_text_size));
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        buttonLL.addView(cancelView, ViewGroup.LayoutParams.MATCH_PARENT,
                n.A(getContext(),R.attr.qmui_bottom_sheet_button_height));
        return linearLayout;
    }

    /**
     * Assumes existing params are LinearLayout.LayoutParams, which holds for items inflated
     * against the LinearLayout row; otherwise it sets new params with wrap-content height.
     */
    private void setItemWidth(View view, int width) {
        if (view.getLayoutParams() != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            return;
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Starts from the minimum width; with at least three items and a row between count and count+1
     * minimum widths, it splits the row evenly, e.g. minimum 80, 3 items, row 300: 240 < 300 < 320
     * gives 100. If the items still overflow, each shrinks by 6dp once, e.g. a row of 200 gives 80
     * minus 6dp.
     */
    private int calculateItemWidth(int maxWidth , int count) {
        if (mMiniItemWidth == -1) {
            mMiniItemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_grid_item_width);
        }
        int itemWidth = mMiniItemWidth;
        if (count >= 3 && (itemWidth * count < maxWidth) && (maxWidth < (count + 1) * itemWidth) ) {
            itemWidth = maxWidth / count;
        }
        if (itemWidth * count > maxWidth) {
            itemWidth = itemWidth - UIUtil.dpToPx(6);
        }
        return itemWidth;
    }

    /**
     * Return null to leave an item unclickable.
     */
    protected abstract View.OnClickListener getShareClickListener(ShareItem item);
}
