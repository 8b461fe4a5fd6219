// Part of the stand-in backend (see Server.java): messages ("news") of owners (news*) and shops (rr_news*).
package server;

import java.util.ArrayList;
import java.util.List;

import static server.Orders.time;
import static server.Server.obj;
import static server.Server.ok;

class Messages {
    /** The caller's messages, newest first: an owner's have uid set and rid 0, a shop's rid set and uid 0. */
    static List<Db.News> of(Db db, int uid, int rid) {
        List<Db.News> list = new ArrayList<>();
        for (Db.News n : db.news.values()) {
            if (uid != 0 ? n.uid == uid && n.rid == 0 : n.rid == rid && n.uid == 0) {
                list.add(0, n);
            }
        }
        return list;
    }

    static int unread(Db db, int uid, int rid) {
        int n = 0;
        for (Db.News x : of(db, uid, rid)) {
            if (x.isShow == 0) {
                n++;
            }
        }
        return n;
    }

    static Db.News find(Db db, Server.Req r, int uid, int rid) {
        for (Db.News n : of(db, uid, rid)) {
            if (n.id == r.i("id")) {
                return n;
            }
        }
        throw new Server.Fail(404, "消息不存在");
    }

    /** Once answered, the owner's requests about this order (news_type 2: a repair list, 3: seeing the records) are plain messages (1): they no longer ask. */
    static void answered(Db db, Db.Order o, int newsType) {
        for (Db.News n : db.news.values()) {
            if (n.uid == o.uid && n.oid == o.oid && n.newsType == newsType) {
                n.newsType = 1;
            }
        }
    }

    static void routes(final Server s) {
        final Db db = s.db;
        s.route("v1/news", r -> list(db, s.owner(r).id, 0));
        s.route("v1/rr_news", r -> list(db, 0, s.shop(r).id));
        s.route("v1/news_detail", r -> detail(s, find(db, r, s.owner(r).id, 0)));
        s.route("v1/rr_news_detail", r -> detail(s, find(db, r, 0, s.shop(r).id)));
        s.route("v1/news_del", r -> {
            db.news.remove(find(db, r, s.owner(r).id, 0).id);
            return ok("删除成功", obj());
        });
        s.route("v1/rr_news_del", r -> {
            db.news.remove(find(db, r, 0, s.shop(r).id).id);
            return ok("删除成功", obj());
        });
    }

    static Object list(Db db, int uid, int rid) {
        List<Object> rows = new ArrayList<>();
        for (Db.News n : of(db, uid, rid)) {
            rows.add(obj("id", n.id, "type", n.type, "content", n.content, "is_show", n.isShow,
                    "create_time", time(n.createTime)));
        }
        return ok("ok", rows);
    }

    /** One message, marked read; with the linked order's particulars when it has one. */
    static Object detail(Server s, Db.News n) {
        n.isShow = 1;
        Db.Order o = s.db.orders.get(n.oid);
        Db.Shop shop = o == null ? null : s.db.shops.get(o.sid);
        Db.Owner owner = o == null ? null : s.db.owners.get(o.uid);
        return ok("ok", obj("id", n.id, "uid", n.uid, "rid", n.rid, "type", n.type, "content", n.content,
                "create_time", time(n.createTime), "is_show", n.isShow, "news_type", n.newsType, "is_as", o != null,
                "oid", n.oid, "as_order", o == null ? "" : o.orderNum, "car_plate", o == null ? "" : o.plate,
                "car_brand", o == null ? "" : o.carBrand, "car_vehicle", o == null ? "" : o.carVehicle,
                "accept_username", shop == null || shop.name == null ? "" : shop.name,
                "user_nickname", owner == null ? "" : owner.nickname));
    }
}
