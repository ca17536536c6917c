/*
 * Looks up the views of notes_select_fragment, whose FrameLayout root holds an EmptyView, an
 * ObservableListView and a TopBar, and holds them in typed fields. Both inflate overloads end in
 * bind. bind checks the three ids in order and builds the binding only when all are present,
 * otherwise it throws with the first missing id.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.ObservableListView;
import com.tencent.calvaza.ui.emptyView.EmptyView;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class NotesSelectFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyView notesEmptyView;

  @NonNull
  public final ObservableListView notesListView;

  @NonNull
  public final TopBar topbar;

  /**
   * Private, so every instance comes from bind, which has checked each view for null.
   */
  private NotesSelectFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyView notesEmptyView, @NonNull ObservableListView notesListView,
      @NonNull TopBar topbar) {
    this.rootView = rootView;
    this.notesEmptyView = notesEmptyView;
    this.notesListView = notesListView;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesSelectFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesSelectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so attaching happens only through addView, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.notes_select_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesSelectFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // id is written just before each break, because it is read after the block to name the missing
    // view.
    missingId: {
      EmptyView notesEmptyView = ViewBindings.findChildViewById(rootView, R.id.notes_emptyView);
      if (notesEmptyView == null) {
        id = R.id.notes_emptyView;
        break missingId;
      }

      ObservableListView notesListView = ViewBindings.findChildViewById(rootView, R.id.notes_list_view);
      if (notesListView == null) {
        id = R.id.notes_list_view;
        break missingId;
      }

      TopBar topbar = ViewBindings.findChildViewById(rootView, R.id.topbar);
      if (topbar == null) {
        id = R.id.topbar;
        break missingId;
      }

      // The cast expects a FrameLayout root; any other root type throws ClassCastException.
      return new NotesSelectFragmentBinding((FrameLayout) rootView, notesEmptyView, notesListView,
          topbar);
    }
    // Example: with notes_emptyView present but notes_list_view missing, the message names
    // notes_list_view, and the topbar lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
