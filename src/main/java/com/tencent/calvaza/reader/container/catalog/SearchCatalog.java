/*
 * A result list for in-book content search, built on BaseListCatalog, that fills SearchAdapter
 * through show and empties it through clear. The list is offset below the search bar using the
 * same dimension resources as the bar, and its scroll listener tells OnRequireDividerListener
 * whether the bar should draw its divider. toggleEmptyView switches between the list, a loading
 * indicator and a no-result message, and tapping a result passes it to OnSearchListener.
 */
package com.tencent.calvaza.reader.container.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qmuiteam.qmui.util.e_2;
import com.tencent.calvaza.book.domain.ContentSearchResult;
import com.tencent.calvaza.book.model.ContentSearchResultList;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.cursor.WRBookCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import org.jetbrains.annotations.NotNull;

public class SearchCatalog extends BaseListCatalog {
    private OnSearchListener searchListener;
    private SearchAdapter mSearchAdapter;
    private OnRequireDividerListener mOnRequireDividerListener;

    public SearchCatalog(Context context) {
        super(context);
    }

    public SearchCatalog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empties the adapter and hides the empty view, but leaves the list view's visibility as it
     * was.
     */
    public void clear() {
        mSearchAdapter.setData(null, null);
        mSearchAdapter.notifyDataSetChanged();
        if (mCatalogEmptyView != null) {
            mCatalogEmptyView.setVisibility(GONE);
        }
    }

    /**
     * The cursor must be a WRReaderCursor, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void doSetCursor(WRBookCursor cursor) {
        mSearchAdapter.setCursor((WRReaderCursor) cursor);
    }

    /**
     * Unlike toggleEmptyView, this does not create the empty view, so nothing is shown if it does
     * not exist yet.
     */
    public void error() {
        if (mCatalogEmptyView != null) {
            mCatalogEmptyView.show("搜索出错，请重试", null);
        }
    }

    @NotNull
    @Override
    public String getLoggerTag() {
        return SearchCatalog.class.getSimpleName();
    }

    /**
     * mSearchAdapter is assigned only here, and clear, show and doSetCursor all use it.
     */
    @Override
    public ListAdapter initAdapter() {
        mSearchAdapter = new SearchAdapter(getContext());
        return mSearchAdapter;
    }

    @Override
    protected ListView initListView() {
        ListView listView = new ListView(getContext());
        listView.setDivider(null);

        listView.setDividerHeight(0);
        listView.setPadding(0, e_2.a(getContext(), 1), 0, 0);
        listView.setClipToPadding(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no visible rows the divider is hidden; with the first row at the top, it
                // shows only once that row's top has scrolled above the list's top padding; past
                // the first row it is always shown.
                if (visibleItemCount == 0) {
                    showSearchBarDivider(false);
                    return;
                }
                if (firstVisibleItem == 0) {
                    showSearchBarDivider(view.getChildAt(0).getTop() < view.getPaddingTop());
                } else {
                    showSearchBarDivider(true);
                }


            }

            private void showSearchBarDivider(boolean on) {
                if (mOnRequireDividerListener != null) {
                    // The divider is always requested without an inset.
                    mOnRequireDividerListener.requireDivider(on, false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchUI item = mSearchAdapter.getItem(position);
                // Rows without a content result are ignored, so only real results are logged and
                // passed on.
                if (item == null) {
                    return;
                }
                if (item.contentSearchResult != null) {
                    // 监听搜点击
                    OsslogCollect.logReport(OsslogDefine.ContentSearch.CLICK_SEARCH_RESULT);
                    searchListener.showContentSearchResult(item.contentSearchResult);
                }

            }
        });
        return listView;
    }

    @Override
    protected RelativeLayout.LayoutParams initListViewLayoutParams() {

        RelativeLayout.LayoutParams params = super.initListViewLayoutParams();
        int listViewTopMargin;
        int searchbarTopMargin = getResources().getDimensionPixelSize(R.dimen.reader_search_bar_topMargin_search);
        int searchbarPaddingTop = getResources().getDimensionPixelOffset(R.dimen.reader_search_bar_topPadding);
        // The list's top margin adds up the bar's own top margin, top and bottom padding, height
        // and 2 for its divider; for example 10 + 8 + 8 + 36 + 2 gives 64.
        listViewTopMargin = searchbarTopMargin + searchbarPaddingTop;
        int searcharPaddingHeight = getResources().getDimensionPixelOffset(R.dimen.reader_search_bar_bottomPadding);
        listViewTopMargin += searcharPaddingHeight;
        listViewTopMargin += getResources().getDimensionPixelOffset(R.dimen.wr_search_bar_height) + 2; //2: bar的divider.
        params.topMargin = listViewTopMargin;
        return params;
    }

    public void setOnRequireDividerListener(OnRequireDividerListener listener) {
        this.mOnRequireDividerListener = listener;
    }

    public void setOnSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void show(String keyword, ContentSearchResultList contentSearchResultList) {
        mSearchAdapter.setData(keyword, contentSearchResultList);
        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void toggleEmptyView(boolean empty, boolean showLoading, boolean showAnimation) {
        // The empty view is created on first use, so later calls to error and clear can reach it.
        if (mCatalogEmptyView == null) {
            initEmptyView();
        }
        // Three states: empty hides the list and shows the no-result text; loading hides the list
        // and shows the loading indicator; otherwise the list is shown and the empty view hidden.
        if (empty) {
            getListView().setVisibility(GONE);
            mCatalogEmptyView.show(getResources().getString(R.string.search_no_result), null);
        } else {
            if (showLoading) {
                getListView().setVisibility(GONE);
                mCatalogEmptyView.show(true);
            } else {

                getListView().setVisibility(VISIBLE);
                mCatalogEmptyView.hide();
            }
        }
    }

    public interface OnSearchListener {
        void showContentSearchResult(ContentSearchResult contentSearchResult);
    }

    public interface OnRequireDividerListener {
        void requireDivider(boolean on, boolean needInset);
    }
}
