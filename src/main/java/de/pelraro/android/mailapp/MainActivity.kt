package de.pelraro.android.mailapp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.login.LoginFragment
import de.pelraro.android.mailapp.login.model.Account
import kotlinx.coroutines.launch

/**
 * The one activity: the login screen first, then the main view (folder pane, mail list, drawer).
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    lateinit var mvm: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mvm = ViewModelProvider(this)[MainViewModel::class.java]
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (savedInstanceState == null) {
            showLogin()
        }
    }

    /** The login screen; it decides itself whether the login form or the main view follows. */
    fun showLogin() {
        supportFragmentManager.beginTransaction().replace(R.id.main_container, LoginFragment()).commit()
    }

    fun showMainView() {
        supportFragmentManager.findFragmentById(R.id.main_container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    /** Registers this device for the account's push messages. */
    fun activatePush(account: Account) {
        lifecycleScope.launch { MailApp.getInstance().accountRepository.activatePush(account) }
    }
}
