/*
 * Wraps the bookstore_not_found_tips_layout layout, rooted at a BookNotFoundTipsView, with its
 * single not_found_tips_link text view. inflate produces the root, and bind checks that the link
 * view is present before building the binding.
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
import com.tencent.calvaza.storeSearch.view.BookNotFoundTipsView;

public final class BookstoreNotFoundTipsLayoutBinding implements ViewBinding {
    /**
     * The only child view exposed; bind guarantees it is non-null.
     */
    @NonNull
    public final TextView notFoundTipsLink;
    @NonNull
    private final BookNotFoundTipsView rootView;

    private BookstoreNotFoundTipsLayoutBinding(@NonNull BookNotFoundTipsView rootView, @NonNull TextView notFoundTipsLink) {
        this.rootView = rootView;
        this.notFoundTipsLink = notFoundTipsLink;
    }

    @NonNull
    public BookNotFoundTipsView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BookstoreNotFoundTipsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookstoreNotFoundTipsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added to parent only on request, which then requires
        // parent to be non-null.
        View root = inflater.inflate(R.layout.bookstore_not_found_tips_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BookstoreNotFoundTipsLayoutBinding bind(@NonNull View rootView) {
        // With a single required child, the ID goes straight into the exception message without an
        // id variable.
        TextView notFoundTipsLink = (TextView) ViewBindings.findChildViewById(rootView, R.id.not_found_tips_link);
        if (notFoundTipsLink != null) {
            // The bound view must itself be a BookNotFoundTipsView for this cast to succeed.
            return new BookstoreNotFoundTipsLayoutBinding((BookNotFoundTipsView) rootView, notFoundTipsLink);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.not_found_tips_link)));
    }
}
