// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// the online storage (storage/*). State per account in the seed: "storageFolders" [{globalName}]
// (name = last part after "/"; the trash "Trash" is built in) and "storageFiles" [{id (numeric
// string), folder (globalName or "Trash"), filename, mimeType, date (unix s), contentText |
// contentBase64, size (bytes, kept here)}]. Other areas add a file with addFile(...).
// Shapes follow what the app reads:
// - list/listtrash -> {"files": {id: {filename, filetype, icon, uploadTimeStamp (ms), filesizeInKb, folder}}}
//   (OnlineStorageFilesFragment.createCacheFile, StorageFileObject)
// - movefiles/deletefiles -> {"successfulIds": ["101-103","107"]} (api/Compressing.decompressUniqueIds)
// - createexternallink -> {"linkInfo": {id: {"dl": suffix}}}; uploadfile/addfolder/renamefolder -> {"result":"ok"}
// - failures: 200 with {"error": code} (addfolder: folder_not_found; renamefolder: folder_exists,
//   fullFolderPath_not_exists, as OnlineStorageAddFolderFragment reads them).
// Accounts whose me.disabledFeatures holds "OnlineStorage" (free accounts) may list but change nothing.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class StorageEndpoints {

    static final String TRASH = "Trash";

    private StorageEndpoints() {
    }

    static void register(ApiStandIn s) {
        for (JsonObject acc : s.state().accounts.values()) {
            for (JsonElement f : acc.getAsJsonArray("storageFiles")) {
                JsonObject file = f.getAsJsonObject();
                file.addProperty("size", MailEndpoints.attachmentBytes(file).length);
            }
        }
        s.on("storage/listcustomerfolders", r -> folders(r.account()));
        s.on("storage/list", r -> {
            JsonObject acc = r.account();
            String folder = r.p("folder", "");
            if (!folder.equals(TRASH) && folder(acc, folder) == null) return AccountEndpoints.error("folder_not_found", "No folder " + folder);
            return files(acc, folder);
        });
        s.on("storage/listtrash", r -> files(r.account(), TRASH));
        s.on("storage/uploadfile", r -> upload(premium(r), r));
        s.on("storage/downloadfile", r -> {
            JsonObject acc = premium(r);
            JsonObject file = file(acc, r.p("id", ""));
            if (file == null) return AccountEndpoints.error("file_not_found", "No such file");
            addTraffic(acc, file.get("size").getAsLong());
            return ApiStandIn.Reply.bytes(MailEndpoints.attachmentBytes(file), file.get("mimeType").getAsString(),
                    file.get("filename").getAsString());
        });
        s.on("storage/movefiles", r -> {
            JsonObject acc = premium(r);
            String target = r.p("targetFolder", "");
            List<Integer> done = new ArrayList<>();
            if (target.equals(TRASH) || folder(acc, target) != null) {
                for (int id : ids(r)) {
                    JsonObject file = file(acc, String.valueOf(id));
                    if (file != null) {
                        file.addProperty("folder", target);
                        done.add(id);
                    }
                }
            }
            return AccountEndpoints.ok("successfulIds", MailEndpoints.compress(done));
        });
        s.on("storage/deletefiles", r -> {
            JsonObject acc = premium(r);
            List<Integer> done = new ArrayList<>();
            for (int id : ids(r)) {
                JsonObject file = file(acc, String.valueOf(id));
                // Only what lies in the trash is deleted for good.
                if (file != null && file.get("folder").getAsString().equals(TRASH)) {
                    acc.getAsJsonArray("storageFiles").remove(file);
                    done.add(id);
                }
            }
            return AccountEndpoints.ok("successfulIds", MailEndpoints.compress(done));
        });
        s.on("storage/createexternallink", r -> {
            JsonObject acc = premium(r);
            JsonObject links = new JsonObject();
            for (int id : ids(r)) {
                JsonObject file = file(acc, String.valueOf(id));
                if (file == null) continue;
                JsonObject link = new JsonObject();
                link.addProperty("dl", s.state().randomToken().substring(0, 16) + "/" + file.get("filename").getAsString());
                link.addProperty("downloads", r.i("downloads", 0));
                link.addProperty("daysValid", r.i("daysValid", 0));
                links.add(String.valueOf(id), link);
            }
            return AccountEndpoints.ok("linkInfo", links);
        });
        s.on("storage/addfolder", r -> {
            JsonObject acc = premium(r);
            String parent = r.p("folderPath", ""), name = r.p("folderName", "").trim();
            if (!parent.isEmpty() && folder(acc, parent) == null) return AccountEndpoints.error("folder_not_found", "No folder " + parent);
            if (name.isEmpty() || name.contains("/")) return AccountEndpoints.error("invalid_folder_name", "Invalid name");
            String path = parent.isEmpty() ? name : parent + "/" + name;
            if (path.equals(TRASH) || folder(acc, path) != null) return AccountEndpoints.error("folder_exists", "Folder exists");
            JsonObject f = new JsonObject();
            f.addProperty("globalName", path);
            acc.getAsJsonArray("storageFolders").add(f);
            return AccountEndpoints.ok("result", "ok");
        });
        s.on("storage/renamefolder", r -> {
            JsonObject acc = premium(r);
            String from = r.p("oldFullFolderPath", ""), to = r.p("newFullFolderPath", "");
            if (folder(acc, from) == null) return AccountEndpoints.error("fullFolderPath_not_exists", "No folder " + from);
            if (to.equals(TRASH) || folder(acc, to) != null) return AccountEndpoints.error("folder_exists", "Folder exists");
            int cut = to.lastIndexOf('/');
            if (to.endsWith("/") || to.isEmpty() || (cut > 0 && folder(acc, to.substring(0, cut)) == null)) {
                return AccountEndpoints.error("folder_not_found", "No parent folder for " + to);
            }
            for (JsonElement e : acc.getAsJsonArray("storageFolders")) rebase(e.getAsJsonObject(), "globalName", from, to);
            for (JsonElement e : acc.getAsJsonArray("storageFiles")) rebase(e.getAsJsonObject(), "folder", from, to);
            return AccountEndpoints.ok("result", "ok");
        });
        s.on("storage/deletefolder", r -> {
            JsonObject acc = premium(r);
            String path = r.p("folder", "");
            if (folder(acc, path) == null) return AccountEndpoints.error("folder_not_found", "No folder " + path);
            JsonArray folders = acc.getAsJsonArray("storageFolders");
            for (int i = folders.size() - 1; i >= 0; i--) {
                if (inside(folders.get(i).getAsJsonObject().get("globalName").getAsString(), path)) folders.remove(i);
            }
            // The files of the deleted folders go to the trash.
            for (JsonElement e : acc.getAsJsonArray("storageFiles")) {
                if (inside(e.getAsJsonObject().get("folder").getAsString(), path)) e.getAsJsonObject().addProperty("folder", TRASH);
            }
            return AccountEndpoints.ok("result", "ok");
        });
    }

    /** The account, if its online storage is enabled; else the request ends with the error the app shows as a failure. */
    static JsonObject premium(Request r) {
        JsonObject acc = r.account();
        JsonObject me = acc.getAsJsonObject("me");
        if (me.has("disabledFeatures") && me.getAsJsonArray("disabledFeatures").toString().contains("\"OnlineStorage\"")) {
            throw ApiStandIn.Reply.json(200, AccountEndpoints.error("feature_disabled", "The online storage is a premium feature"));
        }
        return acc;
    }

    /** Adds a file to the account's storage (also for other areas, e.g. a mail attachment saved there); returns it. */
    static JsonObject addFile(JsonObject acc, String folder, String filename, String mimeType, byte[] data) {
        int max = 100;
        for (JsonElement e : acc.getAsJsonArray("storageFiles")) {
            max = Math.max(max, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()));
        }
        JsonObject file = new JsonObject();
        file.addProperty("id", String.valueOf(max + 1));
        file.addProperty("folder", folder);
        file.addProperty("filename", filename);
        file.addProperty("mimeType", mimeType);
        file.addProperty("date", System.currentTimeMillis() / 1000);
        file.addProperty("contentBase64", java.util.Base64.getEncoder().encodeToString(data));
        file.addProperty("size", data.length);
        acc.getAsJsonArray("storageFiles").add(file);
        return file;
    }

    private static Object upload(JsonObject acc, Request r) {
        Request.Part part = r.file("file");
        String folder = r.p("folder", "");
        if (part == null || part.data.length == 0) return AccountEndpoints.error("invalid_file", "No file or an empty file");
        if (folder(acc, folder) == null) return AccountEndpoints.error("folder_not_found", "No folder " + folder);
        JsonObject me = acc.getAsJsonObject("me");
        long used = 0;
        for (JsonElement f : acc.getAsJsonArray("storageFiles")) used += f.getAsJsonObject().get("size").getAsLong();
        if (used + part.data.length > me.get("storageQuota").getAsLong()) return AccountEndpoints.error("quota_exceeded", "Not enough free space");
        long traffic = me.has("trafficUsed") ? me.get("trafficUsed").getAsLong() : 0;
        if (traffic + part.data.length > me.get("trafficQuota").getAsLong()) return AccountEndpoints.error("traffic_exceeded", "Not enough traffic left");
        String mime = part.contentType == null || part.contentType.isEmpty() ? "application/octet-stream" : part.contentType;
        JsonObject file = addFile(acc, folder, part.filename, mime.replaceAll(";.*", ""), part.data);
        addTraffic(acc, part.data.length);
        Map<String, Object> m = AccountEndpoints.ok("result", "ok");
        m.put("id", file.get("id").getAsString());
        return m;
    }

    private static void addTraffic(JsonObject acc, long bytes) {
        JsonObject me = acc.getAsJsonObject("me");
        me.addProperty("trafficUsed", (me.has("trafficUsed") ? me.get("trafficUsed").getAsLong() : 0) + bytes);
    }

    private static boolean inside(String path, String folder) {
        return path.equals(folder) || path.startsWith(folder + "/");
    }

    private static void rebase(JsonObject o, String key, String from, String to) {
        String path = o.get(key).getAsString();
        if (inside(path, from)) o.addProperty(key, to + path.substring(from.length()));
    }

    private static List<Integer> ids(Request r) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (String id : r.p("ids", "").split(",")) {
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return new ArrayList<>(ids);
    }

    static JsonObject folder(JsonObject acc, String globalName) {
        for (JsonElement f : acc.getAsJsonArray("storageFolders")) {
            if (f.getAsJsonObject().get("globalName").getAsString().equals(globalName)) return f.getAsJsonObject();
        }
        return null;
    }

    static JsonObject file(JsonObject acc, String id) {
        for (JsonElement f : acc.getAsJsonArray("storageFiles")) {
            if (f.getAsJsonObject().get("id").getAsString().equals(id)) return f.getAsJsonObject();
        }
        return null;
    }

    /** The folders in tree order (each parent before its subfolders), then the trash. */
    private static Object folders(JsonObject acc) {
        List<String> names = new ArrayList<>();
        for (JsonElement f : acc.getAsJsonArray("storageFolders")) names.add(f.getAsJsonObject().get("globalName").getAsString());
        names.sort(Comparator.comparing((String n) -> n.replace('/', '\u0000').toLowerCase()));
        JsonArray list = new JsonArray();
        for (String g : names) {
            JsonObject f = new JsonObject();
            int cut = g.lastIndexOf('/');
            f.addProperty("name", g.substring(cut + 1));
            f.addProperty("globalName", g);
            f.addProperty("parent", cut < 0 ? "" : g.substring(0, cut));
            f.addProperty("hasChildren", names.stream().anyMatch(o -> o.startsWith(g + "/")));
            f.addProperty("isUserFolder", true);
            list.add(f);
        }
        JsonObject trash = new JsonObject();
        trash.addProperty("name", "Papierkorb");
        trash.addProperty("globalName", TRASH);
        trash.addProperty("parent", "");
        trash.addProperty("hasChildren", false);
        trash.addProperty("isUserFolder", false);
        list.add(trash);
        return AccountEndpoints.ok("folders", list);
    }

    private static Object files(JsonObject acc, String folder) {
        JsonObject files = new JsonObject();
        for (JsonElement e : acc.getAsJsonArray("storageFiles")) {
            JsonObject f = e.getAsJsonObject();
            if (!f.get("folder").getAsString().equals(folder)) continue;
            String name = f.get("filename").getAsString(), mime = f.get("mimeType").getAsString();
            String icon = MailEndpoints.icon(name, mime);
            JsonObject o = new JsonObject();
            o.addProperty("filename", name);
            o.addProperty("filetype", icon.matches("image|video|audio") ? icon : "document");
            o.addProperty("icon", icon + ".png");
            o.addProperty("uploadTimeStamp", f.get("date").getAsLong() * 1000);
            o.addProperty("filesizeInKb", (f.get("size").getAsLong() + 1023) / 1024);
            o.addProperty("folder", folder);
            files.add(f.get("id").getAsString(), o);
        }
        return AccountEndpoints.ok("files", files);
    }
}
