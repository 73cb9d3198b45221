// Placeholder screen: new folder, new sub-folder and rename folder, pending its area's issue.
package de.pelraro.android.mailapp.mailfolder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.pelraro.android.mailapp.app.MailDeFragment

class EditFolderFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = "Edit folder (placeholder)" }

    companion object {
        private const val PARAM_FOLDER = "EditFolderFragment_folder"
        private const val PARAM_PARENT = "EditFolderFragment_parent"

        @JvmStatic
        fun addFolder(): EditFolderFragment = EditFolderFragment()

        @JvmStatic
        fun addSubFolder(parent: FolderObject?): EditFolderFragment = editFolder(null, parent)

        @JvmStatic
        fun editFolder(folder: FolderObject?, parent: FolderObject?): EditFolderFragment {
            val fragment = EditFolderFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(PARAM_FOLDER, folder)
                putSerializable(PARAM_PARENT, parent)
            }
            return fragment
        }
    }
}
