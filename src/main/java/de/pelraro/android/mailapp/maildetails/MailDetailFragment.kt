// Placeholder screen: the detail page of one mail (header, body, attachments), pending its area's issue.
package de.pelraro.android.mailapp.maildetails

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.maillist.MailListViewModel
import java.io.File

class MailDetailFragment : MailDeFragment() {

    /** Stands for the detail layout's binding: only its view model so far. */
    class Binding(var vm: MailDetailViewModel? = null)

    val binding = Binding()
    lateinit var listVm: MailListViewModel
    var progressDialog: ProgressDialog? = null

    fun getGlobalUid(): String = requireArguments().getString(PARAM_GLOBAL_UID, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listVm = ViewModelProvider(requireActivity())[MailListViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = "Mail detail (placeholder)" }

    /** Downloads the queued attachments one after another (not yet). */
    fun download(queue: ArrayList<JsonElement>, downloaded: ArrayList<File>) {}

    /** Opens the downloaded attachments (not yet). */
    fun onDownloadsComplete(downloaded: ArrayList<File>) {}

    /** Saves the remaining selected attachments to the online storage folder (not yet). */
    fun finish(selectedPositions: MutableList<Int>, targetFolder: String) {}

    companion object {
        private const val PARAM_GLOBAL_UID = "MailDetailFragment_globalUid"

        @JvmStatic
        fun newMailDetailInstance(globalUid: String): MailDetailFragment {
            val fragment = MailDetailFragment()
            fragment.arguments = Bundle().apply { putString(PARAM_GLOBAL_UID, globalUid) }
            return fragment
        }
    }
}
