/*
 * Wraps the bookstore_author_intro_item_view layout, whose root is a BookStoreAuthorIntroItemView,
 * and exposes its baike text, intro info and name views as typed fields. Inflating goes through
 * the three-argument inflate and then bind. bind resolves the children in a fixed order and builds
 * a binding only when all three are found.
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

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.storeSearch.view.BookStoreAuthorIntroItemView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class BookstoreAuthorIntroItemViewBinding implements ViewBinding {
    @NonNull
    public final QMUIAlphaTextView bookstoreAuthorBaike;
    @NonNull
    public final WRQQFaceView bookstoreAuthorIntroInfo;
    @NonNull
    public final TextView bookstoreAuthorIntroName;
    /**
     * Returned by getRoot typed as the custom root class rather than plain View, so callers can
     * use that class's own members without a cast.
     */
    @NonNull
    private final BookStoreAuthorIntroItemView rootView;

    private BookstoreAuthorIntroItemViewBinding(@NonNull BookStoreAuthorIntroItemView rootView, @NonNull QMUIAlphaTextView bookstoreAuthorBaike, @NonNull WRQQFaceView bookstoreAuthorIntroInfo, @NonNull TextView bookstoreAuthorIntroName) {
        this.rootView = rootView;
        this.bookstoreAuthorBaike = bookstoreAuthorBaike;
        this.bookstoreAuthorIntroInfo = bookstoreAuthorIntroInfo;
        this.bookstoreAuthorIntroName = bookstoreAuthorIntroName;
    }

    @NonNull
    public BookStoreAuthorIntroItemView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BookstoreAuthorIntroItemViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root gets no layout params derived from a container, and nothing
        // is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookstoreAuthorIntroItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bookstore_author_intro_item_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BookstoreAuthorIntroItemViewBinding bind(@NonNull View rootView) {
        // Each successful lookup moves id to the next ID before searching, so on failure id names
        // the view that was not found. For example, a missing intro name leaves id at
        // R.id.bookstore_author_intro_name, and the message ends with that entry name.
        int id = R.id.bookstore_author_baike;
        QMUIAlphaTextView bookstoreAuthorBaike = (QMUIAlphaTextView) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_baike);
        if (bookstoreAuthorBaike != null) {
            id = R.id.bookstore_author_intro_info;
            WRQQFaceView bookstoreAuthorIntroInfo = (WRQQFaceView) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_intro_info);
            if (bookstoreAuthorIntroInfo != null) {
                id = R.id.bookstore_author_intro_name;
                TextView bookstoreAuthorIntroName = (TextView) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_intro_name);
                if (bookstoreAuthorIntroName != null) {
                    // Reached only when all three lookups succeeded. The cast requires the bound
                    // view to be a BookStoreAuthorIntroItemView.
                    return new BookstoreAuthorIntroItemViewBinding((BookStoreAuthorIntroItemView) rootView, bookstoreAuthorBaike, bookstoreAuthorIntroInfo, bookstoreAuthorIntroName);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
