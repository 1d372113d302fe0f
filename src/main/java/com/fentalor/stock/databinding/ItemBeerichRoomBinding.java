/*
 * Binds the item_beerich_room layout, a ConstraintLayout root with three TextViews, two ImageViews
 * and a plain View, into a holder. inflate builds the tree and passes the root to bind. bind
 * resolves six ids one after another and creates the binding only when all six are found.
 * Otherwise it throws a NullPointerException naming the first id that failed. The title_tv id is
 * also used by another binding; lookups stay inside this rootView, so the two do not collide.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;

public final class ItemBeerichRoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Kept only as a View, so the binding offers no typed API for it beyond View.
   */
  @NonNull
  public final View bottomSpace;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final TextView msgCountTv;

  @NonNull
  public final ImageView portraitBgIv;

  @NonNull
  public final ImageView portraitIv;

  @NonNull
  public final TextView titleTv;

  private ItemBeerichRoomBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomSpace,
      @NonNull TextView descTv, @NonNull TextView msgCountTv, @NonNull ImageView portraitBgIv,
      @NonNull ImageView portraitIv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.bottomSpace = bottomSpace;
    this.descTv = descTv;
    this.msgCountTv = msgCountTv;
    this.portraitBgIv = portraitBgIv;
    this.portraitIv = portraitIv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBeerichRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false). The row is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBeerichRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, supplies layout params here but is not modified. addView below
    // attaches the row only if attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_beerich_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBeerichRoomBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // Checks run top to bottom. If bottom_space and title_tv are both missing, only bottom_space
      // is reported.
      id = R.id.bottom_space;
      View bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      id = R.id.desc_tv;
      TextView descTv = ViewBindings.findChildViewById(rootView, id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.msg_count_tv;
      TextView msgCountTv = ViewBindings.findChildViewById(rootView, id);
      if (msgCountTv == null) {
        break missingId;
      }

      id = R.id.portrait_bg_iv;
      ImageView portraitBgIv = ViewBindings.findChildViewById(rootView, id);
      if (portraitBgIv == null) {
        break missingId;
      }

      id = R.id.portrait_iv;
      ImageView portraitIv = ViewBindings.findChildViewById(rootView, id);
      if (portraitIv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Unlike the LinearLayout bindings, this cast expects a ConstraintLayout root. A different
      // root type throws ClassCastException.
      return new ItemBeerichRoomBinding((ConstraintLayout) rootView, bottomSpace, descTv,
          msgCountTv, portraitBgIv, portraitIv, titleTv);
    }
    // getResourceName converts the failed id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
