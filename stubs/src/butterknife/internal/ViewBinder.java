// Stand-in for butterknife.internal.ViewBinder (ButterKnife 8.4, not in the served 8.8.1): the interface the
// generated *_ViewBinder classes implement.
package butterknife.internal;

import butterknife.Unbinder;

public interface ViewBinder<T> {
    Unbinder bind(Finder finder, T target, Object source);
}
