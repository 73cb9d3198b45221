package de.pelraro.android.mailapp.account

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag up/down and swipe sideways for the account list. Drags start only from a row's handle
 * (the adapter starts them), and the trailing row after the accounts can neither be moved nor
 * swiped, nor be a drop target.
 */
class SwipeAndDragHelper(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    private fun isAccountRow(viewHolder: RecyclerView.ViewHolder): Boolean {
        val count = viewHolder.bindingAdapter?.itemCount ?: return false
        return viewHolder.bindingAdapterPosition in 0 until count - 1
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (isAccountRow(viewHolder)) {
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)
        } else {
            0
        }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (!isAccountRow(target)) {
            return false
        }
        adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.bindingAdapterPosition)
    }

    override fun isLongPressDragEnabled(): Boolean = false
}
