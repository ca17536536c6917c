/*
 * A fragment that shows a SelectFriendView and passes the user tapped in it, together with itself,
 * to a callback the caller supplies. The constructors store an optional preloaded user list,
 * preferred vids and a hint in protected fields; refreshData and render do nothing here. While the
 * fragment is active, the window switches to pan mode for the soft keyboard, and the previous mode
 * comes back when it is deactivated. FriendsSub keeps the latest loaded UserCollection in
 * mFriendCollection, and its loading and empty checks read that field.
 */
package com.tencent.calvaza.user.friend.fragment;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.ui.renderkit.RenderListener;
import com.tencent.calvaza.ui.renderkit.RenderSubscriber;
import com.tencent.calvaza.user.friend.view.SelectFriendView;
import com.tencent.calvaza.user.model.UserCollection;

import java.util.List;

import moai.rx.ObservableResult;

public class SelectUserFragment extends CalvaZaFragment {
    protected SelectCallback mCallBack;
    protected UserCollection mFriendCollection;
    protected SelectFriendView mFriendsView;
    protected List<User> mFriendsList = null;
    protected List<String> mPreferUserVids = null;
    protected String mPreferHint = "";
    /**
     * The window's soft-input mode, saved on activation so the inactive branch can restore it. It
     * stays 0 until the first activation.
     */
    private int mOldSoftInputMode = 0;

    public interface SelectCallback {
        void onSelect(User user, SelectUserFragment selectUserFragment);
    }

    /**
     * Delegates with no preloaded user list and an empty hint.
     */
    public SelectUserFragment(List<String> list, SelectCallback selectCallback) {
        this(null, list, "", selectCallback);
    }

    /**
     * An overridable factory. onCreateView uses whatever it returns, so a subclass can supply a
     * specialised view.
     */
    @NonNull
    protected SelectFriendView createSelectFriendView() {
        return new SelectFriendView(getActivity());
    }

    protected SelectFriendView.SelectFriendViewListener createSelectFriendViewListener() {
        return new SelectFriendView.SelectFriendViewListener() {
            @Override
            public void onKeyboardRequest(boolean show) {
                if (show) {
                    SelectUserFragment.this.showKeyBoard();
                } else {
                    SelectUserFragment.this.hideKeyBoard();
                }
            }

            @Override
            public void onLeftBackClick() {
                SelectUserFragment.this.popBackStack();
            }

            @Override
            public void onUserClick(User user) {
                // With a null callback, user taps do nothing.
                SelectCallback selectCallback = SelectUserFragment.this.mCallBack;
                if (selectCallback != null) {
                    selectCallback.onSelect(user, SelectUserFragment.this);
                }
            }
        };
    }

    @Override
    public int refreshData() {
        return 0;
    }

    @Override
    public void render(int type) {
    }

    public SelectUserFragment(List<User> list, List<String> list2, String str, SelectCallback selectCallback) {
        this.mFriendsList = list;
        this.mPreferUserVids = list2;
        this.mCallBack = selectCallback;
        this.mPreferHint = str;
    }

    @Override
    protected View onCreateView() {
        SelectFriendView createSelectFriendView = createSelectFriendView();
        this.mFriendsView = createSelectFriendView;
        createSelectFriendView.setFriendsListListener(createSelectFriendViewListener());
        return this.mFriendsView;
    }

    @Override
    public void onWindowConfiguration(boolean active) {
        Window window = getActivity().getWindow();
        if (active) {
            // The mode is saved before it is overwritten, so deactivation puts back exactly the
            // mode the window had.
            this.mOldSoftInputMode = window.getAttributes().softInputMode;
            // SOFT_INPUT_ADJUST_PAN
            window.setSoftInputMode(32);
        } else {
            window.setSoftInputMode(this.mOldSoftInputMode);
        }
        super.onWindowConfiguration(active);
    }

    protected class FriendsSub extends RenderSubscriber<UserCollection> {
        public FriendsSub(RenderListener<UserCollection> renderListener) {
            setRenderListener(renderListener);
        }

        /**
         * Both checks treat a null collection (nothing received yet) the same as an empty one. The
         * loading and empty states therefore hold until a non-empty result arrives.
         */
        @Override
        public boolean isNeedLoading() {
            UserCollection userCollection = SelectUserFragment.this.mFriendCollection;
            return userCollection == null || userCollection.isEmpty();
        }

        @Override
        public boolean isNeedRenderEmpty() {
            UserCollection userCollection = SelectUserFragment.this.mFriendCollection;
            return userCollection == null || userCollection.isEmpty();
        }

        @Override
        public void onDataReceive(ObservableResult<UserCollection> observableResult) {
            SelectUserFragment.this.mFriendCollection = observableResult.getResult();
        }
    }
}
