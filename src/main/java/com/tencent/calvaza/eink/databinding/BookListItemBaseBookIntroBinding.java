/*
 * Binds a layout whose only view is its root EmojiconTextView, so bind does no child lookups and
 * simply casts the view it is given. Both rootView and bookListBaseBookIntro end up referring to
 * that same object.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;

import java.util.Objects;

public final class BookListItemBaseBookIntroBinding implements ViewBinding {
  @NonNull
  private final EmojiconTextView rootView;

  @NonNull
  public final EmojiconTextView bookListBaseBookIntro;

  private BookListItemBaseBookIntroBinding(@NonNull EmojiconTextView rootView,
      @NonNull EmojiconTextView bookListBaseBookIntro) {
    this.rootView = rootView;
    this.bookListBaseBookIntro = bookListBaseBookIntro;
  }

  @Override
  @NonNull
  public EmojiconTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookListItemBaseBookIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookListItemBaseBookIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then adds the view by hand only when attachToParent is true, which then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.book_list_item_base_book_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookListItemBaseBookIntroBinding bind(@NonNull View rootView) {
    // A null rootView fails here with a NullPointerException whose message is "rootView". There is
    // no missing-child path because the root is the only view.
    Objects.requireNonNull(rootView, "rootView");

    // The root itself is the intro view; a root of any other type throws a ClassCastException
    // here.
    EmojiconTextView bookListBaseBookIntro = (EmojiconTextView) rootView;

    // Both fields receive the same object, so any change made through the intro field is a change
    // to the root.
    return new BookListItemBaseBookIntroBinding((EmojiconTextView) rootView, bookListBaseBookIntro);
  }
}
