/*
 * Shows a full-screen web view that loads the selected account's payments page. onCreateView
 * inflates the data-binding layout and calls initComponents. initComponents passes a lambda as the
 * listener to CookieTask and starts the task. The lambda enables JavaScript, keeps link navigation
 * inside the web view and loads the payments URL if it is not empty. While this fragment is shown,
 * its options menu is emptied and the action bar title is hidden.
 */
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.CookieTask
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.databinding.FragmentCreditBinding

class CreditFragment : MailDeFragment() {

    internal lateinit var binding:FragmentCreditBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu below are called for this
        // fragment.
        setHasOptionsMenu(true)


        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_credit, container, false)

        initComponents()

        return binding.root
    }

    @Deprecated("Deprecated in Java")
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes the items that other screens added, leaving the toolbar with no menu entries.
        menu.clear()
    }

    private fun initComponents() {

        // The selected account is read when the listener runs, not when the fragment is created.
        val infoListener = {
            binding.topup.settings.javaScriptEnabled = true
            binding.topup.webViewClient = object : WebViewClient() {}
            val me = MailApp.getInstance().accountRepository.selectedAccount.me!!
            val url = me.paymentsUrl
            if (!TextUtils.isEmpty(url)) {
                // This is reached only when the URL is neither null nor empty, so otherwise the
                // web view stays blank.
                binding.topup.loadUrl(url)
            }
        }

        CookieTask(binding.topup.context, infoListener).execute()
        // Makes the web view fill its LinearLayout parent in both directions, replacing whatever
        // size the layout gave it.
        binding.topup.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    companion object {

        fun newInstance(): CreditFragment {
            return CreditFragment()
        }
    }

}
