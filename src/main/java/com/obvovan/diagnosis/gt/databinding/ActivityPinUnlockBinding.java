/*
 * Holds typed references to the views of the activity_pin_unlock layout: two groups of prompt
 * text, input field and OK/cancel buttons, one named for verification and one for setting a PIN
 * with a repeat field. It also holds the bindable PINViewModel that drives them. The static
 * factories inflate R.layout.activity_pin_unlock or bind an existing view through ViewDataBinding.
 * The overloads without a component argument use DataBindingUtil.getDefaultComponent(). The
 * subclass implements setPinUnlock to store the model in mPinUnlock, which getPinUnlock returns.
 */
package com.obvovan.diagnosis.gt.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.viewmodel.pin.PINViewModel;

/**
 * Abstract because the logic that reads PINViewModel and updates these views lives in a subclass
 * that the factories return.
 */
public abstract class ActivityPinUnlockBinding extends ViewDataBinding {
  @NonNull
  public final EditText setPinAgainEditText;

  @NonNull
  public final TextView setPinAgainText;

  @NonNull
  public final Button setPinCancelButton;

  @NonNull
  public final EditText setPinEditText;

  @NonNull
  public final Button setPinOkButton;

  @NonNull
  public final TextView setPinText;

  @NonNull
  public final Button verificationPinCancelButton;

  @NonNull
  public final EditText verificationPinEditText;

  @NonNull
  public final Button verificationPinOkButton;

  @NonNull
  public final TextView verificationPinText;

  /**
   * Backing field of the bindable pinUnlock property. It stays null until setPinUnlock is called.
   */
  @Bindable
  protected PINViewModel mPinUnlock;

  /**
   * The ten views arrive in a fixed order that the subclass constructor must match; each one is
   * stored in a final field. _localFieldCount tells the base class how many observed objects to
   * track.
   */
  protected ActivityPinUnlockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText setPinAgainEditText, TextView setPinAgainText, Button setPinCancelButton,
      EditText setPinEditText, Button setPinOkButton, TextView setPinText,
      Button verificationPinCancelButton, EditText verificationPinEditText,
      Button verificationPinOkButton, TextView verificationPinText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.setPinAgainEditText = setPinAgainEditText;
    this.setPinAgainText = setPinAgainText;
    this.setPinCancelButton = setPinCancelButton;
    this.setPinEditText = setPinEditText;
    this.setPinOkButton = setPinOkButton;
    this.setPinText = setPinText;
    this.verificationPinCancelButton = verificationPinCancelButton;
    this.verificationPinEditText = verificationPinEditText;
    this.verificationPinOkButton = verificationPinOkButton;
    this.verificationPinText = verificationPinText;
  }

  /**
   * The implementation also observes the model, so later changes to its properties are applied to
   * the views.
   */
  public abstract void setPinUnlock(@Nullable PINViewModel pinUnlock);

  @Nullable
  public PINViewModel getPinUnlock() {
    return mPinUnlock;
  }

  @NonNull
  public static ActivityPinUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPinUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When root is given it supplies layout parameters, and attachToRoot decides whether the
    // inflated layout is also added to it.
    return ViewDataBinding.<ActivityPinUnlockBinding>inflateInternal(inflater, R.layout.activity_pin_unlock, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityPinUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPinUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and no attachment, so the caller must add the returned root view to
    // a hierarchy.
    return ViewDataBinding.<ActivityPinUnlockBinding>inflateInternal(inflater, R.layout.activity_pin_unlock, null, false, bindingComponent);
  }

  /**
   * Use this for a view already inflated from activity_pin_unlock, instead of inflating a second
   * copy.
   */
  @NonNull
  public static ActivityPinUnlockBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPinUnlockBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The base lookup is keyed by the layout id, and its result is cast to this class.
    return (ActivityPinUnlockBinding)bind(bindingComponent, view, R.layout.activity_pin_unlock);
  }
}
