package de.pelraro.android.mailapp.cache.mail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.cache.Cache;
import de.pelraro.android.mailapp.mailfolder.FolderObject;

/**
 * The mail folders of each account, as the last mail/getfolders answer listed them, kept in the
 * account's cache folder.
 */
public class MailFolderCache extends Cache {

    private static File getFolderFile(String mailMd5) {
        return Cache.getFile("folders", "mailFolders", mailMd5);
    }

    /** Stores the folders; null (an answer without folders) keeps the stored ones. */
    public static void write(ArrayList<FolderObject> folders, String mailMd5) {
        if (folders != null && !mailMd5.isEmpty()) {
            Cache.writeObject(getFolderFile(mailMd5), folders);
        }
    }

    /** The stored folders of the account, empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<FolderObject> read(String mailMd5) {
        Object folders = mailMd5.isEmpty() ? null : Cache.readObject(getFolderFile(mailMd5));
        return folders instanceof List ? (List<FolderObject>) folders : new ArrayList<>();
    }

    /** When the account's folders were stored (epoch ms), -1 when never. */
    public static long getTimeStamp(String mailMd5) {
        File file = getFolderFile(mailMd5);
        return file.exists() ? Cache.getTimeStamp(file) : -1;
    }

    /** The folder of the selected account with this global name, or null. */
    public static FolderObject getFolderByGlobalName(String globalName) {
        Account account = AccountDetails.getSelectedAccount();
        if (account == null || globalName == null) {
            return null;
        }
        for (FolderObject folder : read(account.getMailMd5())) {
            if (folder.getGlobalName().equals(globalName)) {
                return folder;
            }
        }
        return null;
    }
}
