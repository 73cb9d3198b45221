/*
 * Shows the settings menu for the selected account: its email, summaries of its stored
 * preferences, and one row per settings screen, each tap navigating to a destination in the
 * navigation graph. onCreateView inflates the binding, reads shared preferences, fills the summary
 * labels and wires the rows. setupConditionalOptions decides from the account's me object and
 * resource flags which privacy and premium rows appear, and runs again when the purchase screen
 * reports a true "billingResult". onViewCreated adds a back handler that leads to the mail folders
 * screen.
 */
package de.pelraro.android.mailapp.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.databinding.FragmentSettingsBinding
import de.pelraro.android.mailapp.utilities.setSafeOnClickListener
import io.didomi.sdk.Didomi

class SettingsFragment : MailDeFragment() {
    /**
     * Assigned in onCreateView; setupConditionalOptions and every click handler read it, so none
     * of them may run earlier.
     */
    private lateinit var binding: FragmentSettingsBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentSettingsBinding.inflate(inflater, container, false)

        val selectedAccount = MailApp.getInstance().accountRepository.selectedAccount
        binding.tvAccount.text = selectedAccount.email
        // Per-account keys are built as mailMd5 + "@" + setting name, so each account keeps its
        // own values.
        val mailMd5 = selectedAccount.mailMd5

        // With nothing stored the default true selects the advanced label.
        val listAppearanceAdvanced =
            MailApp.getInstance().prefs.getBoolean(
                mailMd5 + "@list_appearance_advanced", true
            )
        binding.tvListAppearanceValue.setText(
            if (listAppearanceAdvanced) R.string.advanced else R.string.compact
        )

        // Only 1, 2 and 3 are mapped; any other stored number leaves the label as the layout
        // defines it. With nothing stored the default 1 shows the one-line text.
        when (MailApp.getInstance().prefs.getInt(mailMd5 + "@email_preview_max_lines", 1)) {
            1 -> binding.tvEmailMaxLinesValue.setText(R.string.one_line)
            2 -> binding.tvEmailMaxLinesValue.setText(R.string.two_lines)
            3 -> binding.tvEmailMaxLinesValue.setText(R.string.three_lines)
        }

        // A null result falls back to "system"; an unknown stored string leaves the label
        // unchanged.
        when (MailApp.getInstance().prefs.getString(mailMd5 + "@design", "system") ?: "system") {
            "system" -> binding.tvDesignValue.setText(R.string.design_system)
            "light" -> binding.tvDesignValue.setText(R.string.design_light)
            "dark" -> binding.tvDesignValue.setText(R.string.design_dark)
        }

        // This key has no account prefix, so the debug row shows or hides for every account at
        // once.
        val debugging = MailApp.getInstance().prefs.getBoolean("debugging", false)

        val appName = getString(R.string.app_name)
        binding.premium.text = getString(R.string.mail_de_premium, appName)
        // Runs only after the binding is assigned, because it sets row visibility on it.
        setupConditionalOptions()

        binding.debugDivider.visibility = if (debugging) View.VISIBLE else View.GONE
        binding.btnDebug.visibility = if (debugging) View.VISIBLE else View.GONE

        binding.btnAccount.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_account)
        }

        binding.btnMailDisplay.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_email_display)
        }

        binding.btnAppearance.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_appearance)
        }

        binding.btnSignature.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_signature)
        }

        binding.btnPush.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_push)
        }

        binding.btnAccountInfo.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_account_info)
        }

        binding.btnPremium.setSafeOnClickListener {
            // Registered on each tap before navigating, replacing any earlier listener for the
            // same key. A true result re-evaluates the premium and privacy rows; false or a
            // missing value changes nothing.
            setFragmentResultListener("billingResult", ) { _, bundle ->
                if (bundle.getBoolean("billingResult")) {
                    setupConditionalOptions()
                }
            }

            findNavController().navigate(R.id.nav_fragment_settings_purchase)
        }

        binding.btnListAppearance.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_list)
        }

        binding.btnMailPreview.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_email_preview)
        }

        binding.btnPinProtection.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_pin_protect)
        }

        binding.btnCrypto.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_pgp)
        }

        binding.btnFeedback.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_feedback)
        }

        binding.btnInfo.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_info)
        }

        binding.btnPrivacy.setSafeOnClickListener {
            // If the consent SDK is not initialized the tap does nothing.
            if (Didomi.getInstance().isInitialized) {
                Didomi.getInstance().showPreferences(requireActivity())
            }
        }

        binding.btnDebug.setSafeOnClickListener {
            findNavController().navigate(R.id.nav_fragment_settings_debug)
        }

        return binding.root
    }

    private fun setupConditionalOptions() {
        // The !! throws if the selected account has no me object.
        val me = MailApp.getInstance().accountRepository.selectedAccount.me!!
        val canShowAds = MailApp.getInstance().resources.getBoolean(R.bool.can_show_ads)
        val canBuyPremium = resources.getBoolean(R.bool.can_buy_premium)
        val showAds = me.isShowAds
        val showInterstitialAd = me.isShowInterstitialAd
        val showThumbnailAd = me.isShowThumbnailAd
        val isFree = me.isFreeMail

        // The row needs showAds but its divider does not. Example: canShowAds true, showAds false,
        // showThumbnailAd true gives a hidden row and a visible divider.
        binding.btnPrivacy.visibility = if (canShowAds && showAds && ( showInterstitialAd || showThumbnailAd))
            View.VISIBLE else View.GONE
        binding.privacyDivider.visibility = if (canShowAds && ( showInterstitialAd || showThumbnailAd))
            View.VISIBLE else View.GONE
        binding.btnPremium.visibility = if (isFree && canBuyPremium) View.VISIBLE else View.GONE
        // The divider depends only on isFree, so a free account with canBuyPremium false shows the
        // divider without the button.
        binding.premiumDivider.visibility = if (isFree) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNavigation()
    }

    private fun setupNavigation() {
        // Bound to viewLifecycleOwner, so the callback goes away with the view. remove() runs
        // first so the next back press is not caught here again. popUpTo the settings destination,
        // inclusive, drops settings from the back stack, leaving the mail folders screen on top.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            this.remove()

            findNavController().navigate(
                R.id.nav_fragment_mailfolders, null,
                NavOptions.Builder().setPopUpTo(R.id.nav_fragment_settings, true).build()
            )
        }
    }
}
