package de.pelraro.android.mailapp.app

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.MainViewModel
import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.interfaces.Consumer
import de.pelraro.android.mailapp.navigation.NavigationViewModel

/**
 * Base of the app's screens: gives the activity's view models (mvm only inside MainActivity, so
 * the registration screens can use it too) and small helpers.
 */
open class MailDeFragment : Fragment() {

    lateinit var mvm: MainViewModel

    /** The activity-scoped navigator of the older screens. */
    lateinit var nav: NavigationViewModel

    val lifecycleActivity: FragmentActivity?
        get() = activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? MainActivity)?.let { mvm = it.mvm }
        nav = ViewModelProvider(requireActivity())[NavigationViewModel::class.java]
    }

    fun updateAccountMe(activity: FragmentActivity, account: Account, countAppStart: Boolean, done: Consumer<Account>) =
        mvm.updateAccountMe(activity, account, countAppStart, done)

    fun hideKeyboard() {
        val activity = activity ?: return
        val view = activity.currentFocus ?: view ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * Reloads the selected account's info (account/me), then hands the account to done on the main
 * thread, also when the reload failed.
 */
fun MainViewModel.updateAccountMe(activity: FragmentActivity, account: Account, countAppStart: Boolean, done: Consumer<Account>) {
    updateMe(countAppStart) {
        val updated = AccountDetails.getAccount(account.email)
        activity.runOnUiThread { done.accept(updated ?: account) }
    }
}

/** The fragment's activity, null while detached. */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity
