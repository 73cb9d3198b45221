package de.pelraro.android.mailapp.interfaces;

/** Told the global name of the storage folder whose delete icon was tapped. */
public interface DeleteFolderListener {
    void delete(String globalName);
}
