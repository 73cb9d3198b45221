/*
 * Shows a form that either creates an online-storage folder or renames an existing one, with the
 * mode and folders set by the static factories and kept across recreation through the
 * saved-instance Bundle. Pressing the button checks the network, then runs addFolderRequest or
 * renameFolderRequest. Each of these first looks for a same-named sibling in
 * OnlineStorageFolderCache, then shows a blocking progress dialog and refreshes the token. It then
 * sends an ApiRequest, and on success updates the cache before popping the back stack.
 * onDestroyView cancels any stored request and hides the keyboard.
 */
package de.pelraro.android.mailapp.onlineStorage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.api.NetworkHelper;
import de.pelraro.android.mailapp.api.TokenBundle;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.EmojiExcludeFilter;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeFragment;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.cache.onlineStorage.OnlineStorageFolderCache;

import java.util.ArrayList;

import kotlin.Unit;

public class OnlineStorageAddFolderFragment extends MailDeFragment {

    private Button btn_ok;
    private EditText edt_folderName;
    /**
     * Null means the new or renamed folder sits at the root; otherwise its global name is the
     * parent path sent to the server and used in the duplicate check.
     */
    private StorageFolderObject currentParent;
    /**
     * Only set in edit mode; initComponents and onResume read its name whenever editFolder is
     * true, so edit mode needs it non-null.
     */
    StorageFolderObject editFolderObject;
    private boolean editFolder = false;
    /**
     * Assigned in onResume; the click handler, the rename error branch and the exists dialog all
     * use it, so they rely on onResume having run first.
     */
    private InputMethodManager keyboard;
    /**
     * Held in fields only so onDestroyView can cancel whichever request is still outstanding.
     */
    private ApiRequest addFolderRequest, renameFolderRequest;

    public static OnlineStorageAddFolderFragment addFolder() {
        return new OnlineStorageAddFolderFragment();
    }

    /**
     * The parent's global name becomes folderPath for the server, and the cached placeholder gets
     * the path parent + "/" + name.
     */
    public static OnlineStorageAddFolderFragment addSubFolder(StorageFolderObject currentParent) {
        OnlineStorageAddFolderFragment fragment = new OnlineStorageAddFolderFragment();
        fragment.currentParent = currentParent;
        return fragment;
    }

    /**
     * The rename target path is built from currentParent, not from editFolderObject, so the caller
     * must pass the folder's real parent (or null for root).
     */
    public static OnlineStorageAddFolderFragment editFolder(StorageFolderObject editFolderObject, StorageFolderObject currentParent) {
        OnlineStorageAddFolderFragment fragment = new OnlineStorageAddFolderFragment();
        fragment.editFolder = true;
        fragment.currentParent = currentParent;
        fragment.editFolderObject = editFolderObject;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Fields set by the factories live only on this instance, so after the system recreates
        // the fragment they come back from the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            editFolder = savedInstanceState.getBoolean("editFolder");
            currentParent = (StorageFolderObject) savedInstanceState.getSerializable("currentParent");
            editFolderObject = (StorageFolderObject) savedInstanceState.getSerializable("editFolderObject");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.fragment_edit_folder, container, false);
        initComponents(v);
        initActions();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancel first so a late callback is less likely to act on a view that is being torn down.
        if (this.addFolderRequest != null)
            this.addFolderRequest.cancel();
        if (this.renameFolderRequest != null)
            this.renameFolderRequest.cancel();

        if (getLifecycleActivity() != null) {
            InputMethodManager keyboard = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.hideSoftInputFromWindow(edt_folderName.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editFolder", editFolder);
        outState.putSerializable("currentParent", currentParent);
        outState.putSerializable("editFolderObject", editFolderObject);
    }

    private void initComponents(View v) {

        btn_ok = v.findViewById(R.id.btn_add);
        btn_ok.setText(MailApp.get(editFolder ? R.string.action_done : R.string.create));

        edt_folderName = v.findViewById(R.id.edt_folder_name);
        // Prefill the current name and put the cursor at its end so the user can edit it at once.
        if (editFolder) {
            edt_folderName.setText(this.editFolderObject.getName());
            edt_folderName.setSelection(this.editFolderObject.getName().length());
        }
        // Initial enabled state; the TextWatcher below keeps it in step with the text, so an empty
        // field never allows a request.
        btn_ok.setEnabled(edt_folderName.getText().length() > 0);
        // setFilters replaces any filters from the layout with just the emoji filter.
        edt_folderName.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
    }

    private void initActions() {
        btn_ok.setOnClickListener(v -> {
            MyLog.d("OSAddFolderFragment", "btn_ok clicked");
            // The keyboard is hidden only when the activity has a focused view.
            if (getLifecycleActivity() != null &&
                    getLifecycleActivity().getCurrentFocus() != null)
                keyboard.hideSoftInputFromWindow(edt_folderName.getWindowToken(), 0);

            // Offline, only the no-connection dialog is shown and no request or cache lookup
            // happens.
            if (!MailApp.isNetworkAvailable()) {
                MailApp.showNoConnectionDialog(getLifecycleActivity());
            } else if (editFolder) {
                renameFolderRequest();
            } else {
                addFolderRequest();
            }
        });
        edt_folderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btn_ok.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched here on each resume, because the delayed showSoftInput below and the later
        // handlers depend on it.
        this.keyboard = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        this.nav.forceMainContainer();
        this.nav.hideAdContainer();
        this.nav.setCurrentMailTitleInvisible();

        // Title by mode: the edit title includes the current folder name, a missing parent means a
        // top-level folder, and anything else is a subfolder.
        if (editFolder){
            this.nav.setTitle(MailApp.get(R.string.edit_folder, this.editFolderObject.getName()));
        } else if (this.currentParent == null) {
            this.nav.setTitle(MailApp.get(R.string.new_folder));
        } else {
            this.nav.setTitle(MailApp.get(R.string.new_subfolder));
        }

        edt_folderName.requestFocus();

        // Shown after 600 ms rather than at once, once the requested focus has settled.
        edt_folderName.postDelayed(() -> keyboard.showSoftInput(edt_folderName, 0), 600);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item from the menu, so this form shows no options while it is on top.
        menu.clear();
    }

    private void addFolderRequest() {
        // The root is represented by an empty parent path, which is also what root folders are
        // compared against in the cache loop.
        final String parentFolder = this.currentParent == null ? "" : this.currentParent.getGlobalName();
        // Whitespace is collapsed and trimmed before both the duplicate check and the request,
        // e.g. "  My   Files " becomes "My Files".
        final String name = edt_folderName.getText().toString().replaceAll("\\s+", " ").trim();
        ArrayList<StorageFolderObject> folders = OnlineStorageFolderCache.read();

        // Duplicate check runs only against the local cache, with an exact, case-sensitive match
        // on parent path and name; on a hit the dialog is shown and nothing is sent.
        for (StorageFolderObject folder : folders) {
            if (folder.getParent().equals(parentFolder) && folder.getName().equals(name)) {
                showDialogFolderExists(MailApp.get(R.string.create_folder));
                return;
            }
        }

        // Not cancellable by the user; only the result or error callbacks dismiss it.
        final ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setMessage(MailApp.get(R.string.create_folder_progress_message));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The request is built inside the refresh callback so it reads the selected account's
        // tokens after any refresh; Unit.INSTANCE is returned because the callback is a Kotlin
        // function.
        NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, account -> {
            Account selectedAccount = AccountDetails.getSelectedAccount();
            TokenBundle tokens = selectedAccount != null ? selectedAccount.getTokens() : null;
            addFolderRequest = new ApiRequest(Constants.ONLINESTORAGE_FOLDER_ADD, selectedAccount, tokens);
            addFolderRequest.addParameter("folderPath", parentFolder);
            addFolderRequest.addParameter("folderName", name);
            addFolderRequest.executeRequest(new ApiResultListener() {
                @Override
                public void onError(Throwable error) {
                    // On failure only the dialog is closed; the form stays open with the typed
                    // name so the user can try again.
                    if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                        getLifecycleActivity().runOnUiThread(() -> {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                /* ignore */
                            }
                        });
                    }
                }

                @Override
                public void onResult(JsonElement response) {
                    // Without a live activity there is no UI thread to post to, so the result is
                    // dropped.
                    if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) return;
                    getLifecycleActivity().runOnUiThread(() -> {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            /* ignore */
                        }

                        if (JsonHelper.getString(response, "result").equals("ok")) {
                            MailApp.showToast(R.string.create_success);

                            /* Update Cache */
                            ArrayList<StorageFolderObject> folders = OnlineStorageFolderCache.read();
                            // The parent is flagged as having children in the cached list, matched
                            // by equals, so lists built from the cache can show it with the folder
                            // icon.
                            if (currentParent != null && !currentParent.hasChildren()) {
                                for (StorageFolderObject folderObject : folders)
                                    if (folderObject.equals(currentParent)) {
                                        folderObject.setHasChildren(true);
                                        break;
                                    }
                            }

                            boolean addToRoot = parentFolder.equals("");
                            // The placeholder path is the name alone at root, otherwise parent +
                            // "/" + name, e.g. parent "Docs" and name "Old" give "Docs/Old".
                            StorageFolderObject cacheObject = StorageFolderObject.createNewCachePlaceholderFolder(name, addToRoot ? name : parentFolder + "/" + name);
                            folders.add(cacheObject);
                            OnlineStorageFolderCache.write(folders);

                            try {
                                if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                                    getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                }
                            } catch (IllegalStateException e) { /* ignore */ }
                        } else if (JsonHelper.getString(response, "error").equals("folder_not_found")) {
                            MailApp.showToast(R.string.online_storage_parent_folder_not_found);
                            try {
                                if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                                    getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                    getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                }
                            } catch (IllegalStateException e) { /* ignore */ }
                        } else {
                            MailApp.showToast(R.string.create_folder_error);
                            try {
                                if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                                    getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                }
                            } catch (IllegalStateException e) { /* ignore */ }
                        }
                    });
                }
            });
            return Unit.INSTANCE;
        });

    }

    private void renameFolderRequest() {
        final String parentFolder = this.currentParent == null ? "" : this.currentParent.getGlobalName();
        // Path before the rename; it is matched against every cached global name after success.
        final String srcFolderPath = this.editFolderObject.getGlobalName();
        final String name = edt_folderName.getText().toString().replaceAll("\\s+", " ").trim();
        // Destination path: the parent's global name, a "/" if that name is non-empty, then the
        // new name. For example, parent "Docs" and name "New" give "Docs/New", and no parent gives
        // "New".
        final String destFolderPath = (this.currentParent == null ? "" : this.currentParent.getGlobalName() + (this.currentParent.getGlobalName().equals("") ? "" : "/")) + name;
        // An unchanged path needs no request, so the form just closes.
        if (srcFolderPath.equals(destFolderPath)) {
            requireActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        ArrayList<StorageFolderObject> folders = OnlineStorageFolderCache.read();

        // Since an unchanged path has already returned, a match here is a different folder with
        // that name under the same parent.
        for (StorageFolderObject folder : folders) {
            if (folder.getParent().equals(parentFolder) && folder.getName().equals(name)) {
                showDialogFolderExists(MailApp.get(R.string.rename_folder));
                return;
            }
        }

        final ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setMessage(MailApp.get(R.string.rename_folder_progress_message));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, account -> {
            Account selectedAccount = AccountDetails.getSelectedAccount();
            TokenBundle tokens = selectedAccount != null ? selectedAccount.getTokens() : null;
            renameFolderRequest = new ApiRequest(Constants.ONLINESTORAGE_FOLDER_RENAME, selectedAccount, tokens);
            renameFolderRequest.addParameter("oldFullFolderPath", srcFolderPath);
            renameFolderRequest.addParameter("newFullFolderPath", destFolderPath);
            renameFolderRequest.executeRequest(new ApiResultListener() {
                @Override
                public void onError(Throwable error) {
                    if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
                        getLifecycleActivity().runOnUiThread(() -> {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                /* ignore */
                            }
                        });
                    }
                }

                @Override
                public void onResult(JsonElement response) {
                    if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing())
                        return;
                    getLifecycleActivity().runOnUiThread(() -> {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                            /* ignore */
                        }

                        if (JsonHelper.getString(response, "result").equals("ok")) {
                            MailApp.showToast(R.string.rename_success);

                            /* Update Cache */
                            ArrayList<StorageFolderObject> folders = OnlineStorageFolderCache.read(true);

                            // The folder itself gets the new name and path. Each descendant has
                            // its old path prefix swapped, e.g. src "Docs/A" and dest "Docs/B"
                            // turn "Docs/A/x" into "Docs/B/x". The trailing "/" keeps a sibling
                            // like "Docs/AB" from matching.
                            for (StorageFolderObject osFolder : folders) {
                                if (osFolder.getGlobalName().equals(srcFolderPath)) {
                                    osFolder.setName(name);
                                    osFolder.setGlobalName(destFolderPath);
                                } else if (osFolder.getGlobalName().startsWith(srcFolderPath + "/")) {
                                    osFolder.setGlobalName(destFolderPath +
                                            osFolder.getGlobalName().substring(srcFolderPath.length()));
                                }
                            }

                            OnlineStorageFolderCache.write(folders);

                            try {
                                if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing())
                                    getLifecycleActivity().getSupportFragmentManager().popBackStack();
                            } catch (IllegalStateException e) {
                                /* ignore */
                            }
                        } else if (JsonHelper.getString(response, "error").equals("folder_exists")) {
                            MailApp.showToast(R.string.rename_folder_error);

                            try {
                                if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing())
                                    getLifecycleActivity().getSupportFragmentManager().popBackStack();
                            } catch (IllegalStateException e) {
                                /* ignore */
                            }
                        } else {
                            try {
                                if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing())
                                    if (JsonHelper.getString(response, "error").equals("fullFolderPath_not_exists")) {
                                        MailApp.showToast(R.string.rename_folder_error);
                                        keyboard.hideSoftInputFromWindow(edt_folderName.getWindowToken(), 0);
                                        edt_folderName.selectAll();
                                    } else {
                                        MailApp.showToast(R.string.rename_folder_error);
                                        getLifecycleActivity().getSupportFragmentManager().popBackStack();
                                    }
                            } catch (IllegalStateException e) {
                                /* ignore */
                            }
                        }
                    });
                }
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Non-cancellable alert used by both the add and rename duplicate checks; its OK button hides
     * the keyboard and selects the whole name so it can be replaced.
     */
    final void showDialogFolderExists(final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setTitle(title);
        builder.setMessage(MailApp.get(R.string.folder_already_exists));
        builder.setPositiveButton(MailApp.get(R.string.ok), (dialog, which) -> {
            keyboard.hideSoftInputFromWindow(edt_folderName.getWindowToken(), 0);
            edt_folderName.selectAll();
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
