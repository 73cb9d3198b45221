/*
 * Shows one mail as a page of the pager and passes the user's actions to the page's own
 * MailDetailViewModel and to the activity-wide MailListViewModel. onCreateView builds the Binding
 * and gives the view model its callbacks in setActions. bindViews then copies the view model's
 * observables onto the views; every callback it adds is kept in bound and removed in
 * onDestroyView. The activity-wide MailDetailSwipeViewmodel tells every page which uid is current,
 * so only the page on screen refreshes the folder counts and takes a restored move picker's
 * choice. Attachments are fetched one at a time through download and DownloadResultListener, and
 * saved online through finish and SaveOnlineResultListener; afterDownload decides what happens to
 * the fetched files.
 */
package de.pelraro.android.mailapp.maildetails

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.MainActivity
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.events.MailDataChangedEvent
import de.pelraro.android.mailapp.interfaces.Action
import de.pelraro.android.mailapp.interfaces.Consumer
import de.pelraro.android.mailapp.mail.Attachment
import de.pelraro.android.mailapp.mail.MailObject
import de.pelraro.android.mailapp.mailfolder.MailFolderFragment
import de.pelraro.android.mailapp.maillist.MailListViewModel
import de.pelraro.android.mailapp.maillist.setFlagForSelectedMails
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageFolderFragment
import de.pelraro.android.mailapp.utilities.FileChooseDialog
import de.pelraro.android.mailapp.utilities.State
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * One page of MailDetailSwipe: the mail's header (details on demand), its body in a WebView with
 * external or embedded images blocked until allowed, its attachments (open, save to the online
 * storage) and a menu to reply, forward, flag, move or delete it. The logic is MailDetailViewModel's.
 */
class MailDetailFragment : MailDeFragment() {

    /** The views of R.layout.fragment_mail_detail and the view model they show. */
    class Binding(val root: View) {
        /**
         * Assigned in onCreateView right after inflation; nothing inside Binding reads it.
         */
        var vm: MailDetailViewModel? = null
        /**
         * Every view is looked up once, at construction, so each id must exist in the inflated
         * layout; a missing one makes the non-null property fail while the Binding is built.
         */
        val loading: ProgressBar = root.findViewById(R.id.mail_detail_loading)
        val noInternet: View = root.findViewById(R.id.mail_detail_no_internet)
        val header: View = root.findViewById(R.id.mail_detail_header)
        val from: TextView = root.findViewById(R.id.mail_detail_from)
        val recipients: TextView = root.findViewById(R.id.mail_detail_recipients)
        val date: TextView = root.findViewById(R.id.mail_detail_date)
        val subject: TextView = root.findViewById(R.id.mail_detail_subject)
        val details: View = root.findViewById(R.id.mail_detail_details)
        val unseen: CheckBox = root.findViewById(R.id.mail_detail_unseen)
        val to: TextView = root.findViewById(R.id.mail_detail_to)
        val cc: TextView = root.findViewById(R.id.mail_detail_cc)
        val bcc: TextView = root.findViewById(R.id.mail_detail_bcc)
        val pgp: View = root.findViewById(R.id.mail_detail_pgp)
        val pgpEncryptionIcon: ImageView = root.findViewById(R.id.mail_detail_pgp_encryption_icon)
        val pgpEncryption: TextView = root.findViewById(R.id.mail_detail_pgp_encryption)
        val pgpSignatureIcon: ImageView = root.findViewById(R.id.mail_detail_pgp_signature_icon)
        val pgpSignature: TextView = root.findViewById(R.id.mail_detail_pgp_signature)
        val pgpLoading: View = root.findViewById(R.id.mail_detail_pgp_loading)
        val showExternalImages: View = root.findViewById(R.id.mail_detail_show_external_images)
        val showEmbeddedImages: View = root.findViewById(R.id.mail_detail_show_embedded_images)
        val attachmentHandle: View = root.findViewById(R.id.mail_detail_attachments)
        val attachmentPanel: View = root.findViewById(R.id.mail_detail_attachment_panel)
        val attachmentList: RecyclerView = root.findViewById(R.id.mail_detail_attachment_list)
        val saveAs: View = root.findViewById(R.id.mail_detail_save_as)
        val saveOnline: View = root.findViewById(R.id.mail_detail_save_online)
        /**
         * Gets its content either from a URL or from HTML with a base URL, both through the view
         * model's actions, and its network images are switched on or off by
         * blockImagesWhileAButtonShows.
         */
        val body: WebView = root.findViewById(R.id.mail_detail_body)
    }

    /**
     * Created in onCreateView; bind posts onto binding.root, so it has to exist before the first
     * bind call.
     */
    lateinit var binding: Binding
    /**
     * Activity-scoped, so it is the same list view model that the list and MailDetailSwipe use;
     * this page looks mails up, moves and deletes them through it.
     */
    lateinit var listVm: MailListViewModel
    /**
     * Only the latest dialog is tracked: each download or online save replaces it, and the view
     * model's cancel action and onDownloadsComplete dismiss whichever is current.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Fragment-scoped, so each pager page keeps its own mail state.
     */
    private lateinit var vm: MailDetailViewModel
    private lateinit var attachmentAdapter: AttachmentDetailsAdapter
    /** What is done with the downloaded attachments: opened, unless forwarding set otherwise. */
    private var afterDownload: (ArrayList<File>) -> Unit = { files -> files.forEach { open(it) } }
    /**
     * The view model outlives the view, so every callback added by bind is recorded here and
     * onDestroyView can detach it; a callback left attached would keep posting to a view that no
     * longer exists.
     */
    private val bound = mutableListOf<Pair<Observable, Observable.OnPropertyChangedCallback>>()

    /**
     * An argument that is missing gives an empty string, not null; requireArguments throws when
     * the fragment was created without arguments.
     */
    fun getGlobalUid(): String = requireArguments().getString(PARAM_GLOBAL_UID, "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listVm = ViewModelProvider(requireActivity())[MailListViewModel::class.java]
        // Without this call, none of the three menu callbacks below is called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = Binding(inflater.inflate(R.layout.fragment_mail_detail, container, false))
        // The globalUid is set before the adapter, the actions or the observers below touch the
        // view model.
        vm = ViewModelProvider(this)[MailDetailViewModel::class.java]
        vm.globalUid = getGlobalUid()
        binding.vm = vm
        attachmentAdapter = AttachmentDetailsAdapter(requireContext(), vm) { position -> onAttachmentClicked(position) }
        binding.attachmentList.layoutManager = LinearLayoutManager(requireContext())
        binding.attachmentList.adapter = attachmentAdapter
        // bindViews shows each current value at once, so the views show the view model's state
        // before the first layout.
        setActions()
        bindViews()

        // Every page the pager keeps alive observes the same current uid, the neighbours included;
        // the view model gets the uid together with the list view model and compares it with its
        // own.
        val swipeVm = ViewModelProvider(requireActivity())[MailDetailSwipeViewmodel::class.java]
        swipeVm.currentGlobalUid.observe(viewLifecycleOwner) { uid -> vm.onCurrentDisplayedMailChanged(uid, listVm) }
        // A move picker restored after a recreation moves the mail of the page shown, as in move.
        swipeVm.currentGlobalUid.observe(viewLifecycleOwner) { uid ->
            val picker = requireActivity().supportFragmentManager.findFragmentByTag(MOVE_PICKER) as MailFolderFragment?
            val mail = listVm.getMail(uid)
            // Only the page whose uid is current takes over a picker; when no picker is showing,
            // picker is null and nothing is set. The mail is captured now, so a later choice moves
            // this mail.
            if (uid == vm.globalUid && mail != null) picker?.setFolderSelectedListener { folder ->
                listVm.moveSelectedMails(requireActivity(), setOf(mail), folder.globalName)
            }
        }
        // In-flight states change nothing. A success loads the page into the view model. A
        // finished failure hides the spinner and shows the no-internet hint only when the network
        // is actually down.
        vm.getCurrentMail().observe(viewLifecycleOwner) { state: State<MailObject> ->
            if (state.isSuccess) {
                vm.onGetMailSuccess(state.page, CacheUpdater(this))
                // onPrepareOptionsMenu returns early while currentMail is null, so the reply-all
                // item and the flag title are adjusted only after this rebuild.
                requireActivity().invalidateOptionsMenu()
                // Opening the shown page marked it read on the server: the folder pane and drawer
                // take the new counts (the pager's neighbour pages leave them alone).
                if (swipeVm.currentGlobalUid.value == vm.globalUid) {
                    (requireActivity() as? MainActivity)?.mvm?.requestMailFolders(AccountDetails.getSelectedAccount())
                }
            } else if (!state.isInflight) {
                vm.mailLoadingProgressVisible.set(false)
                vm.noInternetHintVisible.set(!MailApp.isNetworkAvailable())
            }
        }
        return binding.root
    }

    private fun setActions() {
        vm.setNotifyAttachmentAdapterAction(Action { attachmentAdapter.notifyDataSetChanged() })
        vm.setOpenAttachmentDrawerAction(Action {
            // VISIBLE becomes GONE, and any other state (GONE or INVISIBLE) becomes VISIBLE.
            binding.attachmentPanel.visibility = if (binding.attachmentPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        })
        // Dismisses whatever dialog is current, download or online save; with no dialog shown it
        // does nothing.
        vm.setCancelProgressDialogAction(Action { progressDialog?.dismiss() })
        vm.setSaveSelectedAttachmentsToOnlineStorageAction(Action { saveToOnlineStorage() })
        vm.setWebViewLoadUrlAction(Consumer { url -> binding.body.loadUrl(url) })
        vm.setWebViewLoadApiUrlAction(Consumer { html ->
            blockImagesWhileAButtonShows()
            // Images are blocked before the HTML loads, so while a show-images button is offered
            // this load does not fetch them; relative references resolve against
            // Constants.API_LOCATION.
            binding.body.loadDataWithBaseURL(Constants.API_LOCATION, html, "text/html", "utf-8", null)
        })
        vm.setShowHeaderFieldAction(Action { showHeaderFields() })
        vm.setShowAdReceiver(Action { binding.recipients.text = vm.currentMail?.getAdDisplayUrl() })
        // Decryption goes through the OpenKeychain app (its openpgp-api is not part of this build);
        // the view model asks for it only when that app is installed, so here it counts as failed.
        vm.setDecryptAction(Consumer { vm.onDecryptionFailedOrCanceled() })
    }

    /**
     * Each visible, text and bind call shows the value now and then follows its changes.
     */
    private fun bindViews() {
        visible(vm.mailLoadingProgressVisible, binding.loading)
        visible(vm.noInternetHintVisible, binding.noInternet)
        visible(vm.mailHeaderVisible, binding.header)
        visible(vm.isFromMailVisible, binding.from)
        visible(vm.showHeaderDetailsButtonVisible, binding.details)
        visible(vm.toVisible, binding.to)
        visible(vm.ccVisible, binding.cc)
        visible(vm.bccVisible, binding.bcc)
        visible(vm.pgpHeaderVisible, binding.pgp)
        visible(vm.pgpLoadingVisible, binding.pgpLoading)
        visible(vm.showExternalImagesButtonVisible, binding.showExternalImages)
        visible(vm.showEmbeddedImagesButtonVisible, binding.showEmbeddedImages)
        visible(vm.attachmentHandleVisible, binding.attachmentHandle)
        visible(vm.attachmentSaveAsButtonVisible, binding.saveAs)
        visible(vm.attachmentOnlineStorageButtonVisible, binding.saveOnline)
        bind(vm.attachmentOnlineStorageButtonEnabled) { binding.saveOnline.isEnabled = it.get() }
        bind(vm.mailUnseenChecked) { binding.unseen.isChecked = it.get() }
        bind(vm.mailUnseenEnabled) { binding.unseen.isEnabled = it.get() }
        text(vm.mailFromEmail, binding.from)
        text(vm.mailDate, binding.date)
        text(vm.mailSubject, binding.subject)
        text(vm.pgpStatusEncryptionText, binding.pgpEncryption)
        text(vm.pgpStatusSignatureText, binding.pgpSignature)
        bind(vm.pgpEncryptionDrawable) { binding.pgpEncryptionIcon.setImageDrawable(it.get()) }
        bind(vm.pgpSignatureDrawable) { binding.pgpSignatureIcon.setImageDrawable(it.get()) }
        // Either button changing re-checks the block, so once both buttons are hidden the WebView
        // is allowed to load network images.
        bind(vm.showExternalImagesButtonVisible) { blockImagesWhileAButtonShows() }
        bind(vm.showEmbeddedImagesButtonVisible) { blockImagesWhileAButtonShows() }

        binding.details.setOnClickListener { vm.onDetailsButtonClicked() }
        // The sender goes into a new or an existing contact.
        binding.from.setOnClickListener {
            // Does nothing until the view model has a header.
            vm.header?.let { nav.addMailFragment(JsonHelper.getString(it, "fromName"), JsonHelper.getString(it, "fromEmail")) }
        }
        binding.showExternalImages.setOnClickListener { vm.onShowExternalImagesClicked() }
        binding.showEmbeddedImages.setOnClickListener { vm.onShowEmbeddedImagesClicked() }
        binding.attachmentHandle.setOnClickListener { vm.onAttachmentButtonClicked() }
        binding.saveAs.setOnClickListener { vm.onAttachmentSaveAsClicked() }
        binding.saveOnline.setOnClickListener { vm.onAttachmentOnlineStorageClicked() }
        // The click has already toggled the box, and checked means unseen, so \Seen gets the
        // opposite of the new state: ticking the box sends \Seen false and marks the mail unread.
        binding.unseen.setOnClickListener { v -> setFlag("\\Seen", !(v as CompoundButton).isChecked, MailDataChangedEvent.Property.SEEN) }
    }

    /** The images stay blocked while the view model offers a button to show them. */
    private fun blockImagesWhileAButtonShows() {
        binding.body.settings.blockNetworkImage =
            vm.showExternalImagesButtonVisible.get() || vm.showEmbeddedImagesButtonVisible.get()
    }

    /**
     * Does nothing until the header is loaded. The recipients line takes the header's plain "to"
     * string, while the detailed lines are built from the arrays; hasCC and hasBCC record whether
     * those arrays are non-empty.
     */
    private fun showHeaderFields() {
        val header = vm.header ?: return
        val to = addresses(header, "toArray")
        binding.recipients.text = getString(R.string.mail_detail_to, JsonHelper.getString(header, "to"))
        binding.to.text = getString(R.string.mail_detail_to, to)
        binding.cc.text = getString(R.string.mail_detail_cc, addresses(header, "ccArray"))
        binding.bcc.text = getString(R.string.mail_detail_bcc, addresses(header, "bccArray"))
        vm.hasCC = JsonHelper.getArray(header, "ccArray").size() > 0
        vm.hasBCC = JsonHelper.getArray(header, "bccArray").size() > 0
    }

    /** "Name <address>, ..." of the header's list. */
    private fun addresses(header: JsonElement, key: String): String =
        JsonHelper.getArray(header, key).joinToString(", ") {
            val name = JsonHelper.getString(it, "name")
            val email = JsonHelper.getString(it, "email")
            // A name "N" with email "e" gives "N <e>"; an empty name gives only "e". The entries
            // are joined with ", ", and an empty array gives "".
            if (name.isEmpty()) email else "$name <$email>"
        }

    private fun visible(observable: ObservableBoolean, view: View) =
        bind(observable) { view.visibility = if (it.get()) View.VISIBLE else View.GONE }

    private fun text(observable: ObservableField<String>, view: TextView) = bind(observable) { view.text = it.get() }

    /** Shows the observable's value now and whenever it changes (on the main thread). */
    private fun <T : Observable> bind(observable: T, show: (T) -> Unit) {
        // The first show runs on the calling thread; later changes are posted to binding.root, so
        // views are only touched on the main thread even when a value is set from another thread.
        show(observable)
        val callback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The posted show reads the observable when it runs, so after several quick
                // changes the latest value is the one shown.
                binding.root.post { show(observable) }
            }
        }
        observable.addOnPropertyChangedCallback(callback)
        bound.add(observable to callback)
    }

    override fun onDestroyView() {
        // Detaches every callback that bindViews added, so the next onCreateView starts from an
        // empty list.
        bound.forEach { (observable, callback) -> observable.removeOnPropertyChangedCallback(callback) }
        bound.clear()
        super.onDestroyView()
    }

    // ---- menu ------------------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mail_detail, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // With no mail loaded, the items stay as the menu resource defines them.
        val mail = vm.currentMail ?: return
        // As in the list's "more" dialog: reply all only with more than one recipient.
        val recipients = JsonHelper.getArray(mail.header, "toArray").size() + JsonHelper.getArray(mail.header, "ccArray").size()
        menu.findItem(R.id.menu_mail_reply_all)?.isVisible = recipients > 1
        menu.findItem(R.id.menu_mail_flag)?.setTitle(if (mail.isFlagged) R.string.unmarkMail else R.string.markMail)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Before a mail is loaded, every item goes to the default handling.
        val mail = vm.currentMail ?: return super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.id.menu_mail_reply -> nav.reply(mail, false)
            R.id.menu_mail_reply_all -> nav.reply(mail, true)
            R.id.menu_mail_forward -> forward(mail)
            R.id.menu_mail_flag -> setFlag("\\Flagged", !mail.isFlagged, MailDataChangedEvent.Property.FLAG)
            R.id.menu_mail_move -> move(mail)
            // The delete goes through the shared list view model as a one-mail selection.
            R.id.menu_mail_delete -> listVm.deleteSelectedMails(setOf(mail))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Offline, only a dialog is shown and nothing changes. Online, the flag is sent, copied onto
     * the list's mail and announced through a MailDataChangedEvent. The checkbox is then set again
     * from mail.isSeen, and the menu is rebuilt so the flag title matches.
     */
    private fun setFlag(flag: String, value: Boolean, property: MailDataChangedEvent.Property) {
        val mail = vm.currentMail ?: return
        if (!MailApp.isNetworkAvailable()) {
            MailApp.showNoConnectionDialog(requireActivity())
            return
        }
        setFlagForSelectedMails(requireActivity(), mutableSetOf(mail), flag, value)
        // The list's MailObject for this uid is updated as well; when the list has no such mail,
        // getMail gives null and the step is skipped.
        listVm.getMail(mail.globalUId)?.setFlag(flag, value)
        EventBus.getDefault().post(MailDataChangedEvent(property))
        vm.mailUnseenChecked.set(!mail.isSeen)
        requireActivity().invalidateOptionsMenu()
    }

    /** As the list does it: with the attachments (downloaded first) or without, as the user chooses. */
    private fun forward(mail: MailObject) {
        val attachmentInfo = JsonHelper.getArray(mail.header, "attachmentInfo")
        // A mail without attachments is forwarded at once, without the dialog.
        if (attachmentInfo.size() == 0) {
            nav.forward(mail, null)
            return
        }
        AlertDialog.Builder(requireActivity())
            .setTitle(MailApp[R.string.forward_mail_with_attachment_dialog_title])
            .setMessage(MailApp[R.string.forward_mail_with_attachment_dialog_text])
            .setPositiveButton(MailApp[R.string.apply]) { _, _ ->
                afterDownload = { files -> nav.forwardMail(mail, ArrayList(files.map { Attachment.fromLocalFile(it) })) }
                // Every entry of attachmentInfo is queued; on completion afterDownload turns the
                // files into Attachments for the forward.
                startDownload(ArrayList(attachmentInfo.toList()))
            }
            .setNegativeButton(MailApp[R.string.dont_apply]) { _, _ -> nav.forward(mail, null) }
            .show()
    }

    private fun move(mail: MailObject) {
        // The picker leaves out Drafts, Sent and the mail's own folder.
        val skip = arrayListOf("Drafts", "Sent", mail.folderName)
        val picker = MailFolderFragment.newDialogInstance({ folder ->
            listVm.moveSelectedMails(requireActivity(), setOf(mail), folder.globalName)
        }, skip, ArrayList(), MailApp[R.string.move_mail])
        // This own tag lets onCreateView find the picker again after a recreation.
        picker.show(requireActivity().supportFragmentManager, MOVE_PICKER)
    }

    // ---- attachments -----------------------------------------------------------------------

    private fun onAttachmentClicked(position: Int) {
        // Resets afterDownload, since an earlier forward may have replaced it.
        afterDownload = { files -> files.forEach { open(it) } }
        startDownload(arrayListOf(vm.attachments.get()!![position]))
    }

    private fun startDownload(queue: ArrayList<JsonElement>) {
        // The dialog cannot be cancelled; it goes away through onDownloadsComplete or the view
        // model's cancel action.
        progressDialog = ProgressDialog(requireContext()).apply {
            setMessage(MailApp[R.string.load_attachments_progress])
            setCancelable(false)
            show()
        }
        // Each run starts with an empty list of downloaded files.
        download(queue, ArrayList())
    }

    /**
     * The local file of an attachment: cacheDir/<cid>/<filename>, as the list names it too; null
     * when the name would lead out of the cache folder (e.g. "../x").
     */
    fun attachmentFile(attachment: JsonElement): File? {
        val file = File(File(requireContext().cacheDir, JsonHelper.getString(attachment, "cid")), JsonHelper.getString(attachment, "filename"))
        // The trailing separator keeps a sibling folder whose name only begins with the cache
        // folder's name from passing the prefix test.
        val base = requireContext().cacheDir.canonicalPath + File.separator
        return if (file.canonicalPath.startsWith(base)) file else null
    }

    /** Downloads the head of queue (DownloadResultListener then goes on with the rest). */
    fun download(queue: ArrayList<JsonElement>, downloaded: ArrayList<File>) {
        // The queue must not be empty; queue[0] throws otherwise.
        val attachment = queue[0]
        val file = attachmentFile(attachment)
        // A rejected attachment is dropped without a file. If it was the last one, completion
        // still runs with the files so far, which can be an empty list.
        if (file == null) {
            queue.removeAt(0)
            if (queue.isEmpty()) {
                progressDialog?.dismiss()
                onDownloadsComplete(downloaded)
            } else {
                download(queue, downloaded)
            }
            return
        }
        // Section, folder and uid are read now, before the token callback, so the request uses the
        // values of this moment.
        val section = JsonHelper.getString(attachment, "section")
        val folder = vm.folder
        val uid = vm.uid
        // The request is only built once refreshTokenIfNeeded hands back the account, so it
        // carries a current access token.
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.getSelectedAccount()!!.email) { account ->
            val call = NetworkHelper.api.downloadAttachment("Bearer " + account.accessToken, folder, uid, section)
            NetworkHelper.enqueueForResponse(call, DownloadResultListener(file.parentFile!!, file, downloaded, queue, this))
        }
    }

    fun onDownloadsComplete(downloaded: ArrayList<File>) {
        // Nothing happens when lifecycleActivity is null; otherwise the rest runs on the UI
        // thread, so this may be called from any thread.
        val activity = lifecycleActivity ?: return
        activity.runOnUiThread {
            progressDialog?.dismiss()
            afterDownload(downloaded)
        }
    }

    /** Hands the file to an app that shows it. */
    private fun open(file: File) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        // The read grant lets the receiving app open the content URI.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.mail_detail_no_app, Toast.LENGTH_SHORT).show()
        }
    }

    /** The checked attachments go to a folder of the online storage, which the user picks. */
    private fun saveToOnlineStorage() {
        val me = AccountDetails.getSelectedAccount()?.me
        // The check only applies when the account's "me" data is known; when it is null the save
        // goes ahead.
        if (me != null && me.disabledFeatures.contains("OnlineStorage")) {
            FileChooseDialog.openDisabledFeaturesDialog(requireActivity(), nav)
            return
        }
        // A copy is taken now, so changes to the checked boxes while the picker is open do not
        // alter what gets saved.
        val positions = ArrayList(vm.checkedPositions)
        OnlineStorageFolderFragment.newDialogInstance({ folder ->
            progressDialog = ProgressDialog(requireContext()).apply {
                setMessage(getString(R.string.mail_detail_saving_online))
                setCancelable(false)
                show()
            }
            finish(positions, folder.globalName)
        }, null, getString(R.string.mail_detail_save_online)).show(requireActivity().supportFragmentManager, OnlineStorageFolderFragment::class.java.name)
    }

    /** Saves the attachment at the head of selectedPositions; SaveOnlineResultListener goes on with the rest. */
    fun finish(selectedPositions: MutableList<Int>, targetFolder: String) {
        // An empty list ends the chain and resets the view model's buttons.
        if (selectedPositions.isEmpty()) {
            vm.resetButtons()
            return
        }
        val attachment = vm.attachments.get()!![selectedPositions[0]]
        val folder = vm.folder
        val uid = vm.uid
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.getSelectedAccount()!!.email) { account ->
            ApiRequest(Constants.MAIL_SAVE_ATTACHMENT_ONLINE_URL, account, account.tokens)
                .addParameter("folder", folder)
                .addParameter("uniqueId", uid)
                .addParameter("section", JsonHelper.getString(attachment, "section"))
                .addParameter("targetFolder", targetFolder)
                .executeRequest(SaveOnlineResultListener(this, selectedPositions, targetFolder))
        }
    }

    companion object {
        /**
         * Argument key; newMailDetailInstance writes it and getGlobalUid reads it.
         */
        private const val PARAM_GLOBAL_UID = "MailDetailFragment_globalUid"
        /** The tag of the move picker: its own, so only a page takes its choice after a recreation. */
        private const val MOVE_PICKER = "MailDetailFragment_movePicker"

        @JvmStatic
        fun newMailDetailInstance(globalUid: String): MailDetailFragment {
            val fragment = MailDetailFragment()
            fragment.arguments = Bundle().apply { putString(PARAM_GLOBAL_UID, globalUid) }
            return fragment
        }
    }
}
