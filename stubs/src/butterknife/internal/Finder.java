// Stand-in for butterknife.internal.Finder (ButterKnife 8.4, not in the served 8.8.1): where the views of a
// binding are looked up, by kind of source.
package butterknife.internal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public enum Finder {
    VIEW {
        @Override
        public View findView(Object source, int id) {
            return ((View) source).findViewById(id);
        }
    },
    ACTIVITY {
        @Override
        public View findView(Object source, int id) {
            return ((Activity) source).findViewById(id);
        }
    },
    DIALOG {
        @Override
        public View findView(Object source, int id) {
            return ((Dialog) source).findViewById(id);
        }
    };

    public abstract View findView(Object source, int id);
}
