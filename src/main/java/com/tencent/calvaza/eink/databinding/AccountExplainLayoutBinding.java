/*
 * Binds the account_explain_layout views. inflate creates the layout and hands its root to bind,
 * which looks up the balance description text and the total balance view by id. A missing child
 * stops binding with a NullPointerException carrying the child's resource name, so the constructor
 * only ever receives found views.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.ui.qqface.WRQQFaceView;

public final class AccountExplainLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WRTextView balanceDesc;

  @NonNull
  public final WRQQFaceView totalBalance;

  private AccountExplainLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull WRTextView balanceDesc, @NonNull WRQQFaceView totalBalance) {
    this.rootView = rootView;
    this.balanceDesc = balanceDesc;
    this.totalBalance = totalBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountExplainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountExplainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, and a given parent only shapes its layout parameters;
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.account_explain_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountExplainLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the last id tried names the missing view.
    int id;
    missingId: {
      id = R.id.balance_desc;
      WRTextView balanceDesc = ViewBindings.findChildViewById(rootView, id);
      if (balanceDesc == null) {
        break missingId;
      }

      id = R.id.total_balance;
      WRQQFaceView totalBalance = ViewBindings.findChildViewById(rootView, id);
      if (totalBalance == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new AccountExplainLayoutBinding((LinearLayout) rootView, balanceDesc, totalBalance);
    }
    // Reached only through a break, with id set to the lookup that failed; for example,
    // R.id.total_balance if balance_desc was found but total_balance was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
