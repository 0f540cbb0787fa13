/*
 * Maps this module's five layout resources to their generated binding classes for Android data
 * binding. A static table turns each layout resource id into a local index from 1 to 5. The
 * single-view lookup then checks the root view's tag string and constructs the matching binding.
 * collectDependencies names the mappers of the two libraries this module depends on, so their
 * layouts can be resolved too.
 */
package com.sina.mail.list;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.sina.mail.list.binding.ActivitySlistEditBindingImpl;
import com.sina.mail.list.binding.ItemSlistListBindingImpl;
import com.sina.mail.list.binding.ItemSlistTitleBindingImpl;
import com.sina.mail.list.binding.SlistItemBinding;
import com.sina.mail.list.binding.SubjectItemBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps layout resource id to local index. SparseIntArray.get returns 0 for unknown keys, which
   * is why 0 is not used as an index.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(5);
  static {
        layoutIds.put(R.layout.activity_slist_edit, 1);
        layoutIds.put(R.layout.item_slist_list, 2);
        layoutIds.put(R.layout.item_slist_title, 3);
        layoutIds.put(R.layout.layout_slist_bottom, 4);
        layoutIds.put(R.layout.layout_slist_header, 5);
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout from another module gives 0 here, skips the block and reaches return null; an
    // unmapped id returns null rather than throwing.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is written into the inflated layout as a string such as layout/item_slist_list_0.
      // It must be present and match exactly, or the view is rejected as not being the layout the
      // id names.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_slist_edit_0".equals(tag)) {
            return new ActivitySlistEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_slist_edit is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/item_slist_list_0".equals(tag)) {
            return new ItemSlistListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_slist_list is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/item_slist_title_0".equals(tag)) {
            return new ItemSlistTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_slist_title is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/layout_slist_bottom_0".equals(tag)) {
            return new SubjectItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_slist_bottom is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/layout_slist_header_0".equals(tag)) {
            return new SlistItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_slist_header is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two dependency mappers added. The framework consults them for layout
    // ids this mapper does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.sina.lib.common.DataBinderMapperImpl());
    return result;
  }
}
