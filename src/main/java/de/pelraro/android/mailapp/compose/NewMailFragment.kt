/*
 * Builds and sends a mail from a form of To, Cc, Bcc, subject, text and an attachment list. A
 * factory in the companion object packs a mode, the source mail, attachments and optional strings
 * into the arguments, and prefill reads them once to fill the form. The attachments live in
 * NewMailViewModel, which is scoped to the activity, shared with AttachmentComposeAdapter and
 * cleared in goBack. send and saveDraft both turn the form into an OutgoingMail through outgoing()
 * and hand it to the view model. failed() checks the answer before the fragment leaves.
 */
package de.pelraro.android.mailapp.compose

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.ApiController
import de.pelraro.android.mailapp.api.ApiResponse
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.compose.sendMail.ComposeRepository.OutgoingMail
import de.pelraro.android.mailapp.mail.Attachment
import de.pelraro.android.mailapp.mail.EmailNamePair
import de.pelraro.android.mailapp.mail.MailObject
import de.pelraro.android.mailapp.utilities.FileChooseDialog
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * Writes a mail: new, to given receivers, reply / reply all, forward, from a draft or from shared
 * text and files. Sends through NewMailViewModel (mail/send); back asks to keep it as a draft.
 */
class NewMailFragment : MailDeFragment() {

    private lateinit var vm: NewMailViewModel
    private lateinit var adapter: AttachmentComposeAdapter
    private lateinit var to: EditText
    private lateinit var cc: EditText
    private lateinit var bcc: EditText
    private lateinit var subject: EditText
    private lateinit var text: EditText
    /**
     * prefilled keeps a recreated view from refilling the form over the user's edits. initialText
     * is the body as prefilled (signature, quote), so an untouched body counts as empty when
     * leaving.
     */
    private var prefilled = false
    private var initialText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the send button does not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_new_mail, container, false)
        to = view.findViewById(R.id.new_mail_to)
        cc = view.findViewById(R.id.new_mail_cc)
        bcc = view.findViewById(R.id.new_mail_bcc)
        subject = view.findViewById(R.id.new_mail_subject)
        text = view.findViewById(R.id.new_mail_text)
        // Taken from the activity, so the attachment list outlives this fragment's view.
        vm = ViewModelProvider(requireActivity())[NewMailViewModel::class.java]
        adapter = AttachmentComposeAdapter(vm, requireActivity())
        view.findViewById<ListView>(R.id.new_mail_attachments).adapter = adapter
        view.findViewById<View>(R.id.btn_add_attachment).setOnClickListener {
            FileChooseDialog.show(this, getString(R.string.add_attachment), FileChooseDialog.ChooseFileType.ALL_FILES, true, false, false, nav)
        }
        // Fills the form only on the first creation, not after a restore or a view rebuilt from
        // the back stack.
        if (!prefilled && savedInstanceState == null) {
            prefill(requireArguments())
            prefilled = true
        }
        // A file picked from storage is added once. Resetting the value to null stops LiveData
        // from handing the same file again to a later observer.
        mvm.pickStorageFile.observe(viewLifecycleOwner) { file ->
            if (file != null) {
                vm.attachments.add(Attachment.fromStorage(file))
                adapter.notifyDataSetChanged()
                mvm.pickStorageFile.value = null
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        nav.hideAdContainer()
        nav.setTitle(getString(R.string.title_new_mail))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Drops items other screens put into the shared menu, so only the compose actions show.
        menu.clear()
        inflater.inflate(R.menu.mail_new, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_btn_new_mail_send) {
            send()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun prefill(args: Bundle) {
        // The own address, or "" without an account, is left out of reply recipients.
        val own = AccountDetails.getSelectedAccount()?.email ?: ""
        val mail = args.getSerializable(ARG_MAIL) as MailObject?
        val header = mail?.header
        // The body starts as the signature. A reply or forward appends the quote after it, and a
        // draft replaces it with the draft's own text.
        var body = signature()
        when (args.getString(ARG_MODE)) {
            // Reply addresses the sender. Reply-all adds the original To list, without the own
            // address, and puts the original Cc into Cc without the own address and any To
            // address. Example: from a@x, To [me@y, b@x], Cc [B@x, c@x], own me@y gives To "a@x,
            // b@x" and Cc "c@x".
            MODE_REPLY, MODE_REPLY_ALL -> if (mail != null) {
                val all = args.getString(ARG_MODE) == MODE_REPLY_ALL
                val from = JsonHelper.getString(header, "fromEmail")
                val recipients = if (all) listOf(from) + emails(header, "toArray") else listOf(from)
                to.setText(join(recipients, own, emptyList()))
                if (all) cc.setText(join(emails(header, "ccArray"), own, recipients))
                subject.setText(prefixed(REPLY_PREFIX, JsonHelper.getString(header, "subject")))
                // Each line of the plain-text original is quoted with "> ".
                body += "\n\n" + getString(R.string.mail_quote_header, date(header), sender(header)) + "\n" +
                        plain(mail.body).lines().joinToString("\n") { "> $it" }
            }
            MODE_FORWARD -> if (mail != null) {
                subject.setText(prefixed(FORWARD_PREFIX, JsonHelper.getString(header, "subject")))
                body += "\n\n" + getString(R.string.mail_forward_header, sender(header), date(header),
                        JsonHelper.getString(header, "subject"), JsonHelper.getString(header, "to")) + "\n\n" + plain(mail.body)
            }
            // A draft gets its recipients back unfiltered: "" as own address excludes nothing,
            // since empty entries are dropped anyway.
            MODE_DRAFT -> if (mail != null) {
                to.setText(join(emails(header, "toArray"), "", emptyList()))
                cc.setText(join(emails(header, "ccArray"), "", emptyList()))
                bcc.setText(join(emails(header, "bccArray"), "", emptyList()))
                subject.setText(JsonHelper.getString(header, "subject"))
                body = plain(mail.body)
            }
        }
        (args.getSerializable(ARG_RECEIVERS) as ArrayList<*>?)?.let { list ->
            to.setText(join(list.map { (it as EmailNamePair).email }, "", emptyList()))
        }
        // Explicit strings override what the mode or the receiver list put in. ARG_TEXT is put in
        // front of the signature and quote, not in their place.
        args.getString(ARG_TO)?.let { to.setText(it) }
        args.getString(ARG_CC)?.let { cc.setText(it) }
        args.getString(ARG_SUBJECT)?.let { subject.setText(it) }
        args.getString(ARG_TEXT)?.let { body = it + body }
        text.setText(body)
        initialText = body
        // Cleared first because the activity-scoped view model may still hold an earlier mail's
        // attachments.
        vm.attachments.clear()
        (args.getSerializable(ARG_ATTACHMENTS) as ArrayList<*>?)?.forEach { vm.attachments.add(it as Attachment) }
        adapter.notifyDataSetChanged()
    }

    /**
     * Snapshot of the form for sending or saving. Addresses are trimmed, while subject and text go
     * as typed. The attachments are copied into a new list. Folder and uid of the source mail fill
     * the reply slots for a reply and the forward slots for a forward, and stay null otherwise.
     */
    private fun outgoing(): OutgoingMail {
        val args = requireArguments()
        val mail = args.getSerializable(ARG_MAIL) as MailObject?
        val mode = args.getString(ARG_MODE)
        val replied = mail != null && (mode == MODE_REPLY || mode == MODE_REPLY_ALL)
        val forwarded = mail != null && mode == MODE_FORWARD
        return OutgoingMail(
            to.text.toString().trim(), cc.text.toString().trim(), bcc.text.toString().trim(),
            subject.text.toString(), text.text.toString(), ArrayList(vm.attachments),
            if (replied) mail!!.folderName else null, if (replied) mail!!.uId else null,
            if (forwarded) mail!!.folderName else null, if (forwarded) mail!!.uId else null
        )
    }

    /** The draft this mail was opened from, if any. */
    private fun draft(): MailObject? =
        if (requireArguments().getString(ARG_MODE) == MODE_DRAFT) requireArguments().getSerializable(ARG_MAIL) as MailObject? else null

    /**
     * Shows progress until the answer arrives. On success a mail opened from a draft has that
     * draft deleted by its globalUId, then the screen closes.
     */
    private fun send() {
        val progress = MailApp.getInstance().getProgressDialog(activity)
        progress.setMessage(getString(R.string.mail_send_progress))
        progress.show()
        vm.send(outgoing()) { answer ->
            progress.dismiss()
            if (failed(answer)) return@send
            // The sent draft leaves Drafts.
            draft()?.let { ApiController.deleteMail(it.globalUId) {} }
            MailApp.showToast(R.string.mail_send_success)
            goBack()
        }
    }

    /** Shows the server's refusal (or that the request failed); true then. */
    private fun failed(answer: ApiResponse?): Boolean {
        val error = answer?.error
        // Success needs an answer whose error is null or empty. A missing answer, which is a
        // failed request, falls through to the generic send error.
        if (answer != null && error.isNullOrEmpty()) return false
        MailApp.showToast(
            when (error) {
                "empty_recipient" -> R.string.empty_receipent
                "invalid_recipient" -> R.string.mail_invalid_recipient
                else -> R.string.send_error
            }
        )
        return true
    }

    /** Back with a filled form: keep it as a draft, discard it, or stay. */
    fun showSaveAsDraftDialog() {
        // Leaves without asking when every field is blank, the body is blank or still the
        // prefilled text, and there are no attachments. A prefilled "Re:" subject alone is enough
        // to ask.
        if (to.text.isBlank() && cc.text.isBlank() && bcc.text.isBlank() && subject.text.isBlank() &&
            (text.text.isBlank() || text.text.toString() == initialText) && vm.attachments.isEmpty()
        ) {
            goBack()
            return
        }
        // Save keeps the mail as a draft, Discard leaves, and Cancel only closes the dialog.
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.save_as_draft_title)
            .setMessage(R.string.save_as_draft_message)
            .setPositiveButton(R.string.save_draft) { _, _ -> saveDraft() }
            .setNegativeButton(R.string.discard) { _, _ -> goBack() }
            .setNeutralButton(R.string.cancel, null)
            .show()
    }

    private fun saveDraft() {
        // Passes the uid of the draft the mail came from, or null when it did not come from a
        // draft.
        vm.saveAsDraft(outgoing(), draft()?.uId) { answer ->
            if (failed(answer)) return@saveAsDraft
            MailApp.showToast(R.string.draft_saved)
            goBack()
        }
    }

    private fun goBack() {
        // Answers can arrive after the fragment has left its activity; then nothing more is done.
        if (!isAdded) return
        vm.clearCurrentMail()
        nav.showBackIconInToolbar(false)
        nav.back.run()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first permission is checked. On denial nothing happens; on grant the chooser
        // action that asked for it runs again.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) return
        when (requestCode) {
            FileChooseDialog.REQUESTCODE_TAKE_PHOTO -> FileChooseDialog.takePhoto(this, nav)
            FileChooseDialog.REQUESTCODE_OPEN_PHOTO -> FileChooseDialog.openFoto(this, nav)
            FileChooseDialog.REQUESTCODE_OPEN_VIDEO -> FileChooseDialog.openVideo(this, nav)
            FileChooseDialog.REQUESTCODE_TAKE_VIDEO -> FileChooseDialog.takeVideo(this, nav)
            FileChooseDialog.REQUESTCODE_OPEN_FILE -> FileChooseDialog.openFile(this, nav)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or camera adds nothing.
        if (resultCode != Activity.RESULT_OK) return
        // A captured photo is taken from FileChooseDialog.currentPhoto rather than from data.
        if (requestCode == FileChooseDialog.REQUEST_IMAGE_CAPTURE) {
            FileChooseDialog.currentPhoto?.let { vm.attachments.add(Attachment.fromLocalFile(it)) }
        } else if (data != null) {
            // A multiple selection comes as clipData, a single one as data.data.
            val clips = data.clipData
            if (clips != null) {
                for (i in 0 until clips.itemCount) attach(clips.getItemAt(i).uri)?.let { vm.attachments.add(it) }
            } else {
                data.data?.let { uri -> attach(uri)?.let { vm.attachments.add(it) } }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * A file that cannot be copied shows an error toast and is skipped.
     */
    private fun attach(uri: Uri): Attachment? = try {
        Attachment.fromLocalFile(copyToCache(requireContext(), uri))
    } catch (e: Exception) {
        MailApp.showToast(R.string.pick_file_open_error)
        null
    }

    private fun signature(): String {
        // No selected account means no signature.
        val md5 = AccountDetails.getSelectedAccount()?.getMailMd5() ?: return ""
        // The signature is stored under the account's mail MD5 plus SIGNATURE_SUFFIX. A stored one
        // is set off by "-- ", the usual signature separator line.
        val signature = MailApp.getInstance().prefs.getString(md5 + SIGNATURE_SUFFIX, "") ?: ""
        return if (signature.isEmpty()) "" else "\n\n-- \n$signature"
    }

    /**
     * rawInternalDateTS is in seconds, so it is scaled to milliseconds and formatted as a medium
     * date with a short time in the device locale.
     */
    private fun date(header: JsonElement?): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
            .format(Date(JsonHelper.getLong(header, "rawInternalDateTS") * 1000))

    /**
     * Gives "Name <address>", or the bare address when there is no name.
     */
    private fun sender(header: JsonElement?): String {
        val name = JsonHelper.getString(header, "fromName")
        val email = JsonHelper.getString(header, "fromEmail")
        return if (name.isEmpty()) email else "$name <$email>"
    }

    companion object {
        /** Preference key ("<mailMd5>@signature") of the signature settings.SignatureFragment writes. */
        const val SIGNATURE_SUFFIX = "@signature"
        private const val REPLY_PREFIX = "Re: "
        private const val FORWARD_PREFIX = "Fwd: "
        private const val ARG_MODE = "mode"
        private const val ARG_MAIL = "mail"
        private const val ARG_ATTACHMENTS = "attachments"
        private const val ARG_RECEIVERS = "receivers"
        private const val ARG_TO = "to"
        private const val ARG_CC = "cc"
        private const val ARG_SUBJECT = "subject"
        private const val ARG_TEXT = "text"
        private const val MODE_REPLY = "reply"
        private const val MODE_REPLY_ALL = "replyAll"
        private const val MODE_FORWARD = "forward"
        private const val MODE_DRAFT = "draft"

        /** A picked file, copied into the cache (a content uri may not stay readable). */
        fun copyToCache(context: Context, uri: Uri): File {
            val resolver = context.contentResolver
            // The file name is the display name the provider reports, else the uri's last path
            // part, else "attachment". A later file of the same name in the compose folder
            // overwrites the earlier copy.
            var name = uri.lastPathSegment?.substringAfterLast('/') ?: "attachment"
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
            }
            val file = File(File(context.cacheDir, "compose").apply { mkdirs() }, name)
            // A null stream throws here, and attach catches that like any other copy failure.
            resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file
        }

        /**
         * Reads the "email" member of each element of the header's array under key.
         */
        private fun emails(header: JsonElement?, key: String): List<String> =
            JsonHelper.getArray(header, key).map { JsonHelper.getString(it, "email") }

        /** The addresses once each, without the own one and those already given elsewhere. */
        private fun join(emails: List<String>, own: String, elsewhere: List<String>): String {
            // Comparison ignores case and surrounding spaces, and the first spelling of an address
            // is kept. Example: ["A@x", "a@x ", ""] with own "" and nothing elsewhere gives "A@x".
            val seen = HashSet<String>()
            seen.add(own.lowercase())
            elsewhere.forEach { seen.add(it.trim().lowercase()) }
            return emails.map { it.trim() }.filter { it.isNotEmpty() && seen.add(it.lowercase()) }.joinToString(", ")
        }

        /** The subject with the prefix once: "Re: x" stays as it is. */
        private fun prefixed(prefix: String, subject: String): String {
            // The check ignores case and accepts "Fw:" for a forward. "RE: x" stays as it is,
            // while "Aw: x" becomes "Re: Aw: x".
            val bare = prefix.trim().lowercase()
            val s = subject.trim()
            return if (s.lowercase().startsWith(bare) || bare == "fwd:" && s.lowercase().startsWith("fw:")) s else prefix + s
        }

        /**
         * A body holding both '<' and '>' is taken as HTML and turned into trimmed plain text;
         * anything else is returned unchanged.
         */
        private fun plain(body: String?): String {
            if (body == null) return ""
            return if (body.contains('<') && body.contains('>')) Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY).toString().trim() else body
        }

        /**
         * Every factory starts here. mode, mail and attachments may each be null, and the mode
         * selects the prefill branch.
         */
        private fun of(mode: String?, mail: MailObject?, attachments: ArrayList<Attachment>?) = NewMailFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_MODE, mode)
                putSerializable(ARG_MAIL, mail)
                putSerializable(ARG_ATTACHMENTS, attachments)
            }
        }

        /**
         * Adds one string argument, to a new plain fragment by default or to the given one.
         */
        private fun with(key: String, value: String?, fragment: NewMailFragment = of(null, null, null)) =
            fragment.apply { requireArguments().putString(key, value) }

        @JvmStatic
        fun newMail(): NewMailFragment = of(null, null, null)

        /**
         * The receivers' addresses become the To field, without duplicates.
         */
        @JvmStatic
        fun newMailTo(receivers: ArrayList<EmailNamePair>): NewMailFragment =
            of(null, null, null).apply { requireArguments().putSerializable(ARG_RECEIVERS, receivers) }

        @JvmStatic
        fun reply(mail: MailObject?, replyAll: Boolean): NewMailFragment = of(if (replyAll) MODE_REPLY_ALL else MODE_REPLY, mail, null)

        @JvmStatic
        fun forward(mail: MailObject?, attachments: ArrayList<Attachment>): NewMailFragment = of(MODE_FORWARD, mail, attachments)

        @JvmStatic
        fun newMailFromDraft(draft: MailObject?, attachments: ArrayList<Attachment>): NewMailFragment = of(MODE_DRAFT, draft, attachments)

        @JvmStatic
        fun sendAttachments(attachments: ArrayList<Attachment>): NewMailFragment = of(null, null, attachments)

        @JvmStatic
        fun sendText(text: String): NewMailFragment = with(ARG_TEXT, text)

        /** A mailto: address with its query ("subject=..", "body=..", "cc=.."). */
        @JvmStatic
        fun shareMail(to: String, query: Array<String?>): NewMailFragment {
            // Each query part is split at its first '='; the key ignores case and a part without a
            // value gives "". Unknown keys and null parts are skipped. Example:
            // "subject=Hi%20there" sets the subject to "Hi there".
            val fragment = with(ARG_TO, Uri.decode(to))
            for (pair in query) {
                val kv = pair?.split("=", limit = 2) ?: continue
                val value = Uri.decode(kv.getOrElse(1) { "" })
                when (kv[0].lowercase()) {
                    "subject" -> with(ARG_SUBJECT, value, fragment)
                    "body" -> with(ARG_TEXT, value, fragment)
                    "cc" -> with(ARG_CC, value, fragment)
                }
            }
            return fragment
        }

        @JvmStatic
        fun shareFiles(attachments: ArrayList<Attachment>): NewMailFragment = of(null, null, attachments)

        @JvmStatic
        fun shareText(text: String): NewMailFragment = with(ARG_TEXT, text)
    }
}
