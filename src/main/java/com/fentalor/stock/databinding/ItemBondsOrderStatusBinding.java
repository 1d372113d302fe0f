/*
 * Binds the item_bonds_order_status layout, whose single view is a TextView. The root and
 * statusText refer to the same object. inflate either returns the view detached or adds it to the
 * given parent, and bind only checks for null and casts.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

public final class ItemBondsOrderStatusBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView statusText;

  /**
   * The constructor receives the same TextView twice, once as the root and once as statusText.
   */
  private ItemBondsOrderStatusBinding(@NonNull TextView rootView, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBondsOrderStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached TextView. The caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBondsOrderStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent only by the addView below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_bonds_order_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBondsOrderStatusBinding bind(@NonNull View rootView) {
    // The argument is checked explicitly for null, because this binding performs no child lookups
    // that would fail first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TextView makes this cast throw ClassCastException.
    TextView statusText = (TextView) rootView;

    return new ItemBondsOrderStatusBinding((TextView) rootView, statusText);
  }
}
