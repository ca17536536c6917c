/*
 * Base for dialog builders whose content is a vertical list. onCreateContent builds a
 * WRRecyclerView with a match-parent linear layout manager and top and bottom padding from
 * dimensions, stores it in mListView, then calls bindListViewToAdapter so the subclass can fill
 * it. T is the concrete builder type passed to WRSpecDialogBulder.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView;
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager;
import com.tencent.calvaza.ui.base.WRRecyclerView;
import com.tencent.calvaza.ui.dialog.WRSpecDialogBulder;

public abstract class WRListViewDialogBuilder<T extends WRListViewDialogBuilder> extends WRSpecDialogBulder<T> {

    protected WRRecyclerView mListView;

    public WRListViewDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Default row height of 48dp, which subclasses use to size their rows.
     */
    protected int getItemHeight(Context context) {
        return QMUIDisplayHelper.dp2px(context, 48);
    }

    @Nullable
    @Override
    protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, Context context) {

        mListView = new WRRecyclerView(context);
        mListView.setId(View.generateViewId());
        MatchParentLinearLayoutManager linearLayoutManager = new MatchParentLinearLayoutManager(context);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setPadding(
                0,
                context.getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.wr_dialog_list_view_content_padding_top),
                0,
                context.getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.wr_dialog_list_view_content_padding_bottom));
        mListView.setVerticalScrollBarEnabled(false);
        // Called after mListView is fully configured, so the subclass hook can use it.
        bindListViewToAdapter(context);

        return mListView;
    }

    protected abstract void bindListViewToAdapter(Context context);

}
