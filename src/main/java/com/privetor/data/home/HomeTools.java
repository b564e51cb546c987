/*
 * Home-page model for a tools grid: a list of Tool entries, each with a title, a background image,
 * a link, a tracking event and a login flag. hasData needs at least one Tool and then defers to
 * HomeBaseModel. Tool only holds values, and nothing here opens its link.
 */
package com.privetor.data.home;

import java.util.List;

public class HomeTools extends HomeBaseModel {

    private List<Tool> buttons;

    public List<Tool> getButtons() {
        return buttons;
    }

    public void setButtons(List<Tool> buttons) {
        this.buttons = buttons;
    }

    /**
     * Plain holder filled through its setters; each getter returns its field as stored.
     */
    public static class Tool {
        private String title;
        private String background_img;
        private String link;
        private HomeZhugeEvent event;
        private boolean need_login;

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public void setEvent(HomeZhugeEvent event) {
            this.event = event;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBackground_img() {
            return background_img;
        }

        public void setBackground_img(String background_img) {
            this.background_img = background_img;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }
    }

    @Override public boolean hasData() {
        // A null or empty list makes hasData false whatever super would return.
        boolean hasButton = buttons != null && buttons.size() > 0;
        if (!hasButton) return false;
        return super.hasData();
    }
}
