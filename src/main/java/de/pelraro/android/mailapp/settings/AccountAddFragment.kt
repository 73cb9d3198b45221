/*
 * Provides a screen that either adds a new mail account or logs in again with a stored one,
 * reusing the shared login layout. On view creation it reads the navigation arguments, binds a
 * LoginViewModel and may prefill the email of a stored account; PIN protection stays paused until
 * the view is destroyed. The login button hides the keyboard and checks the network. It then
 * either validates the input first and logs in (add mode) or logs in directly. A successful login
 * runs loginSuccess, which registers the account and moves to the inbox, while a failure maps the
 * error message to an alert.
 */
package de.pelraro.android.mailapp.settings

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import dagger.hilt.android.AndroidEntryPoint

import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeDialogFragment
import de.pelraro.android.mailapp.databinding.FragmentSettingsAccountAddBinding
import de.pelraro.android.mailapp.login.LoginViewModel
import de.pelraro.android.mailapp.login.model.Account
import de.pelraro.android.mailapp.mails.list.MailListFragmentArgs
import de.pelraro.android.mailapp.mails.ogury.AdManager
import de.pelraro.android.mailapp.utilities.setSafeOnClickListener

@AndroidEntryPoint(MailDeDialogFragment::class)
class AccountAddFragment : Hilt_AccountAddFragment<FragmentSettingsAccountAddBinding>() {

    companion object {
        /**
         * Used only on the add path, for both the login and the password: "ab" (2 characters) is
         * rejected and "abc" passes.
         */
        private const val MINIMUM_LOGIN_LENGTH = 3

        /** The stored account to log in again (account.EditAccountFragment.loginAccount). */
        const val ARG_EMAIL = "email"
    }

    override fun createBinding(): FragmentSettingsAccountAddBinding = FragmentSettingsAccountAddBinding.inflate(layoutInflater, null, false)

    /**
     * Set in initComponents, which onViewCreated runs before initActions, so args.add is ready
     * when the login button is pressed.
     */
    private lateinit var args: AccountAddFragmentArgs
    private lateinit var loginVm: LoginViewModel
    /**
     * Null when no ARG_EMAIL argument was passed or the repository finds no account for that
     * email.
     */
    private var accountToLogin: Account? = null

    override fun onViewCreated(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        initComponents()
        initActions()
        // Stays paused for the whole life of this view; onDestroyView sets it back to false.
        MailApp.instance.pinRepository.pinProtectionPaused = true
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes every item, so this screen shows no options menu entries.
        menu.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MailApp.instance.pinRepository.pinProtectionPaused = false
        // Hides the keyboard for whichever view still has focus, since initComponents may have
        // opened it for the email field.
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        requireActivity().currentFocus?.let { focus ->
            imm.hideSoftInputFromWindow(focus.windowToken, 0)
        }
    }

    private fun initComponents() {
        args = AccountAddFragmentArgs.fromBundle(requireArguments())
        loginVm = ViewModelProvider(this)[LoginViewModel::class.java]
        binding.layoutLogin.vm = loginVm
        // The same args.add flag also picks addAccount or login when the button is pressed.
        binding.layoutLogin.btnLogin.text = if (args.add) getString(R.string.add) else getString(R.string.login)
        binding.layoutLogin.btnRegisterStart.visibility = View.GONE
        // Looks up the stored account by the email argument; the email is then copied into the
        // view model's login text.
        accountToLogin = requireArguments().getString(ARG_EMAIL)?.let { MailApp.instance.accountRepository.getAccount(it) }
        accountToLogin?.let { loginVm.loginText.set(it.email) }
        if (accountToLogin != null) {
            // Waits 500 ms before focusing and opening the keyboard; the activity?.let check skips
            // the keyboard if the fragment has been detached by then.
            binding.layoutLogin.edtLoginEmail.postDelayed({
                binding.layoutLogin.edtLoginEmail.requestFocus()
                activity?.let {
                    val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(binding.layoutLogin.edtLoginEmail, 0)
                }
            }, 500)
        }

        binding.cancel.setSafeOnClickListener {
            findNavController().navigateUp()
        }
    }

    private fun initActions() {
        binding.layoutLogin.btnLogin.setSafeOnClickListener {
            // Close keyboard
            if (activity != null && requireActivity().currentFocus != null) {
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
            }
            val login = binding.layoutLogin.edtLoginEmail.text.toString()
            val pwd = binding.layoutLogin.edtLoginPwd.text.toString()
            // With no network neither path starts, and only the no-connection dialog is shown.
            if (!mvm.isNetworkAvailable()) {
                MailApp.dialogHelper.showNoConnectionDialog()
            } else {
                if (args.add) {
                    addAccount(login, pwd)
                } else {
                    login(login, pwd)
                }
            }
        }
    }

    private fun addAccount(login: String, pwd: String) {
        for (account in MailApp.instance.accountRepository.getAllAccounts()) {
            if (account.email == login) {
                showDuplicateAccountDialog()
                return
            }
        }
        // Checks run in order (duplicate, then login length, then password length), and only the
        // first failing check shows a dialog.
        if (login.length < MINIMUM_LOGIN_LENGTH) {
            AlertDialog.Builder(requireContext()).setTitle(R.string.login_invalid)
                .setMessage(R.string.login_too_short)
                .setPositiveButton(R.string.ok, null).create().show()
        } else if (pwd.length < MINIMUM_LOGIN_LENGTH) {
            AlertDialog.Builder(requireContext()).setTitle(R.string.password_too_short_title)
                .setMessage(R.string.password_too_short_message)
                .setPositiveButton(R.string.ok, null).create().show()
        } else {
            // The network is checked a second time here before the actual login.
            if (!mvm.isNetworkAvailable()) {
                MailApp.dialogHelper.showNoConnectionDialog()
            } else {
                login(login, pwd)
            }
        }
    }

    private fun login(login: String, password: String) {
        val loginProgress = MailApp.instance.getProgressDialog(activity)
        loginProgress.setMessage(getString(R.string.login_progress_message))
        loginProgress.show()
        // The callback gets a Result; success needs both isSuccess and a non-null account,
        // otherwise the error branch runs.
        loginVm.login(login, password, onResult = { result ->
            val account = result.getOrNull()
            if (result.isSuccess && account != null) {
                loginSuccess(loginProgress, account)
            } else {
                if (loginProgress.isShowing) {
                    loginProgress.cancel()
                }
                // The exception message is used as an error key; a null or unknown key falls
                // through to the generic login_error text.
                val errorKey = result.exceptionOrNull()?.message
                // The second argument decides whether the alert offers a webmailer button: true
                // for undecided, unpaid, only_premium and closed_hackorspam.
                when(errorKey) {
                    "undecided" -> showAlertDialog(R.string.login_error_undecided, true)
                    "invalid_grant" -> showAlertDialog(R.string.login_invalid_username_or_password, false)
                    "invalid_client" -> showAlertDialog(R.string.login_invalid_client_creditals, false)
                    "unpaid" -> showAlertDialog(R.string.login_error_unpaid, true)
                    "only_premium" -> showAlertDialog(R.string.login_only_premium, true)
                    "closed_hackorspam" -> showAlertDialog(R.string.login_error_closed_hackorspam, true)
                    "closed" -> showAlertDialog(R.string.login_error_closed, false)
                    else ->  showAlertDialog(R.string.login_error, false)
                }
            }
        })

    }

    /**
     * Order: close the progress dialog, create the notification channel, enable push, store the
     * account, refresh the widget, clear the composed mail, then navigate.
     */
    private fun loginSuccess(loginProgress: ProgressDialog, account: Account) {
        // close the progress dialog if it is still open
        if (loginProgress.isShowing) {
            loginProgress.cancel()
        }

        // create a notification channel for the account
        NotificationSettings.createChannel(MailApp.instance.applicationContext, account)

        // register for push notifications
        val mActivity = requireActivity() as MainActivity
        // The cast requires the hosting activity to be MainActivity; any other host throws
        // ClassCastException.
        mActivity.activatePush(account)

        // store the account
        MailApp.instance.accountRepository.update(account)
        // Runs after update so the widget refresh sees the stored account.
        MailApp.instance.updateWidget()

        // clear composition
        mailVm.clearCurrentMail()

        val navOpts = NavOptions.Builder()
        // Inclusive popUpTo removes the settings destination and everything above it, this screen
        // included, so Back from the inbox then leads to the folder list.
        navOpts.setPopUpTo(R.id.nav_fragment_settings, true, false)
        findNavController().navigate(R.id.nav_fragment_mailfolders, null, navOpts.build())

        // navigate to Inbox
        findNavController().navigate(R.id.nav_fragment_mail_list, MailListFragmentArgs(getString(R.string.inbox), "INBOX").toBundle())

        (requireActivity() as MainActivity).let { mainActivity ->
            AdManager.initAds(mainActivity, findNavController())
        }
    }

    private fun showAlertDialog(resourceId: Int, offerWebmailer: Boolean) {
        // Any exception, for example from requireActivity when the fragment is detached, is
        // swallowed, and no dialog is shown.
        try {
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
            builder.setMessage(MailApp.get(resourceId))
            builder.setPositiveButton(MailApp.get(R.string.ok)) { dialog, _ ->
                dialog.cancel()
            }
            if (offerWebmailer) {
                builder.setNegativeButton((getString(R.string.webmailer))) {_, _ ->
                    val webmailLink = requireActivity().resources.getString(R.string.webmailer_address)
                    val goToWeb = Intent(Intent.ACTION_VIEW)
                    goToWeb.data = Uri.parse(webmailLink)
                    // PIN protection is paused before opening the browser so the user is not asked
                    // for the PIN on return; it is not reset here.
                    MailApp.instance.pinRepository.pinProtectionPaused = true
                    requireActivity().startActivity(goToWeb)
                }
            }
            builder.show()
        } catch (_: Exception) {
        }
    }

    private fun showDuplicateAccountDialog() {
        // Uses the platform AlertDialog with the possibly-null activity, unlike showAlertDialog,
        // which uses the AppCompat builder.
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(R.string.account_already_added)
        builder.setCancelable(false)
        // Not cancelable: without a button the dialog could not be closed.
        builder.setPositiveButton(R.string.ok, null)
        builder.create().show()
    }
}
