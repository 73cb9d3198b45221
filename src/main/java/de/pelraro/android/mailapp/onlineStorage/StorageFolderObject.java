package de.pelraro.android.mailapp.onlineStorage;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A folder of the online storage. The global name is the full path ("Docs/2024"); parent and level
 * follow from it. Two objects are equal when their global names are.
 */
public class StorageFolderObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Global name of the storage's trash. */
    public static final String TRASH = "Trash";

    /** The trash, also the key of its file cache. */
    public static final StorageFolderObject trash = new StorageFolderObject(TRASH, TRASH, false, false);

    private String name;
    private String globalName;
    private boolean hasChildren;
    private final boolean userFolder;

    public StorageFolderObject(String name, String globalName, boolean hasChildren, boolean userFolder) {
        this.name = name;
        this.globalName = globalName;
        this.hasChildren = hasChildren;
        this.userFolder = userFolder;
    }

    /** A folder the app just created, kept in the folder cache until the next listing. */
    public static StorageFolderObject createNewCachePlaceholderFolder(String name, String globalName) {
        return new StorageFolderObject(name, globalName, false, true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGlobalName() {
        return globalName;
    }

    public void setGlobalName(String globalName) {
        this.globalName = globalName;
    }

    /** Global name of the parent folder, "" at root. */
    public String getParent() {
        int slash = globalName.lastIndexOf('/');
        return slash < 0 ? "" : globalName.substring(0, slash);
    }

    /** 0 at root, 1 for a subfolder, and so on. */
    public int getFolderLevel() {
        int level = 0;
        for (int i = 0; i < globalName.length(); i++) {
            if (globalName.charAt(i) == '/') level++;
        }
        return level;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean isTrashFolder() {
        return TRASH.equals(globalName);
    }

    /** Folders the user made: only these get subfolders and can be renamed or deleted. */
    public boolean isUserFolder() {
        return userFolder;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageFolderObject && globalName.equals(((StorageFolderObject) o).globalName);
    }

    @Override
    public int hashCode() {
        return globalName.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return globalName;
    }
}
