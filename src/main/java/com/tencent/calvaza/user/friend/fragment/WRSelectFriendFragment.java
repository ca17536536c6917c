/*
 * Shows a friend picker and hands back the chosen user's vid as a fragment result. The constructor
 * wraps selection in mCallBack, which asks for confirmation in chat mode and otherwise selects at
 * once, and starts a background load of the friend list into mFriendsList. subscribe joins
 * getDBObservable, which builds the user collection from friends plus preferred vids, with
 * getSyncObservable, which fills mPreferUserVids and then syncs the friend rank list, and feeds
 * both to FriendsSub. mFriendsList and mPreferUserVids are mutable state shared by these async
 * callbacks, and needSubscribe keeps the pipeline from being built twice.
 */
package com.tencent.calvaza.user.friend.fragment;

import android.util.Log;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.chat.domain.ChatSession;
import com.tencent.calvaza.chat.model.ChatService;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.ui.renderkit.RenderObservable;
import com.tencent.calvaza.user.UserHelper;
import com.tencent.calvaza.user.friend.model.FriendService;
import com.tencent.calvaza.user.friend.model.SimpleUserList;
import com.tencent.calvaza.user.model.UserCollection;
import com.tencent.calvaza.user.model.UserList;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WRSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 选择用户来源是用户列表的Fragment
 * 注意：在onFragmentResult中添加对RESULT_USER_VID内容的处理
 *
 */
public class WRSelectFriendFragment extends SelectUserFragment {

    /**
     * Key under which doSelect stores the selected user's vid in the result map; the receiving
     * fragment reads it in onFragmentResult.
     */
    public static final String RESULT_USER_VID = "RESULT_USER_VID";

    static final String TAG = WRSelectFriendFragment.class.getSimpleName();

    /**
     * Starts true and is cleared by the first subscribe call; unsubscribed and a failed sync set
     * it back to true so the next subscribe builds the pipeline again.
     */
    boolean needSubscribe = true;

    /**
     * In chat mode a selection needs confirmation, and the sync step takes preferred vids from
     * chat sessions instead of recent contacts.
     */
    boolean mIsSelectChat = false;

    /**
     * When true, doSelect leaves the fragment on the back stack instead of popping it.
     */
    private boolean mIsUseStartFragmentAndDestroy = false;

    /**
     * Optional outside listener, called by doSelect after the result is set; may be null.
     */
    private SelectCallback mCustomCallback;

    /**
     * @param isSelectChat 是否选择聊天会话，如果是，则需要根据会话来选择。
     */
    public WRSelectFriendFragment(SelectCallback selectCallback, boolean isSelectChat) {
        this(selectCallback, isSelectChat, false);
    }

    /**
     * @param isSelectChat 是否选择聊天会话，如果是，则需要根据会话来选择。
     */
    public WRSelectFriendFragment(SelectCallback selectCallback, boolean isSelectChat, boolean isUseStartFragmentAndDestroy) {
        super(new ArrayList<>(), new ArrayList<>(), "\u6700\u8fd1\u8054\u7cfb\u4eba", null);
        mCustomCallback = selectCallback;
        mIsSelectChat = isSelectChat;
        mIsUseStartFragmentAndDestroy = isUseStartFragmentAndDestroy;
        // Replaces the inherited selection hook with a wrapper; selections that arrive after the
        // fragment has lost its activity are dropped before any dialog or result.
        mCallBack = new SelectCallback() {
            @Override
            public void onSelect(User user, SelectUserFragment selectUserFragment) {
                if (getBaseFragmentActivity() == null) {
                    return;
                }
                if (mIsSelectChat) {
                    showConfirmDialog(user, selectUserFragment);
                } else {
                    doSelect(user, selectUserFragment);
                }
            }
        };
        // Runs from the constructor, so the friend list arrives asynchronously and may still be
        // empty when getDBObservable first runs.
        initFriendsList();
    }
    /**
     * @param isSelectChat 是否选择聊天会话，如果是，则需要根据会话来选择。
     */
    public WRSelectFriendFragment(boolean isSelectChat) {
        // No outside listener here; one can be attached later through setCallback.
        this(null, isSelectChat, false);
    }


    /**
     * Order matters: the result map is set before popping, and the outside callback runs last,
     * after the fragment may already have left the back stack.
     */
    protected void doSelect(User user, SelectUserFragment selectUserFragment) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(RESULT_USER_VID, user.getUserVid());
        setFragmentResult(-1, resultMap);
        if (!mIsUseStartFragmentAndDestroy) {
            popBackStack();
        }
        if (mCustomCallback != null) {
            mCustomCallback.onSelect(user, selectUserFragment);
        }
    }

    /**
     * Cancel only dismisses the dialog; confirm runs doSelect with the same user and fragment,
     * then dismisses.
     */
    final void showConfirmDialog(final User user, final SelectUserFragment selectUserFragment) {
        new QMUIDialog.f(getActivity()).setTitle(R.string.remind).
                J(String.format(getResources().getString(R.string.select_friend_confirm_dialog_message),
                        UserHelper.getUserNameShowForMySelf(user)))
                .addAction(R.string.cancel, new QMUIDialogAction.a_2() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.sure, new QMUIDialogAction.a_2() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // doSelect runs before dismiss, so the result is already set and the
                        // fragment may already be popped when the dialog closes.
                        doSelect(user, selectUserFragment);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The wrapper in mCallBack reads mCustomCallback only at selection time, so a listener set
     * here after construction still receives the selection.
     */
    public void setCallback(SelectCallback selectCallback) {
        mCustomCallback = selectCallback;
    }

    private void initFriendsList() {
        WRService.of(FriendService.class).getFriendUserList().subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(this))
                .subscribe(new Action1<UserList>() {
                    @Override
                    public void call(UserList userList) {
                        // Fills the list only while it is still empty, so if getDBObservable's
                        // fetch has already populated it, this later result is ignored rather than
                        // merged.
                        if ((mFriendsList == null || mFriendsList.isEmpty()) && userList != null) {
                            if (mFriendsList != null) {
                                mFriendsList.clear();
                            }
                            for (UserList.FollowSearchItem item : userList.getData()) {
                                // Entries that are null or carry no user are skipped.
                                if (item != null && item.getUser() != null) {
                                    mFriendsList.add(item.getUser());
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure is only logged; mFriendsList stays empty and getDBObservable
                        // then fetches the friend list itself.
                        WRLog.log(Log.ERROR, TAG,
                                "getFriendUserList failed", throwable);
                    }
                });
    }

    @Override
    protected void subscribe(CompositeSubscription subscription) {
        if (needSubscribe) {
            needSubscribe = false;
            // The combined stream is added to the passed composite, so clearing that composite
            // also ends this render subscription.
            subscription.add(
                    new RenderObservable<UserCollection>(getDBObservable(), getSyncObservable())
                            .fetch().subscribeOn(WRSchedulers.background()).observeOn(WRSchedulers.context(this))
                            .subscribe(new FriendsSub(mFriendsView)));
        }
    }

    /**
     * Picks the source in three cases: a cached mFriendCollection is emitted as is; a non-empty
     * mFriendsList is used directly; otherwise the friend list is fetched, chat session ids are
     * added as preferred vids, and the collection is built from both.
     */
    private Observable<UserCollection> getDBObservable() {
        if (mFriendCollection == null) {
            /* if 所选范围是好友 */
            if (mFriendsList != null && !mFriendsList.isEmpty()) {
                return WRService.of(FriendService.class).getUserCollectionWithPrefers(
                        mFriendsList, mPreferUserVids, mPreferHint);
            } else {
                return WRService.of(FriendService.class).getFriendUserList().flatMap(new Func1<UserList, Observable<List<ChatSession<?>>>>() {
                    @Override
                    public Observable<List<ChatSession<?>>> call(UserList userList) {
                        if (userList != null) {
                            // Replaces any earlier contents so a refetch does not duplicate
                            // friends.
                            if (mFriendsList != null) {
                                mFriendsList.clear();
                            }
                            for (UserList.FollowSearchItem item : userList.getData()) {
                                if (item != null && item.getUser() != null) {
                                    mFriendsList.add(item.getUser());
                                }
                            }
                        }
                        // Session loading happens here whether or not chat mode is on, so chat
                        // partners are always preferred on this path.
                        return WRKotlinService.of(ChatService.class).loadSessionList();
                    }
                }).flatMap(new Func1<List<ChatSession<?>>, Observable<UserCollection>>() {
                    @Override
                    public Observable<UserCollection> call(List<ChatSession<?>> chatSessions) {
                        if (chatSessions != null && !chatSessions.isEmpty()) {
                            for (ChatSession<?> chatSession:chatSessions) {
                                // Each session id is turned into a string and treated as a user
                                // vid for ordering.
                                mPreferUserVids.add(String.valueOf(chatSession.getId()));
                            }
                        }
                        return WRService.of(FriendService.class).getUserCollectionWithPrefers(
                                mFriendsList, mPreferUserVids, mPreferHint);
                    }
                });

            }
        } else {
            return Observable.just(mFriendCollection);
        }
    }

    /**
     * Does nothing once preferred vids exist, returning an empty stream; otherwise it fills them
     * from chat sessions or from recent contacts, and then syncs the friend rank list.
     */
    private Observable<Boolean> getSyncObservable() {
        if (mPreferUserVids.isEmpty()) {
            return (mIsSelectChat ?
                    WRKotlinService.of(ChatService.class).loadSessionList().flatMap(new Func1<List<ChatSession<?>>, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(List<ChatSession<?>> chatSessions) {
                            if (chatSessions != null) {
                                for (ChatSession<?> chatSession:chatSessions) {
                                    if (chatSession != null) {
                                        mPreferUserVids.add(String.valueOf(chatSession.getId()));
                                    }
                                }
                                // A non-null list, even an empty one, counts as loaded; only a
                                // null list triggers updateSessionList followed by a reload.
                                return Observable.just(true);
                            } else {
                                return WRKotlinService.of(ChatService.class).updateSessionList().flatMap(new Func1<Boolean, Observable<List<ChatSession<?>>>>() {
                                    @Override
                                    public Observable<List<ChatSession<?>>> call(Boolean aBoolean) {
                                        return WRKotlinService.of(ChatService.class).loadSessionList();
                                    }
                                }).map(new Func1<List<ChatSession<?>>, Boolean>() {
                                    @Override
                                    public Boolean call(List<ChatSession<?>> chatSessions) {
                                        if (chatSessions != null) {
                                            for (ChatSession<?> chatSession:chatSessions) {
                                                if (chatSession != null) {
                                                    mPreferUserVids.add(String.valueOf(chatSession.getId()));
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                });
                            }
                        }
                    })
                    :
                    WRService.of(FriendService.class).getRecentContactFriends(10)
                            .flatMap(new Func1<SimpleUserList, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> call(SimpleUserList simpleUserList) {
                                    if (simpleUserList != null) {
                                        for (User user:simpleUserList.getData()) {
                                            if (user != null) {
                                                mPreferUserVids.add(user.getUserVid());
                                            }
                                        }
                                    }
                                    return Observable.just(true);
                                }
                            }))
                    .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Boolean aBoolean) {
                            // Runs only after the preferred vids have been filled, whichever
                            // source was used.
                            return WRService.of(FriendService.class).syncFriendsRankList(false);
                        }
                    }).onErrorReturn(new Func1<Throwable, Boolean>() {
                        @Override
                        public Boolean call(Throwable throwable) {
                            // Errors are swallowed and reported as true so rendering continues;
                            // resetting needSubscribe lets the next subscribe call retry the whole
                            // pipeline.
                            needSubscribe = true;
                            return true;
                        }
                    });
        } else {
            return Observable.empty();
        }
    }

    @Override
    protected void unsubscribed() {
        super.unsubscribed();
        // Lets the next subscribe call rebuild the pipeline after the caller's subscriptions are
        // dropped.
        needSubscribe = true;
    }
}
