/*
 * Binds the button and AutoCompleteTextView of the searchbar layout, which is inflated straight
 * into a caller-supplied parent. That parent then serves as the root: inflate adds the content to
 * it and passes it to bind. bind requires both views and throws naming the first absent id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.topbar.WRImageButton;

public final class SearchbarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final WRImageButton searchbarButton;

  @NonNull
  public final AutoCompleteTextView searchbarEdittext;

  private SearchbarBinding(@NonNull View rootView, @NonNull WRImageButton searchbarButton,
      @NonNull AutoCompleteTextView searchbarEdittext) {
    this.rootView = rootView;
    this.searchbarButton = searchbarButton;
    this.searchbarEdittext = searchbarEdittext;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected explicitly, because the content has no root of its own to inflate
    // into.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent, so it becomes visible in the parent
    // immediately.
    inflater.inflate(R.layout.searchbar, parent);
    // Binding parent means getRoot returns the caller's container, and the lookups below search
    // all of it.
    return bind(parent);
  }

  @NonNull
  public static SearchbarBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.searchbar_button;
      WRImageButton searchbarButton = ViewBindings.findChildViewById(rootView, id);
      if (searchbarButton == null) {
        break missingId;
      }

      id = R.id.searchbar_edittext;
      AutoCompleteTextView searchbarEdittext = ViewBindings.findChildViewById(rootView, id);
      if (searchbarEdittext == null) {
        break missingId;
      }

      // No cast is needed because the root is kept as a plain View; only the two children must
      // have the expected types.
      return new SearchbarBinding(rootView, searchbarButton, searchbarEdittext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
