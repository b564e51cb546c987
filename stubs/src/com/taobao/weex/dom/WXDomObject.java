// Stand-in for Weex's DOM node of a component (the app only passes it on).
package com.taobao.weex.dom;

public class WXDomObject {
}
