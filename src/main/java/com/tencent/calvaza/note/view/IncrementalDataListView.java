/*
 * A frame that pairs a ListView with an EmptyView and renders paged data from an
 * IncrementalDataList, reporting events to a ListListener. Subclasses provide the adapter and a
 * sentinel item, which serves as the data object of the footer rows. render() either shows the
 * empty view or swaps in the new data, enables the load-more footer according to hasMore, and,
 * when load-more is off, may add a total-count footer instead. Load-more is requested when the
 * last row scrolls into view or the sentinel row is tapped, but only while load-more is enabled
 * and its spinner is hidden. The error view offers a retry that calls onReFetchData.
 */
package com.tencent.calvaza.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.tencent.calvaza.bookshelf.view.BookShelfFooterInfoView;
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.weread.qr.R;
import com.tencent.calvaza.renderkit.RenderListener;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.emptyView.EmptyView;

import java.util.List;

abstract public class IncrementalDataListView<T> extends FrameLayout implements RenderListener<IncrementalDataList<T>> {
    private ListListener<T> mListListener;
    protected ListView mListView;
    /**
     * This object is passed as the data of both footer views. Click handlers compare it by
     * identity to tell footers from real rows.
     */
    private T mFooterFakeData;
    private LikesLoadMoreItem mLoadMoreItem;
    /** mIsLoadMoreEnable与mIsFooterInfoShown只能有一个生效，即一个屏幕只能显示一个足部 */
    private boolean mIsLoadMoreEnable = false;
    /**
     * Set when the count footer is added, once mTotalCnt reaches getLimitItemCountForFooter().
     * Cleared when load-more removes that footer.
     */
    private boolean mIsFooterInfoShown = false;
    private IncrementalDataAdapter<T> mAdapter;
    private String mEmptyPrompt = "";
    private String mEmptyContent = "";
    private String mEmptyButtonText = null;
    private BookShelfFooterInfoView mInfoView;
    /**
     * Cached so that setLoadMoreEnable can refresh the count footer without being given the data
     * again.
     */
    private int mTotalCnt;
    private EmptyView mEmptyView;
    private boolean mIsDeleteEnable = false;
    private View.OnClickListener mOnEmptyButtonClickListener = null;

    public interface ListListener<T> {
        // 数据量改变
        void onDataChanged(boolean emptyOrError);

        // 数据加载：首次加载+重试+加载更多
        void onReFetchData();

        void onLoadMore();

        // 滑动列表时的监听，用于扩展
        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);

        void onItemDelete(T object);

        void onItemClick(T object);
    }

    public IncrementalDataListView(Context context) {
        this(context, null);
    }

    public ListListener<T> getListListener() {
        return mListListener;
    }

    public IncrementalDataListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(com.tencent.calvaza.eink.R.layout.incremental_view, this, true);
        mListView = findViewById(com.tencent.calvaza.eink.R.id.incremental_view_listView);
        //去除footer的分割线
        mListView.setFooterDividersEnabled(false);

        // initFooterFakeData and initAdapter run inside this superclass constructor, before any
        // subclass field initializers have run.
        mFooterFakeData = initFooterFakeData();
        mLoadMoreItem = new LikesLoadMoreItem(getContext());
        mInfoView = new BookShelfFooterInfoView(getContext());

        mAdapter = initAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound is the wrapped adapter's count, so any position at or past it, such as
                // a footer row, returns here.
                if (position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                if (null == mListListener) {
                    return;
                }
                T obj = mAdapter.getItem(position);
                // An item identical to the sentinel requests load-more instead of being reported
                // as a click.
                if (obj == mFooterFakeData) {
                    // Requests are skipped while the spinner is visible, which prevents duplicate
                    // load-more calls.
                    if (mIsLoadMoreEnable && !mLoadMoreItem.isLoading()) {
                        mListListener.onLoadMore();
                    }
                } else {
                    mListListener.onItemClick(obj);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= mAdapter.getCount()) {
                    return false;
                }
                // Long-press deletion happens only after setDeleteEnable(true). Returning true
                // consumes the press.
                if (!mIsDeleteEnable) {
                    return false;
                }
                if (null == mListListener) {
                    return false;
                }
                T obj = mAdapter.getItem(position);
                if (obj == mFooterFakeData) {
                    return false;
                } else {
                    mListListener.onItemDelete(obj);
                    return true;
                }
            }
        });
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof Recyclable) {
                    ((Recyclable) view).recycle();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers the previous last-row state so that load-more fires only on a change, not
            // on every scroll callback.
            boolean mIsLastItemVisible = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused only during a fling and resumed for touch scrolling or
                // idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mAdapter.blockImageFetch(true);
                } else {
                    mAdapter.blockImageFetch(false);
                }

                // The keyboard is hidden on every scroll-state change.
                QMUIKeyboardHelper.hideKeyboard(view);
            }

            private void lastItemVisibleChanged(boolean isLastItemVisible) {
                if (isLastItemVisible) {
                    if (mIsLoadMoreEnable && !mLoadMoreItem.isLoading()) {
                        mListListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first 15 plus 5 visible equals a total of 20, so the last row is
                // visible. The total includes footer rows.
                boolean isLastItemVisible = firstVisibleItem + visibleItemCount == totalItemCount;
                // XOR is true only when the state flips, and lastItemVisibleChanged acts only on
                // the flip to visible.
                if (mIsLastItemVisible ^ isLastItemVisible) {
                    lastItemVisibleChanged(isLastItemVisible);
                    mIsLastItemVisible = isLastItemVisible;
                }
                if (mListListener != null) {
                    mListListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        mEmptyView = findViewById(com.tencent.calvaza.eink.R.id.incremental_view_emptyView);
    }

    public void setDeleteEnable(boolean enable) {
        mIsDeleteEnable = enable;
    }

    public void setEmptyPrompt(String emptyPrompt, String emptyContent, String emptyButtonText, View.OnClickListener listener) {
        mEmptyPrompt = emptyPrompt;
        mEmptyContent = emptyContent;
        mEmptyButtonText = emptyButtonText;
        mOnEmptyButtonClickListener = listener;
    }

    public boolean canScrollUp() {
        return QMUIPullRefreshLayout.defaultCanScrollUp(mListView);
    }

    /**
     * 初始化{@link IncrementalDataListView#mFooterFakeData}
     */
    protected abstract T initFooterFakeData();

    protected abstract IncrementalDataAdapter<T> initAdapter(Context context);

    @Override
    public void render(IncrementalDataList<T> dataList) {
        // Null or empty content shows the empty view and returns without touching the adapter.
        if (null == dataList || dataList.isContentEmpty()) {
            renderEmptyView();
            return;
        }
        if (mListView.getVisibility() != VISIBLE) {
            mListView.setVisibility(VISIBLE);
        }
        if (mEmptyView.getVisibility() == VISIBLE) {
            mEmptyView.setVisibility(GONE);
        }

        List<T> data = dataList.getData();
        // The count is stored before setLoadMoreEnable, because that method calls showTotalCount
        // with mTotalCnt.
        mTotalCnt = getTotalCount(data);
        mAdapter.setDataList(data);
        // The adapter holds the list by reference, so it has to be told the data changed.
        mAdapter.notifyDataSetChanged();

        setLoadMoreEnable(dataList.getHasMore());
        showTotalCount(mTotalCnt);
        if (null != mListListener) {
            mListListener.onDataChanged(false);
        }
    }

    protected int getTotalCount(@NonNull List<T> data) {
        return data.size();
    }

    protected void setAdapter(IncrementalDataAdapter<T> adapter) {
        mListView.setAdapter(adapter);
        mAdapter = adapter;
    }

    public void setListListener(ListListener<T> listener) {
        mListListener = listener;
    }

    /**
     * The early return stops the same footer from being added twice when the state is unchanged.
     */
    public void setLoadMoreEnable(boolean enable) {
        if (mIsLoadMoreEnable == enable) {
            return;
        }
        mIsLoadMoreEnable = enable;
        if (mIsLoadMoreEnable) {
            mListView.addFooterView(mLoadMoreItem, mFooterFakeData, true);
        } else if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
            mListView.removeFooterView(mLoadMoreItem);
        }
        // Load-more and the count footer exclude each other. Enabling load-more removes the count
        // footer, and disabling it may add the count footer.
        showTotalCount(mTotalCnt);
        mLoadMoreItem.setLoadingEnable(enable);
    }

    //显示或隐藏加载更多的进度
    public void loadMore(boolean loading) {
        if (mIsLoadMoreEnable) {
            // The spinner itself also stays hidden unless setLoadingEnable(true) was applied.
            mLoadMoreItem.showLoading(mIsLoadMoreEnable && loading);
        }
    }

    public boolean isLoading() {
        return mEmptyView.isLoading();
    }

    public void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * bookCount is used only for the displayed text, while the threshold checks mTotalCnt. With
     * the default limit of 6 and mTotalCnt 6, the info footer is added once as a non-selectable
     * row.
     */
    public void showTotalCount(int bookCount) {
        if (!mIsLoadMoreEnable) {
            // 书的数目达到getLimitItemCountForFooter()才添加infoview
            if (!mIsFooterInfoShown && mTotalCnt >= getLimitItemCountForFooter()) {
                mIsFooterInfoShown = true;
                mListView.addFooterView(mInfoView, mFooterFakeData, false);
            }
            mInfoView.setBookCount(bookCount);
        } else {
            // 要显示加载更多就不能显示书的数目
            if (mIsFooterInfoShown) {
                mIsFooterInfoShown = false;
                mListView.removeFooterView(mInfoView);
            }
        }
    }

    public void smoothScrollTop() {
        // From far down the list the view first jumps to row 10, so the smooth scroll covers at
        // most about ten rows. post lets the jump take effect before that scroll starts.
        if (mListView.getFirstVisiblePosition() <= 10) {
            mListView.smoothScrollToPosition(0);
        } else {
            mListView.setSelection(10);
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Subclasses may override this minimum item count needed before the count footer appears.
     */
    protected int getLimitItemCountForFooter() {
        return 6;
    }

    @Override
    public void renderEmptyView() {
        // Blank content or button text is passed as null, while the prompt is passed as is.
        mEmptyView.show(false, mEmptyPrompt,
                Strings.isNullOrEmpty(mEmptyContent) ? null : mEmptyContent,
                Strings.isNullOrEmpty(mEmptyButtonText) ? null : mEmptyButtonText,
                mOnEmptyButtonClickListener);
        mListView.setVisibility(GONE);
        if (mListListener != null) {
            mListListener.onDataChanged(true);
        }
    }

    @Override
    public void showLoading() {
        // cancelLoading only hides the empty view, so the list stays GONE until render or another
        // state change shows it.
        mListView.setVisibility(GONE);
        mEmptyView.show(true);
    }

    @Override
    public void cancelLoading() {
        mEmptyView.hide();
    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void renderErrorView(Throwable throwable) {
        // The message depends on whether the network is connected at the moment the error is
        // rendered.
        String errorMessage = NetworkUtil.INSTANCE.isNetworkConnected() ?
                getResources().getString(R.string.load_error)
                : getResources().getString(R.string.network_invalid);
        mEmptyView.show(false,
                errorMessage,
                null,
                getResources().getString(R.string.tryagain),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The loading state is shown before the listener is asked to fetch again.
                        mEmptyView.show(true);
                        if (mListListener != null) {
                            mListListener.onReFetchData();
                        }
                    }
                });
        if (mListListener != null) {
            mListListener.onDataChanged(true);
        }
    }
}
