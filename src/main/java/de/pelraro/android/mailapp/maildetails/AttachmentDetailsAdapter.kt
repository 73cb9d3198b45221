/*
 * Shows the view model's attachment JSON list as rows with a name, a short file size and an icon.
 * The view model's noAttachmentSelecting flag chooses how each row behaves. With the flag set, a
 * row shows an arrow and opens the attachment through onAttachmentClicked. Without it, a row shows
 * a checkbox whose changes are written back to the view model. Checked positions and the enabled
 * state of the two action buttons live in the view model, so they outlast view recycling.
 */
package de.pelraro.android.mailapp.maildetails

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonElement

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.app.setOnDebouncedClickListener
import de.pelraro.android.mailapp.databinding.AttachmentListitemBinding

class AttachmentDetailsAdapter(
    private val context: Context,
    private val vm: MailDetailViewModel,
    private val onAttachmentClicked: (Int) -> Unit
) : RecyclerView.Adapter<AttachmentDetailsAdapter.AttachmentViewHolder>() {

    // the checkbox tag holds the adapter position
    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        this.vm.setItemChecked(buttonView.tag as Int, isChecked)
        // Both buttons are enabled while at least one attachment is checked. Unchecking the last
        // one brings the count to 0 and disables both.
        this.vm.attachmentOnlineStorageButtonEnabled.set(this.vm.checkedPositionsCount > 0)
        this.vm.attachmentRecordsButtonEnabled.set(this.vm.checkedPositionsCount > 0)
    }

    override fun getItemCount(): Int {
        // The attachments list must be set before the adapter is asked for its count.
        return vm.attachments.get()!!.size()
    }

    fun getItem(position: Int): JsonElement {
        return vm.attachments.get()!![position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val binding = AttachmentListitemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return AttachmentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        if (vm.noAttachmentSelecting) {
            holder.binding.attachmentArrow.visibility = View.VISIBLE
            holder.binding.anhangCheckbox.visibility = View.GONE
        } else {
            holder.binding.attachmentArrow.visibility = View.GONE
            holder.binding.anhangCheckbox.visibility = View.VISIBLE
        }

        // The tag must be updated before isChecked is set. Setting isChecked can fire the
        // listener, which reads the tag, and a recycled checkbox would otherwise report its old
        // position.
        holder.binding.anhangCheckbox.setOnCheckedChangeListener(checkedChangeListener)
        holder.binding.anhangCheckbox.tag = position
        holder.binding.anhangCheckbox.isChecked = vm.checkedAttachmentPositions.contains(position)

        holder.binding.anhangFilename.text = JsonHelper.getString(getItem(position), "filename")
        holder.binding.anhangSize.text = Formatter.formatShortFileSize(context, JsonHelper.getLong(getItem(position), "size"))
        setIcons(holder.binding.anhangIcon, JsonHelper.getString(getItem(position), "icon"))

        // Clicks within 500 ms of the last accepted one are ignored. The position is the one
        // captured at bind time.
        holder.binding.root.setOnDebouncedClickListener {
            MyLog.d("AttachmentDetailsAdapter", "item clicked")
            // While checkboxes are shown, a row click does nothing.
            if (vm.noAttachmentSelecting) onAttachmentClicked(position)
        }

    }

    private fun setIcons(imageView: ImageView, iconName: String) {

        // Any icon name not listed, including the known general.png, falls back to the general
        // drawable.
        imageView.setImageDrawable(
            when(iconName){
                "xls.png" -> ContextCompat.getDrawable(context, R.drawable.xls)
                "image.png" -> ContextCompat.getDrawable(context, R.drawable.image)
                "pdf.png" -> ContextCompat.getDrawable(context, R.drawable.pdf)
                "ppt.png" -> ContextCompat.getDrawable(context, R.drawable.ppt)
                "audio.png" -> ContextCompat.getDrawable(context, R.drawable.audio)
                "general.png" -> ContextCompat.getDrawable(context, R.drawable.general)
                "video.png" -> ContextCompat.getDrawable(context, R.drawable.video)
                "doc.png" -> ContextCompat.getDrawable(context, R.drawable.doc)
                else -> ContextCompat.getDrawable(context, R.drawable.general)
            }
        )
    }

    override fun getItemId(position: Int): Long {
        // Returns the same value as RecyclerView.NO_ID for every row.
        return -1L
    }

    class AttachmentViewHolder(val binding: AttachmentListitemBinding) : RecyclerView.ViewHolder(binding.root)
}
