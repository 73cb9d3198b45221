/*
 * Shows the direct sub-folders of one mail folder and offers "new sub-folder" and "rename" for
 * that folder. Its folder, its parent and the edit flag travel in the fragment arguments built by
 * newInstance, and onCreate reads them back. The list follows the shared folder LiveData in mvm,
 * filtered to the children of this folder, and onResume asks the cache and the server for folders.
 * A delete goes to the server first. Only on success does the row leave the adapter, and then the
 * folders are asked for again.
 */
package de.pelraro.android.mailapp.mailfolder

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.settings.ThemeManager
import org.json.JSONObject

/**
 * The sub-folders of one user folder in the folder pane, with "new sub-folder" and "rename" for
 * the folder itself. In edit mode the sub-folders show their delete icon and a tap opens their own
 * sub-folders; otherwise a tap opens the sub-folder's mails.
 */
class MailSubFolderFragment : MailDeFragment() {

    private var folder: FolderObject? = null
    /**
     * Passed on when renaming this folder. A sub-folder tapped in edit mode gets this folder as
     * its parent instead.
     */
    private var parent: FolderObject? = null
    private var edit = false
    private lateinit var adapter: MailFolderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        folder = arguments?.getSerializable(PARAM_FOLDER) as FolderObject?
        parent = arguments?.getSerializable(PARAM_PARENT) as FolderObject?
        edit = arguments?.getBoolean(PARAM_EDIT) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_mail_sub_folder, container, false)
        // Themed from the app's current theme so the row icons and colours match it.
        adapter = MailFolderAdapter(ContextThemeWrapper(requireActivity(), ThemeManager.getStyle(mvm.getCurrentTheme().value)).theme)
        adapter.setEditing(edit)
        adapter.setFolderDeleteListener { sub ->
            if (MailApp.isNetworkAvailable()) deleteFolder(sub) else MailApp.showNoConnectionDialog(requireActivity())
        }
        val list = v.findViewById<ListView>(R.id.sub_folder_list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val sub = adapter.getItem(position)
            if (edit) nav.showMailSubFolder(sub, folder) else nav.gotoMailFragment(sub)
        }
        v.findViewById<View>(R.id.btn_new_subfolder).setOnClickListener { nav.newMailSubFolder(folder) }
        v.findViewById<View>(R.id.btn_rename_folder).setOnClickListener { nav.editMailSubFolder(folder, parent) }
        // Keeps only direct children: for global name "Projekte" it keeps "Projekte/Umzug" (parent
        // "Projekte") but not rows nested deeper, whose parent differs. Passing null means no row
        // is grey here.
        mvm.showFolders.observe(viewLifecycleOwner) { folders ->
            adapter.setFolders(folders.filter { it.parent == folder?.globalName }, null)
        }
        return v
    }

    /** The title shown before this screen, shown again when it goes. */
    private var shownTitle: String? = null

    override fun onPause() {
        super.onPause()
        nav.setTitle(shownTitle ?: "")
        nav.setCurrentMailTitleVisible()
    }

    override fun onResume() {
        super.onResume()
        // The shown title is saved before it is replaced, so onPause can put it back. A missing
        // title becomes empty.
        shownTitle = nav.title.get()
        nav.setTitle(folder?.name ?: "")
        // Reads the cached folders before asking the server for current ones.
        mvm.readFolderCache(AccountDetails.getSelectedAccount())
        mvm.requestMailFolders(AccountDetails.getSelectedAccount())
    }

    private fun deleteFolder(sub: FolderObject) {
        // Without a selected account nothing is sent and no dialog opens.
        val account = AccountDetails.getSelectedAccount() ?: return
        val progress = ProgressDialog(requireActivity())
        progress.setMessage(MailApp[R.string.folder_delete_progress])
        // Not cancelable, so it blocks the screen until either callback dismisses it.
        progress.setCancelable(false)
        progress.show()
        NetworkHelper.refreshTokenIfNeeded(account.email) { current ->
            ApiRequest(Constants.FOLDER_REMOVE, current, current.tokens)
                .addParameter("folder", sub.globalName)
                .executeRequest(object : ApiRequest.IApiResponse {
                    override fun onRequestSuccessful(result: JSONObject) {
                        progress.dismiss()
                        // The row goes at once, and the new folder request then brings the
                        // server's list and unseen counts.
                        adapter.deleteFolder(sub)
                        mvm.requestMailFolders(AccountDetails.getSelectedAccount())
                    }

                    override fun onRequestError(errorStatus: Int, errorMessage: String) {
                        progress.dismiss()
                        // If the fragment is no longer attached, the error is dropped without a
                        // toast.
                        Toast.makeText(activity ?: return, errorMessage, Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    companion object {
        /**
         * The keys carry the class name so they do not collide with other arguments. The values
         * survive the fragment being recreated, unlike plain fields.
         */
        private const val PARAM_FOLDER = "MailSubFolderFragment_folder"
        private const val PARAM_PARENT = "MailSubFolderFragment_parent"
        private const val PARAM_EDIT = "MailSubFolderFragment_edit"

        @JvmStatic
        fun newInstance(folder: FolderObject?, parent: FolderObject?, edit: Boolean): MailSubFolderFragment {
            val fragment = MailSubFolderFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(PARAM_FOLDER, folder)
                putSerializable(PARAM_PARENT, parent)
                putBoolean(PARAM_EDIT, edit)
            }
            return fragment
        }
    }
}
