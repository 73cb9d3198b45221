/*
 * Shows the selected account's payments page in a full-size web view inside the app's navigation
 * shell. onCreateView inflates the binding and sets up the web view. The page URL is only loaded
 * inside the callback handed to CookieTask, so nothing appears until that task invokes it. The
 * options menu is emptied and the action bar title hidden, while onResume sets the screen title
 * through nav instead.
 */
package de.pelraro.android.mailapp.account

import android.annotation.SuppressLint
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
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.databinding.FragmentCreditBinding

class CreditFragment : MailDeFragment() {

    companion object {
        fun newInstance(): CreditFragment = CreditFragment()
    }

    /**
     * Set in onCreateView; reading it before then throws, so initComponents must run after the
     * inflate.
     */
    internal lateinit var binding: FragmentCreditBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setHasOptionsMenu(true)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_credit, container, false)
        initComponents()

        return binding.root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes every item that the activity or other fragments added, so this screen has no
        // menu actions.
        menu.clear()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initComponents() {
        val context = binding.topup.context
        // JavaScript and a plain WebViewClient are set here, so links open inside the web view
        // rather than in an outside browser; nothing loads when paymentsUrl is null or empty.
        val successFun = {
            binding.topup.settings.javaScriptEnabled = true
            binding.topup.webViewClient = object : WebViewClient() {}
            val account = AccountDetails.getSelectedAccount()
            val paymentsUrl = account!!.me!!.paymentsUrl
            if (!TextUtils.isEmpty(paymentsUrl)) {
                binding.topup.loadUrl(paymentsUrl!!)
            }
        }
        CookieTask(context, successFun).execute()

        binding.topup.layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
    }

    override fun onResume() {
        super.onResume()

        nav.forceMainContainer()
        nav.showAdContainer()

        // set title
        nav.setTitle(resources.getString(R.string.title_ballance))
        nav.setCurrentMailTitleVisible()
    }
}
