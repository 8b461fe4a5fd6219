// Part of the stand-in backend (see Server.java): shop discovery for owners, and the shop's dashboard, profile, technicians and staff.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.Server.err;
import static server.Server.obj;
import static server.Server.ok;

class Shops {
    static final int PAGE = 10;
    static final String[] UPDATE = {"name", "nickname", "brandList", "serveList", "vehicleList", "repair_images", "zone", "address", "lat", "lng"};

    /** Onboarded shops with coordinates: the ones owners can find. */
    static List<Db.Shop> listed(Db db) {
        List<Db.Shop> list = new ArrayList<>();
        for (Db.Shop shop : db.shops.values()) {
            if (shop.name != null && (shop.lat != 0 || shop.lng != 0)) {
                list.add(shop);
            }
        }
        return list;
    }

    /** The "lat,lng" parameter. */
    static double[] at(Server.Req r) {
        String[] p = r.s("location").split(",");
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return new double[]{0, 0};
        }
    }

    static double km(Db.Shop shop, double[] at) {
        return Db.km(at[0], at[1], shop.lat, shop.lng);
    }

    static List<String> brandNames(Server s, Db.Shop shop) {
        List<String> list = new ArrayList<>();
        for (int id : shop.brand) {
            list.add(s.db.named("brands", id, "name"));
        }
        return list;
    }

    static List<String> brandLogos(Server s, Db.Shop shop) {
        List<String> list = new ArrayList<>();
        for (int id : shop.brand) {
            String logo = s.db.named("brands", id, "logo");
            if (!logo.isEmpty()) {
                list.add(s.url(logo));
            }
        }
        return list;
    }

    static List<String> serveNames(Server s, Db.Shop shop) {
        List<String> list = new ArrayList<>();
        for (int id : shop.serve) {
            list.add(s.db.named("serve_types", id, "serve_name"));
        }
        return list;
    }

    static String num(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }

    /** A shop row of the map and the store lists. */
    static JsonObject item(Server s, Db.Shop shop, double[] at) {
        return obj("id", shop.id, "name", shop.name, "first_img", shop.firstImg(), "lat", shop.lat, "lng", shop.lng,
                "scoring", num(s.db.scores(shop)[0]), "total_order", s.db.totalOrders(shop), "has_rescue", shop.hasRescue,
                "is_three_auth", shop.isThreeAuth, "address", shop.address, "distance", num(km(shop, at)),
                "vehicle", brandLogos(s, shop), "serve_type", serveNames(s, shop));
    }

    static List<Object> items(Server s, List<Db.Shop> shops, double[] at) {
        List<Object> list = new ArrayList<>();
        for (Db.Shop shop : shops) {
            list.add(item(s, shop, at));
        }
        return list;
    }

    static Db.Shop target(Server s, int id) {
        Db.Shop shop = s.db.shops.get(id);
        if (shop == null || shop.name == null) {
            throw new Server.Fail(404, "门店不存在");
        }
        return shop;
    }

    /** The shop's dashboard: counters of its own orders as its order lists show them, and of the open orders offered to it. */
    static JsonObject dashboard(Server s, Db.Shop shop) {
        Db db = s.db;
        double[] sc = db.scores(shop), today = db.today(shop);
        int unread = Messages.unread(db, 0, shop.id);
        return obj("id", shop.id, "name", shop.name, "scoring", sc[0], "skill_score", sc[1], "service_score", sc[2],
                "total_order", db.totalOrders(shop), "first_img", shop.firstImg(), "mobile", shop.mobile, "money", shop.money,
                "nowOdd", (int) today[0], "nowWater", today[1], "beforeNum", db.count(shop, 2), "underNum", db.count(shop, 3),
                "finishNum", db.count(shop, 5, 7), "overNum", db.count(shop, 8, 9, 10, 11), "hasNew", unread > 0 ? 1 : 0, "newNum", unread,
                "aheadNum", db.openFor(shop, 3).size(), "fixNum", db.openFor(shop, 2).size(), "rescueNum", db.openFor(shop, 1).size());
    }

    static void routes(final Server s) {
        final Db db = s.db;
        s.route("v1/getNearRepair", r -> {
            final double[] at = at(r);
            List<Db.Shop> list = new ArrayList<>();
            for (Db.Shop shop : listed(db)) {
                if (r.i("car_type") == 0 || shop.vehicle.contains(r.i("car_type"))) {
                    list.add(shop);
                }
            }
            list.sort(Comparator.comparingDouble(x -> km(x, at)));
            return ok("ok", items(s, list, at));
        });
        s.route("v1/stores", r -> {
            final double[] at = at(r);
            String sort = r.s("sort"), k = r.s("keyword").trim();
            List<Db.Shop> list = new ArrayList<>();
            for (Db.Shop shop : listed(db)) {
                boolean brand = brandNames(s, shop).contains(k), serve = serveNames(s, shop).contains(k);
                if (k.isEmpty() || (sort.equals("brand") ? brand : sort.equals("serve_type") ? serve
                        : brand || serve || shop.name.contains(k))) {
                    list.add(shop);
                }
            }
            list.sort(Comparator.comparingDouble(x -> km(x, at)));
            if (sort.equals("scoring")) {
                list.sort(Comparator.comparingDouble(x -> -db.scores(x)[0]));
            }
            int last = Math.max(1, (list.size() + PAGE - 1) / PAGE), page = Math.max(1, r.i("pageIndex"));
            JsonObject o = Server.env(200, "ok");
            o.add("result", obj("data", items(s, list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE)), at),
                    "current_page", page, "last_page", last));
            return o;
        });
        s.route("v1/RepairSearch", r -> {
            final double[] at = at(r);
            String k = r.s("keyword").trim();
            List<Db.Shop> list = new ArrayList<>();
            for (Db.Shop shop : listed(db)) {
                if (shop.name.contains(k) || shop.address.contains(k) || String.join(" ", brandNames(s, shop)).contains(k)
                        || String.join(" ", serveNames(s, shop)).contains(k)) {
                    list.add(shop);
                }
            }
            list.sort(Comparator.comparingDouble(x -> km(x, at)));
            JsonObject o = Server.env(200, "ok");
            o.add("result", Server.json(items(s, list, at)));
            return o;
        });
        s.route("v1/store/*", r -> {
            Db.Shop shop = target(s, Db.atoi(r.arg));
            double[] sc = db.scores(shop);
            return ok("ok", obj("name", shop.name, "images", shop.images, "logo", brandLogos(s, shop),
                    "scoring", num(sc[0]), "skill_score", num(sc[1]), "service_score", num(sc[2]), "address", shop.address,
                    "total_order", db.totalOrders(shop), "lat", "" + shop.lat, "lng", "" + shop.lng, "serve", serveNames(s, shop)));
        });
        s.route("v1/store_comment/*", r -> {
            List<Object> list = new ArrayList<>();
            for (Db.Comment c : db.comments) {
                if (c.sid != Db.atoi(r.arg)) {
                    continue;
                }
                Db.Owner o = db.owners.get(c.uid);
                Db.Order order = db.orders.get(c.oid);
                JsonObject m = order == null ? null : order.maintain;
                list.add(0, obj("create_time", Db.date(c.time, "yyyy-MM-dd HH:mm"),
                        "avatar", c.anonymous == 1 || o == null ? "" : o.avatar,
                        "nickname", c.anonymous == 1 || o == null ? "匿名用户" : o.nickname,
                        "score", (c.skill + c.service) / 2.0, "content", c.content, "is_reply", c.reply.isEmpty() ? 0 : 1,
                        "repair_reply", c.reply, "maintain_txt", m != null && m.has("maintain_txt") ? m.get("maintain_txt").getAsString() : "",
                        "imgs", Db.parseImgs(c.imgs == null ? "" : c.imgs)));
            }
            return ok("ok", list);
        });
        s.route("v2/artisans", r -> {
            List<Object> list = new ArrayList<>();
            for (Db.Artisan a : db.artisans.values()) {
                if (a.rid == r.i("rid")) {
                    list.add(obj("aid", a.id, "rid", a.rid, "username", a.username, "avatar", a.avatar));
                }
            }
            return ok("ok", list);
        });

        // the shop's own side
        s.route("v1/repair", r -> {
            Db.Shop shop = s.shop(r);
            boolean update = false;
            for (String k : UPDATE) {
                update |= r.has(k);
            }
            if (!update) {
                return ok("ok", dashboard(s, shop));
            }
            if (r.has("name") && r.s("name").trim().isEmpty()) {
                return err(1000, "请输入名称");
            }
            Accounts.updateShop(r, shop);
            s.pushCounters();
            return ok("修改成功", obj());
        });
        s.route("v1/repair_info", r -> {
            Db.Shop shop = s.shop(r);
            JsonArray serve = new JsonArray(), vehicle = new JsonArray(), brand = new JsonArray();
            for (int id : shop.serve) {
                serve.add(obj("st_id", id, "serve_name", db.named("serve_types", id, "serve_name")));
            }
            for (int id : shop.vehicle) {
                vehicle.add(obj("ra_id", id, "vehicle_name", db.catName(id)));
            }
            for (int id : shop.brand) {
                brand.add(obj("v_id", id, "brand_name", db.named("brands", id, "name")));
            }
            return ok("ok", obj("id", shop.id, "name", shop.name, "scoring", db.scores(shop)[0], "first_img", shop.firstImg(),
                    "mobile", shop.mobile, "zone_cp", shop.zone, "address", shop.address, "has_rescue", shop.hasRescue,
                    "repair_images", shop.images, "serveList", serve, "vehicleList", vehicle, "brandList", brand));
        });
        s.route("v1/applyRescue", r -> {
            Db.Shop shop = s.shop(r);
            if (shop.hasRescue == 1) {
                return ok("你已具有救援资质", obj());
            }
            shop.hasRescue = 1;
            s.pushCounters();
            return ok("救援资质已开通", obj());
        });
        s.route("v1/artisans", r -> {
            Db.Shop shop = s.shop(r);
            List<Object> list = new ArrayList<>();
            for (Db.Artisan a : db.artisans.values()) {
                if (a.rid == shop.id) {
                    list.add(obj("id", a.id, "rid", a.rid, "username", a.username, "avatar", a.avatar, "service", ""));
                }
            }
            return ok("ok", list);
        });
        s.route("v1/artisan", r -> {
            Db.Shop shop = s.shop(r);
            if (r.s("username").trim().isEmpty()) {
                return err(1000, "请输入技工名称");
            }
            Db.Artisan a = new Db.Artisan();
            a.id = db.id();
            a.rid = shop.id;
            a.username = r.s("username").trim();
            a.avatar = r.s("avatar");
            db.artisans.put(a.id, a);
            return ok("添加成功", obj("id", a.id));
        });
        s.route("v1/del_artisan", r -> {
            Db.Artisan a = db.artisans.get(r.i("id"));
            if (a == null || a.rid != s.shop(r).id) {
                return err(404, "技工不存在");
            }
            db.artisans.remove(a.id);
            return ok("删除成功", obj());
        });
        s.route("v1/staffs", r -> {
            Db.Shop shop = s.shop(r);
            List<Object> list = new ArrayList<>();
            for (Db.Staff st : db.staff.values()) {
                if (st.shopId == shop.id) {
                    list.add(obj("id", st.id, "mobile", Long.parseLong(st.mobile)));
                }
            }
            return ok("ok", list);
        });
        s.route("v1/staff", r -> {
            Db.Shop shop = s.shop(r);
            String m = r.s("mobile");
            if (!Accounts.isMobile(m)) {
                return err(1001, "手机号格式不正确");
            }
            boolean taken = db.shopByMobile(m) != null;
            for (Db.Staff x : db.staff.values()) {
                taken |= x.mobile.equals(m);
            }
            if (taken) {
                return err(4001, "该手机已注册");
            }
            Db.Staff st = new Db.Staff();
            st.id = db.id();
            st.shopId = shop.id;
            st.mobile = m;
            st.password = String.format("%06d", s.random.nextInt(1000000));
            db.staff.put(st.id, st);
            return ok("添加成功", obj("id", st.id, "password", st.password));
        });
        s.route("v1/del_staff", r -> {
            Db.Staff st = db.staff.get(r.i("id"));
            if (st == null || st.shopId != s.shop(r).id) {
                return err(404, "账号不存在");
            }
            db.staff.remove(st.id);
            return ok("删除成功", obj());
        });
    }
}
