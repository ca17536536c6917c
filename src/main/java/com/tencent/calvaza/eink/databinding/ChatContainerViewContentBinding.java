/*
 * Binds the chat container content, a top bar, a chat list, a main linear container and a bottom
 * bar, to typed references. inflate places the layout's views into a required parent and binds
 * that parent, which then serves as the root. bind searches under the given view for the four
 * children in order and throws on the first one absent.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRListView;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.topbar.TopBarLayout;

import java.util.Objects;

public final class ChatContainerViewContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final WRListView chatListView;

  @NonNull
  public final LinearLayout chatViewMainContainer;

  @NonNull
  public final TopBarLayout topbar;

  private ChatContainerViewContentBinding(@NonNull View rootView, @NonNull BottomBar bottomBar,
      @NonNull WRListView chatListView, @NonNull LinearLayout chatViewMainContainer,
      @NonNull TopBarLayout topbar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.chatListView = chatListView;
    this.chatViewMainContainer = chatViewMainContainer;
    this.topbar = topbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatContainerViewContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected with the message "parent". The layout is always inflated into a
    // parent, and that parent then becomes the root.
    Objects.requireNonNull(parent, "parent");
    // Passing a non-null root makes the inflater attach, so the chat views join parent's hierarchy
    // before binding.
    inflater.inflate(R.layout.chat_container_view_content, parent);
    // The same parent is bound and returned as root, so getRoot gives back the container the
    // caller supplied.
    return bind(parent);
  }

  @NonNull
  public static ChatContainerViewContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The top bar is looked up last even though it is the last field declared. If bottom_bar and
    // topbar are both missing, only bottom_bar is reported.
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.chat_list_view;
      WRListView chatListView = ViewBindings.findChildViewById(rootView, id);
      if (chatListView == null) {
        break missingId;
      }

      id = R.id.chat_view_main_container;
      LinearLayout chatViewMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatViewMainContainer == null) {
        break missingId;
      }

      id = R.id.topbar;
      TopBarLayout topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      // No cast is made on rootView, so the binding accepts any parent type that contains the four
      // children.
      return new ChatContainerViewContentBinding(rootView, bottomBar, chatListView,
          chatViewMainContainer, topbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
