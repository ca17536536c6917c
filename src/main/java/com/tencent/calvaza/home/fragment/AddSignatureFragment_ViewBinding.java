/*
 * Connects AddSignatureFragment to its layout. The constructor finds each required view by id,
 * checks its type, and stores it in the matching fragment field; findRequired* throws if a view is
 * missing. It also attaches a debouncing click listener to the top bar back button that calls
 * onBackPressed. unbind() reverses this by clearing the fields and the listener.
 */
package com.tencent.calvaza.home.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIObservableScrollView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.WaitLoadingView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.emojicon.EmojiconEditText;
import com.tencent.calvaza.ui.topbar.TopBar;

public class AddSignatureFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only while bound; unbind uses it to detect a second call.
     */
    private AddSignatureFragment target;

    /**
     * Kept so unbind can remove the click listener it attached.
     */
    private View backButtonView;

    @UiThread
    public AddSignatureFragment_ViewBinding(AddSignatureFragment target, View source) {
        this.target = target;

        View view;
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", TopBar.class);
        target.mAvatarContainer = Utils.findRequiredViewAsType(source, R.id.self_info_edit_avatar_container, "field 'mAvatarContainer'", ViewGroup.class);
        target.mObservableScrollView = Utils.findRequiredViewAsType(source, R.id.scroller, "field 'mObservableScrollView'", QMUIObservableScrollView.class);
        target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.self_info_edit_avatar_image, "field 'mAvatarImageView'", CircularImageView.class);
        target.mNickEditText = Utils.findRequiredViewAsType(source, R.id.self_info_edit_nick_input, "field 'mNickEditText'", EmojiconEditText.class);
        target.mIdentityEditText = Utils.findRequiredViewAsType(source, R.id.self_info_edit_identity_input, "field 'mIdentityEditText'", EmojiconEditText.class);
        target.mSignatureEditText = Utils.findRequiredViewAsType(source, R.id.self_info_edit_signature_input, "field 'mSignatureEditText'", EmojiconEditText.class);
        target.mWaitLoadingView = Utils.findRequiredViewAsType(source, R.id.add_signature_loading, "field 'mWaitLoadingView'", WaitLoadingView.class);
        // A missing back button id fails here. A debounced click routes to the fragment's
        // onBackPressed, the same method a system back press uses.
        view = Utils.findRequiredView(source, R.id.topbar_left_back_button, "method 'onBackPressed'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackPressed();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddSignatureFragment target = this.target;
        // A second unbind, or one after the target was cleared, throws instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls every bound view so the fragment doesn't hold the old view tree; the fragment must
        // not touch these fields afterwards.
        target.mTopBar = null;
        target.mAvatarContainer = null;
        target.mObservableScrollView = null;
        target.mAvatarImageView = null;
        target.mNickEditText = null;
        target.mIdentityEditText = null;
        target.mSignatureEditText = null;
        target.mWaitLoadingView = null;

        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
