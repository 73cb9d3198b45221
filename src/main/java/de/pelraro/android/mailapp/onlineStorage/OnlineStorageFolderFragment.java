/*
 * Lists the online-storage folders in one of three modes chosen by the factory: drawer screen
 * (newInstance), folder picker (newDialogInstance, share) or file picker (newPickFileDialog). The
 * mode lives in plain fields; it is written to the saved state and read back in onCreate, and
 * onFolderClicked dispatches on it. Rows come first from OnlineStorageFolderCache and then, with a
 * network, from the server, whose answer is written back to the cache. In drawer mode the options
 * menu creates folders or starts an action mode that turns on the adapter's edit mode. A delete
 * goes to the server and, on success, removes the folder and its subfolders from both the cache
 * and the list.
 */
package de.pelraro.android.mailapp.onlineStorage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.api.NetworkHelper;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeDialogFragment;
import de.pelraro.android.mailapp.cache.onlineStorage.OnlineStorageFolderCache;
import de.pelraro.android.mailapp.navigation.NavigationState;
import de.pelraro.android.mailapp.settings.ThemeManager;
import de.pelraro.android.mailapp.utilities.FileChooseDialog;
import kotlin.Unit;

/**
 * The folders of the online storage with the trash. Shown from the drawer it opens a folder's
 * files and manages folders (new, rename in edit mode, delete); as a dialog it lets the user pick
 * a folder (move, upload) or, through the folder's files, a file.
 */
public class OnlineStorageFolderFragment extends MailDeDialogFragment<ViewBinding> implements ActionMode.Callback {

    /** Told the folder the user picked. */
    public interface OnlineStorageFolderSelectionListener {
        void onFolderSelected(@NonNull StorageFolderObject folder);
    }

    /**
     * Keys for the mode fields in the saved state. The listener is not among them;
     * setFolderSelectedListener supplies it.
     */
    private static final String PARAM_DIALOG_TITLE = "storage_folders_dialog_title";
    private static final String PARAM_EXCLUDED = "storage_folders_excluded";
    private static final String PARAM_FILETYPE = "storage_folders_filetype";
    private static final String PARAM_PICK_FOLDER = "storage_folders_pick_folder";

    private OnlineStorageFolderSelectionListener folderSelectedListener;
    /**
     * True only for the folder pickers, and pickFileType is non-null only for the file picker.
     * With both unset the fragment is in drawer mode.
     */
    private boolean pickFolder;
    private StorageFolderObject excludedFolder;
    private FileChooseDialog.ChooseFileType pickFileType;
    private String dialogTitle;

    private OnlineStorageFolderAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvDate;
    private ActionMode mMode;

    /**
     * Drawer mode: neither picker field is set.
     */
    public static OnlineStorageFolderFragment newInstance() {
        return new OnlineStorageFolderFragment();
    }

    /** Folder picker titled title; currentFolder, the folder the files are in, is not offered. */
    public static OnlineStorageFolderFragment newDialogInstance(@Nullable OnlineStorageFolderSelectionListener listener,
            @Nullable StorageFolderObject currentFolder, String title) {
        OnlineStorageFolderFragment fragment = new OnlineStorageFolderFragment();
        fragment.folderSelectedListener = listener;
        fragment.pickFolder = true;
        fragment.excludedFolder = currentFolder;
        fragment.dialogTitle = title;
        return fragment;
    }

    /** Folder picker for files shared into the app; excludedFolder is not offered. */
    public static OnlineStorageFolderFragment share(OnlineStorageFolderSelectionListener listener,
            StorageFolderObject excludedFolder, String title) {
        // The same folder picker under another name.
        return newDialogInstance(listener, excludedFolder, title);
    }

    /** Picker of a storage file of the given type: a folder's files open as a dialog (nav.pickStorageFile). */
    public static OnlineStorageFolderFragment newPickFileDialog(@Nullable FileChooseDialog.ChooseFileType fileType) {
        OnlineStorageFolderFragment fragment = new OnlineStorageFolderFragment();
        // No type given means every file type can be picked.
        fragment.pickFileType = fileType == null ? FileChooseDialog.ChooseFileType.ALL_FILES : fileType;
        fragment.dialogTitle = MailApp.get(R.string.file_from_online_storage);
        return fragment;
    }

    public void setFolderSelectedListener(@Nullable OnlineStorageFolderSelectionListener listener) {
        folderSelectedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factories set the mode in fields, not arguments, so after recreation the mode comes
        // back from here.
        if (savedInstanceState != null) {
            dialogTitle = savedInstanceState.getString(PARAM_DIALOG_TITLE);
            excludedFolder = (StorageFolderObject) savedInstanceState.getSerializable(PARAM_EXCLUDED);
            pickFileType = (FileChooseDialog.ChooseFileType) savedInstanceState.getSerializable(PARAM_FILETYPE);
            pickFolder = savedInstanceState.getBoolean(PARAM_PICK_FOLDER);
        }
        // Only the drawer mode has the add and edit menu.
        setHasOptionsMenu(!pickFolder && pickFileType == null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_online_storage_folders, container, false);
        ContextThemeWrapper themed = new ContextThemeWrapper(requireActivity(), ThemeManager.getStyle(mvm.getCurrentTheme().getValue()));
        // The adapter reports a delete tap by the folder's global name. Without a network, the
        // no-connection dialog shows instead.
        mAdapter = new OnlineStorageFolderAdapter(requireActivity(), themed.getTheme(), globalName -> {
            if (MailApp.isNetworkAvailable()) {
                deleteFolder(globalName);
            } else {
                MailApp.showNoConnectionDialog(getLifecycleActivity());
            }
        });
        ListView list = root.findViewById(R.id.storage_folder_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> onFolderClicked(mAdapter.getItem(position)));
        tvDate = root.findViewById(R.id.tv_date);
        swipeRefreshLayout = root.findViewById(R.id.swipe_folder_list_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (MailApp.isNetworkAvailable()) {
                readFoldersFromApi();
            } else {
                // No request can run offline, so the spinner the swipe started stops at once.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        ImageView background = root.findViewById(R.id.background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The background and date colours come from the same themed context as the adapter.
        background.setImageResource(ThemeManager.getDrawableRessource(themed.getTheme(), R.attr.colorworld_background));
        tvDate.setTextColor(ThemeManager.getColor(themed.getTheme(), R.attr.textColor));
        root.findViewById(R.id.refreshSeperator).setBackgroundColor(ThemeManager.getColor(themed.getTheme(), R.attr.separatorColor));

        // The cache fills the list at once, and the server answer replaces it when it arrives.
        showFolders(OnlineStorageFolderCache.read());
        if (MailApp.isNetworkAvailable()) {
            readFoldersFromApi();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Point size = new Point();
            requireActivity().getWindowManager().getDefaultDisplay().getSize(size);
            if (getDialog().getWindow() != null) {
                // Sizes the dialog to 90% of the display width and 75% of its height: a 1080 ×
                // 2340 px display gives a 972 × 1755 px dialog.
                getDialog().getWindow().setLayout((int) (size.x * 0.9), (int) (size.y * 0.75));
            }
            getDialog().setTitle(dialogTitle);
            getDialog().setCanceledOnTouchOutside(false);
            // A dialog has no refresh date line and no pull-to-refresh.
            tvDate.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        } else {
            nav.forceMainContainer();
            nav.showAdContainer();
            nav.setTitle(MailApp.get(R.string.title_onlinestoreage));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARAM_DIALOG_TITLE, dialogTitle);
        outState.putSerializable(PARAM_EXCLUDED, excludedFolder);
        outState.putSerializable(PARAM_FILETYPE, pickFileType);
        outState.putBoolean(PARAM_PICK_FOLDER, pickFolder);
    }

    private void onFolderClicked(StorageFolderObject folder) {
        // The checks run in order: a picker mode wins over edit mode, and edit mode wins over
        // opening the folder's files.
        if (pickFolder) {
            if (folderSelectedListener != null) {
                folderSelectedListener.onFolderSelected(folder);
            }
            // The picker closes even without a listener. Allowing state loss lets it close after
            // the state has been saved.
            dismissAllowingStateLoss();
        } else if (pickFileType != null) {
            nav.pickStorageFile(this, folder, pickFileType);
        } else if (mMode != null) {
            // In edit mode a user folder opens for renaming.
            if (folder.isUserFolder()) {
                // Edit mode ends before the rename screen opens. The parent is looked up by global
                // name and is null when it is not in the list. Taps on other folders do nothing in
                // edit mode.
                mMode.finish();
                nav.editFolder(folder, mAdapter.getStorageFolderByGlobalName(folder.getParent()));
            }
        } else {
            nav.onlineStorageFilesFragment(folder);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items already in the menu so this fragment's items appear only once.
        menu.clear();
        inflater.inflate(R.menu.online_storage_folders, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // While the feature is disabled for the account, every menu item opens the premium dialog
        // instead, including items that would go to super.
        if (AccountDetails.getSelectedAccount().getMe().getDisabledFeatures().contains("OnlineStorage")) {
            openDisabledFeaturesDialog();
            return true;
        }
        // Each item handled here reports true; any other item goes to super.
        if (item.getItemId() == R.id.menu_btn_add_storage_folder) {
            nav.addStorageFolder();
            return true;
        } else if (item.getItemId() == R.id.menu_btn_storage_edit_folders) {
            // Starting the action mode calls onCreateActionMode, which switches the rows to edit
            // mode.
            requireActivity().startActionMode(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDisabledFeaturesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setMessage(MailApp.get(R.string.online_storage_only_premium));
        builder.setCancelable(false);
        builder.setNegativeButton(MailApp.get(R.string.buy_premium_dialog_button_back), null);
        // The buy button shows only where one of these two build flags is set; otherwise the
        // dialog can only go back.
        if (getResources().getBoolean(R.bool.mail_de) || getResources().getBoolean(R.bool.acdc)) {
            builder.setPositiveButton(MailApp.get(R.string.buy_premium_dialog_title), (d, w) -> nav.navigate(NavigationState.BILLING));
        }
        builder.create().show();
    }

    /** Shows the folders, leaving out the excluded one. */
    private void showFolders(List<StorageFolderObject> folders) {
        // Works on a copy, so the caller's list keeps the excluded folder; that list is often the
        // one just written to the cache. remove drops the first entry equal to the excluded
        // folder.
        List<StorageFolderObject> shown = new ArrayList<>(folders);
        if (excludedFolder != null) {
            shown.remove(excludedFolder);
        }
        mAdapter.setData(shown);
    }

    private void readFoldersFromApi() {
        // The spinner shows on an empty list or outside a dialog. A dialog that already shows
        // cached folders refreshes without it.
        if (mAdapter.isEmpty() || getDialog() == null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        ApiResultListener listener = new ApiResultListener() {
            @Override
            public void onResult(JsonElement output) {
                // Answers that arrive after the activity has gone or while it is finishing are
                // dropped.
                if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) return;
                getLifecycleActivity().runOnUiThread(() -> {
                    swipeRefreshLayout.setRefreshing(false);
                    // An answer without "folders" only stops the spinner; the list and the cache
                    // stay as they were.
                    if (JsonHelper.has(output, "folders")) {
                        ArrayList<StorageFolderObject> folders = new ArrayList<>();
                        for (JsonElement e : JsonHelper.getArray(output, "folders")) {
                            JsonObject f = e.getAsJsonObject();
                            folders.add(new StorageFolderObject(JsonHelper.getString(f, "name"), JsonHelper.getString(f, "globalName"),
                                    JsonHelper.getBoolean(f, "hasChildren"), JsonHelper.getBoolean(f, "isUserFolder")));
                        }
                        // Cached before it is shown, so the next opening starts with this list.
                        OnlineStorageFolderCache.write(folders);
                        showFolders(folders);
                        Date now = new Date();
                        // The refresh line shows the date and time of this answer in the device's
                        // medium formats.
                        tvDate.setText(MailApp.get(R.string.refresh_date, SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(now),
                                SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM).format(now)));
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) return;
                // On failure only the spinner stops, and the list keeps what it showed.
                getLifecycleActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
            }
        };
        NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, account -> {
            // The account is read again once the token is fresh. Without an account the request
            // goes out with no tokens.
            Account selected = AccountDetails.getSelectedAccount();
            new ApiRequest(Constants.ONLINESTORAGE_FOLDER_LIST_ALL, selected, selected != null ? selected.getTokens() : null)
                    .executeRequest(listener);
            return Unit.INSTANCE;
        });
    }

    private void deleteFolder(String globalName) {
        // Not cancelable until the request answers.
        ProgressDialog progressDialog = new ProgressDialog(getLifecycleActivity());
        progressDialog.setMessage(MailApp.get(R.string.folder_delete_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
        NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, account -> {
            Account selected = AccountDetails.getSelectedAccount();
            ApiRequest request = new ApiRequest(Constants.ONLINESTORAGE_FOLDER_DELETE, selected, selected != null ? selected.getTokens() : null);
            request.addParameter("folder", globalName);
            request.executeRequest(new ApiRequest.IApiResponse() {
                @Override
                public void onRequestSuccessful(@NonNull JSONObject result) {
                    progressDialog.dismiss();
                    // The folder and its subfolders leave the list and the cache.
                    ArrayList<StorageFolderObject> folders = OnlineStorageFolderCache.read();
                    for (Iterator<StorageFolderObject> it = folders.iterator(); it.hasNext(); ) {
                        String name = it.next().getGlobalName();
                        // The "/" keeps siblings that share a prefix: deleting "Foto" removes
                        // "Foto" and "Foto/Urlaub" but keeps "Fotos".
                        if (name.equals(globalName) || name.startsWith(globalName + "/")) it.remove();
                    }
                    OnlineStorageFolderCache.write(folders);
                    showFolders(folders);
                }

                @Override
                public void onRequestError(int errorStatus, @NonNull String errorMessage) {
                    // The progress dialog goes away on either outcome. Only an error leaves the
                    // list untouched.
                    progressDialog.dismiss();
                    Toast.makeText(getLifecycleActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
            return Unit.INSTANCE;
        });
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so onFolderClicked knows that edit mode is on and can end it.
        mMode = mode;
        mAdapter.setEditing(true);
        mAdapter.notifyDataSetChanged();
        // Pull-to-refresh stays off until onDestroyActionMode turns it back on.
        swipeRefreshLayout.setEnabled(false);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The action mode has no menu items, so there is nothing to prepare or handle.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes onCreateActionMode. Clearing mMode lets taps open folders again.
        mMode = null;
        mAdapter.setEditing(false);
        mAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setEnabled(true);
    }
}
