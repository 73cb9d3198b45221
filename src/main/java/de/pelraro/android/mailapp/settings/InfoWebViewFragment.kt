package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import de.pelraro.android.mailapp.R

/**
 * One info page (row position of R.array.info_items; the page named in R.array.info_pages under
 * base_url + "info/"). Shown in a container (older screens) or as the dialog destination
 * nav_dialog_settings_info_web, which the close button leaves.
 */
class InfoWebViewFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val position = InfoWebViewFragmentArgs.fromBundle(requireArguments()).position
        val view = inflater.inflate(R.layout.fragment_settings_info_web, container, false)
        view.findViewById<TextView>(R.id.tv_info_title).text = resources.getStringArray(R.array.info_items).getOrNull(position)
        val close = view.findViewById<View>(R.id.btn_info_close)
        close.visibility = if (showsDialog) View.VISIBLE else View.GONE
        close.setOnClickListener { dismiss() }
        val page = resources.getStringArray(R.array.info_pages).getOrNull(position).orEmpty()
        val webView = view.findViewById<WebView>(R.id.info_web_view)
        webView.webViewClient = WebViewClient()
        if (page.isNotEmpty()) {
            webView.loadUrl(getString(R.string.base_url) + "info/" + page)
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        /** The page of row position of R.array.info_items. */
        @JvmStatic
        fun newInstance(position: Int): InfoWebViewFragment = InfoWebViewFragment().apply {
            arguments = InfoWebViewFragmentArgs(position).toBundle()
        }
    }
}
