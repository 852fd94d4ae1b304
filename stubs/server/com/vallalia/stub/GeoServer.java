// Stand-in for the geo (reverse geocoding) server: answers the nearest city from stubs/data/cities.csv;
// a small local stub for tests, not the real service.
package com.vallalia.stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class GeoServer {
    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = Http.params(ex);
        if (!"/location/get.json".equals(ex.getRequestURI().getPath())) {
            Http.notFound(ex);
            return;
        }
        Http.sendJson(ex, locate(p.get("latitude"), p.get("longitude")));
    }

    static JSONObject locate(String latitude, String longitude) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(latitude.trim());
            lon = Double.parseDouble(longitude.trim());
        } catch (RuntimeException e) {
            return Http.answer(1, "参数错误");
        }
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            return Http.answer(1, "参数错误");
        }
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, String> c : Http.csv("cities.csv")) {
            double d = distance(lat, lon, Double.parseDouble(c.get("latitude")), Double.parseDouble(c.get("longitude")));
            if (d < bestDistance) {
                bestDistance = d;
                best = c.get("name");
            }
        }
        JSONObject a = Http.answer(0, null);
        a.put("data", new JSONObject(Map.of("address_detail", new JSONObject(Map.of("city", best)))));
        return a;
    }

    /** Central angle between two points (haversine); proportional to the great-circle distance. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
