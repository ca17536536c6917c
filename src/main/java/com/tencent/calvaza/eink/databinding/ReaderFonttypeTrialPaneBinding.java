/*
 * Binds a pane with a ConstraintLayout root that holds two TextViews and two QMUIRoundButtons.
 * inflate builds the pane from its layout and passes the root to bind. bind finds each of the four
 * children by ID and returns a binding, or throws a NullPointerException naming the first child it
 * could not find. Code that already holds the pane view can call bind directly.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.tencent.calvaza.eink.R;

public final class ReaderFonttypeTrialPaneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final QMUIRoundButton readerFonttypeTrialContinue;

  @NonNull
  public final TextView readerFonttypeTrialDesc;

  @NonNull
  public final TextView readerFonttypeTrialTitle;

  @NonNull
  public final QMUIRoundButton readerFonttypeTrialUpgrade;

  private ReaderFonttypeTrialPaneBinding(@NonNull ConstraintLayout rootView,
      @NonNull QMUIRoundButton readerFonttypeTrialContinue, @NonNull TextView readerFonttypeTrialDesc,
      @NonNull TextView readerFonttypeTrialTitle, @NonNull QMUIRoundButton readerFonttypeTrialUpgrade
          ) {
    this.rootView = rootView;
    this.readerFonttypeTrialContinue = readerFonttypeTrialContinue;
    this.readerFonttypeTrialDesc = readerFonttypeTrialDesc;
    this.readerFonttypeTrialTitle = readerFonttypeTrialTitle;
    this.readerFonttypeTrialUpgrade = readerFonttypeTrialUpgrade;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderFonttypeTrialPaneBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order continue, desc, title, upgrade. The first null result breaks
    // out with id still set to its ID, so a missing title is reported even if upgrade is missing
    // as well.
    missingId: {
      id = R.id.reader_fonttype_trial_continue;
      QMUIRoundButton readerFonttypeTrialContinue = ViewBindings.findChildViewById(rootView, id);
      if (readerFonttypeTrialContinue == null) {
        break missingId;
      }

      id = R.id.reader_fonttype_trial_desc;
      TextView readerFonttypeTrialDesc = ViewBindings.findChildViewById(rootView, id);
      if (readerFonttypeTrialDesc == null) {
        break missingId;
      }

      id = R.id.reader_fonttype_trial_title;
      TextView readerFonttypeTrialTitle = ViewBindings.findChildViewById(rootView, id);
      if (readerFonttypeTrialTitle == null) {
        break missingId;
      }

      id = R.id.reader_fonttype_trial_upgrade;
      QMUIRoundButton readerFonttypeTrialUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (readerFonttypeTrialUpgrade == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout; this happens
      // only after all four children were found.
      return new ReaderFonttypeTrialPaneBinding((ConstraintLayout) rootView,
          readerFonttypeTrialContinue, readerFonttypeTrialDesc, readerFonttypeTrialTitle,
          readerFonttypeTrialUpgrade);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ReaderFonttypeTrialPaneBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates with no parent, so the root's layout params come from no container and
    // the pane is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderFonttypeTrialPaneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches. The root is added to parent below only when asked, and that
    // path needs a non-null parent.
    View root = inflater.inflate(R.layout.reader_fonttype_trial_pane, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
