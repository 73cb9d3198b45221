package de.pelraro.android.mailapp.interfaces;

import de.pelraro.android.mailapp.onlineStorage.StorageFileObject;

/** Told which file of a storage list was tapped (or swiped for an action). */
public interface StorageItemClickListener {
    void onFileSelected(StorageFileObject file);
}
