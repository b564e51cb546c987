/*
 * Home-screen button model that opens its link through the router on tap, recording its analytics
 * event and passing the need_login flag so the route can require login first.
 */
package com.privetor.data.home;

import android.content.Context;
import android.view.View;

import com.privetor.util.CommonUtils;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;

public class HomeButton extends HomeBaseButton {
    protected String icon;
    protected boolean need_login;
    /**
     * Optional. When present, its event name goes to the login route and its track call fires on
     * every tap that reaches routing.
     */
    protected HomeZhugeEvent event;
    /** Second line under the title; the server writes line breaks as the two characters \\n. */
    protected String sub_title;

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public boolean isNeed_login() {
        return need_login;
    }

    public void setNeed_login(boolean need_login) {
        this.need_login = need_login;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public HomeZhugeEvent getEvent() {
        return event;
    }

    public void setEvent(HomeZhugeEvent event) {
        this.event = event;
    }

    /**
     * Returns early, doing nothing, when the view or its context is null or when the inherited
     * link is blank. The event is tracked before routeWithLogin is called, with the builder
     * already pointed at the link.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Context context = v.getContext();
        if (context == null) {
            return;
        }
        if (CommonUtils.isBlank(link)) {
            return;
        }
        RouteBuilder b = RouteBuilder.Companion.with(context).url(link);
        String eventName = null;
        if (event != null) {
            eventName = event.getEvent();
            event.oneZhugeTrack();
        }
        LoginRouteKt.routeWithLogin(b, need_login, eventName);
    }

}
