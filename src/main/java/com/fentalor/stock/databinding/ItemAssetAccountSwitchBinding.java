/*
 * Binds the item_asset_account_switch layout into public fields: a LinearLayout root holding three
 * TextViews and two ImageViews. inflate builds the row and passes it to bind. bind resolves the
 * five ids in a fixed order and fails at the first one that is absent. The ids image_select and
 * title_tv are also used by other bindings. Each lookup is scoped to rootView, so a shared id
 * matches only views inside this row.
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

public final class ItemAssetAccountSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountTypeIv;

  @NonNull
  public final ImageView cryptosAccountTypeIv;

  @NonNull
  public final TextView fundAccountTv;

  @NonNull
  public final ImageView imageSelect;

  @NonNull
  public final TextView titleTv;

  private ItemAssetAccountSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountTypeIv, @NonNull ImageView cryptosAccountTypeIv,
      @NonNull TextView fundAccountTv, @NonNull ImageView imageSelect, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.accountTypeIv = accountTypeIv;
    this.cryptosAccountTypeIv = cryptosAccountTypeIv;
    this.fundAccountTv = fundAccountTv;
    this.imageSelect = imageSelect;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssetAccountSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached row. This is the same as passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssetAccountSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params at this point. It is added to only when
    // attachToParent is true, which also requires a non-null parent.
    View root = inflater.inflate(R.layout.item_asset_account_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssetAccountSwitchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.account_type_iv;
      // Lookups run in the order the ids are listed here. If several views are missing, only the
      // first is reported, for example account_type_iv before title_tv.
      TextView accountTypeIv = ViewBindings.findChildViewById(rootView, id);
      if (accountTypeIv == null) {
        break missingId;
      }

      id = R.id.cryptos_account_type_iv;
      ImageView cryptosAccountTypeIv = ViewBindings.findChildViewById(rootView, id);
      if (cryptosAccountTypeIv == null) {
        break missingId;
      }

      id = R.id.fund_account_tv;
      TextView fundAccountTv = ViewBindings.findChildViewById(rootView, id);
      if (fundAccountTv == null) {
        break missingId;
      }

      id = R.id.image_select;
      ImageView imageSelect = ViewBindings.findChildViewById(rootView, id);
      if (imageSelect == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed. Otherwise a ClassCastException
      // is thrown instead of the missing-view error.
      return new ItemAssetAccountSwitchBinding((LinearLayout) rootView, accountTypeIv,
          cryptosAccountTypeIv, fundAccountTv, imageSelect, titleTv);
    }
    // The string local has the same spelling as the block label. Labels and variables live in
    // separate namespaces, so the two do not conflict.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
