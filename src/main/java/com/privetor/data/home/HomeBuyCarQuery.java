/*
 * Home-page model for the car-buying block: HomeButton entries, a link string, and a bar of
 * rotating titles (HomeFlipper). hasData reports no data only when the buttons and the bar both
 * have nothing, and otherwise defers to HomeBaseModel. HomeFlipper is both data and click handler.
 * A click turns its link into a route, records the attached event if there is one, and routes with
 * its login flag.
 */
package com.privetor.data.home;

import com.privetor.util.CommonUtils;

import android.content.Context;
import android.view.View;

import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.LoginRouteKt;

import java.util.List;

public class HomeBuyCarQuery extends HomeBaseModel {
    private List<HomeButton> buttons;
    private String coupon_activity_link;
    private HomeFlipper propaganda_bar;

    public String getCoupon_activity_link() {
        return coupon_activity_link;
    }

    public void setCoupon_activity_link(String coupon_activity_link) {
        this.coupon_activity_link = coupon_activity_link;
    }

    public List<HomeButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<HomeButton> buttons) {
        this.buttons = buttons;
    }

    public HomeFlipper getPropaganda_bar() {
        return propaganda_bar;
    }

    public void setPropaganda_bar(HomeFlipper propaganda_bar) {
        this.propaganda_bar = propaganda_bar;
    }

    @Override
    public boolean hasData() {
        // Example: no buttons and a bar with one title still reaches super. No buttons and a bar
        // with no titles gives false.
        if ((buttons == null || buttons.size() <= 0) && (propaganda_bar == null || !propaganda_bar.hasData())) return false;
        return super.hasData();
    }

    /**
     * Titles, a link, a login flag and an optional event for one bar. hasData needs at least one
     * title.
     */
    public static class HomeFlipper implements IHomeButton,IHomeData {
        private List<String> title;
        protected String link;
        private boolean need_login;
        private HomeZhugeEvent event;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public List<String> getTitle() {
            return title;
        }

        public void setTitle(List<String> title) {
            this.title = title;
        }

        @Override public boolean hasData() {
            return title != null && title.size() > 0;
        }

        @Override public void onClick(View v) {
            // Returns without routing when the view or its context is null or the link is empty.
            // The event name, or null when there is no event, goes to routeWithLogin together with
            // need_login.
            if (v == null) return;
            final Context context = v.getContext();
            if (context == null) return;
            if (CommonUtils.isEmpty(link)) return;
            RouteBuilder linkResolver = RouteBuilder.Companion.from(context).url(link);
            String event = null;
            // Tracking runs before routing, once per click.
            if (this.event != null) {
                event = this.event.getEvent();
                this.event.oneZhugeTrack();
            }
            LoginRouteKt.routeWithLogin(linkResolver, need_login, event);
        }
    }
}
