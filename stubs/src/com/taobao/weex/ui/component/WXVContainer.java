// Stand-in for Weex's container component: it builds its host view once from the instance's context; children
// go into the real view.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public abstract class WXVContainer<T extends ViewGroup> {
    private final WXSDKInstance instance;
    private T hostView;

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public Context getContext() {
        return instance != null ? instance.getContext() : null;
    }

    public T getHostView() {
        if (hostView == null) hostView = initComponentHostView(getContext());
        return hostView;
    }

    public ViewGroup getRealView() {
        return hostView;
    }

    public void destroy() {
        hostView = null;
    }
}
