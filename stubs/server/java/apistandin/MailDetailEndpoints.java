// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// one mail's details and its attachments (mail/view, mail/downloadattachment,
// mail/saveattachmenttostorage). Shapes follow what the app reads:
// - mail/view (folder, uniqueId, withHeader) -> {"body": html, "mailheader": header (withHeader=1),
//   "removedExternalResources": false, "forceLoadImages": 0|1} (maillist/MailListViewModel.kt:674-760);
//   viewing a mail sets its seen flag, as fetching a body does on the mail server.
// - mail/downloadattachment (folder, uniqueId, section) -> the part's bytes; an unknown mail or part
//   is HTTP 404, since the app only checks the status there (maildetails/DownloadResultListener.kt).
// - mail/saveattachmenttostorage (folder, uniqueId, section, targetFolder) -> {"filename": name}, or
//   {"error": mail_not_found | attachment_not_found | online_storage_quota | feature_disabled}
//   (maildetails/SaveOnlineResultListener.kt); the file then lists in the account's "storageFiles".
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


final class MailDetailEndpoints {

    private MailDetailEndpoints() {
    }

    static void register(ApiStandIn s) {
        s.on("mail/view", MailDetailEndpoints::view);
        s.on("mail/downloadattachment", r -> {
            JsonObject a = attachment(MailEndpoints.mail(r.account(), r.p("folder", ""), r.i("uniqueId", -1)), r.p("section", ""));
            if (a == null) return ApiStandIn.Reply.json(404, AccountEndpoints.error("attachment_not_found", "No such attachment"));
            return ApiStandIn.Reply.bytes(MailEndpoints.attachmentBytes(a), mime(a), a.get("filename").getAsString());
        });
        s.on("mail/saveattachmenttostorage", MailDetailEndpoints::saveToStorage);
    }

    static Object view(Request r) {
        JsonObject m = MailEndpoints.mail(r.account(), r.p("folder", ""), r.i("uniqueId", -1));
        if (m == null) return AccountEndpoints.error("mail_not_found", "No such mail");
        m.addProperty("seen", true);
        JsonObject out = new JsonObject();
        out.addProperty("body", m.has("bodyHtml") ? m.get("bodyHtml").getAsString() : textToHtml(m));
        if (r.p("withHeader", "1").equals("1")) out.add("mailheader", MailEndpoints.header(m));
        out.addProperty("removedExternalResources", false);
        out.addProperty("forceLoadImages", MailEndpoints.flag(m, "forceLoadImages") ? 1 : 0);
        return out;
    }

    static String textToHtml(JsonObject m) {
        String text = m.has("bodyText") ? m.get("bodyText").getAsString() : "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    /** The attachment with this MIME section number (2, 3, ... in seed order, as MailEndpoints.header numbers them). */
    static JsonObject attachment(JsonObject m, String section) {
        if (m == null) return null;
        JsonArray all = MailEndpoints.arrayCopy(m, "attachments");
        for (int i = 0; i < all.size(); i++) {
            if (String.valueOf(i + 2).equals(section)) return all.get(i).getAsJsonObject();
        }
        return null;
    }

    static String mime(JsonObject a) {
        return a.has("mimeType") ? a.get("mimeType").getAsString() : "application/octet-stream";
    }

    static Object saveToStorage(Request r) {
        JsonObject acc = r.account();
        JsonObject me = acc.getAsJsonObject("me");
        if (me.has("disabledFeatures") && me.getAsJsonArray("disabledFeatures").toString().contains("\"OnlineStorage\"")) {
            return AccountEndpoints.error("feature_disabled", "The online storage is a premium feature");
        }
        JsonObject m = MailEndpoints.mail(acc, r.p("folder", ""), r.i("uniqueId", -1));
        if (m == null) return AccountEndpoints.error("mail_not_found", "No such mail");
        JsonObject a = attachment(m, r.p("section", ""));
        if (a == null) return AccountEndpoints.error("attachment_not_found", "No such attachment");
        byte[] data = MailEndpoints.attachmentBytes(a);
        long used = 0;
        for (JsonElement f : acc.getAsJsonArray("storageFiles")) used += f.getAsJsonObject().get("size").getAsLong();
        long quota = me.has("storageQuota") ? me.get("storageQuota").getAsLong() : 0;
        if (used + data.length > quota) return AccountEndpoints.error("online_storage_quota", "Not enough free space");
        String name = a.get("filename").getAsString();
        StorageEndpoints.addFile(acc, r.p("targetFolder", ""), name, mime(a), data);
        JsonObject out = new JsonObject();
        out.addProperty("filename", name);
        return out;
    }
}
