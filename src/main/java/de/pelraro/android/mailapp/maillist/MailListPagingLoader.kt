/*
 * Lazy-loading hook for the mail list. For the position range requested by LazyLoader, it collects
 * the ids whose mail is not loaded yet and asks the fragment to fetch them, showing a progress row
 * meanwhile.
 */
package de.pelraro.android.mailapp.maillist

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.pelraro.android.mailapp.app.MailApp

class MailListPagingLoader constructor(
    private val fragment: MailListFragment,
    adapter: MailListAdapter,
    manager: RecyclerView.LayoutManager
) : LazyLoader(adapter, manager as LinearLayoutManager?) {

    override fun loadMore(startPosition: Int, endPosition: Int) {
        val list = ArrayList<String>()
        var i = startPosition
        // endPosition is exclusive. For example, start 10 and end 13 checks positions 10, 11 and
        // 12. An empty or reversed range collects nothing.
        if (i < endPosition) {
            do {
                val next = i + 1
                val uid = fragment.mailListAdapter.getItemIdAtIndex(i)
                // Inline ad entries are not mails and are never loaded
                if (!uid.startsWith("inl_ad")) {
                    // Positions at or beyond currentItemCount have no item and are always
                    // requested. Positions below it are requested only when getItem returns null.
                    if (i < fragment.mailListAdapter.currentItemCount) {
                        val item = fragment.mailListAdapter.getItem(i)
                        if (item == null) list.add(uid)
                    } else
                        list.add(uid)
                }
                i = next
            } while (i < endPosition)
        }
        // With nothing to load or no network, no request is made and the progress row is hidden.
        if (list.isNotEmpty() && MailApp.isNetworkAvailable()) {
            fragment.mailListAdapter.showProgressItem(true)
            fragment.getNextMails(list)
        } else
            fragment.mailListAdapter.showProgressItem(false)
    }
}
