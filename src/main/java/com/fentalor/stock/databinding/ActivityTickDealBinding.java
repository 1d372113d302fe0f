/*
 * Holds the views of activity_tick_deal, looked up by id: the back button, a radio group with tick
 * and deal buttons, and a view pager. It also holds two nullable slots, a view model and a
 * lifecycle owner, which callers set and read; nothing here applies them to the views. inflate
 * always inflates detached, adds the root to the parent only when asked, and then hands it to
 * bind. bind requires every view to exist and the root to be a LinearLayout.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;

/**
 * Binding of activity_tick_deal, with the screen's view model and lifecycle owner as its data
 * variables.
 */
public final class ActivityTickDealBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rbTick;

  @NonNull
  public final RadioButton rbDeal;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Only stored and returned; no view in this class is updated from it.
   */
  @Nullable
  private ViewModel viewModel;

  @Nullable
  private LifecycleOwner lifecycleOwner;

  private ActivityTickDealBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton rbTick, @NonNull RadioButton rbDeal,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.radioGroup = radioGroup;
    this.rbTick = rbTick;
    this.rbDeal = rbDeal;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @Nullable
  public ViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable ViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Nullable
  public LifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }

  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner;
  }

  @NonNull
  public static ActivityTickDealBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the result is a free-standing view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTickDealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself. When attachToParent is true the root is added
    // explicitly, so parent must then be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_tick_deal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTickDealBinding bind(@NonNull View rootView) {
    ImageView ivBack = rootView.findViewById(R.id.iv_back);
    RadioGroup radioGroup = rootView.findViewById(R.id.radio_group);
    RadioButton rbTick = rootView.findViewById(R.id.rb_tick);
    RadioButton rbDeal = rootView.findViewById(R.id.rb_deal);
    ViewPager viewPager = rootView.findViewById(R.id.view_pager);
    // All five views are required. If any is missing, bind fails at once with the layout's
    // resource name rather than leaving a null field.
    if (ivBack == null || radioGroup == null || rbTick == null || rbDeal == null || viewPager == null) {
      throw new NullPointerException("Missing required view in "
          + rootView.getResources().getResourceName(R.layout.activity_tick_deal));
    }
    // The cast throws ClassCastException if the layout's root is not a LinearLayout.
    return new ActivityTickDealBinding((LinearLayout) rootView, ivBack, radioGroup, rbTick, rbDeal,
        viewPager);
  }
}
