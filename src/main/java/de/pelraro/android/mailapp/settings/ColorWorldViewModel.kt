package de.pelraro.android.mailapp.settings

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp

/**
 * State of the theme picker: the theme shown (at first the selected account's saved one) and
 * whether non-free themes are locked, which they are for free-mail accounts.
 */
class ColorWorldViewModel : ViewModel() {

    val currentStyleName: ObservableField<String>
    val showLockImages: ObservableBoolean

    /** Told the name of each newly picked theme, to repaint the preview. */
    var setStyleCallback: ((String) -> Unit)? = null

    init {
        val account = AccountDetails.getSelectedAccount()
        val saved = account?.let { MailApp.getInstance().prefs.getString("${it.mailMd5}@theme", null) }
        currentStyleName = ObservableField(saved ?: ThemeManager.DEFAULT)
        showLockImages = ObservableBoolean(account?.me?.isFreeMail ?: true)
    }

    fun onStyleClicked(styleName: String) {
        currentStyleName.set(styleName)
        setStyleCallback?.invoke(styleName)
    }
}
