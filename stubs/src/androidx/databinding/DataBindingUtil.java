// Stand-in for androidx.databinding.DataBindingUtil (databinding-runtime, not served): sets an activity's
// layout and binds it through the app's generated mapper (<package>.DataBinderMapperImpl).
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static MergedDataBinderMapper sMapper;

    private static synchronized DataBinderMapper mapper(android.content.Context context) {
        if (sMapper == null) {
            sMapper = new MergedDataBinderMapper();
            try {
                Class<?> appMapper = Class.forName(context.getPackageName() + ".DataBinderMapperImpl");
                sMapper.addMapper((DataBinderMapper) appMapper.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No data binding mapper for " + context.getPackageName(), e);
            }
        }
        return sMapper;
    }

    /** Sets {@code layoutId} as the activity's content and returns its binding, or null if the layout has none. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int childCount = content.getChildCount();
        if (childCount == 1) {
            return (T) bind(content.getChildAt(0), layoutId);
        }
        View[] children = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            children[i] = content.getChildAt(i);
        }
        // The library passes its default DataBindingComponent here, the one set with
        // setDefaultComponent; this stub always passes null, here and in bind.
        return (T) mapper(activity).getDataBinder(null, children, layoutId);
    }

    private static ViewDataBinding bind(View root, int layoutId) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return existing;
        }
        return mapper(root.getContext()).getDataBinder(null, root, layoutId);
    }
}
