// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// mail/getfolders, mail/list, mail/getheaders, and helpers for further mail endpoints.
// Shapes follow what the app reads:
// - global mail id = Base64(folder, no wrap) + "|" + uid (maillist/MailListViewModel.kt:384-387)
// - mail/list -> {"uniqueIds":["7-5","2"], "mailheaders":{uid: header}, "flags":{"\\Seen":["1-3"],..}}
//   (MailListViewModel.kt:372-428); mail/getheaders -> {"mailheaders":{globalMailId: header}} (:475-516).
//   Successful mail answers carry NO "error" key: its mere presence is a failure there (:375, 492, 710).
// - header keys: maillist/MailListAdapter.kt:116-159,302-345, maildetails/MailDetailViewModel.kt:481-516,
//   maillist/MailListFragment.kt:1254-1276,1323-1327, addressbook/usecase/GetMailIconUseCase.kt.
// - mail/getfolders -> {"folders":[{globalName,name,parent,isUserFolder,..}]} is inferred: its parser
//   (MailFolderSerializer / MailFolderListResponse) is missing; keys follow FolderObject's members.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

final class MailEndpoints {

    /** Headers sent with mail/list (the list asks for the first 25, MailListViewModel.kt:216-223). */
    static final int HEADER_PAGE = 25;
    static final List<String> SYSTEM_FOLDERS = List.of("INBOX", "Drafts", "Sent", "Trash", "Spam");
    static final String[][] FLAGS = {{"seen", "\\Seen"}, {"answered", "\\Answered"}, {"flagged", "\\Flagged"}, {"forwarded", "$Forwarded"}};

    private MailEndpoints() {
    }

    static void register(ApiStandIn s) {
        s.on("mail/getfolders", r -> folders(s.state(), r.account()));
        s.on("mail/list", r -> list(r.account(), r));
        s.on("mail/getheaders", r -> {
            JsonObject acc = r.account();
            JsonObject headers = new JsonObject();
            for (String gid : r.p("globalMailIds", "").split(",")) {
                JsonObject m = mailByGid(acc, gid.trim());
                if (m != null) headers.add(gid.trim(), header(m));
            }
            JsonObject out = new JsonObject();
            out.add("mailheaders", headers);
            return out;
        });
    }

    // ---- ids -------------------------------------------------------------------------------

    static String gid(String folder, int uid) {
        return Base64.getEncoder().encodeToString(folder.getBytes(StandardCharsets.UTF_8)) + "|" + uid;
    }

    static JsonObject mailByGid(JsonObject acc, String gid) {
        int bar = gid.lastIndexOf('|');
        if (bar < 0) return null;
        try {
            String folder = new String(Base64.getDecoder().decode(gid.substring(0, bar)), StandardCharsets.UTF_8);
            return mail(acc, folder, Integer.parseInt(gid.substring(bar + 1)));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static JsonObject mail(JsonObject acc, String folder, int uid) {
        for (JsonObject m : mailsIn(acc, folder)) if (m.get("uid").getAsInt() == uid) return m;
        return null;
    }

    /** The folder's mails, newest first (date, then uid, descending). */
    static List<JsonObject> mailsIn(JsonObject acc, String folder) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : acc.getAsJsonArray("mails")) {
            if (e.getAsJsonObject().get("folder").getAsString().equals(folder)) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparingLong((JsonObject m) -> m.get("date").getAsLong())
                .thenComparingInt(m -> m.get("uid").getAsInt()).reversed());
        return out;
    }

    /** Next free uid of a folder (uids grow per folder, like IMAP). */
    static int nextUid(JsonObject acc, String folder) {
        int max = 0;
        for (JsonObject m : mailsIn(acc, folder)) max = Math.max(max, m.get("uid").getAsInt());
        return max + 1;
    }

    /** "148-154,167,179-168" (string or array items) -> uids, as Compressing.decompressUniqueIds reads. */
    static List<Integer> decompress(String compressed) {
        List<Integer> out = new ArrayList<>();
        for (String part : compressed.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (part.isEmpty()) continue;
            String[] ab = part.split("-");
            try {
                int a = Integer.parseInt(ab[0]), b = ab.length > 1 ? Integer.parseInt(ab[1]) : a;
                for (int u = a; ; u += a <= b ? 1 : -1) {
                    out.add(u);
                    if (u == b) break;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /** Keeps the order; runs of +1 or -1 steps become "a-b" ranges. */
    static JsonArray compress(List<Integer> uids) {
        JsonArray out = new JsonArray();
        int i = 0;
        while (i < uids.size()) {
            int j = i;
            if (i + 1 < uids.size() && Math.abs(uids.get(i + 1) - uids.get(i)) == 1) {
                int step = uids.get(i + 1) - uids.get(i);
                while (j + 1 < uids.size() && uids.get(j + 1) - uids.get(j) == step) j++;
            }
            out.add(j == i ? String.valueOf(uids.get(i)) : uids.get(i) + "-" + uids.get(j));
            i = j + 1;
        }
        return out;
    }

    // ---- folders ---------------------------------------------------------------------------

    static String delimiter(State st) {
        return st.seed.has("folderDelimiter") ? st.seed.get("folderDelimiter").getAsString() : "/";
    }

    static JsonObject folder(JsonObject acc, String globalName) {
        for (JsonElement f : acc.getAsJsonArray("folders")) {
            if (f.getAsJsonObject().get("globalName").getAsString().equals(globalName)) return f.getAsJsonObject();
        }
        return null;
    }

    static JsonObject folders(State st, JsonObject acc) {
        String d = delimiter(st);
        JsonArray list = new JsonArray();
        for (JsonElement e : acc.getAsJsonArray("folders")) {
            String g = e.getAsJsonObject().get("globalName").getAsString();
            int cut = g.lastIndexOf(d);
            JsonObject f = new JsonObject();
            f.addProperty("globalName", g);
            f.addProperty("name", e.getAsJsonObject().has("name") ? e.getAsJsonObject().get("name").getAsString()
                    : cut < 0 ? g : g.substring(cut + d.length()));
            f.addProperty("parent", cut < 0 ? "" : g.substring(0, cut));
            f.addProperty("delimiter", d);
            f.addProperty("isUserFolder", !SYSTEM_FOLDERS.contains(g));
            f.addProperty("level", g.split(java.util.regex.Pattern.quote(d), -1).length - 1);
            boolean children = false;
            for (JsonElement o : acc.getAsJsonArray("folders")) {
                children |= o.getAsJsonObject().get("globalName").getAsString().startsWith(g + d);
            }
            f.addProperty("hasChildren", children);
            List<JsonObject> mails = mailsIn(acc, g);
            f.addProperty("total", mails.size());
            f.addProperty("unseen", mails.stream().filter(m -> !flag(m, "seen")).count());
            list.add(f);
        }
        JsonObject out = new JsonObject();
        out.add("folders", list);
        return out;
    }

    // ---- mail/list -------------------------------------------------------------------------

    static Object list(JsonObject acc, Request r) {
        String folder = r.p("folder", "INBOX");
        if (folder(acc, folder) == null) return AccountEndpoints.error("folder_not_found", "Folder " + folder + " not found");
        List<JsonObject> mails = mailsIn(acc, folder);
        List<Integer> uids = new ArrayList<>();
        for (JsonObject m : mails) uids.add(m.get("uid").getAsInt());
        JsonObject out = new JsonObject();
        out.add("uniqueIds", compress(uids));
        if (r.p("withHeaders", "0").equals("1")) {
            JsonObject headers = new JsonObject();
            for (JsonObject m : mails.subList(0, Math.min(HEADER_PAGE, mails.size()))) {
                headers.add(m.get("uid").getAsString(), header(m));
            }
            out.add("mailheaders", headers);
        }
        if (r.p("flagUniqueIds") != null) {
            // For the uids the app holds: per flag, which of them have it (all four keys always,
            // since the app clears a flag when a mail is missing from its list).
            Set<Integer> asked = new TreeSet<>(decompress(r.p("flagUniqueIds")));
            JsonObject flags = new JsonObject();
            for (String[] f : FLAGS) {
                List<Integer> have = new ArrayList<>();
                for (int uid : asked) {
                    JsonObject m = mail(acc, folder, uid);
                    if (m != null && flag(m, f[0])) have.add(uid);
                }
                flags.add(f[1], compress(have));
            }
            out.add("flags", flags);
        }
        return out;
    }

    // ---- header ----------------------------------------------------------------------------

    static boolean flag(JsonObject m, String name) {
        return m.has(name) && m.get(name).getAsBoolean();
    }

    static JsonArray addresses(JsonObject m, String key) {
        return m.has(key) ? m.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    static String display(JsonArray people) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement p : people) {
            JsonObject o = p.getAsJsonObject();
            String name = o.has("name") ? o.get("name").getAsString() : "";
            if (sb.length() > 0) sb.append(", ");
            sb.append(name.isEmpty() ? o.get("email").getAsString() : name);
        }
        return sb.toString();
    }

    static byte[] attachmentBytes(JsonObject a) {
        if (a.has("contentBase64")) return Base64.getDecoder().decode(a.get("contentBase64").getAsString());
        return a.has("contentText") ? a.get("contentText").getAsString().getBytes(StandardCharsets.UTF_8) : new byte[0];
    }

    static String icon(String filename, String mime) {
        String f = filename.toLowerCase(Locale.ROOT), m = mime == null ? "" : mime;
        for (String t : new String[]{"image", "audio", "video"}) if (m.startsWith(t + "/")) return t;
        String[][] ext = {{"pdf", "pdf"}, {"doc", "doc|docx|odt|rtf"}, {"xls", "xls|xlsx|ods|csv"}, {"ppt", "ppt|pptx|odp"}};
        for (String[] e : ext) if (f.matches(".*\\.(" + e[1] + ")$")) return e[0];
        return "general";
    }

    /** The header JSON of a mail, computed from its stored fields. */
    static JsonObject header(JsonObject m) {
        JsonObject h = new JsonObject();
        String folder = m.get("folder").getAsString();
        int uid = m.get("uid").getAsInt();
        JsonObject from = m.has("from") ? m.getAsJsonObject("from") : new JsonObject();
        String fromName = from.has("name") ? from.get("name").getAsString() : "";
        String fromEmail = from.has("email") ? from.get("email").getAsString() : "";
        h.addProperty("uniqueId", String.valueOf(uid));
        h.addProperty("folder", folder);
        h.addProperty("globalMailId", gid(folder, uid));
        h.addProperty("fromName", fromName);
        h.addProperty("fromEmail", fromEmail);
        JsonArray to = addresses(m, "to"), cc = addresses(m, "cc"), bcc = addresses(m, "bcc");
        h.addProperty("to", display(to));
        // toArray/ccArray/bccArray items {name, email}: inferred, the app only counts them (MailListFragment.kt:1323-1327).
        h.add("toArray", to);
        h.add("ccArray", cc);
        h.add("bccArray", bcc);
        h.addProperty("subject", m.has("subject") ? m.get("subject").getAsString() : "");
        h.addProperty("rawInternalDateTS", m.get("date").getAsLong());
        String text = m.has("bodyText") ? m.get("bodyText").getAsString() : "";
        String teaser = text.replaceAll("\\s+", " ").trim();
        h.addProperty("teaser", teaser.length() > 120 ? teaser.substring(0, 120) : teaser);
        long size = text.getBytes(StandardCharsets.UTF_8).length
                + (m.has("bodyHtml") ? m.get("bodyHtml").getAsString().getBytes(StandardCharsets.UTF_8).length : 0);
        JsonArray info = new JsonArray();
        int cid = 2;
        for (JsonElement e : addresses(m, "attachments")) {
            JsonObject a = e.getAsJsonObject();
            int len = attachmentBytes(a).length;
            size += len;
            String mime = a.has("mimeType") ? a.get("mimeType").getAsString() : "application/octet-stream";
            JsonObject ai = new JsonObject();
            ai.addProperty("filename", a.get("filename").getAsString());
            // MIME section number: "section" addresses the part (mail/downloadattachment), "cid" names
            // the app's cache folder cacheDir/<cid>/<filename> (MailListFragment.kt:1497-1500).
            ai.addProperty("section", String.valueOf(cid));
            ai.addProperty("cid", String.valueOf(cid++));
            // Icon file names as AttachmentDetailsAdapter.kt:85-96 matches them, e.g. "pdf.png".
            ai.addProperty("icon", icon(a.get("filename").getAsString(), mime) + ".png");
            ai.addProperty("mimeType", mime);
            ai.addProperty("size", len);
            info.add(ai);
        }
        h.addProperty("attachmentCount", info.size());
        h.add("attachmentInfo", info);
        h.addProperty("size", size);
        JsonArray flags = new JsonArray();
        for (String[] f : FLAGS) if (flag(m, f[0])) flags.add(f[1]);
        h.add("flags", flags);
        h.addProperty("trustedSender", m.has("trustedSender") ? m.get("trustedSender").getAsString() : "unknown");
        String who = fromName.isEmpty() ? fromEmail : fromName;
        StringBuilder initials = new StringBuilder();
        for (String w : who.split("[\\s@.]+")) {
            if (!w.isEmpty() && initials.length() < 2) initials.append(Character.toUpperCase(w.charAt(0)));
        }
        h.addProperty("initials", initials.toString());
        h.addProperty("initialsColor", String.valueOf(Math.abs(who.hashCode() % 10)));
        return h;
    }
}
