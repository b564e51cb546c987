// Stand-in for Umeng push's message entity (the fields the app reads).
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public Map<String, String> extra;
}
