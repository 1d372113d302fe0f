/*
 * Binds the item_broker layout, which is inflated directly into a caller-supplied parent instead
 * of into a new root. The caller provides parent, inflate adds the layout's views to it, and bind
 * then resolves the seven child ids against that same parent. As a result, the binding's root is
 * the parent itself. Unlike the other bindings, this one has no detached inflate overload, so a
 * parent is always required.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalor.stock.R;

public final class ItemBrokerBinding implements ViewBinding {
  /**
   * Typed as View because it holds whatever container was passed to inflate, not a view created
   * from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView brokerAskIdTv;

  @NonNull
  public final TextView brokerAskNameTv;

  @NonNull
  public final TextView brokerBidIdTv;

  @NonNull
  public final TextView brokerBidNameTv;

  @NonNull
  public final View centerHolder;

  @NonNull
  public final FrameLayout layoutBuy;

  @NonNull
  public final FrameLayout layoutSell;

  private ItemBrokerBinding(@NonNull View rootView, @NonNull TextView brokerAskIdTv,
      @NonNull TextView brokerAskNameTv, @NonNull TextView brokerBidIdTv,
      @NonNull TextView brokerBidNameTv, @NonNull View centerHolder,
      @NonNull FrameLayout layoutBuy, @NonNull FrameLayout layoutSell) {
    this.rootView = rootView;
    this.brokerAskIdTv = brokerAskIdTv;
    this.brokerAskNameTv = brokerAskNameTv;
    this.brokerBidIdTv = brokerBidIdTv;
    this.brokerBidNameTv = brokerBidNameTv;
    this.centerHolder = centerHolder;
    this.layoutBuy = layoutBuy;
    this.layoutSell = layoutSell;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrokerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected at once, because the layout cannot be inflated without a container
    // to receive its views.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to the given root. The layout's children end up in parent,
    // and parent is what bind searches.
    inflater.inflate(R.layout.item_broker, parent);
    // Binding against parent means getRoot() returns the caller's container. Removing the row
    // therefore means removing the views from that container.
    return bind(parent);
  }

  @NonNull
  public static ItemBrokerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // The seven ids are checked in order from broker_ask_id_tv to layout_sell. The first one not
      // found under rootView is the one named in the error.
      id = R.id.broker_ask_id_tv;
      TextView brokerAskIdTv = ViewBindings.findChildViewById(rootView, id);
      if (brokerAskIdTv == null) {
        break missingId;
      }

      id = R.id.broker_ask_name_tv;
      TextView brokerAskNameTv = ViewBindings.findChildViewById(rootView, id);
      if (brokerAskNameTv == null) {
        break missingId;
      }

      id = R.id.broker_bid_id_tv;
      TextView brokerBidIdTv = ViewBindings.findChildViewById(rootView, id);
      if (brokerBidIdTv == null) {
        break missingId;
      }

      id = R.id.broker_bid_name_tv;
      TextView brokerBidNameTv = ViewBindings.findChildViewById(rootView, id);
      if (brokerBidNameTv == null) {
        break missingId;
      }

      id = R.id.center_holder;
      View centerHolder = ViewBindings.findChildViewById(rootView, id);
      if (centerHolder == null) {
        break missingId;
      }

      id = R.id.layout_buy;
      FrameLayout layoutBuy = ViewBindings.findChildViewById(rootView, id);
      if (layoutBuy == null) {
        break missingId;
      }

      id = R.id.layout_sell;
      FrameLayout layoutSell = ViewBindings.findChildViewById(rootView, id);
      if (layoutSell == null) {
        break missingId;
      }

      // No cast is needed here, because the root is kept as a plain View.
      return new ItemBrokerBinding(rootView, brokerAskIdTv, brokerAskNameTv, brokerBidIdTv,
          brokerBidNameTv, centerHolder, layoutBuy, layoutSell);
    }
    // The failed id is resolved to its resource name so the message identifies which view in the
    // layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
