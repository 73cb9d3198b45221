/*
 * Lets the user write a postcard and send it through the activity-scoped NewMailViewModel, which
 * calls ComposeRepository.sendPostcard off the main thread and hands the answer back here.
 * onCreateView wires the fields, fills text or picture from the arguments set by share or
 * shareFile, and shows price and balance. The country comes back by callback from the country
 * screen, and the picture comes from FileChooseDialog through onRequestPermissionsResult and
 * onActivityResult. The fields country and image are the state these paths share with send. After
 * a successful send the account data is read again and the screen is left through goBack.
 */
package de.pelraro.android.mailapp.compose

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.interfaces.Consumer
import de.pelraro.android.mailapp.utilities.FileChooseDialog
import java.io.File
import java.util.Locale

/**
 * Sends a postcard (message/sendpostcard): sender and receiver address, the receiver's country
 * chosen in CountryFragment, a greeting and a picture. The price is paid from the balance.
 */
class NewPostcardFragment : MailDeFragment() {

    private lateinit var vm: NewMailViewModel
    private lateinit var sender: EditText
    private lateinit var receiver: EditText
    private lateinit var text: EditText
    private lateinit var countryButton: Button
    private lateinit var imageName: TextView
    /**
     * Country code from the country screen; null until one is chosen, and then sent as a null
     * part.
     */
    private var country: String? = null
    /**
     * Picked, captured or shared picture; while null no image part is sent.
     */
    private var image: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_new_postcard, container, false)
        // Scoped to the activity, so the same NewMailViewModel instance is shared with the other
        // screens of that activity instead of one per fragment.
        vm = ViewModelProvider(requireActivity())[NewMailViewModel::class.java]
        sender = view.findViewById(R.id.postcard_sender)
        receiver = view.findViewById(R.id.postcard_receiver)
        text = view.findViewById(R.id.postcard_text)
        countryButton = view.findViewById(R.id.postcard_country)
        imageName = view.findViewById(R.id.postcard_image_name)
        countryButton.setOnClickListener {
            // The callback receives the chosen code, and showCountry turns it into its display
            // name.
            nav.gotoCountryFragment { code ->
                country = code
                showCountry()
            }
        }
        view.findViewById<View>(R.id.postcard_image_button).setOnClickListener {
            // Picking or taking a picture ends in onRequestPermissionsResult or onActivityResult
            // below, which set image.
            FileChooseDialog.show(this, getString(R.string.postcard_add_image), FileChooseDialog.ChooseFileType.IMAGE_ONLY, false, true, false, nav)
        }
        // Arguments come only from share and shareFile; newInstance leaves them null, so both
        // lines then do nothing.
        arguments?.getString(ARG_TEXT)?.let { text.setText(it) }
        arguments?.getString(ARG_FILE)?.let { image = File(it) }
        // Called here too so the button shows a country chosen before the view was created again,
        // or the prompt when none is set.
        showCountry()
        imageName.text = image?.name ?: ""
        // Price and balance appear only when the selected account has its me data; otherwise the
        // label keeps its layout text.
        val me = AccountDetails.getSelectedAccount()?.me
        if (me != null) {
            view.findViewById<TextView>(R.id.postcard_price).text =
                getString(R.string.price, money(me.postcard.price)) + "  " + getString(R.string.balance, money(me.balance))
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so title and hidden ad area are set again after
        // another screen changed them.
        nav.hideAdContainer()
        nav.setTitle(getString(R.string.title_new_postcard))
    }

    private fun showCountry() {
        val codes = resources.getStringArray(R.array.postcard_country_codes)
        // indexOf gives -1 for a null or unknown code, which shows the prompt; the names array is
        // read at the same index, so both arrays must keep the same order and length.
        val i = codes.indexOf(country)
        countryButton.text = if (i < 0) getString(R.string.postcard_choose_country)
            else resources.getStringArray(R.array.postcard_country_names)[i]
    }

    /**
     * The amount arrives as a string of thousandths: "2500" gives 2.5 and shows as "2.50" with the
     * locale's decimal separator; a non-numeric string counts as 0 and shows "0.00".
     */
    private fun money(thousandths: String): String =
        String.format(Locale.getDefault(), "%.2f", (thousandths.toLongOrNull() ?: 0) / 1000.0)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so only the postcard menu's items remain, not those added earlier by the
        // activity or another fragment.
        menu.clear()
        inflater.inflate(R.menu.postcard_new, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_btn_new_postcard_send) {
            send()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun send() {
        val progress = MailApp.getInstance().getProgressDialog(activity)
        progress.setMessage(getString(R.string.postcard_send_progress))
        // The dialog stays up until the callback, which NewMailViewModel runs on the main thread
        // once the request has ended.
        progress.show()
        // Only the receiver is trimmed; sender and text go out as typed.
        vm.sendPostcard(sender.text.toString(), receiver.text.toString().trim(), country, text.text.toString(), image) { answer ->
            progress.dismiss()
            val error = answer?.error
            // A null answer or a non-empty error means nothing was sent; known error codes get
            // their own message, anything else, a null answer included, the general send error.
            if (answer == null || !error.isNullOrEmpty()) {
                MailApp.showToast(
                    when (error) {
                        "empty_receiver" -> R.string.postcard_empty_receiver
                        "missing_image" -> R.string.postcard_missing_image
                        "not_enough_money" -> R.string.insufficient_balance
                        else -> R.string.send_error
                    }
                )
                return@sendPostcard
            }
            MailApp.showToast(R.string.postcard_send_success)
            // If the fragment has left its activity or no account is selected, neither the refresh
            // nor goBack happens.
            val activity = activity ?: return@sendPostcard
            val account = AccountDetails.getSelectedAccount() ?: return@sendPostcard
            // The balance changed: account/me is read again.
            updateAccountMe(activity, account, false, Consumer { })
            goBack()
        }
    }

    /** Back key: a filled postcard is only left after asking. */
    fun back() {
        // isBlank treats whitespace-only fields as empty; the chosen country is not checked, so a
        // postcard with only a country is left without asking.
        if (receiver.text.isBlank() && sender.text.isBlank() && text.text.isBlank() && image == null) {
            goBack()
            return
        }
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.discard_postcard_title)
            .setMessage(R.string.discard_postcard_message)
            .setPositiveButton(R.string.yes) { _, _ -> goBack() }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    private fun goBack() {
        // goBack can run from the dialog or the send callback after the fragment was removed; nav
        // is then not touched.
        if (!isAdded) return
        nav.showBackIconInToolbar(false)
        nav.back.run()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array means the request was cancelled; only a granted first permission
        // continues the photo flow that asked for it.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) return
        when (requestCode) {
            FileChooseDialog.REQUESTCODE_TAKE_PHOTO -> FileChooseDialog.takePhoto(this, nav)
            FileChooseDialog.REQUESTCODE_OPEN_PHOTO -> FileChooseDialog.openFoto(this, nav)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // A taken photo is read from FileChooseDialog.currentPhoto; other results carry a uri
        // whose content is copied into the cache first.
        if (requestCode == FileChooseDialog.REQUEST_IMAGE_CAPTURE) {
            image = FileChooseDialog.currentPhoto
        } else {
            val uri = data?.data ?: return
            try {
                image = NewMailFragment.copyToCache(requireContext(), uri)
            } catch (e: Exception) {
                // When copying fails, image keeps its previous value and only a toast is shown.
                MailApp.showToast(R.string.pick_file_open_error)
            }
        }
        // Refreshed for both paths; an empty name means no picture.
        imageName.text = image?.name ?: ""
    }

    companion object {
        private const val ARG_TEXT = "text"
        private const val ARG_FILE = "file"

        @JvmStatic
        fun newInstance(): NewPostcardFragment = NewPostcardFragment()

        /**
         * The share factories each store one argument, which onCreateView reads into the text
         * field or the image file.
         */
        @JvmStatic
        fun share(text: String): NewPostcardFragment =
            NewPostcardFragment().apply { arguments = Bundle().apply { putString(ARG_TEXT, text) } }

        @JvmStatic
        fun shareFile(path: String): NewPostcardFragment =
            NewPostcardFragment().apply { arguments = Bundle().apply { putString(ARG_FILE, path) } }
    }
}
