// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// mail/getfolders, mail/list, mail/getheaders, mail/search, mail/setflag, mail/move, mail/delete,
// mail/emptyfolder, mail/createfolder, mail/renamefolder, mail/deletefolder, and helpers for
// further mail endpoints. Per account, seed key "bulkMails" [{folder, count, unseen, from,
// subject, bodyText, firstDate, stepSeconds}] adds that many numbered mails (and the folder).
// Shapes follow what the app reads:
// - global mail id = Base64(folder, no wrap) + "|" + uid (maillist/MailListViewModel.kt:384-387)
// - mail/list -> {"uniqueIds":["7-5","2"], "mailheaders":{uid: header}, "flags":{"\\Seen":["1-3"],..}}
//   (MailListViewModel.kt:372-428); mail/getheaders -> {"mailheaders":{globalMailId: header}} (:475-516).
//   Successful mail answers carry NO "error" key: its mere presence is a failure there (:375, 492, 710).
// - header keys: maillist/MailListAdapter.kt:115-158,301-344, maildetails/MailDetailViewModel.kt:481-516,
//   maillist/MailListFragment.kt:1248-1270,1317-1321, addressbook/usecase/GetMailIconUseCase.kt.
// - mail/getfolders -> {"folders":[{globalName,name,parent,isUserFolder,..}]}, the list that
//   api/MailFolderSerializer.kt reads; keys follow FolderObject's members.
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
        for (JsonObject acc : s.state().accounts.values()) addBulkMails(acc);
        s.on("mail/search", r -> search(r.account(), r));
        s.on("mail/setflag", r -> setFlag(r.account(), r));
        s.on("mail/move", r -> move(r.account(), r));
        s.on("mail/delete", r -> {
            JsonObject acc = r.account();
            for (JsonObject m : mailsByGids(acc, r.p("globalMailIds", ""))) acc.getAsJsonArray("mails").remove(m);
            return ok();
        });
        s.on("mail/emptyfolder", r -> {
            JsonObject acc = r.account();
            String folder = r.p("folder", "");
            if (folder(acc, folder) == null) return AccountEndpoints.error("folder_not_found", "Folder " + folder + " not found");
            for (JsonObject m : mailsIn(acc, folder)) acc.getAsJsonArray("mails").remove(m);
            return ok();
        });
        s.on("mail/createfolder", r -> createFolder(s.state(), r.account(), r));
        s.on("mail/renamefolder", r -> renameFolder(s.state(), r.account(), r));
        s.on("mail/deletefolder", r -> deleteFolder(s.state(), r.account(), r.p("folder", "")));
    }

    static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("result", "ok");
        return out;
    }

    /** Expands the account's "bulkMails" seed entries into numbered mails, the newest `unseen` unread. */
    static void addBulkMails(JsonObject acc) {
        if (!acc.has("bulkMails")) return;
        for (JsonElement e : acc.getAsJsonArray("bulkMails")) {
            JsonObject b = e.getAsJsonObject();
            String folder = b.get("folder").getAsString();
            if (folder(acc, folder) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("globalName", folder);
                acc.getAsJsonArray("folders").add(f);
            }
            int count = b.get("count").getAsInt(), unseen = b.has("unseen") ? b.get("unseen").getAsInt() : 0;
            for (int i = 1; i <= count; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("folder", folder);
                m.addProperty("uid", nextUid(acc, folder));
                m.add("from", b.get("from").deepCopy());
                m.add("to", new JsonArray());
                m.addProperty("subject", String.format(b.get("subject").getAsString(), i));
                m.addProperty("bodyText", String.format(b.get("bodyText").getAsString(), i));
                m.addProperty("date", b.get("firstDate").getAsLong() + (i - 1) * b.get("stepSeconds").getAsLong());
                m.addProperty("seen", i <= count - unseen);
                acc.getAsJsonArray("mails").add(m);
            }
        }
    }

    /** The existing mails of comma-separated global ids. */
    static List<JsonObject> mailsByGids(JsonObject acc, String gids) {
        List<JsonObject> out = new ArrayList<>();
        for (String gid : gids.split(",")) {
            JsonObject m = mailByGid(acc, gid.trim());
            if (m != null && !out.contains(m)) out.add(m);
        }
        return out;
    }

    // ---- search, flags, move -----------------------------------------------------------------

    /** criteriaArray [["TEXT","a b"],..]: every term must occur (any case) in subject, sender, recipients or text. */
    static Object search(JsonObject acc, Request r) {
        List<String> terms = new ArrayList<>();
        try {
            for (JsonElement c : com.google.gson.JsonParser.parseString(r.p("criteriaArray", "[]")).getAsJsonArray()) {
                terms.add(c.getAsJsonArray().get(1).getAsString().toLowerCase(Locale.ROOT));
            }
        } catch (RuntimeException e) {
            return AccountEndpoints.error("invalid_criteria", "criteriaArray is no list of [type, value] pairs");
        }
        String folder = r.p("folder", "");
        if (!folder.isEmpty() && folder(acc, folder) == null) return AccountEndpoints.error("folder_not_found", "Folder " + folder + " not found");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : acc.getAsJsonArray("mails")) {
            JsonObject m = e.getAsJsonObject();
            if (!folder.isEmpty() && !m.get("folder").getAsString().equals(folder)) continue;
            JsonObject h = header(m);
            String text = (h.get("subject").getAsString() + " " + h.get("fromName").getAsString() + " " + h.get("fromEmail").getAsString()
                    + " " + h.get("to").getAsString() + " " + (m.has("bodyText") ? m.get("bodyText").getAsString() : "")).toLowerCase(Locale.ROOT);
            if (!terms.isEmpty() && terms.stream().allMatch(text::contains)) hits.add(m);
        }
        hits.sort(Comparator.comparingLong((JsonObject m) -> m.get("date").getAsLong()).reversed());
        JsonArray ids = new JsonArray();
        JsonObject headers = new JsonObject();
        for (JsonObject m : hits) {
            String gid = gid(m.get("folder").getAsString(), m.get("uid").getAsInt());
            ids.add(gid);
            if (r.p("withHeaders", "0").equals("1")) headers.add(gid, header(m));
        }
        JsonObject out = new JsonObject();
        out.add("globalMailIds", ids);
        out.add("mailheaders", headers);
        return out;
    }

    static Object setFlag(JsonObject acc, Request r) {
        String flag = r.p("flag", "");
        for (String[] f : FLAGS) {
            if (f[1].equals(flag)) {
                for (JsonObject m : mailsByGids(acc, r.p("globalMailIds", ""))) m.addProperty(f[0], r.p("value", "1").equals("1"));
                return ok();
            }
        }
        return AccountEndpoints.error("invalid_flag", "Unknown flag " + flag);
    }

    /** Moves the mails into targetFolder, each with the next free uid there. */
    static Object move(JsonObject acc, Request r) {
        String target = r.p("targetFolder", "");
        if (folder(acc, target) == null) return AccountEndpoints.error("folder_not_found", "Folder " + target + " not found");
        for (JsonObject m : mailsByGids(acc, r.p("globalMailIds", ""))) {
            if (m.get("folder").getAsString().equals(target)) continue;
            m.addProperty("uid", nextUid(acc, target));
            m.addProperty("folder", target);
        }
        return ok();
    }

    // ---- folder admin ------------------------------------------------------------------------

    static String child(State st, String parent, String name) {
        return parent.isEmpty() ? name : parent + delimiter(st) + name;
    }

    static Object checkName(State st, JsonObject acc, String parent, String name) {
        if (name.isBlank() || name.contains(delimiter(st))) return AccountEndpoints.error("invalid_folder_name", "Invalid folder name");
        if (!parent.isEmpty() && folder(acc, parent) == null) return AccountEndpoints.error("folder_not_found", "Folder " + parent + " not found");
        if (folder(acc, child(st, parent, name)) != null) return AccountEndpoints.error("folder_exists", "Folder " + name + " exists");
        return null;
    }

    static Object createFolder(State st, JsonObject acc, Request r) {
        String parent = r.p("folderPath", ""), name = r.p("folder", "").trim();
        Object error = checkName(st, acc, parent, name);
        if (error != null) return error;
        JsonObject f = new JsonObject();
        f.addProperty("globalName", child(st, parent, name));
        acc.getAsJsonArray("folders").add(f);
        return ok();
    }

    /** folderPath (the parent, "" at the top), oldFolder and folder (old and new name). */
    static Object renameFolder(State st, JsonObject acc, Request r) {
        String parent = r.p("folderPath", ""), from = child(st, parent, r.p("oldFolder", "")), name = r.p("folder", "").trim();
        if (folder(acc, from) == null) return AccountEndpoints.error("folder_not_found", "Folder " + from + " not found");
        if (SYSTEM_FOLDERS.contains(from)) return AccountEndpoints.error("system_folder", "System folders keep their names");
        Object error = checkName(st, acc, parent, name);
        if (error != null) return error;
        String to = child(st, parent, name), d = delimiter(st);
        for (JsonElement e : acc.getAsJsonArray("folders")) {
            String g = e.getAsJsonObject().get("globalName").getAsString();
            if (g.equals(from) || g.startsWith(from + d)) e.getAsJsonObject().addProperty("globalName", to + g.substring(from.length()));
        }
        for (JsonElement e : acc.getAsJsonArray("mails")) {
            String g = e.getAsJsonObject().get("folder").getAsString();
            if (g.equals(from) || g.startsWith(from + d)) e.getAsJsonObject().addProperty("folder", to + g.substring(from.length()));
        }
        return ok();
    }

    /** Deletes a user folder with its sub-folders and all their mails. */
    static Object deleteFolder(State st, JsonObject acc, String name) {
        if (folder(acc, name) == null) return AccountEndpoints.error("folder_not_found", "Folder " + name + " not found");
        if (SYSTEM_FOLDERS.contains(name)) return AccountEndpoints.error("system_folder", "System folders cannot be deleted");
        String d = delimiter(st);
        for (String list : new String[]{"folders", "mails"}) {
            String key = list.equals("folders") ? "globalName" : "folder";
            JsonArray kept = new JsonArray();
            for (JsonElement e : acc.getAsJsonArray(list)) {
                String g = e.getAsJsonObject().get(key).getAsString();
                if (!g.equals(name) && !g.startsWith(name + d)) kept.add(e);
            }
            acc.add(list, kept);
        }
        return ok();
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
        // The next uid is the highest uid still present plus one, so once a folder's newest mail
        // is deleted or moved away, its uid is given out again. This is unlike IMAP, where a uid
        // is never reused while the folder's UIDVALIDITY stays the same.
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

    static JsonArray arrayCopy(JsonObject m, String key) {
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
        JsonArray to = arrayCopy(m, "to"), cc = arrayCopy(m, "cc"), bcc = arrayCopy(m, "bcc");
        h.addProperty("to", display(to));
        // toArray/ccArray/bccArray items {name, email}: inferred, the app only counts them (MailListFragment.kt:1317-1321).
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
        for (JsonElement e : arrayCopy(m, "attachments")) {
            JsonObject a = e.getAsJsonObject();
            int len = attachmentBytes(a).length;
            size += len;
            String mime = a.has("mimeType") ? a.get("mimeType").getAsString() : "application/octet-stream";
            JsonObject ai = new JsonObject();
            ai.addProperty("filename", a.get("filename").getAsString());
            // MIME section number: "section" addresses the part (mail/downloadattachment), "cid" names
            // the app's cache folder cacheDir/<cid>/<filename> (MailListFragment.kt:1491-1494).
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
