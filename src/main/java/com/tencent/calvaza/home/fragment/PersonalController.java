/*
 * Drives the personal tab of the home screen: it builds a PersonalView, fills it with account data
 * and turns the view's clicks into fragment navigation. Every onResume re-reads the logged-in
 * account and starts async refreshes of the balance, user info, collage red dot, member card
 * summary and personal-tab red dot. It then draws the locally stored red dots and binds this
 * controller as a name and balance watcher on the main thread until onPause unbinds it. Refresh
 * results reach subscribers that write into mPersonalView, so they rely on onCreateView having
 * created the view. mAccount is shared by the listener callbacks and the refreshes, and each
 * resume replaces it.
 */
package com.tencent.calvaza.home.fragment;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.account.fragment.MyAccountFragment;
import com.tencent.calvaza.account.fragment.SettingFragment;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.account.model.AccountService;
import com.tencent.calvaza.account.model.AccountSettingManager;
import com.tencent.calvaza.bookinventory.fragment.BookInventorySingleListFragment;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.history.fragment.ReadHistoryFragment;
import com.tencent.calvaza.accountservice.watcher.NameChangeWatcher;
import com.tencent.calvaza.home.view.PersonalView;
import com.tencent.calvaza.membership.fragment.MemberCardFragment;
import com.tencent.calvaza.model.customizeDomain.HintsForRecharge;
import com.tencent.calvaza.membership.model.MemberCardInfo;
import com.tencent.calvaza.model.customize.MemberCardSummary;
import com.tencent.calvaza.account.domain.MemberCardSummaryExpandKt;
import com.tencent.calvaza.membership.fragment.MemberCardSummaryFormsKt;
import com.tencent.calvaza.membership.utils.CollageRedDotHelper;
import com.tencent.calvaza.model.domain.Account;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.model.domain.UserInfo;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.note.fragment.AccountNotesFragment;
import com.tencent.calvaza.pay.model.AccountBalance;
import com.tencent.calvaza.pay.model.PayService;
import com.tencent.calvaza.profile.fragment.ProfileFragment;
import com.tencent.calvaza.bookshelf.fragment.ShelfFragment;
import com.tencent.calvaza.upgrader.AppVersionUpdateHelper;
import com.tencent.calvaza.user.model.UserService;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;
import com.tencent.calvaza.util.imgloader.AvatarTarget;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.WRImgLoader;
import com.tencent.calvaza.util.log.osslog.OsslogCollect;
import com.tencent.calvaza.util.log.osslog.OsslogDefine;
import com.tencent.calvaza.commonwatcher.BalanceSyncResultWatcher;

import moai.core.watcher.Watchers;
import moai.rx.ObservableResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PersonalController extends HomeController implements NameChangeWatcher, BalanceSyncResultWatcher {
    private static final String TAG = "PersonalController";

    PersonalView mPersonalView;

    /**
     * Holds -1 until renderUserInfo copies userInfo.getCanExchange() into it; nothing else in this
     * class reads it.
     */
    private int mCanExchange = -1;

    /**
     * Callbacks the view invokes on clicks; each one reads mAccount when the click happens, so it
     * uses the account stored by the latest onResume rather than the one from construction.
     */
    private PersonalView.PersonalListener mPersonalListener = new PersonalView.PersonalListener() {
        @Override
        public CalvaZaFragment getFragment() {
            return mParent;
        }

        @Override
        public void onAvatarClick() {
            // The profile is built from the locally cached User for the current vid and tagged
            // with the PERSONAL source.
            ProfileFragment fragment = new ProfileFragment(WRService.of(UserService.class).getUserByUserVid(mAccount.getVid()), ProfileFragment.From.PERSONAL);
            startFragment(fragment);
        }

        @Override
        public void onReadHistoryClick() {
            ReadHistoryFragment fragment = new ReadHistoryFragment();
            startFragment(fragment);
            OsslogCollect.logReport(OsslogDefine.StoryFeed.ReadRecord_Enter);
        }

        @Override
        public void onEditSignature() {
            // Uses the same vid lookup as onAvatarClick, so the signature editor opens for the
            // logged-in user.
            AddSignatureFragment fragment = new AddSignatureFragment(WRService.of(UserService.class).getUserByUserVid(mAccount.getVid()));
            startFragment(fragment);
            OsslogCollect.logReport(OsslogDefine.Profile.UserProfile_Tab_Click_Sig);
        }

        @Override
        public void onBalanceClick() {
            MyAccountFragment fragment = new MyAccountFragment();
            PersonalController.this.startFragment(fragment);
        }

        @Override
        public void onReadOnComputerClick() {

        }

        @Override
        public void onReviewClick() {
            AccountNotesFragment fragment = new AccountNotesFragment();
            PersonalController.this.startFragment(fragment);

        }

        @Override
        public void onSettingClick() {
            SettingFragment fragment = new SettingFragment();
            PersonalController.this.startFragment(fragment);
            OsslogCollect.logSystemSetting(OsslogDefine.Setting.OPEN_SETTING);
        }

        @Override
        public void onNotifClick() {
        }

        @Override
        public void onMemberCardClick() {
            // The membership "has new" flag is cleared before navigating, so the badge is gone
            // when the user comes back.
            AccountSettingManager.Companion.getInstance().setPersonalMemberShipHasNew(false);

            // The renew flag comes from the stored summary: a claimable card gives false and logs
            // Get; a card held before gives false if still valid and true with a Rnw log if not;
            // never having one gives true with a Buy log. For example, an expired card takes the
            // second branch, memberCardValid is false, so renew stays true.
            MemberCardSummary summary = AccountManager.getInstance().getMemberCardSummary();
            boolean renew = true ;
            if(MemberCardSummaryFormsKt.canReceiveMemberCard(summary)){
                renew = false;
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Entrance_Get_Clk);
            } else if (MemberCardSummaryExpandKt.hasEverGottenMemberCard(summary)) {
                if(MemberCardSummaryExpandKt.memberCardValid(summary)){
                    renew = false;
                } else {
                    OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Entrance_Rnw_Clk);
                }
            } else {
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Entrance_Buy_Clk);
            }

            MemberCardFragment fragment = new MemberCardFragment(renew, false);
            startFragment(fragment);

        }

        @Override
        public void onBookInventoryClick() {
            User user = WRService.of(UserService.class).getUserByUserVid(mAccount.getVid());
            BookInventorySingleListFragment fragment;
            fragment = new BookInventorySingleListFragment(user);
            // The inventory flag is cleared only after the fragment is built from the cached user,
            // just before it starts.
            AccountSettingManager.Companion.getInstance().setInventoryHasNew(false);

            startFragment(fragment);
            OsslogCollect.logReport(OsslogDefine.BookInventory.Booklists_Enterance);
        }

        @Override
        public void onDevelopItemClick() {
            // Unlike the other callbacks, this goes straight through mParent rather than the
            // controller's startFragment.
            mParent.startFragment(new ShelfFragment());
        }

    };

    Account mAccount;

    public PersonalController(CalvaZaFragment parentFragment) {
        super(parentFragment);
        // A first value only; onResume fetches the current login account again each time the page
        // resumes.
        mAccount = AccountManager.getInstance().getCurrentLoginAccount();
        mPersonalView.setPersonalListener(mPersonalListener);
    }

    @Override
    public void balanceChanged(double oldBalance, double newBalance) {
        WRLog.log(Log.DEBUG, "BasePayFragment", "balanceChanged:" + oldBalance);
        // The watcher callback is moved onto the scheduler tied to mParent before it touches the
        // view.
        Observable.just(oldBalance)
                .observeOn(WRSchedulers.context(mParent))
                .subscribe(new Action1<Double>() {
                    @Override
                    public void call(Double balance) {
                        mPersonalView.renderBalanceInfo(balance);
                    }
                });
    }

    @Override
    public View onCreateView(Context context) {
        // The single view instance that every render and refresh in this class writes into.
        mPersonalView = new PersonalView(context);
        mPersonalView.setId(R.id.personal_page);
        // Draws the stored member card summary at once, so the card area has content before the
        // network sync started in onResume replies.
        showMemberCardInfo();
        mPersonalView.initMessageView();
        // This click only toggles the bubble visibilities; the unread-chat handler below does
        // nothing.
        mPersonalView.mMessageHintToNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalView.setBubbleVisibilities();
            }
        });
        mPersonalView.mUnreadChatTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return mPersonalView;
    }

    @Override
    public void onResume(boolean first) {
        super.onResume(first);
        // Re-read here so an account change made while paused reaches the refreshes and the click
        // listener.
        mAccount = AccountManager.getInstance().getCurrentLoginAccount();

        // These four calls only start async work; their results arrive later through subscribers,
        // while the two render calls after them draw at once from local flags.
        refreshAccountBalance();
        refreshUserInfo();
        refreshCollageRedDotState();
        refreshMemberCardInfo();
        renderTabNew();
        renderAll();
        OsslogCollect.logReport(OsslogDefine.Profile.Profile_Open_SelfTab);
        OsslogCollect.logClickStream("1004");

        // Binding happens last and is undone in onPause, so nameChange and balanceChanged are
        // delivered only between resume and pause.
        Watchers.bind(this, AndroidSchedulers.mainThread());
    }

    @Override
    public void onPause() {
        super.onPause();
        Watchers.unbind(this);
    }

    /**
     * Reads the stored summary and recharge hints from AccountManager; used when the view is
     * created and again as the fallback when the sync fails.
     */
    final void showMemberCardInfo(){
        MemberCardSummary summary = AccountManager.getInstance().getMemberCardSummary();
        HintsForRecharge hints = AccountManager.getInstance().getHintsForRecharge();
        mPersonalView.renderMemberCardInfo(summary,hints);
    }


    private void refreshMemberCardInfo(){
        // On success the fresh MemberCardInfo is drawn with its own hints; on error the view falls
        // back to the stored summary, so it always shows the last known state.
        bindObservable(WRKotlinService.of(PayService.class).syncMemberCardSummary("", 0), new Subscriber<MemberCardInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showMemberCardInfo();
                WRLog.log(Log.ERROR, TAG, "Error refreshMemberCardInfo():"+e.toString());
            }

            @Override
            public void onNext(MemberCardInfo memberCardInfo) {
                mPersonalView.renderMemberCardInfo(memberCardInfo,memberCardInfo.getHintsForRecharge());
            }
        });
    }

    private void refreshAccountBalance() {

        Subscriber<ObservableResult<AccountBalance>> accountBalanceSubscriber = new Subscriber<ObservableResult<AccountBalance>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                WRLog.log(Log.DEBUG, "PersonalController", "accountBalanceSubscriber onError:" + e);
            }

            @Override
            public void onNext(ObservableResult<AccountBalance> result) {
                // A null result is skipped; a non-null result is assumed to carry a non-null
                // AccountBalance.
                if (result == null) {
                    return;
                }
                WRLog.log(Log.DEBUG, "PersonalController", "refreshBalance:" + String.valueOf(result.getResult()));
                mPersonalView.renderBalanceInfo(result.getResult().getBalance());
            }
        };
        bindObservable(WRKotlinService.of(PayService.class).getAccountBalance(), accountBalanceSubscriber);
    }

    private void refreshCollageRedDotState() {
        CollageRedDotHelper helper = CollageRedDotHelper.getHelper();
        // The result is discarded because subscribe() gets no subscriber; the sync runs only for
        // its side effect of updating the helper's state in the background.
        helper.syncCollageRedState()
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe();
    }

    /**
     * Copies UserInfo counts into the view's rows. The inventory total adds own and collected
     * booklists: 3 created plus 2 collected shows 5, with the collected 2 also passed alone.
     */
    final void renderUserInfo(User user, UserInfo userInfo) {

        new StringBuilder("renderUserInfo:").append(userInfo);

        mPersonalView.renderSignature(user, userInfo.getSignature());
        mPersonalView.renderBookInfo(userInfo.getBuyCount());
        mPersonalView.renderMyReviewAccessory(userInfo.getNoteBookCount(),
                userInfo.getReviewLikedCount(), userInfo.getReviewCommentedCount());
        mPersonalView.renderReadHistoryAccessory(userInfo.getReadHistoryCount(), userInfo.getReadHistoryLikedCount());
        mPersonalView.renderBookInventoryAccessory(userInfo.getBooklistCount() + userInfo.getBooklistCollectCount(), userInfo.getBooklistCollectCount());
        mCanExchange = userInfo.getCanExchange();
    }

    private void renderTabNew(){
        // The seeded false is ignored. The filter lets it through only when
        // canShowPersonalTabRedDot is true; the map then clears the PERSONAL_TAB red dot in the
        // background and emits true, and onNext tells mControllerListener. When the filter rejects
        // it, nothing is emitted and the listener is not called.
        Observable.just(false).filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean isCanceled) {
                return AccountSettingManager.Companion.getInstance().canShowPersonalTabRedDot();
            }
        }).map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean isCanceled) {
                AccountSettingManager.Companion.getInstance().updateRedDot(AccountSettingManager.RedDot.PERSONAL_TAB, false);
                return true;
            }
        }).subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        WRLog.log(Log.ERROR, TAG, "onError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean isCanceled) {
                        mControllerListener.onPersonalNewChanged();
                    }
                });
    }

    /**
     * Synchronous redraw of the settings, account, inventory and exchange red dots from locally
     * stored state.
     */
    private void renderAll() {
        setSettingHasNew();
        mPersonalView.setAccountHasNew();
        mPersonalView.renderBookInventoryRedDot();
        mPersonalView.renderExchangeRedPoint();
    }

    /**
     * 获取用户信息，包括我的主页里面的签名等内容
     */
    private void refreshUserInfo() {
        // The chain unwraps the ObservableResult, then pairs it with the cached User for the same
        // vid, so the subscriber gets both the server info and the local user at once.
        bindObservable(WRKotlinService.of(AccountService.class).getUserInfo(mAccount.getVid())
                .subscribeOn(WRSchedulers.background())
                .map(new Func1<ObservableResult<UserInfo>, UserInfo>() {
                    @Override
                    public UserInfo call(ObservableResult<UserInfo> userBasicInfoObservableResult) {
                        return userBasicInfoObservableResult.getResult();
                    }
                })
                .map(new Func1<UserInfo, Pair<User, UserInfo>>() {
                    @Override
                    public Pair<User, UserInfo> call(UserInfo userInfo) {
                        User user = WRService.of(UserService.class).getUserByUserVid(mAccount.getVid());
                        return new Pair<>(user, userInfo);
                    }
                }), new Subscriber<Pair<User, UserInfo>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Pair<User, UserInfo> pairData) {
                // Nothing is drawn without a local User; avatar and name need only the user, while
                // the signature and counts also need a non-null UserInfo.
                if (pairData.first != null) {
                    WRImgLoader.getInstance().getAvatar(getActivity(), pairData.first, Covers.Size.AvatarLarge)
                            .into(new AvatarTarget(mPersonalView.getAvatarView(), R.drawable.avatar_default_extralarge));
                    if (pairData.second != null) {
                        renderUserInfo(pairData.first, pairData.second);
                    }
                    mPersonalView.setUserName(pairData.first);

                }
            }
        });
    }

    public void setSettingHasNew() {
        // Recomputed on every resume through renderAll, so the dot follows changes made while the
        // page was paused.
        mPersonalView.setSettingHasNew(isShowSettingItemRedDot());
    }

    /**
     * 个人页Setting按钮红点，综合多种因素，检查是否需要显示红点
     */
    public boolean isShowSettingItemRedDot() {
        // True when either an app update red dot is due or the turn-page-type setting is flagged
        // as new.
        return AppVersionUpdateHelper.canShowUpdateRedDot()
                || AccountSettingManager.Companion.getInstance().getPersonalTurnPageTypeHasNew();
    }

    @Override
    public void nameChange(String newName) {
        // The new name is not used directly; the whole user info is fetched again and the name is
        // redrawn from the cached User.
        refreshUserInfo();
    }

    @Override
    public void nameChangeSuccess() {
        // Also refetches, so a successful rename is shown even if nameChange was not received.
        refreshUserInfo();
    }

}
