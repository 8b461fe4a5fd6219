// Part of the stand-in backend (see Server.java): the owner's profile, drawer counters and cars; avatars; feedback; the update check; WeChat phone binding.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Server.err;
import static server.Server.obj;
import static server.Server.ok;

class Profile {
    static Db.Car car(Server s, Server.Req r) {
        Db.Car c = s.db.cars.get(r.i("gid"));
        if (c == null || c.uid != s.owner(r).id) {
            throw new Server.Fail(404, "车辆不存在");
        }
        return c;
    }

    static void routes(final Server s) {
        final Db db = s.db;
        s.route("v1/user/*", r -> {
            Db.Owner o = s.owner(r);
            return ok("ok", obj("avatar", o.avatar, "nickname", o.nickname, "gender", o.gender));
        });
        s.route("v1/gender", r -> {
            Db.Owner o = s.owner(r);
            if (!r.s("gender").matches("[012]")) {
                return err(1000, "性别错误");
            }
            o.gender = r.i("gender");
            return ok("设置成功", obj());
        });
        s.route("v1/nickname", r -> {
            Db.Owner o = s.owner(r);
            String name = r.s("nickname").trim().isEmpty() ? r.s("name").trim() : r.s("nickname").trim();
            if (name.isEmpty()) {
                return err(1000, "请输入名称");
            }
            o.nickname = name;
            return ok("设置成功", obj());
        });
        s.route("v1/left/*", r -> {
            Db.Owner o = s.owner(r);
            int orders = 0, coupons = 0;
            db.complete();
            for (Db.Order x : db.orders.values()) {
                if (x.uid == o.id && x.status >= 1 && x.status <= 7) {
                    orders++;
                }
            }
            for (Db.Coupon c : db.coupons.values()) {
                if (c.uid == o.id && c.used == 0 && c.isStop == 0) {
                    coupons++;
                }
            }
            return ok("ok", obj("money", Orders.money(o.money), "score", o.score, "order_num", orders,
                    "coupon_num", coupons, "news_num", Messages.unread(db, o.id, 0)));
        });
        s.route("v2/options", r -> ok("ok", obj("options", s.owner(r).options)));

        s.route("v1/user_cats", r -> {
            Db.Owner o = s.owner(r);
            List<Object> list = new ArrayList<>();
            for (Db.Car c : db.cars.values()) {
                if (c.uid == o.id) {
                    list.add(obj("gid", c.gid, "uid", c.uid, "type", db.catName(c.type), "brand", c.brand,
                            "vehicle", c.vehicle, "car_num", c.carNum, "car_img", c.img, "is_use", c.isUse, "cart_plate", c.plate));
                }
            }
            return ok("ok", list);
        });
        s.route("v1/car", r -> {
            Db.Owner o = s.owner(r);
            if (db.catName(r.i("type")).isEmpty()) {
                return err(1000, "请选择车型");
            }
            if (r.s("brand").trim().isEmpty() || r.s("vehicle").trim().isEmpty()) {
                return err(1000, "请输入品牌和车系");
            }
            Db.Car c = new Db.Car();
            c.gid = db.id();
            c.uid = o.id;
            c.type = r.i("type");
            c.brand = r.s("brand").trim();
            c.vehicle = r.s("vehicle").trim();
            c.plate = r.s("plate_no").trim();
            c.carNum = r.s("car_num").trim();
            c.isUse = db.defaultCar(o.id) == null ? 1 : 0;
            db.cars.put(c.gid, c);
            return ok("添加成功", obj("gid", c.gid));
        });
        s.route("v1/cat_editor", r -> {
            Db.Car c = car(s, r);
            if (r.has("brand")) {
                c.brand = r.s("brand").trim();
            }
            if (r.has("vehicle")) {
                c.vehicle = r.s("vehicle").trim();
            }
            if (r.has("cart_plate")) {
                c.plate = r.s("cart_plate").trim();
            }
            if (r.has("car_num")) {
                c.carNum = r.s("car_num").trim();
            }
            return ok("修改成功", obj());
        });
        s.route("v1/delCar", r -> {
            Db.Car c = car(s, r);
            db.cars.remove(c.gid);
            if (c.isUse == 1) {
                for (Db.Car x : db.cars.values()) {
                    if (x.uid == c.uid) {
                        x.isUse = 1;
                        break;
                    }
                }
            }
            return ok("删除成功", obj());
        });
        s.route("v1/setUseCar", r -> {
            Db.Car c = car(s, r);
            for (Db.Car x : db.cars.values()) {
                if (x.uid == c.uid) {
                    x.isUse = x == c ? 1 : 0;
                }
            }
            return ok("设置成功", obj());
        });

        for (final String kind : new String[]{"feedback", "rr_feedback"}) {
            s.route("v2/" + kind, r -> {
                String from = kind.startsWith("rr_") ? "shop:" + s.shop(r).id : "owner:" + s.owner(r).id;
                if (r.s("content").trim().isEmpty()) {
                    return err(1000, "请输入反馈内容");
                }
                db.feedback.add(obj("from", from, "content", r.s("content"), "mobile", r.s("mobile"), "images", r.s("images"),
                        "time", Db.now()));
                return ok("提交成功，感谢你的反馈", obj());
            });
        }

        // avatar (InformationAvatarActivity): the owner's avatar; the shop's first photo
        s.route("v1/avatar", r -> {
            Db.Owner o = s.owner(r);
            o.avatar = s.saveUpload(r);
            return ok("上传成功", o.avatar);
        });
        s.route("v1/rr_avatar", r -> {
            Db.Shop shop = s.shop(r);
            String url = s.saveUpload(r);
            shop.images.add(0, url);
            return ok("上传成功", url);
        });

        // update check (BaseActivity.checkUpdate): the version data.json names as the latest
        s.route("v1/version", r -> {
            JsonObject v = s.data.getAsJsonObject("latest_version");
            return ok("ok", obj("version", v.get("version_name"), "url", s.data.get("share_url"), "content", v.get("info")));
        });

        // WeChat phone binding (WeiChatBindingPhoneActivity): SMS code, then the phone's account, made if new.
        s.route("v1/bind_validate", r -> {
            if (!Accounts.isMobile(r.s("mobile"))) {
                return err(1001, "手机格式错误");
            }
            s.sendSms(r.s("mobile"));
            return ok("验证码已发送", obj());
        });
        s.route("v1/wx_bind", r -> {
            String m = r.s("mobile");
            if (!Accounts.isMobile(m)) {
                return err(1001, "手机号格式不正确");
            }
            Db.Owner o = db.ownerByMobile(m);
            if (o != null && !o.password.equals(r.s("password"))) {
                return err(1002, "密码错误");
            }
            if (!s.checkSms(m, r.s("signCode"))) {
                return err(1003, "验证码错误");
            }
            Db.Owner wx = db.owners.get(r.i("id"));
            if (wx != null && wx.mobile != null) {
                wx = null;
            }
            if (o == null && wx != null) {
                o = wx;
                o.mobile = m;
                o.password = r.s("password");
            } else if (o == null) {
                o = Accounts.newOwner(s, m, r.s("password"));
            }
            if (wx != null && wx != o) {
                o.wxOpenid = wx.wxOpenid;
                db.owners.remove(wx.id);
            }
            o.token = Db.token();
            return ok("绑定成功", obj("userinfo", Accounts.userinfo(s, o)));
        });
        s.route("v1/rr_wx_bind", r -> {
            String m = r.s("mobile");
            if (!Accounts.isMobile(m)) {
                return err(1001, "手机号格式不正确");
            }
            Db.Shop shop = db.shopByMobile(m);
            if (shop != null && !shop.password.equals(r.s("password"))) {
                return err(1002, "密码错误");
            }
            if (!s.checkSms(m, r.s("signCode"))) {
                return err(1003, "验证码错误");
            }
            Db.Shop wx = db.shops.get(r.i("id"));
            if (wx != null && wx.mobile != null) {
                wx = null;
            }
            if (shop == null && wx != null) {
                shop = wx;
                shop.mobile = m;
                shop.password = r.s("password");
            } else if (shop == null) {
                shop = Accounts.newShop(s, m, r.s("password"));
            }
            if (wx != null && wx != shop) {
                shop.wxOpenid = wx.wxOpenid;
                db.shops.remove(wx.id);
            }
            shop.token = Db.token();
            return ok("绑定成功", Accounts.shopinfo(s, shop, shop.token));
        });
    }
}
