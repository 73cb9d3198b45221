/*
 * Backs the login screen: it exposes data-binding observables for the form and buttons, sends the
 * user to the browser signup page, and runs LoginUseCase in viewModelScope, handing its Result
 * back through a callback.
 */
package de.pelraro.android.mailapp.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.login.model.Account
import de.pelraro.android.mailapp.login.usecase.LoginUseCase

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(private val loginUseCase: LoginUseCase) : ViewModel() {

    var appStart: Boolean = true
    var registrationButtonVisible: ObservableBoolean = ObservableBoolean(false)
    var loginButtonEnabled: ObservableBoolean = ObservableBoolean(true)
    var loginText: ObservableField<String> = ObservableField("")
    var passwordText: ObservableField<String> = ObservableField("")

    fun onButtonRegisterClicked(view: View) {
        // Create onButtonRegisterClicked intent
        val url = "https://signup." + MailApp.get(R.string.app_name) + "/?app=android&l=" + currentLocale
        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = Uri.parse(url)

        // register activity leaving interval
        MailApp.getInstance().pinRepository.setPinProtectionPaused(true)

        try {
            view.context.startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun login(login: String, password: String, onResult: (result: Result<Account>) -> Unit) {
        // viewModelScope runs on the main dispatcher, so onResult is called on the main thread; if
        // the ViewModel is cleared first, the coroutine is cancelled and onResult never runs.
        viewModelScope.launch {
            onResult(loginUseCase(login, password))
        }
    }

    private val currentLocale: Locale
        get() = MailApp.getInstance().resources.configuration.locales[0]
}
