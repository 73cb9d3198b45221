/*
 * Shows the folders of the logged-in accounts and lets the user open, search, edit or delete them.
 * The same fragment also serves as a dialog for picking a target folder. onCreateView sets up the
 * binding, the observers on mvm and the list listeners. Folder data arrives through
 * mvm.getShowFolders in showFolders, which drops excluded folders before handing the rest to
 * MailFolderAdapter, and updateTime fills the refresh line. initData reads the cached folders of
 * every logged-in account and, with a network, requests fresh folders for the selected account.
 * Action mode switches the adapter into editing and disables clicks and pull-to-refresh until
 * onDestroyActionMode restores them, and state that must survive recreation is written in
 * onSaveInstanceState and read back in onCreateView.
 */
package de.pelraro.android.mailapp.mailfolder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.api.ApiController;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.NetworkHelper;
import de.pelraro.android.mailapp.api.TokenBundle;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeDialogFragment;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.databinding.FragmentMailListFoldersBinding;
import de.pelraro.android.mailapp.maillist.MailListFragment;
import de.pelraro.android.mailapp.navigation.NavigationState;
import de.pelraro.android.mailapp.settings.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * Diese Klasse zeigt die Ordner an und ermöglicht auch das Verwalten der Ordner.
 *
 */
public class MailFolderFragment extends MailDeDialogFragment implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener, ActionMode.Callback {
    /**
     * Log tag passed to every MyLog call in this class.
     */
    public final static String TAG = "MailFolderFragment";

    /**
     * Request parameter name under which deleteFolder sends the folder's global name.
     */
    private static final String API_PARAM_FOLDER_NAME = "folder";

    /**
     * Bundle keys: each one is written in onSaveInstanceState and read back in onCreateView,
     * except the title, which is read only when a dialog exists.
     */
    private static final String PARAM_DIALOG_MOVE_MAIL = "MailFolderFragment_dialog_move_mail";
    private static final String PARAM_DIALOG_TITLE = "MailFolderFragment_dialog_title";
    private static final String PARAM_SELECTED_ITEMS = "MailFolderFragment_selectedfolders";
    private static final String PARAM_IS_REFRESHING = "MailFolderFragment_refreshing";
    private static final String PARAM_REFRESH_DATE = "MailFolderFragment_refresh_date";
    private static final String PARAM_ACTIONMODE = "MailFolderFragment_isInActionMode";
    private static final String PARAM_EXCLUDE_FOLDERS = "MailFolderFragment_excludefolders";
    private static final String PARAM_GREY_FOLDERS = "MailFolderFragment_greyfolders";

    /**
     * True only for instances built by newDialogInstance. It makes a folder click report the
     * folder and leaves the options menu empty.
     */
    private boolean moveToFolder = false;
    /**
     * Global names of folders that showFolders removes before display; empty for instances from
     * newInstance.
     */
    private ArrayList<String> excludeFolders = new ArrayList<>();
    /**
     * Handed unchanged to the adapter together with every folder list in showFolders.
     */
    private List<String> greyFolders = new ArrayList<>();

    private SearchView searchView;
    private MenuItem searchItem;

    private FragmentMailListFoldersBinding binding;

    /**
     * Created in onCreateView, so readFoldersFromApi, showFolders, onDestroyActionMode and
     * setBackground rely on the view having been created.
     */
    MailFolderAdapter mAdapter;
    /**
     * Recomputed from the navigation state in onResume and onConfigurationChanged, and forced to
     * true by initData; it decides whether those callbacks load data.
     */
    private boolean isVisible;
    private MailFolderSelectionListener folderSelectedListener;

    /**
     * Title shown on the dialog in onResume; only meaningful in dialog mode.
     */
    private String dialogtitle;
    /**
     * True from onCreateActionMode until onDestroyActionMode; it changes what a folder click or
     * long click does.
     */
    private boolean isInActionMode = false;
    /**
     * The running action mode, kept so onFolderClicked can finish it before opening a subfolder.
     */
    private ActionMode mMode;
    /**
     * Last text put into tvDate, kept across recreation through the saved state.
     */
    private String refreshDate;

    /**
     * fragment getInstance
     *
     * @return MailFolderFragment
     */
    public static MailFolderFragment newInstance() {
        // Plain list mode: moveToFolder stays false and both folder lists stay empty.
        return new MailFolderFragment();
    }

    /**
     * fragment getInstance als Dialog zur Ordnerauswahl
     *
     * @param folderSelectedListener
     * @param excludeFolders         nicht angezeigte ordner
     * @param greyFolders            ausgegraute ordner
     * @param dialogtitle
     * @return
     */
    public static MailFolderFragment newDialogInstance(
            MailFolderSelectionListener folderSelectedListener,
            ArrayList<String> excludeFolders,
            List<String> greyFolders,
            String dialogtitle) {
        // Move mode: a folder click reports the folder to the listener instead of opening it.
        // moveToFolder, the title and both folder lists go into the saved state. The listener
        // lives only in this instance: its owner sets it again after a recreation.
        MailFolderFragment mailFolderFragment = new MailFolderFragment();
        mailFolderFragment.setFolderSelectedListener(folderSelectedListener);
        mailFolderFragment.excludeFolders = excludeFolders;
        mailFolderFragment.greyFolders = (greyFolders);
        mailFolderFragment.moveToFolder = true;
        mailFolderFragment.dialogtitle = dialogtitle;

        return mailFolderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment returns the root view itself and the
        // framework attaches it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mail_list_folders, container, false);
        if (savedInstanceState != null) {
            // When action mode was active it is restarted at once. onCreateActionMode skips the
            // adapter while mAdapter is still null, so the block after the adapter is built
            // applies the editing state again.
            isInActionMode = savedInstanceState.getBoolean(PARAM_ACTIONMODE, false);
            if (isInActionMode) {
                getLifecycleActivity().startActionMode(this);
            }
            binding.swipeFolderListRefresh.setRefreshing(savedInstanceState.getBoolean(PARAM_IS_REFRESHING, false));
            refreshDate = savedInstanceState.getString(PARAM_REFRESH_DATE, "");
            moveToFolder = savedInstanceState.getBoolean(PARAM_DIALOG_MOVE_MAIL, false);
            // Both folder lists replace the values from newDialogInstance with the saved ones,
            // because a recreated fragment comes from the framework and not from the factory.
            excludeFolders = savedInstanceState.getStringArrayList(PARAM_EXCLUDE_FOLDERS);
            greyFolders = savedInstanceState.getStringArrayList(PARAM_GREY_FOLDERS);
        }

        // Observers are bound to the view lifecycle, so they stop with the view and are registered
        // anew on each onCreateView.
        mvm.getShowFolders().observe(getViewLifecycleOwner(), this::showFolders);
        mvm.getUpdateTime().observe(getViewLifecycleOwner(), this::updateTime);
        // Each time the current account id changes, its details are logged and the folders are
        // reloaded through initData; a null id is ignored.
        AccountDetails.observeCurrentAccount().observe(getViewLifecycleOwner(), md5 -> {
            if (md5 != null) {
                Account account = AccountDetails.getAccount(md5);
                StringBuilder builder = new StringBuilder();
                builder.append("observeCurrentAccount()");
                if (account != null) {
                    // Expiry is printed as day.month.year with 24-hour time in the default locale.
                    SimpleDateFormat expireFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    // token values are not written to the log
                    String accessToken = account.getTokens() == null ? "-" : "***";
                    // Every token field falls back to "-" when the account has no tokens, so
                    // getExpireDate is only called when tokens exist.
                    String expireDate = account.getTokens() == null ? "-" : expireFormat.format(account.getTokens().getExpireDate());
                    String refreshToken = account.getTokens() == null ? "-" : "***";
                    builder.append("\n->mail:  "); builder.append(account.email);
                    builder.append("\n->access:  "); builder.append(accessToken);
                    builder.append("\n->expires: "); builder.append(expireDate);
                    builder.append("\n->refresh: "); builder.append(refreshToken);
                    builder.append("\n->selected: "); builder.append(account.getSelected());
                    builder.append(" loggedIn: "); builder.append(account.getLoggedIn());
                    builder.append("\n");
                }
                else {
                    builder.append(" null");
                }

                MyLog.e(TAG, builder.toString());
                // Reload runs after logging, also when the account lookup returned null.
                initData();
            }
        });

        // The adapter is built with the theme current at this moment; later theme changes reach it
        // through setBackground.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(requireActivity(), ThemeManager.getStyle(mvm.getCurrentTheme().getValue()));
        mAdapter = new MailFolderAdapter(contextWrapper.getTheme());
        if (savedInstanceState != null) {
            // Checked positions are restored before the adapter is attached to the list.
            mAdapter.setCheckedPositions(savedInstanceState.getIntegerArrayList(PARAM_SELECTED_ITEMS));
        }
        binding.folderList.setAdapter(mAdapter);
        int color = ContextCompat.getColor(getLifecycleActivity(), R.color.checkbox_background);
        // The refresh spinner alternates between the checkbox background color and white.
        binding.swipeFolderListRefresh.setColorSchemeColors(color, Color.WHITE, color, Color.WHITE);

        // Mirrors onCreateActionMode for a restored action mode, now that the adapter exists.
        if (isInActionMode) {
            mAdapter.setEditing(true);
            binding.folderList.setClickable(false);

            binding.swipeFolderListRefresh.setClickable(false);
            binding.swipeFolderListRefresh.setEnabled(false);
            mAdapter.notifyDataSetChanged();
        }
        // Without a network connection only the no-connection dialog appears and no delete request
        // is sent.
        mAdapter.setFolderDeleteListener(folder -> {
            if (!MailApp.isNetworkAvailable()) {
                MailApp.showNoConnectionDialog(getLifecycleActivity());
            }
            else {
                deleteFolder(folder);
            }
        });

        // onFolderClicked decides between reporting the folder, opening a subfolder and opening
        // the folder's mails.
        binding.folderList.setOnItemClickListener((parent, view, folderPosition, id) -> onFolderClicked(folderPosition));
        // A long press starts action mode only when it is not running yet. Returning true consumes
        // the press, so no item click follows.
        binding.folderList.setOnItemLongClickListener((parent, view, position, id) -> {
            if (!isInActionMode) {
                binding.folderList.startActionMode(this);
            }
            return true;
        });

        // Without a network the spinner is stopped at once. Otherwise readFoldersFromApi runs and
        // showFolders stops the spinner when the list arrives.
        binding.swipeFolderListRefresh.setOnRefreshListener(() -> {
            if (MailApp.isNetworkAvailable()) {
                readFoldersFromApi();
            }
            else {
                binding.swipeFolderListRefresh.setRefreshing(false);
            }
        });

        // The title is restored only in dialog mode; in list mode setTitle writes the bar title
        // instead.
        if (savedInstanceState != null && getDialog() != null) {
            dialogtitle = savedInstanceState.getString(PARAM_DIALOG_TITLE);
        }

        // Resets the navigation adapter's selected index to 0 on every view creation.
        nav.navigationAdapter.setSelectedIndex(0);

        // Also delivers the theme already set, so the background and adapter theme are applied
        // right after creation.
        mvm.getCurrentTheme().observe(getViewLifecycleOwner(), this::setBackground);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationState navigationState = nav.getNavigationState();
        // Because && binds tighter than ||, the fragment counts as visible on the folder screen,
        // or on the mail list or global search when dual pane is allowed.
        isVisible = navigationState == NavigationState.MAILFOLDER ||
                navigationState == NavigationState.MAILLIST && nav.getDualPaneAllowed() ||
                navigationState == NavigationState.GLOBALSEARCH && nav.getDualPaneAllowed();

        // As a dialog the refresh line is hidden, pull-to-refresh is off and touches outside do
        // not close it. Full screen shows the line, enables refresh and shows the ad container.
        if (getDialog() != null) {
            setDialogSize(requireActivity());
            getDialog().setTitle(dialogtitle);
            getDialog().setCanceledOnTouchOutside(false);
            binding.tvDate.setVisibility(View.GONE);
            binding.swipeFolderListRefresh.setEnabled(false);
        }
        else {
            binding.tvDate.setVisibility(View.VISIBLE);
            binding.swipeFolderListRefresh.setEnabled(true);
            nav.showAdContainer();
        }
        // The options menu belongs to this fragment only when the folder screen itself is active;
        // invalidateOptionsMenu makes onCreateOptionsMenu run again.
        if (isVisible && nav.getNavigationState() == NavigationState.MAILFOLDER) {
            setHasOptionsMenu(true);
            requireActivity().invalidateOptionsMenu();
        }
        // Data is reloaded on every resume while visible or shown as a dialog.
        if (isVisible || getDialog() != null) {
            initData();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size changes on rotation, so the dialog is resized; setDialogSize does nothing
        // outside dialog mode.
        setDialogSize(requireActivity());

        // The old value is kept so initData runs only on a change from hidden to visible. An
        // example is a rotation that allows dual pane while the mail list is shown.
        boolean wasVisible = isVisible;
        NavigationState navigationState = nav.getNavigationState();
        isVisible = navigationState == NavigationState.MAILFOLDER ||
                navigationState == NavigationState.MAILLIST && nav.getDualPaneAllowed() ||
                navigationState == NavigationState.GLOBALSEARCH && nav.getDualPaneAllowed();
        if (navigationState == NavigationState.MAILFOLDER) {
            setTitle();
        }

        if (!wasVisible && isVisible) {
            initData();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries shorter than 3 characters only show a toast. Returning false leaves the submit
        // to the SearchView's default handling.
        if (query.length() < 3) {
            Toast.makeText(getLifecycleActivity(), MailApp.get(R.string.search_to_short_message), Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            // The query is stored in listVm before the search request starts.
            listVm.onSearchQueryTextSubmit(query, true, true);
            startSearch(query);
            return true;
        }
    }

    private void startSearch(String query) {
        // Status updates drive the spinner. On success the navigation switches to GLOBALSEARCH and
        // the mail list fragment, found by its tag, receives the result uids and mail objects. On
        // error only a log line is written.
        ApiController.startSearch(query, "").observe(getViewLifecycleOwner(), searchStatus -> {
            binding.swipeFolderListRefresh.setRefreshing(searchStatus.isInProgress());
            if (searchStatus.isInProgress()) {
                MyLog.d(TAG, "onSearchStarted");
            }
            else if (searchStatus.isSuccessful()) {
                FragmentManager fm = requireActivity().getSupportFragmentManager();
                nav.setNavigationState(NavigationState.GLOBALSEARCH);
                MailListFragment mailListFragment = (MailListFragment) fm.findFragmentByTag(MailListFragment.TAG);
                // Menu ownership moves from this fragment to the mail list fragment, and
                // invalidateOptionsMenu rebuilds the bar with its menu.
                setHasOptionsMenu(false);
                mailListFragment.getVm().setGlobalSearch(true);
                mailListFragment.setHasOptionsMenu(true);
                requireActivity().invalidateOptionsMenu();
                mailListFragment.onSearchSuccessful(searchStatus.getSearchUids(), searchStatus.getSearchMailObjects());
            }
            else {
                MyLog.e(TAG, "onSearchError");
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does nothing; only a submit of at least 3 characters searches.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        MyLog.d("Test", toString() + " search expanded");
        // The expanded flag lives in listVm so onCreateOptionsMenu can re-expand the search view
        // after a recreation.
        listVm.setSearchViewExpanded(true);
        MyLog.d(TAG, "searchViewExpanded");
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        MyLog.d("Test", toString() + " search collapse");
        // Collapsing leaves search in listVm, cancels a pending search request and stops the
        // spinner that startSearch may have started.
        listVm.exitSearch();
        MailApp.cancelSearchRequest();
        binding.swipeFolderListRefresh.setRefreshing(false);
        MyLog.d(TAG, "searchViewCollapsed");
        return true;
    }

    /**
     * Setzt die Größe des Dialogs
     *
     * @param context
     */
    private void setDialogSize(Activity context) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The dialog takes 90 % of the display width and 75 % of its height; a 1080 x 1920
            // display gives 972 x 1440.
            int width = (int) (size.x * 0.90);
            int height = (int) (size.y * 0.75);
            getDialog().getWindow().setLayout(width, height);
        }

    }

    /**
     * setzt die Titelleiste
     */
    public void setTitle() {
        // Only in list mode, because the title bar belongs to the activity and not to the dialog.
        if (getDialog() == null) {
            nav.setCurrentMailTitleVisible();
            nav.setTitle(getResources().getString(R.string.title_messages));
        }
    }


    public void closeSearch() {
        // collapseActionView runs onMenuItemActionCollapse, which also exits the search and
        // cancels the request.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Action mode, checked positions, spinner state, move mode, excluded and grey folders,
        // refresh text and title are written here and read back in onCreateView.
        super.onSaveInstanceState(outState);
        outState.putBoolean(PARAM_ACTIONMODE, isInActionMode);
        // Adapter and binding are checked because state can be saved when no view exists.
        if (mAdapter != null) {
            outState.putIntegerArrayList(PARAM_SELECTED_ITEMS, mAdapter.getCheckedPositions());
        }
        if (binding != null) {
            outState.putBoolean(PARAM_IS_REFRESHING, binding.swipeFolderListRefresh.isRefreshing());
        }
        outState.putBoolean(PARAM_DIALOG_MOVE_MAIL, moveToFolder);
        outState.putStringArrayList(PARAM_EXCLUDE_FOLDERS, excludeFolders);
        // greyFolders is typed as List, so it is copied into an ArrayList for putStringArrayList.
        outState.putStringArrayList(PARAM_GREY_FOLDERS, new ArrayList<>(greyFolders));
        outState.putString(PARAM_REFRESH_DATE, refreshDate);
        outState.putString(PARAM_DIALOG_TITLE, dialogtitle);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first leaves only this fragment's items. In move mode the menu stays empty.
        menu.clear();
        if (!moveToFolder) {
            inflater.inflate(R.menu.message_main, menu);

            searchItem = menu.findItem(R.id.search);
            searchItem.setOnActionExpandListener(this);
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(this);
            // A search left expanded is restored with the last query, without submitting it again
            // and without keeping focus.
            if (listVm.getSearchViewExpanded()) {
                searchItem.expandActionView();
                searchView.setQuery(listVm.getLastSearch(), false);
                searchView.clearFocus();
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit starts the same action mode as a long press on a folder.
        switch (item.getItemId()) {
            case R.id.edit:
                MyLog.d(TAG, "menu edit clicked");
                binding.folderList.startActionMode(this);
                return true;
            case R.id.newFolder:
                MyLog.d(TAG, "menu newFolder clicked");
                nav.newMailFolder();
                return true;
            case R.id.newMail:
                MyLog.d(TAG, "menu newMail clicked");
                nav.newMail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * lädt alle ordner
     */
    public void initData() {
        // Marking the fragment visible keeps onConfigurationChanged from loading again right after
        // an explicit load.
        if (!isVisible) {
            isVisible = true;
        }
        if (nav.getNavigationState() == NavigationState.MAILFOLDER) {
            setTitle();
        }
        // The cache is read for every logged-in account. The network request that follows covers
        // only the selected account.
        for (Account account : AccountDetails.Companion.getLoggedInAccounts()) {
            mvm.readFolderCache(account);
        }

        if (MailApp.isNetworkAvailable()) {
            readFoldersFromApi();
        }
    }

    /**
     * folderClicked Listener
     *
     * @param position
     */
    private void onFolderClicked(int position) {
        // The parent is looked up by its global name and may be null for top-level folders; only
        // the action-mode branch passes it on.
        FolderObject folder = mAdapter.getItem(position);
        FolderObject parent = mAdapter.getFolderByGlobalName(folder.getParent());
        // In move mode the listener gets the folder first, then the dialog is cancelled; any
        // exception from cancelling is swallowed.
        if (moveToFolder) { // folder selected for moving a mail
            if (folderSelectedListener != null) {
                folderSelectedListener.onFolderSelected(folder);
            }
            try {
                if (getDialog() != null) {
                    getDialog().cancel();
                }
            }
            catch (Exception ignored) {
            }
        }
        else if (isInActionMode) { // open subfolder from actionbar edit mode
            // In edit mode only user folders react. The action mode is finished first, which runs
            // onDestroyActionMode, and then the subfolder screen opens.
            if (folder.isUserFolder()) {
                if (mMode != null)
                    mMode.finish();
                nav.showMailSubFolder(folder, parent);
            }
        }
        else {  // normal usage, open folder content
            // In normal use the search is closed and the menu dropped before navigating, and
            // navigation happens only with a selected account.
            closeSearch();
            setHasOptionsMenu(false);
            listVm.exitSearch();
            if (AccountDetails.getSelectedAccount() != null) {
                nav.gotoMailFragment(folder);
            }
        }
    }

    /**
     * Lade alle Ordner vom API
     */
    public void readFoldersFromApi() {
        // In list mode the spinner always starts; in dialog mode only while the list is still
        // empty.
        if (mAdapter.isEmpty() || getDialog() == null) {
            binding.swipeFolderListRefresh.setRefreshing(true);
        }

        // The folders come back through the mvm.getShowFolders observer into showFolders, which
        // stops the spinner.
        mvm.requestMailFolders(AccountDetails.getSelectedAccount());
    }

    /**
     * aktualisiert die Liste von Ordner für die Anzeige.
     */
    private void showFolders(List<FolderObject> folders) {
        // The observed list is copied so removing excluded folders leaves the source untouched. If
        // excludeFolders holds the global names of 2 of 5 folders, the adapter gets the other 3.
        List<FolderObject> folderList = new ArrayList<>(folders);
        Iterator<FolderObject> iter = folderList.iterator();
        while (iter.hasNext()) {
            FolderObject folder = iter.next();
            // Remove excluded folders
            if (excludeFolders.contains(folder.getGlobalName())) {
                iter.remove();
            }
        }
        mAdapter.setFolders(folderList, greyFolders);
        binding.swipeFolderListRefresh.setRefreshing(false);
    }


    /**
     * aktualisiert die Zeile mit Datum und Zeit.
     */
    final void updateTime(long updateTime) {
        // With no activity attached nothing is updated and refreshDate keeps its old text.
        if(getLifecycleActivity() == null)
            return;

        // -1 marks an unknown update time. Otherwise the date and time are formatted in medium
        // style and inserted into the refresh_date string.
        if (updateTime != -1) {
            Date date = new Date(updateTime);
            refreshDate = MailApp.get(R.string.refresh_date, SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(date), SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM).format(date));
        }
        else {
            refreshDate = MailApp.get(R.string.refresh_date_unknown);
        }

        binding.tvDate.setText(refreshDate);
    }


    public void setFolderSelectedListener(MailFolderSelectionListener folderSelectedListener) {
        this.folderSelectedListener = folderSelectedListener;
    }

    /**
     * Listener für das Löschen des Order
     */
    interface FolderDeleteListener {
        void onDeleteFolder(FolderObject folder);
    }

    private void deleteFolder(final FolderObject folder) {
        // Without a selected account or its mail hash nothing is deleted and no progress dialog
        // appears.
        if (AccountDetails.getSelectedAccount() == null || TextUtils.isEmpty(AccountDetails.getSelectedAccount().getMailMd5())) {
            return;
        }

        // The progress dialog cannot be cancelled by the user; both request callbacks dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(getLifecycleActivity());
        progressDialog.setMessage(MailApp.get(R.string.folder_delete_progress));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The token refresh runs first. Its callback reads the selected account again and sends
        // that account's current tokens, or null tokens when no account is selected.
        NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, refreshedAccount -> {
            Account account = AccountDetails.getSelectedAccount();
            TokenBundle token = account != null ? account.getTokens() : null;
            ApiRequest apiRequest = new ApiRequest(Constants.FOLDER_REMOVE, account, token);
            apiRequest.addParameter(API_PARAM_FOLDER_NAME, folder.getGlobalName());
            apiRequest.executeRequest(new ApiRequest.IApiResponse() {
                @Override
                public void onRequestSuccessful(JSONObject result) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // A folder with an empty parent is removed as a global folder from the
                    // navigation. A subfolder is removed under its parent only when the adapter
                    // still knows that parent, and the adapter drops the folder either way.
                    if (TextUtils.isEmpty(folder.getParent())) {
                        nav.navigationAdapter.removeGlobalFolder(folder);
                    }
                    else {
                        FolderObject parentFolder = mAdapter.getFolderByGlobalName(folder.getParent());
                        if (parentFolder != null) {
                            nav.navigationAdapter.removeSubFolder(parentFolder, folder);
                        }
                    }
                    mAdapter.deleteFolder(folder);
                }

                @Override
                public void onRequestError(int errorStatus, String errorMessage) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On failure the folder stays in the list and the server's message is shown.
                    Toast.makeText(getLifecycleActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
            // The callback is a Kotlin function returning Unit, so Unit.INSTANCE must be returned.
            return Unit.INSTANCE;
        });

    }

    /**
     * ActionMode für das Bearbeiten von Ordner wird gestartet.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, final Menu menu) {
        // Called when action mode starts from the menu, a long press or a restored state; binding
        // and adapter are checked because they may not exist yet.
        mMode = mode;
        isInActionMode = true;
        if (binding != null) {
            if (binding.folderList != null) {
                binding.folderList.setClickable(false);
            }

            if (binding.swipeFolderListRefresh != null) {
                binding.swipeFolderListRefresh.setClickable(false);
                binding.swipeFolderListRefresh.setEnabled(false);
            }
            if (mAdapter != null) {
                mAdapter.setEditing(true);
                mAdapter.notifyDataSetChanged();
            }
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.mail_folder_actionmode, menu);
        }
        return true;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the action menu was not changed.
        return false;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // This action item hands over to nav.editMailFolder and ends the mode; every other item is
        // left unhandled.
        if (item.getItemId() == R.id.newFolder) {
            nav.editMailFolder();
            mode.finish();
            return true;
        }
        return false;
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes onCreateActionMode: editing off, list redrawn, clicks and pull-to-refresh enabled
        // again.
        isInActionMode = false;
        mMode = null;
        mAdapter.setEditing(false);
        mAdapter.notifyDataSetChanged();
        binding.folderList.setClickable(true);
        binding.swipeFolderListRefresh.setClickable(true);
        binding.swipeFolderListRefresh.setEnabled(true);

    }

    /**
     * Inteface zum Verschieben einer Mail in einem anderen Ordner.
     */
    public interface MailFolderSelectionListener {
        void onFolderSelected(FolderObject folder);
    }

    /**
     * Setzt das Theme für den Hintergrund.
     */
    private void setBackground(String theme) {
        // The background image, date text color and separator color are resolved from attributes
        // of the chosen theme, and the adapter gets the same theme.
        binding.background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(requireActivity(), ThemeManager.getStyle(theme));
        binding.background.setImageResource(ThemeManager.getDrawableRessource(contextWrapper.getTheme(), R.attr.colorworld_background));
        binding.tvDate.setTextColor(ThemeManager.getColor(contextWrapper.getTheme(), R.attr.textColor));
        binding.refreshSeperator.setBackgroundColor(ThemeManager.getColor(contextWrapper.getTheme(), R.attr.separatorColor));
        mAdapter.setTheme(contextWrapper.getTheme());
    }

}
