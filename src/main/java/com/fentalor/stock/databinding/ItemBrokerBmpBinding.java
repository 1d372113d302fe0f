/*
 * Binds the item_broker_bmp layout, a ConstraintLayout root holding a Guideline, an
 * AutoSizeAppCompatTextView and two TextViews. inflate creates the tree, optionally adds it to a
 * parent, and passes it to bind. bind resolves the four ids in a fixed order. It returns a binding
 * only when all four are present and otherwise throws with the first missing id.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;
import com.fentalor.stock.views.AutoSizeAppCompatTextView;

public final class ItemBrokerBmpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline is included as a view in the layout, so it is found by id like any other child.
   */
  @NonNull
  public final Guideline guideLine;

  @NonNull
  public final AutoSizeAppCompatTextView textBroker;

  @NonNull
  public final TextView textNumber;

  @NonNull
  public final TextView textShares;

  private ItemBrokerBmpBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideLine,
      @NonNull AutoSizeAppCompatTextView textBroker, @NonNull TextView textNumber,
      @NonNull TextView textShares) {
    this.rootView = rootView;
    this.guideLine = guideLine;
    this.textBroker = textBroker;
    this.textNumber = textNumber;
    this.textShares = textShares;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrokerBmpBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false. The caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrokerBmpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps attachment under the control of attachToParent. If that flag is
    // true while parent is null, addView throws.
    View root = inflater.inflate(R.layout.item_broker_bmp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrokerBmpBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.guide_line;
      Guideline guideLine = ViewBindings.findChildViewById(rootView, id);
      if (guideLine == null) {
        break missingId;
      }

      id = R.id.text_broker;
      // The lookup is assigned to the custom text view type. A view of another class under
      // text_broker would cause a ClassCastException here.
      AutoSizeAppCompatTextView textBroker = ViewBindings.findChildViewById(rootView, id);
      if (textBroker == null) {
        break missingId;
      }

      id = R.id.text_number;
      TextView textNumber = ViewBindings.findChildViewById(rootView, id);
      if (textNumber == null) {
        break missingId;
      }

      id = R.id.text_shares;
      TextView textShares = ViewBindings.findChildViewById(rootView, id);
      if (textShares == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new ItemBrokerBmpBinding((ConstraintLayout) rootView, guideLine, textBroker,
          textNumber, textShares);
    }
    // Reached after a break, when id still holds the value of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
