/*
 * Offers attachment sources in an AlertDialog and sends the tapped entry to one of four targets: a
 * camera, a system file picker, an online storage picker dialog or a delete signal. Every action
 * starts from a calling Fragment. show builds the item list from the file type and two flags. Its
 * click handler maps the tapped index onto a per-type chooser, whose numbered branches must match
 * that list order. Most choosers check the storage read permission first; when it is missing they
 * only request it, with a code the fragment's permission callback can use to resume the action
 * through the public open and take methods. Results return to the fragment's onActivityResult
 * under the REQUEST_ codes, and the object keeps the latest file type and camera output file
 * between calls.
 */
package de.pelraro.android.mailapp.utilities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.MainViewModel
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.lifecycleActivity
import de.pelraro.android.mailapp.navigation.NavigationState
import de.pelraro.android.mailapp.navigation.NavigationViewModel
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageFolderFragment

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.JvmStatic

/**
 * Being an object, its fields are shared by every caller, so the state written by the latest show
 * or takePhoto call replaces that of any earlier one.
 */
object FileChooseDialog {

    /**
     * Request code used by "onActivityResult()"
     */
    const val REQUEST_IMAGE_CAPTURE = 1
    /**
     * These codes reach the fragment's onActivityResult; their values stay apart from the
     * permission codes below, so no code names both a started activity and a permission request.
     */
    const val REQUEST_VIDEO_CAPTURE = 2
    const val REQUEST_VIDEO_SELECT = 4
    const val REQUEST_FILE_SELECT = 5
    /**
     * No activity is started with this code: deleteAttachment passes it straight to the fragment's
     * onActivityResult, so deletion is handled in the same place as picker results.
     */
    const val REQUEST_DELETE_ATTACHMENT = 8

    /**
     * Request codes used by "onRequestPermissionsResult()"
     */
    const val REQUESTCODE_TAKE_PHOTO = 9995
    /**
     * Each code names the action to resume once the storage permission is granted: take photo,
     * take video, open photo, open video, open PDF or open file.
     */
    const val REQUESTCODE_TAKE_VIDEO = 9994
    const val REQUESTCODE_OPEN_PHOTO = 9998
    const val REQUESTCODE_OPEN_VIDEO = 9997
    const val REQUESTCODE_OPEN_PDF = 9999
    const val REQUESTCODE_OPEN_FILE = 9996

    /**
     * Property wich return the current photo captured by camera
     */
    var currentPhoto: File? = null
        /**
         * Only takePhoto writes it, right before starting the camera, so it names the file of the
         * latest capture attempt; it stays null until then.
         */
        private set
    /**
     * Stored by show and read by selectOnlineStorageFile to limit the online storage picker to the
     * same type; a later show call overwrites it.
     */
    private var lastFileType: ChooseFileType? = null

    /**
     * Records the selectSingleFile flag of the most recent show call.
     */
    private var lastSelectSingleFile: Boolean = false

    /**
     * Enum of all file types. This is used to select the right mime type.
     */
    enum class ChooseFileType {
        /**
         * show picks both the dialog entries and the chooser method from this value.
         */
        IMAGE_ONLY, VIDEO_ONLY, PDF_OR_IMAGE, ALL_FILES
    }

    /**
     * Show dialog with fragment as parameter to get data from current view (calling fragment)
     */
    @JvmStatic
    fun show(context: Fragment, title: String?, fileType: ChooseFileType?, pickFileFromOnlineStorage: Boolean,
             selectSingleFile: Boolean, showDeleteButton: Boolean, nav: NavigationViewModel) {

        // The dialog is built on the fragment's hosting activity.
        val builder = AlertDialog.Builder(context.lifecycleActivity as Context)

        // Entry order here is the contract with the chooser methods, whose positions 0, 1 and so
        // on must name the same actions: type entries come first, then online storage, then
        // delete.
        val ccList = ArrayList<CharSequence>()
        lastFileType = fileType
        lastSelectSingleFile = selectSingleFile

        when (fileType) {

            ChooseFileType.PDF_OR_IMAGE -> {
                ccList.add(context.getString(R.string.capture_photo))
                ccList.add(context.getString(R.string.choose_photo))
                ccList.add(context.getString(R.string.choose_pdf))
            }

            ChooseFileType.IMAGE_ONLY   -> {
                ccList.add(context.getString(R.string.capture_photo))
                ccList.add(context.getString(R.string.choose_photo))
            }

            ChooseFileType.VIDEO_ONLY   -> {
                ccList.add(context.getString(R.string.capture_video))
                ccList.add(context.getString(R.string.choose_video))
            }

            ChooseFileType.ALL_FILES    -> {
                ccList.add(context.getString(R.string.capture_photo))
                ccList.add(context.getString(R.string.choose_photo))
                ccList.add(context.getString(R.string.capture_video))
                ccList.add(context.getString(R.string.choose_video))
                ccList.add(context.getString(R.string.choose_file))
            }

            // With no type, only the optional entries appear, and tapping them does nothing
            // because the click handler also ignores null.
            null -> {}
        }

        if (pickFileFromOnlineStorage) {
            ccList.add(context.getString(R.string.attachment_add_from_online_storage_dialog_title))
        }

        if (showDeleteButton) {
            ccList.add(MailApp.get(R.string.attachment_delete))
        }

        // setItems takes an array, so the list is copied over in order.
        val items = arrayOfNulls<CharSequence>(ccList.size)
        for (i in ccList.indices) {
            items[i] = ccList[i]
        }

        // set the dialog title
        builder.setTitle(title)
                // set the items in the dialog
                .setItems(items) { dialog, which ->

                    // The handlers take online storage as the index after the type items and delete
                    // as the one after that; without the online storage item, delete moves up one.
                    val position = if (showDeleteButton && !pickFileFromOnlineStorage && which == items.size - 1) which + 1 else which
                    // Example: IMAGE_ONLY with delete but no online storage lists capture, choose
                    // and delete; tapping delete gives which 2 with size 3, so position becomes 3,
                    // the delete branch of chooseFoto. With both flags set, which is used
                    // unchanged.
                    when (fileType) {

                        ChooseFileType.PDF_OR_IMAGE -> choosePdfOrImage(context, position, nav)

                        ChooseFileType.IMAGE_ONLY   -> chooseFoto(context, position, nav)
                        ChooseFileType.VIDEO_ONLY   -> chooseVideo(context, position, nav)
                        ChooseFileType.ALL_FILES    -> chooseFile(context, position, nav)
                        null -> {}
                    }
                }
        val alert = builder.create()
        alert.show()
    }

    private fun choosePdfOrImage(context: Fragment,
                           position: Int,
                           nav: NavigationViewModel
    ) {

        // Positions follow the PDF_OR_IMAGE list in show: three type entries, then 3 for online
        // storage and 4 for delete.
        when (position) {

            // Choose > Capture Photo
            0 -> {

                // The storage permission is checked before the camera starts as well; if it is
                // missing, only the request is made, and the action waits for the fragment's
                // permission callback to call takePhoto or the matching open method.
                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            REQUESTCODE_TAKE_PHOTO)
                } else {
                    takePhoto(context, nav)
                }
            }

            // Choose > Choose Photo
            1 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                               REQUESTCODE_OPEN_PHOTO)
                } else {
                    openFoto(context, nav)
                }
            }

            // Choose > Choose PDF
            2 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                               REQUESTCODE_OPEN_PDF)
                } else {
                    openPDF(context, nav)
                }
            }


            3 -> {
                selectOnlineStorageFile(context, nav)
            }

            4 -> {
                deleteAttachment(context)
            }
        }
    }


    /**
     * Open PDF file
     *
     * @param context: from here
     */
    @JvmStatic
    fun openPDF(context: Fragment, nav: NavigationViewModel?) {

        // Only PDFs pass the picker's MIME filter.
        val mimeTypes = arrayOf("application/pdf")

        selectFile(context, mimeTypes, nav)
    }


    private fun chooseFoto(context: Fragment,
                           position: Int,
                           nav: NavigationViewModel
    ) {

        // Positions follow the IMAGE_ONLY list: 2 is online storage and 3 is delete, which is the
        // index show maps delete to when online storage is absent.
        when (position) {

            // Choose > Capture Photo
            0 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            REQUESTCODE_TAKE_PHOTO)
                } else {
                    takePhoto(context, nav)
                }
            }

            // Choose > Choose Photo
            1 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                               REQUESTCODE_OPEN_PHOTO)
                } else {
                    openFoto(context, nav)
                }
            }

            2 -> {
                selectOnlineStorageFile(context, nav)
            }

            3 -> deleteAttachment(context)
        }
    }


    /**
     * Open file from foto select
     *
     * @param context: from here
     */
    @JvmStatic
    fun openFoto(context: Fragment, nav: NavigationViewModel?) {

        // Only these three image types are offered; other image formats are filtered out of the
        // picker.
        val mimeTypes = arrayOf("image/png", "image/gif", "image/jpeg")

        // Intent to filter for image files
        selectFile(context, mimeTypes, nav)

    }

    private fun chooseVideo(context: Fragment,
                            position: Int,
                            nav: NavigationViewModel
    ) {

        // Same layout as chooseFoto: 2 is online storage and 3 is delete.
        when (position) {

            // Choose > Take Video
            0 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            REQUESTCODE_TAKE_VIDEO)
                } else {
                    takeVideo(context, nav)
                }
            }

            // Choose > Choose Video
            1 -> {
                // This branch starts the picker directly, with no permission check.
                val mimeTypes = arrayOf("video/*")

                selectFile(context, mimeTypes, nav)

            }

            2 -> {
                selectOnlineStorageFile(context, nav)
            }

            3 -> deleteAttachment(context)
        }
    }

    private fun chooseFile(context: Fragment,
                           position: Int,
                           nav: NavigationViewModel
    ) {

        // Positions follow the ALL_FILES list of five type entries, so online storage is 5 and
        // delete is 6.
        when (position) {

            // Choose > Capture Photo
            0 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {

                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            REQUESTCODE_TAKE_PHOTO)

                } else {
                    takePhoto(context, nav)
                }
            }

            // Choose > Choose Photo
            1 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {

                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                               REQUESTCODE_OPEN_PHOTO)

                } else {
                    openFoto(context, nav)
                }

            }

            // Choose > Take Video
            2 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {

                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                               REQUESTCODE_TAKE_VIDEO)

                } else {
                    takeVideo(context, nav)
                }

            }

            // Choose > Choose Video
            3 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                               REQUESTCODE_OPEN_VIDEO)
                } else {
                    openVideo(context, nav)
                }

            }

            // Choose > Choose File
            4 -> {

                if (ContextCompat.checkSelfPermission(context.requireActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    context.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                               REQUESTCODE_OPEN_FILE)
                } else {
                    openFile(context, nav)
                }
            }

            5 -> {
                selectOnlineStorageFile(context, nav)
            }

            6 -> deleteAttachment(context)
        }

    }

    /**
     * Open video select
     *
     * @param context: from here
     */
    fun openVideo(context: Fragment, nav: NavigationViewModel?) {

        val mimeTypes = arrayOf("video/*")

        selectFile(context, mimeTypes, nav)
    }

    /**
     * Open file select
     *
     * @param context: from here
     */
    @JvmStatic
    fun openFile(context: Fragment, nav: NavigationViewModel?) {

        // The wildcard puts no limit on the type.
        val mimeTypes = arrayOf("*/*")

        selectFile(context, mimeTypes, nav)
    }

    /**
     * Take foto
     *
     * @param context: from here
     */
    @JvmStatic
    fun takePhoto(context: Fragment, nav: NavigationViewModel?) {
        // Pin protection is paused before leaving the app for the camera; the flag is set even
        // when no camera app resolves and nothing starts.
        MainViewModel.pinProtectionPaused = true

        // This auto closes when completed
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Check if there's a camera activity to handle it
        if (takePictureIntent.resolveActivity(context.requireActivity().packageManager) != null) {

            // Create a new image file with a unique filename
            val imgName = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".jpg"

            // Create the File where the photo should go.
            currentPhoto = File(context.requireActivity().cacheDir, imgName)

            // The authority must match a FileProvider declared for this package, and the file must
            // lie in a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            val authority = context.requireActivity().applicationContext.packageName + ".provider"

            // The camera writes to this content URI instead of returning a thumbnail, so after
            // REQUEST_IMAGE_CAPTURE the image is read from currentPhoto. The file name is built
            // from date and time to the second, so two captures within the same second get the
            // same name.
            val photoURI = FileProvider.getUriForFile(context.requireActivity(), authority, currentPhoto!!)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // Grant read permission on the photo uri to the camera app
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            MainViewModel.pinProtectionPaused = true
            // The result arrives at the fragment's onActivityResult with REQUEST_IMAGE_CAPTURE.
            context.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)

        }
    }


  /**
   * Inserts an entry holding only a display name into the Downloads collection of the primary
   * external volume and returns its content URI, or null if the resolver refuses the insert;
   * MediaStore.Downloads exists from API level 29 on.
   */
  fun createNewImageFile(context: Fragment, filename: String): Uri? {

        val resolver = context.requireActivity().contentResolver
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename)

        return resolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                contentValues)
    }

        /**
     * Take video
     *
     * @param context: from here
     */
    fun takeVideo(context: Fragment, nav: NavigationViewModel?) {
        // Unlike takePhoto, no output URI is passed, so the camera app decides where the video is
        // stored.
        MainViewModel.pinProtectionPaused = true

        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // Nothing happens when no app can record video.
        if (takeVideoIntent.resolveActivity(context.requireActivity().packageManager) != null) {
            MainViewModel.pinProtectionPaused = true
            context.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE)
        }
    }

    /**
     * Select file api level >= 19
     *
     * @param context: from here
     */
    fun selectFile(context: Fragment, types: Array<String>?, nav: NavigationViewModel?) {
        // Every picker, whatever its types, reports back under REQUEST_FILE_SELECT, so the result
        // handler cannot tell the requested types apart by the code alone.
        MainViewModel.pinProtectionPaused = true
        val intent = Intent(Intent.ACTION_GET_CONTENT)

        // The base type accepts everything, and EXTRA_MIME_TYPES narrows the choice.
        // EXTRA_LOCAL_ONLY asks for files already on the device.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)

        // Restrict the picker to the given MIME types
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types)

        // Start the Intent
        context.startActivityForResult(intent, REQUEST_FILE_SELECT)
    }

    /**
     * Does nothing when the fragment has no hosting activity.
     */
    private fun selectOnlineStorageFile(context: Fragment, nav: NavigationViewModel) {
        val mainActivity: MainActivity?
        mainActivity = context.lifecycleActivity as MainActivity?
        if (mainActivity != null) {
            // Fragment transactions begun after the activity has been stopped throw
            // IllegalStateException; the catch drops them.
            try {
                // Accounts whose disabled features include OnlineStorage get the upgrade notice
                // instead of the picker.
                val account = AccountDetails.getSelectedAccount()
                val features = account!!.me!!.disabledFeatures
                if (features.contains("OnlineStorage")) {
                    openDisabledFeaturesDialog(context.lifecycleActivity, nav)
                    return
                }
                // The picker dialog is filtered by the type of the latest show call and goes on
                // the back stack, so Back closes it first.
                val newFragment = OnlineStorageFolderFragment.newPickFileDialog(lastFileType)
                val transaction = context.requireActivity().supportFragmentManager.beginTransaction()
                transaction.addToBackStack("pickFileFolderDialogFragment")
                newFragment.show(transaction, "pickFileFolderDialogFragment")
            } catch (e: IllegalStateException) {
                //Activity already stopped or killed, so ignore this.
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; only its back button closes it. A buy
     * button that navigates to BILLING is added only when either build flag resource is true. The
     * activity passed in must not be null.
     */
    fun openDisabledFeaturesDialog(context: Activity?, nav: NavigationViewModel) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setMessage(MailApp.get(R.string.online_storage_only_premium))
        alertDialog.setCancelable(false)
        alertDialog.setNegativeButton(MailApp.get(R.string.buy_premium_dialog_button_back), null)
        val deBuild = context!!.getResources().getBoolean(R.bool.mail_de)
        val acdcBuild = context.getResources().getBoolean(R.bool.acdc)
        if (deBuild || acdcBuild) {
            alertDialog.setPositiveButton(MailApp.get(R.string.buy_premium_dialog_title)) { _: DialogInterface?, _: Int -> nav.navigate(NavigationState.BILLING) }
        }

        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Deletion starts no activity: the fragment's own onActivityResult is called directly with
     * REQUEST_DELETE_ATTACHMENT, RESULT_OK and a null intent, so that handler must accept a null
     * intent for this code.
     */
    private fun deleteAttachment(context: Fragment) {
        context.onActivityResult(REQUEST_DELETE_ATTACHMENT, Activity.RESULT_OK, null)
    }
}
