/*
 * List footer row that stacks a text label and a loading spinner on the same centered spot and
 * shows exactly one of them at a time. It starts with the spinner showing. showTips and
 * showError(true) switch to the label with a message, showLoading toggles between the two, and
 * showError(false) restores the default label text behind the spinner.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.a_2;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.network.Networks;

public class LoadMoreItemView extends RelativeLayout {
    protected TextView loadMoreTextView;
    protected QMUILoadingView loadingView;

    public LoadMoreItemView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.list_item_bg);
        this.initViews(context);
    }

    private void initViews(Context context) {
        // -2 is WRAP_CONTENT; both children share this one params object, so both sit centered in
        // the row.
        LayoutParams centerParams = new LayoutParams(-2, -2);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadMoreTextView = new TextView(context);
        this.loadMoreTextView.setTextColor(context.getResources().getColorStateList(R.color.text_link));
        // Unit 0 is COMPLEX_UNIT_PX, so the dimension's pixel size is used unchanged.
        this.loadMoreTextView.setTextSize(0, (float)context.getResources().getDimensionPixelSize(R.dimen.list_item_textSize_title));
        this.loadMoreTextView.setText(context.getString(R.string.loadmore));
        // Lets the text's color state list react to the row's pressed and other states.
        this.loadMoreTextView.setDuplicateParentStateEnabled(true);
        this.loadMoreTextView.setVisibility(8);
        this.addView(this.loadMoreTextView, centerParams);
        this.loadingView = new QMUILoadingView(context, this.getContext().getResources().getDimensionPixelSize(R.dimen.loading_size), a_2.o(this.getContext(), R.color.loading_color));
        this.addView(this.loadingView, centerParams);
    }

    public void showTips(CharSequence tips) {
        this.loadMoreTextView.setText(tips);
        this.loadMoreTextView.setVisibility(0);
        this.loadingView.setVisibility(8);
    }

    public void showLoading(boolean isLoading) {
        if(isLoading) {
            this.loadMoreTextView.setVisibility(8);
            this.loadingView.setVisibility(0);
        } else {
            this.loadMoreTextView.setVisibility(0);
            this.loadingView.setVisibility(8);
        }

    }

    public void showError(boolean isError) {
        this.showError(isError, false);
    }

    public void showError(boolean isError, boolean checkNetwork) {
        if(isError) {
            // With checkNetwork true and no connection, a network message replaces the generic
            // load error.
            if(checkNetwork && !Networks.isNetworkConnected(this.getContext())) {
                this.loadMoreTextView.setText(R.string.network_invalid);
            } else {
                this.loadMoreTextView.setText(R.string.loadmore_error);
            }

            this.loadMoreTextView.setVisibility(0);
            this.loadingView.setVisibility(8);
        } else {
            // Resets the label so a later showLoading(false) shows the default text rather than an
            // old error.
            this.loadMoreTextView.setText(R.string.loadmore);
            this.loadMoreTextView.setVisibility(8);
            this.loadingView.setVisibility(0);
        }

    }
}
