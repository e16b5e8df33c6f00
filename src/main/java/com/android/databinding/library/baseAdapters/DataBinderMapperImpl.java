package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Mapper of the data binding adapters library module. The module has no layouts, so it binds
 * nothing; it only names the BR ids it shares with the app.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Names of the ids in BR, indexed by id.
   */
  private static final String[] BR_NAMES = {"_all", "allContentDownload", "click",
      "downloadCompleted", "downloadEnabled", "downloading", "functionSelect", "logged",
      "passwordClickable", "pinUnlock", "preDownload", "progress", "progressLeftValue",
      "recommendContentsCanDownload", "selectDevice", "title", "typePIN", "userLogin", "userName",
      "verificationClickable"};

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Null tells the merged mapper to ask the next mapper.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 means "unknown layout", the same answer the merged mapper gives when no mapper knows the
    // tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Ids below BR._all or at or past the array's length give null. BR_NAMES[2] is "click".
    return id >= BR._all && id < BR_NAMES.length ? BR_NAMES[id] : null;
  }
}
