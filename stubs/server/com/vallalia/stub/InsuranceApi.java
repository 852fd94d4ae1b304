// Stand-in for the insurance part of the booking server (/b2b/insur/api/...): a small local stub for tests,
// not the real service.
package com.vallalia.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static com.vallalia.stub.BookingServer.BINDINGS;
import static com.vallalia.stub.BookingServer.ORDERS;

final class InsuranceApi {
    static final String UNPAID = "1";
    static final String ISSUED = "3";
    static final String CANCELLED = "4";
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    static Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/b2b/insur/api/insurInfo":
                return ok(new JSONObject(Map.of("insurInfo", Http.jsonObject("insurance.json"))));
            case "/b2b/insur/api/detrs":
                return detrs(p.get("tickets"));
            case "/b2b/insur/api/createOrder":
                return createOrder(p);
            case "/b2b/insur/api/orderList":
                return orderList(owner(p));
            case "/b2b/insur/api/orderInfo":
                return orderInfo(p.getOrDefault("orderNo", ""));
            case "/b2b/insur/api/bindUserName": {
                String user = BookingServer.userOf(p.get("b2bUserName"));
                if (user == null) {
                    return Http.answer("1", "请先登录");
                }
                BINDINGS.put(p.getOrDefault("b2bToken", ""), user);
                return Http.answer("0", null);
            }
            default:
                return null;
        }
    }

    private static JSONObject ok(Object data) {
        JSONObject a = Http.answer("0", null);
        a.put("data", data);
        return a;
    }

    private static JSONArray array(String json) {
        try {
            Object o = json == null ? null : JSON.parse(json, Feature.OrderedField);
            return o instanceof JSONArray ? (JSONArray) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject detrs(String tickets) {
        JSONArray asked = array(tickets);
        if (asked == null) {
            return Http.answer("1", "参数错误");
        }
        Map<String, Map<String, String>> known = new HashMap<>();
        for (Map<String, String> r : Http.csv("tickets.csv")) {
            known.put(r.get("ticketNo"), r);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Object t : asked) {
            Map<String, String> r = known.get(String.valueOf(t));
            data.put(String.valueOf(t), r == null ? null : person(r));
        }
        return ok(data);
    }

    /** A ticket row as a person; "departs" is "<days from today> HH:mm" or "+/-<minutes>m" from now. */
    private static JSONObject person(Map<String, String> r) {
        String d = r.get("departs");
        LocalDateTime dep = d.endsWith("m")
                ? LocalDateTime.now().plusMinutes(Long.parseLong(d.substring(0, d.length() - 1)))
                : LocalDate.now().plusDays(Long.parseLong(d.split(" ")[0])).atTime(LocalTime.parse(d.split(" ")[1]));
        JSONObject o = new JSONObject(true);
        for (String k : new String[] {"ticketNo", "passengerName", "cardNum", "cardType", "flightNum"}) {
            o.put(k, r.get(k));
        }
        o.put("departureDate", dep.toLocalDate().toString());
        o.put("departureTime", dep.format(HH_MM));
        o.put("birthday", r.get("birthday"));
        o.put("gender", r.get("gender"));
        o.put("return", Boolean.parseBoolean(r.get("return")));
        return o;
    }

    /** The token's user when the token is valid, else the device id. */
    private static String owner(Map<String, String> p) {
        String user = BookingServer.userOf(p.get("b2bUserName"));
        return user != null ? "user:" + user : "device:" + p.getOrDefault("b2bToken", "");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject createOrder(Map<String, String> p) {
        JSONArray insureds = array(p.get("insureds"));
        String name = p.get("contactName");
        String mobile = p.get("contactMobile");
        if (insureds == null || insureds.isEmpty() || blank(name) || blank(mobile)
                || !insureds.stream().allMatch(o -> o instanceof JSONObject)) {
            return Http.answer("1", "参数错误");
        }
        synchronized (ORDERS) {
            JSONArray taken = new JSONArray();
            List<String> names = new ArrayList<>();
            for (Object o : insureds) {
                JSONObject in = (JSONObject) o;
                if (alreadyInsured(in)) {
                    taken.add(in);
                    names.add(in.getString("passengerName"));
                }
            }
            if (!taken.isEmpty()) {
                JSONObject a = Http.answer("1", String.join("、", names) + " 已投保该航班");
                a.put("data", taken);
                return a;
            }
            String no;
            do {
                no = "I" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                        + String.format("%06d", BookingServer.RANDOM.nextInt(1_000_000));
            } while (ORDERS.containsKey(no));
            JSONArray persons = new JSONArray();
            for (Object o : insureds) {
                JSONObject copy = new JSONObject(new LinkedHashMap<>((JSONObject) o));
                copy.put("insureStatus", "2");
                copy.put("insureNo", "");
                persons.add(copy);
            }
            JSONObject order = new JSONObject(true);
            order.put("orderNo", no);
            order.put("owner", owner(p));
            order.put("status", UNPAID);
            order.put("createTime", System.currentTimeMillis());
            order.put("contactName", name);
            order.put("contactMobile", mobile);
            order.put("product", Http.jsonObject("insurance.json"));
            order.put("persons", persons);
            ORDERS.put(no, order);
            return ok(new JSONObject(Map.of("orderNo", no)));
        }
    }

    private static boolean alreadyInsured(JSONObject in) {
        for (JSONObject order : ORDERS.values()) {
            if (CANCELLED.equals(status(order))) {
                continue;
            }
            for (Object o : order.getJSONArray("persons")) {
                JSONObject had = (JSONObject) o;
                if (Objects.equals(had.getString("cardNum"), in.getString("cardNum"))
                        && Objects.equals(had.getString("flightNum"), in.getString("flightNum"))
                        && Objects.equals(had.getString("departureDate"), in.getString("departureDate"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The owner's orders, newest first; a user also sees orders of devices bound to them. */
    private static JSONObject orderList(String owner) {
        JSONArray list = new JSONArray();
        synchronized (ORDERS) {
            List<JSONObject> all = new ArrayList<>(ORDERS.values());
            Collections.reverse(all);
            for (JSONObject o : all) {
                String own = o.getString("owner");
                String boundTo = own.startsWith("device:") ? BINDINGS.get(own.substring(7)) : null;
                if (!owner.equals(own) && !(boundTo != null && owner.equals("user:" + boundTo))) {
                    continue;
                }
                JSONObject product = o.getJSONObject("product");
                int count = o.getJSONArray("persons").size();
                JSONObject row = new JSONObject(true);
                row.put("orderno", o.getString("orderNo"));
                row.put("status", status(o));
                row.put("shortName", product.getString("shortName"));
                row.put("createTime", o.getLongValue("createTime"));
                row.put("contactName", o.getString("contactName"));
                row.put("contactMobile", o.getString("contactMobile"));
                row.put("insuranceType", product.getString("proShortName"));
                row.put("price", new BigDecimal(product.getString("unitPrice"))
                        .multiply(BigDecimal.valueOf(count)).setScale(2).toPlainString());
                list.add(row);
            }
        }
        return ok(list);
    }

    private static JSONObject orderInfo(String orderNo) {
        synchronized (ORDERS) {
            JSONObject o = ORDERS.get(orderNo);
            if (o == null) {
                return Http.answer("1", "订单不存在");
            }
            JSONArray insured = new JSONArray();
            for (Object x : o.getJSONArray("persons")) {
                JSONObject in = (JSONObject) x;
                JSONObject b = new JSONObject(true);
                String[] keys = {"cardNum", "cardType", "flightDate", "flightTime", "flightNum", "insureNo", "name",
                    "insureStatus"};
                String[] from = {"cardNum", "cardType", "departureDate", "departureTime", "flightNum", "insureNo",
                    "passengerName", "insureStatus"};
                for (int i = 0; i < keys.length; i++) {
                    b.put(keys[i], in.getString(from[i]));
                }
                insured.add(b);
            }
            JSONObject d = new JSONObject(true);
            d.put("status", status(o));
            d.put("contactName", o.getString("contactName"));
            d.put("contactMobile", o.getString("contactMobile"));
            d.put("insureInfo", o.getJSONObject("product"));
            d.put("insuredInfoBean", insured);
            return ok(d);
        }
    }

    /** The order's status; an unpaid order is cancelled once one of its flights has left. */
    private static String status(JSONObject o) {
        if (UNPAID.equals(o.getString("status"))) {
            for (Object x : o.getJSONArray("persons")) {
                JSONObject in = (JSONObject) x;
                try {
                    if (LocalDateTime.parse(in.getString("departureDate") + "T" + in.getString("departureTime"))
                            .isBefore(LocalDateTime.now())) {
                        o.put("status", CANCELLED);
                    }
                } catch (RuntimeException e) {
                    // a person without a readable departure doesn't cancel the order
                }
            }
        }
        return o.getString("status");
    }

    /** A payment completing: status "3" (issued), each person insureStatus "0" with a policy number. */
    static boolean markPaid(String orderNo) {
        synchronized (ORDERS) {
            JSONObject o = orderNo == null ? null : ORDERS.get(orderNo);
            if (o == null) {
                return false;
            }
            o.put("status", ISSUED);
            JSONArray persons = o.getJSONArray("persons");
            for (int i = 0; i < persons.size(); i++) {
                persons.getJSONObject(i).put("insureStatus", "0");
                persons.getJSONObject(i).put("insureNo", "P" + orderNo.substring(1) + String.format("%02d", i + 1));
            }
            return true;
        }
    }
}
