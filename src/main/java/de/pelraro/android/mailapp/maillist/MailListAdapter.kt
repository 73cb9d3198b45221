/*
 * Drives a swipeable RecyclerView of mail rows, with an optional loading row at the end. setData
 * supplies two lists: idList holds every known mail id, and objects holds only the mails loaded so
 * far. Each mail row is filled either from the ad fields or from the mail's JSON header, then gets
 * theme colours, flag icons, selection highlight and click listeners. Checkbox state lives in the
 * view model, and every click reports the row's current adapter position to one of the four
 * listeners. The setters decide whether to redraw: setData and setEditing never notify, while the
 * other setters call notify methods themselves.
 */
package de.pelraro.android.mailapp.maillist

import android.content.Context
import android.content.res.Resources.Theme
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.databinding.MailListItemBinding
import de.pelraro.android.mailapp.mail.MailObject
import de.pelraro.android.mailapp.settings.ThemeManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * The theme is a var so that setTheme can replace it, and the four listeners each receive an
 * adapter position, not a mail.
 */
class MailListAdapter(
    private val context: Context,
    private val vm: MailListViewModel,
    private var theme: Theme,
    private val mailClickListener: ClickListener,
    private val mailLongClickListener: ClickListener,
    private val moreClickListener: ClickListener,
    private val deleteClickListener: ClickListener,
) : RecyclerSwipeAdapter<ViewHolder>() {

    // fields *************************************************************************************

    private var editing: Boolean = false
    /**
     * Holds the globalUId of the highlighted row, or null when no row is highlighted;
     * onBindViewHolder compares each mail against it.
     */
    private var selectedGlobalUid: String? = null

    /**
     * Used for mails not from today, in the form day.month.two-digit-year.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yy", Locale.GERMAN)
    /**
     * Used for mails from today, e.g. nine minutes past nine in the evening shows "21:05".
     */
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.GERMAN)

    /**
     * Starts true, so a trailing progress row is counted until showProgressItem(false) is called.
     */
    private var progressItemVisible: Boolean = true

    /**
     * All known ids (maxItemCount), which may outnumber the loaded objects; row i shows
     * objects[i].
     */
    private var idList: List<String> = ArrayList()
    private var objects: List<MailObject> = ArrayList()

    override fun getItemCount(): Int {
        // For example, 20 loaded mails with the progress row visible give 21 rows, and position 20
        // is the progress row.
        return currentItemCount + (if (progressItemVisible) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the loaded count is the progress type, so the progress row
        // always comes last.
        return if (position < currentItemCount) VIEW_TYPE_MAIL else VIEW_TYPE_PROGRESS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: ViewHolder
        if (viewType == VIEW_TYPE_MAIL) {
            val binding: MailListItemBinding = MailListItemBinding.inflate(inflater, parent, false)
            // The account's list settings (settings hub): preview lines; the compact list shows no preview.
            val md5 = AccountDetails.getSelectedAccount()?.getMailMd5()
            val prefs = MailApp.getInstance().prefs
            binding.mailListItemVorschau.maxLines = prefs.getInt("$md5@email_preview_max_lines", 1)
            binding.mailListItemVorschau.visibility = if (prefs.getBoolean("$md5@list_appearance_advanced", true)) View.VISIBLE else View.GONE
            holder = MailViewHolder(binding)
        } else {
            val v: View = inflater.inflate(R.layout.progress_item, parent, false)
            holder = ProgressViewHolder(v)
        }
        return holder
    }

    /**
     * Because the progress row's position equals objects.size, the early return below means a
     * progress holder is never bound.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val viewType: Int = getItemViewType(position)

        // if for some reason we do not have enough real items, we do not initialize this item
        if (position >= objects.size) {
            return
        }

        if (viewType == VIEW_TYPE_MAIL && viewHolder is MailViewHolder) {
            val binding: MailListItemBinding = viewHolder.binding
            val mail: MailObject = objects[position]
            val globalUId = mail.globalUId
            binding.setMail(mail)
            binding.setVm(vm)
            // In PullOut mode, dragging from the right edge slides bottomWraper into view beside
            // the row.
            binding.swipe.setShowMode(SwipeLayout.ShowMode.PullOut)
            binding.swipe.addDrag(
                SwipeLayout.DragEdge.Right,
                binding.bottomWraper
            )
            binding.separator.setVisibility(View.VISIBLE)

            // An ad row takes its text from the ad properties, puts the promo text in the date
            // field, hides the more button, and loads its icon from a URL with Glide.
            if (mail.isInboxAd) {
                binding.btnMore.setVisibility(View.GONE)
                binding.mailListItemTitle.text = mail.adSender
                binding.mailListItemDatum.text = mail.adPromoText
                binding.mailListItemBetreff.text = mail.adSubject
                binding.mailListItemVorschau.text = mail.adPreview

                val iconUrl = mail.adIcon
                Glide.with(context).load(iconUrl).into(binding.mailListItemIvInboxAd)

            } else {
                binding.btnMore.setVisibility(View.VISIBLE)

                // Header fields are read through JsonHelper.getString; the fallback below treats
                // an empty fromName as missing.
                val header = mail.header
                // set sender field in list
                if (mail.folderName != "Sent") {
                    if (JsonHelper.getString(header, "fromName") != "") {
                        binding.mailListItemTitle.text =
                            JsonHelper.getString(header, "fromName")
                    } else {
                        binding.mailListItemTitle.text =
                            JsonHelper.getString(header, "fromEmail")
                    }
                } else {
                    binding.mailListItemTitle.text =
                        JsonHelper.getString(header, "to")
                }

                binding.mailListItemBetreff.text = JsonHelper.getString(header, "subject")

                // set date field in list
                val rawInternalDateTS: String? =
                    JsonHelper.getString(header, "rawInternalDateTS")
                // Both calendars start at the current time; only date is moved to the mail's
                // timestamp.
                val date: Calendar = Calendar.getInstance()
                val today: Calendar = Calendar.getInstance()
                // Text that is not a number leaves the date field empty instead of keeping the
                // text of a recycled row.
                try {
                    // multiply timestamp to get milliseconds
                    val timestamp: Long = rawInternalDateTS!!.toLong() * 1000
                    date.setTimeInMillis(timestamp)
                    // check if date is today
                    val isSameDay =
                        date[Calendar.DAY_OF_YEAR] == today[Calendar.DAY_OF_YEAR]
                    val isSameYear = date[Calendar.YEAR] == today[Calendar.YEAR]
                    if (isSameDay && isSameYear) {
                        binding.mailListItemDatum.text =
                            timeFormat.format(date.time)
                    } else {
                        binding.mailListItemDatum.text =
                            dateFormat.format(date.time)
                    }
                } catch (e: NumberFormatException) {
                    binding.mailListItemDatum.text = ""
                }

                binding.mailListItemVorschau.text = JsonHelper.getString(header, "teaser")
            }

            // SELECTED MAIL BACKGROUND
            if (globalUId == selectedGlobalUid) {
                binding.getRoot()
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.list_selector_color))
            } else {
                binding.getRoot().setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        android.R.color.transparent
                    )
                )
            }
            // Reset on every bind so that a recycled row never shows a stale progress state.
            binding.imageView2.setVisibility(View.VISIBLE)
            binding.listItemProgressBar.setVisibility(View.GONE)

            // set theme
            // (the row's face takes the theme's background, under the theme's text colours)
            binding.swipe.surfaceView.setBackgroundColor(ThemeManager.getColor(theme, android.R.attr.colorBackground))
            // Colours are resolved from the current theme on every bind, which is what lets
            // setTheme plus notifyDataSetChanged recolour the rows already on screen.
            binding.mailListItemTitle.setTextColor(
                ThemeManager.getColor(
                    theme,
                    R.attr.emphasizeColor
                )
            )
            binding.mailListItemDatum.setTextColor(
                ThemeManager.getColor(
                    theme,
                    R.attr.lightTextColor
                )
            )
            binding.mailListItemBetreff.setTextColor(
                ThemeManager.getColor(
                    theme,
                    R.attr.textColor
                )
            )
            binding.mailListItemVorschau.setTextColor(
                ThemeManager.getColor(
                    theme,
                    R.attr.lightTextColor
                )
            )
            binding.separator.setBackgroundColor(
                ThemeManager.getColor(
                    theme,
                    R.attr.separatorColor
                )
            )

            // This only chooses which drawable each icon uses; setFlagIcons decides whether each
            // icon is shown.
            binding.mailListItemIvAttachment
                .setImageResource(
                    ThemeManager.getDrawableRessource(
                        theme,
                        R.attr.icon_attachment
                    )
                )
            binding.mailListItemIvStar
                .setImageResource(
                    ThemeManager.getDrawableRessource(
                        theme,
                        R.attr.icon_star
                    )
                )
            binding.mailListItemIvReplied
                .setImageResource(
                    ThemeManager.getDrawableRessource(
                        theme,
                        R.attr.icon_replied
                    )
                )
            binding.mailListItemIvForwarded
                .setImageResource(
                    ThemeManager.getDrawableRessource(
                        theme,
                        R.attr.icon_forwarded
                    )
                )

            // fill flag icons
            setFlagIcons(binding, mail)

            // handle inbox ad visibility
            binding.mailListItemIvInboxAd.setVisibility(if (mail.isInboxAd) View.VISIBLE else View.GONE)

            // manage checkbox
            val mailItemCheckbox: CheckBox = binding.mailItemCheckbox
            // In editing mode an ad row gets INVISIBLE rather than GONE, so its layout space stays
            // and it lines up with rows that show a checkbox.
            val checkboxVisibility: Int
            if (editing) {
                // the inbox ad can't be selected
                checkboxVisibility = if (mail.isInboxAd) View.INVISIBLE else View.VISIBLE
            } else {
                checkboxVisibility = View.GONE
            }
            mailItemCheckbox.setVisibility(checkboxVisibility)

            // LISTENERS
            binding.swipe.surfaceView.setOnClickListener {
                MyLog.d(TAG, "swipe.surfaceView clicked")
                mailClickListener.onClick(viewHolder.absoluteAdapterPosition)
            }

            binding.swipe.surfaceView.setOnLongClickListener {
                mailLongClickListener.onClick(viewHolder.absoluteAdapterPosition)
                true
            }

            binding.btnMore.setOnClickListener {
                MyLog.d(TAG, "btnMore clicked")
                moreClickListener.onClick(viewHolder.absoluteAdapterPosition)
                // Any open swipe rows are closed after the more listener runs.
                mItemManger.closeAllItems()
            }

            // The swipe row is dropped from the item manager's shown layouts and every row is
            // closed before the listener acts on the position.
            binding.btnDelete.setOnClickListener {
                MyLog.d(TAG, "btnDelete clicked")
                mItemManger.removeShownLayouts(binding.swipe)
                mItemManger.closeAllItems()
                deleteClickListener.onClick(viewHolder.absoluteAdapterPosition)
            }

            // MAIL SELECTION

            // Restore checked state if this item has been selected before
            binding.mailItemCheckbox.setChecked(isMailSelected(mail))
            // Registers the row with the swipe library's item manager, which tracks open and
            // closed rows by position.
            mItemManger.bindView(viewHolder.itemView, viewHolder.absoluteAdapterPosition)
        }
    }

    /**
     * The replied, forwarded and star icons start INVISIBLE, so only the flags present turn them
     * on; the attachment icon switches between VISIBLE and GONE instead.
     */
    private fun setFlagIcons(binding: MailListItemBinding, item: MailObject) {
        binding.mailListItemIvReplied.setVisibility(View.INVISIBLE)
        binding.mailListItemIvForwarded.setVisibility(View.INVISIBLE)
        binding.mailListItemIvStar.setVisibility(View.INVISIBLE)

        val header = item.header
        // With a null header, headerObject is null and the attachment count falls back to 0.
        val headerObject: JsonObject? = header?.asJsonObject

        var isSeen = false

        // check for attachments
        val attachmentCount: Int =
            if (headerObject != null && headerObject.has("attachmentCount")) headerObject["attachmentCount"].asInt else 0

        // Ad rows never show the attachment icon, whatever their count is.
        if (attachmentCount > 0 && !item.isInboxAd)
            binding.mailListItemIvAttachment.setVisibility(View.VISIBLE)
        else
            binding.mailListItemIvAttachment.setVisibility(View.GONE)

        // check flags
        val flags: JsonArray = JsonHelper.getArray(headerObject, "flags")

        val len = flags.size()
        if (len > 0) {
            for (i in 0..<len)
            {
                val flagStr: String = flags.get(i).asString
                // Seen is matched with contains, while the other flags need an exact match. For
                // example, flags ["\\Seen","\\Flagged"] give a regular typeface with the star
                // visible.
                if (flagStr.contains("\\Seen")) {
                    isSeen = true
                } else if (flagStr == "\\Answered") {
                    binding.mailListItemIvReplied.setVisibility(View.VISIBLE)
                } else if (flagStr == "\$Forwarded") {
                    binding.mailListItemIvForwarded.setVisibility(View.VISIBLE)
                } else if (flagStr == "\\Flagged") {
                    binding.mailListItemIvStar.setVisibility(View.VISIBLE)
                }
            }
        }

        // set title and subject bold if mail isn't read
        if (isSeen) {
            binding.mailListItemTitle.setTypeface(Typeface.DEFAULT)
            binding.mailListItemBetreff.setTypeface(Typeface.DEFAULT)
        } else {
            binding.mailListItemTitle.setTypeface(Typeface.DEFAULT_BOLD)
            binding.mailListItemBetreff.setTypeface(Typeface.DEFAULT_BOLD)
        }
    }

    /**
     * Replaces both lists without a notify call, so the caller must redraw. The new objects are
     * then passed to the view model's unselectAllMailsExcept.
     */
    fun setData(idList: List<String>, objects: List<MailObject>) {
        this.idList = idList
        this.objects = objects
        vm.unselectAllMailsExcept(objects)
    }

    /**
     * Counts loaded mails only; the progress row is added in getItemCount.
     */
    val currentItemCount: Int
        get() = objects.size

    /**
     * Indexes idList, which can be longer than the loaded list; an index outside idList throws
     * IndexOutOfBoundsException.
     */
    fun getItemIdAtIndex(index: Int): String {
        return idList[index]
    }

    val maxItemCount: Int
        get() = idList.size

    /**
     * Does not redraw; checkbox visibility follows the new value at each row's next bind.
     */
    fun setEditing(editing: Boolean) {
        this.editing = editing
    }

    fun showProgressItem(showProgressItem: Boolean) {
        // The list is redrawn only when the value actually changes; for example, going from true
        // to false drops the trailing row.
        val changed = this.progressItemVisible != showProgressItem
        this.progressItemVisible = showProgressItem
        if (changed) {
            this.notifyDataSetChanged()
        }
    }

    /**
     * Clearing the old highlight needs its own lookup, because the old uid must be found before
     * selectedGlobalUid is overwritten. If old and new are the same mail, that row is notified
     * twice.
     */
    fun setCurrentGlobalUid(currentGlobalUid: String?) {
        // since the selected item should have a background different from the other items,
        // we must update the background of the affected item manually
        if (selectedGlobalUid != null) {
            val affectedItemIndex: Int =
                objects.map { it.globalUId }.indexOf(selectedGlobalUid)
            if (affectedItemIndex != -1) notifyItemChanged(affectedItemIndex)
        }
        this.selectedGlobalUid = currentGlobalUid
        val affectedItemIndex: Int =
            objects.map { it.globalUId }.indexOf(selectedGlobalUid)
        if (affectedItemIndex != -1) notifyItemChanged(affectedItemIndex)
    }

    fun getItem(index: Int): MailObject? {
        // this function returns null if index is out of range
        return if (index < 0 || index >= objects.size) null else objects[index]
    }

    /**
     * A null mail counts as not selected; otherwise the mail object is looked up in the view
     * model's selectedGlobalIds.
     */
    fun isMailSelected(mail: MailObject?): Boolean {
        if (mail == null) return false
        return vm.selectedGlobalIds.contains(mail)
    }

    /**
     * The view model is updated first; the row is redrawn only if the mail is in the loaded list,
     * at the first index equal to it.
     */
    fun setMailSelected(obj: MailObject, selected: Boolean) {
        vm.setMailSelected(obj, selected)
        if (this.objects.contains(obj)) {
            // find the position of the mail
            val mailIndex = this.objects.indexOf(obj)

            // notify list item to change for instant visual update
            this.notifyItemChanged(mailIndex)
        }
    }

    /**
     * Selecting marks every id in idList, loaded or not, each wrapped in a MailObject built from
     * the id with an empty JsonObject and an empty string. Neither branch notifies the adapter.
     */
    fun setAllMailsSelected(selected: Boolean) {
        if (selected) {
            for (s in idList) {
                vm.setMailSelected(MailObject(s, JsonObject(), ""), true)
            }
        } else {
            vm.clearSelectedMails()
        }
    }

    /**
     * Every row is redrawn so that the colours and icons from the new theme are applied.
     */
    fun setTheme(theme: Theme) {
        this.theme = theme
        notifyDataSetChanged()
    }

    /**
     * The swipe library asks for this id per position; every row uses the same SwipeLayout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    /**
     * Keeps the data binding so that onBindViewHolder can fill the row without looking up views.
     */
    class MailViewHolder(val binding: MailListItemBinding) : ViewHolder(binding.getRoot())

    /**
     * Wraps the inflated progress_item layout; it is never bound.
     */
    class ProgressViewHolder(itemView: View) : ViewHolder(itemView)

    companion object {
        private const val TAG: String = "MailListAdapter"
        /**
         * Returned by getItemViewType and checked in onCreateViewHolder to choose the layout.
         */
        private const val VIEW_TYPE_MAIL: Int = 0
        private const val VIEW_TYPE_PROGRESS: Int = 1
    }
}
