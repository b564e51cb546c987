/*
 * A serializable model holds a popup dialog: title, body text, a link, a background and a content
 * image, an attached HomeZhugeEvent and a login flag. Each field has a plain getter and setter
 * with no logic of its own. The nested ImageBean pairs an image string with two float ratios.
 */
package com.privetor.data;

import com.privetor.data.home.HomeZhugeEvent;

import java.io.Serializable;

public class DialogInfo implements Serializable {
    /**
     * All object fields start as null until set, so callers must handle missing images, event or
     * text.
     */
    private String title;
    private String content;
    private String link;
    private ImageBean bg_image;
    private ImageBean content_image;
    private HomeZhugeEvent event;
    /**
     * need_login is an int flag that defaults to 0 when never set; this class assigns no meaning
     * to other values.
     */
    private int need_login;

    public int getNeed_login() {
        return need_login;
    }

    public void setNeed_login(int need_login) {
        this.need_login = need_login;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public ImageBean getBg_image() {
        return bg_image;
    }

    public void setBg_image(ImageBean bg_image) {
        this.bg_image = bg_image;
    }

    public ImageBean getContent_image() {
        return content_image;
    }

    public void setContent_image(ImageBean content_image) {
        this.content_image = content_image;
    }

    /**
     * ImageBean is static and Serializable so it can be written out together with the enclosing
     * DialogInfo. Its fields default to null or 0.
     */
    public static class ImageBean implements Serializable {
        private String image;
        private float width_rate;
        private float aspect_rate;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public float getWidth_rate() {
            return width_rate;
        }

        public void setWidth_rate(float width_rate) {
            this.width_rate = width_rate;
        }

        public float getAspect_rate() {
            return aspect_rate;
        }

        public void setAspect_rate(float aspect_rate) {
            this.aspect_rate = aspect_rate;
        }
    }
}
