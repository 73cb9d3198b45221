/*
 * Backs the mail detail screen by turning one MailObject into observable fields for data binding.
 * It renders the mail's HTML body through callbacks that the view registers, and it drives the
 * attachment selection mode and the PGP status rows. onCurrentDisplayedMailChanged either posts a
 * mail that is already loaded or asks MailListViewModel to fetch it, and results reach observers
 * through getCurrentMail(). onGetMailSuccess takes a loaded mail and calls setMailView, which
 * fills the header, checks images and starts decryption. Decryption results come back through
 * onMessageDecrypted or onDecryptionFailedOrCanceled.
 */
package de.pelraro.android.mailapp.maildetails

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.cache.mail.MailListCache
import de.pelraro.android.mailapp.events.MailDataChangedEvent
import de.pelraro.android.mailapp.inbox_ad.JsonRequest
import de.pelraro.android.mailapp.interfaces.Action
import de.pelraro.android.mailapp.interfaces.Consumer
import de.pelraro.android.mailapp.mail.MailObject
import de.pelraro.android.mailapp.maillist.MailListViewModel
import de.pelraro.android.mailapp.pgp.PGP
import de.pelraro.android.mailapp.pgp.PGPDecryptionEvent
import de.pelraro.android.mailapp.settings.EmailSettingsFragment
import de.pelraro.android.mailapp.utilities.State
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class MailDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Must be assigned before folder, uid or onCurrentDisplayedMailChanged are used, because
     * reading an unassigned lateinit property throws; the folder segment is Base64-encoded, as the
     * folder getter shows.
     */
    lateinit var globalUid: String               // folder + | + uid
    @JvmField
    var currentMail: MailObject? = null

    /* Visibilities */
    @JvmField
    var noInternetHintVisible = ObservableBoolean(false)
    @JvmField
    var mailHeaderVisible = ObservableBoolean(false)
    @JvmField
    var mailLoadingProgressVisible = ObservableBoolean(false)
    @JvmField
    var showExternalImagesButtonVisible = ObservableBoolean(false)
    @JvmField
    var showEmbeddedImagesButtonVisible = ObservableBoolean(false)
    /**
     * Toggled by onDetailsButtonClicked, and it gates the To, CC and BCC rows.
     */
    @JvmField
    var showHeaderDetails = ObservableBoolean(false)                // control if the details have been shown or not
    @JvmField
    var pgpHeaderVisible = ObservableBoolean(false)
    @JvmField
    var pgpLoadingVisible = ObservableBoolean(false)
    @JvmField
    var mailUnseenChecked = ObservableBoolean(false)
    @JvmField
    var mailUnseenEnabled = ObservableBoolean(true)
    @JvmField
    var showHeaderDetailsButtonVisible = ObservableBoolean(true)
    @JvmField
    var toVisible = ObservableBoolean(false)
    @JvmField
    var ccVisible = ObservableBoolean(false)
    @JvmField
    var bccVisible = ObservableBoolean(false)

    @JvmField
    var mailFromEmail = ObservableField("")
    @JvmField
    var mailDate = ObservableField("")
    @JvmField
    var mailSubject = ObservableField("")
    @JvmField
    var pgpStatusSignatureText = ObservableField("")
    @JvmField
    var pgpSignatureDrawable = ObservableField<Drawable>()
    @JvmField
    var pgpStatusEncryptionText = ObservableField("")
    @JvmField
    var pgpEncryptionDrawable = ObservableField<Drawable>()
    @JvmField
    var attachments = ObservableField(JsonArray())

    @JvmField
    var isFromMailVisible = ObservableBoolean(false)
    @JvmField
    var attachmentHandleVisible = ObservableBoolean(false)
    @JvmField
    var attachmentOnlineStorageButtonEnabled = ObservableBoolean(false)
    @JvmField
    var attachmentRecordsButtonEnabled = ObservableBoolean(false)
    @JvmField
    var attachmentSaveAsButtonVisible = ObservableBoolean(true)
    @JvmField
    var attachmentOnlineStorageButtonVisible = ObservableBoolean(false)
    @JvmField
    var attachmentRecordsButtonVisible = ObservableBoolean(false)
    /**
     * Holds attachment indexes with no duplicates, because setItemChecked only adds a position
     * that is not yet present.
     */
    var checkedAttachmentPositions: MutableList<Int> = ArrayList()
    /**
     * True while the attachment list is not in multi-select mode; setNotSelecting changes it and
     * tells the adapter each time.
     */
    var noAttachmentSelecting = true

    /**
     * Marks that nothing more will be loaded into the web view for this mail, which is the case
     * for ads and for an empty body.
     */
    @JvmField
    var pageFinished = false
    @JvmField
    var isDecryptionSuccessful = false
    /**
     * Set from outside; onDetailsButtonClicked reads these to decide whether the CC and BCC rows
     * may appear.
     */
    var hasBCC = false
    var hasCC = false

    /**
     * The view supplies these callbacks, and every use calls them with !!, so each one must be set
     * before the method that runs it is called or that call throws a NullPointerException.
     */
    private var notifyAttachmentAdapterAction: Action? = null
    private var openAttachmentDrawerAction: Action? = null
    private var cancelProgressDialogAction: Action? = null
    private var saveSelectedAttachmentsToOnlineStorageAction: Action? = null
    private var webViewLoadUrlAction: Consumer<String>? = null
    private var webViewLoadApiUrlAction: Consumer<String>? = null
    private var requestStoragePermissionsAction: Action? = null
    private var showHeaderFieldAction: Action? = null
    private var showAdReceiver: Action? = null
    private var decryptAction: Consumer<String>? = null
    /**
     * Computed once when the view model is built, so changing the preference later has no effect
     * on this instance; both the preference and the installation check must be true.
     */
    private val pgpActivated = MailApp.getInstance().prefs.getBoolean("pgp", false)
            .let { pgpEnabled -> MailApp.checkOpenKeychainInstallation() && pgpEnabled }
    /**
     * The raw slice of body that holds the PGP block, or the whole body when no marker slice is
     * found; onMessageDecrypted replaces exactly this text.
     */
    private var pgpPart = ""
    private var hasEmbeddedImages = false
    private var hasExternalImages = false
    private var fromName = ""
    private var fromEmail = ""

    /**
     * Fed with postValue, which may be called from any thread, both with cached mails and with the
     * result of requestMailObject.
     */
    private val liveMailObject = MutableLiveData<State<MailObject>>()

    fun getCurrentMail(): LiveData<State<MailObject>> {
        return liveMailObject
    }

    /**
     * Starts with the not-encrypted and not-signed status, which stays until a decryption event or
     * failure replaces it.
     */
    init {
        pgpHeaderVisible.set(pgpActivated)
        pgpStatusEncryptionText.set(getApplication<Application>().getString(R.string.pgp_encryption_not_encrypted))
        pgpEncryptionDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_encrypted))
        pgpStatusSignatureText.set(getApplication<Application>().getString(R.string.pgp_signature_not_signed))
        pgpSignatureDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_signed))
    }

    fun getRequestStoragePermissionsAction(): Action? {
        return requestStoragePermissionsAction
    }

    fun setRequestStoragePermissionsAction(requestStoragePermissionsAction: Action?) {
        this.requestStoragePermissionsAction = requestStoragePermissionsAction
    }

    fun getCancelProgressDialogAction(): Action? {
        return cancelProgressDialogAction
    }

    fun setCancelProgressDialogAction(cancelProgressDialogAction: Action?) {
        this.cancelProgressDialogAction = cancelProgressDialogAction
    }

    fun getNotifyAttachmentAdapterAction(): Action? {
        return notifyAttachmentAdapterAction
    }

    fun setNotifyAttachmentAdapterAction(notifyAttachmentAdapterAction: Action?) {
        this.notifyAttachmentAdapterAction = notifyAttachmentAdapterAction
    }

    fun getOpenAttachmentDrawerAction(): Action? {
        return openAttachmentDrawerAction
    }

    fun setOpenAttachmentDrawerAction(openAttachmentDrawerAction: Action?) {
        this.openAttachmentDrawerAction = openAttachmentDrawerAction
    }

    fun getShowHeaderFieldAction(): Action? {
        return showHeaderFieldAction
    }

    fun setShowHeaderFieldAction(showHeaderFieldAction: Action?) {
        this.showHeaderFieldAction = showHeaderFieldAction
    }

    fun getSaveSelectedAttachmentsToOnlineStorageAction(): Action? {
        return saveSelectedAttachmentsToOnlineStorageAction
    }

    fun setSaveSelectedAttachmentsToOnlineStorageAction(saveSelectedAttachmentsToOnlineStorageAction: Action?) {
        this.saveSelectedAttachmentsToOnlineStorageAction = saveSelectedAttachmentsToOnlineStorageAction
    }

    fun getWebViewLoadUrlAction(): Consumer<String>? {
        return webViewLoadUrlAction
    }

    fun setWebViewLoadUrlAction(webViewLoadUrlAction: Consumer<String>?) {
        this.webViewLoadUrlAction = webViewLoadUrlAction
    }

    fun getWebViewLoadApiUrlAction(): Consumer<String>? {
        return webViewLoadApiUrlAction
    }

    fun setWebViewLoadApiUrlAction(webViewLoadApiUrlAction: Consumer<String>?) {
        this.webViewLoadApiUrlAction = webViewLoadApiUrlAction
    }

    fun getShowAdReceiver(): Action? {
        return showAdReceiver
    }

    fun setShowAdReceiver(showAdReceiver: Action?) {
        this.showAdReceiver = showAdReceiver
    }

    fun getDecryptAction(): Consumer<String>? {
        return decryptAction
    }

    fun setDecryptAction(decryptAction: Consumer<String>?) {
        this.decryptAction = decryptAction
    }

    /**
     * resetButtons also needs cancelProgressDialogAction and notifyAttachmentAdapterAction to be
     * set.
     */
    fun onAttachmentButtonClicked() {
        resetButtons()
        openAttachmentDrawerAction!!.run()
    }

    fun onDetailsButtonClicked() {
        // CC and BCC follow the new toggle state but appear only when the mail has those fields;
        // To follows the toggle alone.
        showHeaderDetails.set(!showHeaderDetails.get())
        toVisible.set(showHeaderDetails.get())
        ccVisible.set(showHeaderDetails.get() && hasCC)
        bccVisible.set(showHeaderDetails.get() && hasBCC)
    }

    fun onShowExternalImagesClicked() {
        // The choice is stored per folder and uid, so when this mail is rendered again checkImages
        // sees the external images as allowed.
        MailListCache.setUserClickedOnShowExternalImages(folder, uid)
        setMailView()
        showExternalImagesButtonVisible.set(false)
    }

    fun onShowEmbeddedImagesClicked() {
        MailListCache.setUserClickedOnShowEmbeddedImages(folder, uid)
        setMailView()
        // checkImages shows at most one image button, with external taking precedence, so after
        // embedded images are allowed the external button may now need to appear.
        val autoLoadExternal: Boolean = EmailSettingsFragment.globalAutoLoadExternalImages()
                || MailListCache.getUserClickedOnShowExternalImages(folder, uid)
        showEmbeddedImagesButtonVisible.set(false)
        if (hasExternalImages && !autoLoadExternal) {
            showExternalImagesButtonVisible.set(true)
        }
    }

    fun onAttachmentSaveAsClicked() {
        clearCheckedPositions()
        val attachmentCount: Int = attachments.get()!!.size()
        // With several attachments the list enters selecting mode with nothing checked. A single
        // attachment is checked directly at position 0, so it needs no selecting mode.
        if (attachmentCount > 1) setNotSelecting(false) else setItemChecked(0, true)
        attachmentSaveAsButtonVisible.set(false)
        attachmentOnlineStorageButtonVisible.set(true)
        attachmentRecordsButtonVisible.set(true)
        // Example: with 3 attachments the list was just cleared, so the count is 0 and both
        // buttons start disabled until something is checked. With 1 attachment, position 0 is
        // checked and the buttons are enabled.
        attachmentOnlineStorageButtonEnabled.set(attachmentCount < 2 || checkedPositionsCount > 0)
        attachmentRecordsButtonEnabled.set(attachmentCount < 2 || checkedPositionsCount > 0)
    }

    fun onAttachmentOnlineStorageClicked() {
        if (!checkedPositions.isEmpty()) saveSelectedAttachmentsToOnlineStorageAction!!.run()
    }

    fun onCurrentDisplayedMailChanged(globalUid: String?, vm: MailListViewModel) {
        // Several detail pages can share this call; only the page whose globalUid matches counts
        // as visible, and only it fetches content or marks the mail as seen.
        val isVisible: Boolean = this.globalUid == globalUid
        val mail: MailObject? = vm.getMail(globalUid)
        if (mail != null) {
            showHeaderDetailsButtonVisible.set(!mail.isInboxAd())
            // call url if needed
            if (MailApp.isNetworkAvailable() && isVisible && mail.isInboxAd()) {
                // Fires the ad's tracking URL once the ad becomes the visible page, but only while
                // online.
                JsonRequest.callTrackingUrl(mail.getAdClickUrl())
            }
            // request mail if the full body is not available
            val contentNotLoaded = TextUtils.isEmpty(mail.body) || mail.isInboxAd()
            mailLoadingProgressVisible.set(isVisible && contentNotLoaded && MailApp.isNetworkAvailable())
            if (isVisible && contentNotLoaded) {
                MyLog.e(
                        this.javaClass.simpleName, "globalUid=" + globalUid +
                        " this.globalUid + " + this.globalUid
                )
                mailUnseenChecked.set(false)
                noInternetHintVisible.set(!MailApp.isNetworkAvailable())
                val account = AccountDetails.selectedAccount
                // The fetched state is posted to liveMailObject, and the account must already be
                // selected because it is dereferenced with !!.
                vm.requestMailObject(account!!, globalUid!!) { liveMailObject.postValue(it) }
                mailUnseenEnabled.set(true)
            } else {
                MyLog.e(
                        this.javaClass.simpleName, "not visible globalUid=" + globalUid +
                        " this.globalUid + " + this.globalUid
                )
                // A mail whose content is already loaded is posted whether or not its page is
                // visible, so neighbouring pages can render ahead.
                if (!contentNotLoaded) { // mail content already available
                    liveMailObject.postValue(State.result(globalUid, mail))
                }
                if (isVisible) {
                    // Only the visible page marks an already loaded mail as seen and writes the
                    // flag back to the cache.
                    mail.setFlag("\\Seen", true)
                    vm.updateCacheForMailObject(mail)
                }
            }
        }
    }

    /**
     * The signature row reports that it could not be verified instead of not signed, because
     * verification never took place.
     */
    fun onDecryptionFailedOrCanceled() {
        pgpLoadingVisible.set(false)
        pgpStatusSignatureText.set(getApplication<Application>().getString(R.string.pgp_signature_no_verification))
        pgpSignatureDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_signed))
        pgpStatusEncryptionText.set(getApplication<Application>().getString(R.string.pgp_encryption_failed))
        pgpEncryptionDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_encrypted))
    }

    fun onMessageDecrypted(event: PGPDecryptionEvent) {

        pgpLoadingVisible.set(false)
        isDecryptionSuccessful = true
        if (body != null) {
            // The decrypted bytes are read as UTF-8 by Kotlin's String constructor and
            // HTML-escaped, so plaintext shows as text and not as markup.
            val decryptedText = TextUtils.htmlEncode(String(event.bytes))
            // Works on the raw body because pgpPart was cut from it; when pgpPart is the whole
            // body, the whole body becomes the decrypted text.
            var decryptedBody = body!!.replace(pgpPart, decryptedText)
            // Done after escaping, so the inserted br tags keep the plaintext's line breaks in the
            // web view.
            decryptedBody = decryptedBody.replace("\n".toRegex(), "<br>")
            webViewLoadApiUrlAction!!.accept(
                    "<head>" +
                            "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                            "</head>" +
                            decryptedBody + "</body></html>"
            )
        }
        // encryption status
        when (event.decryptionResult.result) {
            // Result 1 shows encrypted, -1 and 0 show not encrypted, and any other value leaves
            // the encryption row as it was.
            1 -> {
                pgpStatusEncryptionText.set(getApplication<Application>().getString(R.string.pgp_encryption_encrypted))
                pgpEncryptionDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_encrypted))
            }
            -1, 0 -> {
                pgpStatusEncryptionText.set(getApplication<Application>().getString(R.string.pgp_encryption_not_encrypted))
                pgpEncryptionDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_encrypted))
            }
        }

        // signature status
        when (event.signatureResult.result) {
            // Results 1 and 3 both count as a valid signature; 2, 4 and 5 each name their own key
            // problem; -1 means not signed; any other value shows a generic error.
            1, 3 -> {
                pgpStatusSignatureText.set(getApplication<Application>().getString(R.string.pgp_signature_valid))
                pgpSignatureDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_signed))
            }
            2 -> {
                pgpStatusSignatureText.set(getApplication<Application>().getString(R.string.pgp_signature_missing_key))
                pgpSignatureDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_signed))
            }
            4 -> {
                pgpStatusSignatureText.set(getApplication<Application>().getString(R.string.pgp_signature_revoked_key))
                pgpSignatureDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_signed))
            }
            5 -> {
                pgpStatusSignatureText.set(getApplication<Application>().getString(R.string.pgp_signature_expired_key))
                pgpSignatureDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_signed))
            }
            -1 -> {
                pgpStatusSignatureText.set(getApplication<Application>().getString(R.string.pgp_signature_not_signed))
                pgpSignatureDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_signed))
            }
            else -> {
                pgpStatusSignatureText.set(getApplication<Application>().getString(R.string.pgp_signature_error))
                pgpSignatureDrawable.set(ContextCompat.getDrawable(getApplication(), R.drawable.ic_not_signed))
            }
        }
    }

    val folder: String
        get() {
            // Takes the part before the bar and Base64-decodes it with NO_WRAP, so globalUid must
            // follow the form encoded folder, bar, uid.
            val folderId = globalUid.split("|").toTypedArray()[0]
            return String(Base64.decode(folderId.toByteArray(), Base64.NO_WRAP))
        }

    val uid: String
        get() = globalUid.split("|").toTypedArray()[1]

    val header: JsonElement?
        get() = currentMail?.getHeader()

    /**
     * Both getters follow currentMail, so they are null until onGetMailSuccess has stored a mail.
     */
    val body: String?
        get() = currentMail?.nonNullBody

    fun setItemChecked(position: Int, shouldCheck: Boolean) {
        if (shouldCheck) { // add this position to the list of checked positions if not yet present
            if (!checkedAttachmentPositions.contains(position)) checkedAttachmentPositions.add(
                    position
            )
        } else { // remove this position from the list of checked positions
            // Stops after the first match, which is enough because positions are never stored
            // twice.
            for (i in checkedAttachmentPositions.indices) {
                if (checkedAttachmentPositions[i] == position) {
                    checkedAttachmentPositions.removeAt(i)
                    break
                }
            }
        }
    }

    val checkedPositionsCount: Int
        get() = checkedAttachmentPositions.size

    /**
     * Returns the live backing list typed as read-only, so it reflects later changes and is not a
     * snapshot.
     */
    val checkedPositions: List<Int>
        get() = checkedAttachmentPositions

    /**
     * Ads take an early branch and return. Other mails are rendered only when both body and header
     * are present; otherwise the offline hint or the progress bar stays up, waiting for a later
     * call with the full content.
     */
    fun onGetMailSuccess(mailObject: MailObject?, shouldUpdateMailObjectInCache: (MailObject) -> Unit) {
        currentMail = mailObject
        pageFinished = false
        // Evaluated right after currentMail is replaced, so both checks describe the new mail.
        val mailContentEmpty: Boolean = TextUtils.isEmpty(body)
        val headerEmpty: Boolean = header == null || TextUtils.isEmpty(header.toString())
        if (currentMail != null) {
            if (currentMail!!.isInboxAd()) {
                mailLoadingProgressVisible.set(false)
                // load ad
                webViewLoadUrlAction!!.accept(currentMail!!.getAdContentUrl())
                // show date, text and from
                mailDate.set(currentMail!!.getAdPromoText())
                mailSubject.set(currentMail!!.getAdSubject())
                mailFromEmail.set(currentMail!!.getAdSender())
                // show ad details
                showAdReceiver!!.run()
                // show sender
                isFromMailVisible.set(true)
                // Ads are shown from their content URL, so the page counts as finished at once and
                // setMailView is never called for them.
                pageFinished = true
                if (!mailHeaderVisible.get()) mailHeaderVisible.set(true)
                // Viewing an ad marks it as seen, writes that to the cache through the caller's
                // lambda and tells listeners over EventBus.
                currentMail!!.setFlag("\\Seen", true)
                shouldUpdateMailObjectInCache(currentMail!!)
                EventBus.getDefault().post(MailDataChangedEvent(MailDataChangedEvent.Property.SEEN))
                attachmentHandleVisible.set(false)
                return  // and return...
            }
        }
        // mail is loaded
        if (!mailContentEmpty && !headerEmpty) {
            // The header's attachmentInfo array drives the attachment adapter, and the handle
            // appears only when the array has at least one entry.
            val attachmentsJsonArray = JsonHelper.getArray(header, "attachmentInfo")
            attachments.set(attachmentsJsonArray)
            attachmentHandleVisible.set(attachmentsJsonArray.size() > 0)
            // The seen flag is set, cached and broadcast only when it changes, so reopening a read
            // mail posts no event.
            if (!currentMail!!.isSeen) {
                mailUnseenChecked.set(false)
                currentMail!!.setFlag("\\Seen", true)
                shouldUpdateMailObjectInCache(currentMail!!)
                EventBus.getDefault().post(MailDataChangedEvent(MailDataChangedEvent.Property.SEEN))
            }
            mailLoadingProgressVisible.set(false)
            // pageFinished was reset at the start of this call, so this renders the mail unless
            // something set it in between.
            if (!pageFinished) setMailView()
        } else {
            noInternetHintVisible.set(!MailApp.isNetworkAvailable())
            mailLoadingProgressVisible.set(MailApp.isNetworkAvailable())
        }
    }

    /**
     * Fills the header fields, decides the image buttons, loads the body and starts PGP handling.
     * It needs header, body and currentMail from the current mail, and it also runs again when the
     * user allows images.
     */
    private fun setMailView() {
        // Cleared for each render, because onMessageDecrypted sets it only after a new decryption
        // result.
        isDecryptionSuccessful = false
        if (header != null) {
            // fromName and fromEmail are fields, so a header without one of these keys keeps the
            // value from the previously rendered mail.
            if (JsonHelper.has(header, "fromName")) {
                fromName = JsonHelper.getString(header!!, "fromName")
            }
            if (JsonHelper.has(header, "fromEmail")) {
                fromEmail = JsonHelper.getString(header!!, "fromEmail")
            }
            isFromMailVisible.set(!TextUtils.isEmpty(fromEmail) || !TextUtils.isEmpty(fromName))
            // The sender's display name wins; the address is shown only when the name is empty.
            mailFromEmail.set(if (TextUtils.isEmpty(fromName)) fromEmail else fromName)

            showHeaderFieldAction!!.run()
            mailSubject.set(JsonHelper.getString(header!!, "subject"))
            checkImages(body)
            // The unseen checkbox mirrors the flag, so a mail already marked seen in
            // onGetMailSuccess shows unchecked.
            mailUnseenChecked.set(!currentMail!!.isSeen)
            val internalDateTS = JsonHelper.getString(header!!, "rawInternalDateTS")
            val internalDate = Calendar.getInstance()
            // The header gives seconds and Calendar wants milliseconds, so 60 becomes 60000.
            internalDate.setTimeInMillis(internalDateTS.toLong() * 1000)
            // A fixed German locale and pattern give day.month.year - hour:minute, whatever the
            // device language.
            @SuppressLint("SimpleDateFormat") val formatter = SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.GERMAN)
            mailDate.set(formatter.format(internalDate.time))
        }
        if (!TextUtils.isEmpty(body)) {
            // Markers are looked for in entity-decoded text, because an HTML body may hold them
            // encoded; decryption then gets that same decoded form of pgpPart.
            val strippedFromHTMLEntities = Html.fromHtml(body).toString()
            var encrypted: Boolean = PGP.isEncrypted(strippedFromHTMLEntities)
            val signed: Boolean = PGP.isSigned(strippedFromHTMLEntities)

            // Encrypted?
            if (encrypted) {
                val beginMarker = "-----BEGIN PGP MESSAGE-----"
                val endMarker = "-----END PGP MESSAGE-----"
                // The end index adds the length of the closing marker, 25 characters for "-----END
                // PGP MESSAGE-----", so the marker itself is kept. The slice is cut from the raw
                // body, not the entity-stripped text, so onMessageDecrypted can find pgpPart in
                // body and replace it exactly. A raw body that holds the markers only as entities
                // (or not in order) has no such slice, so the whole body is the part.
                val begin = body!!.indexOf(beginMarker)
                val end = body!!.indexOf(endMarker, begin)
                pgpPart = if (begin < 0 || end < 0) body!! else body!!.substring(begin, 25 + end)
            } else if (signed) {
                val beginMarker = "-----BEGIN PGP SIGNED MESSAGE-----"
                val endMarker = "-----END PGP SIGNATURE-----"
                // 27 is the length of "-----END PGP SIGNATURE-----", so the slice runs through the
                // closing marker, signature block included. Markers only as entities: the whole body.
                val begin = body!!.indexOf(beginMarker)
                val end = body!!.indexOf(endMarker, begin)
                pgpPart = if (begin < 0 || end < 0) body!! else body!!.substring(begin, 27 + end)
            }
            // The original body is shown at once with the PGP block still encoded; a successful
            // decryption reloads the page with the block replaced.
            webViewLoadApiUrlAction!!.accept(
                    "<head>" +
                            "<meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" />" +
                            "</head>" +
                            body + "</body></html>"
            )
            // A PGP body is still displayed when PGP is off; only decryption and the loading
            // indicator depend on pgpActivated.
            if ((encrypted || signed) && pgpActivated) {
                pgpLoadingVisible.set(true)
                decryptAction!!.accept(Html.fromHtml(pgpPart).toString())
            }
        } else {
            // An empty body ends loading here, so the progress bar never waits for content that
            // will not come.
            pageFinished = true
            mailLoadingProgressVisible.set(false)
        }
        // Show header
        if (!mailHeaderVisible.get()) mailHeaderVisible.set(true)
    }

    /**
     * The PGP block in decoded text form, the same string that setMailView passes to
     * decryptAction.
     */
    val encryptedBody: String
        get() = Html.fromHtml(pgpPart).toString()

    /**
     * Sets hasEmbeddedImages and hasExternalImages from every img src in the text, then shows at
     * most one image button, external before embedded.
     */
    private fun checkImages(mailText: String?) {
        val srcList = ArrayList<String>()
        val pattern = Pattern
                .compile("(<img\\s[\\s\\S]*?src\\s*?=\\s*?['\"](.*?)['\"][\\s\\S]*?>)+?")
        val matcher = pattern.matcher(mailText)
        while (matcher.find()) {
            val src = matcher.group(2)
            srcList.add(src)
        }
        hasEmbeddedImages = false
        hasExternalImages = false
        for (src in srcList) {

            // internal images come from the own hosts or from the getinlineimage path
            val srcUri: Uri = Uri.parse(src)
            val authority = srcUri.authority
            val path = srcUri.path
            // A URL with a host is embedded only when its host ends with one of the two service
            // domains. A relative URL has no authority, so it is embedded only when its path
            // contains the inline-image path.
            val isEmbedded = if (authority != null) {
                (authority.endsWith(".inbox-service.example")
                        || authority.endsWith("inbox-cdn.example"))
            } else path != null && path.contains("mail/getinlineimage/uniqueId")

            if (isEmbedded) { // internal inline image
                hasEmbeddedImages = true
            } else if (!src.startsWith("data:image")) { // external image that is not a data URI
                hasExternalImages = true
            }
        }
        // Images load without asking when the global setting allows them or when the user already
        // clicked for this folder and uid.
        val autoLoadEmbedded: Boolean = EmailSettingsFragment.globalAutoLoadEmbeddedImages()
                || MailListCache.getUserClickedOnShowEmbeddedImages(folder, uid)
        val autoLoadExternal: Boolean = EmailSettingsFragment.globalAutoLoadExternalImages()
                || MailListCache.getUserClickedOnShowExternalImages(folder, uid)

        // Forced loading hides both buttons; otherwise external images that are not yet allowed
        // take precedence, and the embedded button appears only when there is no external prompt.
        if (currentMail!!.isForceLoadImages) {
            showExternalImagesButtonVisible.set(false)
            showEmbeddedImagesButtonVisible.set(false)
        } else if (hasExternalImages && !autoLoadExternal) {
            showExternalImagesButtonVisible.set(true)
        } else if (hasEmbeddedImages && !autoLoadEmbedded && !currentMail!!.isForceLoadImages) {
            showEmbeddedImagesButtonVisible.set(true)
        }
    }

    /**
     * Returns the drawer to its Save-as state, leaves selecting mode and clears checks; the
     * attachment adapter is notified once by each of the last two calls.
     */
    fun resetButtons() {
        cancelProgressDialogAction!!.run()
        attachmentSaveAsButtonVisible.set(true)
        attachmentOnlineStorageButtonVisible.set(false)
        attachmentRecordsButtonVisible.set(false)
        setNotSelecting(true)
        clearCheckedPositions()
    }

    private fun clearCheckedPositions() {
        checkedAttachmentPositions.clear()
        // Each change to the checked set or the mode notifies the adapter so the list can redraw
        // its check state.
        notifyAttachmentAdapterAction!!.run()
    }

    private fun setNotSelecting(notSelecting: Boolean) {
        noAttachmentSelecting = notSelecting
        notifyAttachmentAdapterAction!!.run()
    }
}
