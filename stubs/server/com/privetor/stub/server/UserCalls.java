/*
 * Stand-in server calls (see StubServer) of the user's own jobs: selling a car and the sell
 * records, booking a car, the message centre (messages the server leaves for the user when an
 * order, sell request or loan is made) and posts with their comments. All kept in memory.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.byId;
import static com.privetor.stub.server.StubServer.city;
import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class UserCalls {

    /** Posts and their comments, of all users. */
    private static final List<JsonObject> TOPICS = Collections.synchronizedList(new ArrayList<>());

    /** The users who praised each comment, by comment uuid. */
    private static final Map<String, Set<Integer>> COMMENT_PRAISERS = new ConcurrentHashMap<>();

    private UserCalls() {
    }

    static void register() {
        // Posts of other users that the seed holds; its videos are posts of their (video) column.
        for (JsonElement t : seedArray("topics")) {
            TOPICS.add(t.getAsJsonObject().deepCopy());
        }
        for (JsonElement v : seedArray("videos")) {
            JsonObject video = v.getAsJsonObject().deepCopy();
            for (String[] kv : new String[][]{{"type", "video"}, {"author_id", "0"}, {"comment_count", "0"}, {"praise_count", "0"}}) {
                video.addProperty(kv[0], kv[1]);
            }
            video.add("comments", new JsonArray());
            video.add("praisers", new JsonArray());
            TOPICS.add(video);
        }
        // ---- sell car
        route("sale_car_channel/find_by_city", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : AssessCalls.inCity(seedArray("sell_channels"), req.integer("city", 0))) {
                JsonObject copy = c.deepCopy();
                copy.remove("cities");
                copy.addProperty("logo", req.url(c.get("logo").getAsString()));
                copy.addProperty("choose_times", String.valueOf(StubServer.COUNTERS.getOrDefault(
                        "sell:" + c.get("channel_name").getAsString(), 0)));
                list.add(copy);
            }
            return list;
        });
        route("sale_car/add", UserCalls::sellCar);
        route("sale_car/send_mail", req -> ok(obj("sent_to", req.str("sell_channels"))));
        route("sale_car/total_count_no_banner", req -> {
            // The sell page reads the count at the top level.
            JsonObject reply = ok(obj("count", String.valueOf(sellCount())));
            reply.addProperty("count", String.valueOf(sellCount()));
            return reply;
        });
        route("sale_car_authorized/sale_car_history", req -> {
            List<JsonObject> list = new ArrayList<>(req.user().list("sells"));
            Collections.reverse(list);
            return obj("status", true, "data", list.isEmpty() ? (Object) "[]" : list);
        });
        route("sale_car_authorized/cancel_history", req -> {
            JsonObject sell = CarCalls.find(req.user().list("sells"), "id", req.str("id"));
            if (sell == null) {
                return fail("没有这条卖车记录");
            }
            sell.addProperty("is_available", false);
            sell.addProperty("label", "已取消");
            return ok(sell);
        });
        route("buy_car_authorized/add", req -> {
            if (!req.str("contact_tel").matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            JsonObject booking = obj("id", String.valueOf(StubServer.nextId()), "city", req.str("city"),
                    "contact_tel", req.str("contact_tel"), "buy_condition", decode(req.str("buy_condition")), "add_time", StubServer.now());
            req.user().list("bookings").add(booking);
            message(req.user(), "buy", "预约买车已提交", "顾问会按您的条件找车并联系您。");
            return obj("status", true, "message", "预约成功，顾问会尽快联系您", "data", booking);
        });

        // ---- messages
        route("api/push/get_msg_category", req -> {
            Map<String, JsonObject> byType = new TreeMap<>();
            int unread = 0;
            for (JsonObject m : messages(req)) {
                JsonObject cat = byType.computeIfAbsent(m.get("type").getAsString(), t -> obj("name", m.get("category"),
                        "icon", req.base() + "/pic/icon/msg_" + t + ".png", "unreadNum", 0, "type_ids", new String[]{t}));
                cat.addProperty("info", m.get("content").getAsString());
                cat.addProperty("time", m.get("dateString").getAsString());
                if (!m.get("read").getAsBoolean()) {
                    cat.addProperty("unreadNum", cat.get("unreadNum").getAsInt() + 1);
                    unread++;
                }
            }
            return ok(obj("unreadNum", unread, "list", byType.values()));
        });
        route("api/push/get_msg_record", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : messages(req)) {
                if (req.str("business_key").isEmpty() || req.str("business_key").contains(m.get("type").getAsString())) {
                    list.add(m);
                    // The app lists with is_read=yes: the messages shown count as read.
                    if ("yes".equals(req.str("is_read"))) {
                        m.addProperty("read", true);
                    }
                }
            }
            Collections.reverse(list);
            return obj("code", "2000", "msg", "ok", "data", StartCalls.page(req, list, "list").get("list"));
        });
        route("api/push/update_msg_status", req -> {
            int n = 0;
            for (JsonObject m : messages(req)) {
                if (("," + req.str("record_id") + ",").contains("," + m.get("id").getAsString() + ",")) {
                    // Status -1 deletes the records (the app's delete); any other marks them read.
                    if ("-1".equals(req.str("status"))) {
                        req.user().list("messages").remove(m);
                    } else {
                        m.addProperty("read", true);
                    }
                    n++;
                }
            }
            return obj("code", "2000", "status", true, "msg", "ok", "data", obj("count", n));
        });

        // ---- posts and comments
        route("topic/categorys", req -> {
            // Each category is a column of the circle (the editor opens on the column's one).
            JsonArray list = new JsonArray();
            for (JsonElement c : seedArray("topic_categories")) {
                list.add(obj("id", c.getAsJsonObject().get("id"), "column_id", c.getAsJsonObject().get("id"), "name", c.getAsJsonObject().get("name")));
            }
            return ok(list);
        });
        route("topic_authorized/save_topic", req -> {
            JsonObject category = byId("topic_categories", req.str("category_id"));
            if (category == null || req.str("content").trim().isEmpty()) {
                return fail(category == null ? "请选择分类" : "请输入内容");
            }
            JsonArray images = new JsonArray();
            for (int i = 0; !req.str("images[" + i + "]").isEmpty(); i++) {
                images.add(req.str("images[" + i + "]"));
            }
            String content = req.str("content");
            JsonObject topic = obj("uuid", "t" + StubServer.nextId(), "type", "topic", "title", req.str("title"),
                    "content", content, "short_content", content.length() > 40 ? content.substring(0, 40) : content,
                    "author", req.user().tel.substring(0, 3) + "****" + req.user().tel.substring(7),
                    "author_id", req.user().id, "head_img", "", "category_id", category.get("id").getAsString(),
                    "category_name", category.get("name"), "post_time", StubServer.now(), "visit_count", "0",
                    "comment_count", "0", "praise_count", "0", "cover_image", images.size() > 0 ? images.get(0).getAsString() : "",
                    "images", images, "comments", new JsonArray(), "praisers", new JsonArray());
            TOPICS.add(topic);
            return ok(obj("uuid", topic.get("uuid")));
        });
        route("topic/list", req -> {
            List<JsonObject> list = new ArrayList<>();
            StubServer.User user = req.user();
            if ("2".equals(req.str("module_type"))) {
                // The 用车 list: the articles (news) of the seed.
                for (JsonElement e : seedArray("news")) {
                    JsonObject n = e.getAsJsonObject();
                    list.add(obj("uuid", n.get("uuid"), "type", "article", "title", n.get("title"), "short_content", n.get("content"),
                            "cover_image", req.url(n.get("cover").getAsString()), "visit_count", n.get("visit_count").getAsString(),
                            "comment_count", "0", "post_time", n.get("time"), "owner", false));
                }
                return ok(obj("column", new JsonArray(), "info", StartCalls.page(req, list, "info").get("info")));
            }
            for (JsonObject t : new ArrayList<>(TOPICS)) {
                boolean mine = user != null && t.get("author_id").getAsInt() == user.id;
                if (("1".equals(req.str("only_mine")) && !mine) || (!req.str("column_id").isEmpty() && !"0".equals(req.str("column_id"))
                        && !"-1".equals(req.str("column_id")) && !req.str("column_id").equals(t.get("category_id").getAsString()))) {
                    continue;
                }
                JsonObject item = t.has("video_url") ? SocialCalls.video(req, t, byId("cars", t.get("car_id").getAsString())) : t.deepCopy();
                item.remove("comments");
                item.remove("praisers");
                item.addProperty("owner", mine);
                list.add(0, item);
            }
            JsonArray column = new JsonArray();
            for (JsonElement c : seedArray("topic_categories")) {
                column.add(obj("id", c.getAsJsonObject().get("id").getAsString(), "name", c.getAsJsonObject().get("name"), "is_video", false));
            }
            column.addAll(seedArray("video_columns"));
            return ok(obj("column", column, "info", StartCalls.page(req, list, "info").get("info")));
        });
        route("topic/detail", req -> {
            JsonObject t = topic(req.str("uuid"));
            return t == null ? fail("帖子不存在") : ok(detail(req, t));
        });
        route("topic/add_visit", req -> {
            JsonObject t = topic(req.str("uuid"));
            if (t == null) {
                return fail("帖子不存在");
            }
            t.addProperty("visit_count", String.valueOf(t.get("visit_count").getAsInt() + 1));
            return ok(detail(req, t));
        });
        route("topic/comment", req -> {
            JsonObject t = topic(req.str("uuid"));
            if (t == null) {
                return fail("帖子不存在");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement c : t.getAsJsonArray("comments")) {
                list.add(shown(req, c.getAsJsonObject()));
            }
            if (!"asc".equals(req.str("sort"))) {
                Collections.reverse(list);
            }
            return ok(StartCalls.page(req, list, "list").get("list"));
        });
        // A comment with its replies (a page of them); opened from a message, the reply it tells of (follow_uuid), none
        // for a praise. A comment no longer there (its post deleted) is deleted.
        for (String path : new String[]{"topic/comment_detail", "topic/dialog_comment", "topic/pushed_praise"}) {
            route(path, req -> {
                JsonObject[] found = findComment(req.str("uuid"));
                if (found == null) {
                    return ok(obj("deleted", 1));
                }
                List<JsonObject> replies = new ArrayList<>();
                for (JsonElement r : found[2].getAsJsonArray("follow_comment")) {
                    if (!req.path.endsWith("pushed_praise") && (req.str("follow_uuid").isEmpty()
                            || req.str("follow_uuid").equals(r.getAsJsonObject().get("uuid").getAsString()))) {
                        replies.add(shown(req, r.getAsJsonObject()));
                    }
                }
                return ok(obj("deleted", 0, "first_level_comment", shown(req, found[2]),
                        "follow_comment", StartCalls.page(req, replies, "list").get("list")));
            });
        }
        route("topic_authorized/add_comment_praise", req -> {
            JsonObject[] found = findComment(req.str("uuid"));
            if (found == null) {
                return fail("评论不存在");
            }
            Set<Integer> praisers = COMMENT_PRAISERS.computeIfAbsent(req.str("uuid"), k -> ConcurrentHashMap.newKeySet());
            praisers.add(req.user().id);
            found[2].addProperty("praise_count", String.valueOf(praisers.size()));
            return ok(obj("praise_count", found[2].get("praise_count")));
        });
        route("topic_authorized/add_comment", UserCalls::comment);
        route("topic_authorized/add_follow_comment", UserCalls::comment);
        route("topic_authorized/add_praise", req -> {
            JsonObject t = topic(req.str("uuid"));
            if (t == null) {
                return fail("帖子不存在");
            }
            JsonArray praisers = t.getAsJsonArray("praisers");
            com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(req.user().id);
            if (!praisers.remove(me)) {
                praisers.add(me);
            }
            t.addProperty("praise_count", String.valueOf(praisers.size()));
            return ok(obj("praise_count", t.get("praise_count"), "hasPraise", praisers.contains(me)));
        });
        route("topic_authorized/destory", req -> {
            JsonObject t = topic(req.str("uuid"));
            if (t == null || t.get("author_id").getAsInt() != req.user().id) {
                return fail("只能删除自己的帖子");
            }
            TOPICS.remove(t);
            return ok(obj("uuid", req.str("uuid")));
        });
    }

    // ------------------------------------------------------------------ sell car

    private static int sellCount() {
        int n = 0;
        for (StubServer.User u : new ArrayList<>(StubServer.USERS.values())) {
            n += u.list("sells").size();
        }
        return n + StubServer.COUNTERS.getOrDefault("sell:anonymous", 0);
    }

    /** A sell request: kept as a sell record of the phone's user, with the chosen channels counted. */
    private static Object sellCar(StubServer.Req req) {
        String tel = req.str("contact_tel", req.str("tel"));
        JsonObject city = city(req.integer("city", 0));
        JsonObject series = byId("series", req.str("series"));
        if (!tel.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if (city == null || series == null) {
            return fail(city == null ? "请选择城市" : "请选择车系");
        }
        StubServer.User user = req.user();
        if (user == null && !req.str("code").isEmpty()) {
            String error = StartCalls.useCode(tel, req.str("code"));
            if (error != null) {
                return fail(error);
            }
            user = StubServer.userByTel(tel, true);
        }
        List<String> channels = new ArrayList<>();
        for (String c : req.str("sell_channels").split(",")) {
            if (!c.trim().isEmpty()) {
                channels.add(c.trim());
                StubServer.count("sell:" + c.trim());
            }
        }
        JsonObject brand = byId("brands", series.get("brand_id").getAsString());
        JsonObject district = null;
        for (JsonElement d : city.getAsJsonArray("districts")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(req.str("district_id"))) {
                district = d.getAsJsonObject();
            }
        }
        String id = String.valueOf(StubServer.nextId());
        boolean repeat = false;
        if (user != null) {
            for (JsonObject s : user.list("sells")) {
                repeat |= s.get("series_id").getAsString().equals(req.str("series")) && s.get("is_available").getAsBoolean();
            }
            user.list("sells").add(obj("id", id, "label", brand.get("name").getAsString() + " " + series.get("name").getAsString()
                            + " " + req.str("reg_date"), "series_id", req.str("series"), "city_name", city.get("name"),
                    "dist_name", district == null ? "" : district.get("name"), "add_time", StubServer.now(),
                    "is_available", true, "channels", channels));
            message(user, "sell", "卖车信息已提交", "您的" + series.get("name").getAsString() + "卖车信息已提交给" + channels.size() + "个平台。");
        } else {
            StubServer.count("sell:anonymous");
        }
        String url = req.base() + "/h5pages/sell_car_success?id=" + id;
        JsonObject reply = ok(obj("sell_car_success_url", url, "redirect_url", "", "is_repeat_submit", String.valueOf(repeat)));
        reply.addProperty("sell_car_success_url", url);
        reply.addProperty("is_repeat_submit", String.valueOf(repeat));
        return reply;
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ messages

    private static final String[][] CATEGORIES = {{"order", "订单消息"}, {"sell", "卖车消息"}, {"buy", "买车消息"}, {"loan", "贷款消息"}};

    /** Leaves a message for the user in the message centre. */
    static void message(StubServer.User user, String type, String title, String content) {
        String category = type;
        for (String[] c : CATEGORIES) {
            if (c[0].equals(type)) {
                category = c[1];
            }
        }
        user.list("messages").add(obj("id", String.valueOf(StubServer.nextId()), "type", type, "category", category,
                "t", title, "content", content, "dateString", StubServer.now(), "url", "", "picUrl", "",
                "needLogin", true, "version", "1", "jsonC", "", "read", false));
    }

    private static List<JsonObject> messages(StubServer.Req req) {
        StubServer.User user = req.user();
        return user == null ? new ArrayList<>() : new ArrayList<>(user.list("messages"));
    }

    // ------------------------------------------------------------------ posts

    static JsonObject topic(String uuid) {
        synchronized (TOPICS) {
            for (JsonObject t : TOPICS) {
                if (t.get("uuid").getAsString().equals(uuid)) {
                    return t;
                }
            }
        }
        return null;
    }

    private static JsonObject detail(StubServer.Req req, JsonObject t) {
        JsonObject d = t.deepCopy();
        d.remove("comments");
        d.remove("praisers");
        StubServer.User user = req.user();
        d.addProperty("hasPraise", user != null && t.getAsJsonArray("praisers").contains(new com.google.gson.JsonPrimitive(user.id)));
        d.addProperty("deleted", false);
        d.addProperty("status", "1");
        return d;
    }

    /** A comment on a post (uuid), or a reply to a comment or reply (uuid), kept under its first-level comment. */
    private static Object comment(StubServer.Req req) {
        String text = req.str("comment").trim();
        JsonObject[] found = req.path.endsWith("add_follow_comment") ? findComment(req.str("uuid")) : null;
        JsonObject t = found != null ? found[0] : topic(req.str("uuid"));
        if (t == null || text.isEmpty()) {
            return fail(t == null ? "帖子不存在" : "请输入评论内容");
        }
        String name = req.user().tel.substring(0, 3) + "****" + req.user().tel.substring(7);
        JsonObject comment = obj("uuid", "c" + StubServer.nextId(), "commenter", name, "head_img", "", "comment", text,
                "comment_time", StubServer.now(), "praise_count", "0", "hasPraise", false,
                "follow_comment_count", "0", "follow_comment", new JsonArray());
        if (found != null) {
            found[1].getAsJsonArray("follow_comment").add(comment);
            found[1].addProperty("follow_comment_count", String.valueOf(found[1].getAsJsonArray("follow_comment").size()));
        } else {
            t.getAsJsonArray("comments").add(comment);
        }
        t.addProperty("comment_count", String.valueOf(t.getAsJsonArray("comments").size()));
        // A reply's comment_count is its first-level comment's reply count.
        return ok(obj("uuid", comment.get("uuid"), "comment", text, "commenter", name, "head_img", "",
                "comment_count", found != null ? found[1].get("follow_comment_count") : t.get("comment_count"),
                "topic_comment_count", t.get("comment_count")));
    }

    /** The post, the first-level comment and the comment (that one or a reply to it) of a comment uuid; null if none. */
    private static JsonObject[] findComment(String uuid) {
        for (JsonObject t : new ArrayList<>(TOPICS)) {
            for (JsonElement c : t.getAsJsonArray("comments")) {
                JsonObject first = c.getAsJsonObject();
                JsonArray all = new JsonArray();
                all.add(first);
                all.addAll(first.getAsJsonArray("follow_comment"));
                for (JsonElement e : all) {
                    if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                        return new JsonObject[]{t, first, e.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /** A comment as the user sees it: hasPraise is whether they praised it. */
    private static JsonObject shown(StubServer.Req req, JsonObject c) {
        JsonObject d = c.deepCopy();
        d.addProperty("hasPraise", req.user() != null
                && COMMENT_PRAISERS.getOrDefault(c.get("uuid").getAsString(), Collections.emptySet()).contains(req.user().id));
        return d;
    }
}
