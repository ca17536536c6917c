/*
 * Wraps the bookmark_list_section_title layout, a LinearLayout root with a lock image and a name
 * text, in typed fields. Both inflate overloads end in bind, which finds each child by ID and
 * throws if either is absent, so a binding that exists always holds both views.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;

public final class BookmarkListSectionTitleBinding implements ViewBinding {
    @NonNull
    public final AppCompatImageView bookmarkLock;
    @NonNull
    public final WRTextView bookmarkName;
    @NonNull
    private final LinearLayout rootView;

    /**
     * Private, so instances come only from bind, after both lookups have succeeded.
     */
    private BookmarkListSectionTitleBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView bookmarkLock, @NonNull WRTextView bookmarkName) {
        this.rootView = rootView;
        this.bookmarkLock = bookmarkLock;
        this.bookmarkName = bookmarkName;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BookmarkListSectionTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookmarkListSectionTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout params. The view is added below
        // only when asked, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.bookmark_list_section_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BookmarkListSectionTitleBinding bind(@NonNull View rootView) {
        // id follows the lookup so the throw names the first missing view. With the lock found but
        // not the name, id is R.id.bookmark_name when the exception is built.
        int id = R.id.bookmark_lock;
        AppCompatImageView bookmarkLock = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.bookmark_lock);
        if (bookmarkLock != null) {
            id = R.id.bookmark_name;
            WRTextView bookmarkName = (WRTextView) ViewBindings.findChildViewById(rootView, R.id.bookmark_name);
            if (bookmarkName != null) {
                // The bound view must be a LinearLayout, or this cast throws ClassCastException.
                return new BookmarkListSectionTitleBinding((LinearLayout) rootView, bookmarkLock, bookmarkName);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
