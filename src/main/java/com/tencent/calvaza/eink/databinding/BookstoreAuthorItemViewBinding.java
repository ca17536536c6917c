/*
 * Wraps the bookstore_author_item_view layout, rooted at a BookStoreAuthorItemView, and gives
 * typed access to its avatar, description, follow button and name. inflate builds the view tree
 * and passes its root to bind. bind checks the four children in order and throws on the first one
 * missing, so callers never receive a partly filled binding.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.storeSearch.view.BookStoreAuthorItemView;
import com.tencent.calvaza.ui.avatar.CircularImageView;
import com.tencent.calvaza.ui.base.WRButton;

public final class BookstoreAuthorItemViewBinding implements ViewBinding {
    @NonNull
    public final CircularImageView bookstoreAuthorAvatar;
    @NonNull
    public final TextView bookstoreAuthorDescription;
    @NonNull
    public final WRButton bookstoreAuthorFollow;
    @NonNull
    public final TextView bookstoreAuthorName;
    /**
     * Root of the bound tree. The four public fields are the views that bind found beneath it.
     */
    @NonNull
    private final BookStoreAuthorItemView rootView;

    private BookstoreAuthorItemViewBinding(@NonNull BookStoreAuthorItemView rootView, @NonNull CircularImageView bookstoreAuthorAvatar, @NonNull TextView bookstoreAuthorDescription, @NonNull WRButton bookstoreAuthorFollow, @NonNull TextView bookstoreAuthorName) {
        this.rootView = rootView;
        this.bookstoreAuthorAvatar = bookstoreAuthorAvatar;
        this.bookstoreAuthorDescription = bookstoreAuthorDescription;
        this.bookstoreAuthorFollow = bookstoreAuthorFollow;
        this.bookstoreAuthorName = bookstoreAuthorName;
    }

    @NonNull
    public BookStoreAuthorItemView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BookstoreAuthorItemViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookstoreAuthorItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When a parent is given, it only shapes the root's layout params here; attaching waits
        // for the check below.
        View root = inflater.inflate(R.layout.bookstore_author_item_view, parent, false);
        if (attachToParent) {
            // Requires a non-null parent. The one-argument inflate passes false and so never
            // reaches this line.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BookstoreAuthorItemViewBinding bind(@NonNull View rootView) {
        // Four nested checks run in declaration order, and id is reset before each lookup. With
        // avatar, description and follow found but name absent, the exception reports
        // R.id.bookstore_author_name.
        int id = R.id.bookstore_author_avatar;
        CircularImageView bookstoreAuthorAvatar = (CircularImageView) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_avatar);
        if (bookstoreAuthorAvatar != null) {
            id = R.id.bookstore_author_description;
            TextView bookstoreAuthorDescription = (TextView) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_description);
            if (bookstoreAuthorDescription != null) {
                id = R.id.bookstore_author_follow;
                WRButton bookstoreAuthorFollow = (WRButton) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_follow);
                if (bookstoreAuthorFollow != null) {
                    id = R.id.bookstore_author_name;
                    TextView bookstoreAuthorName = (TextView) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_name);
                    if (bookstoreAuthorName != null) {
                        return new BookstoreAuthorItemViewBinding((BookStoreAuthorItemView) rootView, bookstoreAuthorAvatar, bookstoreAuthorDescription, bookstoreAuthorFollow, bookstoreAuthorName);
                    }
                }
            }
        }
        // getResourceName turns the integer ID into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
