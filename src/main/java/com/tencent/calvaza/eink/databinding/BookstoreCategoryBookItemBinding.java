/*
 * Binds the three children of the bookstore_category_book_item layout, a book count text, a
 * WRMutiBookCoverClipView and a title, to typed fields. The layout is inflated straight into a
 * caller-supplied parent. That parent, not a freshly inflated root, becomes the binding's root, so
 * bind searches the parent for the children.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.WRMutiBookCoverClipView;

import java.util.Objects;

public final class BookstoreCategoryBookItemBinding implements ViewBinding {
    @NonNull
    public final WRTextView categoryBookCount;
    @NonNull
    public final WRMutiBookCoverClipView categoryCovers;
    @NonNull
    public final WRTextView categoryTitle;
    /**
     * Typed as plain View because it holds whatever parent was passed to inflate, or whatever view
     * was passed to bind.
     */
    @NonNull
    private final View rootView;

    private BookstoreCategoryBookItemBinding(@NonNull View rootView, @NonNull WRTextView categoryBookCount, @NonNull WRMutiBookCoverClipView categoryCovers, @NonNull WRTextView categoryTitle) {
        this.rootView = rootView;
        this.categoryBookCount = categoryBookCount;
        this.categoryCovers = categoryCovers;
        this.categoryTitle = categoryTitle;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BookstoreCategoryBookItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails fast with a NullPointerException whose message is "parent", instead of failing
        // inside the inflater.
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches the inflated views to parent at once, so calling this
        // twice on one parent adds a second copy.
        inflater.inflate(R.layout.bookstore_category_book_item, parent);
        return bind(parent);
    }

    @NonNull
    public static BookstoreCategoryBookItemBinding bind(@NonNull View rootView) {
        // id tracks the current lookup for the message. For example, when category_covers is not
        // found, id is R.id.category_covers at the throw.
        int id = R.id.category_book_count;
        WRTextView categoryBookCount = (WRTextView) ViewBindings.findChildViewById(rootView, R.id.category_book_count);
        if (categoryBookCount != null) {
            id = R.id.category_covers;
            WRMutiBookCoverClipView categoryCovers = (WRMutiBookCoverClipView) ViewBindings.findChildViewById(rootView, R.id.category_covers);
            if (categoryCovers != null) {
                id = R.id.category_title;
                WRTextView categoryTitle = (WRTextView) ViewBindings.findChildViewById(rootView, R.id.category_title);
                if (categoryTitle != null) {
                    return new BookstoreCategoryBookItemBinding(rootView, categoryBookCount, categoryCovers, categoryTitle);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
