// Stand-in for Weex's engine registry: modules and components are registered by name (no JS engine here); a
// page's call of a module method and a page's element are served from what was registered.
package com.taobao.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXVContainer>> components = new HashMap<>();

    public static synchronized boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }

    public static synchronized boolean registerComponent(String type, Class<? extends WXVContainer> componentClass) {
        components.put(type, componentClass);
        return true;
    }

    /** A page calls module.method(args): a new module of the registered class, in the page's instance. */
    public static Object callModuleMethod(WXSDKInstance instance, String module, String method, Object... args) throws Exception {
        Class<? extends WXModule> moduleClass;
        synchronized (WXSDKEngine.class) {
            moduleClass = modules.get(module);
        }
        if (moduleClass == null) throw new IllegalArgumentException("no module " + module);
        WXModule target = moduleClass.getDeclaredConstructor().newInstance();
        target.mWXSDKInstance = instance;
        for (Method m : moduleClass.getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /** A page's element of this type: a component of the registered class, in the page's instance. */
    public static synchronized WXVContainer<?> createComponent(WXSDKInstance instance, String type) throws Exception {
        Class<? extends WXVContainer> componentClass = components.get(type);
        if (componentClass == null) throw new IllegalArgumentException("no component " + type);
        return componentClass.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                .newInstance(instance, new WXDomObject(), null);
    }
}
