package de.pelraro.android.mailapp.mailfolder;

import com.google.gson.JsonElement;

import java.io.Serializable;

import de.pelraro.android.mailapp.api.JsonHelper;

/**
 * One mail folder as mail/getfolders lists it: the global name the API uses (e.g.
 * "Projekte/Umzug"), the name shown, the global name of its parent ("" at the top), whether the
 * user made it (system folders: INBOX, Drafts, Sent, Trash, Spam), its depth and its unseen mails.
 */
public class FolderObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String globalName;
    private final String name;
    private final String parent;
    private final boolean userFolder;
    private final int level;
    private final int unseen;

    public FolderObject(JsonElement json) {
        globalName = JsonHelper.getString(json, "globalName");
        String shown = JsonHelper.getString(json, "name");
        name = shown.isEmpty() ? globalName : shown;
        parent = JsonHelper.getString(json, "parent");
        userFolder = JsonHelper.getBoolean(json, "isUserFolder");
        level = JsonHelper.getInt(json, "level");
        unseen = JsonHelper.getInt(json, "unseen");
    }

    public String getGlobalName() {
        return globalName;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public boolean isUserFolder() {
        return userFolder;
    }

    public int getLevel() {
        return level;
    }

    public int getUnseen() {
        return unseen;
    }
}
