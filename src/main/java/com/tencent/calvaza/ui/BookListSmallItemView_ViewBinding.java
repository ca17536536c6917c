/*
 * Fills and clears the ButterKnife-bound view fields of BookListSmallItemView. The two-argument
 * constructor looks each field up by ID in the given root view and assigns it to the target, and
 * the one-argument form uses the target itself as the root. unbind nulls those fields and the
 * target reference.
 */
package com.tencent.calvaza.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BookListSmallItemView_ViewBinding implements Unbinder {
    private BookListSmallItemView target;

    @UiThread
    public BookListSmallItemView_ViewBinding(BookListSmallItemView bookListSmallItemView) {
        this(bookListSmallItemView, bookListSmallItemView);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        BookListSmallItemView bookListSmallItemView = this.target;
        if (bookListSmallItemView != null) {
            this.target = null;
            bookListSmallItemView.mBookCoverView = null;
            bookListSmallItemView.mBookTitleView = null;
            bookListSmallItemView.mBookAuthorView = null;
            bookListSmallItemView.mCheckBox = null;
            return;
        }
        // Reached on a second unbind, since the first one set target to null.
        throw new IllegalStateException("Bindings already cleared.");
    }

    @UiThread
    public BookListSmallItemView_ViewBinding(BookListSmallItemView bookListSmallItemView, View view) {
        this.target = bookListSmallItemView;
        // findRequiredViewAsType throws when an ID is missing or has the wrong type; the quoted
        // field name goes into that message.
        bookListSmallItemView.mBookCoverView = (BookCoverView) Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.book_list_base_book_cover, "field 'mBookCoverView'", BookCoverView.class);
        bookListSmallItemView.mBookTitleView = (TextView) Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.book_list_base_book_title, "field 'mBookTitleView'", TextView.class);
        bookListSmallItemView.mBookAuthorView = (TextView) Utils.findRequiredViewAsType(view, com.tencent.calvaza.eink.R.id.book_list_base_book_author, "field 'mBookAuthorView'", TextView.class);
        bookListSmallItemView.mCheckBox = (ImageView) Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'mCheckBox'", ImageView.class);
    }
}
