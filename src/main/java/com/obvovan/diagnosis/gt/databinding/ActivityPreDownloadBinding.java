/*
 * Holds typed references to the fifteen views of the activity_pre_download layout and the bindable
 * PreDownloadViewModel. The views include two content checkboxes with their layouts, download,
 * stop, cancel and completed buttons each in its layout, a progress bar and text views. The static
 * factories inflate R.layout.activity_pre_download or bind an existing view through
 * ViewDataBinding, and the overloads without a component argument use
 * DataBindingUtil.getDefaultComponent(). A subclass implements setPreDownload to store the model
 * in mPreDownload, which getPreDownload returns.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.viewmodel.preload.PreDownloadViewModel;

/**
 * Abstract: pushing PreDownloadViewModel values into these views is left to the subclass that
 * implements setPreDownload.
 */
public abstract class ActivityPreDownloadBinding extends ViewDataBinding {
  @NonNull
  public final TextView accordingTextId;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final LinearLayout cancelButtonLayout;

  @NonNull
  public final CheckBox checkAllContentsDownload;

  @NonNull
  public final CheckBox checkRecommendContentsDownload;

  @NonNull
  public final Button completedButton;

  @NonNull
  public final LinearLayout downloadAllContentsLayout;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final LinearLayout downloadButtonLayout;

  @NonNull
  public final LinearLayout downloadProgressLayout;

  @NonNull
  public final LinearLayout downloadRecommendContentsLayout;

  @NonNull
  public final ProgressBar preloadProgressBar;

  @NonNull
  public final TextView progressLeftText;

  @NonNull
  public final Button stopButton;

  @NonNull
  public final LinearLayout stopButtonLayout;

  /**
   * Backing field of the bindable preDownload property. It is null until setPreDownload is called,
   * and getPreDownload returns it as stored.
   */
  @Bindable
  protected PreDownloadViewModel mPreDownload;

  /**
   * The fifteen views arrive in alphabetical order of field name, and a subclass must pass them in
   * exactly that order. _localFieldCount tells the base class how many observed objects to track.
   * Each reference is final once assigned.
   */
  protected ActivityPreDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accordingTextId, Button cancelButton, LinearLayout cancelButtonLayout,
      CheckBox checkAllContentsDownload, CheckBox checkRecommendContentsDownload,
      Button completedButton, LinearLayout downloadAllContentsLayout, Button downloadButton,
      LinearLayout downloadButtonLayout, LinearLayout downloadProgressLayout,
      LinearLayout downloadRecommendContentsLayout, ProgressBar preloadProgressBar,
      TextView progressLeftText, Button stopButton, LinearLayout stopButtonLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accordingTextId = accordingTextId;
    this.cancelButton = cancelButton;
    this.cancelButtonLayout = cancelButtonLayout;
    this.checkAllContentsDownload = checkAllContentsDownload;
    this.checkRecommendContentsDownload = checkRecommendContentsDownload;
    this.completedButton = completedButton;
    this.downloadAllContentsLayout = downloadAllContentsLayout;
    this.downloadButton = downloadButton;
    this.downloadButtonLayout = downloadButtonLayout;
    this.downloadProgressLayout = downloadProgressLayout;
    this.downloadRecommendContentsLayout = downloadRecommendContentsLayout;
    this.preloadProgressBar = preloadProgressBar;
    this.progressLeftText = progressLeftText;
    this.stopButton = stopButton;
    this.stopButtonLayout = stopButtonLayout;
  }

  /**
   * Abstract, so the binding's response to a new model, including any observation of it, is
   * defined by the implementing subclass.
   */
  public abstract void setPreDownload(@Nullable PreDownloadViewModel preDownload);

  @Nullable
  public PreDownloadViewModel getPreDownload() {
    return mPreDownload;
  }

  @NonNull
  public static ActivityPreDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPreDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When root is given it supplies layout parameters, and attachToRoot decides whether the new
    // layout is also added to it. The component argument is handed to the base inflation
    // unchanged.
    return ViewDataBinding.<ActivityPreDownloadBinding>inflateInternal(inflater, R.layout.activity_pre_download, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityPreDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPreDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<ActivityPreDownloadBinding>inflateInternal(inflater, R.layout.activity_pre_download, null, false, bindingComponent);
  }

  /**
   * Binds a view already inflated from activity_pre_download, for example by setContentView,
   * instead of inflating a new copy.
   */
  @NonNull
  public static ActivityPreDownloadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPreDownloadBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The base lookup is keyed by the layout id, and its result is cast to this class.
    return (ActivityPreDownloadBinding)bind(bindingComponent, view, R.layout.activity_pre_download);
  }
}
