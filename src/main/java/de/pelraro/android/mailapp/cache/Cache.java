package de.pelraro.android.mailapp.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MyLog;

/**
 * Files kept per account under the app's cache folder: cache/&lt;mailMd5&gt;/&lt;dir&gt;/&lt;name&gt;,
 * holding Java-serialised objects.
 */
public class Cache {
    private static final String TAG = "Cache";

    private static File userDir(String mailMd5) {
        return new File(MailApp.getInstance().getCacheDir(), "user_" + mailMd5);
    }

    public static File getFile(String dir, String name, String mailMd5) {
        File folder = new File(userDir(mailMd5), dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    /** The object stored in the file, or null when there is none or it cannot be read. */
    public static Object readObject(File file) {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            MyLog.e(TAG, "read " + file + ": " + e);
            return null;
        }
    }

    public static void writeObject(File file, Object object) {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            MyLog.e(TAG, "write " + file + ": " + e);
        }
    }

    /** When the file was last written (epoch ms), 0 when it does not exist. */
    public static long getTimeStamp(File file) {
        return file.exists() ? file.lastModified() : 0;
    }

    public static void clearUserCache(String mailMd5) {
        delete(userDir(mailMd5));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
