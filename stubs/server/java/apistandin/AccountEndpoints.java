// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// token, token/revoke, account/me, push (de)activation, registration details, app version check,
// and the balance top-up page that me.paymentsUrl points at.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(ApiStandIn s) {
        State st = s.state();
        s.on("token", r -> token(st, r));
        s.on("token/revoke", r -> {
            Map<String, Object> m = ok("result", "ok");
            m.put("revoked", st.revoke(r.p("access_token"), r.p("refresh_token")));
            return m;
        });
        s.on("account/me", r -> me(st, r, r.account(), true));
        s.on("registration/getdetails", r -> ok("isRegistrationOpen",
                !st.seed.has("registrationOpen") || st.seed.get("registrationOpen").getAsBoolean()));
        s.on("index/checkappversion", r -> {
            int v = r.i("versionCode", 0);
            int min = st.seed.has("minVersionCode") ? st.seed.get("minVersionCode").getAsInt() : 0;
            int rec = st.seed.has("recommendedVersionCode") ? st.seed.get("recommendedVersionCode").getAsInt() : 0;
            return ok("updateMessage", v < min ? 2 : v < rec ? 1 : 0);
        });
        s.on("account/activatepushnotifications", r -> {
            JsonObject acc = r.account();
            String device = r.p("deviceId", "");
            if (device.isEmpty()) return error("invalid_request", "deviceId missing");
            JsonArray devices = acc.getAsJsonArray("pushDevices");
            removeDevice(devices, device);
            removeDevice(devices, r.p("oldDeviceId", ""));
            JsonObject d = new JsonObject();
            d.addProperty("provider", r.p("provider", ""));
            d.addProperty("deviceId", device);
            d.addProperty("destinationFolder", r.p("destinationFolder", "INBOX"));
            devices.add(d);
            return ok("result", "ok");
        });
        s.on("account/deactivatepushnotifications", r -> {
            JsonObject acc = st.account(r.p("email"));
            if (acc == null) return error("account_not_found", "Unknown e-mail address");
            int n = removeDevice(acc.getAsJsonArray("pushDevices"), r.p("deviceId", ""));
            return ok("removed", n);
        });
        s.on("account/topup", r -> topUp(st, r));
    }

    static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        m.put("error", "");
        return m;
    }

    static Map<String, Object> error(String code, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", code);
        m.put("error_description", description);
        return m;
    }

    private static int removeDevice(JsonArray devices, String deviceId) {
        int n = 0;
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (!deviceId.isEmpty() && deviceId.equals(devices.get(i).getAsJsonObject().get("deviceId").getAsString())) {
                devices.remove(i);
                n++;
            }
        }
        return n;
    }

    private static Object token(State st, Request r) {
        String grant = r.p("grant_type", "");
        JsonObject acc;
        if (grant.equals("password")) {
            acc = st.accountForLogin(r.p("username"));
            if (acc == null || !acc.get("password").getAsString().equals(r.p("password"))) {
                return error("invalid_grant", "Invalid username and password combination");
            }
        } else if (grant.equals("refresh_token")) {
            // The refresh token stays valid until revoked (old and new code may both hold it).
            acc = st.accountForRefreshToken(r.p("refresh_token"));
            if (acc == null) return error("invalid_grant", "Invalid refresh token");
        } else {
            return error("unsupported_grant_type", "Grant type \"" + grant + "\" not supported");
        }
        String[] t = st.issueTokens(acc.get("email").getAsString());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", t[0]);
        m.put("refresh_token", t[1]);
        m.put("expires_in", st.tokenLifetimeSeconds());
        m.put("token_type", "Bearer");
        m.put("error", "");
        return m;
    }

    /**
     * The account's Me object: the seed's "me" plus values computed from state (email, addresses,
     * URLs on this stand-in, storage used). Keys and where the app reads them: stubs/server/ME-FIELDS.md.
     */
    static JsonObject me(State st, Request r, JsonObject acc, boolean record) {
        if (record) {
            JsonObject dev = new JsonObject();
            for (String k : new String[]{"deviceBrand", "deviceModel", "os", "osVersion", "appVersion"}) {
                dev.addProperty(k, r.p(k, ""));
            }
            acc.add("lastDevice", dev);
            String c = r.p("countAppStart", "");
            if (c.equals("1") || c.equalsIgnoreCase("true")) {
                acc.addProperty("appStarts", (acc.has("appStarts") ? acc.get("appStarts").getAsInt() : 0) + 1);
            }
        }
        JsonObject me = acc.getAsJsonObject("me").deepCopy();
        String email = acc.get("email").getAsString();
        me.addProperty("email", email);
        JsonObject addresses = new JsonObject();
        addresses.addProperty("0", email);
        int i = 1;
        if (acc.has("aliases")) for (JsonElement a : acc.getAsJsonArray("aliases")) addresses.add(String.valueOf(i++), a);
        me.add("activeEmailAddresses", addresses);
        String base = r.baseUrl();
        me.addProperty("paymentsUrl", base + "account/topup");
        me.addProperty("trustedSenderIconPath", base + "static/trustedsender/");
        me.addProperty("addressbookTemplateIconPath", base + "static/addressbook/classic/");
        me.addProperty("flexibleAddressbookTemplateIconPathLight", base + "static/addressbook/flexible/light/");
        me.addProperty("flexibleAddressbookTemplateIconPathDark", base + "static/addressbook/flexible/dark/");
        long used = 0;
        for (JsonElement f : acc.getAsJsonArray("storageFiles")) {
            JsonObject file = f.getAsJsonObject();
            if (file.has("size")) used += file.get("size").getAsLong();
        }
        me.addProperty("storageUsed", used);
        if (!me.has("trafficUsed")) me.addProperty("trafficUsed", 0);
        me.addProperty("error", "");
        return me;
    }

    /** The page me.paymentsUrl opens (CreditFragment sets cookie access_token); posting amount adds to the balance. */
    private static Object topUp(State st, Request r) {
        String token = r.bearer() != null ? r.bearer() : r.cookie("access_token");
        JsonObject acc = st.accountForAccessToken(token);
        if (acc == null) {
            return ApiStandIn.Reply.html("<html><body><h1>Guthaben</h1><p id=\"error\">Bitte erneut anmelden.</p></body></html>");
        }
        JsonObject me = acc.getAsJsonObject("me");
        long balance = Long.parseLong(me.get("balance").getAsString());
        int amount = r.i("amount", 0); // in 1/1000 currency units, like balance
        if (amount > 0) {
            balance += amount;
            me.addProperty("balance", String.valueOf(balance));
        }
        return ApiStandIn.Reply.html("<html><body><h1>Guthaben</h1><p id=\"account\">" + acc.get("email").getAsString()
                + "</p><p id=\"balance\">" + String.format(java.util.Locale.ROOT, "%.2f", balance / 1000.0)
                + " CHF</p><form method=\"post\"><select name=\"amount\"><option value=\"10000\">10 CHF</option>"
                + "<option value=\"20000\">20 CHF</option></select><button type=\"submit\">Aufladen</button></form></body></html>");
    }
}
