// Stand-in for the booking server (app update, login, user info, flight prices, logs; insurance in InsuranceApi):
// a small local stub for tests, not the real service.
package com.vallalia.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BookingServer {
    static final Map<String, String> CODES = new ConcurrentHashMap<>();    // mobile -> last login code
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();   // yuepiaoToken -> username
    static final Map<String, String> BINDINGS = new ConcurrentHashMap<>(); // device id -> username
    static final List<String> LOGS = new CopyOnWriteArrayList<>();
    static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();   // orderNo -> order; guarded by itself
    static final SecureRandom RANDOM = new SecureRandom();
    private static volatile String available;
    private static volatile String latest;

    private BookingServer() {
    }

    // ---- Test-only calls. They go through the running server (path /_stub/...), so they reach its state
    // even when this class has been loaded again by another class loader (as Robolectric does). ----

    /** The code the SMS for this mobile would carry (null if none was requested). */
    public static String lastCode(String mobile) {
        return control("lastCode", "mobile", mobile).getString("code");
    }

    /** A payment completing: the order becomes issued. */
    public static void markPaid(String orderNo) {
        if (control("markPaid", "orderNo", orderNo).getIntValue("status") != 0) {
            throw new IllegalArgumentException("no such order: " + orderNo);
        }
    }

    /** The log lines received by /b2b/logstatic.do, oldest first. */
    public static List<String> logLines() {
        return control("logLines").getJSONArray("lines").toJavaList(String.class);
    }

    /** A release being published; null keeps the data-file value. */
    public static void setVersions(String available, String latest) {
        control("setVersions", "available", available, "latest", latest);
    }

    /** Clears codes, tokens, orders, logs and bindings, and restores the data-file versions. */
    public static void reset() {
        control("reset");
    }

    private static JSONObject control(String op, String... kv) {
        StubServers.start();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                body.append(body.length() == 0 ? "" : "&").append(kv[i]).append('=')
                        .append(URLEncoder.encode(kv[i + 1], UTF_8));
            }
        }
        try {
            URL url = new URL("http://127.0.0.1:" + StubServers.BOOKING_PORT + "/_stub/" + op);
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JSONObject control(String op, Map<String, String> p) {
        JSONObject r = Http.answer(0, null);
        switch (op) {
            case "lastCode":
                r.put("code", CODES.get(p.getOrDefault("mobile", "")));
                break;
            case "markPaid":
                r.put("status", InsuranceApi.markPaid(p.get("orderNo")) ? 0 : 1);
                break;
            case "logLines":
                r.put("lines", new ArrayList<>(LOGS));
                break;
            case "setVersions":
                available = p.get("available");
                latest = p.get("latest");
                break;
            case "reset":
                CODES.clear();
                TOKENS.clear();
                BINDINGS.clear();
                LOGS.clear();
                synchronized (ORDERS) {
                    ORDERS.clear();
                }
                available = null;
                latest = null;
                break;
            default:
                return null;
        }
        return r;
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = Http.params(ex);
        if (path.equals("/b2b/app/download/yuepiao.apk")) {
            byte[] file = Http.bytes(Http.jsonObject("versions.json").getString("download_file"));
            Http.send(ex, 200, "application/octet-stream", file);
            return;
        }
        Object answer = path.startsWith("/_stub/") ? control(path.substring(7), p) : route(path, p);
        if (answer == null) {
            Http.notFound(ex);
        } else {
            Http.sendJson(ex, answer);
        }
    }

    private static Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/b2b/app/updateInfo":
                return updateInfo();
            case "/b2b/api/checkUser":
                return Http.answer(userOf(p.get("yuepiaoToken")) != null ? 0 : 1, null);
            case "/b2b/api/logincode":
                return loginCode(p.get("mobile"));
            case "/b2b/api/logincodeverify": {
                String mobile = p.get("loginId");
                String code = p.get("password");
                JSONObject u = user("mobile", mobile);
                boolean ok = u != null && code != null && code.equals(CODES.get(mobile));
                return ok ? login(u) : Http.answer(1, "验证码错误");
            }
            case "/b2b/api/logins": {
                JSONObject u = user("username", p.get("loginId"));
                boolean ok = u != null && u.getString("password").equals(p.get("password"));
                return ok ? login(u) : Http.answer(1, "用户名或密码错误");
            }
            case "/b2b/api/getUserBasicInfo":
                return basicInfo(user("username", userOf(p.get("yuepiaoToken"))));
            case "/b2b/price/flights":
                return flights(p);
            case "/b2b/logstatic.do":
                return log(p);
            default:
                return InsuranceApi.route(path, p);
        }
    }

    private static JSONObject updateInfo() {
        JSONObject v = Http.jsonObject("versions.json");
        JSONObject d = new JSONObject(true);
        d.put("available_version", available != null ? available : v.getString("available_version"));
        d.put("latest_version", latest != null ? latest : v.getString("latest_version"));
        d.put("latest_version_url", v.getString("latest_version_url"));
        d.put("latest_version_change_log", v.getString("latest_version_change_log"));
        JSONObject a = Http.answer(0, null);
        a.put("pageHackVersion", v.getString("pageHackVersion"));
        a.put("data", d);
        return a;
    }

    /** The user whose field has this value, from users.json, or null. */
    static JSONObject user(String field, String value) {
        if (value == null) {
            return null;
        }
        for (Object o : JSON.parseArray(new String(Http.bytes("users.json"), UTF_8))) {
            JSONObject u = (JSONObject) o;
            if (value.equals(u.getString(field))) {
                return u;
            }
        }
        return null;
    }

    /** User name for a token the stub issued, or null. */
    static String userOf(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    private static JSONObject loginCode(String mobile) {
        if (user("mobile", mobile) == null) {
            return Http.answer(1, "该手机号未注册");
        }
        CODES.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
        return Http.answer(0, null);
    }

    private static JSONObject login(JSONObject u) {
        String token = String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
        TOKENS.put(token, u.getString("username"));
        JSONObject a = Http.answer(0, null);
        a.put("data", new JSONObject(Map.of("yuepiaoToken", token)));
        return a;
    }

    private static JSONObject basicInfo(JSONObject u) {
        if (u == null) {
            return Http.answer(1, "请先登录");
        }
        JSONObject d = new JSONObject(true);
        for (String k : new String[] {"username", "mobile", "email", "incomeSummary", "totalCost"}) {
            d.put(k, u.getString(k));
        }
        JSONObject a = Http.answer(0, null);
        a.put("data", d);
        return a;
    }

    private static JSONObject flights(Map<String, String> p) {
        LocalDate date;
        try {
            date = LocalDate.parse(p.getOrDefault("date", "").trim());
        } catch (DateTimeParseException e) {
            return Http.answer(1, "无此航线");
        }
        String day = String.valueOf(date.getDayOfWeek().getValue());
        String dpt = city(p.get("dpt"));
        String arr = city(p.get("arr"));
        JSONArray list = new JSONArray();
        for (Map<String, String> r : Http.csv("flights.csv")) {
            if (!r.get("dep").equals(dpt) || !r.get("arr").equals(arr) || !r.get("days").contains(day)) {
                continue;
            }
            JSONObject f = new JSONObject(true);
            for (String k : new String[] {"btime", "etime", "depAirport", "arrAirport", "depTerminal", "arrTerminal",
                    "flightTimes", "carrier", "airwaysShortName", "code", "flightTypeFullname"}) {
                f.put(k, r.get(k));
            }
            f.put("codeshare", Boolean.parseBoolean(r.get("codeshare")));
            for (String k : new String[] {"minBareprice", "arf", "tof"}) {
                f.put(k, Integer.parseInt(r.get(k)));
            }
            list.add(f);
        }
        if (list.isEmpty()) {
            return Http.answer(1, "无此航线");
        }
        JSONObject a = Http.answer(0, null);
        a.put("data", new JSONObject(Map.of("flightInfo", list)));
        return a;
    }

    /** "北京市" and " 北京" both mean 北京. */
    private static String city(String s) {
        s = s == null ? "" : s.trim();
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    private static JSONObject log(Map<String, String> p) {
        StringBuilder line = new StringBuilder();
        for (String k : new String[] {"logType", "status", "cost", "conditions"}) {
            if (p.containsKey(k)) {
                line.append(line.length() == 0 ? "" : " ").append(k).append('=').append(p.get(k));
            }
        }
        LOGS.add(line.toString());
        return Http.answer(0, null);
    }
}
