// Stand-in for the inbox ad server that inbox_ad.JsonRequest asks (its address is the app's
// string resource inbox_ad_location): "inboxad" answers the ad objects the app reads (position,
// sender, tracking {display, click, delete}, ...) for the account whose me.inboxAdUid is in
// prf[mhid], from that account's seed "inboxAds" and only while its me.isShowInboxAds is true;
// "inboxad/track" counts each tracking call in the account's "adTracking" list.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AdEndpoints {

    private AdEndpoints() {
    }

    static void register(ApiStandIn s) {
        State st = s.state();
        s.on("inboxad", r -> {
            JsonArray out = new JsonArray();
            JsonObject acc = byAdUid(st, r.p("prf[mhid]", ""));
            if (acc == null || !acc.getAsJsonObject("me").get("isShowInboxAds").getAsBoolean()
                    || !acc.has("inboxAds")) return out;
            String base = "http://127.0.0.1:" + s.port() + "/v2/inboxad/track?uid="
                    + r.p("prf[mhid]") + "&event=";
            for (JsonElement e : acc.getAsJsonArray("inboxAds")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                String pos = ad.get("position").getAsString();
                JsonObject tracking = new JsonObject();
                for (String ev : new String[]{"display", "click", "delete"}) {
                    tracking.addProperty(ev, base + ev + "&position=" + pos);
                }
                ad.add("tracking", tracking);
                out.add(ad);
            }
            return out;
        });
        s.on("inboxad/track", r -> {
            JsonObject acc = byAdUid(st, r.p("uid", ""));
            if (acc == null) return AccountEndpoints.error("unknown_ad", "No such ad user");
            if (!acc.has("adTracking")) acc.add("adTracking", new JsonArray());
            acc.getAsJsonArray("adTracking").add(r.p("event", "") + ":" + r.p("position", ""));
            return AccountEndpoints.ok("result", "ok");
        });
    }

    private static JsonObject byAdUid(State st, String uid) {
        for (JsonObject a : st.accounts.values()) {
            if (uid.equals(a.getAsJsonObject("me").get("inboxAdUid").getAsString())) return a;
        }
        return null;
    }
}
