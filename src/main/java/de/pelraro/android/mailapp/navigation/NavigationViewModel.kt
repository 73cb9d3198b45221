package de.pelraro.android.mailapp.navigation

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableFloat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.account.AccountFragment
import de.pelraro.android.mailapp.account.CreditFragment
import de.pelraro.android.mailapp.account.EditAccountFragment
import de.pelraro.android.mailapp.account.PinRepository
import de.pelraro.android.mailapp.addressbook.AddressbookFragment
import de.pelraro.android.mailapp.addressbook.Contact
import de.pelraro.android.mailapp.addressbook.ContactDetailsAdapter
import de.pelraro.android.mailapp.addressbook.ContactDetailsFragment
import de.pelraro.android.mailapp.addressbook.ContactDetailsViewModel
import de.pelraro.android.mailapp.addressbook.NewContactFragment
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.cache.mail.MailFolderCache
import de.pelraro.android.mailapp.calendar.CalendarDayFragment
import de.pelraro.android.mailapp.calendar.CalendarEventDetailFragmentArgs
import de.pelraro.android.mailapp.calendar.CalendarEventEditFragment
import de.pelraro.android.mailapp.calendar.CalendarFragment
import de.pelraro.android.mailapp.calendar.utilities.CalendarObject
import de.pelraro.android.mailapp.calendar.utilities.EventObject
import de.pelraro.android.mailapp.compose.CountryFragment
import de.pelraro.android.mailapp.compose.NewFaxFragment
import de.pelraro.android.mailapp.compose.NewMailFragment
import de.pelraro.android.mailapp.compose.NewPostcardFragment
import de.pelraro.android.mailapp.compose.NewSmsFragment
import de.pelraro.android.mailapp.interfaces.Action
import de.pelraro.android.mailapp.interfaces.PinActivationListener
import de.pelraro.android.mailapp.mail.Attachment
import de.pelraro.android.mailapp.mail.EmailNamePair
import de.pelraro.android.mailapp.mail.MailObject
import de.pelraro.android.mailapp.maildetails.MailDetailSwipe
import de.pelraro.android.mailapp.mailfolder.EditFolderFragment
import de.pelraro.android.mailapp.mailfolder.FolderObject
import de.pelraro.android.mailapp.mailfolder.MailFolderFragment
import de.pelraro.android.mailapp.mailfolder.MailSubFolderFragment
import de.pelraro.android.mailapp.maillist.MailListFragment
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageAddFolderFragment
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageFilesFragment
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageFolderFragment
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageMetaDataFragment
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageUploadHelper
import de.pelraro.android.mailapp.onlineStorage.StorageFileObject
import de.pelraro.android.mailapp.onlineStorage.StorageFolderObject
import de.pelraro.android.mailapp.settings.AccountInfoFragment
import de.pelraro.android.mailapp.settings.BillingFragment
import de.pelraro.android.mailapp.settings.ColorWorldFragment
import de.pelraro.android.mailapp.settings.DebuggingFragment
import de.pelraro.android.mailapp.settings.EmailSettingsFragment
import de.pelraro.android.mailapp.settings.InfoFragment
import de.pelraro.android.mailapp.settings.InfoWebViewFragment
import de.pelraro.android.mailapp.settings.InputPinFragment
import de.pelraro.android.mailapp.settings.PGPFragment
import de.pelraro.android.mailapp.settings.PinProtectionFragment
import de.pelraro.android.mailapp.settings.PushFragment
import de.pelraro.android.mailapp.settings.SignatureFragment
import de.pelraro.android.mailapp.share.ShareDataType
import de.pelraro.android.mailapp.share.ShareFragment
import de.pelraro.android.mailapp.login.LoginFragment
import de.pelraro.android.mailapp.utilities.AddMailFragment
import de.pelraro.android.mailapp.utilities.FileChooseDialog

import java.io.File
import java.util.Calendar
import java.util.Date

class NavigationViewModel(application: Application) : AndroidViewModel(application) {
    var mailFr = false
    var mailCoUk = false
    var mailCh = false

    var largeScreen = false
    var xLargeScreen = false
    var dualPaneAllowed = false
    var leftDrawerOpen = false
    var rightDrawerOpen = false
    var keyboardVisible = false

    var mDrawerToggle: ActionBarDrawerToggle? = null

    val splitViewDividerPosition = ObservableFloat(0.0f)
    val title = ObservableField("")
    val subtitle = ObservableField("")
    val adContainerVisible = ObservableBoolean(false)

    var shareType: ShareDataType? = null
    var shareFilePaths = ArrayList<String>()
    var shareText = ""

    lateinit var setLeftDrawerLocked: (locked: Boolean) -> Unit
    lateinit var navigationAdapter: AbstractNavigationAdapter

    var initialized = false

    lateinit var fm: FragmentManager

    lateinit var closeRightDrawer: Action
    lateinit var closeLeftDrawer: Action
    lateinit var moveTaskToBack: Action
    lateinit var loadAds: Action
    lateinit var showFaxNumberError: Action
    lateinit var invalidateOptionsMenu: Action
    lateinit var back: Action
    lateinit var loadContactsData: Action

    /**
     * Every read and write is logged at error level, including reads inside conditions.
     */
    var navigationState: NavigationState = NavigationState.NONE
        get() {
            MyLog.e("NavigationViewModel", "getNavigationState")
            return field
        }
        set(value) {
            MyLog.e("NavigationViewModel", "setNavigationState $value")
            field = value
        }

    /**
     * The order defines the drawer positions passed to navigationAdapter.setSelectedIndex through
     * indexOf.
     */
    var navigationMenuItems: List<NavigationState> = ArrayList()

    init {
        mailFr = application.resources.getBoolean(R.bool.mail_fr)
        mailCoUk = application.resources.getBoolean(R.bool.mail_co_uk)
        mailCh = application.resources.getBoolean(R.bool.mail_ch)
        largeScreen = application.resources.getBoolean(R.bool.isLargeScreen)
        xLargeScreen = application.resources.getBoolean(R.bool.isXLargeScreen)

        // Runs after the super constructor, so getApplication is already available here.
        setMainContainerVisible()

        // Only mail_de builds list NEWFAX; the other builds have one entry fewer, which shifts
        // every later index.
        if (application.resources.getBoolean(R.bool.mail_de)) {
            navigationMenuItems = listOf(
                NavigationState.MAILFOLDER,
                NavigationState.NEWMAIL,
                NavigationState.NEWSMS,
                NavigationState.NEWFAX,
                NavigationState.NEWPOSTCARD,
                NavigationState.ADDRESSBOOK,
                NavigationState.CALENDAR,
                NavigationState.ONLINESTORAGE,
                NavigationState.COLORWORLD,
                NavigationState.PINPROTECTION,
                NavigationState.BALANCE,
                NavigationState.SETTINGS,
                NavigationState.INFO,
            )
        } else {
            navigationMenuItems = listOf(
                NavigationState.MAILFOLDER,
                NavigationState.NEWMAIL,
                NavigationState.NEWSMS,
                NavigationState.NEWPOSTCARD,
                NavigationState.ADDRESSBOOK,
                NavigationState.CALENDAR,
                NavigationState.ONLINESTORAGE,
                NavigationState.COLORWORLD,
                NavigationState.PINPROTECTION,
                NavigationState.BALANCE,
                NavigationState.SETTINGS,
                NavigationState.INFO,
            )
        }
    }

    /**
     * The resource holds a percentage, so a value of 30 puts the divider at 0.3.
     */
    fun setNavContainerVisible() {
        MyLog.e("NavigationViewModel", "setNavContainerVisible")
        splitViewDividerPosition.set(
            getApplication<Application>().resources.getInteger(R.integer.show_folder_nav_weight) / 100.0f
        )
    }


    //Navigation
    fun navigate(item: NavigationState) {
        // FragmentManager throws IllegalStateException on a commit after the activity's state is
        // saved, so navigation is dropped (only logged) rather than deferred.
        if (fm.isStateSaved) {
            MyLog.e("NavigationViewModel", "navigate not executed because state is saved")
            return
        }
        var fragment: Fragment
        var fragmentName: String
        MyLog.e("NavigationViewModel", "onNavigationDrawerItemSelected $item")
        val fax = getApplication<Application>().resources.getBoolean(R.bool.mail_de)

        // The fax entry is only in the menu when mail_de is true; this keeps a NEWFAX request from
        // other builds from opening the fax screen.
        if (item == NavigationState.NEWFAX && !fax) {
            return
        }

        // Compose screens, COLORWORLD and BILLING open on top of the current screen, so they leave
        // navigationState and the drawer highlight on the screen underneath. States missing from
        // navigationMenuItems (SHARE, LOGIN, MAIN) give index -1 here.
        if (item != NavigationState.NEWMAIL && item != NavigationState.NEWSMS && item != NavigationState.NEWFAX && item != NavigationState.NEWPOSTCARD && item != NavigationState.COLORWORLD && item != NavigationState.BILLING) {
            navigationState = item
            navigationAdapter.setSelectedIndex(navigationMenuItems.indexOf(navigationState))
        }

        when (item) {
            NavigationState.SHARE -> {
                fragment = ShareFragment()
                fm.beginTransaction().add(R.id.main_container, fragment).commit()
            }
            NavigationState.LOGIN -> {
                setLeftDrawerLocked(true)
                fragment = LoginFragment()
                fm.beginTransaction().replace(R.id.main_container, fragment).commit()
            }
            NavigationState.MAIN -> {
                setLeftDrawerLocked(false)
                loadContactsData.run()
                showDefaultFragments("nav")
            }
            NavigationState.MAILFOLDER -> {
                showMailFolder()
            }
            NavigationState.NEWMAIL -> {
                fragment = NewMailFragment.newMail()
                fragmentName = fragment.javaClass.name
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .addToBackStack(null)
                    .commit()
                showBackIconInToolbar(true)
            }
            NavigationState.NEWSMS -> {
                fragment = NewSmsFragment.newSMS()
                fragmentName = fragment.javaClass.name
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .addToBackStack(null)
                    .commit()
                showBackIconInToolbar(true)
            }
            NavigationState.NEWFAX -> {
                fragment = NewFaxFragment.newInstance()
                fragmentName = fragment.javaClass.name
                val account = AccountDetails.getSelectedAccount()!!
                // The literal string "null" counts as no fax number, like an empty one. In that
                // case the error action runs and the fax fragment built above is never shown.
                if (TextUtils.isEmpty(account.me!!.faxNumber) || account.me!!.faxNumber == "null") {
                    showFaxNumberError.run()
                } else {
                    fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                        .addToBackStack(null)
                        .commit()
                    showBackIconInToolbar(true)
                }
            }
            NavigationState.NEWPOSTCARD -> {
                fragment = NewPostcardFragment.newInstance()
                fragmentName = fragment.javaClass.name
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .addToBackStack(null)
                    .commit()
                showBackIconInToolbar(true)
            }
            NavigationState.ADDRESSBOOK -> {
                fragment = AddressbookFragment.newInstance()
                fragmentName = fragment.javaClass.name
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .commit()
                showBackIconInToolbar(false)
            }
            NavigationState.CALENDAR -> {
                fragment = CalendarFragment.newInstance()
                fragmentName = fragment.javaClass.name
                val args = Bundle()
                val cal = Calendar.getInstance()
                // Calendar.MONTH is zero-based, so 1 is added. Example: March is 2 and is stored
                // as 3.
                args.putInt("month", cal[Calendar.MONTH] + 1)
                args.putInt("year", cal[Calendar.YEAR])
                args.putInt("startDayOfWeek", Calendar.MONDAY) // Caldroid's MONDAY, the same 2
                args.putBoolean("enableSwipe", true)
                args.putBoolean("sixWeeksInCalendar", true)
                fragment.arguments = args
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .commit()
                showBackIconInToolbar(false)
            }
            NavigationState.ONLINESTORAGE -> {
                fragment = OnlineStorageFolderFragment.newInstance()
                fragmentName = fragment.javaClass.name
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .commit()
                showBackIconInToolbar(false)
            }
            NavigationState.COLORWORLD -> {
                fragment = ColorWorldFragment()
                fm.beginTransaction().setCustomAnimations(
                    R.anim.push_bottom_in,
                    R.anim.nothing,
                    R.anim.push_bottom_in,
                    R.anim.push_bottom_out
                )
                    .add(R.id.dialog_container, fragment)
                    .addToBackStack("ColorWorldFragment")
                    .commit()
            }
            NavigationState.PINPROTECTION -> {
                fragmentName = InputPinFragment::class.java.name
                fragment = if (PinRepository.isPinProtectionActive()) {
                    InputPinFragment.unset()
                } else {
                    InputPinFragment.set()
                }
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .commit()
                showBackIconInToolbar(false)
            }
            NavigationState.BILLING -> {
                fragment = BillingFragment()
                fm.beginTransaction().setCustomAnimations(
                    R.anim.push_bottom_in,
                    R.anim.nothing,
                    R.anim.push_bottom_in,
                    R.anim.push_bottom_out
                )
                    .add(R.id.dialog_container, fragment)
                    .addToBackStack("BillingFragment")
                    .commit()
            }
            NavigationState.BALANCE -> {
                fragment = CreditFragment.newInstance()
                fragmentName = fragment.javaClass.name
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .commit()
                showBackIconInToolbar(false)
            }
            NavigationState.SETTINGS -> {
                fragment = GraphHostFragment.newInstance(R.id.nav_fragment_settings)
                fragmentName = fragment.javaClass.name
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .commit()
                showBackIconInToolbar(false)
            }
            NavigationState.INFO -> {
                fragment = InfoFragment.newInstance()
                fragmentName = fragment.javaClass.name
                fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
                    .commit()
                showBackIconInToolbar(false)
            }
            else -> {}
        }
        // The ad container is hidden on every navigation unless one of the mailCh, mailFr or
        // mailCoUk flags is set. showMail and backToMail repeat this rule.
        if (!mailCh && !mailFr && !mailCoUk) {
            hideAdContainer()
        }
    }

    /**
     * True while the back arrow shows. mDrawerToggle must be set before this is called.
     */
    fun showBackIcon(): Boolean {
        return !mDrawerToggle!!.isDrawerIndicatorEnabled
    }


    //Navigation Container Visibility
    fun setMainContainerVisible() {
        MyLog.e("NavigationViewModel", "setMainContainerVisible")
        splitViewDividerPosition.set(
            getApplication<Application>().resources.getInteger(R.integer.nav_weight) / 100.0f
        )
    }

    /**
     * 0.0 and 1.0 are the two extremes of the divider, ignoring the weight resources.
     */
    fun forceMainContainer() {
        MyLog.e("NavigationViewModel", "forceMainContainer")
        splitViewDividerPosition.set(0.0f)
    }

    fun forceNavContainer() {
        MyLog.e("NavigationViewModel", "forceNavContainer")
        splitViewDividerPosition.set(1.0f)
    }

    //Titles
    fun setTitle(title: String) {
        this.title.set(title)
    }

    fun setCurrentMailTitleVisible() {
        val account = AccountDetails.getSelectedAccount()
        // Without a selected account the previous subtitle is left as it was.
        if (account != null) {
            val emailDomain = account.email
            subtitle.set(emailDomain)
        }
    }

    fun setCurrentMailTitleInvisible() {
        subtitle.set("")
    }

    //Ads
    fun resumeAdContainer() {
        // Only re-evaluates when the container is currently marked visible; a hidden container
        // stays hidden.
        if (adContainerVisible.get()) {
            showAdContainer()
        }
    }

    fun hideAddContainerBecauseKeyboard() {
        adContainerVisible.set(false)
    }

    fun hideAdContainer() {
        adContainerVisible.set(false)
    }

    fun showAdContainer() {
        val account = AccountDetails.getSelectedAccount()
        if (account != null && account.me!!.isShowAds && account.me!!.isShowStickyAd) {
            MyLog.e("MainActivity", "showAdContainer")
            adContainerVisible.set(true)
        } else {
            hideAdContainer()
        }
    }

    /**
     * The left drawer is locked exactly while the back arrow replaces the drawer indicator. The
     * toggle may still be unset; the lock callback must already be assigned.
     */
    fun showBackIconInToolbar(showBackIcon: Boolean) {
        setLeftDrawerLocked(showBackIcon)
        if (mDrawerToggle != null) {
            mDrawerToggle!!.isDrawerIndicatorEnabled = !showBackIcon
        }
    }

    fun showDefaultFragments(reason: String) {
        if (fm.isStateSaved) {
            MyLog.e("NavigationViewModel", "navigate not executed because state is saved")
            return
        }
        MyLog.e("MainActivity", reason)
        setMainContainerVisible()
        navigationState = NavigationState.MAILLIST
        // Index 0 is MAILFOLDER in both menu lists. Both panes are replaced in one transaction so
        // they change together.
        navigationAdapter.setSelectedIndex(0)
        val nav: Fragment = MailFolderFragment.newInstance()
        val main = MailListFragment.newInstance(
            "INBOX",
            MailApp.get(R.string.inbox)
        )
        fm.beginTransaction()
            .replace(R.id.nav_container, nav, MailFolderFragment.TAG)
            .replace(R.id.main_container, main, MailListFragment.TAG)
            .commit()

        // The back icon, with the left drawer locked, shows on large screens in portrait and on
        // screens that are neither large nor xlarge. The same test recurs in backToMail,
        // gotoMailFragment and onBackPressed.
        val landscapePhone =
            largeScreen && getApplication<Application>().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val portraitPhone = !largeScreen && !xLargeScreen
        showBackIconInToolbar(landscapePhone || portraitPhone)
    }

    fun showMail(folder: String?, position: Int) {
        if (fm.isStateSaved) {
            MyLog.e("NavigationViewModel", "navigate not executed because state is saved")
            return
        }
        setMainContainerVisible()
        navigationState = NavigationState.MAILDETAILS
        val transaction = fm.beginTransaction()

        if (largeScreen || xLargeScreen) {
            // On large screens the list pane is rebuilt for the folder. An uncached folder returns
            // before the commit, so neither pane changes, though navigationState already reads
            // MAILDETAILS.
            val mailFolder = MailFolderCache.getFolderByGlobalName(folder)
            if (mailFolder == null) {
                return
            }
            transaction.replace(
                R.id.nav_container,
                MailListFragment.newInstance(mailFolder.globalName, mailFolder.name),
                MailListFragment.TAG
            )
        }
        val frag = MailDetailSwipe.newInstance(folder, position)
        val fragmentName = MailDetailSwipe::class.java.name
        transaction.replace(R.id.main_container, frag, fragmentName)
        transaction.commit()

        showBackIconInToolbar(true)

        if (!mailCh && !mailFr && !mailCoUk) {
            hideAdContainer()
        }
    }

    private fun backToMail(folderName: String?) {
        if (fm.isStateSaved) {
            MyLog.e("NavigationViewModel", "navigate not executed because state is saved")
            return
        }
        MyLog.e(javaClass.simpleName, "backToMail $folderName")
        navigationState = NavigationState.MAILLIST
        val transaction = fm.beginTransaction()

        if (largeScreen || xLargeScreen) {
            val mailFolderFragment = MailFolderFragment.newInstance()
            mailFolderFragment.setHasOptionsMenu(false)
            transaction.replace(
                R.id.nav_container,
                mailFolderFragment,
                MailFolderFragment.TAG
            )
        }

        // The nav pane replacement staged above is only committed when the folder is cached;
        // otherwise the method returns with nothing applied.
        val mailFolder = MailFolderCache.getFolderByGlobalName(folderName)
            ?: return

        val mailListFragment = MailListFragment.newInstance(mailFolder.globalName, mailFolder.name)
        mailListFragment.setHasOptionsMenu(true)

        transaction.replace(R.id.main_container, mailListFragment, MailListFragment.TAG)
        transaction.commit()
        setMainContainerVisible()

        val landscapePhone =
            largeScreen && getApplication<Application>().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val portraitPhone = !largeScreen && !xLargeScreen
        showBackIconInToolbar(landscapePhone || portraitPhone)
        if (!mailCh && !mailFr && !mailCoUk) {
            hideAdContainer()
        }
    }

    private fun showMailFolder() {
        if (fm.isStateSaved) {
            MyLog.e("NavigationViewModel", "navigate not executed because state is saved")
            return
        }
        MyLog.e(javaClass.simpleName, "showMailFolder")

        val titleString: String
        // Both branches replace both panes. They differ in the resulting navigationState and the
        // title: the inbox in dual pane, the messages title otherwise.
        if ((largeScreen || xLargeScreen) && dualPaneAllowed) {
            navigationState = NavigationState.MAILLIST
            titleString = MailApp.get(R.string.inbox)

            val tempFragment = MailListFragment.newInstance(
                "INBOX",
                titleString
            )

            val transaction = fm.beginTransaction()
            transaction.replace(
                R.id.nav_container,
                MailFolderFragment.newInstance(),
                MailFolderFragment.TAG
            )
            transaction.replace(R.id.main_container, tempFragment, MailListFragment.TAG)
            transaction.commit()
        } else {
            navigationState = NavigationState.MAILFOLDER
            titleString = getApplication<Application>().resources.getString(R.string.title_messages)

            val tempFragment = MailListFragment.newInstance(
                "INBOX",
                MailApp.get(R.string.inbox)
            )

            fm.beginTransaction()
                .replace(R.id.nav_container, MailFolderFragment.newInstance(), MailFolderFragment.TAG)
                .replace(R.id.main_container, tempFragment, MailListFragment.TAG)
                .commit()
        }
        // Runs after the commit is queued: the drawer closes, the divider moves to the folder
        // pane, and the subtitle shows the account email.
        showBackIconInToolbar(false)
        closeLeftDrawer.run()
        setNavContainerVisible()
        setCurrentMailTitleVisible()
        setTitle(titleString)
        invalidateOptionsMenu.run()
    }

    fun gotoMailFragment(folderObject: FolderObject) {
        if (fm.isStateSaved) {
            MyLog.e("NavigationViewModel", "navigate not executed because state is saved")
            return
        }

        navigationState = NavigationState.MAILLIST

        val folder = folderObject.globalName
        val folderName = folderObject.name

        // An existing list fragment is switched to the new folder in place. No transaction and no
        // back stack entry is created then; a new one is added to the back stack.
        var mailListFragment = fm.findFragmentByTag(MailListFragment.TAG) as MailListFragment?

        if (mailListFragment != null) {
            mailListFragment.closeSearch()
            mailListFragment.setFolder(folder, folderName, true)
        } else {
            mailListFragment = MailListFragment.newInstance(folder, folderName)

            fm.beginTransaction()
                .replace(R.id.main_container, mailListFragment, MailListFragment.TAG)
                .addToBackStack(null)
                .commit()
        }

        val landscapePhone =
            largeScreen && getApplication<Application>().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val portraitPhone = !largeScreen && !xLargeScreen
        showBackIconInToolbar(landscapePhone || portraitPhone)

        setTitle(folderName)
        setCurrentMailTitleVisible()
        setMainContainerVisible()
        mailListFragment.setHasOptionsMenu(true)
        invalidateOptionsMenu.run()
    }

    /**
     * Back handling runs in priority order: open drawers first, then a visible compose screen gets
     * to confirm or discard, then the back stack, and only with an empty stack the navigationState
     * decides. Moving a branch up changes which of these wins.
     */
    fun onBackPressed(intent: Intent?, folderSearchActive: Boolean, searchViewExpanded: Boolean) {
        if (fm.isStateSaved) {
            MyLog.e("NavigationViewModel", "navigate not executed because state is saved")
            return
        }

        val mailListFragment = fm.findFragmentByTag(MailListFragment.TAG) as MailListFragment?
        var mailFolderFragment =
            fm.findFragmentByTag(MailFolderFragment.TAG) as MailFolderFragment?
        val onlineStorageMetaDataFragment =
            fm.findFragmentByTag(OnlineStorageMetaDataFragment::class.java.name) as OnlineStorageMetaDataFragment?

        val mStackLevel = fm.backStackEntryCount

        if (leftDrawerOpen) {
            //close left drawer
            closeLeftDrawer.run()
        } else if (rightDrawerOpen) {
            //close right drawer
            closeRightDrawer.run()
        } else if (isNewMailFragmentVisible()) {
            // confirm saveAsDraft
            getNewMailFragment()!!.showSaveAsDraftDialog()
        } else if (isNewSmsFragmentVisible()) {
            getNewSmsFragment()!!.deleteSMS()
        } else if (isNewFaxFragmentVisible()) {
            getNewFaxFragment()!!.deleteFax()
        } else if (isNewPostcardFragmentVisible()) {
            getNewPostcardFragment()!!.back()
        } else if (mStackLevel > 0) {
            //On Mail Detail Screen
            if (navigationState == NavigationState.MAILDETAILS) {
                //Only MailList in back stack
                if (fm.backStackEntryCount == 1) {
                    if (folderSearchActive) {
                        navigationState = NavigationState.GLOBALSEARCH
                    } else {
                        navigationState = NavigationState.MAILLIST
                    }
                } else if (fm.backStackEntryCount == 2) {
                    setMainContainerVisible()
                }
            }

            //Edit Folder Dialog is open
            if (fm.findFragmentByTag(EditFolderFragment::class.java.name) as EditFolderFragment? != null) {
                showBackIconInToolbar(!dualPaneAllowed)
                back.run()

                if (dualPaneAllowed) {
                    setMainContainerVisible()
                }
                if (mailListFragment != null) {
                    mailListFragment.initData(AccountDetails.getSelectedAccount()!!.email)
                }
            } else if (onlineStorageMetaDataFragment != null) {
                // The preview file is removed before the pop, while the metadata fragment still
                // exists to do it.
                onlineStorageMetaDataFragment.deletePreviewFile()
                fm.popBackStackImmediate()
            } else {
                fm.popBackStackImmediate()
                // popBackStackImmediate has already run, so this count is the new stack depth. The
                // back icon stays while any entry remains, on a narrow-layout list view, or on the
                // accounts screen.
                val level = fm.backStackEntryCount

                val landscapePhone =
                    largeScreen && getApplication<Application>().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                val portraitPhone = !largeScreen && !xLargeScreen
                val listView =
                    (landscapePhone || portraitPhone) && (navigationState == NavigationState.MAILLIST)

                showBackIconInToolbar(level > 0 || listView || (navigationState == NavigationState.ACCOUNTS))
            }
        } else {
            // back without back stack
            when (navigationState) {
                NavigationState.MAILFOLDER -> if (searchViewExpanded) {
                    if (mailFolderFragment != null) {
                        mailFolderFragment.closeSearch()
                        setNavContainerVisible()
                        mailFolderFragment.setTitle()
                    }
                } else {
                    moveTaskToBack.run()
                }
                NavigationState.MAILLIST -> if (searchViewExpanded) {
                    if (mailListFragment != null) {
                        mailListFragment.closeSearch()
                    }
                } else if (dualPaneAllowed) {
                    moveTaskToBack.run()
                } else {
                    showBackIconInToolbar(false)
                    MyLog.e(javaClass.simpleName, "onBackPressed MAILLIST")
                    navigationState = NavigationState.MAILFOLDER
                    setNavContainerVisible()
                    if (mailListFragment != null) {
                        mailListFragment.setHasOptionsMenu(false)
                    }
                    if (mailFolderFragment != null) {
                        mailFolderFragment.initData()
                        mailFolderFragment.setHasOptionsMenu(true)
                    } else {
                        mailFolderFragment = MailFolderFragment.newInstance()
                        mailFolderFragment.setHasOptionsMenu(true)
                        val transaction = fm.beginTransaction()
                        transaction.replace(
                            R.id.nav_container,
                            mailFolderFragment,
                            MailFolderFragment.TAG
                        )
                        transaction.commit()
                    }
                    invalidateOptionsMenu.run()
                }
                NavigationState.GLOBALSEARCH -> {
                    MyLog.e(javaClass.simpleName, "onBackPressed GLOBALSEARCH")
                    navigationState = NavigationState.MAILFOLDER
                    setNavContainerVisible()

                    if (mailFolderFragment == null) {
                        mailFolderFragment = MailFolderFragment.newInstance()
                        fm.beginTransaction()
                            .replace(R.id.nav_container, mailFolderFragment, MailFolderFragment.TAG)
                            .commit()
                    } else {
                        mailFolderFragment.initData()
                    }

                    // A new fragment is only committed, not yet attached, when closeSearch is
                    // called on it here.
                    mailFolderFragment!!.closeSearch()
                    if (mailListFragment != null) {
                        mailListFragment.closeSearch()
                        mailListFragment.setHasOptionsMenu(false)
                        mailFolderFragment.setHasOptionsMenu(true)
                    }
                    invalidateOptionsMenu.run()
                }
                NavigationState.MAILDETAILS -> {
                    // Only reached with an empty back stack, e.g. when details were opened without
                    // a stack entry from a notification. The folder comes from the launching
                    // intent's extra and falls back to "INBOX" when the intent, its extras or the
                    // key are missing.
                    val accountPosition = intent?.extras?.getString(
                        "NOTIFICATION_MAIL_FOLDER", "INBOX"
                    ) ?: "INBOX"

                    if ((largeScreen || xLargeScreen) && MailFolderCache.getFolderByGlobalName(accountPosition) == null) {
                        // On a large screen backToMail needs the folder in MailFolderCache to
                        // rebuild the list pane, so the folders are fetched first and backToMail
                        // runs from the callback. getFolders returns without calling back when
                        // there is no selected account or no network, and then nothing happens on
                        // this back press.
                        getFolders(Action { backToMail(accountPosition) })
                    } else {
                        backToMail(accountPosition)
                    }
                }
                else -> showMailFolder()
            }
        }
    }

    fun gotoAccountFragment() {
        // POP_BACK_STACK_INCLUSIVE with a null name empties the whole back stack, so the account
        // screen becomes the root and back cannot return to earlier screens.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val accountFragment: Fragment = AccountFragment.newInstance()
        val fragmentName = accountFragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, accountFragment, fragmentName).commit()
        showBackIconInToolbar(true)
    }

    fun share(activity: FragmentActivity?) {
        var fragment: Fragment? = null
        when (shareType) {
            ShareDataType.SEND_MAIL -> {
                var mailData = shareText.substring(7)
                val query = Uri.parse(shareText).query
                var data = arrayOf<String?>()
                if (query != null && query != "") {
                    val endIndex = mailData.indexOf("?")
                    mailData = mailData.substring(0, endIndex)
                    data = query.split("&").toTypedArray()
                }
                fragment = NewMailFragment.shareMail(mailData, data)
            }
            ShareDataType.FILE_MAIL -> {
                val files = ArrayList<Attachment>()
                for (filePath in shareFilePaths) {
                    files.add(Attachment.fromLocalFile(File(filePath)))
                }
                fragment = NewMailFragment.shareFiles(files)
            }
            // Only the first path is used, and an empty shareFilePaths throws
            // IndexOutOfBoundsException. The same applies to FILE_POSTCARD.
            ShareDataType.FILE_FAX -> fragment =
                NewFaxFragment.shareFile(shareFilePaths[0])
            ShareDataType.FILE_POSTCARD -> fragment =
                NewPostcardFragment.shareFile(shareFilePaths[0])
            // The upload helper handles this case itself, so fragment stays null and no
            // transaction follows. Unknown or null share types also leave it null.
            ShareDataType.FILE_ONLINE_STORAGE -> OnlineStorageUploadHelper.share(
                AccountDetails.getSelectedAccount(),
                activity,
                shareFilePaths
            )
            ShareDataType.TEXT_MAIL -> fragment = NewMailFragment.shareText(shareText)
            ShareDataType.TEXT_SMS -> fragment = NewSmsFragment.share(shareText)
            ShareDataType.TEXT_FAX -> fragment = NewFaxFragment.share(shareText)
            ShareDataType.TEXT_POSTCARD -> fragment = NewPostcardFragment.share(shareText)
            else -> {}
        }
        if (fragment != null) {
            val fragmentName = fragment.javaClass.name
            showBackIconInToolbar(true)
            setMainContainerVisible()
            fm.beginTransaction()
                .replace(R.id.main_container, fragment, fragmentName)
                .addToBackStack(fragmentName)
                .commit()
        }
    }

    fun editAccountFragment() {
        val fragment = EditAccountFragment.addAccount(null)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun loginAccount(account: Account?) {
        // account must not be null; a null throws before any transaction starts.
        val fragment = EditAccountFragment.loginAccount(account!!)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun startContactDetailsFragment(activity: FragmentActivity?, contact: Contact?) {
        // The ViewModel is scoped to the activity, so ContactDetailsFragment reads the same
        // instance and sees this contact. activity must not be null.
        val model = ViewModelProvider(activity!!)[ContactDetailsViewModel::class.java]
        model.mContact = contact
        showBackIconInToolbar(true)
        fm.beginTransaction().replace(
            R.id.main_container,
            ContactDetailsFragment(),
            "ContactDetailsFragment"
        )
            .addToBackStack("ContactDetailsFragment")
            .commit()
    }

    fun startNewContactFragment() {
        fm.beginTransaction()
            .replace(R.id.main_container, NewContactFragment.newContact(), NewContactFragment.TAG)
            .addToBackStack(NewContactFragment.TAG)
            .commit()
    }

    fun startEditContactFragment(contact: Contact?, emailData: String?) {
        val newContactFragment = if (emailData != null) NewContactFragment.editContactWithData(
            contact, emailData
        ) else NewContactFragment.editContact(contact)
        fm.beginTransaction()
            .replace(R.id.main_container, newContactFragment, NewContactFragment.TAG)
            .addToBackStack(NewContactFragment.TAG)
            .commit()
    }

    fun startFax(
        activity: FragmentActivity,
        account: Account,
        data: ContactDetailsAdapter.ContactAdapterDetails
    ) {
        val builder = AlertDialog.Builder(activity)
            .setTitle(MailApp.get(R.string.sending_fax_impossible_dialog_title))
            .setMessage(MailApp.get(R.string.no_fax_number_given))
            .setCancelable(false)
            .setNeutralButton(MailApp.get(R.string.ok), null)
        val dialog = builder.create()

        // null, the string "null" and "" all count as no fax number. The dialog is shown through
        // runOnUiThread, so callers need not be on the main thread.
        if (account.me!!.faxNumber == null
            || account.me!!.faxNumber == "null"
            || account.me!!.faxNumber == ""
        ) {
            activity.runOnUiThread { dialog.show() }
        } else {
            val fragment = NewFaxFragment.newFax(data.data)
            val fragmentName = fragment.javaClass.name

            fm.beginTransaction()
                .replace(R.id.main_container, fragment, fragmentName)
                .addToBackStack(fragmentName)
                .commit()
        }
    }

    fun startMail(data: ContactDetailsAdapter.ContactAdapterDetails, recipientDisplayName: String?) {
        val email = data.data

        val emails = ArrayList<EmailNamePair>()
        emails.add(EmailNamePair(email, recipientDisplayName))
        val fragment = NewMailFragment.newMailTo(emails)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun startSms(data: ContactDetailsAdapter.ContactAdapterDetails) {
        val fragment = NewSmsFragment.newSMS(data.data)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun calendarEditEvent(time: Long, calendarId: Int) {
        val date = Calendar.getInstance()
        date.time = Date(time)
        // Seconds and milliseconds are zeroed so the new event starts on a whole minute. Example:
        // 10:15:42.500 becomes 10:15:00.000.
        date[Calendar.SECOND] = 0
        date[Calendar.MILLISECOND] = 0
        val frag: Fragment = CalendarEventEditFragment.newEvent(calendarId, date)
        // add keeps the calendar underneath in main_container, and the back stack entry lets back
        // remove only this editor.
        fm.beginTransaction().add(R.id.main_container, frag, "CalenderEdit")
            .addToBackStack(null).commit()
    }

    fun calendarEventDetails(event: EventObject?, listIndex: Int, list: ArrayList<CalendarObject>?) {
        // The detail screen navigates with findNavController(), so it runs in a graph host.
        val fragment: Fragment = GraphHostFragment.newInstance(R.id.calendarEventDetailFragment, CalendarEventDetailFragmentArgs(event).toBundle())
        fm.beginTransaction().add(R.id.main_container, fragment, "CalenderDetail")
            .addToBackStack(null)
            .commit()
    }

    fun editCalendarEvent(event: EventObject?) {
        val fragment: Fragment = CalendarEventEditFragment.editEvent(0, event, null)
        fm.beginTransaction()
            .add(R.id.main_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun calendarDayFragment(time: Date?, events: ArrayList<CalendarObject>?, currentMonth: Int) {
        val fragment: Fragment = CalendarDayFragment.newInstance(time, events, currentMonth)
        fm.beginTransaction().add(R.id.main_container, fragment, fragment.javaClass.name)
            .addToBackStack(null)
            .commit()
        showBackIconInToolbar(true)
    }

    fun newCalendarEvent(calendarId: Int, date: Calendar?) {
        val fragment: Fragment = CalendarEventEditFragment.newEvent(calendarId, date)
        fm.beginTransaction().add(R.id.main_container, fragment, fragment.javaClass.name)
            .addToBackStack(null)
            .commit()
        showBackIconInToolbar(true)
    }

    fun gotoCreditFragment() {
        val fragment: Fragment = CreditFragment.newInstance()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun gotoCountryFragment(countrySelectionListener: CountryFragment.CountrySelectionListener?) {
        val fragment: Fragment = CountryFragment.newInstance(countrySelectionListener)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().add(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun addMailFragment(displayName: String?, email: String?) {
        val fragment: Fragment = AddMailFragment.newInstance(displayName, email)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun gotoContactsFragment(activity: FragmentActivity?, contact: Contact?) {
        if (fm.isStateSaved) {
            return
        }
        // The contact goes through the activity-scoped ViewModel. An existing
        // ContactDetailsFragment is reused and given the contact directly.
        val model = ViewModelProvider(activity!!)[ContactDetailsViewModel::class.java]
        model.mContact = contact

        //Setup Bundle for Fragment
        val bundle = Bundle()
        bundle.putBoolean("contactSenderView", true)

        //Check if ContactDetailsFragment was previously opened
        var contactDetailsFragment =
            fm.findFragmentByTag("ContactDetailsFragment") as ContactDetailsFragment?

        //Create a new Fragment when there wasn't one
        if (contactDetailsFragment == null) {
            contactDetailsFragment = ContactDetailsFragment()
        } else {
            contactDetailsFragment.contact = contact
        }

        contactDetailsFragment.arguments = bundle

        //Add the Modified fragment to the backstack
        fm.beginTransaction()
            .replace(
                R.id.main_container,
                contactDetailsFragment,
                "ContactDetailsFragment"
            )
            .addToBackStack("ContactDetailsFragment")
            .commit()
    }

    fun newMailTo(email: ArrayList<EmailNamePair>) {
        if (fm.isStateSaved) {
            return
        }
        val fragment: Fragment = NewMailFragment.newMailTo(email)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(null)
            .commit()
        showBackIconInToolbar(true)
    }

    fun newMail() {
        if (fm.isStateSaved) {
            return
        }
        val fragment = NewMailFragment.newMail()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun replyMail(mailObject: MailObject?) {
        if (fm.isStateSaved) {
            return
        }
        val fragment = NewMailFragment.reply(mailObject, false)
        fm.beginTransaction()
            .replace(R.id.main_container, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
        showBackIconInToolbar(true)
    }

    fun replyAll(mailObject: MailObject?) {
        if (fm.isStateSaved) {
            return
        }
        val fragment = NewMailFragment.reply(mailObject, true)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun forwardMail(mailObject: MailObject?, attachments: ArrayList<Attachment>) {
        if (fm.isStateSaved) {
            return
        }
        val fragment = NewMailFragment.forward(mailObject, attachments)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun switchToMailDetails(
        folderGlobalName: String?,
        position: Int,
        oldFragment: Fragment?,
        newFragment: MailListFragment?
    ) {
        if (fm.isStateSaved) {
            return
        }
        val frag = MailDetailSwipe.newInstance(folderGlobalName, position)
        val fragmentName = MailDetailSwipe::class.java.name
        val transaction = fm.beginTransaction()
        // Removal and both replacements form one back stack entry, so one back press restores the
        // old fragment together with both panes. Both fragments must be non-null.
        transaction.remove(oldFragment!!)
        transaction.replace(R.id.nav_container, newFragment!!, MailListFragment.TAG)
        transaction.replace(R.id.main_container, frag, fragmentName)
        transaction.addToBackStack(fragmentName).commit()
        showBackIconInToolbar(true)
    }

    fun newMailDetailFragment(folderGlobalName: String?, position: Int) {
        if (fm.isStateSaved) {
            return
        }
        val frag = MailDetailSwipe.newInstance(folderGlobalName, position)
        val fragmentName = MailDetailSwipe::class.java.name
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.main_container, frag, fragmentName)
        transaction.commit()
        showBackIconInToolbar(true)
    }

    fun newMailDetailSwipe(folderGlobalName: String?, position: Int) {
        if (fm.isStateSaved) {
            return
        }
        val frag = MailDetailSwipe.newInstance(folderGlobalName, position)
        val fragmentName = MailDetailSwipe::class.java.name
        fm.beginTransaction()
            .replace(R.id.main_container, frag, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun loadDraft(item: MailObject?, attachments: ArrayList<Attachment>) {
        val fragment = NewMailFragment.newMailFromDraft(item, attachments)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName).addToBackStack(
            fragmentName
        ).commit()
    }

    fun forward(item: MailObject?, attachments: ArrayList<File>?) {
        val attachmentList = ArrayList<Attachment>()
        if (attachments != null) {
            for (file in attachments) {
                attachmentList.add(Attachment.fromLocalFile(file))
            }
        }
        val fragment = NewMailFragment.forward(item, attachmentList)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName).addToBackStack(
            fragmentName
        ).commit()
    }

    fun reply(item: MailObject?, replyAll: Boolean) {
        val fragment = NewMailFragment.reply(item, replyAll)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName).addToBackStack(
            fragmentName
        ).commit()
    }

    fun pickStorageFile(
        frag: OnlineStorageFolderFragment?,
        folderObject: StorageFolderObject?,
        type: FileChooseDialog.ChooseFileType?
    ) {
        val dialog = OnlineStorageFilesFragment.newDialogInstance(folderObject!!, type!!)
        val ft = fm.beginTransaction()
        // DialogFragment.show(ft, tag) commits this transaction itself. Removing frag in the same
        // entry means back brings frag back when the dialog closes.
        ft.remove(frag!!)
        ft.addToBackStack("pickFileDialogFragment")
        dialog.show(ft, "pickFileDialogFragment")
    }

    private fun getNewMailFragment(): NewMailFragment? {
        return fm.findFragmentByTag(NewMailFragment::class.java.name) as NewMailFragment?
    }

    /**
     * A fragment that is present but hidden doesn't count, so back is only intercepted while its
     * compose screen is actually on view. The same holds for the SMS, fax and postcard checks.
     */
    private fun isNewMailFragmentVisible(): Boolean {
        val fragment = fm.findFragmentByTag(NewMailFragment::class.java.name) as NewMailFragment?
        return fragment != null && fragment.isVisible
    }

    private fun getNewSmsFragment(): NewSmsFragment? {
        return fm.findFragmentByTag(NewSmsFragment::class.java.name) as NewSmsFragment?
    }

    private fun isNewSmsFragmentVisible(): Boolean {
        val fragment = fm.findFragmentByTag(NewSmsFragment::class.java.name) as NewSmsFragment?
        return fragment != null && fragment.isVisible
    }

    private fun getNewFaxFragment(): NewFaxFragment? {
        return fm.findFragmentByTag(NewFaxFragment::class.java.name) as NewFaxFragment?
    }

    private fun isNewFaxFragmentVisible(): Boolean {
        val fragment = fm.findFragmentByTag(NewFaxFragment::class.java.name) as NewFaxFragment?
        return fragment != null && fragment.isVisible
    }

    private fun getNewPostcardFragment(): NewPostcardFragment? {
        return fm.findFragmentByTag(NewPostcardFragment::class.java.name) as NewPostcardFragment?
    }

    private fun isNewPostcardFragmentVisible(): Boolean {
        val fragment =
            fm.findFragmentByTag(NewPostcardFragment::class.java.name) as NewPostcardFragment?
        return fragment != null && fragment.isVisible
    }

    fun onlineStorageFilesFragment(selectedFolder: StorageFolderObject?) {
        val fragment = OnlineStorageFilesFragment.newInstance(
            selectedFolder!!,
            FileChooseDialog.ChooseFileType.ALL_FILES
        )
        val fragmentName = OnlineStorageFilesFragment::class.java.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun addStorageFolder() {
        val dialog = OnlineStorageAddFolderFragment.addFolder()
        val fragmentName = dialog.javaClass.name
        // The add-folder screen replaces main_container and gets its own back stack entry, so back
        // returns to the storage folder view.
        fm.beginTransaction().replace(R.id.main_container, dialog, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun editFolder(selectedFolder: StorageFolderObject?, folderObject: StorageFolderObject?) {
        val dialog = OnlineStorageAddFolderFragment.editFolder(selectedFolder, folderObject)
        val fragmentName = dialog.javaClass.name
        showBackIconInToolbar(true)
        fm.beginTransaction().replace(R.id.main_container, dialog, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun addStorageSubFolder(selectedFolder: StorageFolderObject?) {
        val dialog = OnlineStorageAddFolderFragment.addSubFolder(selectedFolder)
        val fragmentName = dialog.javaClass.name
        showBackIconInToolbar(true)
        fm.beginTransaction().replace(R.id.main_container, dialog, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun onlineStorageMeta(selectedFolder: StorageFolderObject?, item: StorageFileObject) {
        val fragment = OnlineStorageMetaDataFragment.newInstance(selectedFolder!!, item)
        val fragmentName = OnlineStorageMetaDataFragment::class.java.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun sendOnlineStorageFileAsFax(url: String?, fileName: String?) {
        val newFaxFragment = NewFaxFragment.sendOnlineStorageFile(url, fileName)
        val fragmentName = newFaxFragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, newFaxFragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun sendLocalFileFax(path: String?, file: File?) {
        val newFaxFragment = NewFaxFragment.sendOnlineStorageFile(path, file)
        val fragmentName = newFaxFragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, newFaxFragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun setStorageFilesMail(attachments: ArrayList<Attachment>) {
        val dialog = NewMailFragment.sendAttachments(attachments)
        val fragmentName = dialog.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, dialog, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun shareTextWithMail(s: String) {
        val fragment = NewMailFragment.sendText(s)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showInfoFragment(position: Int) {
        val fragment = InfoWebViewFragment.newInstance(position)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction()
            .replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showPinInput(setPin: Boolean, pinActivationListener: PinActivationListener?) {
        // Added over the current screen rather than replacing it, so the screen underneath stays
        // in place while the PIN is entered.
        val fragment: InputPinFragment = if (setPin) InputPinFragment.set() else InputPinFragment.unset()
        fragment.setPinActivationListener(pinActivationListener)
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction()
            .add(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun showMailSettings() {
        val fragment = EmailSettingsFragment.newInstance()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showSignatureSettings() {
        val fragment = SignatureFragment.newInstance()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showPushSettings() {
        val fragment = PushFragment.newInstance()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showAccountInfo() {
        val fragment = AccountInfoFragment.newInstance()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showPinSettings() {
        val fragment = PinProtectionFragment.newInstance()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showPgpSettings() {
        val fragment = PGPFragment.newInstance()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showDebugFragment() {
        val fragment = DebuggingFragment.newInstance()
        val fragmentName = fragment.javaClass.name
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun openNewContactFragment(contact: Contact?) {
        val fragment = NewContactFragment.newContact(contact)
        fm.beginTransaction().replace(R.id.main_container, fragment, NewContactFragment.TAG)
            .addToBackStack(NewContactFragment.TAG)
            .commit()
    }

    fun addToContact(emailData: String?) {
        val fragment = AddressbookFragment.newInstance()
        val fragmentName = fragment.javaClass.name

        val bundle = Bundle()
        bundle.putString(
            "emailData",
            emailData
        )
        fragment.arguments = bundle
        fm.beginTransaction().replace(R.id.main_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
    }

    fun getFolders(callback: Action) {
        val account = AccountDetails.getSelectedAccount()
        // Check if there is a currently selected account
        // ANd if the device is connected
        if (account == null || !MailApp.isNetworkAvailable()) {
            return
        } else {
            // The account's mailMd5 tags the folder request. The email is read again from the
            // selected account, which was checked as non-null just above.
            val callbackTag = account.mailMd5

            NetworkHelper.refreshTokenIfNeeded(
                email = AccountDetails.getSelectedAccount()!!.email,
                completion = FoldersAccountHandler(account = account, mailMd5 = callbackTag, callback))
        }
    }

    fun newMailFolder() {
        val fragment = EditFolderFragment.addFolder()
        val fragmentName = fragment.javaClass.name

        fm.beginTransaction().replace(R.id.nav_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun showMailSubFolder(folder: FolderObject?, parentFolder: FolderObject?) {
        val fragment = MailSubFolderFragment.newInstance(folder, parentFolder, true)
        val fragmentName = fragment.javaClass.name

        fm.beginTransaction().replace(R.id.nav_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun editMailFolder() {
        val fragment = EditFolderFragment.addFolder()
        val fragmentName = fragment.javaClass.name

        fm.beginTransaction().replace(R.id.nav_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun newMailSubFolder(currentFolder: FolderObject?) {
        val fragmentName = EditFolderFragment::class.java.name
        val fragment = EditFolderFragment.addSubFolder(currentFolder)

        fm.beginTransaction().replace(R.id.nav_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }

    fun editMailSubFolder(currentFolder: FolderObject?, parentFolder: FolderObject?) {
        val fragmentName = EditFolderFragment::class.java.name
        val fragment = EditFolderFragment.editFolder(currentFolder, parentFolder)

        fm.beginTransaction().replace(R.id.nav_container, fragment, fragmentName)
            .addToBackStack(fragmentName)
            .commit()
        showBackIconInToolbar(true)
    }
}
