/*
 * Connects the four annotated fields of BookListSmallItemView to views from its inflated layout
 * and disconnects them again. The constructor does the lookups, and unbind nulls the fields.
 * target is the only state, used to detect a second unbind.
 */
package com.tencent.calvaza.ui.booklistitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.bookcover.BookCoverView;

public class BookListSmallItemView_ViewBinding implements Unbinder {
    private BookListSmallItemView target;

    /**
     * Uses the item view itself as the root to search, which works because its constructor
     * inflates the layout into itself.
     */
    @UiThread
    public BookListSmallItemView_ViewBinding(BookListSmallItemView bookListSmallItemView) {
        this(bookListSmallItemView, bookListSmallItemView);
    }

    /**
     * Clears target first, then every bound field, so the item no longer holds its child views.
     */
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
        // Reached only when target is already null, that is, on a second unbind.
        throw new IllegalStateException("Bindings already cleared.");
    }

    /**
     * Each lookup is required and cast to the field's type, so the searched view must contain all
     * four ids with matching view classes; the quoted field names identify which field failed.
     */
    @UiThread
    public BookListSmallItemView_ViewBinding(BookListSmallItemView bookListSmallItemView, View view) {
        this.target = bookListSmallItemView;
        bookListSmallItemView.mBookCoverView = (BookCoverView) Utils.findRequiredViewAsType(view, R.id.book_list_base_book_cover, "field 'mBookCoverView'", BookCoverView.class);
        bookListSmallItemView.mBookTitleView = (TextView) Utils.findRequiredViewAsType(view, R.id.book_list_base_book_title, "field 'mBookTitleView'", TextView.class);
        bookListSmallItemView.mBookAuthorView = (TextView) Utils.findRequiredViewAsType(view, R.id.book_list_base_book_author, "field 'mBookAuthorView'", TextView.class);
        bookListSmallItemView.mCheckBox = (ImageView) Utils.findRequiredViewAsType(view, com.tencent.calvaza.ui.R.id.checkbox, "field 'mCheckBox'", ImageView.class);
    }
}
