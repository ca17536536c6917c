/*
 * Wraps the bookstore_author_view layout, rooted at a BookStoreAuthorView, and exposes its one
 * required child, a LinearLayout content container. Both inflate paths end in bind, which fails if
 * that child is absent.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.storeSearch.view.BookStoreAuthorView;

public final class BookstoreAuthorViewBinding implements ViewBinding {
    @NonNull
    public final LinearLayout bookstoreAuthorContent;
    @NonNull
    private final BookStoreAuthorView rootView;

    private BookstoreAuthorViewBinding(@NonNull BookStoreAuthorView rootView, @NonNull LinearLayout bookstoreAuthorContent) {
        this.rootView = rootView;
        this.bookstoreAuthorContent = bookstoreAuthorContent;
    }

    @NonNull
    public BookStoreAuthorView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BookstoreAuthorViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookstoreAuthorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so the inflated root is returned rather than parent. Adding it
        // to parent is done separately below.
        View root = inflater.inflate(R.layout.bookstore_author_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BookstoreAuthorViewBinding bind(@NonNull View rootView) {
        // With only one required view there is no id tracking; the single ID goes straight into
        // the exception below.
        LinearLayout bookstoreAuthorContent = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.bookstore_author_content);
        if (bookstoreAuthorContent != null) {
            // The cast requires the bound view itself to be a BookStoreAuthorView.
            return new BookstoreAuthorViewBinding((BookStoreAuthorView) rootView, bookstoreAuthorContent);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.bookstore_author_content)));
    }
}
