/*
 * Holds one row of a discover list, which is either a post or a carousel of ads; getItemType tells
 * the two apart by whether adsInfo has entries. A post row carries text, author, counts and cover
 * images, both as one cover_image and as a coverImageFormat list. videoInfo adds car type, prices,
 * place, description and picture links. uuid, head_img, visit_count, comment_count and
 * VideoInfo.cityName can be changed after parsing.
 */
package com.privetor.data.topic;

import java.io.Serializable;
import java.util.List;

/**
 * A post or car video of the discover lists.
 */
public class VideoListBean implements Serializable {
    private String uuid;
    private String type;
    private String title;
    private String short_content;
    private String author;
    private String head_img;
    private String category_name;
    private String post_time;
    private String visit_count;
    private String comment_count;
    private String cover_image;
    /**
     * Each entry pairs an image address with its extension, so a row can show several covers and
     * mark each by type.
     */
    private List<ImageFormat> coverImageFormat;
    private String yourcheSubTitle;
    private String video_id;
    private String video_url;
    private String bind_child_identify;
    /**
     * owner reads false when the reply omits it.
     */
    private boolean owner;
    private VideoInfo videoInfo;
    /**
     * adsInfo is null when the reply has none, and getItemType depends only on this field.
     */
    private List<TopicListBean.AdsInfoBean> adsInfo;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getShort_content() {
        return short_content;
    }

    public String getAuthor() {
        return author;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getVisit_count() {
        return visit_count;
    }

    public void setVisit_count(String visit_count) {
        this.visit_count = visit_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getCover_image() {
        return cover_image;
    }

    public List<ImageFormat> getCoverImageFormat() {
        return coverImageFormat;
    }

    public String getYourcheSubTitle() {
        return yourcheSubTitle;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getBind_child_identify() {
        return bind_child_identify;
    }

    public boolean isOwner() {
        return owner;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * 列表行类型：带广告位（adsInfo）的一行是轮播广告（1），其余是帖子（0）
     */
    public int getItemType() {
        // A null or empty adsInfo gives 0 and any entry gives 1: a row with two ads returns 1, a
        // row whose adsInfo is [] returns 0. The null check comes first so isEmpty is never called
        // on null.
        return adsInfo != null && !adsInfo.isEmpty() ? 1 : 0;
    }

    public List<TopicListBean.AdsInfoBean> getAdsInfo() {
        return adsInfo;
    }

    /**
     * Car and picture details of a video row; every field is a string and only cityName can be set
     * after parsing.
     */
    public static class VideoInfo implements Serializable {
        private String carType;
        private String price;
        private String modelPrice;
        private String modelName;
        private String cityName;
        private String distName;
        private String desc;
        private String picLink;
        private String picThumbnailLink;
        private String imgReport;
        private String orderReport;
        /**
         * width and height are strings, so they must be parsed before being used as sizes.
         */
        private String width;
        private String height;

        public String getCarType() {
            return carType;
        }

        public String getPrice() {
            return price;
        }

        public String getModelPrice() {
            return modelPrice;
        }

        public String getModelName() {
            return modelName;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getDistName() {
            return distName;
        }

        public String getDesc() {
            return desc;
        }

        public String getPicLink() {
            return picLink;
        }

        public String getPicThumbnailLink() {
            return picThumbnailLink;
        }

        public String getImgReport() {
            return imgReport;
        }

        public String getOrderReport() {
            return orderReport;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }
    }

    public static class ShareInfo implements Serializable {
        private String title;
    }

    /**
     * 列表封面的一张图：地址与扩展名（gif 显示动图角标，mp4 为视频）
     */
    public static class ImageFormat implements Serializable {
        private String image;
        private String ext;

        public String getImage() {
            return image;
        }

        public String getExt() {
            return ext;
        }
    }
}
