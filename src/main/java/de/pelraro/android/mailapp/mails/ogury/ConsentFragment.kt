/*
 * Shows a consent dialog that cannot be cancelled. The user leaves it by agreeing to all consent
 * purposes or by completing a purchase, and other buttons lead to login, privacy and legal
 * screens. onViewCreated fills four text views with formatted strings that embed URLs. makeLinks
 * then finds each embedded URL string in the shown text and turns it into a clickable span that
 * calls a handler rather than opening the URL. The handlers either call AdManager or navigate with
 * argument bundles, and purchase results come back through a fragment result listener keyed
 * "billingResult".
 */
package de.pelraro.android.mailapp.mails.ogury

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailDeDialogFragment
import de.pelraro.android.mailapp.databinding.FragmentConsentBinding
import de.pelraro.android.mailapp.settings.AccountAddFragmentArgs
import de.pelraro.android.mailapp.settings.InfoWebViewFragmentArgs
import de.pelraro.android.mailapp.utilities.setSafeOnClickListener

class ConsentFragment : MailDeDialogFragment<FragmentConsentBinding>() {

    override fun createBinding(): FragmentConsentBinding {
        return FragmentConsentBinding.inflate(layoutInflater, null, false)
    }

    override fun handleOnBackPressed() {
        // nothing. You must accept the user conditions
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        // Together with the empty back handler, this stops outside touches and back from closing
        // the dialog, so only the dismiss() calls in the handlers close it.
        isCancelable = false

        // we add links to the info text views
        val freeMailUrl = getString(R.string.link_privacy_settings)
        // The URL is passed as a format argument so it appears literally in the text, because
        // makeLinks later searches for that exact string.
        binding.tvInfoFreemail.text = getString(R.string.info_freemail, freeMailUrl)
        val privacyUrl = getString(R.string.link_privacy_declaration)
        binding.tvInfoFreemail2.text = getString(R.string.info_privacy, privacyUrl)
        binding.tvPrivacy2.text = getString(R.string.info_privacy2, privacyUrl)
        val consentUrl = getString(R.string.link_consent_partners)
        val partnersCount = AdManager.getPartnersCount()
        // The partner count and the URL are passed in this order to match the format arguments of
        // info_privacy3.
        binding.tvConsent2.text = getString(R.string.info_privacy3, partnersCount, consentUrl)

        binding.btnBuyPremium.setSafeOnClickListener {
            onBuyPremiumClicked()
        }
        binding.btnLogin.setSafeOnClickListener {
            onLoginClicked()
        }

        // Links are made only after the text is set, because makeLinks reads the view's current
        // text to find where the URL sits.
        makeLinks(binding.tvInfoFreemail, Pair(freeMailUrl, View.OnClickListener {
            onPrivacySettings()
        }))

        binding.btnConsent.setSafeOnClickListener {
            onConsentClicked()
        }

        // we set links for legal notes
        makeLinks(binding.tvInfoFreemail2, Pair(privacyUrl, View.OnClickListener {
            onPrivacyClicked()
        }))
        makeLinks(binding.tvPrivacy2, Pair(privacyUrl, View.OnClickListener {
            onPrivacyClicked()
        }))
        makeLinks(binding.tvConsent2, Pair(consentUrl, View.OnClickListener {
            onShowPartnersClicked()
        }))
        binding.btnPrivacy.setSafeOnClickListener {
            onPrivacyClicked()
        }
        binding.btnCancelContract.setSafeOnClickListener {
            onCancelContractClicked()
        }
        binding.btnImpress.setSafeOnClickListener {
            onImpressClicked()
        }
    }

    private fun onBuyPremiumClicked() {
        // we want to listen whether the user completed the purchase
        setFragmentResultListener("billingResult") { _, bundle ->
            val bought = bundle.getBoolean("billingResult")
            if (bought) {
                dismiss()
            }
        }
        // now we jump to the purchase page
        findNavController().navigate(R.id.nav_fragment_settings_purchase)
    }

    private fun onLoginClicked() {
        // to log in, we have to open the add account panel
        val args = AccountAddFragmentArgs(true).toBundle()
        findNavController().navigate(R.id.nav_fragment_settings_account_edit, args)
    }

    private fun onPrivacySettings() {
        AdManager.showPrivacy(requireActivity())
    }

    private fun onConsentClicked() {
        // Records agreement for all consent purposes, then closes the dialog.
        AdManager.setUserAgreeToAll()
        dismiss()
    }

    private fun onShowPartnersClicked() {
        AdManager.showPartners(requireActivity())
    }

    private fun onPrivacyClicked() {
        // All three legal screens use the same web view dialog, with the first argument choosing
        // the page (2 here, 3 and 5 below) and true passed as the second.
        val args = InfoWebViewFragmentArgs(2, true)
        findNavController().navigate(R.id.nav_dialog_settings_info_web, args.toBundle())
    }

    private fun onCancelContractClicked() {
        val args = InfoWebViewFragmentArgs(3, true)
        findNavController().navigate(R.id.nav_dialog_settings_info_web, args.toBundle())
    }

    private fun onImpressClicked() {
        val args = InfoWebViewFragmentArgs(5, true)
        findNavController().navigate(R.id.nav_dialog_settings_info_web, args.toBundle())
    }

    /**
     * For each pair, finds the first occurrence of the string in the view's current text and
     * covers exactly that range with a ClickableSpan that forwards taps to the listener. For
     * example, with the text "See x.de now" and the link "x.de", the span covers indices 4 to 8.
     * LinkMovementMethod is needed for the spans to receive taps, and setting the text as
     * SPANNABLE keeps the spans.
     */
    private fun makeLinks(textView: AppCompatTextView, vararg links: Pair<String, View.OnClickListener>) {
        val spaString = SpannableString(textView.text)
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    link.second.onClick(view)
                }
            }
            val startIndexOfLink = textView.text.toString().indexOf(link.first)
            spaString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spaString, TextView.BufferType.SPANNABLE)
    }
}
