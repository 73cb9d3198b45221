// Placeholder screen: online storage folder list (also the folder picker dialogs), pending its area's issue.
package de.pelraro.android.mailapp.onlineStorage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.pelraro.android.mailapp.app.MailDeDialogFragment;
import de.pelraro.android.mailapp.utilities.FileChooseDialog;

/** The storage's folders; as a dialog it lets the user pick a folder (move, upload) or a file. */
public class OnlineStorageFolderFragment extends MailDeDialogFragment<ViewBinding> {

    /** Told the folder the user picked. */
    public interface OnlineStorageFolderSelectionListener {
        void onFolderSelected(@NonNull StorageFolderObject folder);
    }

    private OnlineStorageFolderSelectionListener folderSelectedListener;

    public static OnlineStorageFolderFragment newInstance() {
        return new OnlineStorageFolderFragment();
    }

    /** Folder picker titled title; currentFolder is the folder the files are in. */
    public static OnlineStorageFolderFragment newDialogInstance(@Nullable OnlineStorageFolderSelectionListener listener,
            @Nullable StorageFolderObject currentFolder, String title) {
        OnlineStorageFolderFragment fragment = new OnlineStorageFolderFragment();
        fragment.folderSelectedListener = listener;
        return fragment;
    }

    /** Folder picker for files shared into the app; excludedFolder is not offered. */
    public static OnlineStorageFolderFragment share(OnlineStorageFolderSelectionListener listener,
            StorageFolderObject excludedFolder, String title) {
        OnlineStorageFolderFragment fragment = new OnlineStorageFolderFragment();
        fragment.folderSelectedListener = listener;
        return fragment;
    }

    /** Picker of a storage file of the given type (for a fax). */
    public static OnlineStorageFolderFragment newPickFileDialog(@Nullable FileChooseDialog.ChooseFileType fileType) {
        return new OnlineStorageFolderFragment();
    }

    public void setFolderSelectedListener(@Nullable OnlineStorageFolderSelectionListener listener) {
        folderSelectedListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText("Online storage folders (placeholder)");
        text.setPadding(48, 48, 48, 48);
        return text;
    }
}
