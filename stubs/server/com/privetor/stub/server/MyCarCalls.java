/*
 * Stand-in server calls (see StubServer) of "my car" (the user's car: show, save, delete), of the
 * picture upload (a Qiniu-style token, then the file) and of reading a driving licence or VIN plate
 * from an uploaded picture. Uploads are kept in memory; a picture is "read" by finding a 17-character
 * VIN in it (a real photo holds none, so it is not recognised), and the licence's other lines come
 * (and the car type printed on it) from the seed's "licenses" for that VIN.
 */
package com.privetor.stub.server;

import static com.privetor.stub.server.StubServer.city;
import static com.privetor.stub.server.StubServer.fail;
import static com.privetor.stub.server.StubServer.modelChain;
import static com.privetor.stub.server.StubServer.obj;
import static com.privetor.stub.server.StubServer.ok;
import static com.privetor.stub.server.StubServer.route;
import static com.privetor.stub.server.StubServer.seedArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MyCarCalls {

    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    /** Upload tokens handed out -> the key prefix they allow. */
    private static final Map<String, String> TOKENS = new HashMap<>();
    /** Uploaded files by their path on this server ("/upload/<key>"). */
    private static final Map<String, byte[]> UPLOADS = new HashMap<>();

    private MyCarCalls() {
    }

    static void register() {
        route("util/user/mycar", req -> {
            StubServer.User user = req.user();
            JsonElement car = user == null ? null : user.fields.get("my_car");
            return ok(obj("car_info", car == null ? JsonNull.INSTANCE : carInfo(car.getAsJsonObject()),
                    "illegal_query_list_link", StubServer.nativeLink("illege_query")));
        });
        route("util/user_authorized/edit_mycar", MyCarCalls::editMyCar);
        route("util/user_authorized/delete_mycar", req -> {
            if (req.user().fields.remove("my_car") == null) {
                return fail("还没有添加爱车");
            }
            return message(ok(obj()), "删除成功");
        });

        // ---- upload: a token first, then the file to the address the token reply names
        StubServer.Call token = req -> {
            if (req.str("app_key").isEmpty()) {
                return fail("缺少app_key");
            }
            String t = "t" + StubServer.nextId() + Long.toHexString(System.nanoTime());
            String key = "app/" + req.str("app_key");
            synchronized (TOKENS) {
                TOKENS.put(t, key);
            }
            return obj("status", 1, "data", obj("token", t, "key", key, "upload_url", req.base() + "/qiniu/upload"));
        };
        route("upload/get_token", token);
        route("pro/v1/upload/get_token", token);
        route("qiniu/upload", MyCarCalls::upload);

        // ---- reading an uploaded picture
        route("util/service/license", req -> {
            JsonObject license = read(req.str("pic"));
            return license == null ? fail("识别失败") : ok(license);
        });
        route("api/ai/license", req -> {
            JsonObject license = read(req.str("pic"));
            return license == null ? fail("识别失败") : ok(obj("vin", license.get("vin"),
                    "engine_num", license.get("engine_num"), "plate_num", license.get("plate_num")));
        });
        // The licence photo of the vehicle-info and mortgage queries: also the car type printed on it, and the
        // recognition's task id, which the order then names.
        route("util/ai/license_car", req -> {
            JsonObject license = read(req.str("pic"));
            JsonElement type = JsonNull.INSTANCE;
            for (JsonElement e : seedArray("licenses")) {
                if (license != null && e.getAsJsonObject().get("vin").equals(license.get("vin"))) {
                    type = e.getAsJsonObject().get("car_type");
                }
            }
            return license == null ? fail("识别失败") : ok(obj("vin", license.get("vin"), "engine_num", license.get("engine_num"),
                    "plate_num", license.get("plate_num"), "carType", type,
                    "uploadTaskId", "task" + StubServer.nextId()));
        });
    }

    /** An uploaded file, by its path on this server, or null. */
    static byte[] uploaded(String path) {
        synchronized (UPLOADS) {
            return UPLOADS.get(path);
        }
    }

    private static JsonObject message(JsonObject reply, String msg) {
        reply.addProperty("msg", msg);
        reply.addProperty("message", msg);
        return reply;
    }

    /** Saves the user's car from the form: model, city, date and mileage are needed, VIN is optional. */
    private static Object editMyCar(StubServer.Req req) {
        JsonObject[] chain = modelChain(req.str("model_id"));
        JsonObject city = city(req.integer("city_id", 0));
        double mile;
        try {
            mile = Double.parseDouble(req.str("mile"));
        } catch (NumberFormatException e) {
            mile = -1;
        }
        if (chain[0] == null) {
            return fail("请选择车型");
        } else if (city == null) {
            return fail("请选择所在城市");
        } else if (!req.str("reg_date").matches("\\d{4}-\\d{1,2}(-\\d{1,2})?")) {
            return fail("请选择首次上牌时间");
        } else if (mile <= 0 || mile >= 100) {
            return fail("请输入正确的行驶里程");
        } else if (!req.str("vin").isEmpty() && !VIN.matcher(req.str("vin").toUpperCase()).matches()) {
            return fail("请输入正确车架号");
        }
        req.user().fields.add("my_car", obj("model_id", req.str("model_id"), "city_id", city.get("id").getAsInt(),
                "reg_date", req.str("reg_date"), "mile", mile, "vin", req.str("vin").toUpperCase(),
                "car_number", req.str("car_number"), "engine_no", req.str("engine_no")));
        return message(ok(obj()), "提交成功");
    }

    /** The saved car as the app reads it, names and value worked out from the seed. */
    static JsonObject carInfo(JsonObject car) {
        JsonObject[] chain = modelChain(car.get("model_id").getAsString());
        JsonObject city = city(car.get("city_id").getAsInt());
        int year = chain[0].get("year").getAsInt();
        return obj("brand_id", chain[2].get("id").getAsString(), "brand_name", chain[2].get("name"),
                "series_id", chain[1].get("id").getAsString(), "series_name", chain[1].get("name"),
                "model_id", chain[0].get("id").getAsInt(), "model_name", chain[0].get("name"),
                "min_reg_year", String.valueOf(year - 1), "max_reg_year", String.valueOf(year + 1),
                "reg_date", car.get("reg_date"), "mile", car.get("mile").getAsString(),
                "city_id", city.get("id").getAsString(), "city_name", city.get("name"),
                "prov_id", city.get("prov_id").getAsInt(), "prov_Name", city.get("prov_name"),
                "vin", car.get("vin"), "car_number", car.get("car_number"), "engine_no", car.get("engine_no"),
                "eval_price", String.valueOf(StubServer.evalPrice(chain[0].get("price").getAsDouble(),
                        car.get("reg_date").getAsString(), car.get("mile").getAsDouble(), city.get("id").getAsInt())));
    }

    /** A multipart upload with a token this server handed out: keeps the file, answers its place. */
    private static Object upload(StubServer.Req req) {
        String type = String.valueOf(req.headers.get("content-type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return fail("not a multipart upload");
        }
        Map<String, String> parts = new HashMap<>();
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(b + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end > 0 && name.find() && name.start() < end) {
                String content = part.substring(end + 4);
                parts.put(name.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
            }
        }
        String prefix;
        synchronized (TOKENS) {
            prefix = TOKENS.get(parts.get("token"));
        }
        if (prefix == null || !parts.containsKey("file")) {
            return obj("error", "invalid token or no file");
        }
        String key = parts.containsKey("key") ? parts.get("key") : prefix + "/" + StubServer.nextId();
        if (!key.startsWith(prefix + "/")) {
            return obj("error", "key not allowed by the token");
        }
        synchronized (UPLOADS) {
            UPLOADS.put("/upload/" + key, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        }
        return obj("domain", req.base() + "/", "pic", "upload/" + key, "key", key);
    }

    /** The licence read from an uploaded picture (by its URL), or null when none is recognised. */
    private static JsonObject read(String picUrl) {
        int at = picUrl.indexOf("/upload/");
        byte[] file;
        synchronized (UPLOADS) {
            file = at < 0 ? null : UPLOADS.get(picUrl.substring(at));
        }
        Matcher vin = VIN.matcher(file == null ? "" : new String(file, StandardCharsets.ISO_8859_1));
        if (!vin.find()) {
            return null;
        }
        JsonObject license = obj("vin", vin.group(), "engine_num", "", "plate_num", "");
        for (JsonElement e : seedArray("licenses")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("vin").getAsString().equals(vin.group())) {
                JsonObject[] chain = modelChain(l.get("model_id").getAsString());
                JsonObject city = city(l.get("city_id").getAsInt());
                int year = chain[0].get("year").getAsInt();
                license = obj("vin", vin.group(), "engine_num", l.get("engine_num"), "plate_num", l.get("plate_num"),
                        "register_date", l.get("register_date"), "default_mile", l.get("default_mile"),
                        "model_info", obj("model_id", chain[0].get("id"), "model_name", chain[0].get("name"),
                                "series_id", chain[1].get("id"), "series_name", chain[1].get("name"),
                                "brand_id", chain[2].get("id"), "brand_name", chain[2].get("name"),
                                "min_reg_year", year - 1, "max_reg_year", year + 1),
                        "city_info", obj("id", city.get("id"), "cityName", city.get("name"),
                                "provinceId", city.get("prov_id"), "provinceName", city.get("prov_name")));
            }
        }
        return license;
    }
}
