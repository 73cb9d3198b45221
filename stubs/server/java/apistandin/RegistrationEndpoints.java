// Stand-in for the mail provider's HTTP API, used by the app's tests and start command: the
// registration steps of userRegistration.* (old multipart requests, no token), answered as the
// screens read them ("result" values). Addresses are <prefix>@<seed registrationDomain>; taken are
// the local parts of the accounts (and aliases) on that domain. The SMS code "sent" by
// sendvalidationcode goes to the stand-in's log; it is worked out from the number, so the same
// number always gets the same code. register creates the account in the state (it can log in).
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class RegistrationEndpoints {

    /** Code requests per number before "limit_reached". */
    static final int MAX_CODE_REQUESTS = 3;

    private RegistrationEndpoints() {
    }

    static void register(ApiStandIn s) {
        State st = s.state();
        s.on("registration/getsuggestions", r -> suggestions(st, r.p("firstname", ""), r.p("lastname", "")));
        s.on("registration/checkavailability", r -> AccountEndpoints.ok("result",
                available(st, r.p("prefix", "")) ? "prefix_available" : "prefix_not_available"));
        s.on("registration/checkpassword", r -> AccountEndpoints.ok("result", passwordResult(r.p("password", ""))));
        s.on("registration/sendvalidationcode", r -> sendCode(st, r.p("number", "")));
        s.on("registration/register", r -> register(st, r));
    }

    static String domain(State st) {
        return st.seed.has("registrationDomain") ? st.seed.get("registrationDomain").getAsString() : "pelraro.mail";
    }

    /** Lower case, umlauts spelt out, only letters, digits, dots and dashes. */
    static String plain(String name) {
        String s = name.trim().toLowerCase(Locale.ROOT).replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
        s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.replaceAll("\\s+", "-").replaceAll("[^a-z0-9.-]", "");
    }

    static boolean available(State st, String prefix) {
        String p = prefix.trim().toLowerCase(Locale.ROOT);
        if (!p.matches("[a-z0-9][a-z0-9.-]{1,38}[a-z0-9]")) return false;
        String address = p + "@" + domain(st);
        for (JsonObject acc : st.accounts.values()) {
            if (acc.get("email").getAsString().equalsIgnoreCase(address)) return false;
            if (acc.has("aliases")) {
                for (JsonElement a : acc.getAsJsonArray("aliases")) if (a.getAsString().equalsIgnoreCase(address)) return false;
            }
        }
        return true;
    }

    private static Object suggestions(State st, String first, String last) {
        String f = plain(first), l = plain(last);
        List<String> candidates = new ArrayList<>();
        if (!f.isEmpty() && !l.isEmpty()) {
            candidates.add(f + "." + l);
            candidates.add(l + "." + f);
            candidates.add(f.charAt(0) + "." + l);
            for (int i = 1; i <= 9; i++) candidates.add(f + "." + l + i);
        }
        JsonArray out = new JsonArray();
        for (String c : candidates) {
            if (out.size() < 3 && available(st, c)) out.add(c + "@" + domain(st));
        }
        return AccountEndpoints.ok("suggestions", out);
    }

    static String passwordResult(String password) {
        if (password.length() < 8) return "password_too_short";
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[^A-Za-z].*")) return "password_invalid";
        return "ok";
    }

    /** A mobile number as the steps take it: 01... or 0049 1..., spaces allowed. */
    static String mobile(String number) {
        String n = number.replaceAll("[\\s/-]", "");
        if (n.startsWith("0049")) n = "0" + n.substring(4);
        return n.matches("01[5-7][0-9]{7,9}") ? n : null;
    }

    static String code(String mobile) {
        return String.format(Locale.ROOT, "%04d", Math.floorMod(mobile.hashCode() * 7919L + 1234, 10000L));
    }

    private static JsonObject codes(State st) {
        if (!st.seed.has("registrationCodes")) st.seed.add("registrationCodes", new JsonObject());
        return st.seed.getAsJsonObject("registrationCodes");
    }

    private static Object sendCode(State st, String number) {
        String m = mobile(number);
        if (m == null) return AccountEndpoints.ok("result", "invalid_number");
        JsonObject entry = codes(st).has(m) ? codes(st).getAsJsonObject(m) : new JsonObject();
        int sent = entry.has("sent") ? entry.get("sent").getAsInt() : 0;
        if (sent >= MAX_CODE_REQUESTS) return AccountEndpoints.ok("result", "limit_reached");
        entry.addProperty("sent", sent + 1);
        entry.addProperty("code", code(m));
        codes(st).add(m, entry);
        System.err.println("[api-stand-in] SMS to " + m + ": your registration code is " + code(m));
        return AccountEndpoints.ok("result", "ok");
    }

    private static Object register(State st, Request r) {
        String prefix = r.p("prefix", "").trim().toLowerCase(Locale.ROOT);
        String m = mobile(r.p("number", ""));
        if (r.p("firstname", "").isBlank() || r.p("lastname", "").isBlank()) return AccountEndpoints.ok("result", "missing_name");
        if (!available(st, prefix)) return AccountEndpoints.ok("result", "prefix_not_available");
        if (!passwordResult(r.p("password", "")).equals("ok")) return AccountEndpoints.ok("result", "password_invalid");
        if (m == null) return AccountEndpoints.ok("result", "invalid_number");
        if (!r.p("code", "").equals(code(m))) return AccountEndpoints.ok("result", "invalid_code");
        String email = prefix + "@" + domain(st);
        JsonObject acc = new JsonObject();
        acc.addProperty("email", email);
        acc.addProperty("password", r.p("password"));
        acc.add("aliases", new JsonArray());
        JsonObject me = st.seed.getAsJsonObject("newAccountMe").deepCopy();
        me.addProperty("salutation", r.p("salutation", ""));
        me.addProperty("firstName", r.p("firstname"));
        me.addProperty("lastName", r.p("lastname"));
        acc.add("me", me);
        acc.add("folders", st.seed.getAsJsonArray("newAccountFolders").deepCopy());
        for (String list : new String[]{"mails", "contacts", "calendars", "events", "storageFolders", "storageFiles", "pushDevices"}) {
            acc.add(list, new JsonArray());
        }
        st.seed.getAsJsonArray("accounts").add(acc);
        st.accounts.put(email, acc);
        return AccountEndpoints.ok("result", "ok");
    }
}
