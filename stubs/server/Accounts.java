// Part of the stand-in backend (see Server.java): sign-up, SMS codes, log-in and passwords of owners and shops.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Server.err;
import static server.Server.obj;
import static server.Server.ok;

class Accounts {
    static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    static JsonObject userinfo(Server s, Db.Owner o) {
        Db.Car car = s.db.defaultCar(o.id);
        int coupons = 0;
        for (Db.Coupon c : s.db.coupons.values()) {
            if (c.uid == o.id && c.used == 0) {
                coupons++;
            }
        }
        return obj("user_id", o.id, "id", o.id, "mobile", o.mobile, "avatar", o.avatar, "car_num", car == null ? "" : car.plate,
                "token", o.token, "createtime", o.createtime, "expiretime", o.expiretime, "money", Orders.money(o.money),
                "coupon_num", "" + coupons, "score", "" + o.score, "nickname", o.nickname);
    }

    static JsonObject shopinfo(Server s, Db.Shop shop, String token) {
        double[] sc = s.db.scores(shop);
        return obj("id", shop.id, "name", shop.name == null ? "null" : shop.name, "token", token, "scoring", (int) Math.round(sc[0]),
                "skill_score", sc[1], "service_score", sc[2], "total_order", s.db.totalOrders(shop), "first_img", shop.firstImg());
    }

    static Db.Owner newOwner(Server s, String mobile, String password) {
        Db.Owner o = new Db.Owner();
        o.id = s.db.id();
        o.mobile = mobile;
        o.password = password;
        o.nickname = "车主" + o.id;
        s.db.owners.put(o.id, o);
        for (JsonElement e : s.data.getAsJsonArray("coupons")) {
            JsonObject t = e.getAsJsonObject();
            Db.Coupon c = new Db.Coupon();
            c.id = s.db.id();
            c.uid = o.id;
            c.name = t.get("name").getAsString();
            c.mix = t.get("mix").getAsInt();
            c.max = t.get("max").getAsInt();
            c.keys = "C" + c.id + Db.token().substring(0, 6);
            c.createTime = Db.date(Db.now(), "yyyy-MM-dd");
            c.expTime = Db.date(Db.now() + t.get("days").getAsLong() * 86400, "yyyy-MM-dd");
            s.db.coupons.put(c.id, c);
        }
        return o;
    }

    static Db.Shop newShop(Server s, String mobile, String password) {
        Db.Shop shop = new Db.Shop();
        shop.id = s.db.id();
        shop.mobile = mobile;
        shop.password = password;
        shop.token = Db.token();
        s.db.shops.put(shop.id, shop);
        return shop;
    }

    /** Sets the shop's profile fields that the request carries (a partial update). */
    static void updateShop(Server.Req r, Db.Shop shop) {
        if (r.has("name")) {
            shop.name = r.s("name");
        }
        if (r.has("id_card")) {
            shop.idCard = r.s("id_card");
        }
        if (r.has("id_card_hand")) {
            shop.idCardHand = r.s("id_card_hand");
        }
        if (r.has("business_no")) {
            shop.businessNo = r.s("business_no");
        }
        if (r.has("business_no_img")) {
            shop.businessNoImg = r.s("business_no_img");
        }
        if (r.has("repair_images")) {
            shop.images = Db.parseImgs(r.s("repair_images"));
        }
        if (r.has("zone")) {
            shop.zone = r.s("zone");
        }
        if (r.has("address")) {
            shop.address = r.s("address");
        }
        if (r.has("lat")) {
            shop.lat = r.d("lat");
        }
        if (r.has("lng")) {
            shop.lng = r.d("lng");
        }
        if (r.has("serveList")) {
            shop.serve = Db.parseIds(r.s("serveList"));
        }
        if (r.has("vehicleList")) {
            shop.vehicle = Db.parseIds(r.s("vehicleList"));
        }
        if (r.has("brandList")) {
            shop.brand = Db.parseIds(r.s("brandList"));
        }
        if (r.has("has_rescue")) {
            shop.hasRescue = r.i("has_rescue");
        }
        if (shop.idCard.length() > 0 && shop.businessNoImg.length() > 0 && shop.idCardHand.length() > 0) {
            shop.isThreeAuth = 1;
        }
    }

    static void routes(final Server s) {
        final Db db = s.db;
        s.route("v1/login", r -> {
            Db.Owner o = db.ownerByMobile(r.s("account"));
            if (o == null) {
                return err(1001, "账号不存在");
            }
            if (!o.password.equals(r.s("password"))) {
                return err(1002, "密码错误");
            }
            o.token = Db.token();
            return ok("登录成功", obj("userinfo", userinfo(s, o)));
        });
        s.route("v2/rr_login", r -> {
            Db.Shop shop = db.shopByMobile(r.s("mobile"));
            String token;
            if (shop != null && shop.password.equals(r.s("password"))) {
                token = shop.token = Db.token();
            } else {
                Db.Staff st = null;
                for (Db.Staff x : db.staff.values()) {
                    if (x.mobile.equals(r.s("mobile")) && x.password.equals(r.s("password"))) {
                        st = x;
                    }
                }
                if (st == null) {
                    return err(1002, shop == null ? "账号不存在" : "密码错误");
                }
                shop = db.shops.get(st.shopId);
                token = st.token = Db.token();
            }
            if (shop.name == null) {
                return Server.reply(400, "请完善资料", obj("token", token));
            }
            return ok("登录成功", shopinfo(s, shop, token));
        });
        s.route("v1/sign_validate", r -> {
            String m = r.s("mobile");
            if (!isMobile(m)) {
                return err(1001, "手机格式错误");
            }
            if (db.ownerByMobile(m) != null) {
                return err(4001, "该手机已注册");
            }
            s.sendSms(m);
            return ok("验证码已发送", obj());
        });
        s.route("v1/register", r -> {
            String m = r.s("mobile");
            if (m.isEmpty() || r.s("password").isEmpty()) {
                return err(1000, "用户名或密码未填写");
            }
            if (!isMobile(m)) {
                return err(1001, "手机号格式不正确");
            }
            if (db.ownerByMobile(m) != null) {
                return err(4001, "该手机已注册");
            }
            if (!s.checkSms(m, r.s("signCode"))) {
                return err(1003, "验证码错误");
            }
            Db.Owner o = newOwner(s, m, r.s("password"));
            return ok("注册成功", obj("userinfo", obj("id", o.id, "mobile", m, "avatar", o.avatar)));
        });
        s.route("v1/rr_sign_validate", r -> {
            String m = r.s("mobile");
            if (!isMobile(m)) {
                return err(1001, "手机格式错误");
            }
            if (db.shopByMobile(m) != null) {
                return err(4001, "该手机已注册");
            }
            s.sendSms(m);
            return ok("验证码已发送", obj());
        });
        Server.Handler shopRegister = r -> {
            String m = r.s("mobile");
            if (m.isEmpty() || r.s("password").isEmpty()) {
                return err(1000, "用户名或密码未填写");
            }
            if (!isMobile(m)) {
                return err(1001, "手机号格式不正确");
            }
            if (db.shopByMobile(m) != null) {
                return err(4001, "该手机已注册");
            }
            if (!s.checkSms(m, r.s("signCode"))) {
                return err(1003, "验证码错误");
            }
            Db.Shop shop = newShop(s, m, r.s("password"));
            if (r.has("name")) {
                updateShop(r, shop);
            }
            return ok("注册成功", obj("token", shop.token));
        };
        s.route("v2/rr_register", shopRegister);
        s.route("v1/rr_register", shopRegister);
        s.route("v1/reset_validate", r -> {
            if (db.ownerByMobile(r.s("mobile")) == null) {
                return err(1001, "该手机未注册");
            }
            s.sendSms(r.s("mobile"));
            return ok("验证码已发送", obj());
        });
        s.route("v1/rr_reset_validate", r -> {
            if (db.shopByMobile(r.s("mobile")) == null) {
                return err(1001, "该手机未注册");
            }
            s.sendSms(r.s("mobile"));
            return ok("验证码已发送", obj());
        });
        s.route("v1/resetpwd", r -> {
            Db.Owner o = db.ownerByMobile(r.s("mobile"));
            if (o == null) {
                return err(1001, "该手机未注册");
            }
            if (r.s("newpassword").isEmpty()) {
                return err(1000, "密码未填写");
            }
            if (!s.checkSms(o.mobile, r.s("captcha"))) {
                return err(1003, "验证码错误");
            }
            o.password = r.s("newpassword");
            o.token = null;
            return ok("密码重置成功", obj());
        });
        s.route("v1/rr_reset_pwd", r -> {
            Db.Shop shop = db.shopByMobile(r.s("mobile"));
            if (shop == null) {
                return err(1001, "该手机未注册");
            }
            if (r.s("newpassword").isEmpty()) {
                return err(1000, "密码未填写");
            }
            if (!s.checkSms(shop.mobile, r.s("captcha"))) {
                return err(1003, "验证码错误");
            }
            shop.password = r.s("newpassword");
            shop.token = null;
            return ok("密码重置成功", obj());
        });
        s.route("v1/old_resetpwd", r -> {
            Db.Owner o = s.owner(r);
            if (!o.password.equals(r.s("oldpassword"))) {
                return err(1002, "旧密码错误");
            }
            o.password = r.s("newpassword");
            o.token = null;
            return ok("修改成功", obj());
        });
        s.route("v1/rr_old_resetpwd", r -> {
            Db.Shop shop = s.shop(r);
            if (!shop.password.equals(r.s("oldpassword"))) {
                return err(1002, "旧密码错误");
            }
            shop.password = r.s("newpassword");
            shop.token = null;
            return ok("修改成功", obj());
        });
        // WeChat sign-in: the WeChat stand-in signs nobody in, so its code exchange answers an error.
        s.route("sns/oauth2/access_token", r -> obj("errcode", 40029, "errmsg", "invalid code"));
        s.route("v1/wx_login", r -> {
            for (Db.Owner o : db.owners.values()) {
                if (r.s("openid").equals(o.wxOpenid) && o.mobile != null) {
                    o.token = Db.token();
                    return ok("登录成功", obj("userinfo", userinfo(s, o)));
                }
            }
            return Server.reply(400, "未注册", obj("id", 0));
        });
        s.route("v2/rr_wx_login", r -> {
            for (Db.Shop shop : db.shops.values()) {
                if (r.s("openid").equals(shop.wxOpenid)) {
                    shop.token = Db.token();
                    return ok("登录成功", shopinfo(s, shop, shop.token));
                }
            }
            return Server.reply(400, "未注册", obj("id", 0));
        });
        // shop onboarding (qualification): the stand-in approves it at once
        s.route("v2/repair", r -> {
            Db.Shop shop = s.shop(r);
            updateShop(r, shop);
            return ok("资料已提交，请重新登陆", obj());
        });
        Server.Handler upload = r -> ok("上传成功", s.saveUpload(r));
        for (String u : new String[]{"v1/rr_img", "v1/orderImg", "v1/refund_img", "v1/bbs_img", "v1/rr_bbs_img", "v2/uploadFeedback"}) {
            s.route(u, upload);
        }
    }
}
