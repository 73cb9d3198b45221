package de.pelraro.android.mailapp.maillist

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Paging of the mail list: the list shows the mails whose headers are loaded; when the user
 * scrolls near the last of them and the folder holds more ids, loadMore asks for the next page
 * of ids [start, end). No new page is asked for while [loading].
 */
abstract class LazyLoader(
    private val adapter: MailListAdapter,
    private val layoutManager: LinearLayoutManager?
) : RecyclerView.OnScrollListener() {

    var loading = false

    abstract fun loadMore(startPosition: Int, endPosition: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = layoutManager ?: return
        val loaded = adapter.currentItemCount
        if (loading || dy <= 0 || loaded >= adapter.maxItemCount) return
        if (manager.findLastVisibleItemPosition() >= loaded - THRESHOLD) {
            loadMore(loaded, minOf(loaded + PAGE_SIZE, adapter.maxItemCount))
        }
    }

    companion object {
        /** Headers asked for per page, as many as mail/list sends with the first answer. */
        const val PAGE_SIZE = 25
        /** How many rows before the end of the loaded mails the next page is asked for. */
        const val THRESHOLD = 5
    }
}
