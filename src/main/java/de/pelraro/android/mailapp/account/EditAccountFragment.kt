// Placeholder screen: add an account or log a stored one in again (old accounts screen), pending its area's issue.
package de.pelraro.android.mailapp.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.pelraro.android.mailapp.utilities.placeholderView

class EditAccountFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val login = requireArguments().getBoolean(ARG_LOGIN)
        return placeholderView(inflater.context, if (login) "Log in " + requireArguments().getString(ARG_EMAIL) else "Add account")
    }

    companion object {
        private const val ARG_EMAIL = "email"
        private const val ARG_LOGIN = "login"

        /** Adding a new account; the address field starts with email if given. */
        @JvmStatic
        fun addAccount(email: String?): EditAccountFragment = EditAccountFragment().apply {
            arguments = Bundle().apply { putString(ARG_EMAIL, email) }
        }

        /** Logging the stored, logged-out account in again. */
        @JvmStatic
        fun loginAccount(account: Account): EditAccountFragment = addAccount(account.email).apply {
            requireArguments().putBoolean(ARG_LOGIN, true)
        }
    }
}
