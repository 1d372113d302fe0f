/*
 * Binds the item_asset_card_config layout, a LinearLayout root holding a SwitchCompat, a plain
 * View, an ImageView and a TextView. inflate creates the row, optionally adds it to a parent, and
 * hands it to bind. bind checks the four ids in turn and constructs the binding only when every
 * one resolves. If one is missing, it throws a NullPointerException naming the first missing id.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;

public final class ItemAssetCardConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat itemSwitch;

  /**
   * Typed only as View, so the caller gets no widget-specific methods for this child.
   */
  @NonNull
  public final View itemSwitchMask;

  @NonNull
  public final ImageView itemTvIcon;

  @NonNull
  public final TextView itemTvTitle;

  private ItemAssetCardConfigBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat itemSwitch, @NonNull View itemSwitchMask,
      @NonNull ImageView itemTvIcon, @NonNull TextView itemTvTitle) {
    this.rootView = rootView;
    this.itemSwitch = itemSwitch;
    this.itemSwitchMask = itemSwitchMask;
    this.itemTvIcon = itemTvIcon;
    this.itemTvTitle = itemTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssetCardConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a row with no parent and attaches nothing. The caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssetCardConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching stays under the control of attachToParent below.
    // With attachToParent true and parent null, addView throws.
    View root = inflater.inflate(R.layout.item_asset_card_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssetCardConfigBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.item_switch;
      // ViewBindings.findChildViewById returns a typed view. If the view found is not a
      // SwitchCompat, the assignment fails with ClassCastException rather than returning null.
      SwitchCompat itemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitch == null) {
        break missingId;
      }

      id = R.id.item_switch_mask;
      View itemSwitchMask = ViewBindings.findChildViewById(rootView, id);
      if (itemSwitchMask == null) {
        break missingId;
      }

      id = R.id.item_tv_icon;
      ImageView itemTvIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemTvIcon == null) {
        break missingId;
      }

      id = R.id.item_tv_title;
      TextView itemTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ItemAssetCardConfigBinding((LinearLayout) rootView, itemSwitch, itemSwitchMask,
          itemTvIcon, itemTvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
