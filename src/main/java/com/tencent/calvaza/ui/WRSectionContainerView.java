/*
 * Stacks caller-supplied views vertically between a header and a footer text view. Both are
 * created in `init` and sized from the same dimension resource. `setTitle` and `setFooterText`
 * hide their view when `m.a` of the text is true and otherwise show it with that text. Footer
 * clicks go to the listener set through `setListener`, if any.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.j;
import com.qmuiteam.qmui.util.p;
import com.tencent.calvaza.ui.base.WRTextView;

import d.c.b.a.m;

public class WRSectionContainerView extends QMUILinearLayout {
    protected WRTextView mTitleView;
    protected WRTextView mFooterView;
    protected WRSectionContainerViewListener mListener;
    /**
     * Number of children kept below the inserted content. `init` raises it to 1 for the footer.
     */
    private int mViewCountAfterContentItemView = 0;

    public WRSectionContainerView(Context context) {
        this(context, null);
    }

    public WRSectionContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WRSectionContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private WRTextView createTitleView() {
        WRTextView item = new WRTextView(new ContextThemeWrapper(getContext(), com.tencent.calvaza.eink.R.style.section_container_header_item), null, 0);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.profile_section_header_footer_height));
        item.setLayoutParams(params);
        return item;
    }

    private WRTextView createFooterView() {
        WRTextView item = new WRTextView(new ContextThemeWrapper(getContext(), com.tencent.calvaza.eink.R.style.section_container_footer_item), null, 0);
        // Unlike the title, the footer gets an extra styling call with a skin attribute and a
        // click listener.
        p.a(item, j.c(getContext(), R.attr.qmui_skin_support_s_list_item_bg_2));
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.profile_section_header_footer_height));
        item.setLayoutParams(params);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be unset, in which case footer clicks do nothing.
                if (mListener != null) {
                    mListener.onClickFooter();
                }
            }
        });
        return item;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);

        mTitleView = createTitleView();
        addView(mTitleView);

        mFooterView = createFooterView();
        addView(mFooterView);

        // Must match the number of views added after the content slot, here only the footer.
        // Otherwise `addMiddleItemView` would insert at the wrong index.
        mViewCountAfterContentItemView++;
    }

    public void setTitle(String title) {
        if (m.a(title)) {
            mTitleView.setVisibility(GONE);
        } else {
            mTitleView.setVisibility(VISIBLE);
            mTitleView.setText(title);
        }
    }

    public void setFooterText(String footerText) {
        if (m.a(footerText)) {
            mFooterView.setVisibility(GONE);
        } else {
            mFooterView.setVisibility(VISIBLE);
            mFooterView.setText(footerText);
        }
    }

    public void addMiddleItemView(View itemView) {
        // Inserts just above the footer, so items keep their call order. Example: with title and
        // footer (2 children) the first item goes to index 1. The next goes to index 2, still
        // before the footer.
        addView(itemView, getChildCount() - mViewCountAfterContentItemView);
    }

    public interface WRSectionContainerViewListener {
        void onClickFooter();
    }

    public void setListener(WRSectionContainerViewListener listener) {
        mListener = listener;
    }
}
