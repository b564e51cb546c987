/*
 * Lets the data binding library resolve layouts and view tags to binding classes for this module,
 * where activity_booking_car is the only layout known. LAYOUT_IDS turns a resource id into a local
 * constant. getDataBinder then checks the root view's tag before creating
 * ActivityBookingCarBindingImpl. getLayoutId and convertBrIdToString are the reverse lookups, from
 * a tag to a layout id and from a BR id to its name. collectDependencies adds the library's
 * base-adapters mapper.
 */
package com.privetor.activity;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.privetor.activity.databinding.ActivityBookingCarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int BOOKING_CAR_LAYOUT_ID = 1;

  /**
   * SparseIntArray.get returns 0 for an unknown key, so local ids start at 1 and any value above 0
   * means the layout belongs here.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(1);

  static {
    LAYOUT_IDS.put(com.privetor.activity.R.layout.activity_booking_car, BOOKING_CAR_LAYOUT_ID);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout must carry its tag. A missing tag throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  BOOKING_CAR_LAYOUT_ID: {
          // Only the exact tag for the first layout variant is accepted. Any other tag on this
          // layout throws.
          if ("layout/activity_booking_car_0".equals(tag)) {
            return new ActivityBookingCarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_booking_car is invalid. Received: " + tag);
        }
      }
    }
    // Layouts that are not in LAYOUT_IDS get null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null. For a known layout, the first view's tag is still
    // required, but no case creates a binding, so the result is null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags map to 0, the same value as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id with no entry returns null from SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Holds two entries: id 0 maps to "_all" and id 1 maps to "onlineInfo".
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "onlineInfo");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      // This is the inverse of the tag check in getDataBinder, so the two tag strings must stay
      // identical.
      sKeys.put("layout/activity_booking_car_0", com.privetor.activity.R.layout.activity_booking_car);
    }
  }
}
