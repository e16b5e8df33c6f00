/*
 * Maps layout resource ids and view tags to binding objects for four activity layouts. getLayoutId
 * turns a root-view tag into a layout resource id. getDataBinder turns a resource id into a local
 * constant from 1 to 4, checks the view's tag against the expected string, and builds the matching
 * BindingImpl. convertBrIdToString maps BR ids back to property names, and collectDependencies
 * supplies the library's base adapters mapper. All tables are filled once in static initializers
 * and only read afterwards.
 */
package com.obvovan.diagnosis.gt;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.obvovan.diagnosis.gt.databinding.ActivityFunctionSelectBindingImpl;
import com.obvovan.diagnosis.gt.databinding.ActivityPinUnlockBindingImpl;
import com.obvovan.diagnosis.gt.databinding.ActivityPreDownloadBindingImpl;
import com.obvovan.diagnosis.gt.databinding.ActivityUserLoginBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYFUNCTIONSELECT = 1;

  private static final int LAYOUT_ACTIVITYPINUNLOCK = 2;

  private static final int LAYOUT_ACTIVITYPREDOWNLOAD = 3;

  private static final int LAYOUT_ACTIVITYUSERLOGIN = 4;

  /**
   * Capacity 4 matches the four layouts registered below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_function_select, LAYOUT_ACTIVITYFUNCTIONSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pin_unlock, LAYOUT_ACTIVITYPINUNLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pre_download, LAYOUT_ACTIVITYPREDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_login, LAYOUT_ACTIVITYUSERLOGIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For a layout id that is not registered, the lookup yields 0, the block is skipped and null
    // is returned.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a registered layout with an untagged root view
      // throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYFUNCTIONSELECT: {
          // Only the exact tag with the "_0" suffix is accepted. Any other tag, such as another
          // layout's tag, throws IllegalArgumentException rather than returning null.
          if ("layout/activity_function_select_0".equals(tag)) {
            return new ActivityFunctionSelectBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_function_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPINUNLOCK: {
          if ("layout/activity_pin_unlock_0".equals(tag)) {
            return new ActivityPinUnlockBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pin_unlock is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPREDOWNLOAD: {
          if ("layout/activity_pre_download_0".equals(tag)) {
            return new ActivityPreDownloadBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pre_download is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERLOGIN: {
          if ("layout/activity_user_login_0".equals(tag)) {
            return new ActivityUserLoginBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_login is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unregistered ids, because every constant from 1 to 4 either returns a
    // binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup or tag access.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. No binding is built here, so every call that does
      // not throw returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns the same 0 sentinel as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing only happens when the tag is present. An unknown tag gives 0, for example
    // "layout/other_0".
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Returns null for any id outside 0 to 19, since only those keys are stored.
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The single dependency is the mapper in the library's baseAdapters package, returned in a new
    // list on each call.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Capacity 20 covers BR ids 0 through 19.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "allContentDownload");
      sKeys.put(2, "click");
      sKeys.put(3, "downloadCompleted");
      sKeys.put(4, "downloadEnabled");
      sKeys.put(5, "downloading");
      sKeys.put(6, "functionSelect");
      sKeys.put(7, "logged");
      sKeys.put(8, "passwordClickable");
      sKeys.put(9, "pinUnlock");
      sKeys.put(10, "preDownload");
      sKeys.put(11, "progress");
      sKeys.put(12, "progressLeftValue");
      sKeys.put(13, "recommendContentsCanDownload");
      sKeys.put(14, "selectDevice");
      sKeys.put(15, "title");
      sKeys.put(16, "typePIN");
      sKeys.put(17, "userLogin");
      sKeys.put(18, "userName");
      sKeys.put(19, "verificationClickable");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same "_0"-suffixed tag strings that getDataBinder compares against.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_function_select_0", R.layout.activity_function_select);
      sKeys.put("layout/activity_pin_unlock_0", R.layout.activity_pin_unlock);
      sKeys.put("layout/activity_pre_download_0", R.layout.activity_pre_download);
      sKeys.put("layout/activity_user_login_0", R.layout.activity_user_login);
    }
  }
}
