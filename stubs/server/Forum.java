// Part of the stand-in backend (see Server.java): the forum (boards, notices, posts, replies, likes) for owners and shops.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Orders.time;
import static server.Server.err;
import static server.Server.obj;
import static server.Server.ok;

class Forum {
    static final int PAGE = 10;

    /** The caller as a forum author key: "1:<owner id>" or "2:<shop id>"; "" for an unknown token. */
    static String who(Server s, Server.Req r) {
        if (r.token != null) {
            Db.Owner o = s.db.ownerByToken(r.token);
            if (o != null) {
                return "1:" + o.id;
            }
            Db.Shop shop = s.db.shopByToken(r.token);
            if (shop != null) {
                return "2:" + shop.id;
            }
        }
        return "";
    }

    /** The caller of an owner route (type 1) or a shop route (type 2), or a 401 answer. */
    static int[] author(Server s, Server.Req r, boolean shop) {
        return shop ? new int[]{2, s.shop(r).id} : new int[]{1, s.owner(r).id};
    }

    static String nickname(Server s, int type, int id) {
        if (type == 1) {
            Db.Owner o = s.db.owners.get(id);
            return o == null ? "" : o.nickname;
        }
        Db.Shop shop = s.db.shops.get(id);
        return shop == null || shop.name == null ? "" : shop.name;
    }

    static String avatar(Server s, int type, int id) {
        if (type == 1) {
            Db.Owner o = s.db.owners.get(id);
            return o == null ? "" : o.avatar;
        }
        Db.Shop shop = s.db.shops.get(id);
        return shop == null ? "" : shop.firstImg();
    }

    static String boardName(Server s, int tid) {
        for (JsonElement e : s.data.getAsJsonArray("boards")) {
            if (e.getAsJsonObject().get("tid").getAsInt() == tid) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    static List<Db.Reply> replies(Server s, int bid, int parent) {
        List<Db.Reply> list = new ArrayList<>();
        for (Db.Reply x : s.db.replies.values()) {
            if (x.bid == bid && (parent < 0 || x.parent == parent)) {
                list.add(x);
            }
        }
        return list;
    }

    static Db.Post post(Server s, int id) {
        Db.Post p = s.db.posts.get(id);
        if (p == null) {
            throw new Server.Fail(404, "贴子不存在");
        }
        return p;
    }

    static void routes(final Server s) {
        final Db db = s.db;
        final long started = Db.now();
        s.route("v1/bbs/type", r -> ok("ok", s.data.get("boards")));
        s.route("v1/bbs_notice", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                if (!n.has("create_time")) {
                    n.addProperty("create_time", started);
                }
                list.add(n);
            }
            return ok("ok", list);
        });
        s.route("v1/bbs_notice_detail", r -> {
            for (JsonElement e : s.data.getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("id").getAsInt() == r.i("id")) {
                    return ok("ok", obj("id", n.get("id"), "is_img", n.get("is_img"), "img", n.get("img"), "title", n.get("title"),
                            "content", n.get("content"), "create_time", n.has("create_time") ? n.get("create_time") : started));
                }
            }
            return err(404, "公告不存在");
        });
        s.route("v1/bbs/all", r -> {
            String me = who(s, r);
            List<Db.Post> all = new ArrayList<>();
            for (Db.Post p : db.posts.values()) {
                if (r.i("tid") == 0 || p.tid == r.i("tid")) {
                    all.add(0, p);
                }
            }
            int last = Math.max(1, (all.size() + PAGE - 1) / PAGE), page = Math.max(1, r.i("pageIndex"));
            JsonArray rows = new JsonArray();
            for (Db.Post p : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
                rows.add(obj("id", p.id, "nickname", nickname(s, p.authorType, p.authorId), "type", p.authorType == 1 ? "车主" : "修理厂",
                        "avatar", avatar(s, p.authorType, p.authorId), "createtime", time(p.createTime), "profile", p.content,
                        "bimages", p.images, "show_num", p.showNum, "like_num", p.likes.size(),
                        "leave_num", replies(s, p.id, -1).size(), "has_like", p.likes.contains(me)));
            }
            JsonObject o = Server.env(200, "ok");
            o.add("result", obj("data", rows, "current_page", page, "last_page", last));
            return o;
        });
        s.route("v1/bbs/*", r -> {
            Db.Post p = post(s, Db.atoi(r.arg));
            String me = who(s, r);
            p.showNum++;
            JsonArray reply = new JsonArray();
            for (Db.Reply x : replies(s, p.id, 0)) {
                JsonArray son = new JsonArray();
                for (Db.Reply y : replies(s, p.id, x.id)) {
                    son.add(obj("rid", y.id, "nickname", nickname(s, y.authorType, y.authorId), "content", y.content));
                }
                reply.add(obj("rid", x.id, "avatar", avatar(s, x.authorType, x.authorId), "nickname", nickname(s, x.authorType, x.authorId),
                        "createtime", time(x.createTime), "content", x.content, "like_num", x.likes.size(),
                        "has_like", x.likes.contains(me), "reply_son", son));
            }
            return ok("ok", obj("type", p.authorType, "nickname", nickname(s, p.authorType, p.authorId),
                    "createtime", time(p.createTime), "avatar", avatar(s, p.authorType, p.authorId), "content", p.content,
                    "like_num", p.likes.size(), "bimages", p.images, "has_like", p.likes.contains(me),
                    "is_oneself", me.equals(p.authorType + ":" + p.authorId), "reply", reply));
        });
        for (final String kind : new String[]{"", "rr_"}) {
            final boolean shop = kind.length() > 0;
            s.route("v1/" + kind + "bbs", r -> {
                int[] a = author(s, r, shop);
                if (boardName(s, r.i("tid")).isEmpty()) {
                    return err(1000, "请选择板块");
                }
                if (r.s("content").trim().isEmpty()) {
                    return err(1000, "请输入内容");
                }
                Db.Post p = new Db.Post();
                p.id = db.id();
                p.tid = r.i("tid");
                p.authorType = a[0];
                p.authorId = a[1];
                p.content = r.s("content");
                p.images = Db.parseImgs(r.s("bimages"));
                db.posts.put(p.id, p);
                return ok("发表成功", obj("id", p.id));
            });
            s.route("v1/" + kind + "reply", r -> {
                int[] a = author(s, r, shop);
                Db.Post p = post(s, r.i("bid"));
                int parent = r.i("rid");
                if (parent != 0 && (db.replies.get(parent) == null || db.replies.get(parent).bid != p.id)) {
                    return err(404, "回复不存在");
                }
                if (r.s("content").trim().isEmpty()) {
                    return err(1000, "请输入内容");
                }
                Db.Reply x = new Db.Reply();
                x.id = db.id();
                x.bid = p.id;
                x.parent = parent;
                x.authorType = a[0];
                x.authorId = a[1];
                x.content = r.s("content");
                db.replies.put(x.id, x);
                return ok("发表成功", obj("rid", x.id));
            });
            s.route("v1/" + kind + "zan", r -> {
                int[] a = author(s, r, shop);
                Db.Post p = post(s, r.i("id"));
                String me = a[0] + ":" + a[1];
                if (!p.likes.remove(me)) {
                    p.likes.add(me);
                }
                return ok(p.likes.contains(me) ? "点赞成功" : "已取消点赞", obj("like_num", p.likes.size()));
            });
            s.route("v1/" + kind + "reply_zan", r -> {
                int[] a = author(s, r, shop);
                Db.Reply x = db.replies.get(r.i("rid"));
                if (x == null) {
                    return err(404, "回复不存在");
                }
                String me = a[0] + ":" + a[1];
                if (!x.likes.remove(me)) {
                    x.likes.add(me);
                }
                return ok(x.likes.contains(me) ? "点赞成功" : "已取消点赞", obj("like_num", x.likes.size()));
            });
            s.route("v1/" + kind + "bbs_del", r -> {
                int[] a = author(s, r, shop);
                Db.Post p = post(s, r.i("bid"));
                if (p.authorType != a[0] || p.authorId != a[1]) {
                    return err(403, "只能删除自己的贴子");
                }
                db.posts.remove(p.id);
                db.replies.values().removeIf(x -> x.bid == p.id);
                return ok("删除成功", obj());
            });
        }
        s.route("v1/two_reply", r -> {
            JsonArray list = new JsonArray();
            for (Db.Reply y : replies(s, r.i("bid"), r.i("rid"))) {
                list.add(obj("id", y.id, "avatar", avatar(s, y.authorType, y.authorId), "nickname", nickname(s, y.authorType, y.authorId),
                        "content", y.content, "createtime", time(y.createTime)));
            }
            return ok("ok", obj("towReplyList", list));
        });
        s.route("v1/bbsSearch", r -> {
            String k = r.s("keyword").trim();
            List<JsonObject> list = new ArrayList<>();
            for (Db.Post p : db.posts.values()) {
                if (p.content.contains(k) || nickname(s, p.authorType, p.authorId).contains(k)) {
                    list.add(0, obj("id", p.id, "uid", p.authorId, "createtime", time(p.createTime), "content", p.content,
                            "type", p.authorType, "name", boardName(s, p.tid), "avatar", avatar(s, p.authorType, p.authorId),
                            "nickname", nickname(s, p.authorType, p.authorId)));
                }
            }
            return ok("ok", list);
        });
    }
}
