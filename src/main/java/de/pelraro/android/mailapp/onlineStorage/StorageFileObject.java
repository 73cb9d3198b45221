package de.pelraro.android.mailapp.onlineStorage;

import com.google.gson.JsonObject;

import de.pelraro.android.mailapp.api.JsonHelper;

import java.io.Serializable;

/**
 * A file of the online storage as the list endpoints describe it: the key of the "files" object is
 * the id, the value holds name, type, icon name, upload time (ms), size (KB) and folder. Files are
 * equal when their ids are and sort by name.
 */
public class StorageFileObject implements Serializable, Comparable<StorageFileObject> {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String filename;
    private final String filetype;
    private final String icon;
    private final long uploadTimeStamp;
    private final long filesizeInKb;
    private final String folder;

    public StorageFileObject(String id, JsonObject json) {
        this.id = id;
        this.filename = JsonHelper.getString(json, "filename");
        this.filetype = JsonHelper.getString(json, "filetype");
        this.icon = JsonHelper.has(json, "icon") ? JsonHelper.getString(json, "icon") : null;
        this.uploadTimeStamp = JsonHelper.getLong(json, "uploadTimeStamp");
        this.filesizeInKb = JsonHelper.getLong(json, "filesizeInKb");
        this.folder = JsonHelper.getString(json, "folder");
    }

    public String getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    /** "image", "video", "audio", "document", ... */
    public String getFiletype() {
        return filetype;
    }

    /** Icon name such as "pdf.png"; null when the server names none. */
    public String getIcon() {
        return icon;
    }

    public long getUploadTimeStamp() {
        return uploadTimeStamp;
    }

    public long getFilesizeInKb() {
        return filesizeInKb;
    }

    /** Global name of the folder holding the file. */
    public String getFolder() {
        return folder;
    }

    @Override
    public int compareTo(StorageFileObject other) {
        return filename.compareToIgnoreCase(other.filename);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageFileObject && id.equals(((StorageFileObject) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
