// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// the in-memory state (a deep copy of the seed) plus issued tokens.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class State {

    private static final class Token {
        final String email;
        final long expiresAt;

        Token(String email, long expiresAt) {
            this.email = email;
            this.expiresAt = expiresAt;
        }
    }

    /** The whole seed; area handlers keep their data inside it (per account: mails, contacts, ...). */
    public final JsonObject seed;
    /** Accounts by lower-case e-mail address, in seed order. */
    public final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    State(JsonObject seed) {
        this.seed = seed.deepCopy();
        for (JsonElement e : this.seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            for (String list : new String[]{"folders", "mails", "contacts", "calendars", "events",
                    "storageFolders", "storageFiles", "pushDevices"}) {
                if (!a.has(list)) a.add(list, new JsonArray());
            }
            accounts.put(a.get("email").getAsString().toLowerCase(), a);
        }
    }

    public synchronized JsonObject account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase());
    }

    /** Login name -> account: the full address, or its local part when that is unique. */
    synchronized JsonObject accountForLogin(String login) {
        if (login == null) return null;
        JsonObject a = account(login);
        if (a != null || login.contains("@")) return a;
        JsonObject found = null;
        for (Map.Entry<String, JsonObject> e : accounts.entrySet()) {
            if (e.getKey().startsWith(login.trim().toLowerCase() + "@")) {
                if (found != null) return null;
                found = e.getValue();
            }
        }
        return found;
    }

    int tokenLifetimeSeconds() {
        return seed.has("tokenLifetimeSeconds") ? seed.get("tokenLifetimeSeconds").getAsInt() : 3600;
    }

    String randomToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Issues a new access/refresh token pair for the account. */
    synchronized String[] issueTokens(String email) {
        String access = randomToken(), refresh = randomToken();
        accessTokens.put(access, new Token(email.toLowerCase(), System.currentTimeMillis() + tokenLifetimeSeconds() * 1000L));
        refreshTokens.put(refresh, email.toLowerCase());
        return new String[]{access, refresh};
    }

    public synchronized JsonObject accountForAccessToken(String access) {
        Token t = access == null ? null : accessTokens.get(access);
        if (t == null) return null;
        if (t.expiresAt <= System.currentTimeMillis()) {
            accessTokens.remove(access);
            return null;
        }
        return account(t.email);
    }

    synchronized JsonObject accountForRefreshToken(String refresh) {
        String email = refresh == null ? null : refreshTokens.get(refresh);
        return email == null ? null : account(email);
    }

    /** Removes the given tokens; returns how many were known. */
    synchronized int revoke(String access, String refresh) {
        int n = 0;
        if (access != null && accessTokens.remove(access) != null) n++;
        if (refresh != null && refreshTokens.remove(refresh) != null) n++;
        return n;
    }

    /** Test helper: every issued access token becomes stale (the next call gets HTTP 401). */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /**
     * Test helper (no HTTP call makes an account premium): premium accounts have isFreeMail=false
     * and no disabled features; free accounts get ["OnlineStorage"] disabled.
     */
    public synchronized void setPremium(String email, boolean premium) {
        JsonObject me = account(email).getAsJsonObject("me");
        me.addProperty("isFreeMail", !premium);
        JsonArray disabled = new JsonArray();
        if (!premium) disabled.add("OnlineStorage");
        me.add("disabledFeatures", disabled);
    }
}
