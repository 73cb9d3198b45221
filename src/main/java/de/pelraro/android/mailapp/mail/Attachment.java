package de.pelraro.android.mailapp.mail;

import java.io.File;
import java.io.Serializable;

import de.pelraro.android.mailapp.onlineStorage.StorageFileObject;

/**
 * A file to send with a mail: either a local file (e.g. a downloaded attachment in cacheDir) or a
 * file of the online storage, sent by its id.
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final File file;
    private final String storageFileId;

    private Attachment(String name, File file, String storageFileId) {
        this.name = name;
        this.file = file;
        this.storageFileId = storageFileId;
    }

    public static Attachment fromLocalFile(File file) {
        return new Attachment(file.getName(), file, null);
    }

    public static Attachment fromStorage(StorageFileObject file) {
        return new Attachment(file.getFilename(), null, file.getId());
    }

    public String getName() {
        return name;
    }

    /** The local file, null for an online-storage file. */
    public File getFile() {
        return file;
    }

    /** The online-storage file id, null for a local file. */
    public String getStorageFileId() {
        return storageFileId;
    }
}
