package de.pelraro.android.mailapp.app

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.MainViewModel

/**
 * Base of the app's screens: gives the activity's view models (mvm only inside MainActivity, so
 * the registration screens can use it too) and small helpers.
 */
open class MailDeFragment : Fragment() {

    lateinit var mvm: MainViewModel

    val lifecycleActivity: FragmentActivity?
        get() = activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? MainActivity)?.let { mvm = it.mvm }
    }

    fun hideKeyboard() {
        val activity = activity ?: return
        val view = activity.currentFocus ?: view ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/** The fragment's activity, null while detached. */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity
