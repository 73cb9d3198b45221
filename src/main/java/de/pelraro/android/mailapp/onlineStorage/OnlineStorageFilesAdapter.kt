/*
 * Backs a swipeable RecyclerView list of online storage files. setData filters the given files by
 * the chooser's file type into an ordered list and an id map, and onBindViewHolder draws each row
 * with its icon, name, upload time and size. It also wires taps, long presses and the swipe's move
 * and delete buttons to the four listeners. In editing mode each row shows a checkbox driven by a
 * set of checked ids that callers may replace. setEditing and removeFile signal no change, so
 * callers must notify the adapter themselves afterwards.
 */
package de.pelraro.android.mailapp.onlineStorage

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.databinding.OnlinestorageListItemBinding
import de.pelraro.android.mailapp.interfaces.StorageItemClickListener
import de.pelraro.android.mailapp.settings.ThemeManager
import de.pelraro.android.mailapp.utilities.FileChooseDialog

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

class OnlineStorageFilesAdapter(
    private val context: Context,
    private val theme: Resources.Theme,
    private val itemClickListener: StorageItemClickListener,
    private val itemLongClickListener: StorageItemClickListener,
    private val moveListener: StorageItemClickListener,
    private val deleteListener: StorageItemClickListener
):RecyclerSwipeAdapter<RecyclerView.ViewHolder>(){

    /**
     * Rows in display order, indexed directly by adapter position.
     */
    private val fileList: ArrayList<StorageFileObject> = ArrayList()
    /**
     * Ids ticked in editing mode; after setCheckedIds this is the caller's own set, so changes on
     * either side are shared.
     */
    var myCheckedIds: MutableSet<String> = HashSet()

    /**
     * Id lookup for getFileById, filled together with fileList; if two files share an id, the
     * later one wins.
     */
    private val fileMap: HashMap<String, StorageFileObject?> = HashMap<String, StorageFileObject?>()
    private var editing = false

    /**
     * The swipe library uses this id to find the swipe layout inside each row.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe_items
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    fun getItem(position: Int): StorageFileObject {
        return fileList[position]
    }

    class StorageFileViewHolder (val binding: OnlinestorageListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = OnlinestorageListItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return StorageFileViewHolder(binding)
    }

    /**
     * The cast relies on every holder coming from onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val binding: OnlinestorageListItemBinding = (holder as StorageFileViewHolder).binding
        val item = getItem(position)


        binding.storageItemFilename.setTextColor(ThemeManager.getColor(theme, R.attr.textColor))
        binding.storageItemFiledetails.setTextColor(ThemeManager.getColor(theme, R.attr.lightTextColor))

        // The checkbox state is read from myCheckedIds only while editing; otherwise the box is
        // removed from the layout.
        if (editing){
            binding.storageItemCheckbox.isChecked = myCheckedIds.contains(item.id)
            binding.storageItemCheckbox.visibility = View.VISIBLE
        } else {
            binding.storageItemCheckbox.visibility = View.GONE
        }

        setIcons(binding.storageItemIcon, item.icon)
        binding.storageItemFilename.text = item.filename

        // Date(long) takes milliseconds since the epoch, so uploadTimeStamp is read as
        // milliseconds and shown in the device's default locale.
        val formatter: SimpleDateFormat =
            SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.getDefault())
        val time = formatter.format(Date(item.uploadTimeStamp))
        val size = item.filesizeInKb

        // Shows the size in the largest unit that is above 1
        var filesize = size/1024.0/1024.0
        var unit = "GB"
        // The test is strictly greater than 1, so an exact unit falls through to the next smaller
        // one: 1048576 KB is 1.0 GB, which fails, and is shown as 1024 MB.
        if (filesize > 1) {
            filesize = filesize.toInt().toDouble()
        } else {
            // For example, 5000 KB gives about 0.005 GB, then 4 MB here; 800 KB gives less than 1
            // MB and stays 800 KB.
            filesize = (size / 1024).toDouble()
            unit = "MB"
            if (filesize > 1) {
                filesize = filesize.toInt().toDouble()
            } else {
                filesize = size.toInt().toDouble()
                unit = "KB"
            }
        }

        // A tap on the row's visible surface selects the file through itemClickListener.
        binding.swipeItems.surfaceView.setOnClickListener {
            MyLog.d("OSFilesAdapter", "swipe clicked")
            itemClickListener.onFileSelected(item)
        }
        // Returning true consumes the long press, so the tap listener does not also fire.
        binding.swipeItems.surfaceView.setOnLongClickListener {
            itemLongClickListener.onFileSelected(item)
            true
        }

        // Before the listener runs, this row's swipe layout is dropped from the manager's shown
        // set and every open row is closed.
        binding.delete.setOnClickListener {
            MyLog.d("OSFilesAdapter", "delete clicked")
            mItemManger.removeShownLayouts(binding.swipeItems)
            mItemManger.closeAllItems()
            deleteListener.onFileSelected(item)
        }

        // Unlike delete, move only closes open rows and leaves this row's layout registered.
        binding.move.setOnClickListener {
            MyLog.d("OSFilesAdapter", "move clicked")
            mItemManger.closeAllItems()
            moveListener.onFileSelected(item)
        }
        // filesize.toInt() truncates any fraction.
        binding.storageItemFiledetails.text = "$time, ${filesize.toInt()} $unit"
        // Registers the row with the swipe manager at this position so it can track the row's open
        // or closed state.
        mItemManger.bindView(holder.itemView, position)
    }

    /**
     * Both collections are rebuilt from scratch, a null list leaves them empty, and the checked
     * ids are kept as they are.
     */
    fun setData(files: List<StorageFileObject>?, fileType: FileChooseDialog.ChooseFileType) {
        fileList.clear()
        fileMap.clear()
        if (files != null) {
            for (file in files) {
                val filetype = file.filetype
                // The name is lowercased so extensions match in any case: an "image" named
                // "Photo.JPEG" passes IMAGE_ONLY, while one named "scan.bmp" is hidden.
                val filename = file.filename.lowercase(Locale.getDefault())
                val isPdf = filename.endsWith(".pdf")
                val isJpg = filename.endsWith("jpg") || filename.endsWith("jpeg")
                val isGif = filename.endsWith("gif")
                val isPng = filename.endsWith("png")
                var showFile = false
                when (fileType) {
                    FileChooseDialog.ChooseFileType.IMAGE_ONLY -> if (filetype == "image" && (isGif || isJpg || isPng)) {
                        showFile = true
                    }
                    FileChooseDialog.ChooseFileType.VIDEO_ONLY -> showFile = filetype == "video"
                    // A name ending in ".pdf" passes whatever its filetype; images still need both
                    // the "image" type and a gif, jpg/jpeg or png ending.
                    FileChooseDialog.ChooseFileType.PDF_OR_IMAGE -> if (isPdf || (filetype == "image" && (isGif || isJpg || isPng))) {
                        showFile = true
                    }
                    FileChooseDialog.ChooseFileType.ALL_FILES -> showFile = true
                }
                if (showFile) {
                    fileList.add(file)
                    fileMap[file.id] = file
                }
            }
        }
        // Every row is redrawn because the whole list may have changed.
        notifyDataSetChanged()
    }

    /**
     * Maps the icon name sent with the file to a bundled drawable; a null or unknown name falls
     * back to the general icon.
     */
    private fun setIcons(imageView: ImageView, iconname: String?) {
        val icon: Drawable
        icon = when (iconname) {
            "doc.png" -> {
                context.resources.getDrawable(R.drawable.doc)
            }
            "pdf.png" -> {
                context.resources.getDrawable(R.drawable.pdf)
            }
            "ppt.png" -> {
                context.resources.getDrawable(R.drawable.ppt)
            }
            "xls.png" -> {
                context.resources.getDrawable(R.drawable.xls)
            }
            "video.png" -> {
                context.resources.getDrawable(R.drawable.video)
            }
            "audio.png" -> {
                context.resources.getDrawable(R.drawable.audio)
            }
            "general.png" -> {
                context.resources.getDrawable(R.drawable.general)
            }
            "image.png" -> {
                context.resources.getDrawable(R.drawable.image)
            }
            else -> {
                context.resources.getDrawable(R.drawable.general)
            }
        }
        imageView.setImageDrawable(icon)
    }

    /**
     * Returns the live set rather than a copy.
     */
    fun getCheckedIds(): Set<String> {
        return myCheckedIds
    }

    /**
     * Every row is redrawn so the checkbox states match the set.
     */
    fun setItemChecked(id: String, checked: Boolean) {
        if (checked) {
            myCheckedIds.add(id)
        } else {
            myCheckedIds.remove(id)
        }
        notifyDataSetChanged()
    }

    /**
     * Null starts a fresh empty set; otherwise the given set is used directly, and no rows are
     * redrawn.
     */
    fun setCheckedIds(checkedIds: MutableSet<String>?) {
        if (checkedIds == null) {
            myCheckedIds = HashSet()
        } else {
            myCheckedIds = checkedIds
        }
    }

    /**
     * Null when the id is unknown or was filtered out by setData.
     */
    fun getFileById(id: String): StorageFileObject? {
        return fileMap[id]
    }

    /**
     * Only rows bound later show the new mode until the caller notifies the adapter.
     */
    fun setEditing(value: Boolean) {
        editing = value
    }

    /**
     * Every entry with this id is removed, not only the first, from the list and the id map, and its
     * check mark is cleared.
     */
    fun removeFile(id: String) {
        val it: MutableIterator<StorageFileObject> = fileList.iterator()
        while (it.hasNext()) {
            val o: StorageFileObject = it.next()
            if (o.id == id) {
                it.remove()
            }
        }
        fileMap.remove(id)
        myCheckedIds.remove(id)
    }
}
