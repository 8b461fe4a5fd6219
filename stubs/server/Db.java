// Part of the stand-in backend (see Server.java): the in-memory state and the rules shared by the endpoints.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Db {
    public static class Owner {
        public int id, gender = 2, score, options;
        public String mobile, password, token, nickname, avatar = "", wxOpenid;
        public long createtime = now(), expiretime = now() + 30L * 86400;
        public double money;
    }

    public static class Shop {
        public int id, hasRescue, isThreeAuth;
        public String mobile, password, token, name, zone = "", address = "", idCard = "", idCardHand = "",
                businessNo = "", businessNoImg = "", wxOpenid;
        public double lat, lng, money;
        public List<String> images = new ArrayList<>();
        public List<Integer> serve = new ArrayList<>(), vehicle = new ArrayList<>(), brand = new ArrayList<>();

        public String firstImg() {
            return images.isEmpty() ? "" : images.get(0);
        }
    }

    /** A shop's staff sub-account: logs in with rr_login and acts as its shop. */
    public static class Staff {
        public int id, shopId;
        public String mobile, password, token;
    }

    public static class Car {
        public int gid, uid, type, isUse;
        public String brand = "", vehicle = "", carNum = "", plate = "", img = "";
    }

    public static class Artisan {
        public int id, rid;
        public String username, avatar;
    }

    /**
     * An order. type 1 rescue, 2 repair, 3 appointment. status 0 cancelled, 1 waiting for a shop, 2 taken (not arrived),
     * 3 repairing, 5 repair finished (unpaid), 7 paid (trial running), 8 complete, 9 refunding, 10 refunded, 11 refused.
     * isConfirm (repair list): 0 not sent, 3 sent, 1 agreed, 2 refused. isAllow: the shop may see the owner's records.
     */
    public static class Order {
        public int oid, type, status = 1, uid, sid, targetSid, aid, gid, isAllow, isConfirm, isPay, payType, trialTime;
        public String orderNum, address = "", detail = "", aheadTime = "", projectName = "", toShopTime = "",
                plate = "", carBrand = "", carVehicle = "", carNum = "", carTypeName = "", finishTime = "";
        public int carType;
        public double lat, lng, distance, price, discount, actual;
        public long createTime = now(), paidAt;
        public List<String> imgs = new ArrayList<>();
        /** The repair list the shop sent: man_hour, factory_miles, head, fitting[], maintain_txt, car_num. */
        public JsonObject maintain;
        public boolean commented;
        public String refundDetail = "";
        public List<String> refundImgs = new ArrayList<>();
    }

    public static class News {
        public int id, uid, rid, isShow, newsType, oid;
        public String type, content;
        public long createTime = now();
    }

    public static class Post {
        public int id, tid, authorType, authorId, showNum;
        public String content;
        public List<String> images = new ArrayList<>();
        public long createTime = now();
        public Set<String> likes = new HashSet<>();
    }

    public static class Reply {
        public int id, bid, parent, authorType, authorId;
        public String content;
        public long createTime = now();
        public Set<String> likes = new HashSet<>();
    }

    public static class Coupon {
        public int id, uid, mix, max, isStop, used;
        public String name, keys, createTime, expTime;
    }

    public static class BankCard {
        public int id;
        public String who, bankName, bankNum, username;
    }

    /** A line of an account's bills: who is "owner:<id>" or "shop:<id>". */
    public static class Bill {
        public int id;
        public String who, title;
        public double money;
        public long time = now();
    }

    public static class Comment {
        public int oid, sid, uid, skill, service, anonymous;
        public String content, imgs, reply = "";
        public long time = now();
    }

    public final Server server;
    public final Map<Integer, Owner> owners = new LinkedHashMap<>();
    public final Map<Integer, Shop> shops = new LinkedHashMap<>();
    public final Map<Integer, Staff> staff = new LinkedHashMap<>();
    public final Map<Integer, Car> cars = new LinkedHashMap<>();
    public final Map<Integer, Artisan> artisans = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<Integer, News> news = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final Map<Integer, Reply> replies = new LinkedHashMap<>();
    public final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    public final Map<Integer, BankCard> bankCards = new LinkedHashMap<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    int nextId = 1;

    Db(Server server) {
        this.server = server;
    }

    public int id() {
        return nextId++;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    public static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** C-style: the leading integer of the text, 0 when there is none. */
    public static int atoi(String s) {
        if (s == null) {
            return 0;
        }
        s = s.trim();
        int i = 0, sign = 1, v = 0;
        if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            sign = s.charAt(i++) == '-' ? -1 : 1;
        }
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            v = v * 10 + (s.charAt(i++) - '0');
        }
        return sign * v;
    }

    /** The number the text holds, 0 when it holds none. */
    public static double atod(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Owner ownerByMobile(String mobile) {
        for (Owner o : owners.values()) {
            if (o.mobile != null && o.mobile.equals(mobile)) {
                return o;
            }
        }
        return null;
    }

    public Owner ownerByToken(String token) {
        for (Owner o : owners.values()) {
            if (token.equals(o.token)) {
                return o;
            }
        }
        return null;
    }

    public Shop shopByMobile(String mobile) {
        for (Shop s : shops.values()) {
            if (s.mobile != null && s.mobile.equals(mobile)) {
                return s;
            }
        }
        return null;
    }

    public Shop shopByToken(String token) {
        for (Shop s : shops.values()) {
            if (token.equals(s.token)) {
                return s;
            }
        }
        for (Staff st : staff.values()) {
            if (token.equals(st.token)) {
                return shops.get(st.shopId);
            }
        }
        return null;
    }

    /** Kilometres between two points. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Rescue orders reach the shops within this distance. */
    public static final double RESCUE_KM = 50;

    /** Whether an open order (status 1) is offered to this shop: appointments to their shop, the others by distance. */
    public boolean offered(Order o, Shop s) {
        if (o.status != 1 || s.name == null) {
            return false;
        }
        if (o.type == 3) {
            return o.targetSid == s.id;
        }
        double d = km(o.lat, o.lng, s.lat, s.lng);
        return o.type == 2 ? d <= o.distance : d <= RESCUE_KM;
    }

    public List<Order> openFor(Shop s, int type) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.type == type && offered(o, s)) {
                list.add(o);
            }
        }
        return list;
    }

    /** The shop websocket's frame: open orders offered to this shop, by type. */
    public JsonObject counters(Shop s) {
        return Server.obj("type", 1, "code", 200, "aheadNum", "" + openFor(s, 3).size(),
                "fixNum", "" + openFor(s, 2).size(), "rescueNum", "" + openFor(s, 1).size());
    }

    /** A shop's scores, from its comments (5 without any). */
    public double[] scores(Shop s) {
        double skill = 0, service = 0;
        int n = 0;
        for (Comment c : comments) {
            if (c.sid == s.id) {
                skill += c.skill;
                service += c.service;
                n++;
            }
        }
        if (n == 0) {
            return new double[]{5, 5, 5};
        }
        skill = Math.round(skill / n * 10) / 10.0;
        service = Math.round(service / n * 10) / 10.0;
        return new double[]{Math.round((skill + service) / 2 * 10) / 10.0, skill, service};
    }

    /** Orders this shop took (status 2 or later, not cancelled). */
    public int totalOrders(Shop s) {
        int n = 0;
        for (Order o : orders.values()) {
            if (o.sid == s.id && o.status >= 2) {
                n++;
            }
        }
        return n;
    }

    /** Paid orders (7) are complete (8) once their trial period (days) has run out. */
    public void complete() {
        for (Order o : orders.values()) {
            if (o.status == 7 && now() >= o.paidAt + o.trialTime * 86400L) {
                o.status = 8;
            }
        }
    }

    /** A shop's own orders in these statuses (e.g. 2 before, 3 under, 5 and 7 finished, 8 over). */
    public int count(Shop s, int... statuses) {
        complete();
        int n = 0;
        for (Order o : orders.values()) {
            for (int st : statuses) {
                if (o.sid == s.id && o.status == st) {
                    n++;
                }
            }
        }
        return n;
    }

    /** {orders a shop took that were placed today, its income from orders paid today}. */
    public double[] today(Shop s) {
        String day = date(now(), "yyyy-MM-dd");
        double[] t = new double[2];
        for (Order o : orders.values()) {
            if (o.sid == s.id && o.status >= 2) {
                t[0] += date(o.createTime, "yyyy-MM-dd").equals(day) ? 1 : 0;
                t[1] += o.isPay == 1 && date(o.paidAt, "yyyy-MM-dd").equals(day) ? o.actual : 0;
            }
        }
        return t;
    }

    public Car defaultCar(int uid) {
        for (Car c : cars.values()) {
            if (c.uid == uid && c.isUse == 1) {
                return c;
            }
        }
        return null;
    }

    /** The car category's name from data.json's "cats". */
    public String catName(int id) {
        return named("cats", id, "name");
    }

    public String named(String list, int id, String nameKey) {
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get(nameKey).getAsString();
            }
        }
        return "";
    }

    public News addNews(int uid, int rid, String type, String content, int newsType, int oid) {
        News n = new News();
        n.id = id();
        n.uid = uid;
        n.rid = rid;
        n.type = type;
        n.content = content;
        n.newsType = newsType;
        n.oid = oid;
        news.put(n.id, n);
        return n;
    }

    public void bill(String who, String title, double money) {
        Bill b = new Bill();
        b.id = id();
        b.who = who;
        b.title = title;
        b.money = money;
        bills.add(b);
    }

    /** "[3,7]" or "3,7" into ids. */
    public static List<Integer> parseIds(String text) {
        List<Integer> list = new ArrayList<>();
        for (String part : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!part.isEmpty()) {
                list.add(atoi(part));
            }
        }
        return list;
    }

    /** A comma list or JSON array text of image addresses. */
    public static List<String> parseImgs(String text) {
        List<String> list = new ArrayList<>();
        for (String part : text.replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }
}
