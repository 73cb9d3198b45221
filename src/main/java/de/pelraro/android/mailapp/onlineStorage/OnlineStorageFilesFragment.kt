/*
 * Lists the files of one online storage folder, filling the list first from a local cache and then
 * from the server, and lets the user select files to delete, move, mail, share as links or fax. It
 * also uploads a file picked through FileChooseDialog after a rename dialog, and in dialog mode a
 * tap picks a file instead of opening it. The adapter's myCheckedIds set is the shared selection:
 * the action mode, the swipe buttons and the delete, move and send paths all read or change it.
 * Every server call first goes through NetworkHelper.refreshTokenIfNeeded and then an ApiRequest,
 * and its listener checks that the activity is not finishing before it posts UI updates to the
 * main thread. The adapter is built in onCreate, before onCreateView attaches it to the list, and
 * pending requests are held in fields so onDestroyView can cancel them.
 */
package de.pelraro.android.mailapp.onlineStorage

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.daimajia.swipe.util.Attributes
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.Compressing
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.api.ProgressListener
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.FileHelper
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeDialogFragment
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.cache.onlineStorage.OnlineStorageFileCache
import de.pelraro.android.mailapp.databinding.OnlinestorageRenameDialogBinding
import de.pelraro.android.mailapp.interfaces.StorageItemClickListener
import de.pelraro.android.mailapp.mail.Attachment
import de.pelraro.android.mailapp.navigation.NavigationState
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageFolderFragment.OnlineStorageFolderSelectionListener
import de.pelraro.android.mailapp.settings.ThemeManager
import de.pelraro.android.mailapp.utilities.FileChooseDialog
import de.pelraro.android.mailapp.utilities.FileUtils
import okhttp3.RequestBody.Companion.asRequestBody
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.Locale
import kotlin.math.pow

/**
 * Fragment showing the files of an OnlineStorage folder.
 */
class OnlineStorageFilesFragment : MailDeDialogFragment<ViewBinding>() {
    /**
     * Title for dialog mode, set only by newDialogInstance or restored from saved state; onResume
     * applies it to the dialog window.
     */
    private var dialogTitle: String? = null
    /**
     * The latest list request, kept so that onDestroyView can cancel it.
     */
    private var fileRequest: ApiRequest? = null
    /**
     * Text shown in tvDate. It is saved with the state so a recreated fragment can show it again
     * without fetching.
     */
    private var refreshDate: String = ""
    /**
     * Folder whose files are shown. It comes from the arguments or the saved state, and most
     * methods dereference it with !!, so it must be set before the view is built.
     */
    internal var folderObject: StorageFolderObject? = null
    private lateinit var renameDialog: AlertDialog
    internal var shareProgressDialog: ProgressDialog? = null
    /**
     * File waiting for the rename dialog to confirm the upload; cancelling the dialog or starting
     * the upload sets it back to null.
     */
    private var uploadFile: File? = null
    private var deleteRequest: ApiRequest? = null
    private var moveRequest: ApiRequest? = null
    private var shareRequest: ApiRequest? = null
    /**
     * Mirrors the pull-to-refresh spinner. It is saved so that initData on a recreated fragment
     * fetches again when a refresh was still running.
     */
    private var isRefreshing: Boolean = false
    /**
     * True only for instances made by newDialogInstance; it turns a tap on a file into picking
     * that file.
     */
    private var pickFile: Boolean = false

    // GUI Elements
    private lateinit var rootView: View
    private lateinit var layoutNoFiles: LinearLayout
    private lateinit var background: ImageView
    private var storageList: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var tvDate: TextView
    private lateinit var noFilesFound: TextView
    private lateinit var refreshSeparator: View

    /**
     * Built in onCreate; its myCheckedIds set holds the ids of the selected files for every
     * multi-file action.
     */
    internal lateinit var mAdapter: OnlineStorageFilesAdapter
    /**
     * File type passed to the adapter with the data; while it is null, showFiles leaves the
     * adapter's data unchanged.
     */
    private var mFileType: FileChooseDialog.ChooseFileType? = null

    private var isInActionMode: Boolean = false
    private var mActionMode: ActionMode? = null

    /**
     * Selection mode: creating it locks the list and refresh gesture and puts the adapter into
     * editing, and destroying it undoes all of that and clears the selection.
     */
    private val mActionModeCallback = object : ActionMode.Callback {
        // Runs when startActionMode is called, also from onCreate when a saved action mode is
        // restored.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            isInActionMode = true
            mActionMode = mode

            storageList?.isClickable = false
            swipeRefreshLayout?.isClickable = false
            swipeRefreshLayout?.isEnabled = false
            mAdapter.setEditing(true)
            mAdapter.notifyDataSetChanged()

            val inflater = mode.menuInflater
            inflater.inflate(R.menu.online_storage_files_actionmode, menu)
            return true
        }

        // Every action button first checks whether the account has OnlineStorage among its
        // disabled features; the selected account and its me field are assumed to be present.
        @SuppressLint("CheckResult")
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (AccountDetails.getSelectedAccount()!!.me!!.disabledFeatures.contains("OnlineStorage")) {
                openDisabledFeaturesDialog()
            } else {
                when (item.itemId) {
                    R.id.menu_btn_delete_file -> {
                        // An empty list or an empty selection makes the button do nothing, but the
                        // click still counts as handled.
                        if (mAdapter.getItemCount() == 0) return true
                        if (mAdapter.myCheckedIds.isEmpty()) return true

                        if (MailApp.isNetworkAvailable()) {
                            // In the trash, deleteFiles removes files for good with the delete
                            // endpoint, so only there a confirmation comes first; elsewhere the
                            // files are moved to the trash.
                            if (folderObject!!.isTrashFolder()) {
                                showDeleteConfirmDialog()
                            } else {
                                deleteFiles()
                            }
                        } else {
                            MailApp.showNoConnectionDialog(lifecycleActivity)
                        }
                        return true
                    }
                    R.id.menu_btn_move_file -> {
                        if (mAdapter.getItemCount() == 0) return true
                        if (mAdapter.myCheckedIds.isEmpty()) return true

                        if (MailApp.isNetworkAvailable()) {
                            moveFiles()
                        } else {
                            MailApp.showNoConnectionDialog(lifecycleActivity)
                        }
                        return true
                    }
                    // No network check here, because mailing works from local data and the link
                    // path checks the network itself.
                    R.id.menu_btn_send_links -> {
                        if (mAdapter.getItemCount() == 0) return true
                        if (mAdapter.myCheckedIds.isEmpty()) return true

                        sendFiles()
                        return true
                    }
                }
            }
            return true
        }

        // Clearing myCheckedIds here is why deleteFiles and moveFiles work on a copy of the
        // selection.
        override fun onDestroyActionMode(mode: ActionMode) {
            isInActionMode = false
            mActionMode = null

            mAdapter.setEditing(false)
            mAdapter.myCheckedIds.clear()
            storageList!!.isClickable = true
            swipeRefreshLayout!!.isClickable = true
            swipeRefreshLayout!!.isEnabled = true
            mAdapter.notifyDataSetChanged()
        }

        // Returning false means the menu inflated in onCreateActionMode is never changed
        // afterwards.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The casts assume that these keys were written by onSaveInstanceState of an earlier
        // instance.
        if (savedInstanceState != null) {
            mFileType = savedInstanceState.getSerializable(PARAM_FILETYPE) as FileChooseDialog.ChooseFileType
            folderObject = savedInstanceState.getSerializable(ARG_FILES) as StorageFolderObject
            isRefreshing = savedInstanceState.getBoolean(PARAM_IS_REFRESHING, false)
            refreshDate = savedInstanceState.getString(PARAM_REFRESH_DATE, "")
            pickFile = savedInstanceState.getBoolean(PARAM_DIALOG_PICK_FILE, false)
        }

        // A context with the current theme, so the adapter draws its rows with that theme.
        val context = ContextThemeWrapper(
            requireActivity(),
            ThemeManager.getStyle(getMvm().currentTheme.value)
        )

        // The four listeners handle tap, long press, the swipe move button and the swipe delete
        // button of a row.
        mAdapter = OnlineStorageFilesAdapter(requireActivity(), context.theme,
            StorageItemClickListener { onStorageItemClicked(it) },
            StorageItemClickListener { onStorageItemLongClicked(it) },
            StorageItemClickListener { onSwipeMoveClicked(it) },
            StorageItemClickListener { onSwipeDeleteClicked(it) }
        )
        // Single mode of the swipe library lets only one row be swiped open at a time.
        mAdapter.setMode(Attributes.Mode.Single)

        // The action mode is restarted before the checked ids are put back, because
        // onCreateActionMode only changes the editing flags and does not touch the selection.
        if (savedInstanceState != null) {
            isInActionMode = savedInstanceState.getBoolean(PARAM_ACTIONMODE, false)
            if (isInActionMode) {
                requireActivity().startActionMode(mActionModeCallback)
            }
            // onSaveInstanceState always writes this list, so it is present whenever a saved state
            // exists.
            val myChecked =
                savedInstanceState.getStringArrayList(PARAM_SELECTEDITEMS) as java.util.ArrayList<String>
            mAdapter.myCheckedIds = HashSet(myChecked)
        }

        // This runs after the restore, so whenever arguments are set the folder from the arguments
        // replaces the saved one.
        if (arguments != null) {
            folderObject = requireArguments().getSerializable(ARG_FILES) as StorageFolderObject
        }

        setHasOptionsMenu(true)
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order matters: initComponents finds the views that initActions and initData use, and
        // initData fills the list that initComponents attached.
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.fragment_online_storage_files, container, false)

        initComponents()
        initActions()
        initData(savedInstanceState)

        if (savedInstanceState != null) {
            // The dialog title is only restored when the fragment is shown as a dialog.
            if (dialog != null) {
                dialogTitle = savedInstanceState.getString(PARAM_DIALOG_TITLE)
            }
            // After recreation the folder chooser opened by moveFiles is found again by its tag
            // and gets this instance's listener, so a folder chosen later reaches the new
            // fragment.
            val fm = requireActivity().supportFragmentManager
            val onlineStorageFolderDialogFragment =
                fm.findFragmentByTag("YourDialog") as OnlineStorageFolderFragment?
            onlineStorageFolderDialogFragment?.setFolderSelectedListener(moveListener)
        }

        // The background and text colours follow every theme change while the view exists.
        mvm.currentTheme.observe(viewLifecycleOwner, { themeName: String -> setBackground(themeName) })
        return rootView
    }

    /**
     * Cancels every request that may still be running, because their results would update views
     * that are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fileRequest?.cancel()
        deleteRequest?.cancel()
        moveRequest?.cancel()
        shareRequest?.cancel()
    }

    private fun initComponents() {
        background = rootView.findViewById(R.id.background)
        storageList = rootView.findViewById(R.id.storage_list)
        // mAdapter already exists here because onCreate runs before onCreateView.
        storageList!!.adapter = mAdapter

        layoutNoFiles = rootView.findViewById(R.id.layout_noFiles)
        tvDate = rootView.findViewById(R.id.tv_date)

        // The spinner cycles through the checkbox colour and white.
        val progressColor = ContextCompat.getColor(requireActivity(), R.color.checkbox_background)

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_folder_list_refresh)
        swipeRefreshLayout!!.setColorSchemeColors(
            progressColor,
            Color.WHITE,
            progressColor,
            Color.WHITE
        )

        // Check if actionmode was enabled before the view gets destroyed
        if (isInActionMode) {
            storageList!!.isClickable = false
            swipeRefreshLayout!!.isClickable = false
            swipeRefreshLayout!!.isEnabled = false
            mAdapter.setEditing(true)
            mAdapter.notifyDataSetChanged()
        }

        noFilesFound = rootView.findViewById(R.id.no_files_found)
        refreshSeparator = rootView.findViewById(R.id.refreshSeperator)
    }

    private fun initActions() {
        // Without a network the spinner is stopped at once instead of starting a request.
        swipeRefreshLayout!!.setOnRefreshListener {
            if (!MailApp.isNetworkAvailable()) {
                swipeRefreshLayout!!.isRefreshing = false
                isRefreshing = false
            } else {
                readFilesFromApi()
            }
        }

        // Called by the folder chooser. A trash target is routed to deleteFiles, so the move to
        // trash also updates the trash cache and uses the delete texts.
        moveListener = OnlineStorageFolderSelectionListener { selectedFolder ->
            if (MailApp.isNetworkAvailable()) {
                if (selectedFolder.isTrashFolder()) {
                    deleteFiles()
                } else {
                    moveFiles(selectedFolder)
                }
            } else {
                MailApp.showNoConnectionDialog(lifecycleActivity)
            }
        }

    }

    /**
     * In selection mode a tap toggles the file's check mark; otherwise it opens or picks the file.
     */
    private fun onStorageItemClicked(clickedFileObject: StorageFileObject) {
        if (isInActionMode) {
            val fileId: String = clickedFileObject.id
            // True when the id is not yet checked, so the tap flips the current state.
            val newItemCheckState: Boolean = mAdapter.myCheckedIds.contains(fileId) != true
            mAdapter.setItemChecked(fileId, newItemCheckState)
        } else {
            itemClicked(clickedFileObject)
        }
    }

    /**
     * A long press starts selection mode with the pressed file checked; while selection mode is
     * already on, it does nothing.
     */
    private fun onStorageItemLongClicked(clickedFileObject: StorageFileObject) {
        if (!isInActionMode) {
            requireActivity().startActionMode(mActionModeCallback)
            val fileId: String = clickedFileObject.id
            val newItemCheckState: Boolean = mAdapter.myCheckedIds.contains(fileId) != true
            mAdapter.setItemChecked(fileId, newItemCheckState)
        }
    }

    /**
     * Cached files are shown first. A restored fragment that was not refreshing only puts back its
     * date text; in every other case the list is fetched when a network is there.
     */
    private fun initData(savedInstanceState: Bundle?) {
        readCache()

        if (savedInstanceState != null && !isRefreshing) {
            tvDate.text = refreshDate
        } else {
            if (MailApp.isNetworkAvailable()) {
                readFilesFromApi()
            }
        }
    }

    /**
     * The swiped file is added to the current selection, so the chooser moves it together with any
     * files already checked.
     */
    private fun onSwipeMoveClicked(movedFileObject: StorageFileObject) {
        if (AccountDetails.getSelectedAccount()!!.me!!.disabledFeatures.contains("OnlineStorage")) {
            openDisabledFeaturesDialog()
        } else {
            if (MailApp.isNetworkAvailable()) {
                val fileId: String = movedFileObject.id
                mAdapter.setItemChecked(fileId, true)
                moveFiles()
            } else {
                MailApp.showNoConnectionDialog(lifecycleActivity)
            }
        }
    }

    /**
     * The swiped file is checked, then the same confirm or delete path as the action button runs
     * on the whole selection.
     */
    private fun onSwipeDeleteClicked(deletedFileObject: StorageFileObject) {
        if (AccountDetails.getSelectedAccount()!!.me!!.disabledFeatures.contains("OnlineStorage")) {
            openDisabledFeaturesDialog()
        } else {
            if (MailApp.isNetworkAvailable()) {
                val fileId: String = deletedFileObject.id
                mAdapter.setItemChecked(fileId, true)

                if (folderObject!!.isTrashFolder()) {
                    showDeleteConfirmDialog()
                } else {
                    deleteFiles()
                }
            } else {
                MailApp.showNoConnectionDialog(lifecycleActivity)
            }
        }
    }

    /**
     * In pick mode the file is handed over through the view model, and the back stack is popped up
     * to and including the entry named "pickFileFolderDialogFragment".
     */
    private fun itemClicked(clickedFileObject: StorageFileObject?) {
        if (pickFile) {
            mvm.pickStorageFile.value = clickedFileObject
            val fm = requireActivity().supportFragmentManager
            fm.popBackStackImmediate("pickFileFolderDialogFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)

        } else {
            @Suppress("DEPRECATION")
            if (lifecycleActivity != null) {
                if (AccountDetails.getSelectedAccount()!!.me!!.disabledFeatures.contains("OnlineStorage")) {
                    openDisabledFeaturesDialog()
                } else {
                    // Outside pick mode a tap opens the details screen of the file in this folder.
                    nav.onlineStorageMeta(folderObject, clickedFileObject!!)
                }
            }
        }
    }

    /**
     * Always stops the spinner. When offline it returns before the empty view is changed, so that
     * view keeps its earlier visibility. An empty list also ends selection mode.
     */
    @UiThread
    internal fun checkFileCount() {
        swipeRefreshLayout!!.isRefreshing = false
        isRefreshing = false
        if (!MailApp.isNetworkAvailable()) {
            return
        }
        if (mAdapter.getItemCount() != 0) {
            layoutNoFiles.visibility = View.GONE
        } else {
            layoutNoFiles.visibility = View.VISIBLE
            if (isInActionMode) {
                requireNotNull(mActionMode).finish()
            }
        }
    }

    /**
     * As a dialog the window takes 90% of the width and 75% of the height; on a 1080 x 1920
     * display that gives 972 x 1440. The date line and pull-to-refresh are hidden there.
     */
    override fun onResume() {
        super.onResume()
        if (dialog != null) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display!!.getSize(size)
            val width = (size.x * 0.9).toInt()
            val height = (size.y * 0.75).toInt()
            if (requireDialog().window != null) {
                requireDialog().window!!.setLayout(width, height)
            }
            requireDialog().setTitle(dialogTitle)
            requireDialog().setCanceledOnTouchOutside(false)
            tvDate.visibility = View.GONE
            swipeRefreshLayout!!.isEnabled = false
        } else {
            // Outside dialog mode the fragment sets up the main screen, shows the ad container and
            // uses the folder name as its title.
            tvDate.visibility = View.VISIBLE
            swipeRefreshLayout!!.isEnabled = true
            nav.forceMainContainer()
            nav.showAdContainer()
            nav.setTitle(folderObject!!.getName())
            nav.setCurrentMailTitleVisible()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.online_storage_files, menu)

        // The menu items are addressed by position: the one at index 1 shows only for user
        // folders, and the one at index 0 is hidden in the trash.
        menu.getItem(1).isVisible = folderObject!!.isUserFolder()

        if (folderObject!!.isTrashFolder()) {
            menu.getItem(0).isVisible = false
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The disabled-feature check comes before any menu action, and the click counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (AccountDetails.getSelectedAccount()!!.me!!.disabledFeatures.contains("OnlineStorage")) {
            openDisabledFeaturesDialog()
            return true
        } else {
            when (item.itemId) {
                R.id.menu_btn_add_storage_subfolder -> {
                    MyLog.d(TAG, "menu menu_btn_add_storage_subfolder clicked")
                    nav.addStorageSubFolder(folderObject)
                    // Adding a subfolder returns the default result instead of true.
                    return super.onOptionsItemSelected(item)
                }
                R.id.menu_btn_storage_edit_files -> {
                    MyLog.d(TAG, "menu menu_btn_storage_edit_files clicked")
                    requireActivity().startActionMode(mActionModeCallback)
                    return true
                }
                R.id.menu_btn_storage_upload_file -> {
                    MyLog.d(TAG, "menu menu_btn_storage_upload_file clicked")
                    if (MailApp.isNetworkAvailable()) {
                        // The chosen file comes back in onActivityResult, or first in
                        // onRequestPermissionsResult when a permission has to be asked for.
                        FileChooseDialog.show(
                            this,
                            MailApp.get(R.string.upload_file_dialog_title),
                            FileChooseDialog.ChooseFileType.ALL_FILES,
                            false,
                            true,
                            false,
                            getNav(),
                        )
                    } else {
                        MailApp.showNoConnectionDialog(lifecycleActivity)
                    }
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Saves the selection, the mode flags, the folder, the refresh state, the date text and the
     * dialog title under the keys that onCreate and onCreateView read.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(PARAM_ACTIONMODE, isInActionMode)
        val myChecked = mAdapter.myCheckedIds
        outState.putStringArrayList(
            PARAM_SELECTEDITEMS,
            java.util.ArrayList(myChecked)
        )
        outState.putSerializable(PARAM_FILETYPE, mFileType)
        outState.putSerializable(ARG_FILES, folderObject)
        outState.putBoolean(PARAM_IS_REFRESHING, isRefreshing)
        outState.putBoolean(PARAM_DIALOG_PICK_FILE, pickFile)
        outState.putString(PARAM_REFRESH_DATE, refreshDate)
        outState.putString(PARAM_DIALOG_TITLE, dialogTitle)
        // The target fragment link is cleared after saving.
        if (targetFragment != null) {
            setTargetFragment(null, -1)
        }
    }

    /**
     * Shows the notice for a disabled feature. The button that opens the billing screen is added
     * only when R.bool.mail_de or R.bool.acdc is true.
     */
    private fun openDisabledFeaturesDialog() {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(lifecycleActivity)
        alertDialogBuilder.setMessage(MailApp.get(R.string.online_storage_only_premium))
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setNegativeButton(MailApp.get(R.string.buy_premium_dialog_button_back), null)

        val isMailDe = resources.getBoolean(R.bool.mail_de)
        val isAcdc = resources.getBoolean(R.bool.acdc)
        if (isMailDe || isAcdc) {
            alertDialogBuilder.setPositiveButton(
                MailApp.get(R.string.buy_premium_dialog_title)
            ) { _, _ -> nav.navigate(NavigationState.BILLING) }
        }
        alertDialogBuilder.create().show()
    }

    /**
     * A timestamp of -1 means that the cache holds no time, and the date line is then left as it
     * is.
     */
    private fun readCache() {
        showFiles(OnlineStorageFileCache.read(folderObject))
        val timeStamp = OnlineStorageFileCache.getTimeStamp(folderObject)
        if (timeStamp != -1L) {
            updateTime(timeStamp)
        }
    }

    /**
     * The spinner starts when the list is empty or the fragment is not a dialog, so a dialog that
     * already shows cached files refreshes without it.
     */
    @UiThread
    internal fun readFilesFromApi() {
        layoutNoFiles.visibility = View.GONE
        if ((mAdapter.getItemCount() == 0) || (dialog == null)) {
            // The spinner and the flag are both set inside the posted block, so they change
            // together on the view's queue.
            swipeRefreshLayout!!.post {
                swipeRefreshLayout!!.isRefreshing = true
                isRefreshing = true
            }
        }
        val listener: ApiResultListener = object : ApiResultListener {
            override fun onResult(output: JsonElement?) {
                // if lifecycle is currently destroying do not continue with a response/refresh
                if (lifecycleActivity?.isFinishing != false) {
                    return
                }
                lifecycleActivity?.runOnUiThread {
                    swipeRefreshLayout!!.isRefreshing = false
                    isRefreshing = false
                    // A response writes the new list to the cache through createCacheFile; a null
                    // response shows an empty list.
                    if (output != null) {
                        updateTime(System.currentTimeMillis())
                        showFiles(createCacheFile(output))
                    } else {
                        showFiles(ArrayList())
                    }
                }
            }

            // On error only the spinner stops; the files already shown stay.
            override fun onError(e: Throwable) {
                // if lifecycle is currently destroying do not continue with a response/refresh
                if (lifecycleActivity?.isFinishing != false) {
                    return
                }
                lifecycleActivity?.runOnUiThread {
                    swipeRefreshLayout!!.isRefreshing = false
                    isRefreshing = false
                }
            }
        }
        val account = AccountDetails.getSelectedAccount()!!
        NetworkHelper.refreshTokenIfNeeded(account.email) {
            val curAccount = AccountDetails.getSelectedAccount()
            val tokens = curAccount?.tokens
            // Every folder that is not the trash, and a user folder in any case, is listed with
            // the list-all endpoint and its global name; the trash uses its own endpoint without a
            // folder parameter.
            if (folderObject!!.isUserFolder() || !folderObject!!.isTrashFolder()) {
                fileRequest = ApiRequest(Constants.ONLINESTORAGE_FILES_LIST_ALL,curAccount, tokens)
                fileRequest!!.addParameter("folder", folderObject!!.getGlobalName())
                fileRequest!!.executeRequest(listener)
            } else {
                fileRequest = ApiRequest(Constants.ONLINESTORAGE_FILES_LIST_TRASH,curAccount, tokens)
                fileRequest!!.executeRequest(listener)
            }
        }
    }

    /**
     * Formats the time with the default locale's medium date and time styles and fills them into
     * the refresh_date string.
     */
    internal fun updateTime(time: Long) {
        val date = Date(time)
        val shortDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(date)
        val shortTime = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM).format(date)
        refreshDate = MailApp.get(R.string.refresh_date, shortDate, shortTime)
        tvDate.text = refreshDate
    }

    /**
     * checkFileCount afterwards stops the spinner and sets the empty view.
     */
    private fun showFiles(storageFiles: List<StorageFileObject>) {
        mFileType?.let { mAdapter.setData(storageFiles, it) }
        checkFileCount()
    }

    /**
     * The plural texts are used for more than one checked file. Only "yes" deletes; "no" keeps the
     * selection.
     */
    private fun showDeleteConfirmDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder: AlertDialog.Builder = AlertDialog.Builder(lifecycleActivity)

        // 2. Chain together various setter methods to set the dialog characteristics
        if (mAdapter.myCheckedIds.size > 1) {
            builder.setTitle(MailApp.get(R.string.delete_files_dialog_title))
            builder.setMessage(MailApp.get(R.string.delete_files_dialog_message))
        } else {
            builder.setTitle(MailApp.get(R.string.delete_file))
            builder.setMessage(MailApp.get(R.string.delete_file_dialog_message))
        }
        builder.setCancelable(false)

        builder.setPositiveButton(MailApp.get(R.string.yes)) { _, _ ->
            deleteFiles()
        }

        builder.setNegativeButton(MailApp.get(R.string.no), null)

        builder.create().show()
    }

    /**
     * Moves the checked files to the trash, or deletes them for good when the shown folder is the
     * trash, then updates both caches from the ids the server reports as done.
     */
    private fun deleteFiles() {
        // A local progress dialog that only this request's listener closes.
        val dialog: ProgressDialog = ProgressDialog(lifecycleActivity)
        if (mAdapter.myCheckedIds.size > 1) {
            dialog.setMessage(MailApp.get(R.string.delete_files_progress))
        } else {
            dialog.setMessage(MailApp.get(R.string.delete_file_progress))
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // A copy: leaving the selection mode while the request runs clears the live set.
        val idList: Set<String> = HashSet(mAdapter.myCheckedIds)
        // The ids are sent as one comma list; {"a","b"} becomes "a,b" in the set's iteration
        // order.
        val ids: String = TextUtils.join(",", idList)
        val onlineStorageListener: ApiResultListener = object : ApiResultListener {
            override fun onResult(output: JsonElement?) {
                // if lifecycle is currently destroying do not continue with a response/refresh
                if (lifecycleActivity?.isFinishing != false) {
                    return
                }
                lifecycleActivity?.runOnUiThread {
                    try {
                        dialog.cancel()
                    } catch (e: Exception) {
                    }

                    val successfulDeleteFileIds: List<String>
                    // Without "successfulIds" nothing local changes and only the unknown error
                    // toast shows.
                    if (JsonHelper.has(output, "successfulIds")) {
                        successfulDeleteFileIds = Compressing.decompressUniqueIds(JsonHelper.getArray(output, "successfulIds"))

                        // TODO: howw to expect there could be only a couple of ID's because of an error?
                        if (successfulDeleteFileIds.size != idList.size) {
                            if (idList.size > 1) {
                                MailApp.showToast(R.string.delete_files_error)
                            } else {
                                // Got json but did get no successful delete or got less ID's than expected i.e. partially success
                                MailApp.showToast(R.string.delete_file_error)
                            }
                        } else {
                            if (idList.size > 1) {
                                MailApp.showToast(R.string.delete_files_success)
                            } else {
                                MailApp.showToast(R.string.delete_file_success)
                            }
                        }

                        // Both caches are read afresh, changed in memory and written back below.
                        val filesCache: MutableList<StorageFileObject> = OnlineStorageFileCache.read(folderObject)
                        val trashCache: MutableList<StorageFileObject> = OnlineStorageFileCache.read(StorageFolderObject.trash)

                        // Each reported file that is found in the folder cache is also added to
                        // the trash cache, so the trash list shows it before its next fetch.
                        for (id in successfulDeleteFileIds) {
                            // Add file to Trash
                            for (file in filesCache) {
                                if (file.getId() == id) {
                                    trashCache.add(file)
                                    break
                                }
                            }
                        }

                        // This second pass runs after all trash copies are made; it removes each
                        // reported id from the adapter and from the folder cache.
                        for (id in successfulDeleteFileIds) {
                            // Remove file from Online Storage
                            mAdapter.removeFile(id)

                            // Remove file locally and from Cache as well
                            val fileIt: MutableIterator<StorageFileObject> = filesCache.iterator()
                            while (fileIt.hasNext()) {
                                if (fileIt.next().getId() == id) {
                                    fileIt.remove()
                                    break
                                }
                            }
                        }

                        updateTime(System.currentTimeMillis())

                        // Write the modified data back to the cache
                        OnlineStorageFileCache.write(folderObject, filesCache)
                        OnlineStorageFileCache.write(StorageFolderObject.trash, trashCache)

                        mAdapter.notifyDataSetChanged()
                    } else {
                        // Got no json, do show unknown delete error message
                        MailApp.showToast(R.string.delete_files_unknown_error)
                    }
                    // Runs whether or not ids came back, so an empty list ends selection mode.
                    checkFileCount()
                }
            }

            // On failure the progress dialog closes, an error toast shows, and the list and caches
            // stay unchanged.
            override fun onError(e: Throwable) {
                // if lifecycle is currently destroying do not continue with a response/refresh
                if (lifecycleActivity?.isFinishing != false) {
                    return
                }
                lifecycleActivity?.runOnUiThread {
                    try {
                        dialog.cancel()
                    } catch (exception: Exception) {
                    }
                    MailApp.showToast(R.string.delete_files_unknown_error)
                    checkFileCount()
                }
            }
        }
        val account = AccountDetails.getSelectedAccount()!!
        NetworkHelper.refreshTokenIfNeeded(account.email) {
            val curAccount = AccountDetails.getSelectedAccount()
            val tokens = curAccount?.tokens
            // In the trash the delete endpoint removes the files; elsewhere the move endpoint
            // sends them to the folder named by StorageFolderObject.TRASH.
            deleteRequest = if (folderObject!!.isTrashFolder()) {
                ApiRequest(Constants.ONLINESTORAGE_FILES_DELETE, curAccount, tokens)
            } else {
                val moveToTrashRequest = ApiRequest(Constants.ONLINESTORAGE_FILES_MOVE, curAccount, tokens)
                moveToTrashRequest.addParameter("targetFolder", StorageFolderObject.TRASH)

                moveToTrashRequest
            }
            // addParameter returns the request, so the ids and the call can be chained.
            deleteRequest!!.addParameter("ids", ids).executeRequest(onlineStorageListener)
        }
    }

    /**
     * Turns the "files" object into file objects, passing each entry's key and object to the
     * constructor. If "files" is present but not an object, an empty list is cached; if it is
     * absent, nothing is written and an empty list is returned.
     */
    private fun createCacheFile(output: JsonElement): MutableList<StorageFileObject> {
        val storageFiles: MutableList<StorageFileObject> = ArrayList()
        if (JsonHelper.has(output, "files")) {
            if (output.asJsonObject.get("files").isJsonObject) {
                val files = JsonHelper.getObject(output, "files")
                for ((key, value) in files.entrySet()) {
                    storageFiles.add(StorageFileObject(key, value.asJsonObject))
                }
            }

            OnlineStorageFileCache.write(folderObject, storageFiles)
        }
        return storageFiles
    }

    /**
     * Opens the folder chooser with moveListener; the tag is the one onCreateView uses to find the
     * chooser again after recreation.
     */
    private fun moveFiles() {
        val message = if (mAdapter.myCheckedIds.size > 1) {
            MailApp.get(R.string.move_files)
        } else {
            MailApp.get(R.string.move_file)
        }
        val folderDialog: OnlineStorageFolderFragment =
            OnlineStorageFolderFragment.newDialogInstance(moveListener, folderObject, message)
        folderDialog.show(requireActivity().supportFragmentManager, "YourDialog")
    }

    /**
     * Set in initActions, which runs before any move can start.
     */
    private var moveListener: OnlineStorageFolderSelectionListener? = null

    /**
     * Works on a copy of the selection, because the result listener needs the ids after selection
     * mode may have cleared the live set.
     */
    private fun moveFiles(targetFolderObject: StorageFolderObject?) {
        val idList: Set<String> = HashSet(mAdapter.myCheckedIds)

        val dialog: ProgressDialog = ProgressDialog(lifecycleActivity)
        if (idList.size > 1) {
            dialog.setMessage(MailApp.get(R.string.move_files_progress))
        } else {
            dialog.setMessage(MailApp.get(R.string.move_file_progress))
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        val ids: String = TextUtils.join(",", idList)
        val account = AccountDetails.getSelectedAccount()!!
        NetworkHelper.refreshTokenIfNeeded(account.email) {
            val curAccount = AccountDetails.getSelectedAccount()
            val tokens = curAccount?.tokens
            moveRequest = ApiRequest(Constants.ONLINESTORAGE_FILES_MOVE, curAccount, tokens)
            moveRequest!!.addParameter("ids", ids)
            // A null target fails here; moveListener always passes the chosen folder.
            moveRequest!!.addParameter("targetFolder", targetFolderObject!!.getGlobalName())
            moveRequest!!.executeRequest(MoveFilesResultListener(this@OnlineStorageFilesFragment, dialog, idList, targetFolderObject))
        }
    }

    /**
     * Offers the ways to send the checked files. The fax entries are offered only for exactly one
     * selected file that is still in the adapter and is either a PDF or an image file.
     */
    private fun sendFiles() {
        lifecycleActivity?.let {
            val builder = AlertDialog.Builder(it)
            if (mAdapter.myCheckedIds.size > 1) {
                builder.setTitle(MailApp.get(R.string.send_files))
            } else {
                builder.setTitle(MailApp.get(R.string.send_file))
            }
            val idList = ArrayList(mAdapter.myCheckedIds)
            // Reads index 0, so at least one file must be checked; the action button checks this
            // before calling.
            val firstFileType = mAdapter.getFileById(idList.get(0))?.getFiletype()
            val firstFileName: String = mAdapter.getFileById(idList.get(0))?.getFilename()?.lowercase(Locale.getDefault()) ?: ""
            // The name is lower-cased first, so "Scan.PDF" counts as a PDF. The image suffixes are
            // checked without a dot.
            val isPDF = firstFileName.endsWith(".pdf")
            val isJPGJPEG = (firstFileName.endsWith("jpg")) || (firstFileName.endsWith("jpeg"))
            val isGIF = firstFileName.endsWith("gif")
            val isPNG = firstFileName.endsWith("png")
            // Both must hold: the server type "image" and one of the GIF, JPEG or PNG suffixes.
            val isImage = (firstFileType == "image") && (isGIF || isJPGJPEG || isPNG)
            // The tapped index picks the action: 0 mails the files, 1 shares links and 2 faxes.
            fun sendItem(dialog: DialogInterface?, which: Int) {
                when (which) {
                    0 -> sendMail()
                    1 -> shareLink()
                    2 -> sendFax()
                }
            }
            if ((idList.size == 1) && (mAdapter.getFileById(idList.get(0)) != null) && (isImage || isPDF)) {
                builder.setItems(R.array.online_storage_send_fax) { dialog, which ->
                    sendItem(
                        dialog,
                        which
                    )
                }
            } else {
                builder.setItems(R.array.online_storage_send) { dialog, which ->
                    sendItem(
                        dialog,
                        which
                    )
                }
            }
            builder.create().show()
        }
    }

    /**
     * The files are collected before selection mode ends, because ending it clears myCheckedIds.
     */
    private fun sendMail() {
        val activity = lifecycleActivity as MainActivity?
        if (activity != null) {
            val fileObjects: MutableList<StorageFileObject> = ArrayList()
            // Ids that the adapter no longer knows are skipped.
            for (i in mAdapter.myCheckedIds) {
                if (mAdapter.getFileById(i) != null) {
                    mAdapter.getFileById(i)?.let { fileObjects.add(it) }
                }
            }

            // Finish ActionMode
            if (isInActionMode) {
                requireNotNull(mActionMode).finish()
            }

            val attachments = arrayListOf<Attachment>()
            for (file in fileObjects) {
                attachments.add(Attachment.fromStorage(file))
            }
            nav.setStorageFilesMail(attachments)
        }
    }

    /**
     * Collects the checked files on a new thread and starts the link chain with the first file and
     * an empty link text; nothing happens when no checked file is in the adapter.
     */
    private fun shareLink() {
        if (MailApp.isNetworkAvailable()) {
            Thread {
                val fileObjects: MutableList<StorageFileObject> = ArrayList()
                for (i in mAdapter.myCheckedIds) {
                    if (mAdapter.getFileById(i) != null) {
                        mAdapter.getFileById(i)?.let { fileObjects.add(it) }
                    }
                }
                fileObjects.firstOrNull()?.let { shareLink(fileObjects, it, "") }
            }.start()
        } else {
            MailApp.showNoConnectionDialog(lifecycleActivity)
        }
    }

    /**
     * Requests a download link for one file and hands the list, the file and the links so far to
     * ShareLinkResultListener. It sends fixed values for the downloads and daysValid parameters.
     */
    internal fun shareLink(fileList: MutableList<StorageFileObject>, fileObject: StorageFileObject, previousLinks: String?) {
        // if lifecycle is currently destroying do not continue
        if (!(lifecycleActivity?.isFinishing != false)) {
            @Suppress("DEPRECATION")
            lifecycleActivity?.runOnUiThread {
                // One dialog for the whole chain of links: the one of the previous file closes.
                shareProgressDialog?.cancel()
                shareProgressDialog = MailApp.getInstance().getProgressDialog(lifecycleActivity)
                shareProgressDialog!!.setMessage(MailApp.get(R.string.file_share_progress))
                // The dialog was just created, so it is normally not showing yet and show runs.
                if (!shareProgressDialog!!.isShowing()) {
                    shareProgressDialog!!.show()
                }
            }
        }
        val account = AccountDetails.getSelectedAccount()!!
        NetworkHelper.refreshTokenIfNeeded(account.email) {
            val curAccount = AccountDetails.getSelectedAccount()
            val tokens = curAccount?.tokens
            shareRequest = ApiRequest(Constants.ONLINESTORAGE_CREATE_LINK, curAccount, tokens)
            shareRequest!!.addParameter("ids", fileObject.getId())
            shareRequest!!.addParameter("name", fileObject.getFilename())
            shareRequest!!.addParameter("downloads", "35")
            shareRequest!!.addParameter("daysValid", "30")
            shareRequest!!.executeRequest(ShareLinkResultListener(this@OnlineStorageFilesFragment, fileList, fileObject, previousLinks))
        }
    }

    /**
     * Appends the file's download link from "linkInfo" to the links so far. With "" and link "a"
     * it returns the prefix plus "a"; with that text and link "b" it adds a blank line and the
     * prefix plus "b". If the response has no entry for the id, the text comes back unchanged.
     */
    internal fun createLinks(output: JsonElement, id: String, previousLinksVar: String?): String? {
        var previousLinks = previousLinksVar
        if (JsonHelper.has(output, "linkInfo")) {
            val linkObject = JsonHelper.getObject(output, "linkInfo")
            if (linkObject.has(id)) {
                val fileInfo = linkObject[id].asJsonObject
                val link = fileInfo["dl"].asString
                previousLinks = if (previousLinks == "") {
                    Constants.ONLINESTORAGE_LINK_LOCATION + link
                } else {
                    "$previousLinks\n\n${Constants.ONLINESTORAGE_LINK_LOCATION}$link"
                }
            }
        }
        return previousLinks
    }

    /**
     * Ends selection mode before handing the collected links to the mail screen.
     */
    internal fun share(links: String) {
        // Finish ActionMode
        if (isInActionMode) {
            requireNotNull(mActionMode).finish()
        }
        nav.shareTextWithMail(links)
    }

    private fun sendFax() {
        // TODO: only a single file can be sent but changes should be made to the UI and API to generate GUInames for the file selection
        // Only the first selected id is faxed. If that file is no longer in the adapter, a null id
        // and a null name are passed on.
        var idList = ArrayList(mAdapter.myCheckedIds)
        val fileId = idList.get(0)
        val file: StorageFileObject? = mAdapter.getFileById(fileId)

        // Finish ActionMode
        if (isInActionMode) {
            requireNotNull(mActionMode).finish()
        }

        nav.sendOnlineStorageFileAsFax(file?.getId(), file?.getFilename())
    }

    /**
     * Anything other than RESULT_OK is ignored. A camera result is read from
     * FileChooseDialog.currentPhoto; other results carry the content URI in the intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == FileChooseDialog.REQUEST_IMAGE_CAPTURE) {
            val file: File = FileChooseDialog.currentPhoto!!
            checkFile(file)
        } else {
            requireNotNull(data)
            addFile(data.data)
        }
    }

    /**
     * Finds a display name for the URI, copies its content into the app's external files directory
     * under that name, and checks the copy. Any failure along the way shows the open-error toast.
     */
    private fun addFile(uri: Uri?) {
        try {
            val contentResolver: ContentResolver = requireActivity().contentResolver
            val name: String
            val mime = contentResolver.getType(uri!!)
            // Without a MIME type the name comes from the file path, or else from the last part of
            // the URI text; with one, it comes from the DISPLAY_NAME column of the query result.
            if (mime == null) {
                val file = FileUtils.getPath(this.context, uri)
                name = if (file == null) {
                    FilenameUtils.getName(uri.toString())
                } else File(file).getName()
            } else {
                val returnCursor = requireActivity().contentResolver.query(uri, null, null, null, null)
                val nameIndex: Int = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                returnCursor.moveToFirst()
                name = returnCursor.getString(nameIndex)
                returnCursor.close()
            }
            // copy the content of the uri to a local file, using only the last path segment of the name
            val file = File(requireActivity().getExternalFilesDir(null)!!.toString() + "/" + File(name).name)
            FileUtils.copyFileStream(file, uri, this.context)
            checkFile(file)
        } catch (e: Exception) {
            MailApp.showToast(R.string.pick_file_open_error)
            e.printStackTrace()
        }
    }

    /**
     * Rejects an empty file, a file of 2^31 bytes (2147483648) or more, and a file larger than the
     * account's free space or free traffic; otherwise it opens the rename dialog.
     */
    private fun checkFile(file: File) {
        if (file.length() <= 0) {
            MailApp.showToast(R.string.pick_file_empty)
            return
        }
        val fileTooBig = file.length() >= 2.0.pow(31.0)
        val notEnoughFreeSpace: Boolean = !AccountDetails.getSelectedAccount()!!.me!!.isEnoughFreeSpace(file.length().toInt())
        val notEnoughFreeTraffic: Boolean = !AccountDetails.getSelectedAccount()!!.me!!.isEnoughFreeTraffic(file.length().toInt())
        if (fileTooBig || notEnoughFreeSpace || notEnoughFreeTraffic) {
            showUploadErrorDialog()
            return
        }
        val filename: String = file.name
        // Start and end are both the name's length, so the cursor is placed after the whole name.
        showRenameDialog(file, filename, filename.length, filename.length)
    }

    private fun showUploadErrorDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder: AlertDialog.Builder = AlertDialog.Builder(lifecycleActivity)

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(MailApp.get(R.string.upload_error_dialog_title))
        if (mAdapter.myCheckedIds.size > 1) {
            builder.setMessage(MailApp.get(R.string.upload_files_error_dialog_message))
        } else {
            builder.setMessage(MailApp.get(R.string.upload_file_error_dialog_message))
        }
        builder.setCancelable(false)

        builder.setNeutralButton(MailApp.get(R.string.ok), null)

        builder.create().show()
    }

    /**
     * Asks for the name to upload under. The positive button builds the final name from the input
     * and starts the upload; cancelling only clears uploadFile.
     */
    private fun showRenameDialog(file: File, defaultName: String, selectionStart: Int, selectionEnd: Int) {
        this.uploadFile = file
        val builder = AlertDialog.Builder(requireActivity())
        val binding = OnlinestorageRenameDialogBinding.inflate(LayoutInflater.from(requireActivity()), null, false)
        builder.setView(binding.root)
        builder.setCancelable(false)
        builder.setNegativeButton(MailApp.get(R.string.cancel)) { dialogInterface: DialogInterface?, i: Int -> this.uploadFile = null }
        val filename = file.name
        // Everything after the last dot counts as the extension, so "report.v2.pdf" gives "pdf".
        // A name without a dot has no extension.
        val fileExtension = filename.substringAfterLast(".", "")
        binding.onlineStorageRenameFile.setText(defaultName)
        binding.onlineStorageRenameFile.setSelection(selectionStart, selectionEnd)
        builder.setPositiveButton(MailApp.get(R.string.ok)) { _, _ ->
            val newName = binding.onlineStorageRenameFile.text.toString()
            val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.onlineStorageRenameFile.windowToken, 0)
            // For "photo.jpg": empty input keeps "photo.jpg", "holiday" becomes "holiday.jpg",
            // "holiday.jpg" stays, and ".jpg", which is not longer than the extension, becomes
            // ".jpg.jpg".
            val extension = if (fileExtension.isEmpty()) "" else ".$fileExtension"
            if (newName == "") {
                upload(file, defaultName)
            } else if (newName.length > extension.length && newName.endsWith(extension)) {
                upload(file, newName)
            } else {
                upload(file, "$newName$extension")
            }
            uploadFile = null
        }
        renameDialog = builder.create()
        // The keyboard is requested 200 ms after the dialog shows, when the text field can take
        // focus.
        renameDialog.setOnShowListener {
            binding.onlineStorageRenameFile.postDelayed(
                {
                    val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(binding.onlineStorageRenameFile, 0)
                }, 200
            )
        }
        renameDialog.setOnCancelListener { this.uploadFile = null }
        renameDialog.show()
    }

    /**
     * Shows the progress dialog, then sends the file to the shown folder under the chosen name.
     * Progress callbacks change the message on the UI thread, for example to the upload text
     * followed by "42%".
     */
    private fun upload(file: File, filename: String) {
        val account = AccountDetails.getSelectedAccount()!!
        showProgressDialog(MailApp.get(R.string.file_upload_progress, filename))
        NetworkHelper.refreshTokenIfNeeded(account.email) {
            // This path uses the account passed to the refresh callback, while the other requests
            // read the selected account again.
            val tokens = it.tokens
            val apiRequest = ApiRequest(Constants.ONLINESTORAGE_FILES_UPLOAD, it, tokens)
            apiRequest.progressListener = ProgressListener { progress ->

                if (lifecycleActivity != null) {
                    requireActivity().runOnUiThread {
                        progressDialog.setMessage(
                            MailApp.get(
                                R.string.file_upload_progress,
                                filename
                            ) + " " + progress + "%"
                        )
                    }
                }
            }
            apiRequest.addParameter("folder", folderObject!!.getGlobalName())
            val requestBody = file.asRequestBody(FileHelper.getMediaType(file.name))
            apiRequest.addFile("file", filename, requestBody)
            apiRequest.executeRequest(UploadResultListener(this, account))
        }
    }

    /**
     * Set by showProgressDialog; until then it is uninitialized, and cancelProgressDialog's catch
     * also absorbs that case.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * The message starts at 0%; the upload's progress listener replaces it later.
     */
    private fun showProgressDialog(message: String) {
        try {
            progressDialog = MailApp.getInstance().getProgressDialog(requireActivity())
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.setCancelable(true)
            progressDialog.setMessage("$message 0%")
            progressDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Closes the upload dialog; the catch also covers a dialog that was never created.
     */
    internal fun cancelProgressDialog() {
        try {
            progressDialog.cancel()
        } catch (e: Exception) {
        }
    }

    /**
     * Applies the theme's background image and its text and separator colours, then redraws the
     * rows with the new theme.
     */
    private fun setBackground(currentTheme: String) {
        val ctw: Context = ContextThemeWrapper(requireActivity(), ThemeManager.getStyle(currentTheme))
        val theme: Resources.Theme = ctw.theme
        background.setImageResource(ThemeManager.getDrawableRessource(theme, R.attr.colorworld_background))
        background.scaleType = ImageView.ScaleType.CENTER_CROP
        tvDate.setTextColor(ThemeManager.getColor(theme, R.attr.textColor))
        noFilesFound.setTextColor(ThemeManager.getColor(theme, R.attr.lightTextColor))
        refreshSeparator.setBackgroundColor(ThemeManager.getColor(theme, R.attr.separatorColor))
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Only the first grant result is checked. When it is granted, the file or media action that
     * asked for the permission is run again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // If granted, continue with the requested file or media action
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                FileChooseDialog.REQUESTCODE_OPEN_FILE -> FileChooseDialog.openFile(this, nav)
                FileChooseDialog.REQUESTCODE_OPEN_PHOTO -> FileChooseDialog.openFoto(this, nav)
                FileChooseDialog.REQUESTCODE_OPEN_VIDEO -> FileChooseDialog.openVideo(this, nav)
                FileChooseDialog.REQUESTCODE_TAKE_PHOTO -> FileChooseDialog.takePhoto(this, nav)
                FileChooseDialog.REQUESTCODE_TAKE_VIDEO -> FileChooseDialog.takeVideo(this, nav)
            }
        }
    }

    /**
     * Keys of the arguments and saved-state bundle; onCreate and onCreateView read the same keys
     * back.
     */
    companion object {
        private const val ARG_FILES = "folderObject"
        private const val TAG = "OnlineFilesFragment"
        private const val PARAM_FILETYPE = "storage_files_filetype"
        private const val PARAM_SELECTEDITEMS = "storage_files_selectedItems"
        private const val PARAM_ACTIONMODE = "storage_files_isInActionMode"
        private const val PARAM_DIALOG_TITLE = "storage_files_dialog_title"
        private const val PARAM_DIALOG_PICK_FILE = "storage_files_dialog_pic_file"
        private const val PARAM_IS_REFRESHING = "storage_files_refreshing"
        private const val PARAM_REFRESH_DATE = "storage_files_refresh_date"

        const val PICK_FILE_FRAGMENT_TAG = "pickFileDialogFragment"

        /**
         * The folder goes into the arguments, but the file type is only set on the instance; after
         * recreation it comes back through onSaveInstanceState.
         */
        fun newInstance(folder: StorageFolderObject, fileType: FileChooseDialog.ChooseFileType) =
            OnlineStorageFilesFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_FILES, folder) }
                mFileType = fileType
            }

        /**
         * Same as newInstance, but also turns on pick mode and sets the dialog title.
         */
        fun newDialogInstance(folder: StorageFolderObject, fileType: FileChooseDialog.ChooseFileType) =
            OnlineStorageFilesFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_FILES, folder) }
                pickFile = true
                dialogTitle = MailApp.get(R.string.file_from_online_storage)
                mFileType = fileType
            }
    }
}
