/*
 * Wraps the bookstore_book_list_item layout, a LinearLayout root containing a BookCoverView, three
 * text lines, the bookstore_booklist_right LinearLayout and the listenOrRead DinMediumTextView, as
 * typed fields. inflate creates the tree, and bind pulls out all six children by ID in a fixed
 * order. A missing child stops the process with an exception naming it, so a returned binding
 * always has every field set.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bookcover.BookCoverView;
import com.tencent.calvaza.ui.typeface.textview.DinMediumTextView;

public final class BookstoreBookListItemBinding implements ViewBinding {
    @NonNull
    public final BookCoverView bookListBaseBookCover;
    @NonNull
    public final WRTextView bookstoreBooklistLine1;
    @NonNull
    public final WRTextView bookstoreBooklistLine2;
    /**
     * Unlike bookstoreBooklistLine1 and bookstoreBooklistLine2, this one is typed as a plain
     * TextView, so only TextView members are reachable without a cast.
     */
    @NonNull
    public final TextView bookstoreBooklistLine3;
    @NonNull
    public final LinearLayout bookstoreBooklistRight;
    @NonNull
    public final DinMediumTextView listenOrRead;
    @NonNull
    private final LinearLayout rootView;

    /**
     * Private: instances come only from bind, after all six lookups succeed.
     */
    private BookstoreBookListItemBinding(@NonNull LinearLayout rootView, @NonNull BookCoverView bookListBaseBookCover, @NonNull WRTextView bookstoreBooklistLine1, @NonNull WRTextView bookstoreBooklistLine2, @NonNull TextView bookstoreBooklistLine3, @NonNull LinearLayout bookstoreBooklistRight, @NonNull DinMediumTextView listenOrRead) {
        this.rootView = rootView;
        this.bookListBaseBookCover = bookListBaseBookCover;
        this.bookstoreBooklistLine1 = bookstoreBooklistLine1;
        this.bookstoreBooklistLine2 = bookstoreBooklistLine2;
        this.bookstoreBooklistLine3 = bookstoreBooklistLine3;
        this.bookstoreBooklistRight = bookstoreBooklistRight;
        this.listenOrRead = listenOrRead;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static BookstoreBookListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookstoreBookListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets it supply layout params, while the inflated
        // row itself is returned and handed to bind.
        View root = inflater.inflate(R.layout.bookstore_book_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BookstoreBookListItemBinding bind(@NonNull View rootView) {
        // Six nested lookups run in field order, and id moves to the next ID before each search,
        // so the throw reports the first absent view. For example, with the cover and all three
        // lines present but bookstore_booklist_right missing, id is R.id.bookstore_booklist_right
        // and listen_or_read is never searched.
        int id = R.id.book_list_base_book_cover;
        BookCoverView bookListBaseBookCover = (BookCoverView) ViewBindings.findChildViewById(rootView, R.id.book_list_base_book_cover);
        if (bookListBaseBookCover != null) {
            id = R.id.bookstore_booklist_line1;
            WRTextView bookstoreBooklistLine1 = (WRTextView) ViewBindings.findChildViewById(rootView, R.id.bookstore_booklist_line1);
            if (bookstoreBooklistLine1 != null) {
                id = R.id.bookstore_booklist_line2;
                WRTextView bookstoreBooklistLine2 = (WRTextView) ViewBindings.findChildViewById(rootView, R.id.bookstore_booklist_line2);
                if (bookstoreBooklistLine2 != null) {
                    id = R.id.bookstore_booklist_line3;
                    TextView bookstoreBooklistLine3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.bookstore_booklist_line3);
                    if (bookstoreBooklistLine3 != null) {
                        id = R.id.bookstore_booklist_right;
                        LinearLayout bookstoreBooklistRight = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.bookstore_booklist_right);
                        if (bookstoreBooklistRight != null) {
                            id = R.id.listen_or_read;
                            DinMediumTextView listenOrRead = (DinMediumTextView) ViewBindings.findChildViewById(rootView, R.id.listen_or_read);
                            if (listenOrRead != null) {
                                // The root cast needs the bound view to be a LinearLayout;
                                // otherwise a ClassCastException is thrown.
                                return new BookstoreBookListItemBinding((LinearLayout) rootView, bookListBaseBookCover, bookstoreBooklistLine1, bookstoreBooklistLine2, bookstoreBooklistLine3, bookstoreBooklistRight, listenOrRead);
                            }
                        }
                    }
                }
            }
        }
        // Every failed check falls through to here, with id holding the missing view's ID.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
