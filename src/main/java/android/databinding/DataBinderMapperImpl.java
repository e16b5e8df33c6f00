/*
 * Builds one list of mappers and answers each lookup from it. The constructor seeds the list with
 * the app's mapper, and addMapper then walks that mapper's dependencies, and theirs, depth-first.
 * Each of the four lookups tries the mappers in list order and returns the first real answer.
 */
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapper the data binding compiler generates for the application: it merges the app's own
 * mapper with every mapper that mapper collects as a dependency, and asks each in turn.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * List order is query order, so the app's mapper, added first, wins over its dependencies when
   * both know a layout.
   */
  private final List<DataBinderMapper> mMappers = new ArrayList<DataBinderMapper>();

  DataBinderMapperImpl() {
    addMapper(new com.obvovan.diagnosis.gt.DataBinderMapperImpl());
  }

  private void addMapper(DataBinderMapper mapper) {
    for (DataBinderMapper existing : mMappers) {
      // Duplicates are matched by exact class, so a mapper reached through two dependencies is
      // kept once, and the recursion stops at a class already seen.
      if (existing.getClass() == mapper.getClass()) {
        return;
      }
    }
    // Added before its dependencies are walked, so a parent always precedes its children in the
    // list.
    mMappers.add(mapper);
    for (DataBinderMapper dependency : mapper.collectDependencies()) {
      addMapper(dependency);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    for (DataBinderMapper mapper : mMappers) {
      ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    for (DataBinderMapper mapper : mMappers) {
      ViewDataBinding result = mapper.getDataBinder(bindingComponent, views, layoutId);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    for (DataBinderMapper mapper : mMappers) {
      int result = mapper.getLayoutId(tag);
      // Here 0 means the mapper knows no layout for the tag, so the search goes on.
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    for (DataBinderMapper mapper : mMappers) {
      String result = mapper.convertBrIdToString(id);
      if (result != null) {
        return result;
      }
    }
    return null;
  }
}
