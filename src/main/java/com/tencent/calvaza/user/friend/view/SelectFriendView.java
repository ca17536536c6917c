/*
 * Hosts a friend picker made of a sectioned friend list with a side index, a search result list,
 * an empty or loading view, and a top bar that switches between a title mode and a search mode.
 * Data arrives through the RenderListener callbacks, which store the collection that both the
 * search path and the side index rely on. Each edit of the search text goes to a SearchDispatcher,
 * whose search runs the collection's search and whose onSearched chooses which list or empty view
 * is shown. Clicks on either list and on the back button are forwarded to the
 * SelectFriendViewListener set by the host.
 */
package com.tencent.calvaza.user.friend.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.a;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.ui.CommonSearchScrollLayout;
import com.tencent.calvaza.ui.WRSearchBar;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.imgloader.ImageFetcher;
import com.tencent.calvaza.ui.renderkit.RenderListener;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.ui.topbar.WRImageButton;
import com.tencent.calvaza.user.friend.fragment.SearchDispatcher;
import com.tencent.calvaza.user.model.UserCollection;

import d.c.b.a.m;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SelectFriendView extends FrameLayout implements RenderListener<UserCollection> {

    private ImageFetcher mImageFetcher;
    private FriendsListAdapter mAdapter;

    private ListView mFriendsListView;
    private ListView mSearchListView;

    private FriendsSearchAdapter mSearchAdapter;
    private FriendsSideIndex mSideIndex;
    private TextView mSectionHint;
    private EmptyView mEmptyView;
    private CommonSearchScrollLayout mSearchScrollLayout;

    private View mContentView;

    /**
     * Latest rendered collection, set to null by renderEmptyView; entering search mode and
     * applying results both check it first.
     */
    private UserCollection mFriendsCollection;

    /**
     * Whether the top bar shows the search bar; changed only through setTopbarMode.
     */
    private boolean mIsInSearchMode = false;
    private EditText mSearchEditText;
    private TextView mSearchCancelButton;
    private WRSearchBar mSearchBar;

    private WRImageButton mBackButton;
    private TextView mTopBarTitleView;
    private TopBar mTopbar;

    private SelectFriendViewListener mListener;

    public SelectFriendView(Context context) {
        this(context, null);
    }

    public SelectFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attach set to true makes the layout's children descendants of this frame,
        // so the findViewById calls below depend on running after it.
        LayoutInflater.from(context).inflate(R.layout.select_friend_fragment, this, true);
        setBackgroundColor(a.a(context, com.tencent.calvaza.aidl.R.color.app_bg));

        mSearchScrollLayout = (CommonSearchScrollLayout) findViewById(R.id.friends_search_scrollLayout);
        mSearchScrollLayout.setEnableOverPull(false);
        mSearchScrollLayout.setEnabled(true);
        // Tapping the search bar inside the scroll layout switches the top bar to search mode.
        mSearchScrollLayout.setActionListener(new CommonSearchScrollLayout.ActionListener() {
            @Override
            public void onSearchBarClick() {
                setTopbarMode(true);
            }
        });

        mEmptyView = (EmptyView) findViewById(R.id.friends_view_emptyView);
        mContentView = findViewById(R.id.friend_list_content);

        mSideIndex = (FriendsSideIndex) findViewById(R.id.friends_view_side_index);
        // The listener field is assigned by its initializer, which Java runs before the
        // constructor body, so it is non-null here; the same holds for mUserClickListener and
        // mSearchDispatcher.
        mSideIndex.setSideIndexListener(mSideIndexListener);
        mSectionHint = (TextView) findViewById(R.id.friends_view_section_hint);

        // Created before the adapters because both factory methods read it through
        // getImageFetcher.
        mImageFetcher = new ImageFetcher(getContext());
        initTopbar();

        mAdapter = createFriendListAdapter();
        mFriendsListView = (ListView) findViewById(R.id.friends_list_view);
        mFriendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A hidden list does not drive the divider, so whichever of the two lists is
                // visible controls it.
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (visibleItemCount == 0) {
                    mTopbar.computeAndSetDividerAlpha(0);
                } else if (visibleItemCount > 0) {
                    // While the first row is on screen its negated top is the scrolled distance,
                    // for example a top of -12 passes 12. Once that row has scrolled away the
                    // target offset dimension is passed instead.
                    if (firstVisibleItem == 0) {
                        View v = view.getChildAt(0);
                        int offset = v.getTop();
                        mTopbar.computeAndSetDividerAlpha(-offset);
                    } else {
                        mTopbar.computeAndSetDividerAlpha(getResources()
                                .getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset));
                    }
                }
            }
        });

        mFriendsListView.setAdapter(mAdapter);
        mFriendsListView.setOnItemClickListener(mUserClickListener);
        // Rows that implement Recyclable have recycle called when the ListView moves them to its
        // scrap heap.
        mFriendsListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof Recyclable) {
                    ((Recyclable) view).recycle();
                }
            }
        });

        mSearchListView = (ListView) findViewById(R.id.search_list_view);
        mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Same divider handling as the friends list, so the search list drives the divider
            // while it is showing.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (visibleItemCount == 0) {
                    mTopbar.computeAndSetDividerAlpha(0);
                } else if (visibleItemCount > 0) {
                    if (firstVisibleItem == 0) {
                        View v = view.getChildAt(0);
                        int offset = v.getTop();
                        mTopbar.computeAndSetDividerAlpha(-offset);
                    } else {
                        mTopbar.computeAndSetDividerAlpha(getResources()
                                .getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset));
                    }
                }
            }
        });
        mSearchListView.setOnItemClickListener(mUserClickListener);
        mSearchListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof Recyclable) {
                    ((Recyclable) view).recycle();
                }
            }
        });

        // The search list stays hidden until search mode is entered and friends exist.
        mSearchListView.setVisibility(View.GONE);
        mSearchAdapter = createFriendsSearchAdapter();
        mSearchListView.setAdapter(mSearchAdapter);
    }

    public void setFriendsListListener(SelectFriendViewListener listener) {
        mListener = listener;
    }

    private void initTopbar() {
        mTopbar = (TopBar) findViewById(R.id.topbar);
        mBackButton = mTopbar.addLeftBackImageButton();
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In search mode back leaves search mode; only outside it is the click forwarded
                // to the host.
                if (mIsInSearchMode) {
                    setTopbarMode(false);
                } else if (mListener != null) {
                    mListener.onLeftBackClick();
                }
            }
        });
        mTopBarTitleView = mTopbar.setTitle(R.string.select_friend_title);

        // The cancel button's id is used below as the anchor for the search bar's LEFT_OF rule.
        mSearchCancelButton = mTopbar.addRightTextButton(R.string.cancel_without_space,
                com.tencent.calvaza.ui.R.id.topbar_right_cancel);
        mSearchCancelButton.setVisibility(View.GONE);
        mSearchCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTopbarMode(false);
            }
        });

        mSearchBar = new WRSearchBar(getContext());
        mSearchBar.setVisibility(View.GONE);
        mSearchBar.setHint(getContext().getString(R.string.select_friend_search_hint));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar stretches from the left edge to
        // the cancel button.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.LEFT_OF, mSearchCancelButton.getId());
        lp.leftMargin = getResources()
                .getDimensionPixelSize(R.dimen.wr_search_bar_marginHorizontalToTopBar);
        mTopbar.addView(mSearchBar, lp);
        mSearchEditText = mSearchBar.getEditText();
        // Every text change, including the clear in setTopbarMode(false), queues a search on the
        // dispatcher.
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 调用search来分发搜索任务.
                mSearchDispatcher.addSearch(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The argument is the target mode. An equal value returns at once, so repeated clicks do not
     * re-queue searches or re-toggle the keyboard.
     */
    private void setTopbarMode(boolean todo) {
        if (todo == mIsInSearchMode) {
            return;
        }
        mIsInSearchMode = todo;

        if (mIsInSearchMode) {
            // 设置搜索界面的显示
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchCancelButton.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.GONE);
            mTopBarTitleView.setVisibility(View.GONE);
            mSearchScrollLayout.setEnabled(false);
            // 去请求搜索数据...
            if (mFriendsCollection != null && !mFriendsCollection.isEmpty()) {
                mSearchListView.setVisibility(View.VISIBLE);
                // 需要清理一下之前的搜索结果...
                mSearchAdapter.setData(null);
                mSearchAdapter.notifyDataSetChanged();
                // 添加空的search, 以让用户知道是搜索.
                mSearchDispatcher.addSearch("");
            }
            mSearchEditText.requestFocus();
            if (mListener != null) {
                mListener.onKeyboardRequest(true);
            }
        } else {
            // The host is told to hide the keyboard before the search views are torn down.
            if (mListener != null) {
                mListener.onKeyboardRequest(false);
            }

            // 关闭搜索界面显示
            mSearchBar.setVisibility(View.GONE);
            mSearchCancelButton.setVisibility(View.GONE);
            mBackButton.setVisibility(View.VISIBLE);
            mTopBarTitleView.setVisibility(View.VISIBLE);
            mSearchScrollLayout.setEnabled(true);

            // 恢复普通显示状态
            mSearchAdapter.setData(null);
            mSearchListView.setVisibility(View.GONE);
            // The friend list comes back only when friends exist; otherwise the empty view stays
            // as it was.
            if (mFriendsCollection != null && !mFriendsCollection.isEmpty()) {
                mContentView.setVisibility(View.VISIBLE);
                mEmptyView.hide();
            }

            // Clearing the text fires onTextChanged and queues one more search; since the mode is
            // already off, onSearched then only refills the search adapter.
            mSearchEditText.setText("");
        }
    }

    /**
     * These factories are called from the constructor, so an override runs before the subclass's
     * own field initializers have run.
     */
    protected FriendsListAdapter createFriendListAdapter() {
        return new FriendsListAdapter(getContext(), getImageFetcher());
    }

    protected FriendsSearchAdapter createFriendsSearchAdapter() {
        return new FriendsSearchAdapter(getContext(), getImageFetcher());
    }

    protected ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    /**
     * On the friends list only UserItem entries reach the host, and other item types are ignored.
     * A search result click first asks the host to hide the keyboard.
     */
    private AdapterView.OnItemClickListener mUserClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener == null) {
                return;
            }
            if (parent == mFriendsListView) {
                Object obj = mAdapter.getItem(position);
                if (obj instanceof UserCollection.UserItem) {
                    UserCollection.UserItem userItem = (UserCollection.UserItem) obj;
                    mListener.onUserClick(userItem.getUser());
                }
            } else if (parent == mSearchListView) {
                UserCollection.FriendSearchItem searchItem = mSearchAdapter.getItem(position);
                mListener.onKeyboardRequest(false);
                mListener.onUserClick(searchItem.getUser());
            }
        }
    };

    @Override
    public void showLoading() {
        mContentView.setVisibility(View.GONE);
        mEmptyView.show(true);
    }

    @Override
    public boolean isLoading() {
        return mEmptyView.isLoading();
    }

    @Override
    public void render(UserCollection userCollection) {
        // Stored before anything else so that later searches use the new data; the side index is
        // updated only when sections are non-null.
        mFriendsCollection = userCollection;
        mAdapter.setData(userCollection);
        if (userCollection != null && userCollection.getSections() != null) {
            mSideIndex.setIndexList(userCollection.getSections());
        }

        // Rendering data hides the empty or loading view and makes the content visible.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(GONE);
        }
        if (mContentView.getVisibility() != View.VISIBLE) {
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void renderErrorView(Throwable e) {
        renderEmptyView();
    }

    @Override
    public void renderEmptyView() {
        // we are in a empty state, need to clear search.
        mFriendsCollection = null;

        if (mContentView.getVisibility() == View.VISIBLE) {
            mContentView.setVisibility(View.GONE);
        }

        if (mSearchListView.getVisibility() == View.VISIBLE) {
            mSearchListView.setVisibility(View.GONE);
        }
        // Disabled here; in this class only the path in setTopbarMode that leaves search mode sets
        // it enabled again.
        mSearchScrollLayout.setEnabled(false);

        mEmptyView.show(getResources().getString(R.string.friends_list_empty_title),
                getResources().getString(R.string.friends_list_empty_content));
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.hide();
    }

    @Override
    public void cancelLoading() {
        // Loading is stopped through the empty view and the view is then removed from layout.
        mEmptyView.show(false);
        mEmptyView.setVisibility(View.GONE);
    }

    private FriendsSideIndex.SideIndexListener mSideIndexListener = new FriendsSideIndex.SideIndexListener() {

        @Override
        public void onTouchModeChanged(int touchMode, int index, String tag) {
            // MIN_INDEX jumps to the top and hides the hint. Any other index maps to the header
            // count plus the section's first row, so 1 header and a section starting at row 40
            // selects 41. An end-of-touch call carries INVALIDATE_INDEX and falls to the hide
            // branch.
            if (touchMode == ACTIVE && index != FriendsSideIndex.INVALIDATE_INDEX) {
                if (index == FriendsSideIndex.MIN_INDEX) {
                    mFriendsListView.setSelection(0);
                    mSectionHint.setVisibility(View.INVISIBLE);
                } else {
                    mFriendsListView.setSelection(mFriendsListView.getHeaderViewsCount() + mAdapter.getPositionForSection(index));
                    mSectionHint.setText(tag);
                    mSectionHint.setVisibility(View.VISIBLE);
                }
            } else {
                mSectionHint.setVisibility(View.GONE);
            }
        }

        @Override
        public void onIndexChanged(int index, String tag) {
            // FriendsSideIndex only reports list indexes or MIN_INDEX on move, so this guard only
            // covers other callers.
            if (index == FriendsSideIndex.INVALIDATE_INDEX) {
                return;
            }
            if (index == FriendsSideIndex.MIN_INDEX) {
                mFriendsListView.setSelection(0);
                mSectionHint.setVisibility(View.INVISIBLE);
            } else {
                mFriendsListView.setSelection(mFriendsListView.getHeaderViewsCount() + mAdapter.getPositionForSection(index));
                mSectionHint.setText(tag);
                mSectionHint.setVisibility(View.VISIBLE);
            }
        }

    };

    /**
     * addSearch feeds queries in, search builds the Observable for one query, and onSearched
     * applies its result to the views.
     */
    private SearchDispatcher<UserCollection.FriendSearchItem> mSearchDispatcher = new SearchDispatcher<UserCollection.FriendSearchItem>() {

        @Override
        protected void onSearched(SearchResult<UserCollection.FriendSearchItem> searchResult) {
            // Results that arrive after the collection has been cleared are dropped.
            if (mFriendsCollection == null || mFriendsCollection.isEmpty()) {
                // 如果没有friends, 那么直接return.
                return;
            }

            List<? extends UserCollection.FriendSearchItem> searchResultList = searchResult.getResult();
            String target = searchResult.getTarget();

            // View visibility changes only in search mode, while the adapter below is refilled in
            // either mode.
            if (mIsInSearchMode) {
                if (m.a(target)) {
                    // 如果target为空,那么我们显示全部,关闭搜索列表显示.
                    mEmptyView.hide();
                    mSearchListView.setVisibility(View.GONE);
                    mContentView.setVisibility(View.VISIBLE);
                } else {
                    // 如果target非空,那么关闭全部列表的显示,显示搜索结果.
                    mContentView.setVisibility(View.GONE);
                    if (searchResultList != null && !searchResultList.isEmpty()) {
                        // 有结果, 关闭掉emptyView显示.
                        mEmptyView.hide();
                        mSearchListView.setVisibility(View.VISIBLE);
                    } else {
                        // 没结果, 显示emptyView.
                        mEmptyView.show(getResources().getString(R.string.search_no_result), null);
                        mSearchListView.setVisibility(View.GONE);
                    }
                }
            }
            // 如果不是searchMode, 我们不应该对搜索列表做任何调整.
            mSearchAdapter.setData((List) searchResultList);
            mSearchAdapter.notifyDataSetChanged();
        }

        @Override
        protected Observable<SearchResult<UserCollection.FriendSearchItem>> search(final String target) {
            return Observable
                    .just(target)
                    .map(new Func1<String, SearchResult<UserCollection.FriendSearchItem>>() {
                        @Override
                        public SearchResult<UserCollection.FriendSearchItem> call(String keyword) {
                            // The collection is read when the Observable runs rather than when it
                            // is built, so a render in between is seen.
                            if (mFriendsCollection == null) {
                                return null;
                            }
                            return new SearchResult<>(keyword, mFriendsCollection.search(target));
                        }
                    });
        }
    };

    /**
     * onKeyboardRequest is called with true on entering search mode, and with false on leaving it
     * or picking a search result.
     */
    public interface SelectFriendViewListener {
        //读书好友选中回调
        void onUserClick(User user);

        //导航条返回点击回调
        void onLeftBackClick();

        //键盘请求回调
        void onKeyboardRequest(boolean show);
    }

}
