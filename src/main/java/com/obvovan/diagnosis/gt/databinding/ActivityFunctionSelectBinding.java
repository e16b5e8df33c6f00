/*
 * Holds typed references to the views of the activity_function_select layout and the bindable
 * TopViewModel that drives them, and offers static factories that build a binding. Each factory
 * ends in ViewDataBinding.inflateInternal or bind, keyed by R.layout.activity_function_select. The
 * overloads without a component argument pass DataBindingUtil.getDefaultComponent(). The subclass
 * implements setFunctionSelect, which stores the model in mFunctionSelect, and getFunctionSelect
 * reads it back.
 */
package com.obvovan.diagnosis.gt.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.ui.customview.CustomAdaptionTextView;
import com.obvovan.diagnosis.gt.ui.customview.CustomImageView;
import com.obvovan.diagnosis.gt.viewmodel.top.TopViewModel;

/**
 * Abstract because the rebinding logic that fills these views lives in a subclass; the static
 * factories below return that subclass typed as this class.
 */
public abstract class ActivityFunctionSelectBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout choicedevice;

  @NonNull
  public final RecyclerView functionRecyclerView;

  @NonNull
  public final CustomAdaptionTextView title;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final LinearLayout topActivity;

  @NonNull
  public final CustomImageView topDeviceIcon;

  @NonNull
  public final ImageView topInformation;

  @NonNull
  public final ImageView topScanQrCode;

  /**
   * Backing field of the bindable functionSelect property. It is null until setFunctionSelect
   * runs, and getFunctionSelect returns it as stored.
   */
  @Bindable
  protected TopViewModel mFunctionSelect;

  /**
   * _localFieldCount sets how many observed objects the base class tracks; the subclass passes 1,
   * for the single view model. Each view argument is stored in a final field, so its reference
   * stays fixed for the life of the binding.
   */
  protected ActivityFunctionSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout choicedevice, RecyclerView functionRecyclerView,
      CustomAdaptionTextView title, LinearLayout titleLayout, LinearLayout topActivity,
      CustomImageView topDeviceIcon, ImageView topInformation, ImageView topScanQrCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.choicedevice = choicedevice;
    this.functionRecyclerView = functionRecyclerView;
    this.title = title;
    this.titleLayout = titleLayout;
    this.topActivity = topActivity;
    this.topDeviceIcon = topDeviceIcon;
    this.topInformation = topInformation;
    this.topScanQrCode = topScanQrCode;
  }

  /**
   * The subclass implementation also subscribes to the model's property changes, so the views
   * follow later changes and not just the first value.
   */
  public abstract void setFunctionSelect(@Nullable TopViewModel functionSelect);

  @Nullable
  public TopViewModel getFunctionSelect() {
    return mFunctionSelect;
  }

  @NonNull
  public static ActivityFunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The parent-aware inflate overload ends here. When root is given it supplies layout parameters,
   * and attachToRoot decides whether the inflated layout is also added to it.
   */
  @Deprecated
  @NonNull
  public static ActivityFunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityFunctionSelectBinding>inflateInternal(inflater, R.layout.activity_function_select, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityFunctionSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes a null parent and false, so the layout is inflated detached and the caller must place
    // the root view itself.
    return ViewDataBinding.<ActivityFunctionSelectBinding>inflateInternal(inflater, R.layout.activity_function_select, null, false, bindingComponent);
  }

  /**
   * Use this for a view that was already inflated from activity_function_select, for example by
   * setContentView, rather than inflating a new one.
   */
  @NonNull
  public static ActivityFunctionSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityFunctionSelectBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The base lookup is keyed by the layout id, and its result is cast to this class.
    return (ActivityFunctionSelectBinding)bind(bindingComponent, view, R.layout.activity_function_select);
  }
}
