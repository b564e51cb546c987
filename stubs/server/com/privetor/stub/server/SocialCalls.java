/*
 * Stand-in server calls (see StubServer) of the user's own pages and the community: the profile and
 * the personal centre, feedback, system privileges, points and daily sign-in, invitations, the
 * lottery, the black list, IM sign-in and profiles, the discover tab's lists and the video sell-car
 * pages (dealers, their own accounts and the reports a video may show). All kept in memory.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SocialCalls {

    private SocialCalls() {
    }

    static void register() {
        // ---- profile and personal centre
        route("util/user_authorized/user_info", req -> ok(userInfo(req.user())));
        route("util/user_authorized/edit_user_info", req -> {
            String nick = req.str("nick_name").trim();
            if (nick.isEmpty()) {
                return fail("昵称不能为空");
            }
            StubServer.User user = req.user();
            user.fields.addProperty("nick_name", nick);
            for (String key : new String[]{"gender", "head_img"}) {
                if (!req.str(key).isEmpty()) {
                    user.fields.addProperty(key, req.str(key));
                }
            }
            return ok(userInfo(user));
        });
        route("util/user_authorized/personal_center", req -> {
            StubServer.User user = req.user();
            int coupons = 0;
            for (JsonObject c : user.list("coupons")) {
                coupons += c.has("status") && !"0".equals(c.get("status").getAsString()) ? 0 : 1;
            }
            return ok(obj("total_score_desc", score(user) + "积分", "has_signin", signedToday(user),
                    "coupon_desc", coupons == 0 ? "" : coupons + "张可用"));
        });

        // ---- settings
        route("api/app/feedback", req -> {
            String content = req.str("content").trim();
            if (content.isEmpty()) {
                return fail("请输入反馈内容");
            }
            int n = StubServer.count("feedback");
            if (req.user() != null) {
                req.user().list("feedback").add(obj("content", content, "version", req.str("version"), "time", StubServer.now()));
            }
            return obj("code", 2000, "msg", "ok", "data", obj("count", n));
        });
        route("home/system_privileges", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seedArray("system_privileges")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("jump_url", req.url(p.get("jump_url").getAsString()));
                list.add(p);
            }
            return ok(obj("title", "为了向您提供服务，我们会在以下场景申请系统权限", "privileges_info", list));
        });

        // ---- discover: car services
        route("util/service/car_service", req -> {
            StubServer.User user = req.user();
            JsonArray buttons = new JsonArray();
            for (JsonElement e : seedArray("car_services")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("link", StubServer.nativeLink(b.get("link").getAsString()));
                b.addProperty("icon", req.url(b.get("icon").getAsString()));
                buttons.add(b);
            }
            JsonElement car = user == null ? null : user.fields.get("my_car");
            return ok(obj("car_info", car != null && car.isJsonObject() ? MyCarCalls.carInfo(car.getAsJsonObject()) : null, "topButton", buttons));
        });

        // ---- video sell-car: the videos (of one dealer, "0" for all) and a dealer's home
        route("video_car/list", req -> {
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (JsonElement e : seedArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject car = StubServer.byId("cars", v.get("car_id").getAsString());
                String dealer = car != null && car.has("dealer_id") ? car.get("dealer_id").getAsString() : "";
                if ("0".equals(req.str("dealer_id", "0")) || req.str("dealer_id").equals(dealer)) {
                    list.add(video(req, UserCalls.topic(v.get("uuid").getAsString()), car));
                }
            }
            return ok(obj("info", StartCalls.page(req, list, "info").get("info")));
        });
        // Views, shares and calls of the video sell-car pages, counted by type and dealer.
        route("video_car/count", req -> ok(obj("count", StubServer.count("video:" + req.str("type") + ":"
                + req.str("dealer_id") + ":" + req.str("uuid")))));
        route("video_car/dealer_info", req -> {
            JsonObject dealer = StubServer.byId("dealers", req.str("dealer_id"));
            if (dealer == null) {
                return fail("车商不存在");
            }
            int videos = 0;
            for (JsonElement e : seedArray("videos")) {
                JsonObject car = StubServer.byId("cars", e.getAsJsonObject().get("car_id").getAsString());
                videos += car != null && car.has("dealer_id") && car.get("dealer_id").getAsString().equals(req.str("dealer_id")) ? 1 : 0;
            }
            JsonObject city = StubServer.city(dealer.get("city_id").getAsInt());
            boolean owner = dealer.equals(dealerOf(req.user()));
            return ok(obj("nick_name", dealer.get("name"), "head_img", "", "dealer_tel", dealer.get("tel"),
                    "city_info", (city == null ? "" : city.get("name").getAsString() + " ") + dealer.get("address").getAsString(),
                    "is_owner", owner ? "1" : "0", "column_id", owner ? videoSellColumn() : "", "video_count", videos,
                    "share_info", obj("img", req.base() + "/pic/dealer/" + dealer.get("id").getAsString() + ".png",
                            "link", req.base() + "/h5pages/dealer?id=" + dealer.get("id").getAsString(),
                            "title", dealer.get("name").getAsString() + "的视频卖车", "sub_title", "看视频，选好车")));
        });

        // A dealer's own account: the user whose phone the dealer gave.
        route("video_car/is_dealer", req -> {
            JsonObject dealer = dealerOf(req.user());
            return ok(dealer == null ? obj("is_dealer", "0") : obj("is_dealer", "1", "dealer_id", dealer.get("id").getAsString(),
                    "head_img", req.base() + "/pic/dealer/" + dealer.get("id").getAsString() + ".png"));
        });
        // The reports a video may show: the user's paid query orders on a car of the series (by its VIN), by type.
        route("video_car/report_tag_list", req -> {
            java.util.Map<String, JsonObject> tags = new java.util.LinkedHashMap<>();
            for (JsonObject o : reports(req, null)) {
                tags.putIfAbsent(o.get("type").getAsString(), obj("order_type", o.get("type"), "title", o.get("title")));
            }
            return ok(obj("list", tags.values()));
        });
        route("video_car/order_list", req -> {
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (JsonObject o : reports(req, req.str("order_type"))) {
                JsonObject series = QueryCalls.series(o.get("vin").getAsString());
                list.add(obj("order_id", o.get("order_id"), "remote_order_id", o.get("order_id"), "series_id", series.get("id").getAsString(),
                        "series_name", series.get("name"), "update_time", o.get("update_time"), "vin", o.get("vin")));
            }
            return ok(obj("list", StartCalls.page(req, list, "list").get("list")));
        });

        // ---- push groups and IM
        route("api/push/get_groups", req -> {
            StubServer.User user = StubServer.userById(req.str("user_id"));
            if (user == null) {
                return fail("用户不存在");
            }
            JsonArray groups = new JsonArray();
            groups.add(req.str("name_key") + "_all");
            if (user.fields.has("role")) {
                groups.add(req.str("name_key") + "_role_" + user.fields.getAsJsonObject("role").get("type").getAsString());
            }
            if (user.fields.has("city_id")) {
                groups.add(req.str("name_key") + "_city_" + user.fields.get("city_id").getAsString());
            }
            return ok(obj("groups", groups));
        });
        route("im/usersig", req -> {
            StubServer.User user = req.user();
            if (user == null) {
                return fail("请先登录");
            }
            return ok(obj("identify", "u" + user.id, "usersig", Integer.toHexString((user.sid + req.str("from")).hashCode()),
                    "head_img", req.url(field(user, "head_img"))));
        });
        route("im/user_identify", req -> {
            // from 4: the seller of a new-car offer (id); otherwise the dealer of that id.
            JsonObject dealer = null;
            if ("4".equals(req.str("from"))) {
                JsonObject sale = StubServer.byId("new_car_sales", req.str("id"));
                dealer = sale == null ? null : StubServer.byId("dealers", sale.has("dealer_id") ? sale.get("dealer_id").getAsString() : "1");
            } else {
                dealer = StubServer.byId("dealers", req.str("id"));
            }
            return dealer == null ? fail("商家不存在") : ok(obj("identify", "d" + dealer.get("id").getAsString(), "nick_name", dealer.get("name")));
        });

        // The IM service's profiles, which the IM SDK's stand-in asks: the nicknames of the accounts the
        // server hands out, dealers as im/user_identify names them and users as im/usersig.
        route("im/profiles", req -> {
            JsonObject nicks = new JsonObject();
            for (String id : req.str("ids").split(",")) {
                JsonObject dealer = id.startsWith("d") ? StubServer.byId("dealers", id.substring(1)) : null;
                StubServer.User user = id.startsWith("u") ? StubServer.userById(id.substring(1)) : null;
                nicks.addProperty(id, dealer != null ? dealer.get("name").getAsString() : user != null ? field(user, "nick_name") : "");
            }
            return nicks;
        });

        // ---- points and daily sign-in
        route("score/user_authorized/signin_rule", req -> {
            StubServer.User user = req.user();
            JsonArray tasks = new JsonArray();
            for (JsonElement e : seedArray("score_tasks")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("done", taskDone(user, t));
                t.addProperty("redirect_url", StubServer.nativeLink(t.get("redirect_url").getAsString()));
                tasks.add(t);
            }
            return ok(obj("total_score", score(user), "user_continue_days", continueDays(user),
                    "signin_rule", seedArray("signin_rules"), "tasks", tasks));
        });
        route("score/user_authorized/signin", req -> {
            StubServer.User user = req.user();
            if (signedToday(user)) {
                return fail("今天已经签到过了");
            }
            user.list("signins").add(obj("date", StubServer.now().substring(0, 10)));
            int days = continueDays(user);
            int add = 0;
            for (JsonElement e : seedArray("signin_rules")) {
                // From the last rule on, every day earns the last rule's points.
                if (e.getAsJsonObject().get("continue_days").getAsInt() <= days) {
                    add = e.getAsJsonObject().get("score").getAsInt();
                }
            }
            addPoints(user, add, "签到", "signin");
            return ok(obj("taskName", "签到成功，连续签到" + days + "天", "add_score", String.valueOf(add),
                    "total_score", String.valueOf(score(user))));
        });
        route("score/user_authorized/do_task", req -> {
            StubServer.User user = req.user();
            JsonArray done = new JsonArray();
            for (String id : req.str("task_id").split(",")) {
                for (JsonElement e : seedArray("score_tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("task_id").getAsString().equals(id.trim()) && !taskDone(user, t)) {
                        addPoints(user, t.get("score").getAsInt(), t.get("task_name").getAsString(), id.trim());
                        done.add(obj("task_name", t.get("task_name"), "score", t.get("score")));
                    }
                }
            }
            return ok(obj("score", score(user), "task_done", done));
        });
        route("score/user_authorized/score_list", req -> {
            java.util.List<JsonObject> list = new java.util.ArrayList<>(req.user().list("points"));
            java.util.Collections.reverse(list);
            return ok(StartCalls.page(req, list, "list").get("list"));
        });
        route("score/market/info", req -> {
            StubServer.User user = req.user();
            JsonArray coupons = new JsonArray();
            JsonArray bands = new JsonArray();
            bands.add(obj("title", "全部", "value", "0"));
            for (JsonElement e : seedArray("point_goods")) {
                if ("coupon".equals(e.getAsJsonObject().get("kind").getAsString())) {
                    coupons.add(goods(req, e.getAsJsonObject()));
                }
            }
            for (int band : new int[]{100, 500}) {
                bands.add(obj("title", band + "积分以内", "value", String.valueOf(band)));
            }
            return ok(obj("user_info", user == null ? null : obj("total_score", String.valueOf(score(user)),
                            "total_coupon", String.valueOf(user.list("coupons").size()), "has_signin", signedToday(user)),
                    "coupon_info", obj("title", "积分换优惠券", "subTitle", "积分越多，实惠越多！"),
                    "goods_info", obj("title", "积分换礼品", "subTitle", "积分越多，礼品越高级哦~"),
                    "coupon", coupons, "goods_filter_score", bands,
                    "questionnaire_url", req.base() + "/h5pages/questionnaire"));
        });
        route("score/market/goods_list", req -> {
            int max = req.integer("score", 0);
            java.util.List<JsonObject> list = new java.util.ArrayList<>();
            for (JsonElement e : seedArray("point_goods")) {
                JsonObject g = e.getAsJsonObject();
                if (max == 0 || g.get("cost").getAsInt() <= max) {
                    list.add(goods(req, g));
                }
            }
            return ok(obj("goods", StartCalls.page(req, list, "goods").get("goods")));
        });
        route("score/market/good_detail", req -> {
            JsonObject g = StubServer.byId("point_goods", req.str("id"));
            if (g == null) {
                return fail("商品不存在");
            }
            JsonObject d = goods(req, g);
            d.addProperty("big_pic", d.get("small_pic").getAsString());
            d.addProperty("type", "coupon".equals(g.get("kind").getAsString()) ? 3 : 1);
            d.addProperty("desc", g.get("name").getAsString() + "，" + g.get("cost").getAsInt() + "积分兑换");
            d.addProperty("user_total_score", req.user() == null ? 0 : score(req.user()));
            return ok(d);
        });
        route("score/user_authorized/exchange", req -> {
            StubServer.User user = req.user();
            JsonObject g = StubServer.byId("point_goods", req.str("good_id"));
            if (g == null) {
                return fail("商品不存在");
            }
            int cost = g.get("cost").getAsInt();
            if (goodsLeft(g) <= 0) {
                return fail("商品已兑完");
            }
            if (score(user) < cost) {
                return fail("积分不足，快去赚积分吧！");
            }
            boolean real = !"coupon".equals(g.get("kind").getAsString());
            if (real && (req.str("receiver_name").isEmpty() || !req.str("receiver_tel").matches("1\\d{10}") || req.str("address").isEmpty())) {
                return fail("请填写完整的收货信息");
            }
            addPoints(user, -cost, "兑换" + g.get("name").getAsString(), "");
            StubServer.count("exchange:" + g.get("id").getAsString());
            String code = real ? "" : "EX" + StubServer.nextId();
            user.list("exchanges").add(obj("good_id", g.get("id"), "good_name", g.get("name"), "created_at", StubServer.now(),
                    "status_content", real ? "待发货" : "已发放", "status_content_color", real ? "#ff9702" : "#999999",
                    "code", code, "express", ""));
            if (!real) {
                user.list("coupons").add(obj("id", code, "name", g.get("name"), "status", "0", "business_type", "0"));
            }
            return ok(obj("code", code));
        });
        route("score/user_authorized/my_goods", req -> {
            java.util.List<JsonObject> list = new java.util.ArrayList<>(req.user().list("exchanges"));
            java.util.Collections.reverse(list);
            return ok(list);
        });

        // ---- invite friends
        route("score/user_authorized/invite_friend_info", req -> {
            StubServer.User user = req.user();
            JsonArray joined = new JsonArray();
            for (JsonObject inv : user.list("invites")) {
                StubServer.User friend = StubServer.userByTel(inv.get("tel").getAsString(), false);
                if (friend != null) {
                    joined.add(obj("invite_name", inv.get("name"), "score_get", "+" + INVITE_SCORE + "积分", "date", inv.get("date")));
                }
            }
            return ok(obj("task_score", INVITE_SCORE, "succ_invite_friend_count", joined.size(), "succ_invite_friend_list", joined,
                    "share_info", obj("url", req.base() + "/h5pages/invite?from=" + user.id, "title", "邀请你一起查车价",
                            "sub_title", "注册即送积分")));
        });
        route("score/user_authorized/can_invite_friend", req -> {
            // The phone's contacts, less those who have an account or were invited already, by initial.
            java.util.Map<String, JsonArray> byKey = new java.util.TreeMap<>();
            JsonArray contacts = com.google.gson.JsonParser.parseString(req.str("contact_list", "[]")).getAsJsonArray();
            for (JsonElement e : contacts) {
                JsonObject c = e.getAsJsonObject();
                JsonArray phones = new JsonArray();
                for (JsonElement t : c.getAsJsonArray("tel_list")) {
                    String tel = t.getAsString().replaceAll("^\\+?86", "");
                    if (tel.matches("1\\d{10}") && StubServer.userByTel(tel, false) == null && !invited(req.user(), tel)) {
                        phones.add(tel);
                    }
                }
                String name = c.get("name").getAsString();
                if (phones.size() > 0) {
                    String key = name.isEmpty() || !Character.isLetter(name.charAt(0)) || name.charAt(0) > 'z'
                            ? "#" : name.substring(0, 1).toUpperCase(java.util.Locale.ROOT);
                    byKey.computeIfAbsent(key, k -> new JsonArray()).add(obj("name", name, "phoneList", phones, "type", 1));
                }
            }
            JsonObject list = new JsonObject();
            byKey.forEach(list::add);
            return ok(obj("initial", byKey.keySet(), "list", list));
        });
        route("score/user_authorized/invite_friend", req -> {
            StubServer.User user = req.user();
            if (blackListed(user, "invite_friend")) {
                return fail("您已被限制发出邀约");
            }
            int n = 0;
            for (JsonElement e : com.google.gson.JsonParser.parseString(req.str("contact_list", "[]")).getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                JsonArray phones = c.has("phoneList") ? c.getAsJsonArray("phoneList") : c.getAsJsonArray("tel_list");
                for (JsonElement t : phones) {
                    if (!invited(user, t.getAsString())) {
                        user.list("invites").add(obj("tel", t.getAsString(), "name", c.get("name"), "date", StubServer.now().substring(0, 10)));
                        n++;
                    }
                }
            }
            if (n == 0) {
                return fail("请选择好友");
            }
            int today = 0;
            for (JsonObject inv : user.list("invites")) {
                today += inv.get("date").getAsString().equals(StubServer.now().substring(0, 10)) ? 1 : 0;
            }
            return ok(obj("invite_sms", "已向" + n + "位好友发出邀请短信", "day_first_invite", today == n, "task_id", "task_invite"));
        });

        // ---- lottery
        route("lottery_activity/index", req -> {
            JsonArray all = seedArray("lotteries");
            if (all.size() == 0) {
                return ok(obj("has_activity", 0));
            }
            JsonObject current = all.get(all.size() - 1).getAsJsonObject();
            StubServer.User user = req.user();
            String mine = user == null ? "" : tickets(user, current.get("id").getAsString());
            JsonArray past = new JsonArray();
            for (int i = 0; i < all.size() - 1; i++) {
                JsonObject p = all.get(i).getAsJsonObject();
                past.add(obj("award", p.get("award"), "period", p.get("period"), "award_image", req.url(p.get("award_image").getAsString()),
                        "winners", p.get("winners")));
            }
            return ok(obj("has_activity", 1, "activity_info", obj("id", current.get("id"), "period", current.get("period"),
                    "award", current.get("award"), "award_image", req.url(current.get("award_image").getAsString()),
                    "award_count", current.get("award_count"), "run_time", current.get("run_time"), "my_ticket", mine,
                    "show_share", mine.isEmpty() || mine.contains(",") ? 0 : 1),
                    "preview_activity_result_notify", obj("show", 0), "preview_activity", past));
        });
        route("lottery_activity_authorized/get_ticket", req -> {
            StubServer.User user = req.user();
            String id = req.str("lottery_id");
            if (StubServer.byId("lotteries", id) == null) {
                return fail("活动不存在");
            }
            String mine = tickets(user, id);
            // One code for taking part, one more for sharing: two at most.
            if (mine.contains(",")) {
                return fail("您已领取全部抽奖码");
            }
            String ticket = String.format(java.util.Locale.ROOT, "%06d", 100000 + StubServer.count("ticket:" + id));
            user.list("tickets").add(obj("lottery_id", id, "ticket", ticket));
            String all = tickets(user, id);
            return ok(obj("ticket", ticket, "all_ticket", all, "show_share", all.contains(",") ? 0 : 1,
                    "preview_activity_result_notify", obj("show", 0)));
        });

        // ---- red packets: a paid order may send one (once)
        route("red_package_authorized/package", req -> {
            JsonObject order = null;
            for (JsonObject o : req.user().list("orders")) {
                order = o.has("order_id") && o.get("order_id").getAsString().equals(req.str("order_id")) ? o : order;
            }
            if (order == null) {
                return fail("订单不存在");
            }
            if (!order.has("paid") || !order.get("paid").getAsBoolean()) {
                return fail("订单支付后才能发红包");
            }
            if (!order.has("package_uuid")) {
                order.addProperty("package_uuid", "rp" + StubServer.nextId());
            }
            return ok(obj("package_uuid", order.get("package_uuid"), "share_title", "送您一个拼手气红包！",
                    "business_type", req.str("business_type")));
        });

        // ---- black list
        route("user/is_black_list", req -> {
            StubServer.User user = req.user();
            return ok(obj("is_black_list", user != null && blackListed(user, req.str("operation"))));
        });
        route("util/user_authorized/black_info", req -> {
            JsonObject black = req.user().fields.getAsJsonObject("black_list");
            if (black == null) {
                return fail("您不在黑名单中");
            }
            JsonArray images = new JsonArray();
            for (JsonElement e : black.getAsJsonArray("proofImages")) {
                images.add(req.url(e.getAsString()));
            }
            return ok(obj("reason", black.get("reason"), "proofImages", images));
        });
    }

    /**
     * A user on the black list ("black_list" of the user: a reason, proof images and the operations
     * it bars; none named bars them all).
     */
    static boolean blackListed(StubServer.User user, String operation) {
        JsonObject black = user.fields.getAsJsonObject("black_list");
        if (black == null) {
            return false;
        }
        JsonArray ops = black.getAsJsonArray("operations");
        return ops == null || ops.size() == 0 || ops.contains(new com.google.gson.JsonPrimitive(operation));
    }

    /** A video (the post the server keeps of it) as the lists show it, with its play link, the car it sells (carType "2":
     * a used car, with its model's new price) and who sells it. */
    static JsonObject video(StubServer.Req req, JsonObject v, JsonObject car) {
        JsonObject[] chain = car == null ? new JsonObject[3] : StubServer.modelChain(car.get("model_id").getAsString());
        JsonObject city = car == null ? null : StubServer.city(car.get("city_id").getAsInt());
        JsonObject dealer = car == null || !car.has("dealer_id") ? null : StubServer.byId("dealers", car.get("dealer_id").getAsString());
        return obj("uuid", v.get("uuid"), "type", "video", "title", v.get("title"), "visit_count", v.get("visit_count").getAsString(),
                "comment_count", v.get("comment_count"), "post_time", v.get("time"), "cover_image", req.url(v.get("cover").getAsString()),
                "author", dealer == null ? "车主" : dealer.get("name"), "head_img", "", "video_url", req.url(v.get("video_url").getAsString()),
                "video_id", v.get("uuid"), "owner", false, "videoInfo", obj("carType", car == null ? "" : "2",
                        "modelName", chain[0] == null ? "" : chain[0].get("name"), "price", car == null ? "" : car.get("price").getAsString(),
                        "modelPrice", chain[0] == null ? "" : chain[0].get("price").getAsString(),
                        "cityName", city == null ? "" : city.get("name"), "picLink", req.url(v.get("cover").getAsString()),
                        "picThumbnailLink", req.url(v.get("cover").getAsString()), "width", "720", "height", "1280"));
    }

    /** The dealer whose own account this user is (the seed's "account_tel"), or null. */
    private static JsonObject dealerOf(StubServer.User user) {
        for (JsonElement e : seedArray("dealers")) {
            JsonObject d = e.getAsJsonObject();
            if (user != null && d.has("account_tel") && d.get("account_tel").getAsString().equals(user.tel)) {
                return d;
            }
        }
        return null;
    }

    private static String videoSellColumn() {
        for (JsonElement c : seedArray("video_columns")) {
            if (c.getAsJsonObject().has("is_video_sell_car")) {
                return c.getAsJsonObject().get("id").getAsString();
            }
        }
        return "";
    }

    /** The user's paid orders of the type (all for null) on a car of the request's series, by the VIN's maker. */
    private static java.util.List<JsonObject> reports(StubServer.Req req, String type) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject o : OrderCalls.orders(req.user(), type)) {
            JsonObject series = QueryCalls.series(o.get("vin").getAsString());
            if (o.get("paid").getAsBoolean() && series != null && series.get("id").getAsString().equals(req.str("series_id"))) {
                list.add(o);
            }
        }
        return list;
    }

    /** Points a user earns for each friend who joins. */
    private static final int INVITE_SCORE = 20;

    private static boolean invited(StubServer.User user, String tel) {
        for (JsonObject inv : user.list("invites")) {
            if (inv.get("tel").getAsString().equals(tel)) {
                return true;
            }
        }
        return false;
    }

    /** The user's codes of this lottery, comma-separated. */
    private static String tickets(StubServer.User user, String lotteryId) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject t : user.list("tickets")) {
            if (t.get("lottery_id").getAsString().equals(lotteryId)) {
                sb.append(sb.length() == 0 ? "" : ",").append(t.get("ticket").getAsString());
            }
        }
        return sb.toString();
    }

    private static int goodsLeft(JsonObject g) {
        int taken = StubServer.COUNTERS.getOrDefault("exchange:" + g.get("id").getAsString(), 0);
        return g.get("count").getAsInt() - taken;
    }

    private static JsonObject goods(StubServer.Req req, JsonObject g) {
        int left = goodsLeft(g);
        return obj("id", g.get("id"), "name", g.get("name"), "cost", g.get("cost").getAsString(), "count", Math.max(0, left),
                "status", left > 0 ? 1 : 0, "small_pic", req.url(g.get("small_pic").getAsString()));
    }

    /** Adds (or with a negative score takes) points, with the reason shown in the points detail. */
    static void addPoints(StubServer.User user, int score, String title, String task) {
        user.list("points").add(obj("score", score, "operation", title, "task", task, "time", StubServer.now(),
                "date", StubServer.now().substring(0, 10)));
    }

    /** A daily task (type 2) is done once today; any other once ever. */
    private static boolean taskDone(StubServer.User user, JsonObject task) {
        String id = task.get("task_id").getAsString();
        boolean daily = task.get("type").getAsInt() == 2;
        for (JsonObject p : user.list("points")) {
            if (p.has("task") && p.get("task").getAsString().equals(id)
                    && (!daily || p.get("date").getAsString().equals(StubServer.now().substring(0, 10)))) {
                return true;
            }
        }
        return false;
    }

    /** Days signed in in a row, up to today (or yesterday, if not yet today). */
    static int continueDays(StubServer.User user) {
        java.util.Set<String> dates = new java.util.HashSet<>();
        for (JsonObject s : user.list("signins")) {
            dates.add(s.get("date").getAsString());
        }
        java.util.Calendar day = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT);
        if (!dates.contains(format.format(day.getTime()))) {
            day.add(java.util.Calendar.DATE, -1);
        }
        int n = 0;
        while (dates.contains(format.format(day.getTime()))) {
            n++;
            day.add(java.util.Calendar.DATE, -1);
        }
        return n;
    }

    private static JsonObject userInfo(StubServer.User user) {
        boolean newSubscription = false;
        for (JsonObject s : user.list("subscriptions")) {
            newSubscription |= s.has("has_new") && s.get("has_new").getAsBoolean();
        }
        return obj("nick_name", field(user, "nick_name"), "head_img", field(user, "head_img"),
                "gender", field(user, "gender").isEmpty() ? "0" : field(user, "gender"), "user_mobile", user.tel,
                "subscribe_has_new", newSubscription);
    }

    static String field(StubServer.User user, String key) {
        JsonElement e = user.fields.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The user's points: the sum of the points list. */
    static int score(StubServer.User user) {
        int total = 0;
        for (JsonObject p : user.list("points")) {
            total += p.get("score").getAsInt();
        }
        return total;
    }

    static boolean signedToday(StubServer.User user) {
        String today = StubServer.now().substring(0, 10);
        for (JsonObject s : user.list("signins")) {
            if (s.get("date").getAsString().equals(today)) {
                return true;
            }
        }
        return false;
    }
}
