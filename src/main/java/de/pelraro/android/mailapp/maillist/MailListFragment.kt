/*
 * Shows the mails of one folder, or of a search, as a swipeable list, and handles everything done
 * with them: multi-select in an action mode, flagging, moving, deleting, opening mails and drafts,
 * and forwarding with attachments. The activity-scoped MailListViewModel holds folder, search and
 * selection state and loads the data; this fragment observes its cache and loading LiveData and
 * feeds MailListAdapter. While the fragment is resumed and shown, a Handler reloads the folder
 * every minute, and EventBus events are received between onCreateView and onDestroyView. onCreate
 * must set the folder names in the view model before onCreateView builds the adapter, and
 * initActions needs that adapter to build the paging loader. Attachments are looked up under the
 * cache dir and any missing ones are downloaded one by one before the draft or forward screen
 * opens.
 */
package de.pelraro.android.mailapp.maillist

import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Base64
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.daimajia.swipe.util.Attributes
import com.google.gson.JsonElement

import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.ApiController
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.api.ResponseRawObject
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.cache.mail.MailListCache
import de.pelraro.android.mailapp.databinding.DialogMoreBinding
import de.pelraro.android.mailapp.databinding.FragmentMailListMailsBinding
import de.pelraro.android.mailapp.events.MailDataChangedEvent
import de.pelraro.android.mailapp.events.MailDataChangedEvent.Property
import de.pelraro.android.mailapp.events.RequestMailHeaderEvent
import de.pelraro.android.mailapp.interfaces.MailSelectionListener
import de.pelraro.android.mailapp.mail.Attachment
import de.pelraro.android.mailapp.mail.MailObject
import de.pelraro.android.mailapp.maildetails.MailDetailSwipe
import de.pelraro.android.mailapp.maildetails.MailDetailSwipeViewmodel
import de.pelraro.android.mailapp.mailfolder.FolderObject
import de.pelraro.android.mailapp.mailfolder.MailFolderFragment
import de.pelraro.android.mailapp.navigation.NavigationState
import de.pelraro.android.mailapp.navigation.NavigationViewModel
import de.pelraro.android.mailapp.settings.ThemeManager

import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Several roles meet in this one instance: ActionMode.Callback runs the multi-select mode,
 * View.OnClickListener serves the buttons of the mark dialog, MailFolderSelectionListener receives
 * the target folder of a move, and the search interfaces follow the SearchView in the toolbar.
 */
class MailListFragment : MailDeFragment(), ActionMode.Callback, View.OnClickListener, MailSelectionListener, MailFolderFragment.MailFolderSelectionListener, SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
    /**
     * Created in onCreateView. It is lateinit, so any use before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mailListAdapter: MailListAdapter

    /**
     * Built in initActions from the adapter and the list's layout manager. The networkLoading
     * observer keeps its loading flag in step with the view model.
     */
    private lateinit var lazyLoader: LazyLoader
    /**
     * The running contextual action mode. It is set in onCreateActionMode and cleared in
     * onDestroyActionMode, and the cache observer finishes it when the list becomes empty.
     */
    private var mMode: ActionMode? = null
    /**
     * Saved in onSaveInstanceState and read back in onCreateView, which restarts the action mode
     * after a recreation. While it is true, a tap on a row toggles that row's selection instead of
     * opening the mail.
     */
    private var isInActionMode = false
    /**
     * The mark entry of the action mode menu. onMailSelected switches its title between "mark" and
     * an upper-case "mark all" depending on whether any non-ad mail is selected.
     */
    private var flagMenuItem: MenuItem? = null
    /**
     * Created fresh each time mark is chosen in the action mode. Each of its buttons routes to
     * onClick, which cancels it afterwards.
     */
    private var markDialog: Dialog? = null
    /**
     * Recomputed from the navigation state in onCreateView, onResume, onConfigurationChanged and
     * each auto refresh. It is true for MAILLIST and GLOBALSEARCH, and for MAILFOLDER or
     * MAILDETAILS only when dual pane is allowed, so that the list shows beside the other pane.
     */
    private var isFragmentVisible = false

    /**
     * Created on the first startHandler call and kept afterwards, so stopHandler can remove
     * pending runs from the same queue.
     */
    private var handler: Handler? = null
    /**
     * Delay between auto refreshes in milliseconds: 60000 ms is one minute.
     */
    private val refreshInterval = 60000

    /**
     * Time of the last refresh that also updated flags. onAutoRefreshMails asks for flag updates
     * only once more than 5 minutes (300000 ms) have passed since this value, and then resets it.
     */
    private var lastUpdateFlagTimeStamp = System.currentTimeMillis()

    /**
     * One shared Runnable instance, so that removeCallbacks in stopHandler matches exactly the run
     * that startHandler or onAutoRefreshMails posted.
     */
    private val autoRefreshMailsRunnable = Runnable { onAutoRefreshMails() }
    /**
     * Kept as a field so onResume can remove it before observing again. Repeated resumes therefore
     * never stack observers, and each account change runs initData with the new email.
     */
    private val currentAccountObserver = Observer<String?> { initData(it) }
    /**
     * Obtained from the activity's ViewModelProvider, so it outlives this fragment. The copy made
     * in mailClicked shares it, and it keeps search and selection state across recreations.
     */
    lateinit var vm: MailListViewModel
    /**
     * Inflated in onCreateView. Every method that touches views depends on it, so those methods
     * may only run once a view exists.
     */
    private lateinit var binding: FragmentMailListMailsBinding
    /**
     * Shown while attachments of a draft or forwarded mail are downloaded. download dismisses it
     * inside try blocks, and onSaveInstanceState dismisses it when it is still showing.
     */
    var progressDialog: ProgressDialog? = null

    //SearchView
    private var searchItem: MenuItem? = null
    /**
     * Both are looked up again each time onCreateOptionsMenu inflates the menu. They stay null
     * until that has happened at least once.
     */
    private var searchView: SearchView? = null

    init {
        MyLog.e(TAG, "Constructor")
    }

    /**
     * onCreate
     * ViewModels holen
     * globalen folderName und lokalen folderName aus den Argumenten bzw. dem gespeicherten Zustand setzen
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Folder names come from the arguments first. A saved state then overrides them, together
        // with the search and refresh values, but only while the shared view model reports no
        // global search; otherwise the view model's own state is kept. Each missing key falls back
        // to false or an empty string.
        super.onCreate(savedInstanceState)

        // Both view models are scoped to the activity. The navigation model is assigned to nav,
        // which the rest of the class uses for screen changes and titles.
        nav = ViewModelProvider(requireActivity()).get(NavigationViewModel::class.java)
        vm = ViewModelProvider(requireActivity()).get(MailListViewModel::class.java)
        if (arguments != null) {
            vm.folderGlobalName = requireArguments().getString(PARAM_GLOBAL_FOLDER_NAME, "")
            vm.folderLocalName = requireArguments().getString(PARAM_LOCAL_FOLDER_NAME, "")
        }
        if (savedInstanceState != null && !vm.globalSearch) {
            vm.globalSearch = savedInstanceState.getBoolean(PARAM_GLOBAL_SEARCH, false)
            vm.refreshDate = savedInstanceState.getString(PARAM_REFRESH_DATE, "")
            vm.isRefreshing = savedInstanceState.getBoolean(PARAM_IS_REFRESHING, false)
            vm.folderGlobalName = savedInstanceState.getString(PARAM_GLOBAL_FOLDER_NAME, "")
            vm.folderLocalName = savedInstanceState.getString(PARAM_LOCAL_FOLDER_NAME, "")
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // The toolbar title is hidden here and again in onResume, so the folder name is shown only
        // through nav.setTitle.
        val actionBar = (requireActivity() as MainActivity).supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first leaves only the items of message_main, whatever the activity or an
        // earlier call had added.
        menu.clear()
        inflater.inflate(R.menu.message_main, menu)

        //SearchView
        searchItem = menu.findItem(R.id.search)
        // The SearchView is the action view of the search item, and submits reach
        // onQueryTextSubmit through this listener.
        searchView = searchItem!!.actionView as SearchView
        searchView!!.setOnQueryTextListener(this)
        // After the menu is rebuilt, an open search is shown again with its last query. Passing
        // false does not submit the query, and clearFocus keeps the keyboard from opening.
        if (vm.searchViewExpanded) {
            searchItem!!.expandActionView()
            searchView!!.setQuery(vm.lastSearch, false)
            searchView!!.clearFocus()
        } else {
            // The expand listener is attached only below. The expand or collapse done here while
            // restoring therefore does not reach onMenuItemActionExpand or
            // onMenuItemActionCollapse, and so starts no reload.
            closeSearch()
        }
        // From here on, opening the search marks it as expanded, and closing it ends the search
        // and reloads or navigates back.
        searchItem!!.setOnActionExpandListener(this)

        super.onCreateOptionsMenu(menu, inflater)
    }

    //New search Query
    override fun onQueryTextSubmit(query: String): Boolean {
        // Queries shorter than 3 characters are rejected with a toast, and false is returned so
        // that the SearchView handles the submit itself. For example "ab" is refused and "abc"
        // starts a search.
        val result: Boolean

        if (query.length < 3) {
            result = false
            Toast.makeText(lifecycleActivity, MailApp[R.string.search_to_short_message], Toast.LENGTH_SHORT).show()
        } else {
            // A global search passes an empty folder to startSearch, which is also what the
            // "search all folders" hints pass. A local search uses the current folder's global
            // name.
            vm.onSearchQueryTextSubmit(query, true, vm.globalSearch)
            if (vm.globalSearch) {
                startSearch(query, "")
            } else {
                startSearch(query, vm.folderGlobalName)
            }
            result = true
        }
        return result
    }

    override fun onQueryTextChange(query: String): Boolean {
        // Text changes start nothing; only a submitted query searches.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true. edit starts the multi-select action mode on the
        // activity, and the other two hand the request to nav.
        return when (item.itemId) {
            R.id.edit -> {
                MyLog.d(TAG, "menu edit clicked")
                requireActivity().startActionMode(this)
                true
            }
            R.id.newFolder -> {
                MyLog.d(TAG, "menu newFolder clicked")
                nav.newMailFolder()
                true
            }
            R.id.newMail -> {
                MyLog.d(TAG, "menu newMail clicked")
                nav.newMail()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * onCreateView
     * View erzeugen
     * Liste und Adapter initiieren
     * initActions Methode aufrufen
     * Observer für Cache, Ladezustand und Theme registrieren
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // The views are inflated first, because every step below reads binding.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mail_list_mails, container, false)

        if (isInActionMode) {
            mailListAdapter.setEditing(true)
            mailListAdapter.notifyDataSetChanged()
        }
        // Keeps the empty-list hint drawn above the list.
        binding.tvNoMails.bringToFront()

        binding.swipeMailListRefresh.clipChildren = true
        val colorPrimary = ContextCompat.getColor(requireActivity(), R.color.checkbox_background)
        // The refresh spinner alternates between the checkbox background colour and white.
        binding.swipeMailListRefresh.setColorSchemeColors(colorPrimary, Color.WHITE, colorPrimary, Color.WHITE)

        //set up adapter
        val activityStyle = ThemeManager.getStyle(mvm.getCurrentTheme().getValue())
        // The adapter is given a theme resolved from the current theme key, so it can read theme
        // attributes. setBackground later replaces it when the theme changes.
        val currentTheme = ContextThemeWrapper(requireActivity(), activityStyle).theme

        // The adapter reports taps, long presses and the two swipe buttons by position, and each
        // handler below looks the mail up again with getItem.
        mailListAdapter = MailListAdapter(requireActivity(), vm, currentTheme,
                { position: Int -> onMailClicked(position) },
                { position: Int -> onMailLongClicked(position) },
                { position: Int -> onSwipeMoreClicked(position) },
                { position: Int -> onSwipeDeleteClicked(position) })
        // In the swipe library's Single mode, only one row at a time can be swiped open.
        mailListAdapter.mode = Attributes.Mode.Single

        //get current UID for selected State
        ViewModelProvider(requireActivity()).get(MailDetailSwipeViewmodel::class.java)
                .getCurrentGlobalUid()
                .observe(viewLifecycleOwner, { uid: String? ->
                    if (!requireArguments().getBoolean(IN_NAV_CONTAINER, false)) {
                        // Only a copy created for the navigation container (IN_NAV_CONTAINER true)
                        // marks the open mail's row. A fragment from newInstance always passes
                        // null, so it marks no row.
                        mailListAdapter.setCurrentGlobalUid(null)
                    } else {
                        mailListAdapter.setCurrentGlobalUid(uid)
                    }
                })

        binding.mailList.adapter = mailListAdapter

        // Must run after the adapter is created, because it builds the paging loader from
        // mailListAdapter.
        initActions()
        // A move picker restored after a recreation (shown under its class name in moveMail) is
        // pointed at this instance, so folder picks reach onFolderSelected here.
        requireActivity().supportFragmentManager.findFragmentByTag(MailFolderFragment::class.java.name).run {

            (this as MailFolderFragment?)?.setFolderSelectedListener(this@MailListFragment)
        }

        // When the fragment is recreated while it was in multi-select mode, the action mode is
        // started again.
        if (savedInstanceState != null) {
            isInActionMode = savedInstanceState.getBoolean(PARAM_ACTION_MODE, false)
            if (isInActionMode) {
                requireActivity().startActionMode(this)
            }
        }

        // The spinner is turned on ahead of loading only when the list is actually on screen and a
        // network is available. The networkLoading observer turns it off again.
        isFragmentVisible = nav.navigationState == NavigationState.MAILLIST ||
                nav.navigationState == NavigationState.GLOBALSEARCH ||
                nav.navigationState == NavigationState.MAILFOLDER && nav.dualPaneAllowed ||
                nav.navigationState == NavigationState.MAILDETAILS && nav.dualPaneAllowed
        if (isFragmentVisible) {
            if (MailApp.isNetworkAvailable()) {
                binding.swipeMailListRefresh.isRefreshing = true
            }
        }
        nav.navigationAdapter.setSelectedIndex(0)
        // Registered here and unregistered in onDestroyView, so event handlers only run while
        // binding and mailListAdapter belong to a live view.
        EventBus.getDefault().register(this)

        vm.cache.observe(viewLifecycleOwner, { ids: List<MailObject> ->
            var globalEmpty = false
            // Emptiness is taken from vm.globalUids, not from the emitted list. globalEmpty shows
            // the general "no mails" hint, and localEmpty shows the hint that offers a search over
            // all folders.
            var localEmpty = false

            val mailListEmpty = vm.globalUids.isEmpty()


            // && binds tighter than ||, so this is true for a finished global search with no hits,
            // or for no search at all with an empty list. A search that is still running sets
            // neither flag.
            if (vm.searchActive && vm.searchFinished && vm.globalSearch && mailListEmpty || !vm.searchActive && mailListEmpty) {
                globalEmpty = true
            }
            if (vm.searchActive && vm.searchFinished && !vm.globalSearch && mailListEmpty) {
                localEmpty = true
            }

            // Once nothing is listed there is nothing left to select, so an open action mode is
            // ended.
            if (mailListEmpty) {
                if (mMode != null) {
                    mMode!!.finish()
                }
            }
            // Each time the list updates, a pending notification of the selected account is
            // removed.
            cancelNotifications()

            updateRefreshTime(System.currentTimeMillis())
            // Both hints stay hidden while the spinner runs, so an empty result is only announced
            // after loading has finished.
            binding.tvNoMails.visibility = if (binding.swipeMailListRefresh.isRefreshing || !globalEmpty) View.GONE else View.VISIBLE //globalEmpty
            binding.tvNoMailsGlobalSearch.visibility = if (binding.swipeMailListRefresh.isRefreshing || !localEmpty) View.GONE else View.VISIBLE //localEmpty
            // Emptying the trash is disabled when the list is empty.
            binding.emptyTrashLayout.isEnabled = !mailListEmpty

            val displayedUids = vm.globalUids

            // The adapter gets the ordered ids together with the mail objects, then redraws all
            // rows.
            mailListAdapter.setData(displayedUids, ids)
            mailListAdapter.notifyDataSetChanged()
        })

        vm.networkLoading.observe(viewLifecycleOwner,
                { networkLoading: Boolean ->
                    vm.isRefreshing = networkLoading
                    // This observer can only turn the spinner and the progress row off; they are
                    // turned on elsewhere. The value is copied into vm.isRefreshing so it is saved
                    // in onSaveInstanceState.
                    if (!networkLoading) {
                        binding.swipeMailListRefresh.isRefreshing = false
                        mailListAdapter.showProgressItem(false)
                    }
                    // Tells the paging loader whether a load is running, in both directions.
                    lazyLoader.loading = networkLoading
                })

        mvm.getCurrentTheme().observe(viewLifecycleOwner, { themeKey ->
            setBackground(themeKey)
        })

        return binding.root
    }

    override fun onDestroyView() {
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onResume() {

        super.onResume()
        // Clears the guard against double taps on drafts whenever the fragment comes back.
        draftClicked = false
        // Without an activity nothing below can run, so the method ends here.
        val mainActivity = lifecycleActivity as MainActivity? ?: return

        isFragmentVisible = nav.navigationState == NavigationState.MAILLIST ||
                nav.navigationState == NavigationState.GLOBALSEARCH ||
                nav.navigationState == NavigationState.MAILFOLDER && nav.dualPaneAllowed ||
                nav.navigationState == NavigationState.MAILDETAILS && nav.dualPaneAllowed
        if (isFragmentVisible) {
            // Only a visible list takes over the options menu, the title, the account observer and
            // the auto refresh.
            nav.setMainContainerVisible()
            setHasOptionsMenu(true)
            mainActivity.invalidateOptionsMenu()
            setTitle()

            // Removing before adding keeps exactly one registration of the shared observer, bound
            // to the view's lifecycle.
            AccountDetails.observeCurrentAccount().removeObserver(currentAccountObserver)
            AccountDetails.observeCurrentAccount().observe(viewLifecycleOwner, currentAccountObserver)
            // Stopping first means the queue holds at most one pending auto refresh after this.
            stopHandler()
            startHandler()
        }
        nav.showAdContainer()

        val actionBar = mainActivity.supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onPause() {
        // Auto refresh stops while paused; onResume starts it again.
        super.onPause()
        stopHandler()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Search mode, action mode, refresh text and state, and both folder names are saved;
        // onCreate and onCreateView read them back.
        super.onSaveInstanceState(outState)
        outState.putBoolean(PARAM_GLOBAL_SEARCH, vm.globalSearch)
        outState.putBoolean(PARAM_ACTION_MODE, isInActionMode)
        outState.putString(PARAM_REFRESH_DATE, vm.refreshDate)
        outState.putBoolean(PARAM_IS_REFRESHING, vm.isRefreshing)
        outState.putString(PARAM_GLOBAL_FOLDER_NAME, vm.folderGlobalName)
        outState.putString(PARAM_LOCAL_FOLDER_NAME, vm.folderLocalName)
        // A progress dialog still on screen is dismissed here, before the state is saved.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // When the list becomes visible through this change, for example because the layout now
        // allows dual pane, its data is loaded. The title is set only for the list, global search
        // and dual-pane folder states.
        super.onConfigurationChanged(newConfig)

        val wasFragmentVisible = isFragmentVisible
        isFragmentVisible = nav.navigationState == NavigationState.MAILLIST ||
                nav.navigationState == NavigationState.GLOBALSEARCH ||
                nav.navigationState == NavigationState.MAILFOLDER && nav.dualPaneAllowed ||
                nav.navigationState == NavigationState.MAILDETAILS && nav.dualPaneAllowed
        if (nav.navigationState == NavigationState.MAILLIST ||
                nav.navigationState == NavigationState.GLOBALSEARCH ||
                nav.navigationState == NavigationState.MAILFOLDER && nav.dualPaneAllowed) {
            setTitle()
        }
        // initData writes to binding, so it is only called when a view exists. It also needs a
        // selected account, because of the !! on getSelectedAccount.
        if (!wasFragmentVisible && isFragmentVisible) {
            if (view != null) {
                initData(AccountDetails.getSelectedAccount()!!.email)
            }
        }
    }

    @Subscribe
    fun onEvent(event: MailDataChangedEvent?) {
        // Every MailDataChangedEvent redraws all rows, including the events this fragment posts
        // itself after changing flags.
        mailListAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onRequestMailHeaderEvent(event: RequestMailHeaderEvent) {
        // Loads the headers for the ids the event reports as missing.
        getNextMails(event.missingGlobalIds)
    }

    //Moves the selected mails into the chosen folder
    override fun onFolderSelected(folder: FolderObject) {
        // Called by the folder picker that moveMail() opens. The selected mails move to the chosen
        // folder only when online.
        if (MailApp.isNetworkAvailable()) {
            moveMail(folder.globalName)
        } else {
            MailApp.showNoConnectionDialog(requireActivity())
        }
    }

    //Click on SearchMenu
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        //Press on MenuItem
        vm.searchViewExpanded = (true)
        // Opening the search closes the left drawer. When a search is already active, the refresh
        // date is hidden.
        nav.closeLeftDrawer.run()
        if (vm.searchActive) {
            binding.tvDate.visibility = View.GONE
        }
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        // The state is read before anything changes. Closing the search ends it in the view model,
        // cancels a running request and clears the global flag.
        val navigationState = nav.navigationState

        // Ends the search in the view model; the next line cancels any request that is still
        // running.
        vm.exitSearch()
        MailApp.cancelSearchRequest()

        binding.tvDate.visibility = View.VISIBLE

        vm.globalSearch = false

        binding.tvNoMailsGlobalSearch.visibility = View.GONE
        binding.tvGlobalSearch.visibility = View.GONE

        // In list state the folder is loaded again. When the search was the global search screen,
        // the activity goes back instead.
        if (navigationState === NavigationState.MAILLIST) {
            initData(AccountDetails.getSelectedAccount()!!.email)
        } else if (navigationState === NavigationState.GLOBALSEARCH) {
            requireActivity().onBackPressed()
        }
        return true
    }

    override fun onMailSelected(mail: MailObject, selected: Boolean) {
        // The adapter holds the selection; the code below only updates the title of the mark item.
        mailListAdapter.setMailSelected(mail, selected)
        if (flagMenuItem != null) {
            val selectedIds = vm.selectedGlobalIds

            // Inbox ads are taken out before the check, so a selection of ads only counts as empty
            // and the item reads "mark all".
            val toRemove: ArrayList<MailObject> = ArrayList();
            for (mo in selectedIds) {
                if (mo.isInboxAd()) {
                    toRemove.add(mo)
                }
            }
            selectedIds.removeAll(toRemove);
            if (selectedIds.isEmpty()) {
                flagMenuItem!!.setTitle(MailApp[R.string.mark_all].uppercase(Locale.getDefault()))
            } else {
                flagMenuItem!!.setTitle(MailApp[R.string.mark])
            }
        }
    }

    //----------------------------------------------------------------------------------------
    // Listener
    //EditMode
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // The mode is kept so the cache observer can finish it.
        mMode = mode // Create Action Mode

        isInActionMode = true
        mailListAdapter.setEditing(true)
        mailListAdapter.notifyDataSetChanged()
        // While the list is in multi-select, pull-to-refresh is disabled; onDestroyActionMode
        // enables it again.
        binding.mailList.isClickable = false
        binding.swipeMailListRefresh.isClickable = false
        binding.swipeMailListRefresh.isEnabled = false
        mode.menuInflater.inflate(R.menu.message_actionmode_maillist, menu)
        flagMenuItem = menu.findItem(R.id.menu_btn_mark)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // The menu is not changed after creation.
        return false // Return false if nothing is done
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean { // Called when the user selects a contextual menu item

        // Ads are taken out of the selection before any action counts or uses it.
        val selectedIds = vm.selectedGlobalIds
        val toRemove: ArrayList<MailObject> = ArrayList();
        for (mo in selectedIds) {
            if (mo.isInboxAd()) {
                toRemove.add(mo)
            }
        }
        selectedIds.removeAll(toRemove);


        return when (item.itemId) {
            R.id.menu_btn_mark -> {
                // The dialog title depends on the count without ads: 0 gives "mark all messages",
                // 1 gives "mark this message", 2 or more give "mark these messages".
                markDialog = Dialog(requireActivity())
                markDialog!!.setContentView(R.layout.popuop_mark)
                if (selectedIds.isEmpty()) {
                    markDialog!!.setTitle(MailApp[R.string.mark_all_messages_as]) // "markiere ALLE als"

                } else if (selectedIds.size == 1) {
                    markDialog!!.setTitle(MailApp[R.string.mark_message_as]) //"markiere diese EMAIL als"

                } else {
                    markDialog!!.setTitle(MailApp[R.string.mark_messages_as]) //"markiere diese X EMAILS als"

                }
                // Every button of the dialog is handled by onClick of this fragment.
                markDialog!!.findViewById<View>(R.id.btn_read).setOnClickListener(this)
                markDialog!!.findViewById<View>(R.id.btn_recent).setOnClickListener(this)
                markDialog!!.findViewById<View>(R.id.btn_mark).setOnClickListener(this)
                markDialog!!.findViewById<View>(R.id.btn_remove_mark).setOnClickListener(this)
                markDialog!!.findViewById<View>(R.id.btn_select).setOnClickListener(this)
                markDialog!!.show()

                true
            }
            R.id.menu_btn_delete -> {
                onDeleteClicked()
                true
            }
            R.id.menu_btn_move -> {
                // Moving needs at least one non-ad mail and a network connection; otherwise this
                // item does nothing or shows the offline dialog.
                if (selectedIds.isNotEmpty()) {
                    if (MailApp.isNetworkAvailable()) {
                        moveMail()
                    } else {
                        MailApp.showNoConnectionDialog(requireActivity())
                    }
                }
                true
            }
            else -> {
                false
            }
        }
    }


    private fun onDeleteClicked() {
        // With nothing selected nothing happens, and offline the no-connection dialog is shown.
        val selectedIds = vm.selectedGlobalIds
        if (selectedIds.isEmpty()) {
            return
        }
        if (!MailApp.isNetworkAvailable()) {
            MailApp.showNoConnectionDialog(requireActivity())
            return
        }
        var confirm = false

        // If any selected mail lies in Trash or Spam, the whole delete becomes a permanent delete
        // behind a confirmation dialog, and the move to Trash below is skipped.
        for (id in selectedIds) {
            // The folder is taken from the part of globalUId before the first "|", decoded from
            // Base64 (NO_WRAP) and read as UTF-8. For example, a first part that decodes to "Spam"
            // triggers the confirmation.
            val folderName = String(Base64.decode(id.globalUId.split("|")[0].toByteArray(), Base64.NO_WRAP))

            if (folderName == "Trash" || folderName == "Spam") {
                confirm = true
                break
            }
        }

        if (confirm) {
            showDeleteConfirmDialog()
            return
        }

        // Ads are deleted first because deleteSelectedAds reads the selection from the view model.
        // Ads are then dropped from the local list, so that only real mails are moved.
        deleteSelectedAds()

        val toDelete: ArrayList<MailObject> = ArrayList();
        for (id in selectedIds) {
            if (id.isInboxAd()) {
                toDelete.add(id)
            }
        }
        selectedIds.removeAll(toDelete);

        // Deleting outside Trash and Spam means moving to Trash. The selection is cleared
        // afterwards.
        vm.moveSelectedMails(requireActivity(), selectedIds, "Trash")
        mailListAdapter.setAllMailsSelected(false)
    }

    private fun deleteSelectedAds() {
        vm.deleteAds(vm.selectedGlobalIds)
    }

    private fun onAutoRefreshMails() {
        // The next run is posted before any check. The one-minute chain therefore continues while
        // the list is hidden or a search is active, and only the load itself is skipped.
        handler!!.postDelayed(autoRefreshMailsRunnable, refreshInterval.toLong())
        isFragmentVisible = nav.navigationState == NavigationState.MAILLIST ||
                nav.navigationState == NavigationState.GLOBALSEARCH ||
                nav.navigationState == NavigationState.MAILFOLDER && nav.dualPaneAllowed ||
                nav.navigationState == NavigationState.MAILDETAILS && nav.dualPaneAllowed
        if (isFragmentVisible) {
            if (!vm.searchActive && !vm.globalSearch) {
                // Strictly greater: with ticks 60 s apart starting at the stored time, the tick at
                // 300 s does not update flags, while the tick at 360 s does and resets the time.
                val is5MinutePassed = System.currentTimeMillis() > lastUpdateFlagTimeStamp + 1000 * 60 * 5
                if (is5MinutePassed) {
                    lastUpdateFlagTimeStamp = System.currentTimeMillis()
                }
                getMailList("autorefresh", vm.folderGlobalName, is5MinutePassed)
            }
        }
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Undoes everything onCreateActionMode set. The selection is cleared, rows leave edit
        // mode, and pull-to-refresh works again.
        isInActionMode = false
        mMode = null
        flagMenuItem = null
        mailListAdapter.setEditing(false)
        mailListAdapter.setAllMailsSelected(false)
        mailListAdapter.notifyDataSetChanged()
        binding.mailList.isClickable = true
        binding.swipeMailListRefresh.isClickable = true
        binding.swipeMailListRefresh.isEnabled = true
    }//------------------------------------------------------------------------------

    // Dialog Buttonclick
    override fun onClick(view: View) {
        try {
            // Each of the four flag buttons needs a network connection. The dialog is cancelled
            // whether or not the change was sent.
            when (view.id) {
                R.id.btn_read -> {
                    MyLog.d(TAG, "btn_read clicked")
                    if (MailApp.isNetworkAvailable()) {
                        // The flag is set (true) or removed (false) on every selected mail.
                        // Posting MailDataChangedEvent afterwards makes onEvent here redraw the
                        // list.
                        setFlagForSelectedMails(requireActivity(), vm.selectedGlobalIds, "\\Seen", true)
                        EventBus.getDefault().post(MailDataChangedEvent(Property.SEEN))
                    } else {
                        MailApp.showNoConnectionDialog(requireActivity())
                    }
                    markDialog!!.cancel()
                }
                R.id.btn_recent -> {
                    MyLog.d(TAG, "btn_recent clicked")
                    if (MailApp.isNetworkAvailable()) {
                        setFlagForSelectedMails(requireActivity(), vm.selectedGlobalIds, "\\Seen", false)
                        EventBus.getDefault().post(MailDataChangedEvent(Property.SEEN))
                    } else {
                        MailApp.showNoConnectionDialog(requireActivity())
                    }
                    markDialog!!.cancel()
                }
                R.id.btn_mark -> {
                    MyLog.d(TAG, "btn_mark clicked")
                    if (MailApp.isNetworkAvailable()) {
                        setFlagForSelectedMails(requireActivity(), vm.selectedGlobalIds, "\\Flagged", true)
                        EventBus.getDefault().post(MailDataChangedEvent(Property.FLAG))
                    } else {
                        MailApp.showNoConnectionDialog(requireActivity())
                    }
                    markDialog!!.cancel()
                }
                R.id.btn_remove_mark -> {
                    MyLog.d(TAG, "btn_remove_mark clicked")
                    if (MailApp.isNetworkAvailable()) {
                        setFlagForSelectedMails(requireActivity(), vm.selectedGlobalIds, "\\Flagged", false)
                        EventBus.getDefault().post(MailDataChangedEvent(Property.FLAG))
                    } else {
                        MailApp.showNoConnectionDialog(requireActivity())
                    }
                    markDialog!!.cancel()
                }
                // Selects all mails and keeps the action mode open.
                R.id.btn_select -> {
                    MyLog.d(TAG, "btn_select clicked")
                    mailListAdapter.setAllMailsSelected(true)
                    mailListAdapter.notifyDataSetChanged()
                    markDialog!!.cancel()
                }
            }
        } catch (e: Exception) {
            // Any exception from these handlers is printed and not passed on.
            e.printStackTrace()
        }
    }

    //----------------------------------------------------------------------------------------
    // Methoden

    /**
     * setTitle
     * Den Titel in der NavLeiste setzen
     */
    private fun setTitle() {
        // Shows the folder's display name in the navigation bar.
        nav.setTitle(vm.folderLocalName)
        nav.setCurrentMailTitleVisible()
    }

    /**
     * initActions
     * Klick Ereignis auf tvGlobalSearch / tvNoMailsGlobalSearch -> Suche auf alle Ordner erweitern
     * swipeRefresh dazu
     * LazyLoader wird gebaut
     * klick auf emptyTrashLayout
     */
    private fun initActions() {
        // Both hints widen the last search to all folders by passing an empty folder; the offer is
        // hidden once used.
        binding.tvGlobalSearch.setOnClickListener { view: View? ->
            MyLog.d(TAG, "tvGlobalSearch/tvNoMailsGlobalSearch clicked")
            vm.globalSearch = true
            binding.tvGlobalSearch.visibility = View.GONE
            startSearch(vm.lastSearch, "")
        }
        binding.tvNoMailsGlobalSearch.setOnClickListener { view: View? ->
            MyLog.d(TAG, "tvGlobalSearch/tvNoMailsGlobalSearch clicked")
            vm.globalSearch = true
            binding.tvGlobalSearch.visibility = View.GONE
            startSearch(vm.lastSearch, "")
        }
        // A pull while offline just stops the spinner. With a search active, the same search is
        // run again; otherwise the folder is reloaded with flag updates.
        binding.swipeMailListRefresh.setOnRefreshListener {
            MyLog.d(TAG, "Swipe Refresh")
            if (!MailApp.isNetworkAvailable()) {
                binding.swipeMailListRefresh.isRefreshing = false
                vm.isRefreshing = false
            } else {
                if (vm.searchActive) {
                    if (vm.globalSearch) {
                        startSearch(vm.lastSearch, "")
                    } else {
                        startSearch(vm.lastSearch, vm.folderGlobalName)
                    }
                } else {
                    getMailList("swipe refresh", vm.folderGlobalName, true)
                    if (lifecycleActivity != null) {
                        // The folder list is refreshed too when it is on screen: in folder state,
                        // or in list state on a large or extra-large screen.
                        val fragment = requireActivity().supportFragmentManager.findFragmentByTag(MailFolderFragment.TAG) as MailFolderFragment?
                        val isDualPane = nav.xLargeScreen || nav.largeScreen
                        val refresh = nav.navigationState == NavigationState.MAILFOLDER || isDualPane && nav.navigationState == NavigationState.MAILLIST
                        if (fragment != null && refresh) {
                            fragment.readFoldersFromApi()
                        }
                    }
                }
            }
        }
        // binding.mailList.layoutManager!! throws if the list has no layout manager at this point.
        lazyLoader = MailListPagingLoader(this, mailListAdapter, binding.mailList.layoutManager!!)
        binding.mailList.addOnScrollListener(lazyLoader) //Paging


        // Emptying the trash always asks for confirmation first.
        binding.emptyTrashLayout.setOnClickListener { view: View? ->
            MyLog.d(TAG, "emptyTrashLayout clicked")
            onEmptyTrashClicked()
        } //----------------------------------------------------------------------------------------
    }

    /**
     * startSearch
     * Startet die Suche über den ApiController und beobachtet deren Zustand
     * Bei Erfolg werden die gefundenen Ergebnisse über onSearchSuccessful übernommen
     */
    private fun startSearch(query: String, folder: String) {
        // Each call observes a new LiveData tied to the view's lifecycle. The spinner follows
        // isInProgress on every emission, and only a successful, finished state hands results on.
        ApiController.startSearch(query, folder).observe(viewLifecycleOwner, { state: MailSearchResult ->
            binding.swipeMailListRefresh.isRefreshing = state.isInProgress
            // When a search starts, the keyboard is hidden and focus leaves the SearchView, so the
            // results can be seen. Emptying the trash is hidden during a search.
            if (state.isInProgress) {
                MyLog.e("DebugSearch", "onSearchStarted")
                val currentFocus = requireActivity().currentFocus
                if (currentFocus != null) {
                    val inputMethodManager = MailApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                    searchView!!.clearFocus()
                }
                binding.emptyTrashLayout.visibility = View.GONE
            } else if (state.isSuccessful) {
                onSearchSuccessful(state.searchUids, state.searchMailObjects)
            } else {
                MyLog.e("DebugSearch", "onSearchError")
            }
        })
    }

    /**
     * onSearchSuccessful
     * Übergibt die Suchergebnisse an das ViewModel
     * noGlobal oder noLocal setzen
     * Hinweise für leere Ergebnisse und die Erweiterung auf die globale Suche ein- bzw. ausblenden
     */
    fun onSearchSuccessful(ids: ArrayList<String>, objects: List<MailObject>) {
        // The results go to the view model first, so the cache observer and the adapter see the
        // search ids.
        binding.tvDate.visibility = View.GONE
        mailListAdapter.showProgressItem(false)
        // The offer to search all folders shows only for a standalone fragment (not the navigation
        // container copy), with dual pane allowed, during a local search that has hits.
        vm.onSearchSuccess(ids, objects)

        //Visibility
        binding.tvGlobalSearch.visibility = if (!requireArguments().getBoolean(IN_NAV_CONTAINER, false) && nav.dualPaneAllowed && !vm.globalSearch && !ids.isEmpty()) View.VISIBLE else View.GONE

        //kein Ergebnis in globaler Suche GONE --> Hinweis visible
        val noGlobal = vm.globalSearch && ids.isEmpty()

        // Example: a local search with 0 hits gives noLocal true, which shows the all-folders hint
        // and hides tvNoMails. A global search with 0 hits gives noGlobal true, which shows
        // tvNoMails.
        val noLocal = vm.searchActive && !vm.globalSearch && ids.isEmpty()

        MyLog.e("DebugSearch", "onSearchSuccessful noGlobal=$noGlobal noLocal=$noLocal")

        //Wird kein Ergebnis Not_Found angezeigt
        binding.tvNoMails.visibility = if (noGlobal) View.VISIBLE else View.GONE
        //Kein Ergebnis in lokaler Suche: Hinweis auf globale Suche anzeigen
        binding.tvNoMailsGlobalSearch.visibility = if (noLocal) View.VISIBLE else View.GONE
        nav.setMainContainerVisible()
    }

    /**
     * onEmptyTrashClicked
     * Einen Confirm Dialog anzeigen
     * Bei Bestätigung wird emptyTrash im vm aufgerufen
     */
    private fun onEmptyTrashClicked() {
        // Detachment is checked both before the dialog and when Yes is pressed, since
        // requireActivity would throw on a detached fragment.
        if (isDetached) {
            return
        }
        val alert = AlertDialog.Builder(requireActivity())
        alert.setTitle(MailApp[R.string.delete_mails_title])
        alert.setMessage(MailApp[R.string.empty_trash_warning])
        // Not cancellable, so only Yes or No closes the dialog.
        alert.setCancelable(false)
        alert.setPositiveButton(MailApp[R.string.yes]) { dialogInterface: DialogInterface?, i: Int ->
            if (!isDetached) {
                vm.emptyTrash(requireActivity())
            }
        }
        alert.setNegativeButton(MailApp[R.string.no], null)
        alert.create().show()
    }

    /**
     * initData
     * Bei aktiver Suche werden Trashlayout und Datum ausgeblendet
     * Sonst ist das Trashlayout nur sichtbar, wenn der Trash angezeigt wird,
     * die letzte Aktualisierung wird aus dem Cache gesetzt und getMailList wird aufgerufen
     * Anschließend wird wenn nötig der Titel gesetzt
     */
    fun initData(mail: String?) {
        // A null email from the account observer changes nothing. AccountDetails.getAccount must
        // return an account for this email, because of the !! on account below.
        mail ?: return
        val account = AccountDetails.getAccount(mail)
        MyLog.e(TAG, "initData")
        // A data load always marks the list as visible.
        if (!isFragmentVisible) {
            isFragmentVisible = true
        }
        // In a search, the empty-trash action and the refresh date are hidden and no folder load
        // starts.
        if (vm.searchActive) {

            binding.emptyTrashLayout.visibility = View.GONE
            binding.tvDate.visibility = View.GONE
        } else {
            binding.emptyTrashLayout.visibility = if (vm.folderGlobalName == "Trash") View.VISIBLE else View.GONE
            val globalName = vm.folderGlobalName
            // The cache's timestamp for this folder and account shows the last refresh at once; -1
            // means no entry, and the previous text is kept.
            val ts = MailListCache.getTimeStamp(globalName, account!!.mailMd5)
            if (ts != -1L) {
                updateRefreshTime(ts)
            }
            mailListAdapter.showProgressItem(false)
            binding.tvDate.visibility = View.VISIBLE
            getMailList("initData", vm.folderGlobalName, true)
        }
        val navigationState = nav.navigationState
        // The title is set for the list, or for the folder screen in dual pane.
        if (navigationState == NavigationState.MAILLIST || navigationState == NavigationState.MAILFOLDER && nav.dualPaneAllowed) {
            setTitle()
        }
    }

    /**
     * setFolder
     * folderName wird aktualisiert
     * und wenn notwendig wird auch die Daten neu geladen
     * emptyTrashLayout wird neu gesetzt
     */
    fun setFolder(folderGlobalName: String, folderLocalName: String?, reloadData: Boolean) {
        // folderLocalName must not be null here, even though the parameter allows null.
        vm.folderGlobalName = folderGlobalName
        // With reloadData false, only the empty-trash action is adjusted, and it shows only for
        // Trash.
        vm.folderLocalName = folderLocalName!!
        if (reloadData) {
            initData(AccountDetails.getSelectedAccount()!!.email)
        } else {
            binding.emptyTrashLayout.visibility = if (folderGlobalName == "Trash") View.VISIBLE else View.GONE
        }
    }

    /**
     * startHandler
     * Handler wird aufgebaut, der die Mailliste im Abstand von refreshInterval aktualisiert
     */
    private fun startHandler() {
        // Handler() binds to the looper of the calling thread; here that is the main thread, from
        // onResume.
        if (handler == null) {
            handler = Handler()
        }
        // Posts one run after refreshInterval. onAutoRefreshMails then posts each following run.
        handler!!.postDelayed(autoRefreshMailsRunnable, refreshInterval.toLong())
    }

    /**
     * stopHandler
     * Ausstehende automatische Aktualisierungen werden entfernt
     */
    private fun stopHandler() {
        // Removes only pending runs of autoRefreshMailsRunnable.
        if (handler != null) {
            handler!!.removeCallbacks(autoRefreshMailsRunnable)
        }
    }

    /**
     * getMailList
     * account wird gecheckt um Nullpointer Exception zu vermeiden
     * globale Suche wird versteckt
     * swipeMailListRefresh wird auf aktiv gesetzt hier
     * Die Daten werden über das ViewModel geladen
     */
    private fun getMailList(tag: String, folderName: String, updateFlags: Boolean) {
        // Without a selected account, nothing is loaded.
        val account = AccountDetails.getSelectedAccount()
        if (account == null) {
            return
        }
        binding.tvGlobalSearch.visibility = View.GONE
        // The spinner is turned on here; the networkLoading observer turns it off when vm.readData
        // finishes.
        binding.swipeMailListRefresh.isRefreshing = true
        vm.readData(requireActivity(), account, folderName, updateFlags)
    }

    /**
     * getNextMails
     * Die fehlenden Header werden über das ViewModel nachgeladen
     */
    internal fun getNextMails(requestUIds: List<String>) {
        // Requests the headers for the given ids from the view model for the selected account.
        val account = AccountDetails.getSelectedAccount()
        vm.getHeaders(requireActivity(), account, requestUIds)
    }

    /**
     * cancelNotifications
     * Notification wird gecancelt wenn Sie gesetzt wurde
     */
    private fun cancelNotifications() {
        // The notification id is stored in the app prefs under "notificationId_" plus the email;
        // -1 marks a missing value.
        if (AccountDetails.getSelectedAccount() == null) {
            return
        }
        val email: String = AccountDetails.getSelectedAccount()!!.email
        val prefs = MailApp.getInstance().prefs
        if (prefs.contains("notificationId_$email")) {
            val id = prefs.getInt("notificationId_$email", -1)
            val nManager = MailApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (id != -1) {
                nManager.cancel(id)
            }
        }
    }

    /**
     * updateRefreshTime
     * Zeit wird gesetzt
     */
    private fun updateRefreshTime(timeStamp: Long) {
        try {
            // The refresh text combines the medium date and the medium time in the default locale.
            // It is stored in the view model, so onSaveInstanceState keeps it.
            val timeSpan = Date(timeStamp)
            vm.refreshDate = MailApp[R.string.refresh_date, SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(timeSpan), SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM).format(timeSpan)]
            binding.tvDate.text = vm.refreshDate
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * setBackground
     * Hintergrund und Farben an das gewählte Theme anpassen
     */
    private fun setBackground(themeName: String) {
        // The theme key is resolved to a style, and the background, text colours, separator,
        // empty-trash button and adapter rows all take their values from it.
        val currentTheme = ContextThemeWrapper(requireActivity(), ThemeManager.getStyle(themeName)).theme
        binding.background.setImageResource(ThemeManager.getDrawableRessource(currentTheme, R.attr.colorworld_background))
        binding.background.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.tvDate.setTextColor(ThemeManager.getColor(currentTheme, R.attr.textColor))
        binding.tvNoMails.setTextColor(ThemeManager.getColor(currentTheme, R.attr.lightTextColor))
        binding.tvNoMailsGlobalSearch.setTextColor(ThemeManager.getColor(currentTheme, R.attr.lightTextColor))
        binding.tvGlobalSearch.setTextColor(ThemeManager.getColor(currentTheme, R.attr.lightTextColor))
        binding.refreshSeperator.setBackgroundColor(ThemeManager.getColor(currentTheme, R.attr.separatorColor))
        binding.emptyTrashLayout.setBackgroundResource(ThemeManager.getDrawableRessource(currentTheme, R.attr.buttonEnabledDisabled))
        mailListAdapter.setTheme(currentTheme)
        mailListAdapter.notifyDataSetChanged()
    }

    /**
     * onMailClicked
     * Im ActionMode wird die Auswahl umgeschaltet, sonst wird der Entwurf bzw. die Mail geöffnet
     */
    private fun onMailClicked(position: Int) {
        // Positions without a mail are ignored.
        val mail = mailListAdapter.getItem(position) ?: return
        // In multi-select a tap toggles the row. Otherwise drafts open in the editor and all other
        // mails open in detail view.
        if (isInActionMode) {
            onMailSelected(mail, !mailListAdapter.isMailSelected(mail))
        } else {
            if (mail.folderName == "Drafts") {
                draftMailClicked(position)
            } else {
                mailClicked(position)
            }
        }
    }

    /**
     * onMailLongClicked:
     * startet ActionMode für die ausgewählte Mail
     */
    private fun onMailLongClicked(position: Int) {
        // Ads never start multi-select. Another mail is selected and starts the action mode if it
        // is not already running.
        val mailObject = mailListAdapter.getItem(position)
        if (mailObject != null && !mailObject.isInboxAd) {
            mailListAdapter.setMailSelected(mailObject, true)
            if (!isInActionMode) {
                binding.mailList.startActionMode(this)
            }
            mailListAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Keys for arguments and saved state. IN_NAV_CONTAINER is false in instances from
         * newInstance and true in the copy that mailClicked hands to navigation.
         */
        const val TAG = "MailListFragment"
        private const val PARAM_GLOBAL_SEARCH = "MailListFragment_globalSearch"
        private const val PARAM_IS_IN_FRAGMENT_CONTAINER = "MailListFragment_isFragmentInNavigationContainer"
        private const val PARAM_ACTION_MODE = "MailListFragment_isInActionMode"
        private const val PARAM_REFRESH_DATE = "MailListFragment_param_refresh_date"
        private const val PARAM_IS_REFRESHING = "MailListFragment_param_is_refreshing"
        private const val PARAM_GLOBAL_FOLDER_NAME = "MailListFragment_global_foldername"
        private const val PARAM_LOCAL_FOLDER_NAME = "MailListFragment_local_foldername"
        private const val IN_NAV_CONTAINER = "inNavContainer"

        @JvmStatic
        fun newInstance(folderGlobalName: String?, folderLocalName: String?): MailListFragment {
            MyLog.e(TAG, "NewInstance")
            // The folder names arrive in onCreate through these arguments, and the instance starts
            // outside the navigation container.
            val args = Bundle()
            args.putString(PARAM_GLOBAL_FOLDER_NAME, folderGlobalName)
            args.putString(PARAM_LOCAL_FOLDER_NAME, folderLocalName)
            args.putBoolean(IN_NAV_CONTAINER, false)
            val fragment = MailListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Blocks a second draft from opening while one is loading. It is cleared when the draft opens,
     * when loading stops early, and in onResume.
     */
    var draftClicked = false
    /**
     * True while the attachments of a draft are collected; newMailFromDraft starts nothing while
     * it is set.
     */
    private var isLoadingDraft = false

    private fun mailClicked(position: Int) {
        // If the mail at this position is gone, the rows are redrawn instead.
        val mailObject = mailListAdapter.getItem(position)

        if (mailObject == null) {
            mailListAdapter.notifyDataSetChanged()
            return
        }
        try {
            // The navigation state is set to details before any pane change.
            nav.navigationState = NavigationState.MAILDETAILS
            // Small screens open the swipe detail view for this folder and position.
            if (!nav.largeScreen && !nav.xLargeScreen) {
                nav.newMailDetailSwipe(vm.folderGlobalName, position)
            } else {
                // On large screens, a standalone list hands a copy of itself to the navigation
                // container. A list that is already in the container pages an existing
                // MailDetailSwipe to the position, or creates the detail view.
                val fragmentManager = requireActivity().supportFragmentManager
                val swipe = fragmentManager.findFragmentByTag(MailDetailSwipe::class.java.name) as MailDetailSwipe?
                if (!requireArguments().getBoolean(IN_NAV_CONTAINER, false)) {
                    /**
                     * Erzeugt eine Kopie des Fragments für den Navigationscontainer
                     */
                    fun recreateFragment(f: Fragment): Fragment {
                        // The copy takes this fragment's saved state from
                        // saveFragmentInstanceState and is built through the no-argument
                        // constructor. Any failure comes back as a RuntimeException.
                        try {
                            val savedState = requireActivity().supportFragmentManager.saveFragmentInstanceState(f)
                            val newInstance = f.javaClass.newInstance()
                            newInstance.setInitialSavedState(savedState)
                            // inNavContainer auf true setzen, da sonst in onSaveInstanceState der falsche Wert übergeben wird
                            val args = Bundle()
                            args.putBoolean(IN_NAV_CONTAINER, true)
                            args.putString(PARAM_GLOBAL_FOLDER_NAME, vm.folderGlobalName)
                            args.putString(PARAM_LOCAL_FOLDER_NAME, vm.folderLocalName)
                            newInstance.arguments = args
                            return newInstance
                        } catch (e: Exception) {
                            throw RuntimeException("Cannot reinstantiate fragment " + f.javaClass.name, e)
                        }
                    }
                    // The copy carries IN_NAV_CONTAINER true and the current folder names in its
                    // arguments.
                    nav.switchToMailDetails(vm.folderGlobalName, position, this, recreateFragment(this) as MailListFragment)
                } else {
                    // Without a MailDetailSwipe a new detail fragment is created; otherwise the
                    // existing one just moves to the position.
                    if (swipe == null) {
                        nav.newMailDetailFragment(vm.folderGlobalName, position)
                    } else {
                        swipe.viewPager.currentItem = position
                    }
                }
            }
        } catch (e: IllegalStateException) {
            return
        }
    }

    private fun draftMailClicked(position: Int) {
        // A second tap while a draft loads is ignored.
        if (draftClicked) {
            return
        }
        draftClicked = true
        val mailObject = mailListAdapter.getItem(position)
        if (mailObject == null) {
            return
        }
        val mailId = mailObject.uId
        var mailHeader = mailObject.header
        var body = mailObject.body
        // With header and body already present, the HTML body is turned into plain text and a new
        // Drafts MailObject opens at once, without network.
        if (mailHeader != null && !TextUtils.isEmpty(mailHeader.toString()) && !TextUtils.isEmpty(body)) {
            body = Html.fromHtml(body).toString()
            newMailFromDraft(MailObject("Drafts", mailId, mailHeader, body))
        } else {
            // A uid of "-1" cannot be loaded, so a toast is shown and the guard cleared.
            if (mailId == "-1") {
                MailApp.showToast(R.string.draft_not_found)
                draftClicked = false
                return
            }
            // Offline, the guard is cleared and nothing opens. Online, the token is refreshed if
            // needed and then the draft's header and body are fetched.
            if (MailApp.isNetworkAvailable()) {
                val account = AccountDetails.getSelectedAccount()!!.email

                fun refreshToken() {
                    NetworkHelper.getMailHeader(account, mailId, "Drafts", object : Callback<ResponseRawObject?> {
                        override fun onResponse(call: Call<ResponseRawObject?>, response: Response<ResponseRawObject?>) {
                            // A 500 with an error body logs the user out, and an empty body shows
                            // the authentication failed toast.
                            if (response.code() == 500 && response.errorBody() != null) {
                                MailApp.logoutCurrentUser()
                                return
                            }
                            val responseRawObject = response.body()
                            if (responseRawObject == null) {
                                MailApp.showAuthenticationFailedToast()
                                return
                            }
                            // The fetched header and plain-text body are written into the listed
                            // mail before the draft opens.
                            mailObject.updateHeader(responseRawObject.headerData)
                            mailObject.body = Html.fromHtml(responseRawObject.body ?: "").toString()
                            newMailFromDraft(mailObject)
                        }

                        // A failed request is not repeated: as offline, the draft can be tapped
                        // again.
                        override fun onFailure(call: Call<ResponseRawObject?>, t: Throwable) {
                            MyLog.e(TAG, "Request failed", t)
                            draftClicked = false
                        }
                    })
                }
                NetworkHelper.refreshTokenIfNeeded(account) { _ -> refreshToken() }
            } else {
                draftClicked = false
            }
        }
    }

    /**
     * Drafts whose header says attachmentCount "0" open at once with no attachments. Others go
     * through showDraftWithAttachment unless a collection is already running.
     */
    internal fun newMailFromDraft(mailObject: MailObject) {
        // überprüfen ob der Anhang bereits lokal gespeichert wurde
        // wenn ung. download an
        if (JsonHelper.getString(mailObject.header, "attachmentCount") == "0") {
            // An empty attachment list; the draft guard is cleared here.
            nav.loadDraft(mailObject, ArrayList())
            draftClicked = false
        } else if (!isLoadingDraft) {
            showDraftWithAttachment(mailObject)
        }
    }

    private fun showDraftWithAttachment(mailObject: MailObject) {
        // Set before collecting and cleared in onDownloadsComplete, so that newMailFromDraft
        // starts no second collection.
        isLoadingDraft = true
        val attachmentArray = JsonHelper.getArray(mailObject.header, "attachmentInfo") // retrieve array of all attachments
        val attachments = ArrayList<File>()
        val toDownload = ArrayList<JsonElement>()
        val len = attachmentArray.size()
        var i = 0
        // Each attachmentInfo entry maps to cacheDir/cid/filename. Files already there are used,
        // and missing ones are queued for download. The do-while runs only when len is above 0.
        if (len > 0) {
            do {
                val attachment = attachmentArray[i]
                val filename = JsonHelper.getString(attachment, "filename")
                val sectionNumber = JsonHelper.getString(attachment, "cid")
                val tmpDir = File(requireActivity().cacheDir, sectionNumber)
                val file = File(tmpDir, filename)
                // Entries whose path resolves outside the cache dir are dropped from both lists.
                if (isInCacheDir(file)) {
                    if (file.exists()) {
                        attachments.add(file)
                    } else {
                        toDownload.add(attachment)
                    }
                }
            } while (++i < len)
        }
        // Turns the files into Attachment objects, clears isLoadingDraft and opens the draft. It
        // runs directly, or after download has finished the queue.
        val onDownloadsComplete = { results : ArrayList<File> ->
            val mailAttachments = ArrayList<Attachment>()
            for (file in results) {
                mailAttachments.add(Attachment.fromLocalFile(file))
            }
            isLoadingDraft = false
            nav.loadDraft(mailObject, mailAttachments)
        }
        // Downloads run behind a progress dialog that cannot be cancelled. download appends each
        // loaded file to attachments and calls onDownloadsComplete once the queue is empty.
        if (toDownload.isNotEmpty()) {
            progressDialog = ProgressDialog(requireContext())
            progressDialog!!.setMessage(MailApp[R.string.load_attachments_progress])
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.show()
            val folder = "Drafts"
            val mailId = mailObject.uId
            download(folder, mailId, toDownload, attachments, onDownloadsComplete)
        } else {
            onDownloadsComplete(attachments)
        }
        // The double-tap guard is cleared as soon as loading has started; from here isLoadingDraft
        // blocks repeats.
        draftClicked = false
    }

    private fun onSwipeMoreClicked(position: Int) {
        // The swiped mail is selected, so the flag and move buttons below work on
        // vm.selectedGlobalIds.
        val mail = mailListAdapter.getItem(position)
        mailListAdapter.setMailSelected(mail!!, true)
        // Recipients are counted over toArray and ccArray. For example, 1 To and 1 Cc give 2,
        // which shows reply all.
        var numberOfRecipients = 0
        if (JsonHelper.has(mail.header, "toArray")) {
            numberOfRecipients += JsonHelper.getArray(mail.header, "toArray").size()
        }
        if (JsonHelper.has(mail.header, "ccArray")) {
            numberOfRecipients += JsonHelper.getArray(mail.header, "ccArray").size()
        }
        // This local binding is the dialog's, and it hides the fragment's binding within this
        // method.
        val builder = AlertDialog.Builder(lifecycleActivity)
        val binding: DialogMoreBinding = DataBindingUtil.inflate(LayoutInflater.from(lifecycleActivity), R.layout.dialog_more, null, false)
        builder.setView(binding.root)
        val dialog : AlertDialog = builder.create()

        val markMail = getString(R.string.markMail)
        val unmarkMail = getString(R.string.unmarkMail)
        val setMailSeen = getString(R.string.setMailSeen)
        val setMailUnseen = getString(R.string.setMailUnseen)
        // Each label names the opposite of the mail's current state, for example "unmark" for a
        // flagged mail.
        binding.btnMark.text = if (mail.isFlagged) unmarkMail else markMail
        binding.btnRead.text = if (mail.isSeen) setMailUnseen else setMailSeen

        binding.btnReplyAll.visibility = if (numberOfRecipients > 1) View.VISIBLE else View.GONE
        binding.btnReply.setOnClickListener { view: View? ->
            MyLog.d(TAG, "btnReply clicked")
            onReplyClicked(dialog, mail, false)
        }
        binding.btnReplyAll.setOnClickListener { view: View? ->
            MyLog.d(TAG, "btnReplyAll clicked")
            onReplyClicked(dialog, mail, true)
        }
        binding.btnForward.setOnClickListener { view: View? ->
            MyLog.d(TAG, "btnForward clicked")
            dialog.dismiss()

            // Forwarding needs the body. When it is missing and the device is online, the full
            // mail is requested first; offline nothing happens.
            if (mail.hasBody()) {
                onForwardClicked(mail)
            } else {
                if (MailApp.isNetworkAvailable()) {
                    val account = AccountDetails.getSelectedAccount()
                    val uid = mail.globalUId
                    vm.requestMailObject(account!!, uid) { state ->
                        if (state.isSuccess && state.page != null) {
                            onForwardClicked(state.page)
                        }
                    }
                }
            }
        }
        binding.btnMark.setOnClickListener { v: View? ->
            MyLog.d(TAG, "btnMark clicked")
            if (MailApp.isNetworkAvailable()) {
                // The flag is toggled from the swiped mail's state and sent for every selected
                // mail.
                setFlagForSelectedMails(requireActivity(), vm.selectedGlobalIds, "\\Flagged", !mail.isFlagged)
                EventBus.getDefault().post(MailDataChangedEvent(Property.FLAG))
            } else {
                MailApp.showNoConnectionDialog(requireActivity())
            }
            dialog.dismiss()
        }
        binding.btnRead.setOnClickListener { view: View? ->
            MyLog.d(TAG, "btnRead clicked")
            if (MailApp.isNetworkAvailable()) {
                setFlagForSelectedMails(requireActivity(), vm.selectedGlobalIds, "\\Seen", !mail.isSeen)
                EventBus.getDefault().post(MailDataChangedEvent(Property.SEEN))
            } else {
                MailApp.showNoConnectionDialog(requireActivity())
            }
            dialog.dismiss()
        }
        // Opens the folder picker for the selection.
        binding.btnMove.setOnClickListener { view: View? ->
            MyLog.d(TAG, "btnMove clicked")
            dialog.dismiss()
            moveMail()
        }
        dialog.show()
    }

    private fun onReplyClicked(dialog: AlertDialog, mail: MailObject, replyAll: Boolean) {
        // Like forward: without a body, the full mail is requested first, and offline nothing
        // happens.
        dialog.dismiss()
        if (mail.hasBody()) {
            nav.reply(mail, replyAll)
        } else {
            if (MailApp.isNetworkAvailable()) {
                val account = AccountDetails.getSelectedAccount()
                val uid = mail.globalUId
                vm.requestMailObject(account!!, uid) { state ->
                    if (state.isSuccess && state.page != null) nav.reply(state.page, replyAll)
                }
            }
        }
    }

    private fun onForwardClicked(mailObject: MailObject) {
        val attachmentInfo = JsonHelper.getArray(mailObject.header, "attachmentInfo")
        // Mails with attachments ask whether to include them. Yes collects the files first, and No
        // forwards with null attachments.
        if (attachmentInfo.size() > 0) {
            val alert = AlertDialog.Builder(lifecycleActivity)
            alert.setTitle(MailApp[R.string.forward_mail_with_attachment_dialog_title])
            alert.setMessage(MailApp[R.string.forward_mail_with_attachment_dialog_text])
            alert.setPositiveButton(MailApp[R.string.apply]) { _, _ -> forwardWithAttachment(mailObject) }
            alert.setNegativeButton(MailApp[R.string.dont_apply]) { _, _ -> nav.forward(mailObject, null) }
            alert.create().show()
        } else {
            nav.forward(mailObject, null)
        }
    }

    private fun isInCacheDir(file: File): Boolean {
        // The separator at the end stops a sibling such as "cache2" from passing as inside
        // "cache". For example, cid "a" with filename "../../b" resolves next to the cache dir, so
        // it is refused.
        val base = requireActivity().cacheDir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(base)
    }

    private fun forwardWithAttachment(mailObject: MailObject) {
        // Collects attachments the same way as showDraftWithAttachment, but downloads from the
        // mail's own folder, opens forwardMail and sets no isLoadingDraft.
        val attachmentArray = JsonHelper.getArray(mailObject.header, "attachmentInfo") // retrieve array of all attachments
        val attachments = ArrayList<File>()
        val toDownload = ArrayList<JsonElement>()
        val len = attachmentArray.size()
        var i = 0
        if (len > 0) {
            do {
                val attachment = attachmentArray[i]
                val filename = JsonHelper.getString(attachment, "filename")
                val sectionNumber = JsonHelper.getString(attachment, "cid")
                val tmpDir = File(requireActivity().cacheDir, sectionNumber)
                val file = File(tmpDir, filename)
                if (isInCacheDir(file)) {
                    if (file.exists()) {
                        attachments.add(file)
                    } else {
                        toDownload.add(attachment)
                    }
                }
            } while (++i < len)
        }
        // Runs once with all local or downloaded files.
        val onDownloadsComplete = { result: ArrayList<File> ->
            val mailAttachments = ArrayList<Attachment>()
            for (file in result) {
                mailAttachments.add(Attachment.fromLocalFile(file))
            }
            nav.forwardMail(mailObject, mailAttachments)
        }
        if (toDownload.isNotEmpty()) {
            progressDialog = ProgressDialog(requireContext())
            progressDialog!!.setMessage(MailApp[R.string.load_attachments_progress])
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.show()
            // The mail's own folder is used for header and file requests.
            val folder = mailObject.folderName
            val mailId = mailObject.uId
            download(folder, mailId, toDownload, attachments, onDownloadsComplete)
        } else {
            onDownloadsComplete(attachments)
        }
    }

    /**
     * Works through queues one element per call and recurses until the list is empty, so downloads
     * run one after another. Precondition: queues is not empty, because queues[0] throws
     * otherwise. results is shared with the caller and gets each finished file appended. The
     * callback runs once, after the last element.
     */
    internal fun download(folderName: String, uid: String, queues: ArrayList<JsonElement>, results: ArrayList<File>,
                          callback: (ArrayList<File>) -> Unit) {
        // The same cacheDir/cid/filename path as the collecting methods, with the entry's
        // "section" used for the download request.
        val element = queues[0]
        val filename = JsonHelper.getString(element, "filename")
        val section = JsonHelper.getString(element, "section")
        val sectionNumber = JsonHelper.getString(element, "cid")
        val tmpDir = File(requireActivity().cacheDir, sectionNumber)
        val tmpFile = File(tmpDir, filename)
        // An entry outside the cache dir is dropped without a request. The queue then moves on, or
        // finishes with the callback.
        if (!isInCacheDir(tmpFile)) {
            queues.remove(element)
            if (queues.isEmpty()) {
                try {
                    progressDialog!!.dismiss()
                } catch (e: Exception) {
                    // dialog may already be gone
                }
                callback(results)
            } else {
                download(folderName, uid, queues, results, callback)
            }
            return
        }
        // A selected account is required here, because of the !!.
        val account = AccountDetails.getSelectedAccount()!!.email

        // Drops the head entry without a file: the next one is loaded, or the callback runs.
        fun skip() {
            queues.remove(element)
            if (queues.isEmpty()) {
                try {
                    progressDialog!!.dismiss()
                } catch (e: Exception) {
                    // dialog may already be gone
                }
                callback(results)
            } else {
                download(folderName, uid, queues, results, callback)
            }
        }

        // Fetches the mail header first and downloads the file only after a usable answer. A 500
        // with an error body logs out, and an empty body shows a toast.
        fun refreshToken() {
            NetworkHelper.getMailHeader(account, uid, folderName, object : Callback<ResponseRawObject?> {
                override fun onResponse(call: Call<ResponseRawObject?>, response: Response<ResponseRawObject?>) {
                    if (response.code() == 500 && response.errorBody() != null) {
                        MailApp.logoutCurrentUser()
                        return
                    }
                    val responseRawObject = response.body()
                    if (responseRawObject == null) {
                        MailApp.showAuthenticationFailedToast()
                        return
                    }
                    ApiController.downloadFile(account, uid, folderName, section, tmpDir, tmpFile, object : Callback<ByteArray?> {
                        override fun onResponse(call: Call<ByteArray?>, response: Response<ByteArray?>) {
                            // The file is added to results before the entry leaves the queue, so
                            // the final callback sees it.
                            results.add(tmpFile)
                            queues.remove(element)
                            if (queues.isEmpty()) {
                                try {
                                    progressDialog!!.dismiss()
                                } catch (e: Exception) {
                                    // dialog may already be gone
                                }
                                callback(results)
                            } else {
                                download(folderName, uid, queues, results, callback)
                            }
                        }

                        // A failed download is skipped, as an entry outside the cache dir is, so
                        // the callback still runs once the queue is empty.
                        override fun onFailure(call: Call<ByteArray?>, t: Throwable) {
                            MyLog.display(requireActivity(), "Attachments download failed: " + t.message)
                            skip()
                        }
                    })
                }

                override fun onFailure(call: Call<ResponseRawObject?>, t: Throwable) {
                    MyLog.e(TAG, "Request failed", t)
                    skip()
                }
            })
        }
        // The header request, and the download after it, run once the token has been refreshed if
        // needed.
        NetworkHelper.refreshTokenIfNeeded(account) { _ -> refreshToken() }
    }

    private fun onSwipeDeleteClicked(position: Int) {
        // open Dialog
        val mail = mailListAdapter.getItem(position)
        if (mail != null) {
            // An inbox ad is deleted directly. A mail is selected and goes through
            // onDeleteClicked, which may ask for confirmation.
            if(mail.isInboxAd())
            {
                vm.deleteAd(mail)
            }
            else
            {
                mailListAdapter.setMailSelected(mail, true)
                onDeleteClicked()
            }
        }
    }

    private fun moveMail(targetFolder: String) {

        // Ads are never moved. If only ads were selected, nothing happens; otherwise the selection
        // is cleared after the move.
        val selectedIds = vm.selectedGlobalIds
        val toMove: ArrayList<MailObject> = ArrayList();
        for (mo in selectedIds) {
            if (mo.isInboxAd()) {
                toMove.add(mo)
            }
        }
        selectedIds.removeAll(toMove);

        if (selectedIds.isNotEmpty()) {
            vm.moveSelectedMails(requireActivity(), selectedIds, targetFolder)
            mailListAdapter.setAllMailsSelected(false)
        }

    }

    /**
     * showDeleteConfirmDialog:
     * Fragt nach, bevor Mails, die bereits im Papierkorb oder Spam liegen, endgültig gelöscht werden
     */
    private fun showDeleteConfirmDialog() {
        // A count above 1 gets the plural title and message; any other count gets the singular.
        val alert = AlertDialog.Builder(requireActivity())
        val ids = vm.selectedGlobalIds

        val toDelete: ArrayList<MailObject> = ArrayList();
        for (mo in ids) {
            if (mo.isInboxAd()) {
                toDelete.add(mo)
            }
        }
        ids.removeAll(toDelete);

        if (ids.size > 1) {
            alert.setTitle(MailApp[R.string.delete_mails_title])
            alert.setMessage(MailApp[R.string.delete_mails_message])
        } else {
            alert.setTitle(MailApp[R.string.delete_mail_title])
            alert.setMessage(MailApp[R.string.delete_mail_message])
        }
        alert.setCancelable(false)
        // On Yes, ads are deleted from the view model's current selection, then the non-ad mails
        // captured above are deleted for good, and the selection is cleared.
        alert.setPositiveButton(MailApp[R.string.yes]) { dialogInterface: DialogInterface?, i: Int ->
            deleteSelectedAds()
            vm.deleteSelectedMails(ids)
            mailListAdapter.setAllMailsSelected(false)
        }
        alert.setNegativeButton(MailApp[R.string.no], null)
        alert.create().show()
    }

    private fun moveMail() {
        val selectedIds = vm.selectedGlobalIds
        // Collects the distinct source folders. When there is more than one, the list is cleared,
        // so the picker gets one folder or none. For example, Inbox plus Archive gives an empty
        // list.
        val currentFolders: MutableList<String> = ArrayList()
        for (mail in selectedIds) {
            if (!currentFolders.contains(mail.folderName)) {
                currentFolders.add(mail.folderName)
            }
        }
        if (currentFolders.size > 1) {
            currentFolders.clear()
        }
        val toMove: ArrayList<MailObject> = ArrayList();
        for (mo in selectedIds) {
            if (mo.isInboxAd()) {
                toMove.add(mo)
            }
        }
        selectedIds.removeAll(toMove);

        if (selectedIds.size >= 1) {
            val title = if (selectedIds.size > 1) {
                MailApp[R.string.move_mails]
            } else {
                MailApp[R.string.move_mail]
            }
            // Drafts and Sent are never offered as targets, nor is the current folder unless a
            // search is active.
            val skipFolderNames = ArrayList<String>()
            skipFolderNames.add("Drafts")
            skipFolderNames.add("Sent")
            if (!vm.searchActive) {
                skipFolderNames.add(vm.folderGlobalName)
            }
            try {
                // Shown under the class name, the tag onCreateView uses to attach a restored
                // picker back to this fragment. An IllegalStateException while showing is ignored.
                val fragment = MailFolderFragment.newDialogInstance(this, skipFolderNames, currentFolders, title)
                fragment.show(requireActivity().supportFragmentManager, MailFolderFragment::class.java.name)
            } catch (ex: IllegalStateException) {
            }
        }
    }

    fun closeSearch() {
        // Collapses only an expanded search. Once the expand listener is attached, this runs
        // onMenuItemActionCollapse.
        if (searchItem != null) {
            if (searchItem!!.isActionViewExpanded) {
                searchItem!!.collapseActionView()
            }
        }
    }
}
