/*
 * Drives the app's entry screen. It runs an app-version check, waits for PIN authorization when
 * needed, and shows a four-page onboarding walkthrough until it is dismissed. It then either moves
 * straight to the main view for an already selected account or shows the login form. The login
 * form validates its input, calls `loginVm.login` and maps server error codes to dialogs.
 * Navigation happens through `showMainViewLoggedIn`, which can run from `onCreate`, from the PIN
 * listener or from the end of onboarding. Each of these paths first checks `mvm.showLogin` and the
 * onboarding preference, so the main view is not opened while either is pending.
 */
package de.pelraro.android.mailapp.login

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.databinding.FragmentLoginBinding
import de.pelraro.android.mailapp.login.model.Account
import de.pelraro.android.mailapp.settings.NotificationSettings
import de.pelraro.android.mailapp.settings.PinRepository
import de.pelraro.android.mailapp.share.ShareViewModel
import de.pelraro.android.mailapp.utilities.setSafeOnClickListener
import kotlinx.coroutines.launch

@AndroidEntryPoint(MailDeFragment::class)
class LoginFragment : Hilt_LoginFragment(), View.OnFocusChangeListener {

    private lateinit var binding: FragmentLoginBinding
    private lateinit var loginVm: LoginViewModel
    private lateinit var shareVm: ShareViewModel

    /**
     * Registered in `onCreate` only when a PIN is active and the start is not a default app start.
     * After the PIN is entered it continues to the main view unless the login form or onboarding
     * still has to be shown. It is removed again in `onDestroy`.
     */
    private val authListener = object : PinRepository.AuthorizationListener {
        override fun onAuthorized() {
            if (!mvm.showLogin && !shouldShowBoarding()) {
                showMainViewLoggedIn()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideKeyboard()

        // Both view models are fetched before the early return, so they are available after a
        // recreation too. `shareVm` is scoped to the activity and is shared with other fragments.
        loginVm = ViewModelProvider(this).get(LoginViewModel::class.java)
        shareVm = ViewModelProvider(requireActivity()).get(ShareViewModel::class.java)
        // On recreation, such as a rotation, the version check and the automatic navigation below
        // are skipped, so neither runs twice.
        if (savedInstanceState != null) {
            return
        }

        // `mvm.checked` is set to true only after a successful check, so a failed check is retried
        // the next time the fragment is created fresh.
        if (!mvm.checked) {
            checkAppVersion()
        }

        val intent = requireActivity().intent
        // The PIN case takes priority: navigation is deferred to `authListener` instead of
        // happening here.
        if (!shareVm.isDefaultAppStart(intent) && MailApp.getInstance().pinRepository.pinActive()) {

            MailApp.getInstance().pinRepository.addAuthorizationListener(authListener)

        } else if (MailApp.getInstance().accountRepository.hasSelectedAccount() && !mvm.showLogin && !shouldShowBoarding()) {

            showMainViewLoggedIn()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MailApp.getInstance().pinRepository.removeAuthorizationListener(authListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentLoginBinding.inflate(inflater, container, false)

        binding.layoutLogin.btnLogin.setSafeOnClickListener { onButtonLoginClicked() }
        binding.layoutLogin.edtLoginEmail.onFocusChangeListener = this
        binding.layoutLogin.vm = loginVm

        // Clearing the light-status-bar flag with `and inv()` keeps the other visibility flags and
        // makes the status bar icons light on the blue background set below.
        @Suppress("DEPRECATION")
        requireActivity().window.decorView.systemUiVisibility = requireActivity().window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        @Suppress("DEPRECATION")
        requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.mail_blue)

        getRegistrationDetails()

        if (shouldShowBoarding()) {
            showBoarding()
        }

        // `showMainViewLoggedIn` repeats this rule when it switches the login form on after a
        // failed account update.
        binding.layoutLogin.root.visibility = if (mvm.showLogin) View.VISIBLE else View.GONE

        return binding.root
    }

    /**
     * The preference defaults to true, so onboarding shows on first run until `boardingWasShown`
     * stores false under the same key.
     */
    private fun shouldShowBoarding(): Boolean {
        return requireActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(ONBOARDING_SHOWN, true)
    }

    /**
     * Both the cancel button and the last continue step end here. The app opens the main view
     * directly unless the login form is required.
     */
    private fun boardingWasShown() {
        requireActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean(
            ONBOARDING_SHOWN,
            false
        ).apply()
        if (!mvm.showLogin) {
            showMainViewLoggedIn()
        }
    }

    private fun showBoarding() {
        // Portrait is locked for the walkthrough. Only the final continue step restores sensor
        // orientation.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding.layoutOnboarding.onboading.visibility = View.VISIBLE
        binding.layoutOnboarding.onboadingCancel.setOnClickListener {
            binding.layoutOnboarding.onboading.visibility = View.GONE
            boardingWasShown()
        }

        val appName = getString(R.string.app_name)
        @Suppress("DEPRECATION")
        binding.layoutOnboarding.onboadingText.text = getString(R.string.onboading_text1, appName)

        binding.layoutOnboarding.onboadingContinue.setOnClickListener {
            binding.layoutOnboarding.apply {
                // The current page is tracked only by which page indicator has alpha 1f. Each tap
                // dims that page and highlights the next. For example, page 2 at 1f moves to page
                // 3 with its image and texts. If no indicator is at 1f, a tap does nothing.
                when {
                    onboadingPage1.alpha == 1f -> {
                        onboadingPage1.alpha = 0.5f
                        onboadingPage2.alpha = 1f

                        onboadingLogo.setImageResource(R.drawable.onboarding2)

                        onboadingHeadline.setText(R.string.onboading_headline2)

                        onboadingText.setText(R.string.onboading_text2)
                    }
                    onboadingPage2.alpha == 1f -> {
                        onboadingPage2.alpha = 0.5f
                        onboadingPage3.alpha = 1f

                        onboadingLogo.setImageResource(R.drawable.onboarding3)

                        onboadingHeadline.setText(R.string.onboading_headline3)

                        onboadingText.setText(R.string.onboading_text3)
                    }
                    onboadingPage3.alpha == 1f -> {
                        onboadingPage3.alpha = 0.5f
                        onboadingPage4.alpha = 1f

                        onboadingLogo.setImageResource(R.drawable.onboarding4)

                        onboadingHeadline.setText(R.string.onboading_headline4)

                        onboadingText.setText(R.string.onboading_text4)
                        // On the last page the continue button gets a different label, and the
                        // next tap finishes onboarding.
                        onboadingContinue.setText(R.string.onboading_go)
                    }
                    onboadingPage4.alpha == 1f -> {
                        onboading.visibility = View.GONE
                        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                        boardingWasShown()
                    }
                }
            }
        }
    }

    private fun showMainViewLoggedIn() {
        // `loginVm.appStart` is passed in and is cleared only after a successful update. If the
        // update fails, the login form is shown instead of the main view.
        mvm.updateMe(loginVm.appStart) { result ->
            if (result.isSuccess) {
                loginVm.appStart = false
                (requireActivity() as MainActivity).showMainView()
            } else {
                mvm.showLogin = true
                binding.layoutLogin.root.visibility = if (mvm.showLogin) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets the pause set by the webmailer button or the login field focus once the user is
        // back on this screen.
        MailApp.getInstance().pinRepository.pinProtectionPaused = false
    }

    private fun getRegistrationDetails() {
        // Runs in `lifecycleScope`, so the request is cancelled when the fragment is destroyed. A
        // failure or a null result hides the registration button rather than leaving it in its
        // previous state.
        lifecycleScope.launch {
            val response = MailApp.getInstance().accountRepository.getRegistrationDetails()
            val result = response.getOrNull()
            if (response.isSuccess && result != null) {
                binding.layoutLogin.vm?.registrationButtonVisible?.set(result.isRegistrationOpen)
            } else {
                binding.layoutLogin.vm?.registrationButtonVisible?.set(false)
            }
        }
    }

    private fun onButtonLoginClicked() {
        // Missing view-model fields count as empty strings, so they fail the length checks below.
        val username = binding.layoutLogin.vm?.loginText?.get() ?: ""
        val password = binding.layoutLogin.vm?.passwordText?.get() ?: ""

        // The checks run in this order and stop at the first that fails. For example, username
        // "ab" with any password shows only the username dialog. The network is checked only after
        // both values have at least 3 characters.
        if (username.length < 3) {
            AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.login_invalid)
                setMessage(R.string.login_too_short)
                setPositiveButton(R.string.ok, null)
            }.create().show()
        } else if (password.length < 3) {
            AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.password_too_short_title)
                setMessage(R.string.password_too_short_message)
                setPositiveButton(R.string.ok, null)
            }.create().show()
        } else if (!mvm.isNetworkAvailable()) {
            MailApp.dialogHelper.showNoConnectionDialog()
        } else {
            login(username, password)
        }
    }

    private fun login(login: String, password: String) {
        // Unlike focusing the login field, an explicit login turns PIN protection back on.
        MailApp.getInstance().pinRepository.pinProtectionPaused = false
        hideKeyboard()
        val loginProgress = MailApp.getInstance().getProgressDialog(activity)
        loginProgress.setMessage(getString(R.string.login_progress_message))
        loginProgress.show()

        loginVm.login(login, password) { loginResponse ->
            val details = loginResponse.getOrNull()
            // A successful response with an empty email is treated as a failure and falls through
            // to the error mapping.
            if (loginResponse.isSuccess && details != null && details.email.isNotEmpty()) {
                loginSuccess(loginProgress, details)
            } else {
                if (loginProgress.isShowing)
                    loginProgress.cancel()
                // The exception message is matched against fixed error codes. Any other message,
                // or no exception at all, gets the generic error. The second argument decides
                // whether the dialog also offers a webmailer button.
                when (loginResponse.exceptionOrNull()?.message) {
                    "closed_hackorspam" -> showAlertDialog(R.string.login_error_closed_hackorspam, true)
                    "closed" -> showAlertDialog(R.string.login_error_closed, false)
                    "undecided" -> showAlertDialog(R.string.login_error_undecided, true)
                    "invalid_grant" -> showAlertDialog(R.string.login_invalid_username_or_password, false)
                    "unpaid" -> showAlertDialog(R.string.login_error_unpaid, true)
                    "invalid_client" -> showAlertDialog(R.string.login_invalid_client_creditals, false)
                    "only_premium" -> showAlertDialog(R.string.login_only_premium, true)
                    else -> showAlertDialog(R.string.login_error, false)
                }
            }
        }
    }

    private fun loginSuccess(loginProgress: ProgressDialog, account: Account) {
        if (loginProgress.isShowing) {
            loginProgress.cancel()
        }

        // A notification channel and push are set up for the account before navigating.
        NotificationSettings.createChannel(MailApp.getInstance().applicationContext, account)
        (requireActivity() as MainActivity).activatePush(account)

        // The credentials are cleared so they do not stay in the view model after navigating away.
        binding.layoutLogin.vm?.loginText?.set("")
        binding.layoutLogin.vm?.passwordText?.set("")

        // Detaching the focus listener stops the field from pausing PIN protection again after
        // login.
        binding.layoutLogin.edtLoginEmail.onFocusChangeListener = null
        (requireActivity() as MainActivity).showMainView()
    }

    private fun showAlertDialog(messageResourceId: Int, goWebMailer: Boolean) {
        // Any exception while building or showing the dialog is dropped, so no dialog appears. One
        // case is `requireActivity` throwing when the fragment is no longer attached.
        try {
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
            builder.setMessage(MailApp.get(messageResourceId))
            builder.setPositiveButton(MailApp.get(R.string.ok)) { dialog, _ ->
                dialog.cancel()
            }
            if (goWebMailer) {
                builder.setNegativeButton(getString(R.string.webmailer)) { _, _ ->
                    val webmailerAddress = requireActivity().resources.getString(R.string.webmailer_address)
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(webmailerAddress)
                    // PIN protection is paused before the browser opens, so leaving the app for
                    // the webmailer does not trigger it. `onResume` unpauses it.
                    MailApp.getInstance().pinRepository.pinProtectionPaused = true
                    requireActivity().startActivity(i)
                }
            }
            builder.show()
        } catch (ignore: Exception) {
        }
    }

    /**
     * Pauses the PIN protection while the login field has focus.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Losing focus does not unpause. The pause lasts until `onResume`, `login` or the
        // webmailer flow sets it again.
        if (hasFocus) {
            MailApp.getInstance().pinRepository.pinProtectionPaused = true
        }
    }

    private fun checkAppVersion() {
        // Stays 0 if the package lookup fails, and 0 is then sent to the check.
        var versionCode = 0

        try {
            versionCode = requireActivity().packageManager.getPackageInfo(
                requireActivity().packageName,
                0
            ).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        mvm.checkAppVersion(versionCode) { result ->
            val details = result.getOrNull()
            if (result.isSuccess && details != null) {
                mvm.checked = true
                // Codes 1 and 2 show the update message, 3 and 4 the system-outdated message, and
                // 5 the device-problems message. Within each message the codes differ only in the
                // second flag. Any other code shows nothing but still counts as checked.
                when (details.updateMessage) {
                    1 -> {
                        MailApp.dialogHelper.showAppOutdatedDialog(
                            MailApp.get(R.string.update_message),
                            false
                        )
                    }
                    2 -> {
                        MailApp.dialogHelper.showAppOutdatedDialog(
                            MailApp.get(R.string.update_message),
                            true
                        )
                    }
                    3 -> {
                        MailApp.dialogHelper.showAppOutdatedDialog(
                            MailApp.get(R.string.system_outdated),
                            false
                        )
                    }
                    4 -> {
                        MailApp.dialogHelper.showAppOutdatedDialog(
                            MailApp.get(R.string.system_outdated),
                            true
                        )
                    }
                    5 -> {
                        MailApp.dialogHelper.showAppOutdatedDialog(
                            MailApp.get(R.string.device_problems),
                            false
                        )
                    }
                }
            } else {
                mvm.checked = false
            }
        }
    }

    companion object {
        /**
         * Preference key in the activity's private preferences. Stored true (the default) means
         * onboarding is still due, and false means it is done.
         */
        private const val ONBOARDING_SHOWN = "onBoardingShown"
    }
}
