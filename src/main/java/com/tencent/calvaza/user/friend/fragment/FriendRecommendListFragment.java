/*
 * Shows recommended users from FollowService in pages of BATCH entries, loaded when the fragment
 * is constructed. randomProfiles advances currentRound and slices the next page from
 * mUserProfilesAll into mUserProfiles. onCreateView binds the views and gives the adapter the
 * current page. When the list is longer than one batch, it adds a footer whose click shows the
 * next page. Tapping a profile row opens ProfileFragment for that user when UserService finds one.
 */
package com.tencent.calvaza.user.friend.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.calvaza.CalvaZaFragment;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.RecommendUserProfile;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.profile.fragment.ProfileFragment;
import com.tencent.calvaza.ui.base.Recyclable;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.user.follow.model.FollowService;
import com.tencent.calvaza.user.model.UserService;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import java.util.List;

public class FriendRecommendListFragment extends CalvaZaFragment {

    @BindView(R.id.topbar)
    protected TopBar mTopBar;

    @BindView(R.id.friend_recommend_list_view)
    protected ListView mListView;
    FriendRecommendListAdapter mAdapter;

    /**
     * The page now shown: a subList view of mUserProfilesAll, not a separate copy.
     */
    List<RecommendUserProfile> mUserProfiles;
    /**
     * 推荐列表记录为： mUserProfilesAll
     * 记录每一页中有多少条为：BATCH
     * 记录一共有几页为：maxRound
     * 可以根据currentRound这个变量切换到下一页来完成刷新效果
     */
    private List<RecommendUserProfile> mUserProfilesAll;
    /**
     * Rows per page.
     */
    private static final int BATCH = 8;
    /**
     * Number of pages, never below 1 after construction.
     */
    private int maxRound = 0;
    private int currentRound = 0;

    /**
     * True when there are more users than one batch. It decides whether the footer is added and
     * how the adapter draws the last row.
     */
    boolean mShouldShowSwitch;

    public FriendRecommendListFragment() {
        super(false);
        mUserProfilesAll = WRKotlinService.of(FollowService.class).getRecommendUsers();
        mShouldShowSwitch = mUserProfilesAll.size() > BATCH;
        // Rounds to the nearest whole page, so the last page takes any remainder. For example, 19
        // users gives round(2.375) = 2 pages: 0–7 and 8–18. Twenty users gives 3 pages: 0–7, 8–15
        // and 16–19. Eleven users gives 1 page, yet the switch is still shown, and tapping it
        // shows the same 11 again.
        maxRound = Math.round((mUserProfilesAll.size() * 1.0f) / BATCH);
        if (maxRound == 0) {
            maxRound = 1;
        }
        randomProfiles();//init the mUserProfiles
    }

    /**
     * 根据maxRound and currentRound 来分页，将currentRound 切换到下一轮
     * 每页内容为从mUserProfilesAll里面截取，再将mUserProfiles 赋值
     */
    final void randomProfiles() {
        int fromIndex, toIndex;
        do {
            int itemsCount = mUserProfilesAll.size();
            // Uses the page number before the increment, wrapped by maxRound, times BATCH. After
            // the last page the next call returns to page 0.
            fromIndex = (currentRound++) % maxRound * BATCH;
            // the last page runs to the end of the list
            toIndex = currentRound % maxRound == 0 ? itemsCount : currentRound % maxRound * BATCH;
            // Trace for 19 users and 2 pages: the first call gives 0 to 8 and the second gives 8
            // to 19. Because maxRound is rounded, the start never passes the end, so the first
            // pass always breaks out of the loop.
            if (fromIndex <= toIndex) {
                // Clamps an end that runs past the list.
                toIndex = Math.min(itemsCount, toIndex);
                mUserProfiles = mUserProfilesAll.subList(fromIndex, toIndex);
                break;
            }
        } while (true);

    }

    protected View.OnClickListener onTopbarBackClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        };
    }

    @Override
    protected View onCreateView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.friend_recommend_list_fragment,
                null);
        ButterKnife.bind(this, rootView);
        initTopBar();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after the data rows, so its position equals the page size. A tap
                // there logs the shuffle, moves to the next page, hands it to the adapter and
                // scrolls back to the top.
                if (position >= mUserProfiles.size()) {
                    OsslogCollect.logReport(OsslogDefine.RecommendUser.Shuffle_List);
                    randomProfiles();
                    mAdapter.setData(mUserProfiles, mShouldShowSwitch);
                    mListView.smoothScrollToPosition(0);
                    return;
                }
                String vid = mUserProfiles.get(position).getUserVid();
                goToProfileFragment(vid);
            }
        });

        // Rows that implement Recyclable are told to release their content when the list moves
        // them to its scrap heap.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof Recyclable) {
                    ((Recyclable) view).recycle();
                }
            }
        });

        mAdapter = new FriendRecommendListAdapter(getActivity());
        mAdapter.setData(mUserProfiles, mShouldShowSwitch);
        // The footer only exists when there is more than one batch, so clicks past the data rows
        // come only from it.
        if (mShouldShowSwitch) {
            mListFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.friend_recommend_list_item_switch,
                    null);
            mListView.addFooterView(mListFooterView);
        }
        mListView.setAdapter(mAdapter);
        return rootView;
    }

    protected View mListFooterView;

    /**
     * The report is logged before the lookup, so it is recorded even when no user is found and
     * nothing opens.
     */
    final void goToProfileFragment(final String vid) {
        OsslogCollect.logReport(OsslogDefine.RecommendUser.Profile);
        User user = WRService.of(UserService.class).getUserByUserVid(vid);
        if (user != null) {
            startFragment(new ProfileFragment(user, ProfileFragment.From.FRIENDRECOMENDLIST));
        }
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(onTopbarBackClick());
        mTopBar.setTitle(R.string.friend_recommend_list_title);
    }

    /**
     * Rendering is done by the adapter, so this does nothing.
     */
    @Override
    public void render(int data) {

    }

    @Override
    public int refreshData() {
        return 0;
    }
}
