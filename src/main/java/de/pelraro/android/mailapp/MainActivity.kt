package de.pelraro.android.mailapp

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.databinding.Observable
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.addressbook.ContactsViewModel
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.interfaces.Action
import de.pelraro.android.mailapp.login.LoginFragment
import de.pelraro.android.mailapp.login.model.Account
import de.pelraro.android.mailapp.maillist.MailListViewModel
import de.pelraro.android.mailapp.mails.ogury.AdManager
import de.pelraro.android.mailapp.navigation.GraphHostFragment
import de.pelraro.android.mailapp.navigation.NavigationDrawerAdapter
import de.pelraro.android.mailapp.navigation.NavigationState
import de.pelraro.android.mailapp.navigation.NavigationViewModel
import de.pelraro.android.mailapp.settings.InputPinFragment
import de.pelraro.android.mailapp.settings.AppearanceFragment
import de.pelraro.android.mailapp.settings.ThemeManager
import de.pelraro.android.mailapp.share.ShareDataType
import de.pelraro.android.mailapp.share.ShareViewModel
import java.io.File
import kotlinx.coroutines.launch

/**
 * The one activity: the login screen first, then the main view (folder pane, mail list, drawer).
 * The older screens are shown by NavigationViewModel's fragment transactions, the newer ones inside
 * a navigation.GraphHostFragment that it puts into the same containers.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    lateinit var mvm: MainViewModel
    lateinit var nav: NavigationViewModel

    private var drawerLayout: DrawerLayout? = null

    init {
        // Runs inside super.onCreate, after Hilt's injection and before restored fragments are
        // attached: they find mvm and every part of nav already set.
        addOnContextAvailableListener { wireNavigation() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The selected account's appearance (settings): dark, light or as the system.
        val design = AccountDetails.getSelectedAccount()?.let { MailApp.getInstance().prefs.getString(it.getMailMd5() + "@design", null) }
        delegate.localNightMode = AppearanceFragment.nightMode(design)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        wireViews(toolbar)
        if (savedInstanceState == null) {
            showLogin()
        }
    }

    /** Sets the view models and every callback of nav that needs no view. */
    private fun wireNavigation() {
        mvm = ViewModelProvider(this)[MainViewModel::class.java]
        nav = ViewModelProvider(this)[NavigationViewModel::class.java]
        nav.fm = supportFragmentManager
        nav.setLeftDrawerLocked = { locked ->
            drawerLayout?.setDrawerLockMode(
                if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED,
                GravityCompat.START
            )
        }
        // Closed at once: the screen changes anyway (and the slide needs drawing, which the
        // Robolectric host does not do).
        nav.closeLeftDrawer = Action { drawerLayout?.closeDrawer(GravityCompat.START, false) }
        nav.closeRightDrawer = Action { drawerLayout?.closeDrawer(GravityCompat.END, false) }
        nav.moveTaskToBack = Action { moveTaskToBack(true) }
        nav.loadAds = Action { nav.showAdContainer() }
        nav.showFaxNumberError = Action {
            AlertDialog.Builder(this)
                .setTitle(R.string.sending_fax_impossible_dialog_title)
                .setMessage(R.string.no_fax_number_given)
                .setNeutralButton(R.string.ok, null)
                .show()
        }
        nav.invalidateOptionsMenu = Action { invalidateOptionsMenu() }
        nav.back = Action { supportFragmentManager.popBackStack() }
        nav.loadContactsData = Action {
            ViewModelProvider(this)[ContactsViewModel::class.java].loadMailDeAddressbook(false)
        }
        nav.navigationAdapter = NavigationDrawerAdapter(this, nav, R.layout.navigation_drawer_item_default, themeOf(mvm.currentTheme.value))
        mvm.titleSetter = { nav.setTitle(it) }
    }

    /** Binds drawer, toolbar and panes to nav. */
    private fun wireViews(toolbar: Toolbar) {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout = drawer
        val leftDrawer = findViewById<ListView>(R.id.left_drawer)
        leftDrawer.adapter = nav.navigationAdapter
        // Row 0 is the account header; row p shows navigationMenuItems[p - 1].
        leftDrawer.setOnItemClickListener { _, _, position, _ ->
            if (position > 0) {
                nav.closeLeftDrawer.run()
                nav.navigate(nav.navigationMenuItems[position - 1])
            }
        }

        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close)
        toggle.setToolbarNavigationClickListener { onBackPressedDispatcher.onBackPressed() }
        drawer.addDrawerListener(toggle)
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                if (drawerView.id == R.id.left_drawer) {
                    nav.leftDrawerOpen = true
                    nav.navigationAdapter.notifyDataSetChanged()
                } else {
                    nav.rightDrawerOpen = true
                }
            }

            override fun onDrawerClosed(drawerView: View) {
                if (drawerView.id == R.id.left_drawer) nav.leftDrawerOpen = false else nav.rightDrawerOpen = false
            }
        })
        toggle.syncState()
        nav.mDrawerToggle = toggle
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        nav.dualPaneAllowed = (nav.largeScreen && landscape) || nav.xLargeScreen

        // The toolbar's own title stays hidden; its two text views show nav's title and subtitle.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val title = findViewById<TextView>(R.id.toolbar_title)
        val subtitle = findViewById<TextView>(R.id.toolbar_subtitle)
        val setTitles = {
            title.text = nav.title.get()
            subtitle.text = nav.subtitle.get()
            subtitle.visibility = if (nav.subtitle.get().isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        setTitles()
        onChange(nav.title, setTitles)
        onChange(nav.subtitle, setTitles)

        // The divider position is the folder pane's share of the width (0: list only, 1: folders only).
        val navPane = findViewById<View>(R.id.nav_container)
        val mainPane = findViewById<View>(R.id.main_container)
        val setPanes = {
            val share = nav.splitViewDividerPosition.get()
            (navPane.layoutParams as LinearLayout.LayoutParams).weight = share
            (mainPane.layoutParams as LinearLayout.LayoutParams).weight = 1f - share
            navPane.visibility = if (share > 0f) View.VISIBLE else View.GONE
            mainPane.visibility = if (share < 1f) View.VISIBLE else View.GONE
            navPane.requestLayout()
        }
        setPanes()
        onChange(nav.splitViewDividerPosition, setPanes)

        val adContainer = findViewById<View>(R.id.ad_container)
        onChange(nav.adContainerVisible) {
            adContainer.visibility = if (nav.adContainerVisible.get()) View.VISIBLE else View.GONE
        }

        mvm.currentTheme.observe(this) { nav.navigationAdapter.setTheme(themeOf(it)) }
        mvm.unseenMails.observe(this) { nav.navigationAdapter.updateUnseenMails(it.first, it.second) }

        // The login screen, however reached (also NavigationState.LOGIN), has no toolbar.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                if (f is LoginFragment) {
                    supportActionBar?.hide()
                    nav.setTitle("")
                    nav.setCurrentMailTitleInvisible()
                }
            }
        }, false)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // After a recreation this callback is registered after the restored graph's own, so
                // it asks the graph first.
                val host = supportFragmentManager.primaryNavigationFragment as? GraphHostFragment
                if (host != null && host.navController.previousBackStackEntry != null) {
                    host.navController.popBackStack()
                    return
                }
                val listVm = ViewModelProvider(this@MainActivity)[MailListViewModel::class.java]
                nav.onBackPressed(intent, listVm.folderFragmentSearch, listVm.searchViewExpanded)
            }
        })
    }

    private fun themeOf(themeName: String?) = ContextThemeWrapper(this, ThemeManager.getStyle(themeName)).theme

    /** Callbacks this activity put on nav's observables; removed with the activity. */
    private val navCallbacks = mutableListOf<Pair<Observable, Observable.OnPropertyChangedCallback>>()

    private fun onChange(observable: Observable, block: () -> Unit) {
        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) = block()
        }
        observable.addOnPropertyChangedCallback(callback)
        navCallbacks.add(observable to callback)
    }

    /** While the PIN lock is on and not yet unlocked, the PIN is asked in front of every screen. */
    override fun onResume() {
        super.onResume()
        // Back in the app: a pause for a trip to another app (picker, mail app, browser) ends here.
        MailApp.getInstance().pinRepository.pinProtectionPaused = false
        if (MailApp.getInstance().pinRepository.isLocked() && supportFragmentManager.findFragmentByTag(PIN_TAG) == null) {
            supportFragmentManager.beginTransaction().add(R.id.dialog_container, InputPinFragment.check(), PIN_TAG).commit()
        }
    }

    /** Leaving the app locks it again, unless the PIN protection is paused (see PinRepository). */
    override fun onStop() {
        super.onStop()
        MailApp.getInstance().pinRepository.lock()
    }

    override fun onDestroy() {
        navCallbacks.forEach { (observable, callback) -> observable.removeOnPropertyChangedCallback(callback) }
        super.onDestroy()
    }

    /** The login screen; it decides itself whether the login form or the main view follows. */
    fun showLogin() {
        val fm = supportFragmentManager
        if (fm.isStateSaved) return
        // By the first entry's id: with a null name the graph host's own back stack would be popped instead.
        if (fm.backStackEntryCount > 0) fm.popBackStack(fm.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fm.findFragmentById(R.id.nav_container)?.let { fm.beginTransaction().remove(it).commit() }
        nav.forceMainContainer()
        nav.navigate(NavigationState.LOGIN)
    }

    /** The main view: folder pane and inbox; then what was shared into the app, if anything. */
    fun showMainView() {
        supportActionBar?.show()
        AccountDetails.checkTheme(AccountDetails.getSelectedAccount())
        mvm.loadColorWorld(AccountDetails.getSelectedAccount())
        nav.navigate(NavigationState.MAIN)
        // An account shown ads meets the consent wall (AdManager) over the main view.
        if (AdManager.consentRequired(this)) showConsentWall()
        nav.setTitle(getString(R.string.inbox))
        nav.setCurrentMailTitleVisible()
        handleShareIntent(intent)
        showNotifiedMail(intent)
    }

    /**
     * The consent wall in a graph host over the main view (the panes the old navigator replaces).
     * Primary in the same entry, so popping the wall's host also ends it being the primary one.
     */
    fun showConsentWall() {
        val host = GraphHostFragment.newInstance(R.id.nav_dialog_consent)
        supportFragmentManager.beginTransaction().add(R.id.dialog_container, host)
            .setPrimaryNavigationFragment(host).addToBackStack("consent").commit()
    }

    /** A new-mail notification names the folder (NOTIFICATION_MAIL_FOLDER): its newest mail opens. */
    private fun showNotifiedMail(intent: Intent?) {
        intent?.getStringExtra("NOTIFICATION_MAIL_FOLDER")?.let { nav.showMail(it, 0) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (nav.navigationState != NavigationState.LOGIN && nav.navigationState != NavigationState.NONE) {
            handleShareIntent(intent)
            showNotifiedMail(intent)
        }
    }

    /**
     * A mailto link opens a new mail at once; shared text or files go to the share screen, which
     * asks where they should go. The intent counts as handled afterwards.
     */
    private fun handleShareIntent(intent: Intent?) {
        if (intent == null || ViewModelProvider(this)[ShareViewModel::class.java].isDefaultAppStart(intent)) return
        val data = intent.data
        if (data?.scheme == "mailto") {
            nav.shareType = ShareDataType.SEND_MAIL
            nav.shareText = data.toString()
            nav.share(this)
        } else {
            @Suppress("DEPRECATION")
            val uris = if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
                intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).orEmpty()
            } else {
                listOfNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM) ?: data)
            }
            nav.shareType = null
            nav.shareFilePaths = ArrayList(uris.mapNotNull { copySharedFile(it) })
            nav.shareText = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
            nav.navigate(NavigationState.SHARE)
        }
        intent.action = Intent.ACTION_MAIN
    }

    /** A local copy of a shared file (in the cache folder "share"), or null if it cannot be read. */
    private fun copySharedFile(uri: Uri): String? = try {
        var name = uri.lastPathSegment?.substringAfterLast('/') ?: "shared"
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
        }
        val file = File(File(cacheDir, "share").apply { mkdirs() }, name)
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        null
    }

    /** Registers this device for the account's push messages. */
    fun activatePush(account: Account) {
        lifecycleScope.launch { MailApp.getInstance().accountRepository.activatePush(account) }
    }

    companion object {
        private const val PIN_TAG = "pin_check"
    }
}
