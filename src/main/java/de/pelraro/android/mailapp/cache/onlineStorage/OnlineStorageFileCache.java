package de.pelraro.android.mailapp.cache.onlineStorage;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.cache.Cache;
import de.pelraro.android.mailapp.onlineStorage.StorageFileObject;
import de.pelraro.android.mailapp.onlineStorage.StorageFolderObject;

/**
 * The file list of each storage folder of the selected account, as last listed or changed. Without
 * an account or folder, reads give an empty list and writes do nothing.
 */
public class OnlineStorageFileCache extends Cache {

    private static File file(StorageFolderObject folder) {
        Account account = AccountDetails.getSelectedAccount();
        if (folder == null || account == null || account.getMailMd5().isEmpty()) return null;
        // Encoded so "A/B" and "AB" stay apart.
        return getFile("storage/files", Uri.encode(folder.getGlobalName()), account.getMailMd5());
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<StorageFileObject> read(StorageFolderObject folder) {
        File file = file(folder);
        Object list = file == null ? null : readObject(file);
        return list instanceof ArrayList ? (ArrayList<StorageFileObject>) list : new ArrayList<>();
    }

    public static void write(StorageFolderObject folder, List<StorageFileObject> files) {
        File file = file(folder);
        if (file != null) writeObject(file, new ArrayList<>(files));
    }

    /** When the folder's list was last written (epoch ms), -1 when never. */
    public static long getTimeStamp(StorageFolderObject folder) {
        File file = file(folder);
        return file != null && file.exists() ? file.lastModified() : -1;
    }
}
