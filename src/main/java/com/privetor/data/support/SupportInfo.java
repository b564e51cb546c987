/*
 * Groups the service home reply into four parts: a banner list, a single hot-service group, a tool
 * list and a list of common-service groups. A hot service carries its own link, while a common
 * service carries only an id. Every field is read-only after parsing and is left null when the
 * reply omits it.
 */
package com.privetor.data.support;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 * 汽车服务首页（util/service/index）：轮播、热门服务、工具箱与各组常用服务
 */
public class SupportInfo implements Serializable {
    private List<BannerInfo> banner;
    private HotServiceList hot_service;
    private List<ToolInfo> tool_list;
    private List<CommonServiceList> common_service;

    public List<BannerInfo> getBanner() {
        return banner;
    }

    public HotServiceList getHot_service() {
        return hot_service;
    }

    public List<ToolInfo> getTool_list() {
        return tool_list;
    }

    public List<CommonServiceList> getCommon_service() {
        return common_service;
    }

    /**
     * 一张轮播图：图片地址与点击打开的链接
     */
    public static class BannerInfo implements Serializable {
        /**
         * image has no getter, so toString is the only way to read it.
         */
        private String image;
        private String link;

        public String getLink() {
            return link;
        }

        /**
         * toString returns the image address rather than a description, so anything that prints or
         * string-converts a banner gets that address, or null when the reply has none.
         */
        @Override
        public String toString() {
            return image;
        }
    }

    /**
     * One titled group of hot services, unlike common_service, which is a list of such groups.
     */
    public static class HotServiceList implements Serializable {
        private String service_name;
        private List<HotServiceInfo> service_list;

        public String getService_name() {
            return service_name;
        }

        public List<HotServiceInfo> getService_list() {
            return service_list;
        }

        /**
         * A hot service keeps its own link, so it can be opened without any further lookup.
         */
        public static class HotServiceInfo implements Serializable {
            private String name;
            private String desc;
            private String icon;
            private String link;

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public String getIcon() {
                return icon;
            }

            public String getLink() {
                return link;
            }
        }
    }

    /**
     * 一组常用服务：组名与其中的服务（点击按 id 查询服务商家）
     */
    public static class CommonServiceList implements Serializable {
        private String service_name;
        private List<CommonServiceInfo> service_list;

        public String getService_name() {
            return service_name;
        }

        public List<CommonServiceInfo> getService_list() {
            return service_list;
        }

        public static class CommonServiceInfo implements Serializable {
            private String id;
            private String name;
            private String desc;
            private String icon;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public String getIcon() {
                return icon;
            }
        }
    }

    /**
     * 工具箱的一项：标题、图标、统计事件 id、打开的协议链接，是否需要登录
     */
    public static class ToolInfo implements Serializable {
        private String title;
        private String image;
        /**
         * android_event_id is sent per tool, so each tool can name its own event.
         */
        private String android_event_id;
        private String protocol;
        /**
         * need_login reads false when the reply omits it.
         */
        private boolean need_login;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getAndroid_event_id() {
            return android_event_id;
        }

        public String getProtocol() {
            return protocol;
        }

        public boolean isNeed_login() {
            return need_login;
        }
    }
}
