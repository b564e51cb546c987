package com.privetor.data.home;

import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;

import java.io.Serializable;

/**
 * The analytics event a home entry reports when tapped: event name, property key and value, and
 * the event label passed on to the login flow.
 */
public class HomeZhugeEvent implements Serializable {
    private String event;
    private String name;
    private String key;
    private String value;

    public String getEvent() {
        return event;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * True when name, key and value are all set, so the event can be reported.
     */
    public boolean notNulll() {
        return CommonUtils.isNotEmpty(name) && CommonUtils.isNotEmpty(key) && CommonUtils.isNotEmpty(value);
    }

    /**
     * Reports the event once.
     */
    public void oneZhugeTrack() {
        AnalyticsTracker.reportKeyValueEvent(name, key, value);
    }
}
