/*
 * Shows the user's blacklist: top bar, list of blocked users with a count footer, and an empty
 * view. refreshData loads the cached list from the local store on a background scheduler, renders
 * it on the main thread, then fetches the list from the network. Either network outcome sets
 * mIsLoaded and renders again, after which refreshData returns at once. render fills the adapter
 * when users exist, or shows the empty message once loading ended. Tapping a row opens that user's
 * profile; tapping unblock calls the service and on success flips the row in place.
 */
package com.tencent.calvaza.user.blacklist.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.profile.fragment.ProfileFragment;
import com.tencent.calvaza.scheduler.WRSchedulers;
import com.tencent.calvaza.ui.FooterInfoView;
import com.tencent.calvaza.ui.base.ObservableListView;
import com.tencent.calvaza.ui.base.WRButton;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper;
import com.tencent.calvaza.user.blacklist.model.BlackListService;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class BlacklistFragment extends CalvaZaFragment{
    private boolean mIsLoaded = false; //数据是否已经从网络拉取完
    @BindView(R.id.topbar)
    TopBar mTopBar;
    @BindView(R.id.listview)
    ObservableListView mListView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    private FooterInfoView mFooterInfoView;
    private BlacklistAdapter mBlacklistAdapter;
    private int mTopbarAlphaBeginOffset;
    private int mTopbarAlphaTargetOffset;

    /**
     * Latest list from the store or the network; the item-click handler also uses it to turn a
     * position into a user.
     */
    private List<User> mUserList;

    private void goUserProfile(User user) {
        startFragment(new ProfileFragment(user, ProfileFragment.From.BLACKLIST));
    }

    private void initListView() {
        TopBarShadowHelper.Companion.init(mTopBar, mListView);

        // The count footer sits inside a FrameLayout so these FrameLayout margins apply; it stays
        // hidden until refresh sees at least one user.
        mFooterInfoView = new FooterInfoView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.leftMargin = getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.dividerTextView_margin_horizontal);
        params.rightMargin = getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.dividerTextView_margin_horizontal);
        params.bottomMargin = getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.dividerTextView_margin_bottom);
        mFooterInfoView.setLayoutParams(params);

        FrameLayout footerView = new FrameLayout(getActivity());
        footerView.addView(mFooterInfoView);
        // Added with isSelectable false, so the footer row does not act as a list item.
        mListView.addFooterView(footerView, null, false);
        mFooterInfoView.setVisibility(View.GONE);

        mBlacklistAdapter = new BlacklistAdapter(getActivity());
        mBlacklistAdapter.setListener(new BlacklistAdapter.BlacklistListener() {
            @Override
            public void onBlackListBtnClick(final View view, boolean isBlackList, final User user) {
                if (isBlackList) { //解除拉黑
                    OsslogCollect.logReport(OsslogDefine.BlackUser.UNBLACK_USER_AT_LIST);
                    // The request runs on the background scheduler and results come back on the
                    // main thread, where the row views are changed.
                    WRKotlinService.of(BlackListService.class).unBlackUser(user.getUserVid())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(WRSchedulers.background())
                            .subscribe(new Subscriber<BooleanResult>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(BooleanResult booleanResult) {
                                    // Only a success result changes the User and the row; a failed
                                    // result or an error leaves both as they were.
                                    if (booleanResult.isSuccess()) {
                                        //改变状态
                                        user.setIsBlackList(false);
                                        // view is the tapped button, so its parent is the row
                                        // container that showBlackListBtn edits.
                                        mBlacklistAdapter.showBlackListBtn((WRButton) view, false, (LinearLayout) view.getParent());
                                    }
                                }
                            });
                }
            }
        });
        mListView.setAdapter(mBlacklistAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside mUserList, such as one past the last user.
                if (position < 0 || position >= mUserList.size()) {
                    return;
                }
                goUserProfile(mUserList.get(position));
            }
        });
    }

    private void initTopBar() {
        mTopbarAlphaBeginOffset = getResources().getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset);
        mTopbarAlphaTargetOffset = getResources().getDimensionPixelSize(com.tencent.calvaza.ui.R.dimen.topbar_seperator_alpha_target_offset);

        // back
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTopBar.setTitle(getString(R.string.blacklist));
    }

    /**
     * Pushes the list into the adapter and shows the footer count only for a non-empty list, for
     * example 3 users fill blacklist_count with 3; null or empty lists hide it.
     */
    private void refresh(List<User> datas) {
        mBlacklistAdapter.refreshData(datas);
        if (datas != null) {
            int size = datas.size();
            if (size > 0) {
                mFooterInfoView.setVisibility(View.VISIBLE);
                mFooterInfoView.setTitle(String.format(getString(R.string.blacklist_count), size));
                return;
            }
        }
        mFooterInfoView.setVisibility(View.GONE);
    }

    private void syncBlackList() {
        // Second stage of refreshData: the network result replaces the cached list.
        WRKotlinService.of(BlackListService.class).getBlackListFromNetwork().subscribe(new Subscriber<List<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An error still marks loading as finished, so with no cached users render shows
                // the empty message.
                mIsLoaded = true;
                renderAfterAnimation(0);
            }

            @Override
            public void onNext(List<User> users) {
                mIsLoaded = true;
                mUserList = users;
                renderAfterAnimation(0);
            }
        });
    }

    @Override
    protected View onCreateView() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.blacklist_fragment, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Fields must be bound before initTopBar and initListView, which use them.
        ButterKnife.bind(this, contentView);

        initTopBar();
        initListView();
        // Shown up front; render hides it once users exist, or switches it to the empty message
        // after loading.
        mEmptyView.show(true);
        return contentView;
    }

    @Override
    public int refreshData() {
        // Once the network stage has set mIsLoaded, repeated calls do nothing and return 0.
        if (mIsLoaded) {
            return 0;
        }
        mIsLoaded = false;
        // Cached list first, so the screen can fill before the network answers.
        WRKotlinService.of(BlackListService.class).getBlackListFromDB()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(WRSchedulers.background())
                .subscribe(new Subscriber<List<User>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<User> users) {
                        mUserList = users;
                        renderAfterAnimation(0);
                        // The network sync starts only after the cache emits, so if the cache load
                        // fails nothing is fetched.
                        syncBlackList();
                    }
                });
        return 0;
    }

    @Override
    public void render(int syncKey) {
        // Users present: fill the list and hide the empty view. No users: show the empty message
        // only after loading finished, otherwise keep the first state.
        if (mUserList != null && mUserList.size() > 0) {
            refresh(mUserList);
            mEmptyView.hide();
        } else if (mIsLoaded) {
            // 显示空页
            mEmptyView.show(getString(R.string.blacklist_empty), null);
        }
    }
}
