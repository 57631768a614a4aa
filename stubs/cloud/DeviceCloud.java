/*
 * Stand-in server replacing the account cloud and the device cloud, written for this project from its
 * callers. This file is the device-cloud half: it answers POST /alink {method, params} (what the app's
 * TransitoryRequests ask) from the robots of the seed file and what the users did, and queues the pushes
 * (status change, bind change) that each /alink reply hands back to its user. Called under CloudServer.LOCK.
 */
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cloud.CloudServer.Fail;
import cloud.CloudServer.User;

/**
 * Holds in static maps, shared by every call, the robots built by load from a seed array, each
 * with its properties as value and timestamp, its binders in binding order with manager flags, and
 * its records sorted newest end_time first. call wraps answer: a null user gets code 401, a Fail
 * keeps its own code and message, any other RuntimeException becomes 400, and after the answer or
 * failure the user's queued pushes are copied into the reply and cleared. answer dispatches on the
 * method string, and most branches first pass bound, which gives 404 for an unknown uuid and 403
 * for a user who is not bound. Property changes go through set and then statusChanged, which
 * queues a fresh status copy for every binder. Scanning a robot's own qrKey makes the user admin
 * only while no binder holds flag "0", whereas a key made by SAVE_QR always binds as flag "1". An
 * accepted upgrade climbs UPGRADE_STEP percent on each status read until 100, when the firmware
 * becomes the seed's latest version.
 */
class DeviceCloud {

    static final String LIST = "mtop.openalink.app.core.devices.getbyuser";
    static final String GET_STATUS = "mtop.openalink.app.core.device.get.status";
    static final String SET_STATUS = "mtop.openalink.app.core.device.set.status";
    static final String DETAIL = "mtop.openalink.app.core.device.getdetail";
    static final String UNBIND = "mtop.openalink.app.core.user.unbinddevice";
    static final String SCAN_QR = "mtop.openalink.app.core.user.scanqr";
    static final String SAVE_QR = "mtop.openalink.app.core.user.saveqr";
    static final String UPDATE_INFO = "mtop.openalink.app.core.device.update.info";
    static final String OTA_INFO = "mtop.openalink.ota.upgrade.info";
    static final String OTA_UPGRADE = "mtop.openalink.ota.upgrade";
    static final String MSG_LIST = "mtop.openalink.message.history.list";
    static final String MSG_COUNT = "mtop.openalink.message.history.count";
    static final String MSG_ACTION = "mtop.openalink.message.history.action";
    static final String DYNAMIC_DATA = "mtop.openalink.dc.dynamicdata.get";
    static final int UPGRADE_STEP = 20;

    static class Robot {
        JSONObject seed;
        String uuid, nickName, firmware;
        final JSONObject status = new JSONObject();                       // prop -> {value, when}
        final LinkedHashMap<User, String> binders = new LinkedHashMap<>(); // user -> managerFlag ("0" admin)
        final List<JSONObject> records = new ArrayList<>();               // newest first
    }

    static final Map<String, Robot> robots = new LinkedHashMap<>();
    static final Map<String, String> shareKeys = new HashMap<>(); // share qrKey -> uuid

    static void load(JSONArray seed) {
        String when = String.valueOf(System.currentTimeMillis());
        for (int i = 0; i < seed.size(); i++) {
            Robot r = new Robot();
            r.seed = seed.getJSONObject(i);
            r.uuid = r.seed.getString("uuid");
            r.firmware = r.seed.getJSONObject("firmware").getString("current");
            for (Map.Entry<String, Object> e : r.seed.getJSONObject("status").entrySet()) {
                r.status.put(e.getKey(), prop(String.valueOf(e.getValue()), when));
            }
            JSONArray recs = r.seed.getJSONArray("records");
            for (int j = 0; j < recs.size(); j++) {
                r.records.add(recs.getJSONObject(j));
                recs.getJSONObject(j).put("uuid", r.uuid);
            }
            Collections.sort(r.records, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.getLongValue("end_time"), a.getLongValue("end_time"));
                }
            });
            robots.put(r.uuid, r);
        }
    }

    /** One /alink call: {"code":0,"data":...,"pushes":[...]} or {"code":n,"msg":...}. */
    static JSONObject call(User u, String method, JSONObject p) {
        JSONObject reply = new JSONObject();
        if (u == null) {
            reply.put("code", 401);
            reply.put("msg", "会话无效，请重新登录");
            return reply;
        }
        try {
            reply.put("data", answer(u, method == null ? "" : method, p == null ? new JSONObject() : p));
            reply.put("code", 0);
        } catch (Fail f) {
            reply.put("code", f.code);
            reply.put("msg", f.getMessage());
        } catch (RuntimeException e) { // missing or malformed params
            reply.put("code", 400);
            reply.put("msg", String.valueOf(e));
        }
        reply.put("pushes", new JSONArray(new ArrayList<Object>(u.pushes)));
        u.pushes.clear();
        return reply;
    }

    static Object answer(User u, String method, JSONObject p) {
        switch (method) {
            case LIST: {
                JSONArray list = new JSONArray();
                for (Robot r : robots.values()) {
                    if (r.binders.containsKey(u)) {
                        list.add(summary(r));
                    }
                }
                return list;
            }
            case GET_STATUS: {
                Robot r = bound(u, p.getString("uuid"));
                if ("1".equals(value(r, "UpdateStatus"))) { // the upgrade runs on while someone watches it
                    int percent = Math.min(100, Integer.parseInt(value(r, "UpgradePercentage")) + UPGRADE_STEP);
                    set(r, "UpgradePercentage", String.valueOf(percent));
                    if (percent == 100) {
                        set(r, "UpdateStatus", "2");
                        r.firmware = latest(r).getString("version");
                    }
                    statusChanged(r);
                }
                return status(r);
            }
            case SET_STATUS: {
                Robot r = bound(u, p.getString("uuid"));
                online(r);
                Object props = p.get("setParams");
                JSONObject set = props == null ? p : props instanceof String ? JSON.parseObject((String) props) : (JSONObject) JSON.toJSON(props);
                for (Map.Entry<String, Object> e : set.entrySet()) {
                    if (!e.getKey().equals("uuid")) {
                        Object v = e.getValue();
                        set(r, e.getKey(), v instanceof Map ? String.valueOf(((Map<?, ?>) v).get("value")) : String.valueOf(v));
                    }
                }
                statusChanged(r);
                return status(r);
            }
            case DETAIL: {
                Robot r = bound(u, p.getString("uuid"));
                JSONObject d = summary(r);
                d.put("name", r.seed.getString("name"));
                d.put("model", r.seed.getString("model"));
                d.put("originModel", r.seed.getString("originModel"));
                d.put("mac", r.seed.getString("mac"));
                d.put("managerFlag", r.binders.get(u));
                JSONArray rel = new JSONArray();
                for (Map.Entry<User, String> e : r.binders.entrySet()) {
                    JSONObject a = new JSONObject();
                    a.put("name", e.getKey().name);
                    a.put("managerFlag", e.getValue());
                    rel.add(a);
                }
                d.put("relAccounts", rel);
                return d;
            }
            case UNBIND: {
                Robot r = bound(u, p.getString("uuid"));
                String flag = r.binders.remove(u);
                if ("0".equals(flag) && !r.binders.isEmpty()) { // the longest-bound member becomes admin
                    r.binders.put(r.binders.keySet().iterator().next(), "0");
                }
                u.pushes.add(push("open.deviceBindRelChange", uuidOnly(r)));
                return uuidOnly(r);
            }
            case SCAN_QR: {
                String key = p.getString("qrKey");
                Robot r = null;
                boolean own = false;
                for (Robot x : robots.values()) {
                    if (x.seed.getString("qrKey").equals(key)) {
                        r = x;
                        own = true;
                    }
                }
                if (r == null && shareKeys.containsKey(key)) {
                    r = robots.get(shareKeys.get(key));
                }
                if (r == null) {
                    throw new Fail(404, "无效的设备二维码");
                }
                if (!r.binders.containsKey(u)) {
                    r.binders.put(u, own && !r.binders.containsValue("0") ? "0" : "1");
                    u.pushes.add(push("open.deviceBindRelChange", uuidOnly(r)));
                }
                return uuidOnly(r);
            }
            case SAVE_QR: {
                Robot r = bound(u, p.getString("uuid"));
                String key = "FLV-SHARE-" + CloudServer.randomString(12).toUpperCase();
                shareKeys.put(key, r.uuid);
                JSONObject o = new JSONObject();
                o.put("qrKey", key);
                return o;
            }
            case UPDATE_INFO: {
                Robot r = bound(u, p.getString("uuid"));
                String nick = p.getString("nickName");
                if (nick == null || nick.trim().isEmpty()) {
                    throw new Fail(400, "设备名称不能为空");
                }
                r.nickName = nick.trim();
                return summary(r);
            }
            case OTA_INFO: {
                Robot r = bound(u, p.getString("uuid"));
                JSONObject latest = latest(r);
                JSONObject o = new JSONObject();
                o.put("uuid", r.uuid);
                o.put("currentVersion", r.firmware);
                boolean newer = newer(latest.getString("version"), r.firmware);
                o.put("latest", newer ? "1" : "0");
                if (newer) {
                    for (String k : new String[]{"version", "versionId", "type", "desc", "detail", "size", "restart"}) {
                        o.put(k, latest.getString(k));
                    }
                }
                o.put("UpdateStatus", value(r, "UpdateStatus"));
                o.put("UpgradePercentage", value(r, "UpgradePercentage"));
                return o;
            }
            case OTA_UPGRADE: {
                Robot r = bound(u, p.getString("uuid"));
                online(r);
                String version = latest(r).getString("version");
                if (!version.equals(p.getString("version")) || !newer(version, r.firmware)) {
                    throw new Fail(400, "没有可升级的版本 " + p.getString("version"));
                }
                if (!"1".equals(value(r, "UpdateStatus"))) {
                    set(r, "UpdateStatus", "1");
                    set(r, "UpgradePercentage", "0");
                    statusChanged(r);
                }
                return uuidOnly(r);
            }
            case MSG_LIST: {
                List<JSONObject> msgs = messages(u, bound(u, p.getString("uuid")));
                int offset = intParam(p, "offset", 0), limit = intParam(p, "limit", 10);
                return new JSONArray(new ArrayList<Object>(msgs.subList(Math.min(offset, msgs.size()), Math.min(offset + limit, msgs.size()))));
            }
            case MSG_COUNT: {
                if (p.getString("uuid") != null) {
                    return messages(u, bound(u, p.getString("uuid"))).size();
                }
                int n = 0;
                for (Robot r : robots.values()) {
                    n += r.binders.containsKey(u) ? messages(u, r).size() : 0;
                }
                return n;
            }
            case MSG_ACTION: {
                long id = Long.parseLong(String.valueOf(p.get("index")));
                for (Robot r : robots.values()) {
                    for (JSONObject m : r.binders.containsKey(u) ? messages(u, r) : new ArrayList<JSONObject>()) {
                        if (m.getLongValue("id") == id) {
                            if ("read".equals(p.getString("action"))) {
                                u.readMsgs.add(id);
                            } else if ("delete".equals(p.getString("action"))) {
                                u.deletedMsgs.add(id);
                            } else {
                                throw new Fail(400, "unknown action " + p.getString("action"));
                            }
                            return uuidOnly(r);
                        }
                    }
                }
                throw new Fail(404, "消息不存在");
            }
            case DYNAMIC_DATA:
                return dynamicData(u, p);
            default:
                throw new Fail(404, "unknown method " + method);
        }
    }

    /** dc.dynamicdata.get: the payload is a JSON string holding a list (callers parse it twice). */
    static String dynamicData(User u, JSONObject p) {
        Robot r = bound(u, JSON.parseObject(p.getString("queryMap")).getString("uuid"));
        int start = intParam(p, "start", 0), max = intParam(p, "max", 20);
        JSONArray out = new JSONArray();
        String scene = p.getString("scene");
        if ("QUERY_RECORD_CONTENT".equals(scene)) { // the current route, from start, at most max points
            JSONObject route = r.seed.getJSONObject("route");
            JSONArray points = route.getJSONArray("points");
            JSONArray list = new JSONArray();
            for (int i = start; i < Math.min(points.size(), start + max); i++) {
                list.add(points.getJSONObject(i).toJSONString()); // each point travels as a JSON string
            }
            JSONObject o = new JSONObject();
            o.put("recordKey", route.getString("recordKey"));
            o.put("itemCount", String.valueOf(points.size()));
            o.put("position", String.valueOf(start + list.size()));
            o.put("coordinateList", list);
            out.add(o);
        } else if ("ACQUIRE_SWEEP_RECORDS".equals(scene) || "QUERY_RECORD_ITEMS".equals(scene)) {
            for (int i = start; i < Math.min(r.records.size(), start + max); i++) {
                out.add(record(r.records.get(i)));
            }
        } else if ("ACQUIRE_TOTAL_TIME_AND_AREA".equals(scene)) {
            long time = 0;
            double area = 0;
            for (JSONObject rec : r.records) {
                time += rec.getLongValue("Worktime");
                area += rec.getDoubleValue("Workarea");
            }
            JSONObject o = new JSONObject();
            o.put("count", String.valueOf(r.records.size()));
            o.put("total_time", time);
            o.put("total_area", Math.round(area * 10) / 10.0);
            out.add(o);
        } else {
            throw new Fail(400, "unknown scene " + scene);
        }
        return out.toJSONString();
    }

    static JSONObject record(JSONObject rec) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "record_key", "start_time", "end_time", "working", "Worktime", "Workarea", "uuid"}) {
            o.put(k, rec.get(k));
        }
        o.put("gmtCreate", String.valueOf(rec.getLongValue("start_time") * 1000));
        o.put("gmtModified", String.valueOf(rec.getLongValue("end_time") * 1000));
        o.put("content_length", String.valueOf(routeFile(rec).getBytes(StandardCharsets.UTF_8).length));
        o.put("recordURL", CloudServer.base + "/records/" + rec.getString("id"));
        return o;
    }

    /** The route file of a record: one JSON point per line; null for an unknown record id. */
    static String routeFile(String id) {
        for (Robot r : robots.values()) {
            for (JSONObject rec : r.records) {
                if (rec.getString("id").equals(id)) {
                    return routeFile(rec);
                }
            }
        }
        return null;
    }

    static String routeFile(JSONObject rec) {
        StringBuilder b = new StringBuilder();
        JSONArray points = rec.getJSONArray("points");
        for (int i = 0; i < points.size(); i++) {
            b.append(i == 0 ? "" : "\n").append(points.getJSONObject(i).toJSONString());
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- helpers

    static Robot bound(User u, String uuid) {
        Robot r = uuid == null ? null : robots.get(uuid);
        if (r == null) {
            throw new Fail(404, "设备不存在");
        }
        if (!r.binders.containsKey(u)) {
            throw new Fail(403, "未绑定该设备");
        }
        return r;
    }

    static void online(Robot r) {
        if ("off".equals(value(r, "onlineState"))) {
            throw new Fail(409, "设备不在线");
        }
    }

    static JSONObject summary(Robot r) {
        JSONObject o = uuidOnly(r);
        o.put("nickName", r.nickName);
        o.put("displayName", r.seed.getString("displayName"));
        o.put("thumbnail", CloudServer.base + "/img/" + r.seed.getString("thumbnail"));
        o.put("onlineState", JSON.parseObject(r.status.getJSONObject("onlineState").toJSONString()));
        return o;
    }

    static JSONObject uuidOnly(Robot r) {
        JSONObject o = new JSONObject();
        o.put("uuid", r.uuid);
        return o;
    }

    /** The full status object: uuid + every property as {value, when}. A fresh copy each time. */
    static JSONObject status(Robot r) {
        JSONObject o = JSON.parseObject(r.status.toJSONString());
        o.put("uuid", r.uuid);
        return o;
    }

    static JSONObject prop(String value, String when) {
        JSONObject o = new JSONObject();
        o.put("value", value);
        o.put("when", when);
        return o;
    }

    static String value(Robot r, String key) {
        JSONObject o = r.status.getJSONObject(key);
        return o == null ? null : o.getString("value");
    }

    static void set(Robot r, String key, String value) {
        r.status.put(key, prop(value, String.valueOf(System.currentTimeMillis())));
    }

    static void statusChanged(Robot r) {
        for (User b : r.binders.keySet()) {
            JSONObject params = uuidOnly(r);
            params.put("data", status(r));
            b.pushes.add(push("open.callback.unify.deviceStatusChange", params));
        }
    }

    static JSONObject push(String method, JSONObject params) {
        JSONObject o = new JSONObject();
        o.put("method", method);
        o.put("params", params);
        return o;
    }

    static JSONObject latest(Robot r) {
        return r.seed.getJSONObject("firmware").getJSONObject("latest");
    }

    /** True when version a is above version b ("1.1.0" > "1.0.3"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** The robot's messages this user has not deleted, newest first, with the user's read status. */
    static List<JSONObject> messages(User u, Robot r) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = r.seed.getJSONArray("messages");
        for (int i = 0; i < all.size(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (!u.deletedMsgs.contains(m.getLongValue("id"))) {
                JSONObject o = new JSONObject();
                o.put("id", m.getLongValue("id"));
                o.put("msg", m.getString("msg"));
                o.put("time", m.getLongValue("time"));
                o.put("status", u.readMsgs.contains(m.getLongValue("id")) ? "1" : "0");
                list.add(o);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("time"), a.getLongValue("time"));
            }
        });
        return list;
    }

    static int intParam(JSONObject p, String key, int def) {
        Object v = p.get(key);
        return v == null || String.valueOf(v).isEmpty() ? def : Integer.parseInt(String.valueOf(v));
    }
}
