// Part of the stand-in backend (see Server.java): orders from the owner's request to completion, on both sides.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static server.Server.err;
import static server.Server.obj;
import static server.Server.ok;

class Orders {
    static final String[] TYPES = {"", "救援订单", "修理订单", "预约订单"};
    static final String[] PAYS = {"未支付", "微信支付", "支付宝支付", "余额支付", "线下支付"};

    static String time(long t) {
        return Db.date(t, "yyyy-MM-dd HH:mm");
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** The caller's (owner's) order, or a 404 answer. */
    static Db.Order mine(Server s, Db.Owner u, Server.Req r) {
        Db.Order o = s.db.orders.get(r.i("oid"));
        if (o == null || o.uid != u.id) {
            throw new Server.Fail(404, "订单不存在");
        }
        return o;
    }

    /** An order this shop took, or a 404 answer. */
    static Db.Order taken(Server s, Db.Shop shop, Server.Req r) {
        Db.Order o = s.db.orders.get(r.i("oid"));
        if (o == null || o.sid != shop.id || o.status == 0) {
            throw new Server.Fail(404, "订单不存在");
        }
        return o;
    }

    static boolean in(int v, int[] set) {
        for (int x : set) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    /** One row of any order list or detail: every field a screen reads; mobile, address, lat, lng are the other party's. */
    static JsonObject row(Server s, Db.Order o, boolean forShop) {
        Db.Owner u = s.db.owners.get(o.uid);
        Db.Shop shop = s.db.shops.get(o.sid);
        Db.Artisan a = s.db.artisans.get(o.aid);
        boolean there = !forShop && shop != null && o.type != 1;
        double[] sc = shop == null ? new double[]{0, 0, 0} : s.db.scores(shop);
        String wait = o.status == 5 ? "等待车主付款" : o.status == 7
                ? "试用期剩余" + Math.max(1, (o.paidAt + o.trialTime * 86400L - Db.now() + 86399) / 86400) + "天" : "";
        return obj("oid", o.oid, "order_num", o.orderNum, "type", o.type, "type_name", TYPES[o.type], "status", o.status,
                "car_type", o.carType, "car_type_name", o.carTypeName, "car_brand", o.carBrand, "car_vehicle", o.carVehicle,
                "car_plate", o.plate, "car_num", o.carNum, "gid", o.gid, "create_time", time(o.createTime), "detail", o.detail,
                "imgs", o.imgs, "ahead_time", o.aheadTime, "project_name", o.projectName,
                "user_nickname", u == null ? "" : u.nickname, "accept_username", shop == null ? "" : shop.name,
                "avatar", shop == null ? "" : shop.firstImg(), "scoring", sc[0], "total_order", shop == null ? 0 : s.db.totalOrders(shop),
                "mobile", forShop ? (shop == null || u == null ? "" : u.mobile) : (shop == null ? "" : shop.mobile),
                "address", there ? shop.address : o.address, "lat", "" + (there ? shop.lat : o.lat), "lng", "" + (there ? shop.lng : o.lng),
                "to_shop_time", o.toShopTime, "finish_time", o.finishTime, "is_allow", o.isAllow, "is_confirm", o.isConfirm,
                "is_has_head", a == null ? 0 : 1, "head", a == null ? "" : a.username, "head_avatar", a == null ? "" : a.avatar,
                "head_id", o.aid, "is_pay", o.isPay, "pay_type", o.payType, "pay_type_name", PAYS[o.payType],
                "trial_time", o.trialTime, "wait_time", wait, "price", o.price, "discount_price", money(o.discount),
                "actual_price", money(o.actual));
    }

    /** The repair list as GetMaintainListActivity reads it (also before one was sent: is_confirm 0, empty list). */
    static JsonObject maintain(Server s, Db.Order o) {
        JsonObject m = o.maintain == null ? obj("man_hour", "0.00", "factory_miles", 0, "head", "", "fitting", new JsonArray(),
                "maintain_txt", "") : o.maintain.deepCopy();
        JsonObject row = row(s, o, true);
        for (String k : new String[]{"car_plate", "car_brand", "car_vehicle", "car_type_name", "user_nickname", "mobile",
                "car_num", "to_shop_time", "order_num", "is_confirm", "accept_username", "oid"}) {
            m.add(k, row.get(k));
        }
        m.addProperty("price", money(total(m)));
        return m;
    }

    /** man_hour + the fittings' total_price. */
    static double total(JsonObject m) {
        double t = Db.atod(m.get("man_hour").getAsString());
        for (JsonElement f : m.getAsJsonArray("fitting")) {
            t += Db.atod(f.getAsJsonObject().get("total_price").getAsString());
        }
        return Math.round(t * 100) / 100.0;
    }

    /** A line of the repair records: a finished order with its repair list. */
    static JsonObject record(Server s, Db.Order o) {
        JsonObject m = maintain(s, o);
        m.addProperty("price", money(o.price));
        m.addProperty("create_time", time(o.createTime));
        return m;
    }

    static boolean recorded(Db.Order o) {
        return o.maintain != null && o.status >= 5;
    }

    static Db.Order create(Server s, Db.Owner u, int type, Server.Req r) {
        Db.Order o = new Db.Order();
        o.type = type;
        o.uid = u.id;
        o.detail = r.s("detail");
        o.imgs = Db.parseImgs(r.s("imgs"));
        String[] loc = r.s("location").split(",");
        if (loc.length == 2) {
            o.lat = Db.atod(loc[0]);
            o.lng = Db.atod(loc[1]);
        }
        return o;
    }

    static void car(Server s, Db.Order o, Db.Car c) {
        o.gid = c.gid;
        o.carType = c.type;
        o.carTypeName = s.db.catName(c.type);
        o.carBrand = c.brand;
        o.carVehicle = c.vehicle;
        o.plate = c.plate;
        o.carNum = c.carNum;
    }

    static Db.Car ownCar(Server s, Db.Owner u, Server.Req r) {
        Db.Car c = s.db.cars.get(r.i("gid"));
        if (c == null || c.uid != u.id) {
            throw new Server.Fail(1000, "请选择车辆");
        }
        return c;
    }

    static JsonObject save(Server s, Db.Order o, String msg) {
        o.oid = s.db.id();
        o.orderNum = Db.date(o.createTime, "yyyyMMddHHmmss") + o.oid;
        s.db.orders.put(o.oid, o);
        s.pushCounters(o);
        return ok(msg, obj("oid", o.oid, "order_num", o.orderNum));
    }

    /** A list of the owner's (or shop's) orders in these statuses, newest first, optionally of one month ("time"). */
    static Server.Handler list(final Server s, final boolean forShop, final boolean months, final int... statuses) {
        return r -> {
            int who = forShop ? s.shop(r).id : s.owner(r).id;
            s.db.complete();
            List<Db.Order> found = new ArrayList<>();
            for (Db.Order o : s.db.orders.values()) {
                if ((forShop ? o.sid : o.uid) == who && in(o.status, statuses)
                        && (months || r.s("time").isEmpty() || Db.date(o.createTime, "yyyy-MM").equals(r.s("time")))) {
                    found.add(o);
                }
            }
            Collections.reverse(found);
            JsonArray a = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (Db.Order o : found) {
                if (!months) {
                    a.add(row(s, o, forShop));
                } else if (seen.add(Db.date(o.createTime, "yyyy-MM"))) {
                    a.add(obj("time", Db.date(o.createTime, "yyyy-MM")));
                }
            }
            return ok("ok", a);
        };
    }

    static Server.Handler open(final Server s, final int type) {
        return r -> {
            Db.Shop shop = s.shop(r);
            List<Db.Order> found = s.db.openFor(shop, type);
            Collections.reverse(found);
            JsonArray a = new JsonArray();
            for (Db.Order o : found) {
                a.add(row(s, o, true));
            }
            return ok("ok", a);
        };
    }

    static void routes(final Server s) {
        final Db db = s.db;
        s.route("v1/helpOrder", r -> {
            Db.Owner u = s.owner(r);
            Db.Order o = create(s, u, 1, r);
            if (o.lat == 0 && o.lng == 0) {
                return err(1000, "未获取到您的位置");
            }
            String plate = r.s("car_plate").trim();
            if (plate.length() < 5) {
                return err(1000, "请输入正确的车牌号");
            }
            for (Db.Car c : db.cars.values()) {
                if (c.uid == u.id && c.plate.equalsIgnoreCase(plate)) {
                    car(s, o, c);
                }
            }
            o.plate = plate;
            o.address = r.s("address");
            return save(s, o, "发布成功");
        });
        s.route("v2/specialOrder", r -> {
            Db.Owner u = s.owner(r);
            Db.Order o = create(s, u, 2, r);
            if (o.lat == 0 && o.lng == 0) {
                return err(1000, "未获取到您的位置");
            }
            car(s, o, ownCar(s, u, r));
            o.distance = r.d("distance") > 0 ? r.d("distance") : 5;
            return save(s, o, "发布成功");
        });
        s.route("v2/aheadOrder", r -> {
            Db.Owner u = s.owner(r);
            Db.Order o = create(s, u, 3, r);
            Db.Shop shop = db.shops.get(r.i("sid"));
            if (shop == null || shop.name == null) {
                return err(404, "店铺不存在");
            }
            if (r.s("ahead_time").isEmpty() || r.s("project_name").isEmpty()) {
                return err(1000, "请选择预约时间和项目");
            }
            Db.Artisan a = db.artisans.get(r.i("aid"));
            if (r.has("aid") && (a == null || a.rid != shop.id)) {
                return err(404, "技工不存在");
            }
            car(s, o, ownCar(s, u, r));
            o.targetSid = shop.id;
            o.aid = a == null ? 0 : a.id;
            o.aheadTime = r.s("ahead_time");
            o.projectName = r.s("project_name");
            o.lat = shop.lat;
            o.lng = shop.lng;
            o.address = shop.address;
            return save(s, o, "预约成功，请等待店铺确认");
        });

        // owner's lists and details (OrderInfoActivity tabs 0-3)
        s.route("v1/u_wait_orders", list(s, false, false, 1, 2));
        s.route("v1/u_under_orders", list(s, false, false, 3));
        s.route("v1/u_finish_orders", list(s, false, false, 5, 7, 9, 11));
        s.route("v1/u_finish_time", list(s, false, true, 5, 7, 9, 11));
        s.route("v1/u_over_orders", list(s, false, false, 8, 10));
        s.route("v1/u_over_time", list(s, false, true, 8, 10));
        Server.Handler detail = r -> {
            Db.Owner u = s.owner(r);
            db.complete();
            return ok("ok", row(s, mine(s, u, r), false));
        };
        for (String d : new String[]{"v1/u_wait_detail", "v1/u_under_detail", "v1/u_finish_detail", "v1/u_over_detail"}) {
            s.route(d, detail);
        }
        s.route("v1/cancel", r -> {
            Db.Owner u = s.owner(r);
            Db.Order o = mine(s, u, r);
            if (o.status != 1 && o.status != 2 && !(o.status == 3 && o.isConfirm == 2)) {
                return err(1006, "订单当前状态不能取消");
            }
            if (o.sid != 0) {
                db.addNews(0, o.sid, "订单已取消", "车主" + u.nickname + "取消了订单" + o.orderNum, 1, o.oid);
            }
            o.status = 0;
            s.pushCounters();
            return ok("订单已取消", obj());
        });
        s.route("v1/u_maintain_detail", r -> ok("ok", maintain(s, mine(s, s.owner(r), r))));
        s.route("v1/maintain_detail", r -> ok("ok", maintain(s, taken(s, s.shop(r), r))));
        s.route("v1/allowMaintain", r -> {
            Db.Order o = mine(s, s.owner(r), r);
            int c = r.i("is_confirm");
            if (o.status != 3 || o.isConfirm != 3) {
                return err(1007, "没有待确认的维修清单");
            }
            if (c != 1 && c != 2) {
                return err(1000, "参数错误");
            }
            o.isConfirm = c;
            Messages.answered(db, o, 2);
            db.addNews(0, o.sid, "维修清单" + (c == 1 ? "已同意" : "被拒绝"),
                    "车主" + (c == 1 ? "同意" : "拒绝") + "了订单" + o.orderNum + "的维修清单", 1, o.oid);
            s.pushShop(o.sid, obj("code", 200, "type", 2, "type_name", "维修清单", "is_allow", c,
                    "msg", "车主" + (c == 1 ? "同意" : "拒绝") + "了订单" + o.orderNum + "的维修清单"));
            return ok(c == 1 ? "已同意该维修清单" : "已拒绝该维修清单", obj());
        });
        s.route("v1/allowRecord", r -> {
            Db.Order o = mine(s, s.owner(r), r);
            int c = r.i("is_confirm");
            if (o.sid == 0 || o.status == 0) {
                return err(1007, "没有修理方申请查看维修记录");
            }
            if (c != 1 && c != 2) {
                return err(1000, "参数错误");
            }
            o.isAllow = c == 1 ? 1 : 0;
            Messages.answered(db, o, 3);
            db.addNews(0, o.sid, "维修记录" + (c == 1 ? "已允许查看" : "被拒绝查看"),
                    "车主" + (c == 1 ? "同意" : "拒绝") + "您查看车辆" + o.plate + "的维修记录（订单" + o.orderNum + "）", 1, o.oid);
            s.pushShop(o.sid, obj("code", 200, "type", 2, "type_name", "维修记录", "is_allow", c,
                    "msg", "车主" + (c == 1 ? "同意" : "拒绝") + "您查看车辆" + o.plate + "的维修记录"));
            return ok(c == 1 ? "已同意修理方查看维修记录" : "已拒绝修理方查看维修记录", obj());
        });
        s.route("v1/comment", r -> {
            Db.Owner u = s.owner(r);
            Db.Order o = mine(s, u, r);
            db.complete();
            if (o.status < 8) {
                return err(1008, "订单完成后才能评价");
            }
            if (o.commented) {
                return err(1009, "该订单已评价");
            }
            int skill = r.i("skill_score"), service = r.i("service_score");
            if (skill < 1 || skill > 5 || service < 1 || service > 5) {
                return err(1000, "请选择评分");
            }
            if (r.s("content").trim().isEmpty()) {
                return err(1000, "请输入评价内容");
            }
            Db.Comment c = new Db.Comment();
            c.oid = o.oid;
            c.sid = o.sid;
            c.uid = u.id;
            c.skill = skill;
            c.service = service;
            c.anonymous = r.i("is_anonymous") == 1 ? 1 : 0;
            c.content = r.s("content");
            c.imgs = String.join(",", Db.parseImgs(r.s("imgs")));
            db.comments.add(c);
            o.commented = true;
            return ok("评价成功", obj());
        });
        s.route("v1/refund", r -> {
            Db.Order o = mine(s, s.owner(r), r);
            db.complete();
            if (o.status != 8) {
                return err(1010, o.status == 9 ? "已申请退款，请等待处理" : "该订单不能申请退款");
            }
            if (r.s("detail").trim().isEmpty()) {
                return err(1000, "请填写退款原因");
            }
            o.status = 9;
            o.refundDetail = r.s("detail");
            o.refundImgs = Db.parseImgs(r.s("imgs"));
            db.addNews(0, o.sid, "退款申请", "车主申请了订单" + o.orderNum + "的退款：" + o.refundDetail, 1, o.oid);
            return ok("退款申请已提交，请等待审核", obj());
        });

        // shop: open orders, taking them, details
        s.route("v1/ahead_orders", open(s, 3));
        s.route("v1/fix_orders", open(s, 2));
        s.route("v1/rescue_orders", open(s, 1));
        s.route("v1/take_order", r -> {
            Db.Shop shop = s.shop(r);
            Db.Order o = db.orders.get(r.i("oid"));
            if (o == null) {
                return err(404, "订单不存在");
            }
            if (o.type == 1 && shop.hasRescue == 0) {
                return err(503, "你还没有救援资质");
            }
            if (o.status != 1) {
                return err(1004, o.status == 0 ? "订单已取消" : "订单已被其他店铺接走");
            }
            if (!db.offered(o, shop)) {
                return err(1005, "该订单不在您的接单范围内");
            }
            o.status = 2;
            o.sid = shop.id;
            s.pushOwner(o.uid, obj("type", 3, "code", 200, "oid", o.oid, "uid", "" + shop.id, "accept_username", shop.name,
                    "avatar", shop.firstImg(), "lat", "" + shop.lat, "lng", "" + shop.lng, "car_plate", o.plate, "mobile", shop.mobile));
            db.addNews(o.uid, 0, "订单已被接单", shop.name + "接下了您的" + TYPES[o.type] + "（订单号" + o.orderNum + "），联系电话" + shop.mobile, 1, o.oid);
            s.pushCounters();
            return ok("接单成功", obj("oid", o.oid));
        });
        Server.Handler shopDetail = r -> {
            Db.Shop shop = s.shop(r);
            Db.Order o = db.orders.get(r.i("oid"));
            if (o == null || !(o.sid == shop.id && o.status != 0 || db.offered(o, shop))) {
                return err(404, "订单不存在");
            }
            return ok("ok", row(s, o, true));
        };
        for (String d : new String[]{"v1/ahead_order_detail", "v1/fix_order_detail", "v1/rescue_order_detail"}) {
            s.route(d, shopDetail);
        }

        // shop: its own orders (MyOrderActivityRepair tabs)
        s.route("v1/before_orders", list(s, true, false, 2));
        s.route("v1/under_orders", list(s, true, false, 3));
        s.route("v1/finish_orders", list(s, true, false, 5, 7));
        s.route("v1/finish_time", list(s, true, true, 5, 7));
        s.route("v1/over_orders", list(s, true, false, 8, 9, 10, 11));
        s.route("v1/over_time", list(s, true, true, 8, 9, 10, 11));
        s.route("v1/confirm_ahead", r -> {
            Db.Order o = taken(s, s.shop(r), r);
            if (o.status != 2) {
                return err(1006, "订单当前状态不能确认到店");
            }
            o.status = 3;
            o.toShopTime = time(Db.now());
            return ok("已确认到店", obj());
        });
        s.route("v1/apply_maintain", r -> {
            Db.Shop shop = s.shop(r);
            Db.Order o = taken(s, shop, r);
            if (o.isAllow == 1) {
                return ok("车主已允许查看维修记录", obj());
            }
            db.addNews(o.uid, 0, "申请查看维修记录", shop.name + "申请查看您车辆" + o.plate + "的维修记录", 3, o.oid);
            return ok("申请已发送，请等待车主同意", obj());
        });
        s.route("v1/maintain", r -> {
            Db.Shop shop = s.shop(r);
            Db.Order o = taken(s, shop, r);
            if (o.status != 3) {
                return err(1006, "车辆到店后才能发送维修清单");
            }
            if (o.isConfirm == 1) {
                return err(1007, "车主已同意维修清单，不能再修改");
            }
            JsonArray fitting = new JsonArray();
            try {
                for (JsonElement e : JsonParser.parseString(r.s("fitting").isEmpty() ? "[]" : r.s("fitting")).getAsJsonArray()) {
                    JsonObject f = e.getAsJsonObject();
                    fitting.add(obj("name", f.has("name") ? f.get("name").getAsString() : "",
                            "unit_price", money(f.has("unit_price") ? f.get("unit_price").getAsDouble() : 0),
                            "num", f.has("num") ? f.get("num").getAsInt() : 0,
                            "total_price", money(f.has("total_price") ? f.get("total_price").getAsDouble() : 0)));
                }
            } catch (RuntimeException e) {
                return err(1000, "维修项目格式错误");
            }
            if (r.has("car_num")) {
                o.carNum = r.s("car_num");
            }
            o.maintain = obj("man_hour", money(r.d("man_hour")), "factory_miles", r.i("factory_miles"), "head", r.s("head"),
                    "fitting", fitting, "maintain_txt", r.s("maintain_txt"));
            o.isConfirm = 3;
            db.addNews(o.uid, 0, "维修清单", shop.name + "发送了订单" + o.orderNum + "的维修清单，合计" + money(total(o.maintain)) + "元，请确认", 2, o.oid);
            return ok("发送成功", obj());
        });
        s.route("v1/under_over", r -> {
            Db.Shop shop = s.shop(r);
            Db.Order o = taken(s, shop, r);
            if (o.status != 3) {
                return err(1006, "订单不在修理中");
            }
            if (o.isConfirm != 1) {
                return err(1007, "车主尚未同意维修清单");
            }
            if (!r.s("trial_time").trim().matches("\\d{1,4}")) {
                return err(1000, "请输入正确的试用天数");
            }
            o.trialTime = Db.atoi(r.s("trial_time"));
            o.price = total(o.maintain);
            o.status = 5;
            o.finishTime = time(Db.now());
            db.addNews(o.uid, 0, "修理完成", shop.name + "已完成订单" + o.orderNum + "的修理，费用" + money(o.price) + "元，请付款", 1, o.oid);
            return ok("修理完成，等待车主付款", obj());
        });

        // repair records: the owner's own, and (once allowed) those of the car of an order a shop is repairing
        s.route("v1/repair_record", r -> {
            Db.Owner u = s.owner(r);
            JsonArray a = new JsonArray();
            for (Db.Order o : db.orders.values()) {
                if (o.uid == u.id && recorded(o)) {
                    a.add(record(s, o));
                }
            }
            return ok("ok", a);
        });
        s.route("v1/rr_repair_record", r -> {
            Db.Order order = taken(s, s.shop(r), r);
            if (order.isAllow != 1) {
                return err(1011, "车主未同意查看维修记录");
            }
            JsonArray a = new JsonArray();
            for (Db.Order o : db.orders.values()) {
                if (o.uid == order.uid && o.oid != order.oid && recorded(o)
                        && (o.gid != 0 && o.gid == order.gid || !o.plate.isEmpty() && o.plate.equalsIgnoreCase(order.plate))) {
                    a.add(record(s, o));
                }
            }
            return ok("ok", a);
        });
    }
}
