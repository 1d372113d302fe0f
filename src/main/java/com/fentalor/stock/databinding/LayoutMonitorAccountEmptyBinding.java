/*
 * Binds the layout_monitor_account_empty layout to typed references. inflate builds the view tree
 * and hands it to bind, which finds the guide view and the image child by ID. The instance then
 * holds those references and the ConstraintLayout root.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.MonitorHKMarketGuideView;

public final class LayoutMonitorAccountEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MonitorHKMarketGuideView guideView;

  @NonNull
  public final ImageView ivEmpty;

  private LayoutMonitorAccountEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull MonitorHKMarketGuideView guideView, @NonNull ImageView ivEmpty) {
    this.rootView = rootView;
    this.guideView = guideView;
    this.ivEmpty = ivEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMonitorAccountEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMonitorAccountEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, while false defers attaching
    // so the addView below does it once; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_monitor_account_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMonitorAccountEmptyBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.guide_view;
      MonitorHKMarketGuideView guideView = ViewBindings.findChildViewById(rootView, id);
      if (guideView == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      // The cast happens only after both lookups succeed, so a root that is not a ConstraintLayout
      // fails with ClassCastException rather than the missing-view error.
      return new LayoutMonitorAccountEmptyBinding((ConstraintLayout) rootView, guideView, ivEmpty);
    }
    // For example, if only iv_empty is absent, id still holds R.id.iv_empty and the message ends
    // in a name like "<package>:id/iv_empty".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
