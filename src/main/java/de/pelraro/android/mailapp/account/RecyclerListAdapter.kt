/*
 * Lists the accounts in a RecyclerView and adds one trailing row that asks to log out of every
 * account. The editing flag decides which controls each account row shows: delete and drag handle
 * while editing, checkbox and logout icon otherwise. Drags and swipes come in through
 * ItemTouchHelperAdapter. A move reorders the shared data list in place and saves the order with
 * AccountDetails.updateSortOrder. A swipe or delete tap only opens a confirmation dialog, and a
 * confirmed delete calls onDelete, removes the entry and saves the order again.
 */
package de.pelraro.android.mailapp.account

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.databinding.AccountListItemBinding
import de.pelraro.android.mailapp.interfaces.Consumer

import java.util.Collections

class RecyclerListAdapter(
    private val context: Context,
    private val data: MutableList<Account>,
    private val mDragStartListener: OnStartDragListener,
    private val onDelete: Consumer<Account>
) : RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>(), ItemTouchHelperAdapter {

    /**
     * Changed only through setEditing, which rebinds every row so all of them switch controls
     * together.
     */
    private var editing = false
    /**
     * Being lateinit, setOnAccountObjectClickListener must be called before any account row is
     * tapped, or reading this property throws.
     */
    private lateinit var onAccountObjectClickListener: (Account) -> Unit
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = AccountListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Positions 0 to size-1 are accounts and position size is the extra row. With 2 accounts
        // getItemCount returns 3, so position 2 binds the logout-all row.
        if (position < data.size) {
            val account: Account = data[holder.getAdapterPosition()]

            holder.binding.root.setOnClickListener {
                MyLog.d("RecylerListAdapter", "Account clicked")
                onAccountObjectClickListener.invoke(account)
            }

            holder.binding.accountItemName.setText(account.email)

            holder.binding.accountItemLogout.setImageResource(if (!account.loggedIn) R.drawable.logout_inactive else R.drawable.logout_active)


            // Delete and move are shown only while editing, and checkbox and logout only outside
            // it, so each row shows exactly one of the two pairs.
            holder.binding.accountItemDelete.visibility = if (editing) View.VISIBLE else View.GONE
            holder.binding.accountItemMove.visibility = if (editing) View.VISIBLE else View.GONE
            holder.binding.accountItemCheckbox.visibility = if (editing) View.GONE else View.VISIBLE
            holder.binding.accountItemLogout.visibility = if (editing) View.GONE else View.VISIBLE
            holder.binding.accountItemCheckbox.isChecked = account.selected
            // The holder may have shown the "logout all" row, which swaps the checkbox's drawable.
            holder.binding.accountItemCheckbox.setButtonDrawable(holder.checkboxButton)

            // The position is read when the click happens, so a row moved by dragging passes its
            // current index to the dialog.
            holder.binding.accountItemDelete.setOnClickListener { view: View? ->
                MyLog.d("RecylerListAdapter", "Account Delete clicked")
                showDeleteDialog(account, holder.adapterPosition)
            }

            if (editing) {
                // Dragging starts on ACTION_DOWN, with no long press. Returning false leaves the
                // event unconsumed.
                holder.binding.accountItemMove.setOnTouchListener { view, motionEvent ->
                    if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder)
                    }
                    false
                }
            } else {
                // Holders are recycled, so a holder bound while editing would otherwise keep
                // starting drags.
                holder.binding.accountItemMove.setOnTouchListener(null)
            }
        } else {
            holder.binding.root.setOnClickListener { view: View ->
                MyLog.d("RecylerListAdapter", "Alle ausloggen clicked")
                showLogoutAllDialog(view.context)
            }
            holder.binding.accountItemName.setText(R.string.logout_all)
            holder.binding.accountItemCheckbox.setButtonDrawable(R.drawable.logout_active)
            holder.binding.accountItemLogout.setVisibility(View.GONE)
            holder.binding.accountItemDelete.setVisibility(View.GONE)
            holder.binding.accountItemMove.setVisibility(View.GONE)
            // This row can reuse a holder that was bound as an account row while editing, so the
            // drag listener is cleared here too.
            holder.binding.accountItemMove.setOnTouchListener(null)
        }
    }

    override fun onItemDismiss(position: Int) {
        // A swipe does not remove the entry by itself; only the OK button in the dialog deletes
        // it.
        showDeleteDialog(data[position], position)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Exchanges the two entries in the shared list and saves the new order after every single
        // move.
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        AccountDetails.updateSortOrder(data)
    }

    // One extra row at the end for "logout all"
    override fun getItemCount(): Int {
        return data.size + 1
    }

    fun setEditing(editing: Boolean) {
        this.editing = editing
        // A full refresh is used because every visible row changes its controls at once.
        notifyDataSetChanged()
    }

    private fun showDeleteDialog(account: Account, position: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.delete_account_dialog_title))
        builder.setMessage(context.getString(R.string.delete_account_dialog_text, account.email))
        builder.setCancelable(false)
        // Cancel rebinds the row, which a swipe may have moved out of sight.
        builder.setNegativeButton(R.string.cancel) { _, _ -> notifyItemChanged(position) }
        // onDelete runs first, then the row and the list entry are removed and the remaining order
        // is saved.
        builder.setPositiveButton(R.string.ok) { dialogInterface, _ ->
            onDelete.accept(account)
            notifyItemRemoved(position)
            data.remove(account)
            AccountDetails.updateSortOrder(data)
        }
        builder.create().show()
    }

    fun setOnAccountObjectClickListener(onAccountObjectClickListener: (Account) -> Unit) {
        this.onAccountObjectClickListener = onAccountObjectClickListener
    }

    private fun showLogoutAllDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.logout_all_dialog_title)
        builder.setMessage(R.string.logout_all_dialog_text)
        builder.setCancelable(false)
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(context.getString(R.string.cancel), null)
        // Logs out of every account through the app-wide broadcastHelper, not through this
        // adapter's list.
        builder.setPositiveButton(context.getString(R.string.ok)) { dialogInterface, _ ->
            MailApp.getInstance().broadcastHelper.logoutAll()
        }
        builder.create().show()
    }

    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    inner class ItemViewHolder(binding: AccountListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val binding: AccountListItemBinding
        /**
         * Stores the checkbox's drawable once, when the holder is created, so it can be restored
         * after the logout-all row has swapped it out.
         */
        val checkboxButton = binding.accountItemCheckbox.buttonDrawable

        init {
            this.binding = binding
        }
    }
}
