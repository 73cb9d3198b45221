// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// mail/send, mail/saveasdraft, message/sendpostcard (the compose screens, api/ComposeApi.kt); a sent
// draft leaves Drafts through MailEndpoints' mail/delete. Mails use MailEndpoints' state shape (per account "mails": folder,
// uid, from, to, cc, bcc, subject, date, bodyText, attachments, flags as booleans).
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

final class ComposeEndpoints {

    private ComposeEndpoints() {
    }

    static void register(ApiStandIn s) {
        s.on("mail/send", r -> send(s.state(), r));
        s.on("mail/saveasdraft", r -> saveAsDraft(r));
        s.on("message/sendpostcard", r -> postcard(r));
    }

    /** "Name <a@b.c>, d@e.f" -> [{name, email}]; null when an address is not one. */
    static JsonArray people(String list) {
        JsonArray out = new JsonArray();
        for (String item : list == null ? new String[0] : list.split("[,;]")) {
            String t = item.trim(), name = "";
            if (t.isEmpty()) continue;
            int lt = t.indexOf('<');
            if (lt >= 0 && t.endsWith(">")) {
                name = t.substring(0, lt).trim().replaceAll("^\"|\"$", "");
                t = t.substring(lt + 1, t.length() - 1).trim();
            }
            if (!t.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return null;
            JsonObject p = new JsonObject();
            p.addProperty("name", name);
            p.addProperty("email", t);
            out.add(p);
        }
        return out;
    }

    /** The mail of the request (fields, attachment parts, online-storage files), or an error answer. */
    static Object compose(Request r, JsonObject acc, String folder) {
        JsonObject m = new JsonObject();
        for (String key : new String[]{"to", "cc", "bcc"}) {
            JsonArray people = people(r.p(key));
            if (people == null) return AccountEndpoints.error("invalid_recipient", "Invalid address in " + key);
            m.add(key, people);
        }
        JsonObject from = new JsonObject();
        JsonObject me = acc.getAsJsonObject("me");
        from.addProperty("name", me.has("firstName") ? (me.get("firstName").getAsString() + " " + me.get("lastName").getAsString()).trim() : "");
        from.addProperty("email", acc.get("email").getAsString());
        m.add("from", from);
        m.addProperty("folder", folder);
        m.addProperty("uid", MailEndpoints.nextUid(acc, folder));
        m.addProperty("subject", r.p("subject", ""));
        m.addProperty("date", System.currentTimeMillis() / 1000);
        m.addProperty("bodyText", r.p("bodyText", ""));
        if (r.p("bodyHtml") != null) m.addProperty("bodyHtml", r.p("bodyHtml"));
        m.addProperty("seen", true);
        JsonArray attachments = new JsonArray();
        for (Request.Part f : r.files) {
            JsonObject a = new JsonObject();
            a.addProperty("filename", f.filename);
            a.addProperty("mimeType", f.contentType == null ? "application/octet-stream" : f.contentType);
            a.addProperty("contentBase64", Base64.getEncoder().encodeToString(f.data));
            attachments.add(a);
        }
        for (String id : r.p("storageFileIds", "").split(",")) {
            if (id.isBlank()) continue;
            JsonObject file = null;
            for (JsonElement e : acc.getAsJsonArray("storageFiles")) {
                if (e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsString().equals(id.trim())) file = e.getAsJsonObject();
            }
            if (file == null) return AccountEndpoints.error("file_not_found", "No online-storage file " + id);
            JsonObject a = file.deepCopy();
            if (!a.has("filename") && a.has("name")) a.add("filename", a.get("name"));
            attachments.add(a);
        }
        m.add("attachments", attachments);
        return m;
    }

    static Object send(State st, Request r) {
        JsonObject acc = r.account();
        Object built = compose(r, acc, "Sent");
        if (built instanceof Map) return built;
        JsonObject m = (JsonObject) built;
        JsonArray all = new JsonArray();
        for (String key : new String[]{"to", "cc", "bcc"}) all.addAll(m.getAsJsonArray(key));
        if (all.isEmpty()) return AccountEndpoints.error("empty_recipient", "No recipient given");
        acc.getAsJsonArray("mails").add(m);
        for (JsonElement p : all) {
            JsonObject to = st.account(p.getAsJsonObject().get("email").getAsString());
            if (to == null) continue;
            JsonObject copy = m.deepCopy();
            copy.remove("bcc");
            copy.addProperty("folder", "INBOX");
            copy.addProperty("uid", MailEndpoints.nextUid(to, "INBOX"));
            copy.addProperty("seen", false);
            to.getAsJsonArray("mails").add(copy);
        }
        setFlag(acc, r.p("inReplyToFolder"), r.p("inReplyToUniqueId"), "answered");
        setFlag(acc, r.p("forwardedFolder"), r.p("forwardedUniqueId"), "forwarded");
        return AccountEndpoints.ok("result", "ok");
    }

    static void setFlag(JsonObject acc, String folder, String uid, String flag) {
        if (folder == null || uid == null) return;
        try {
            JsonObject original = MailEndpoints.mail(acc, folder, Integer.parseInt(uid.trim()));
            if (original != null) original.addProperty(flag, true);
        } catch (NumberFormatException ignored) {
        }
    }

    static Object saveAsDraft(Request r) {
        JsonObject acc = r.account();
        Object built = compose(r, acc, "Drafts");
        if (built instanceof Map) return built;
        for (String old : r.p("oldUniqueIds", "").split(",")) {
            if (old.isBlank()) continue;
            JsonObject m = MailEndpoints.mail(acc, "Drafts", Integer.parseInt(old.trim()));
            if (m != null) acc.getAsJsonArray("mails").remove(m);
        }
        acc.getAsJsonArray("mails").add((JsonObject) built);
        Map<String, Object> out = AccountEndpoints.ok("result", "ok");
        out.put("uniqueId", ((JsonObject) built).get("uid").getAsString());
        return out;
    }

    /** Costs me.postcard.price (1/1000 of the currency) from the balance, or one free card. */
    static Object postcard(Request r) {
        JsonObject acc = r.account();
        if (r.p("receiver", "").isBlank()) return AccountEndpoints.error("empty_receiver", "No receiver address");
        if (r.p("receiverCountry", "").isBlank()) return AccountEndpoints.error("empty_receiver_country", "No receiver country");
        if (r.file("image") == null && r.p("fileId", "").isBlank()) return AccountEndpoints.error("missing_image", "No picture");
        JsonObject me = acc.getAsJsonObject("me");
        JsonObject price = me.has("postcard") ? me.getAsJsonObject("postcard") : new JsonObject();
        int avail = price.has("avail") ? Integer.parseInt(price.get("avail").getAsString()) : 0;
        long cost = price.has("price") ? Long.parseLong(price.get("price").getAsString()) : 0;
        long balance = Long.parseLong(me.get("balance").getAsString());
        if (avail > 0) {
            price.addProperty("avail", String.valueOf(avail - 1));
        } else if (cost > balance) {
            return AccountEndpoints.error("not_enough_money", "Balance too low");
        } else {
            me.addProperty("balance", String.valueOf(balance - cost));
        }
        return AccountEndpoints.ok("result", "ok");
    }
}
