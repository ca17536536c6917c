/*
 * Binds the back_light_debug layout: a FrameLayout root holding two high seek bars with their text
 * titles, a top bar, a bottom bar and an inner LinearLayout. inflate produces the detached view
 * tree and optionally attaches it; bind resolves each required child by id, or throws, before the
 * instance is built. The root is stored twice, as the private root and as developPage.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.bottombar.BottomBar;
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar;
import com.tencent.calvaza.ui.topbar.TopBar;

public final class BackLightDebugBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WRHighSeekBar backLightCold;

  @NonNull
  public final WRHighSeekBar backLightWarm;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final WRTextView coldTitle;

  /**
   * The same object as getRoot(), not a separate child; bind takes it from the root itself instead
   * of looking it up by id.
   */
  @NonNull
  public final FrameLayout developPage;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TopBar topbar;

  @NonNull
  public final WRTextView warmTitle;

  private BackLightDebugBinding(@NonNull FrameLayout rootView,
      @NonNull WRHighSeekBar backLightCold, @NonNull WRHighSeekBar backLightWarm,
      @NonNull BottomBar bottomBar, @NonNull WRTextView coldTitle,
      @NonNull FrameLayout developPage, @NonNull LinearLayout layout, @NonNull TopBar topbar,
      @NonNull WRTextView warmTitle) {
    this.rootView = rootView;
    this.backLightCold = backLightCold;
    this.backLightWarm = backLightWarm;
    this.bottomBar = bottomBar;
    this.coldTitle = coldTitle;
    this.developPage = developPage;
    this.layout = layout;
    this.topbar = topbar;
    this.warmTitle = warmTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackLightDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the view gets no parent layout params and the
    // caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackLightDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that the inflated FrameLayout, not the parent, is what reaches
    // bind. Attaching is handled by the addView below.
    View root = inflater.inflate(R.layout.back_light_debug, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackLightDebugBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.back_light_cold;
      WRHighSeekBar backLightCold = ViewBindings.findChildViewById(rootView, id);
      if (backLightCold == null) {
        break missingId;
      }

      id = R.id.back_light_warm;
      WRHighSeekBar backLightWarm = ViewBindings.findChildViewById(rootView, id);
      if (backLightWarm == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.cold_title;
      WRTextView coldTitle = ViewBindings.findChildViewById(rootView, id);
      if (coldTitle == null) {
        break missingId;
      }

      // No id check is needed for developPage, so it can never be the reported missing view. This
      // cast runs before the layout, topbar and warm_title lookups. A non-FrameLayout root with
      // warm_title also missing therefore throws ClassCastException here, not the missing-view
      // exception.
      FrameLayout developPage = (FrameLayout) rootView;

      id = R.id.layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.topbar;
      TopBar topbar = ViewBindings.findChildViewById(rootView, id);
      if (topbar == null) {
        break missingId;
      }

      id = R.id.warm_title;
      WRTextView warmTitle = ViewBindings.findChildViewById(rootView, id);
      if (warmTitle == null) {
        break missingId;
      }

      return new BackLightDebugBinding((FrameLayout) rootView, backLightCold, backLightWarm,
          bottomBar, coldTitle, developPage, layout, topbar, warmTitle);
    }
    // Converts the failed id into its resource name for the message, for example one ending in
    // id/back_light_warm when that seek bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
