package de.pelraro.android.mailapp.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.navigation.NavigationState

/**
 * Asks where text or files shared into the app should go (mail, SMS, fax, postcard, online
 * storage), then hands them to NavigationViewModel.share with the chosen type.
 */
class ShareFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_share, container, false)
        val files = nav.shareFilePaths.isNotEmpty()
        // SMS take text only, online storage files only. Fax: NavigationViewModel.share opens the
        // fax screen in every build (its drawer entry is the mail_de build's only).
        bind(view, R.id.btn_share_mail, true, if (files) ShareDataType.FILE_MAIL else ShareDataType.TEXT_MAIL)
        bind(view, R.id.btn_share_sms, !files, ShareDataType.TEXT_SMS)
        bind(view, R.id.btn_share_fax, true, if (files) ShareDataType.FILE_FAX else ShareDataType.TEXT_FAX)
        bind(view, R.id.btn_share_postcard, true, if (files) ShareDataType.FILE_POSTCARD else ShareDataType.TEXT_POSTCARD)
        bind(view, R.id.btn_share_storage, files, ShareDataType.FILE_ONLINE_STORAGE)
        return view
    }

    private fun bind(view: View, id: Int, shown: Boolean, type: ShareDataType) {
        val button = view.findViewById<View>(id)
        button.visibility = if (shown) View.VISIBLE else View.GONE
        button.setOnClickListener {
            parentFragmentManager.beginTransaction().remove(this).commit()
            // The choice leaves this screen for the inbox under it (the main view opens it), to
            // which the chosen screen goes back.
            nav.navigationState = NavigationState.MAILLIST
            nav.shareType = type
            nav.share(requireActivity())
        }
    }
}
