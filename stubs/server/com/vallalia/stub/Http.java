// Stand-in plumbing shared by the stub booking and geo servers used in tests; not part of any real service.
package com.vallalia.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {
    /** Query string and form body merged into one map (body wins). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!body.isEmpty() && (type == null || !type.contains("json"))) {
            parseForm(p, body);
        }
        return p;
    }

    private static void parseForm(Map<String, String> p, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void sendJson(HttpExchange ex, Object answer) throws IOException {
        byte[] b = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json;charset=UTF-8", b);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** An answer object: {"status":status} plus errmsg when given. */
    static JSONObject answer(Object status, String errmsg) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        if (errmsg != null) {
            o.put("errmsg", errmsg);
        }
        return o;
    }

    /** stubs.dir may name the stubs folder (holding data/) or the data folder itself. */
    static Path dataDir() {
        String dir = System.getProperty("stubs.dir");
        if (dir == null || dir.isEmpty()) {
            return Paths.get("stubs", "data");
        }
        Path p = Paths.get(dir);
        return Files.isDirectory(p.resolve("data")) ? p.resolve("data") : p;
    }

    static byte[] bytes(String name) {
        try {
            return Files.readAllBytes(dataDir().resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JSONObject jsonObject(String name) {
        return JSON.parseObject(new String(bytes(name), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    /** Rows of a CSV file (first non-comment line is the header; no quoting). */
    static List<Map<String, String>> csv(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] head = null;
        for (String line : new String(bytes(name), StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",", -1);
            if (head == null) {
                head = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }
}
