/*
 * Caches an account's mail lists on disk, one set of files per folder under "mails/<folder>", each
 * named by kind and the account's mailMd5. Every method that takes a folder first removes all its
 * slashes, so "INBOX/Work" and "INBOXWork" share the same files. Reads give an empty list, an
 * empty map or -1 when mailMd5 is empty, the file is missing or reading fails, and writes do
 * nothing for an empty mailMd5. The delete and update methods run a read, change, write cycle per
 * folder through these getters and writers. Per-account preference flags for ad loading and image
 * display are kept here as well.
 */
package de.pelraro.android.mailapp.cache.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.api.Compressing;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.cache.Cache;
import de.pelraro.android.mailapp.mail.MailObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailListCache extends Cache {
    public static final String TAG = "MailListCache";

    public static ArrayList<String> getGlobalUidsFromCache(String folder, String mailMd5) {
        ArrayList<String> list = new ArrayList<>();
        // An empty mailMd5 gives an empty list without touching the disk.
        if (TextUtils.isEmpty(mailMd5)) return list;
        // String.replace drops every slash in one pass, so this loop runs at most once.
        while (folder.contains("/")) {
            folder = folder.replace("/", "");
        }

        File file = Cache.getFile("mails/" + folder, "globalUids", mailMd5);
        if (file.exists()) {
            try {
                // Any read or cast failure leaves the empty list in place, so callers never get
                // null.
                list = (ArrayList<String>) Cache.readObject(file);
            } catch (Exception e) {
                // Ignore
            }
        }
        return list;
    }

    public static HashMap<String, MailObject> getCurrentMailObjectsFromCache(String folder,
            String mailMd5) {
        HashMap<String, MailObject> map = new HashMap<>();
        if (TextUtils.isEmpty(mailMd5)) return map;
        while (folder.contains("/")) {
            folder = folder.replace("/", "");
        }
        File file = getMailObjectsCacheFile(folder, mailMd5);

        if (file.exists()) {
            try {
                map = (HashMap<String, MailObject>) Cache.readObject(file);
            } catch (Exception e) {
                // Ignore
            }
        }
        return map;
    }

    public static void writeGlobalUidsToCache(String folder, List<String> uids, String mailMd5) {
        if (TextUtils.isEmpty(mailMd5)) return;
        while (folder.contains("/")) {
            folder = folder.replace("/", "");
        }

        File file = Cache.getFile("mails/" + folder, "globalUids", mailMd5);
        // The list is written as given and replaces whatever was stored for this folder.
        Cache.writeObject(file, uids);
    }


    public static void writeCurrentMailObjectsToCache(String folder, Map<String, MailObject> map,
            String mailMd5) {
        if (TextUtils.isEmpty(mailMd5)) return;
        while (folder.contains("/")) {
            folder = folder.replace("/", "");
        }
        Cache.writeObject(getMailObjectsCacheFile(folder, mailMd5), map);
    }

    public static long getTimeStamp(String folder, String mailMd5) {
        // -1 stands for "no stamp": an empty mailMd5, or a failed read of the "timeStamp" file
        // below.
        if (TextUtils.isEmpty(mailMd5)) return -1;
        while (folder.contains("/")) {
            folder = folder.replace("/", "");
        }
        File file = Cache.getFile("mails/" + folder, "timeStamp", mailMd5);
        long timeStamp = -1;
        try {
            timeStamp = Cache.getTimeStamp(file);
        } catch (Exception e) {
            // Ignore
        }
        return timeStamp;
    }

    public static long getInboxAdLastLoaded(Account account) {
        // Gives 0 when no time was ever stored for this account's key.
        return MailApp.getInstance().getPrefs().getLong("inboxAdLastLoaded_" + account.getMailMd5(),
                0);
    }

    public static void setInboxAdLastLoaded(Account account, long timestamp) {
        if (TextUtils.isEmpty(account.getMailMd5())) return;
        MailApp.getInstance().getPrefs().edit()
                .putLong("inboxAdLastLoaded_" + account.getMailMd5(), timestamp).apply();
    }

    /**
     * Shared by the map reader and writer so both resolve the same file.
     */
    private static File getMailObjectsCacheFile(String folder, String mailMd5) {
        return Cache.getFile("mails/" + folder, "mailObjects", mailMd5);
    }

    public static void deleteMailObjects(Map<String, List<MailObject>> folderMails,
            String mailMd5) {
        for (String folder : folderMails.keySet()) {
            HashMap<String, MailObject> currentMailObjectsFromCache = getCurrentMailObjectsFromCache(
                    folder, mailMd5);
            // Removing from the values view drops whole map entries whose value equals a listed
            // mail, and the map is then written back in place of the old file.
            currentMailObjectsFromCache.values().removeAll(folderMails.get(folder));
            writeCurrentMailObjectsToCache(folder, currentMailObjectsFromCache, mailMd5);
        }
    }

    public static void deleteGlobalUIds(Map<String, List<String>> folderMails, String mailMd5) {
        for (String folder : folderMails.keySet()) {
            List<String> uIdsFromCache = getGlobalUidsFromCache(folder, mailMd5);
            // removeAll drops every occurrence of each listed uid, not just the first.
            uIdsFromCache.removeAll(folderMails.get(folder));
            writeGlobalUidsToCache(folder, uIdsFromCache, mailMd5);
        }
    }

    public static List<String> getGlobalUids(JsonElement data, String mailMd5) {
        List<String> arrayList = new ArrayList<>();

        if (data != null) {
            JsonArray uniqueIds = JsonHelper.getArray(data, "uniqueIds");
            if (uniqueIds != null) {
                for (String uid : Compressing.decompressUniqueIds(uniqueIds)) {
                    // A global uid is the Base64 of the mailMd5 bytes, a bar, then the server uid,
                    // e.g. mailMd5 "abc" with uid "42" gives "YWJj|42", so uids from different
                    // accounts cannot match.
                    String globalUid =
                            Base64.encodeToString(mailMd5.getBytes(), Base64.NO_WRAP) + "|" + uid;
                    arrayList.add(globalUid);
                }
            }
        }

        return arrayList;
    }


    public static void setUserClickedOnShowEmbeddedImages(String folderId, String globalUid) {
        Account account = AccountDetails.getSelectedAccount();
        String mailMd5 = account.getMailMd5();
        // Image choices live in their own preferences file, keyed by the selected account, folder
        // and uid, and are only ever set to true.
        final SharedPreferences prefs = MailApp.getInstance()
                .getSharedPreferences("de.mailde.app.images", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(mailMd5 + "@embeddedImages_" + folderId + "_" + globalUid, true);
        ed.apply();
    }

    public static boolean getUserClickedOnShowEmbeddedImages(String folderId, String globalUid) {
        Account account = AccountDetails.getSelectedAccount();
        String mailMd5 = account.getMailMd5();
        final SharedPreferences prefs = MailApp.getInstance()
                .getSharedPreferences("de.mailde.app.images", Context.MODE_PRIVATE);
        // False until the user has asked for embedded images in this mail.
        return prefs.getBoolean(
                mailMd5 + "@embeddedImages_" + folderId + "_" + globalUid, false);
    }

    public static void setUserClickedOnShowExternalImages(String folderId, String globalUid) {
        Account account = AccountDetails.getSelectedAccount();
        String mailMd5 = account.getMailMd5();
        final SharedPreferences prefs = MailApp.getInstance()
                .getSharedPreferences("de.mailde.app.images", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(mailMd5 + "@externalImages_" + folderId + "_" + globalUid, true);
        ed.apply();
    }

    public static boolean getUserClickedOnShowExternalImages(String folderId, String globalUid) {
        Account account = AccountDetails.getSelectedAccount();
        String mailMd5 = account.getMailMd5();
        final SharedPreferences prefs = MailApp.getInstance()
                .getSharedPreferences("de.mailde.app.images", Context.MODE_PRIVATE);
        // False until the user has asked for external images in this mail.
        return prefs.getBoolean(
                mailMd5 + "@externalImages_" + folderId + "_" + globalUid, false);
    }

    public static void updateMultipleFolders(Map<String, List<MailObject>> folderMails,
            String mailMd5) {
        for (String folder:folderMails.keySet()) {
            HashMap<String, MailObject> currentMailObjectsFromCache = getCurrentMailObjectsFromCache(
                    folder, mailMd5);
            for (MailObject mail:folderMails.get(folder)) {
                // Only mails already in the cache are replaced, and mails not yet cached are left
                // out.
                if (currentMailObjectsFromCache.containsKey(mail.getGlobalUId())) {
                    currentMailObjectsFromCache.put(mail.getGlobalUId(), mail);
                }
            }
            writeCurrentMailObjectsToCache(folder, currentMailObjectsFromCache, mailMd5);
        }
    }
}
