/*
 * Binds the membercard_protocol layout, whose root is a MemberCardProtocolContainer holding a
 * protocol text view and an agree check box. The inflate overloads produce a root, add it to
 * parent only on request, and pass it to bind. bind requires both children and returns the binding
 * with the root cast to its container type.
 */
package com.tencent.calvaza.eink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.membership.view.MemberCardProtocolContainer;

public final class MembercardProtocolBinding implements ViewBinding {
  /**
   * Typed as the container class, so getRoot() returns it without a cast at call sites.
   */
  @NonNull
  private final MemberCardProtocolContainer rootView;

  @NonNull
  public final TextView memberCardProtocol;

  @NonNull
  public final CheckBox memberCardProtocolAgree;

  private MembercardProtocolBinding(@NonNull MemberCardProtocolContainer rootView,
      @NonNull TextView memberCardProtocol, @NonNull CheckBox memberCardProtocolAgree) {
    this.rootView = rootView;
    this.memberCardProtocol = memberCardProtocol;
    this.memberCardProtocolAgree = memberCardProtocolAgree;
  }

  @Override
  @NonNull
  public MemberCardProtocolContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static MembercardProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MembercardProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then added below when attachToParent is true; that path needs parent
    // to be non-null.
    View root = inflater.inflate(R.layout.membercard_protocol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MembercardProtocolBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // If memberCard_protocol is absent, id keeps that value, and getResourceName turns it into
      // the name shown in the exception.
      id = R.id.memberCard_protocol;
      TextView memberCardProtocol = ViewBindings.findChildViewById(rootView, id);
      if (memberCardProtocol == null) {
        break missingId;
      }

      id = R.id.memberCard_protocol_agree;
      CheckBox memberCardProtocolAgree = ViewBindings.findChildViewById(rootView, id);
      if (memberCardProtocolAgree == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a MemberCardProtocolContainer.
      return new MembercardProtocolBinding((MemberCardProtocolContainer) rootView,
          memberCardProtocol, memberCardProtocolAgree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
