package de.pelraro.android.mailapp.maildetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.maillist.MailListViewModel

/**
 * The mails of a folder, one MailDetailFragment a page, starting at the tapped position; swiping
 * shows the next or the previous one. The shown mail's global uid goes to MailDetailSwipeViewmodel
 * (the pages and the list observe it).
 */
class MailDetailSwipe : MailDeFragment() {

    /** The pager of the folder's mails; the list turns it to a tapped mail on large screens. */
    lateinit var viewPager: ViewPager
    private lateinit var listVm: MailListViewModel
    private lateinit var swipeVm: MailDetailSwipeViewmodel
    private lateinit var adapter: MailPagerAdapter
    private var uids = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listVm = ViewModelProvider(requireActivity())[MailListViewModel::class.java]
        swipeVm = ViewModelProvider(requireActivity())[MailDetailSwipeViewmodel::class.java]
        val folder = requireArguments().getString(PARAM_FOLDER) ?: "INBOX"
        // Opened without the folder's list in memory (e.g. from a notification): its cached list.
        val listed = try {
            listVm.folder == folder
        } catch (e: UninitializedPropertyAccessException) {
            false
        }
        val account = AccountDetails.getSelectedAccount()
        if (!listed && account != null) {
            listVm.read(account, folder)
        }
        uids = ArrayList(listVm.globalUids)

        viewPager = inflater.inflate(R.layout.fragment_mail_detail_swipe, container, false) as ViewPager
        adapter = MailPagerAdapter(childFragmentManager, uids)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showUid(position)
        })
        val position = requireArguments().getInt(PARAM_POSITION).coerceIn(0, maxOf(0, uids.size - 1))
        viewPager.currentItem = position
        showUid(position)

        // Mails deleted or moved (also from a page's menu) leave the pager; with none left, back.
        listVm.cache.observe(viewLifecycleOwner) {
            if (listVm.globalUids != uids) {
                uids = ArrayList(listVm.globalUids)
                adapter.setData(uids)
                adapter.notifyDataSetChanged()
                if (uids.isEmpty()) {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                } else {
                    showUid(viewPager.currentItem)
                }
            }
        }
        return viewPager
    }

    private fun showUid(position: Int) {
        if (position in uids.indices) {
            swipeVm.setCurrentGlobalUid(uids[position])
        }
    }

    companion object {
        private const val PARAM_FOLDER = "MailDetailSwipe_folder"
        private const val PARAM_POSITION = "MailDetailSwipe_position"

        /** The details of the mail at position in the list of folder (global name). */
        @JvmStatic
        fun newInstance(folderGlobalName: String?, position: Int): MailDetailSwipe {
            val fragment = MailDetailSwipe()
            fragment.arguments = Bundle().apply {
                putString(PARAM_FOLDER, folderGlobalName)
                putInt(PARAM_POSITION, position)
            }
            return fragment
        }
    }
}
