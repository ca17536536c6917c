/*
 * Holds typed references to the empty view and list view of the incremental_view layout, so
 * callers avoid repeated ID lookups. inflate adds the layout into the given parent and then binds
 * that parent, so the binding's root is the caller's parent rather than a new view. bind resolves
 * each required child in order and fails on the first one that is absent.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.emptyView.EmptyView;

import java.util.Objects;

public final class IncrementalViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final EmptyView incrementalViewEmptyView;

  @NonNull
  public final ListView incrementalViewListView;

  private IncrementalViewBinding(@NonNull View rootView,
      @NonNull EmptyView incrementalViewEmptyView, @NonNull ListView incrementalViewListView) {
    this.rootView = rootView;
    this.incrementalViewEmptyView = incrementalViewEmptyView;
    this.incrementalViewListView = incrementalViewListView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncrementalViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and a null breaks out with id still naming the failed lookup;
    // for example, a missing list view leaves id at R.id.incremental_view_listView.
    missingId: {
      id = R.id.incremental_view_emptyView;
      EmptyView incrementalViewEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (incrementalViewEmptyView == null) {
        break missingId;
      }

      id = R.id.incremental_view_listView;
      ListView incrementalViewListView = ViewBindings.findChildViewById(rootView, id);
      if (incrementalViewListView == null) {
        break missingId;
      }

      return new IncrementalViewBinding((View) rootView, incrementalViewEmptyView,
          incrementalViewListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static IncrementalViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the layout is inflated into it and the parent itself becomes the
    // binding root; a null parent fails here with the message parent.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.incremental_view, parent);
    return bind(parent);
  }
}
