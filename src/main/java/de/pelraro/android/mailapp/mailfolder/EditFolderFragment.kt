/*
 * Creates or renames a mail folder from one name field, checking it first against the cached
 * folder list and then sending a server request. onCreate reads the two arguments: a folder means
 * rename, a parent means a sub-folder, and neither means a new top-level folder. OK runs save,
 * which cleans the name up and stops on an empty name, an unchanged name or a sibling clash.
 * Otherwise save sends the request after a token refresh, and onSaved handles the reply on the UI
 * thread. onResume and onPause swap the toolbar title and give back the one shown before.
 */
package de.pelraro.android.mailapp.mailfolder

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.cache.mail.MailFolderCache

/**
 * Screen in the folder pane for a new mail folder (at the top or under a parent) or for renaming
 * one (mail/createfolder, mail/renamefolder with the fields of api.MailFolderApi). An empty name
 * cannot be sent; a name that a sibling folder already has is refused with a dialog.
 */
class EditFolderFragment : MailDeFragment() {

    /**
     * Non-null only in rename mode.
     */
    private var folder: FolderObject? = null
    /**
     * Its global name becomes folderPath; null means the top level, with parentName "".
     */
    private var parent: FolderObject? = null
    private lateinit var edtName: EditText
    private lateinit var btnOk: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        folder = arguments?.getSerializable(PARAM_FOLDER) as FolderObject?
        parent = arguments?.getSerializable(PARAM_PARENT) as FolderObject?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_edit_folder, container, false)
        edtName = v.findViewById(R.id.edt_folder_name)
        btnOk = v.findViewById(R.id.btn_add)
        btnOk.text = MailApp[if (folder != null) R.string.action_done else R.string.create]
        folder?.let { edtName.setText(it.name) }
        // In rename mode the old name enables OK at once; a new folder starts with OK disabled.
        btnOk.isEnabled = edtName.text.isNotEmpty()
        edtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Only an empty field disables OK; a name made only of blanks passes here, and
                // save then drops it after trimming.
                btnOk.isEnabled = s.isNotEmpty()
            }
        })
        btnOk.setOnClickListener {
            hideKeyboard()
            if (!MailApp.isNetworkAvailable()) MailApp.showNoConnectionDialog(requireActivity()) else save()
        }
        return v
    }

    /** The title shown before this screen, shown again when it goes. */
    private var shownTitle: String? = null

    override fun onPause() {
        super.onPause()
        // Restores the title saved in onResume, or an empty one if none was saved.
        nav.setTitle(shownTitle ?: "")
        nav.setCurrentMailTitleVisible()
    }

    override fun onResume() {
        super.onResume()
        // Saved before it is replaced, so onPause can restore it.
        shownTitle = nav.title.get()
        nav.setCurrentMailTitleInvisible()
        nav.setTitle(when {
            folder != null -> MailApp[R.string.edit_folder, folder!!.name]
            parent == null -> MailApp[R.string.new_folder]
            else -> MailApp[R.string.new_subfolder]
        })
    }

    private fun save() {
        val account = AccountDetails.getSelectedAccount() ?: return
        val parentName = parent?.globalName ?: ""
        // Runs of blanks become one, the ends are trimmed: "  Alte   Mails " is "Alte Mails".
        val name = edtName.text.toString().replace("\\s+".toRegex(), " ").trim()
        val title = MailApp[if (folder != null) R.string.rename_folder else R.string.create_folder]
        if (name.isEmpty()) return
        // An unchanged name closes the screen without a request.
        if (folder != null && name == folder!!.name) {
            parentFragmentManager.popBackStack()
            return
        }
        // Checked against the cached list first, so a clash is refused before any request; the
        // server can still answer "folder_exists".
        if (nameTaken(MailFolderCache.read(account.mailMd5), parentName, name)) {
            showFolderExists(title)
            return
        }
        val progress = ProgressDialog(requireActivity())
        progress.setMessage(MailApp[if (folder != null) R.string.rename_folder_progress_message else R.string.create_folder_progress_message])
        progress.setCancelable(false)
        progress.show()
        NetworkHelper.refreshTokenIfNeeded(account.email) { current ->
            val request = if (folder == null) {
                ApiRequest(Constants.FOLDER_CREATE, current, current.tokens)
            } else {
                ApiRequest(Constants.FOLDER_EDIT, current, current.tokens)
                    .addParameter("oldFolder", folder!!.globalName.removePrefix(if (parentName.isEmpty()) "" else "$parentName/"))
            }
            request.addParameter("folderPath", parentName).addParameter("folder", name)
                .executeRequest(object : ApiResultListener {
                    override fun onResult(output: JsonElement?) {
                        // The dialog is dismissed and the reply handled on the UI thread; when the
                        // fragment has no activity any more, nothing runs. An error only closes
                        // the dialog, with no message.
                        activity?.runOnUiThread { progress.dismiss(); onSaved(output, title) }
                    }

                    override fun onError(e: Throwable) {
                        activity?.runOnUiThread { progress.dismiss() }
                    }
                })
        }
    }

    private fun onSaved(output: JsonElement?, title: String) {
        // A reply that arrives after the fragment left is ignored.
        if (!isAdded) return
        val error = JsonHelper.getString(output, "error")
        when {
            // A "result" of "ok" wins over any "error" field.
            JsonHelper.getString(output, "result") == "ok" -> {
                MailApp.showToast(if (folder != null) R.string.rename_success else R.string.create_success)
                mvm.requestMailFolders(AccountDetails.getSelectedAccount())
                // A renamed folder's sub-folder screen shows the old name: back to the folder pane.
                val fm = parentFragmentManager
                val sub = MailSubFolderFragment::class.java.name
                // After a rename, a sub-folder screen on the back stack is popped along with
                // everything above it; otherwise only this screen is popped.
                if (folder != null && (0 until fm.backStackEntryCount).any { fm.getBackStackEntryAt(it).name == sub }) {
                    fm.popBackStack(sub, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                } else {
                    fm.popBackStack()
                }
            }
            error == "folder_exists" -> showFolderExists(title)
            else -> MailApp.showToast(if (folder != null) R.string.rename_folder_error else R.string.create_folder_error)
        }
    }

    private fun showFolderExists(title: String) {
        // Not cancellable; OK selects the whole name so it can be typed over.
        AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(MailApp[R.string.folder_already_exists])
            .setPositiveButton(MailApp[R.string.ok]) { _, _ -> edtName.selectAll() }
            .setCancelable(false)
            .show()
    }

    companion object {
        private const val PARAM_FOLDER = "EditFolderFragment_folder"
        private const val PARAM_PARENT = "EditFolderFragment_parent"

        /** True when a folder under parentName already has this name (shown or in its global name). */
        @JvmStatic
        fun nameTaken(folders: List<FolderObject>, parentName: String, name: String): Boolean {
            // With parentName "A" and name "B", this is true when a folder whose parent is "A" is
            // named "B" or has the global name "A/B"; at the top level the folder's parent must be
            // "".
            val globalName = if (parentName.isEmpty()) name else "$parentName/$name"
            return folders.any { it.parent == parentName && (it.name == name || it.globalName == globalName) }
        }

        @JvmStatic
        fun addFolder(): EditFolderFragment = EditFolderFragment()

        @JvmStatic
        fun addSubFolder(parent: FolderObject?): EditFolderFragment = editFolder(null, parent)

        @JvmStatic
        fun editFolder(folder: FolderObject?, parent: FolderObject?): EditFolderFragment {
            val fragment = EditFolderFragment()
            fragment.arguments = Bundle().apply {
                // Null values are stored as well and read back as null in onCreate.
                putSerializable(PARAM_FOLDER, folder)
                putSerializable(PARAM_PARENT, parent)
            }
            return fragment
        }
    }
}
