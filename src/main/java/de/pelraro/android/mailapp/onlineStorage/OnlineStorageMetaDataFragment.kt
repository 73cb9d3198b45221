/*
 * Shows one online-storage file and lets the user open, save, send, share, move or delete it. The
 * file and its folder come in through the fragment arguments. On resume, a file with a thumbnail
 * is downloaded into the app cache and shown inline, and any other file gets a static type icon.
 * The cached copy in previewFile is state shared by several paths: save, open and sendFax reuse
 * it, a download sets it, and a failed download clears it. Move and delete send server requests,
 * then update the OnlineStorageFileCache lists of the folders involved and pop back; requests held
 * in fields are cancelled when the view is destroyed.
 */
package de.pelraro.android.mailapp.onlineStorage

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.FragmentManager
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.MainViewModel
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.Api
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.ApiResponseListener
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.FileHelper
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.cache.onlineStorage.OnlineStorageFileCache
import de.pelraro.android.mailapp.databinding.FragmentOnlineStorageMetaDataBinding
import de.pelraro.android.mailapp.mail.Attachment
import de.pelraro.android.mailapp.navigation.NavigationState
import de.pelraro.android.mailapp.settings.ThemeManager
import de.pelraro.android.mailapp.utilities.BitmapWorkerTask
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.Locale

/**
 * Detail screen for a single StorageFileObject; build it through newInstance so that the argument
 * keys read in onCreate are present.
 */
class OnlineStorageMetaDataFragment : MailDeFragment() {
    /**
     * Local copy of the downloaded file under cacheDir/storage; null until a download succeeds or
     * until onCreate restores the path from saved state, and set back to null when a download
     * fails.
     */
    var previewFile: File? = null
    private var deleteRequest: ApiRequest? = null
    private var moveRequest: ApiRequest? = null
    /**
     * The file shown here; almost every method reads it with !!, so it must arrive through the
     * arguments.
     */
    var file: StorageFileObject? = null
    /**
     * Created by showProgressDialog; the download progress callback updates it, and the response
     * handlers cancel it.
     */
    var barProgressDialog: ProgressDialog? = null
    /**
     * Set to true when download starts and to false in both response handlers; save and open start
     * no second download while it is true.
     */
    var downloadRunning = false
    private var folderObject: StorageFolderObject? = null
    /**
     * Result of the last export to public storage; once it is true, save only shows an "already
     * downloaded" toast instead of copying again.
     */
    private var fileDownloaded = false
    /**
     * Filled in onCreateOptionsMenu and therefore null before the menu exists; downloadPreviewFile
     * disables it and showPreviewImage enables it again once the cached file exists.
     */
    private var sendButton: MenuItem? = null
    private lateinit var binding: FragmentOnlineStorageMetaDataBinding
    private var shareRequest: ApiRequest? = null
    private val saveFiles = ArrayList<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Arguments supply both the file and its folder; both are read back as Serializable.
        if (arguments != null) {
            file = requireArguments().getSerializable(ARG_FILE) as StorageFileObject
            folderObject =
                requireArguments().getSerializable("folderObject") as StorageFolderObject
        }
        // Saved state takes precedence for the folder and restores the cached path, so a recreated
        // fragment can show the preview without downloading again.
        if (savedInstanceState != null) {
            folderObject =
                savedInstanceState.getSerializable("folderObject") as StorageFolderObject

            // onSaveInstanceState stores the path with putSerializable, but the value is a String,
            // so getString reads it back.
            val previewPath = savedInstanceState.getString("previewFile")
            if (previewPath != null) {
                previewFile = File(previewPath)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        binding =
            FragmentOnlineStorageMetaDataBinding.inflate(inflater, container, false)

        // Tapping the preview behaves the same as the Open menu entry.
        binding.onlineStoragePreview.setOnClickListener {
            MyLog.d("OSMetaDataFragment", "Preview clicked")
            open()
        }

        // The background follows the theme LiveData; observing through viewLifecycleOwner ties the
        // observer to the view, not to the fragment.
        mvm.currentTheme.observe(viewLifecycleOwner, { theme: String ->
            setBackground(
                theme
            )
        })

        return binding.root
    }

    /**
     * Cancels any delete, move or share request still pending when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (deleteRequest != null) {
            deleteRequest!!.cancel()
        }
        if (moveRequest != null) {
            moveRequest!!.cancel()
        }
        if (shareRequest != null) {
            shareRequest!!.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // The server icon "image.png" marks files that have a thumbnail; they are shown inline
        // from the full download. A copy that already exists is shown without using the network.
        if (file!!.icon == "image.png") { // Thumbnail available
            if (previewFile == null) {
                // The continuation is empty because the inline refresh inside downloadPreviewFile
                // is all that is needed here.
                downloadPreviewFile {}
            } else {
                showPreviewImage()
            }
        } else {
            setIcons(file!!.icon)
        }

        nav.forceMainContainer()
        nav.showAdContainer()
        nav.setTitle(file!!.filename)
        nav.setCurrentMailTitleInvisible()
    }

    private fun showProgressDialog() {
        // Builds a horizontal 0–100 dialog on the UI thread, and only while the activity is alive;
        // touches outside the dialog do not dismiss it.
        if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
            lifecycleActivity!!.runOnUiThread {
                barProgressDialog =
                    ProgressDialog(lifecycleActivity)
                barProgressDialog!!.setTitle(MailApp.get(R.string.download_progress))
                barProgressDialog!!.setMessage(
                    MailApp.get(
                        R.string.download_message,
                        file!!.filename
                    )
                )
                barProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                barProgressDialog!!.progress = 0
                barProgressDialog!!.max = 100
                barProgressDialog!!.setCanceledOnTouchOutside(false)
                barProgressDialog!!.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared before inflating so the storage actions replace any existing entries
        // instead of adding to them.
        menu.clear()
        inflater.inflate(R.menu.online_storage_meta, menu)

        // The send item is kept so that download code can disable and enable it.
        sendButton = menu.findItem(R.id.btn_send)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("folderObject", folderObject)
        if (previewFile != null) {
            // The cached path is stored only when a copy exists; onCreate treats a missing key as
            // "no copy".
            outState.putSerializable("previewFile", previewFile!!.absolutePath)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When the selected account lists "OnlineStorage" among its disabled features, every menu
        // action is blocked and the premium dialog is shown instead; the selected account and its
        // me object must not be null.
        if (AccountDetails.getSelectedAccount()!!
                .me!!
                .disabledFeatures
                .contains("OnlineStorage")
        ) {
            openDisabledFeaturesDialog()
            return true
        }

        when (item.itemId) {
            R.id.btn_move -> {
                MyLog.d("OSMetaDataFragment", "menu btn_move clicked")
                // Move and delete both contact the server, so without a network only the
                // no-connection dialog appears.
                if (MailApp.isNetworkAvailable) {
                    moveFile()
                } else {
                    MailApp.showNoConnectionDialog(lifecycleActivity)
                }
                return true
            }
            R.id.btn_delete -> {
                MyLog.d("OSMetaDataFragment", "menu btn_delete clicked")
                if (MailApp.isNetworkAvailable) {
                    deleteFile()
                } else {
                    MailApp.showNoConnectionDialog(lifecycleActivity)
                }
                return true
            }
            R.id.btn_save -> {
                MyLog.d("OSMetaDataFragment", "menu btn_save clicked")
                // From API 29 on, saving goes through MediaStore and needs no storage permission.
                // Older versions first request WRITE_EXTERNAL_STORAGE with code 9998, and
                // onRequestPermissionsResult calls save once it is granted.
                if (Build.VERSION.SDK_INT >= 29) {
                    save()
                } else {
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            9998
                        )
                    } else {
                        save()
                    }
                }
                return true
            }
            R.id.btn_send -> {
                MyLog.d("OSMetaDataFragment", "menu btn_send clicked")
                // Sending needs no network check here; only the share option inside sendFile
                // checks for one.
                sendFile()
                return true
            }
            R.id.btn_open -> {
                MyLog.d("OSMetaDataFragment", "menu btn_open clicked")
                open()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Three cases: with no local copy, it downloads behind a progress dialog and then exports;
     * with a copy already exported, it only shows a toast; with a copy not yet exported, it
     * exports at once. While a download is running, another tap does nothing.
     */
    private fun save() {
        if (previewFile == null) {
            if (MailApp.isNetworkAvailable) {
                if (!downloadRunning) {
                    showProgressDialog()

                    // previewFile is still null in the continuation when the download failed.
                    downloadPreviewFile {
                        if (previewFile != null) {
                            copyPreview()
                        } else {
                            MailApp.showToast(R.string.file_dowload_error)
                        }
                    }
                }
            } else {
                MailApp.showNoConnectionDialog(lifecycleActivity)
            }
        } else {
            if (fileDownloaded) {
                MailApp.showToast(R.string.file_already_downloaded)
            } else {
                copyPreview()
            }
        }
    }

    private fun copyPreview() {
        // From API 29 on, it writes into a new MediaStore Downloads row and judges success by
        // whether the document exists. Below that, it copies into the public Downloads directory
        // and adds a numeric suffix when the name is taken.
        if (Build.VERSION.SDK_INT >= 29) {
            val uri = createNewImageFile(file!!.filename)
            // insert returns null when the provider refuses the row; nothing is written in that
            // case.
            if (uri == null) {
                fileDownloaded = false
            } else {
                copyFileData(uri, previewFile!!)
                // Success is judged by whether the row exists after the write, not by the write
                // call itself.
                fileDownloaded = DocumentFile.fromSingleUri(requireContext(), uri)!!.exists()
            }
        } else {
            val path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )

            var dest = File(path, file!!.filename)
            // Refuses names that would resolve outside Downloads, for example a filename
            // containing "../".
            if (!isWithin(path, dest)) {
                fileDownloaded = false
                MailApp.showToast(R.string.file_save_error)
                return
            }
            var desiredFilename: String? = null

            var n = 0
            var f = dest
            var fName = dest.name

            // Splits "report.pdf" into "report" and ".pdf"; a name without a dot, such as "notes",
            // gives the whole name and an empty extension.
            var indexOfDot = fName.lastIndexOf(".")
            if (indexOfDot == -1) {
                indexOfDot = f.name.length
            }

            val fileNameWithoutExt = f.name.substring(0, indexOfDot)
            val fileExt = f.name.substring(indexOfDot)

            // With report.pdf and "report (1).pdf" already present, the loop ends at "report
            // (2).pdf".
            while (f.exists()) {
                // File name collision
                n++
                desiredFilename = "$fileNameWithoutExt ($n)$fileExt"
                dest = File(path, desiredFilename)
                f = dest
            }

            // createNewFile returns false when the file cannot be created or exists by now; no
            // copy is attempted in that case.
            val success = dest.createNewFile()

            if (success) {
                if (copyFile(previewFile!!, dest)) {
                    fileDownloaded = dest.exists()
                }
            } else {
                fileDownloaded = false
            }
        }

        // One toast reports the result of whichever branch ran.
        if (fileDownloaded) {
            MailApp.showToast(R.string.file_save_success)
        } else {
            MailApp.showToast(R.string.file_save_error)
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
     * separator keeps a sibling such as ".../Download2" from matching the base ".../Download", and
     * it also means the base itself does not count as inside.
     */
    private fun isWithin(base: File, target: File): Boolean {
        val basePath = base.canonicalPath + File.separator
        return target.canonicalPath.startsWith(basePath)
    }

    /**
     * Inserts a row that carries only a display name into the primary external Downloads
     * collection and returns its content URI, or null. Despite the name, it is used for every file
     * type. MediaStore.Downloads needs API 29, which its caller checks.
     */
    fun createNewImageFile(fileName: String): Uri? {
        val contentResolver = requireActivity().contentResolver

        val contentUri: Uri =
            MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)

        return contentResolver.insert(contentUri, values)
    }

    /**
     * Opens the destination URI in "w" mode, reads the whole source file into memory in one piece
     * and writes it; use closes the descriptor afterwards.
     */
    @Throws(IOException::class)
    fun copyFileData(destinationContentUri: Uri, fileToExport: File) {
        requireActivity().contentResolver.openFileDescriptor(
            destinationContentUri,
            "w"
        ).use { pfd ->
            ParcelFileDescriptor.AutoCloseOutputStream(pfd).write(fileToExport.readBytes())
        }
    }

    /**
     * Copies through FileChannel.transferTo from position 0 over the source size. An exception
     * during the transfer is logged and gives false; exceptions from opening the streams propagate
     * to the caller. Both channels are closed in finally.
     */
    @Throws(IOException::class)
    fun copyFile(src: File, dst: File): Boolean {
        val inChannel: FileChannel = FileInputStream(src).channel
        val outChannel: FileChannel = FileOutputStream(dst).channel
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            inChannel.close()
            outChannel.close()
        }
        return true
    }

    /**
     * Not cancelable, so the user leaves through a button. The purchase button, which navigates to
     * the billing screen, appears only when one of the two boolean resources is set.
     */
    private fun openDisabledFeaturesDialog() {
        val builder =
            AlertDialog.Builder(lifecycleActivity)
        builder.setMessage(MailApp.get(R.string.online_storage_only_premium))
        builder.setCancelable(false)
        builder.setNegativeButton(
            MailApp.get(R.string.buy_premium_dialog_button_back),
            null
        )
        val mailDE = this.resources.getBoolean(R.bool.mail_de)
        val acdc = this.resources.getBoolean(R.bool.acdc)
        if (mailDE || acdc) {
            builder.setPositiveButton(MailApp.get(R.string.buy_premium_dialog_title)
            ) { dialog, which ->
                nav.navigate(NavigationState.BILLING)
            }
        }
        builder.create().show()
    }

    /**
     * Offers a list in which index 0 sends a mail with the file, index 1 creates a share link
     * (network required), and indices 2 and 3 start a fax. The array with fax entries is used only
     * for GIF, JPEG or PNG images and for PDFs.
     */
    private fun sendFile() {
        var showSendFaxDirectly = false

        val filetype = file!!.filetype
        // The name is lowercased with the default locale, so "SCAN.PDF" also counts as a PDF.
        val filename = file!!.filename.lowercase(Locale.getDefault())
        val isPDF = filename.endsWith(".pdf")
        val isJPG = filename.endsWith("jpg") || filename.endsWith("jpeg")
        val isGIF = filename.endsWith("gif")
        val isPNG = filename.endsWith("png")

        if (filetype == "image" && (isGIF || isJPG || isPNG)) {
            // Show fax as new Item in the send dialog
            showSendFaxDirectly = true
        }

        val builder =
            AlertDialog.Builder(lifecycleActivity)
        builder.setTitle(MailApp.get(R.string.send_file))
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                0 -> sendMail()
                1 -> if (MailApp.isNetworkAvailable) {
                    share()
                } else {
                    MailApp.showNoConnectionDialog(lifecycleActivity)
                }
                // Index 2 starts a fax only while the fax array is shown; with the plain array,
                // this branch does nothing.
                2 -> if (showSendFaxDirectly || isPDF) {
                    sendFax()
                }
                3 -> sendFax()
            }
        }
        if (!showSendFaxDirectly && !isPDF) {
            builder.setItems(R.array.online_storage_send, listener)
        } else {
            builder.setItems(R.array.online_storage_send_fax, listener)
        }
        builder.create().show()
    }

    /**
     * Maps the server icon name to a bundled drawable, and unknown names fall back to the general
     * icon. "image.png" leaves the view as it is, because the thumbnail path fills it.
     */
    private fun setIcons(iconName: String?) {
        var drawable: Drawable? = null
        if (iconName == "pdf.png") {
            drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.pdf
            )
        } else if (iconName == "doc.png") {
            drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.doc
            )
        } else if (iconName == "xls.png") {
            drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.xls
            )
        } else if (iconName == "ppt.png") {
            drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.ppt
            )
        } else if (iconName == "video.png") {
            drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.video
            )
        } else if (iconName == "audio.png") {
            drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.audio
            )
        } else if (iconName == "general.png") {
            drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.general
            )
        } else if (iconName == "image.png") {
            drawable = null
        } else {
            drawable = ContextCompat.getDrawable(
                requireContext(), R.drawable.general
            )
        }

        // The icon is enlarged threefold even when no drawable was chosen.
        binding.onlineStoragePreview.scaleX = 3f
        binding.onlineStoragePreview.scaleY = 3f
        if (drawable != null) {
            binding.onlineStoragePreview.setImageDrawable(drawable)
        }
    }

    /**
     * Shows the spinner, pads the layout and hands the decoding of previewFile to
     * BitmapWorkerTask, then enables send if the file is on disk. previewFile must not be null
     * when this runs.
     */
    private fun showPreviewImage() {
        binding.onlineStoragePreviewProgress.visibility = View.VISIBLE

        if (lifecycleActivity == null) {
            return
        }

        // 10 dp in pixels; for example, at density 2.0 this gives 20 px of padding on each side.
        val pixel = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10f,
            resources.displayMetrics
        ).toInt()
        binding.onlineStoragePreviewLayout.setPadding(
            pixel,
            pixel,
            pixel,
            pixel
        )
        if (lifecycleActivity != null) {
            BitmapWorkerTask(
                previewFile!!.absolutePath,
                binding.onlineStoragePreview,
                false,
                binding.onlineStoragePreviewProgress
            ).execute()
        }
        if (previewFile != null) {
            if (previewFile!!.exists()) {
                sendButton?.setEnabled(true)
            }
        }
    }

    private fun downloadPreviewFile(onResult: () -> Unit) {
        // For image files, the inline preview is refreshed before the caller's continuation runs,
        // unless the download failed. Without a network, neither the download nor onResult runs;
        // save() and open() check the network themselves beforehand.
        val onResultInner = {
            if (file!!.icon == "image.png" && previewFile != null) { // Thumbnail available
                showPreviewImage()
            }
            onResult()
        }
        if (MailApp.isNetworkAvailable) {
            // Sending stays disabled during the download; showPreviewImage enables it again if the
            // file arrives.
            if (sendButton != null) {
                sendButton!!.setEnabled(false)
            }

            download(onResultInner)
        }
    }

    /**
     * Marks a download as running, refreshes the token if needed, then enqueues the download of
     * file.id with a progress listener. On success the body is written to
     * cacheDir/storage/<folder>/<filename>, previewFile points there and onResult runs. A failed
     * response or an error clears previewFile before onResult.
     */
    private fun download(onResult: () -> Unit) {
        downloadRunning = true

        NetworkHelper.refreshTokenIfNeeded(AccountDetails.getSelectedAccount()!!.email) {
            // The token is read inside the refresh callback, so it is the refreshed one.
            val token = "Bearer " + AccountDetails.getSelectedAccount()?.tokens!!.accessToken

            val api: Api = NetworkHelper.download { progress ->
                if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
                    lifecycleActivity!!.runOnUiThread {
                        if (barProgressDialog != null) {
                            barProgressDialog!!.progress = progress
                        }
                    }
                }
            }

            val call = api.downloadStorageFile(token, file!!.id)
            NetworkHelper.enqueueForResponse(
                call,
                object : ApiResponseListener<ResponseBody> {
                    override fun onResult(response: Response<ResponseBody>) {
                        // The flag is cleared first so that a new save or open can start even if
                        // the rest of the handler throws.
                        downloadRunning = false
                        try {
                            if (barProgressDialog != null) {
                                barProgressDialog!!.cancel()
                            }
                        } catch (e: Exception) {
                        }
                        if (response.isSuccessful) {
                            try {
                                // Cache folder
                                val imagePath = File(
                                    requireActivity().cacheDir,
                                    "storage/" + file!!.folder
                                )
                                val targetFile = File(imagePath, file!!.filename)
                                if (!isWithin(
                                        File(requireActivity().cacheDir, "storage"),
                                        targetFile
                                    )
                                ) {
                                    throw IOException("Invalid file location")
                                }
                                previewFile = targetFile
                                if (imagePath.exists()
                                    || imagePath.mkdirs()
                                ) {
                                    if (!previewFile!!.exists()) {
                                        if (!previewFile!!.createNewFile()) {
                                            return
                                        }
                                    }

                                    // bytes() reads the whole body into memory, and use closes the
                                    // stream after the write.
                                    FileOutputStream(previewFile).use { fos ->
                                        fos.write(response.body()!!.bytes())
                                    }

                                    onResult()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                previewFile = null

                                onResult()
                            }
                        } else {
                            previewFile = null

                            onResult()
                        }
                    }

                    // A transport error has the same outcome as a non-success response: dialog
                    // gone, flag cleared, previewFile null, continuation run.
                    override fun onError(e: Throwable?) {
                        try {
                            if (barProgressDialog != null) {
                                barProgressDialog!!.cancel()
                            }
                        } catch (e1: Exception) {
                        }
                        downloadRunning = false
                        e?.printStackTrace()
                        previewFile = null

                        onResult()
                    }
                })
        }
    }

    /**
     * Wraps the file as the only Attachment and passes it to navigation to compose a mail; this
     * runs only while an activity is attached.
     */
    private fun sendMail() {
        if (lifecycleActivity as MainActivity? != null) {
            var fileList: MutableList<StorageFileObject?> =
                ArrayList<StorageFileObject?>()
            if (file != null) {
                fileList.add(file)
            }
            var attachments: ArrayList<Attachment> =
                ArrayList<Attachment>()
            for (storageFile in fileList) {
                attachments.add(Attachment.fromStorage(storageFile))
            }
            nav.setStorageFilesMail(attachments)
        }
    }

    private fun share() {
        // The progress dialog comes from the application helper and is cancelled by either
        // response handler.
        val progress: ProgressDialog = MailApp.getInstance().getProgressDialog(lifecycleActivity)
        progress.setMessage(MailApp.get(R.string.file_share_progress))
        progress.show()

        // create share link
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.getSelectedAccount()!!.email) {
            // Asks the server for a public download link for this file id. The request also sends
            // a "downloads" value of 35 and a "daysValid" value of 30.
            shareRequest = ApiRequest(
                Constants.ONLINESTORAGE_CREATE_LINK,
                AccountDetails.getSelectedAccount(), AccountDetails.getSelectedAccount()?.tokens
            )
            shareRequest!!.addParameter("ids", file!!.id)
            shareRequest!!.addParameter("name", file!!.filename)
            shareRequest!!.addParameter("downloads", "35")
            shareRequest!!.addParameter("daysValid", "30")

            shareRequest!!.executeRequest(object : ApiResultListener {
                override fun onResult(output: JsonElement?) {
                    if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
                        lifecycleActivity!!.runOnUiThread {
                            try {
                                progress.cancel()
                            } catch (e: Exception) {
                            }
                            // The expected response shape is linkInfo → {fileId: {dl: …}}; the
                            // link is the fixed location prefix plus dl, and it is handed on to be
                            // shared in a mail.
                            if (JsonHelper.has(output, "linkInfo")) {
                                val linkInfo =
                                    JsonHelper.getObject(output, "linkInfo")
                                if (linkInfo.has(file!!.id)) {
                                    val fileInfo = linkInfo[file!!.id].asJsonObject
                                    val downloadLink: String =
                                        Constants.ONLINESTORAGE_LINK_LOCATION + fileInfo["dl"].asString

                                    nav.shareTextWithMail(downloadLink)
                                }
                            } else {
                                MailApp.showToast(R.string.file_share_error)
                            }
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
                        lifecycleActivity!!.runOnUiThread {
                            try {
                                progress.cancel()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * With a local copy, the fax uses that file; otherwise navigation gets the id and name and
     * fetches the file from storage.
     */
    private fun sendFax(){
        if (previewFile != null) {
            nav.sendLocalFileFax(file!!.id, previewFile)
        } else {
            nav.sendOnlineStorageFileAsFax(file!!.id, file!!.filename)
        }
    }

    /**
     * Inside the trash folder, the request deletes the file for good; elsewhere it moves the file
     * into trash. On success the file is removed from the current folder's cache list, appended to
     * the trash cache and the screen is popped.
     */
    private fun deleteFile() {
        val progress =
            ProgressDialog(lifecycleActivity)
        progress.setMessage(MailApp.get(R.string.delete_file_progress))
        progress.setCanceledOnTouchOutside(false)
        progress.show()

        val listener: ApiResultListener = object : ApiResultListener {
            override fun onResult(output: JsonElement?) {
                if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
                    lifecycleActivity!!.runOnUiThread {
                        try {
                            progress.cancel()
                        } catch (e: Exception) {
                        }
                        // Only one id is sent, so success means that the first returned id equals
                        // this file's id.
                        if (JsonHelper.has(output, "successfulIds")) {
                            var successfulDeleted = false
                            val ids = JsonHelper.getArray(output, "successfulIds")
                            if (ids.size() > 0) {
                                if (ids[0].asString == file!!.id) {
                                    successfulDeleted = true

                                    MailApp.showToast(R.string.delete_file_success)

                                    val files: ArrayList<StorageFileObject> =
                                        OnlineStorageFileCache.read(
                                            folderObject
                                        )
                                    // remove matches by StorageFileObject equality; the cached
                                    // list is rewritten whether or not an entry was found.
                                    files.remove(file!!)
                                    OnlineStorageFileCache.write(
                                        folderObject,
                                        files
                                    )

                                    val trashFiles: ArrayList<StorageFileObject> =
                                        OnlineStorageFileCache.read(
                                            StorageFolderObject.trash
                                        )
                                    trashFiles.add(file!!)
                                    OnlineStorageFileCache.write(
                                        StorageFolderObject.trash,
                                        trashFiles
                                    )

                                    val activity: MainActivity? =
                                        lifecycleActivity as MainActivity?
                                    if (activity != null) {
                                        try {
                                            activity.onBackPressed()
                                        } catch (e: IllegalStateException) {
                                            // already in background, do nothing
                                        }
                                    }
                                }
                            }
                            // The error toast appears only for an empty id list; a non-empty list
                            // with a different id gives no message.
                            if (!successfulDeleted && ids.size() == 0) {
                                MailApp.showToast(R.string.delete_file_error)
                            }
                        } else {
                            MailApp.showToast(R.string.delete_files_unknown_error)
                        }
                    }
                }
            }

            override fun onError(t: Throwable) {
                if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
                    lifecycleActivity!!.runOnUiThread {
                        try {
                            progress.cancel()
                        } catch (e: Exception) {
                        }
                        MailApp.showToast(R.string.delete_files_unknown_error)
                    }
                }
            }
        }

        // The listener is built before the token refresh, and the request is built inside the
        // callback so that it carries the refreshed tokens.
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.getSelectedAccount()!!.email) {
            if (folderObject!!.isTrashFolder) {
                deleteRequest = ApiRequest(
                    Constants.ONLINESTORAGE_FILES_DELETE,
                    AccountDetails.getSelectedAccount(), AccountDetails.getSelectedAccount()?.tokens
                )
            } else {
                deleteRequest = ApiRequest(
                    Constants.ONLINESTORAGE_FILES_MOVE,
                    AccountDetails.getSelectedAccount(), AccountDetails.getSelectedAccount()?.tokens
                )
                deleteRequest!!.addParameter("targetFolder", StorageFolderObject.TRASH)
            }

            deleteRequest!!.addParameter("ids", file!!.id)
            deleteRequest!!.executeRequest(listener)
        }
    }

    /**
     * Opens a folder picker that starts from the current folder. Picking trash goes through
     * deleteFile, so trash moves share one code path and one set of cache updates.
     */
    private fun moveFile() {
        val folderDialog: OnlineStorageFolderFragment =
            OnlineStorageFolderFragment.newDialogInstance(
                { folder ->
                    if (folder.isTrashFolder) {
                        deleteFile()
                    } else {
                        moveFile(folder)
                    }
                },
                folderObject,
                MailApp.get(R.string.move_file)
            )

        val fm: FragmentManager = requireActivity().supportFragmentManager
        folderDialog.show(fm, "YourDialog")
    }

    /**
     * Moves the file to the folder's globalName. On success it removes the file from the source
     * cache, adds it to the target cache, sorts that list by StorageFileObject's natural order,
     * writes both and pops the screen.
     */
    private fun moveFile(targetFolder: StorageFolderObject) {
        val progress =
            ProgressDialog(lifecycleActivity)
        progress.setMessage(MailApp.get(R.string.move_file_progress))
        progress.setCanceledOnTouchOutside(false)
        progress.show()

        moveRequest = ApiRequest(
            Constants.ONLINESTORAGE_FILES_MOVE,
            AccountDetails.getSelectedAccount(), AccountDetails.getSelectedAccount()?.tokens
        )
        moveRequest!!.addParameter("ids", file!!.id)
        moveRequest!!.addParameter("targetFolder", targetFolder.globalName)

        moveRequest!!.executeRequest(object : ApiResultListener {
            override fun onResult(output: JsonElement?) {
                if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
                    lifecycleActivity!!.runOnUiThread {
                        try {
                            progress.cancel()
                        } catch (e: Exception) {
                        }
                        if (JsonHelper.has(output, "successfulIds")) {
                            var successfulMoved = false
                            val successfulIds = JsonHelper.getArray(output, "successfulIds")
                            if (successfulIds.size() > 0) {
                                if (successfulIds.get(0).asString == file!!.id) {
                                    successfulMoved = true

                                    MailApp.showToast(R.string.move_file_success)

                                    val files: ArrayList<StorageFileObject> =
                                        OnlineStorageFileCache.read(
                                            folderObject
                                        )
                                    files.remove(file!!)
                                    OnlineStorageFileCache.write(
                                        folderObject,
                                        files
                                    )

                                    val targetFiles: ArrayList<StorageFileObject> =
                                        OnlineStorageFileCache.read(targetFolder)
                                    targetFiles.add(file!!)
                                    // sort needs StorageFileObject to be Comparable; the sorted
                                    // order is what gets written to the cache.
                                    targetFiles.sort()
                                    OnlineStorageFileCache.write(
                                        targetFolder,
                                        targetFiles
                                    )

                                    val activity: MainActivity? =
                                        lifecycleActivity as MainActivity?
                                    if (activity != null) {
                                        try {
                                            activity.onBackPressed()
                                        } catch (e: IllegalStateException) {
                                            // already in background, do nothing
                                        }
                                    }
                                }
                            }
                            // As in deleteFile, the error toast only covers an empty id list.
                            if (!successfulMoved && successfulIds.size() == 0) {
                                MailApp.showToast(R.string.move_file_error)
                            }
                        } else {
                            MailApp.showToast(R.string.move_unknown_error)
                        }
                    }
                }
            }

            override fun onError(t: Throwable) {
                if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
                    lifecycleActivity!!.runOnUiThread {
                        try {
                            progress.cancel()
                        } catch (e: Exception) {
                        }
                        MailApp.showToast(R.string.move_unknown_error)
                    }
                }
            }
        })
    }

    /**
     * Derives the MIME type from the filename and stops with a toast if none is known. A probe
     * intent then checks whether any app can view that type. Viewing uses previewFile, downloaded
     * first if needed.
     */
    private fun open() {
        val contentType: String? = FileHelper.getMimeType(file!!.filename)
        if (contentType == null) {
            MailApp.showToast(R.string.unknown_file_type)
            return
        }

        // This path in public Downloads serves only the probe query below; the intent that is
        // actually started uses previewFile.
        var path =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + "/" + file!!.filename
        val file = java.io.File(path)

        // path is reused as the FileProvider authority, packageName + ".provider", which has to
        // match the provider declared in the manifest.
        path = requireActivity().applicationContext
            .packageName + ".provider"
        val intentUri = FileProvider.getUriForFile(
            requireActivity(), path,
            file
        )

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(intentUri, contentType)

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // An empty result means that no installed activity accepts this URI and type, so no
        // download is started.
        val resInfo = requireActivity().packageManager.queryIntentActivities(
            intent,
            PackageManager.GET_RESOLVED_FILTER
        )
        if (resInfo.isEmpty()) {
            MailApp.showToast(R.string.can_not_show_file)
        } else {
            if (previewFile == null) {
                if (MailApp.isNetworkAvailable) {
                    if (!downloadRunning) {
                        showProgressDialog()

                        // The continuation posts to the UI thread before building and starting the
                        // viewer intent.
                        downloadPreviewFile {
                            if (lifecycleActivity != null && !lifecycleActivity!!.isFinishing) {
                                lifecycleActivity!!.runOnUiThread {
                                    if (previewFile != null) {
                                        val intentUri: Uri = FileProvider.getUriForFile(
                                            requireActivity(),
                                            path,
                                            previewFile!!
                                        )
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.setDataAndType(intentUri, contentType)
                                        // setFlags replaces all flags, so the read grant has to be
                                        // added after it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        startActivity(intent)
                                    } else {
                                        MailApp.showToast(R.string.file_dowload_error)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    MailApp.showNoConnectionDialog(requireActivity())
                }
            } else {
                try {
                    val intentUri: Uri =
                        FileProvider.getUriForFile(requireActivity(), path, previewFile!!)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(intentUri, contentType)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // MainViewModel.pinProtectionPaused is set before handing off to the external
                    // viewer; the download branch above does not set it.
                    MainViewModel.pinProtectionPaused = true
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    MailApp.showToast(R.string.can_not_show_file)
                } catch (e: SecurityException) {
                    MailApp.showToast(R.string.can_not_show_file_with_this_app)
                }
            }
        }
    }

    /**
     * Wraps the activity in the style for the theme name, resolves the colorworld_background
     * attribute to a drawable and center-crops it behind the content.
     */
    private fun setBackground(themeName: String) {
        val theme = ContextThemeWrapper(
            requireActivity(), ThemeManager.getStyle(
                themeName
            )
        ).theme
        binding.background.setImageResource(
            ThemeManager.getDrawableRessource(
                theme,
                R.attr.colorworld_background
            )
        )
        binding.background.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // The request code is not checked, so any permission result here leads either to save or
        // to the error toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers empty results
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save()
        } else {
            MailApp.showToast(R.string.file_dowload_error)
        }
    }

    /**
     * Deletes the cached copy from disk and logs the result. The field keeps the deleted path, so
     * afterwards previewFile is non-null while exists() returns false.
     */
    fun deletePreviewFile() {
        if (previewFile != null) {
            if (previewFile!!.exists()) {
                val result = previewFile!!.delete()
                MyLog.d(
                    this.javaClass.simpleName,
                    "deletePreviewFile: $result"
                )
            }
        }
    }

    companion object {
        private const val ARG_FILE = "file"

        /**
         * Packs the file under ARG_FILE and the folder under "folderObject", the same keys
         * onCreate reads.
         */
        fun newInstance(
            folderObject: StorageFolderObject,
            file: StorageFileObject
        ): OnlineStorageMetaDataFragment {
            val fragment: OnlineStorageMetaDataFragment =
                OnlineStorageMetaDataFragment()
            val args: Bundle = Bundle()
            args.putSerializable(ARG_FILE, file)
            args.putSerializable("folderObject", folderObject)
            fragment.setArguments(args)
            return fragment
        }
    }
}
