/*
 * Lists the accounts in a RecyclerView and lets the user add, log in, log out, reorder and delete
 * them. Drags are routed from the adapter through onStartDrag to an ItemTouchHelper built on
 * SwipeAndDragHelper. Edit mode is a support action mode: the menu item turns editing on in the
 * adapter and starts it, and ending it by any path turns editing off. Logout and deletion share
 * one fallback: when no account is left, PIN protection is turned off, showLogin is set and the
 * app navigates to LOGIN unless it is already there.
 */
package de.pelraro.android.mailapp.account

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.cache.Cache
import de.pelraro.android.mailapp.databinding.FragmentAccountBinding
import de.pelraro.android.mailapp.navigation.NavigationState
import de.pelraro.android.mailapp.settings.NotificationSettings
import de.pelraro.android.mailapp.settings.ThemeManager

class AccountFragment : MailDeFragment(), ActionMode.Callback,
    RecyclerListAdapter.OnStartDragListener {

    private lateinit var adapter: RecyclerListAdapter
    private lateinit var binding: FragmentAccountBinding
    /**
     * The running action mode, kept so deleteAccount can finish it.
     */
    private var mMode: ActionMode? = null
    /**
     * Kept so deleteAccount can update its visibility after the list shrinks.
     */
    private var editButton: MenuItem? = null
    private lateinit var mItemTouchHelper: ItemTouchHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentAccountBinding.inflate(inflater, container, false)
        adapter = RecyclerListAdapter(
            requireContext(), AccountDetails.allAccounts, this
        ) { acc: Account -> deleteAccount(acc) }
        val manager = LinearLayoutManager(lifecycleActivity)
        binding.accountEditList.layoutManager = manager
        binding.accountEditList.adapter = adapter
        // The theme LiveData must already hold a value here, or the non-null assertion throws.
        setBackground(mvm.currentTheme.value!!)
        val callback = SwipeAndDragHelper(adapter)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper.attachToRecyclerView(binding.accountEditList)

        setHasOptionsMenu(true)
        initActions()

        // Any change of the current account redraws the whole list.
        AccountDetails.observeCurrentAccount().observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
        }
        mvm.currentTheme.observe(viewLifecycleOwner) {
            setBackground(it)
        }

        return binding.root
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper.startDrag(viewHolder)
    }

    private fun initActions() {
        binding.addAccount.setOnClickListener {
            MyLog.d("AccountFragment", "addAccount clicked")
            nav.editAccountFragment()
        }
        // A tap on a logged-in account asks to log it out; a tap on any other account starts its
        // login.
        adapter.setOnAccountObjectClickListener { account: Account ->
            if (account.loggedIn) {
                showLogoutDialog(account)
            } else {
                nav.loginAccount(account)
            }
        }
    }

    private fun showLogoutDialog(account: Account) {
        val builder = AlertDialog.Builder(lifecycleActivity)
        builder.setTitle(
            getString(
                R.string.logout_account_dialog_title
            )
        )
        builder.setMessage(
            getString(
                R.string.logout_account_dialog_text,
                account.email
            )
        )
        // With cancelable off, the back key and outside taps do not close the dialog; only its
        // buttons do.
        builder.setCancelable(false)
        builder.setNegativeButton(
            getString(R.string.cancel), null
        )
        builder.setPositiveButton(
            getString(R.string.ok)
        ) { _, _ ->
            AccountDetails.logout(account.email)
            // The colours follow whichever account is selected after the logout.
            AccountDetails.getSelectedAccount()?.let { selectedAccount ->
                mvm.loadColorWorld(selectedAccount)
            }
            // A null selection after logout means no account is left to show.
            AccountDetails.getSelectedAccount()?.let {
                adapter.notifyDataSetChanged()
            } ?: run {
                // no account left: back to login
                PinRepository.setPinProtectionActive(false)
                mvm.showLogin = true
                if (nav.navigationState != NavigationState.LOGIN) {
                    nav.navigate(NavigationState.LOGIN)
                }
            }
        }
        builder.create().show()
    }

    private fun deleteAccount(account: Account) {
        NotificationSettings.deleteChannel(MailApp.getInstance().applicationContext, account)
        // Taken before the account is logged out and removed, because it keys the preference and
        // cache entries cleared below.
        val md5 = account.mailMd5
        // Read before logout, which clears the account's selection.
        val wasSelected = account.selected

        // Teardown order: session, then both preference stores, then the cache, and only then the
        // account list, so loggedInAccounts below no longer contains this account.
        account.logout()

        val prefs = MailApp.getInstance().prefs
        val pushPrefs = MailApp.getInstance()
            .getSharedPreferences("PushFragment", Context.MODE_PRIVATE)

        AccountDetails.clearUserPrefs(prefs, md5)
        AccountDetails.clearUserPrefs(pushPrefs, md5)

        Cache.clearUserCache(md5)
        AccountDetails.removeAccount(account.email)

        val loggedInAccounts = AccountDetails.loggedInAccounts

        // A null or empty list is handled as no account left.
        if (loggedInAccounts.isNullOrEmpty()) {
            mMode?.finish()
            AccountDetails.clearSelectedAccount()
            PinRepository.setPinProtectionActive(false)
            mvm.showLogin = true
            if (nav.navigationState != NavigationState.LOGIN) {
                nav.navigate(NavigationState.LOGIN)
            }
            return
        }

        // Only a deleted selected account is replaced: by the first logged-in account, which must
        // have a non-empty access token or this throws.
        if (wasSelected) {
            val newSelected = loggedInAccounts[0]
            // Checks login state and that the token holder is non-null before the access token is
            // read.
            if (newSelected.loggedIn && newSelected.tokens != null && !TextUtils.isEmpty(
                    newSelected.tokens!!.accessToken
                )
            ) {
                AccountDetails.setSelectedAccount(newSelected)
                mvm.loadColorWorld(newSelected)
                mMode?.finish()
                // The button shows only above two list items: with 3 items it is visible, with 2
                // it is hidden.
                editButton?.isVisible = adapter.itemCount > 2
            } else {
                throw RuntimeException("token problem")
            }
        }
    }

    private fun startActionMode() {
        (requireActivity() as AppCompatActivity).startSupportActionMode(this)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Drops items already in the menu before the accounts menu is inflated.
        menu.clear()
        inflater.inflate(R.menu.accounts, menu)
        editButton = menu.findItem(R.id.editAccounts)
        // Same rule as in deleteAccount: visible only when the adapter has more than two items.
        editButton?.isVisible = adapter.itemCount > 2
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.editAccounts) {
            MyLog.d("AccountFragment", "menu editAccounts clicked")
            // Editing is switched on before the action mode starts; onDestroyActionMode switches
            // it off again.
            adapter.setEditing(true)
            startActionMode()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        nav.forceMainContainer()
        nav.hideAdContainer()
        nav.setTitle(
            getString(R.string.accounts)
        )
        nav.setCurrentMailTitleInvisible()
    }

    /**
     * The mode is stored for later finishing, and its menu is emptied so the bar shows no action
     * items; returning true lets it start.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mMode = mode
        menu.clear()
        return true
    }

    /**
     * False reports the empty menu as unchanged.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    /**
     * The mode has no items, so no click is handled.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return false
    }

    /**
     * Runs however the mode ends, whether by the user or by mMode?.finish() in deleteAccount.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        adapter.setEditing(false)
    }

    private fun setBackground(selectedTheme: String) {
        // The drawable is resolved from the style for selectedTheme, not from the activity's own
        // theme.
        val wrapper = ContextThemeWrapper(requireActivity(), ThemeManager.getStyle(selectedTheme))
        val wrapperTheme = wrapper.theme
        binding.addAccount.setBackgroundResource(
            ThemeManager.getDrawableRessource(
                wrapperTheme,
                R.attr.buttonEnabledDisabled
            )
        )
    }

    companion object {
        fun newInstance(): AccountFragment {
            return AccountFragment()
        }
    }
}
