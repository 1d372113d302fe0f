/*
 * Binds the item_asset_card_hidden layout, a LinearLayout root with one ImageView and two
 * TextViews, into a holder with final public fields. Both inflate paths end in bind. bind fetches
 * the children by id in a fixed order and builds the object only if all are present. Otherwise it
 * reports the first missing id through a NullPointerException.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;

public final class ItemAssetCardHiddenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemIvTop;

  @NonNull
  public final TextView itemTvEdit;

  @NonNull
  public final TextView itemTvHiddenText;

  private ItemAssetCardHiddenBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemIvTop, @NonNull TextView itemTvEdit,
      @NonNull TextView itemTvHiddenText) {
    this.rootView = rootView;
    this.itemIvTop = itemIvTop;
    this.itemTvEdit = itemTvEdit;
    this.itemTvHiddenText = itemTvHiddenText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssetCardHiddenBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false. The root receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssetCardHiddenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the XML layout attributes be resolved for
    // that parent. The explicit addView below is the only place the row joins the parent.
    View root = inflater.inflate(R.layout.item_asset_card_hidden, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssetCardHiddenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // If item_iv_top is absent, the error names it, even when the later ids are also missing.
      id = R.id.item_iv_top;
      ImageView itemIvTop = ViewBindings.findChildViewById(rootView, id);
      if (itemIvTop == null) {
        break missingId;
      }

      id = R.id.item_tv_edit;
      TextView itemTvEdit = ViewBindings.findChildViewById(rootView, id);
      if (itemTvEdit == null) {
        break missingId;
      }

      id = R.id.item_tv_hidden_text;
      TextView itemTvHiddenText = ViewBindings.findChildViewById(rootView, id);
      if (itemTvHiddenText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise a ClassCastException is thrown here.
      return new ItemAssetCardHiddenBinding((LinearLayout) rootView, itemIvTop, itemTvEdit,
          itemTvHiddenText);
    }
    // Reached only by a break out of the block above. id then still holds the value set just
    // before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
