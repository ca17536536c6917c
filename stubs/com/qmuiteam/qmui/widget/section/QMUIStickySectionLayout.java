// Stand-in for QMUI's QMUIStickySectionLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;

/** A frame holding the RecyclerView that shows a sticky-section adapter. */
public class QMUIStickySectionLayout extends FrameLayout {
    private final RecyclerView mRecyclerView;
    /** The holder of the sticky section header, over the top of the list; hidden while no header sticks. */
    private final QMUIFrameLayout mStickySectionWrapView;

    public QMUIStickySectionLayout(Context context) { this(context, null); }
    public QMUIStickySectionLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIStickySectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mStickySectionWrapView = new QMUIFrameLayout(context);
        mStickySectionWrapView.setVisibility(GONE);
        addView(mStickySectionWrapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public QMUIFrameLayout getStickySectionWrapView() { return mStickySectionWrapView; }

    public RecyclerView getRecyclerView() { return mRecyclerView; }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) { mRecyclerView.setLayoutManager(layoutManager); }

    public <H, T, VH extends QMUIStickySectionAdapter.ViewHolder> void setAdapter(QMUIStickySectionAdapter<H, T, VH> adapter) {
        mRecyclerView.setAdapter(adapter);
    }
}
