package com.privetor.data.support;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SupportInfo implements Serializable {
    private String banner;
    private String hot_service;
    private String tool_list;
    private String common_service;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getHot_service() {
        return hot_service;
    }

    public void setHot_service(String hot_service) {
        this.hot_service = hot_service;
    }

    public String getTool_list() {
        return tool_list;
    }

    public void setTool_list(String tool_list) {
        this.tool_list = tool_list;
    }

    public String getCommon_service() {
        return common_service;
    }

    public void setCommon_service(String common_service) {
        this.common_service = common_service;
    }

    public static class BannerInfo implements Serializable {
        private String mtnc_query_top;
        private String icon;
        private String name;
        private String desc;
        private String id;
        private String link;
        private String android_event_id;
        private String title;
        private String protocol;
        private boolean need_login;
        private String your_che;
        private String eval_price_middle;
        private String sale_car_top;
        private String accurate_pricing_top;

        public String getMtnc_query_top() {
            return mtnc_query_top;
        }

        public void setMtnc_query_top(String mtnc_query_top) {
            this.mtnc_query_top = mtnc_query_top;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getAndroid_event_id() {
            return android_event_id;
        }

        public void setAndroid_event_id(String android_event_id) {
            this.android_event_id = android_event_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }

        public String getYour_che() {
            return your_che;
        }

        public void setYour_che(String your_che) {
            this.your_che = your_che;
        }

        public String getEval_price_middle() {
            return eval_price_middle;
        }

        public void setEval_price_middle(String eval_price_middle) {
            this.eval_price_middle = eval_price_middle;
        }

        public String getSale_car_top() {
            return sale_car_top;
        }

        public void setSale_car_top(String sale_car_top) {
            this.sale_car_top = sale_car_top;
        }

        public String getAccurate_pricing_top() {
            return accurate_pricing_top;
        }

        public void setAccurate_pricing_top(String accurate_pricing_top) {
            this.accurate_pricing_top = accurate_pricing_top;
        }
    }

    public static class CommonServiceList implements Serializable {
        private String name;
        private String desc;
        private String icon;
        private String link;
        private String service_name;
        private String service_list;
        private String title;
        private String image;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getService_name() {
            return service_name;
        }

        public void setService_name(String service_name) {
            this.service_name = service_name;
        }

        public String getService_list() {
            return service_list;
        }

        public void setService_list(String service_list) {
            this.service_list = service_list;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    public static class HotServiceList implements Serializable {
    }

    public static class ToolInfo implements Serializable {
        private String icon;
        private String name;
        private String desc;
        private String id;
        private String link;
        private String android_event_id;
        private String title;
        private String protocol;
        private boolean need_login;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getAndroid_event_id() {
            return android_event_id;
        }

        public void setAndroid_event_id(String android_event_id) {
            this.android_event_id = android_event_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public boolean isNeed_login() {
            return need_login;
        }

        public void setNeed_login(boolean need_login) {
            this.need_login = need_login;
        }
    }
}
