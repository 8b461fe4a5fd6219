// Part of the stand-in backend (see Server.java): what no endpoint creates, answered from data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Server.ok;

class Catalog {
    static void routes(final Server s) {
        s.route("v1/cats", r -> ok("ok", s.data.get("cats")));
        s.route("v1/brand_list", r -> ok("ok", s.data.get("brands")));
        s.route("v1/serve_type_list", r -> ok("ok", s.data.get("serve_types")));
        s.route("v1/citys", r -> ok("ok", s.data.get("citys")));
        s.route("v1/adverts", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("adverts")) {
                if (!r.has("display_position") || e.getAsJsonObject().get("display_position").getAsInt() == r.i("display_position")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    a.addProperty("img", s.url(a.get("img").getAsString()));
                    list.add(a);
                }
            }
            return ok("ok", list);
        });
        s.route("v1/advert_detail", r -> {
            for (JsonElement e : s.data.getAsJsonArray("adverts")) {
                if (e.getAsJsonObject().get("id").getAsInt() == r.i("id")) {
                    return ok("ok", e);
                }
            }
            return Server.err(404, "广告不存在");
        });
        s.route("v1/prize", r -> ok("ok", Server.obj("url", s.data.get("share_url"))));
        s.route("v1/getServicePhone", r -> ok("ok", Server.obj("phone", s.data.get("service_phone"))));
    }
}
