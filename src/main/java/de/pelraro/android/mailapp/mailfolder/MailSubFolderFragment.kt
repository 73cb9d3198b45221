// Placeholder screen: the sub-folders of a user folder in edit mode, pending its area's issue.
package de.pelraro.android.mailapp.mailfolder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.pelraro.android.mailapp.app.MailDeFragment

class MailSubFolderFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = "Sub-folders (placeholder)" }

    companion object {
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
