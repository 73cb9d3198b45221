package de.pelraro.android.mailapp.cache.onlineStorage;

import java.io.File;
import java.util.ArrayList;

import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.cache.Cache;
import de.pelraro.android.mailapp.onlineStorage.StorageFolderObject;

/**
 * The storage folder list of the selected account, in list order. The last list read or written is
 * kept in memory; callers get their own copy of the list to change and write back.
 */
public class OnlineStorageFolderCache extends Cache {

    private static String memoryMd5;
    private static ArrayList<StorageFolderObject> memory;

    private static File file(String mailMd5) {
        return getFile("storage", "folders", mailMd5);
    }

    private static String mailMd5() {
        Account account = AccountDetails.getSelectedAccount();
        return account == null ? "" : account.getMailMd5();
    }

    public static ArrayList<StorageFolderObject> read() {
        return read(false);
    }

    /** With reload true the list is read from the file even when it is held in memory. */
    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<StorageFolderObject> read(boolean reload) {
        String mailMd5 = mailMd5();
        if (mailMd5.isEmpty()) return new ArrayList<>();
        if (reload || memory == null || !mailMd5.equals(memoryMd5)) {
            Object list = readObject(file(mailMd5));
            memory = list instanceof ArrayList ? (ArrayList<StorageFolderObject>) list : new ArrayList<>();
            memoryMd5 = mailMd5;
        }
        return new ArrayList<>(memory);
    }

    public static synchronized void write(ArrayList<StorageFolderObject> folders) {
        String mailMd5 = mailMd5();
        if (mailMd5.isEmpty()) return;
        memory = new ArrayList<>(folders);
        memoryMd5 = mailMd5;
        writeObject(file(mailMd5), memory);
    }
}
