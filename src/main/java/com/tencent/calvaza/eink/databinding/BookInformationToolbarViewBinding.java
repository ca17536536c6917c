/*
 * Wraps the toolbar layout's root QMUILinearLayout and its five WRTextView children in one object,
 * so callers reach them as fields instead of looking each one up. Either inflate overload builds
 * the layout and passes the new root to bind. bind finds each child by id and constructs the
 * instance, and it also works on a view that was inflated elsewhere. If any child is absent, bind
 * throws a NullPointerException that names the resource, so a returned binding always holds five
 * non-null views.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;

public final class BookInformationToolbarViewBinding implements ViewBinding {
  @NonNull
  private final QMUILinearLayout rootView;

  @NonNull
  public final WRTextView bookInformationOperationAddShelf;

  @NonNull
  public final WRTextView bookInformationOperationListen;

  @NonNull
  public final WRTextView bookInformationOperationPromote;

  @NonNull
  public final WRTextView bookInformationOperationRead;

  @NonNull
  public final WRTextView bookInformationOperationRss;

  /**
   * Private, so instances come only from bind, which passes in views it has already checked for
   * null.
   */
  private BookInformationToolbarViewBinding(@NonNull QMUILinearLayout rootView,
      @NonNull WRTextView bookInformationOperationAddShelf,
      @NonNull WRTextView bookInformationOperationListen,
      @NonNull WRTextView bookInformationOperationPromote,
      @NonNull WRTextView bookInformationOperationRead,
      @NonNull WRTextView bookInformationOperationRss) {
    this.rootView = rootView;
    this.bookInformationOperationAddShelf = bookInformationOperationAddShelf;
    this.bookInformationOperationListen = bookInformationOperationListen;
    this.bookInformationOperationPromote = bookInformationOperationPromote;
    this.bookInformationOperationRead = bookInformationOperationRead;
    this.bookInformationOperationRss = bookInformationOperationRss;
  }

  @Override
  @NonNull
  public QMUILinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach, so the returned root is detached and the caller must
   * add it to a hierarchy itself.
   */
  @NonNull
  public static BookInformationToolbarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookInformationToolbarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the attach is done by hand just below, driven only by
    // attachToParent. Passing true therefore needs a non-null parent, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.book_information_toolbar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookInformationToolbarViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run in this fixed order. If both listen and rss are absent, the exception names
      // book_information_operation_listen, since it is reached first.
      id = R.id.book_information_operation_addShelf;
      WRTextView bookInformationOperationAddShelf = ViewBindings.findChildViewById(rootView, id);
      if (bookInformationOperationAddShelf == null) {
        break missingId;
      }

      id = R.id.book_information_operation_listen;
      WRTextView bookInformationOperationListen = ViewBindings.findChildViewById(rootView, id);
      if (bookInformationOperationListen == null) {
        break missingId;
      }

      id = R.id.book_information_operation_promote;
      WRTextView bookInformationOperationPromote = ViewBindings.findChildViewById(rootView, id);
      if (bookInformationOperationPromote == null) {
        break missingId;
      }

      id = R.id.book_information_operation_read;
      WRTextView bookInformationOperationRead = ViewBindings.findChildViewById(rootView, id);
      if (bookInformationOperationRead == null) {
        break missingId;
      }

      id = R.id.book_information_operation_rss;
      WRTextView bookInformationOperationRss = ViewBindings.findChildViewById(rootView, id);
      if (bookInformationOperationRss == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a QMUILinearLayout. Any other root type fails here
      // with a ClassCastException, even though all five children were found.
      return new BookInformationToolbarViewBinding((QMUILinearLayout) rootView,
          bookInformationOperationAddShelf, bookInformationOperationListen,
          bookInformationOperationPromote, bookInformationOperationRead,
          bookInformationOperationRss);
    }
    // Reached only through a break, with id still set to the lookup that returned null.
    // getResourceName turns that int into the readable resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
