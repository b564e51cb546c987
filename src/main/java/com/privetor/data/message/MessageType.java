/*
 * Describes one kind of message: its keys and label, string maps for the list and the
 * notification, click events for both, view settings, and a template-driven formatter.
 * convertMSGContent lines a rendered message up against its template and wraps each filled-in
 * placeholder value in an orange font tag, except the placeholders listed in ignoreColor. The
 * nested Params, Event and ViewConfig types are plain holders attached through setters, and
 * nothing is validated, so any of them may be null.
 */
package com.privetor.data.message;

import com.privetor.util.CommonUtils;

import java.util.Arrays;
import java.util.Map;

public class MessageType {


    private String key;
    private String label;
    private String extra;


    //message type具体信息
    private Params params;

    //列表点击事件
    private Event listEvent;

    //通知栏点击事件
    private Event notifyEvent;

    /**
     * When unset, the getter returns null, not a ViewConfig with its defaults.
     */
    private ViewConfig viewConfig;

    // 模板中不加亮的占位符下标，需已排序
    private int[] ignoreColor;


    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public Event getListEvent() {
        return listEvent;
    }

    public void setListEvent(Event listEvent) {
        this.listEvent = listEvent;
    }

    public Event getNotifyEvent() {
        return notifyEvent;
    }

    public void setNotifyEvent(Event notifyEvent) {
        this.notifyEvent = notifyEvent;
    }

    public ViewConfig getViewConfig() {
        return viewConfig;
    }

    public void setViewConfig(ViewConfig viewConfig) {
        this.viewConfig = viewConfig;
    }

    /**
     * Stored as given, so it must already be in ascending order for the binary search in
     * convertMSGContent. Indices count placeholders from zero, after adjacent pairs in the
     * template are merged.
     */
    public void setIgnoreColor(int[] ignoreColor) {
        this.ignoreColor = ignoreColor;
    }


    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Another key that names this type too. */
    public String getExtra() {
        return extra;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    @Override
    public String toString() {
        return "MessageType{" +
                "key='" + key + '\'' +
                ", a='" + label + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }


    /**
     * Rebuilds the message from the template's literal text, taking each value from originContent
     * as the text between the literal before its placeholder and the literal after it. Example:
     * template "Order %s shipped %s" and content "Order 123 shipped today" split into "Order ", "
     * shipped " and "". The first value spans characters 6 to 9, "123". The last runs from 18 to
     * the end because its trailing literal is empty.
     */
    public String convertMSGContent(String msgTemplate, String originContent) {
        if (msgTemplate == null) {
            return originContent;
        }
        if (CommonUtils.isBlank(msgTemplate)) {
            return originContent;
        }

        // 如: "%s fasf %s safas %s "
        msgTemplate = msgTemplate.replaceAll("(%s){2}", "%s");
        // The -1 limit keeps a trailing empty string when the template ends in a placeholder. The
        // loop needs that empty last literal to run the final value to the end of the content.
        String[] msgPattens = msgTemplate.split("%s", -1);

        if (msgPattens.length == 0) {
            return originContent;
        }

        // end carries over between iterations, so each search starts after the previous value and
        // matches stay in order when a literal repeats.
        int start = 0;
        int end = 0;

        StringBuilder convertContent = new StringBuilder(msgPattens[0]);

        int len = msgPattens.length;
        // Iteration i fills placeholder i-1. Once the template is non-blank, a null originContent
        // throws NullPointerException at the first indexOf.
        for (int i = 1; i < len; i++) {

            int patternIndex = i - 1;

            String preSplit = msgPattens[patternIndex];
            String nextPattern = msgPattens[i];

            start = originContent.indexOf(preSplit, end);
            end = originContent.indexOf(nextPattern, start + preSplit.length());

            if (i == (len - 1) && "".equals(nextPattern)) {
                end = originContent.length();
            }

            // If either literal is missing, both the value and its following literal are dropped.
            // When end is -1, the next search starts again from the beginning of the content.
            if (start > -1 && end > -1) {
                String realContent = originContent.substring(start + preSplit.length(), end);

                if (ignoreColor != null && Arrays.binarySearch(ignoreColor, patternIndex) >= 0) { // 不加亮
                    convertContent.append(realContent);
                } else {
                    convertContent.append("<font color=\"#FF6600\">");
                    convertContent.append(realContent);
                    convertContent.append("</font>");
                }

                convertContent.append(nextPattern);
            }

        }

        return convertContent.toString();
    }

    public static class Params {

        private Map<String, String> list;
        private Map<String, String> notify;

        public Map<String, String> getList() {
            return list;
        }

        public void setList(Map<String, String> list) {
            this.list = list;
        }

        public Map<String, String> getNotify() {
            return notify;
        }

        public void setNotify(Map<String, String> notify) {
            this.notify = notify;
        }
    }


    public static class Event {
        private String key;
        private String value;
        private String name;
        private String umeng;

        public String getUmeng() {
            return umeng;
        }

        public void setUmeng(String umeng) {
            this.umeng = umeng;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * With normal construction the defaults are a fixed read-more caption, showReadMore true, and
     * divider and image off.
     */
    public static class ViewConfig {

        private String readMore = "阅读全文";
        private boolean showDivider = false;
        private boolean showImg = false;
        private boolean showReadMore = true;

        public boolean isShowReadMore() {
            return showReadMore;
        }

        public void setShowReadMore(boolean showReadMore) {
            this.showReadMore = showReadMore;
        }

        public String getReadMore() {
            return readMore;
        }

        public void setReadMore(String readMore) {
            this.readMore = readMore;
        }

        public boolean isShowDivider() {
            return showDivider;
        }

        public void setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
        }

        public boolean isShowImg() {
            return showImg;
        }

        public void setShowImg(boolean showImg) {
            this.showImg = showImg;
        }
    }
}
