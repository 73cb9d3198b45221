/*
 * Keeps the mail list for one account and folder as two parts: an ordered list of global UIDs and
 * a map from global UID to MailObject. Both are loaded from MailListCache, updated from server
 * answers and written back. Each change ends in notifyCacheUpdate, which sorts the map's objects
 * by their position in globalUids and posts them to cache. readData runs read and then
 * requestMailList, which replaces the order through setIds, merges headers and flags, fetches
 * missing headers through getHeaders and persists through write. A search replaces both parts with
 * its results, and write stops persisting while searchActive is true.
 */
package de.pelraro.android.mailapp.maillist

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import android.util.Base64

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonElement

import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.api.ApiController
import de.pelraro.android.mailapp.api.ApiRequest
import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.Compressing
import de.pelraro.android.mailapp.api.JsonHelper
import de.pelraro.android.mailapp.api.NetworkHelper
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.cache.mail.MailListCache
import de.pelraro.android.mailapp.inbox_ad.JsonRequest
import de.pelraro.android.mailapp.interfaces.Consumer
import de.pelraro.android.mailapp.mail.MailObject
import de.pelraro.android.mailapp.utilities.State

import java.util.Collections

class MailListViewModel(application: Application) : AndroidViewModel(application) {
    /* Data */
    private val mutableNetworkLoading = MutableLiveData(false)
    /**
     * Set to true when a list or header request starts, and back to false when its answer or error
     * arrives or when no network is available; observers only get the read-only view.
     */
    val networkLoading: LiveData<Boolean> = mutableNetworkLoading
    private val mutableCache = MutableLiveData<List<MailObject>>()
    /**
     * Holds the sorted snapshot that notifyCacheUpdate builds; it changes only through postValue,
     * never by editing the posted list.
     */
    val cache: LiveData<List<MailObject>> = mutableCache

    /**
     * Holds MailObject instances rather than strings, so membership follows MailObject's equals
     * and hashCode.
     */
    var selectedGlobalIds: MutableSet<MailObject> = HashSet()

    /** Enabled state of the edit bar's mark and move buttons (layout fragment_mail_list): marking
     * works on the selection or, with none, on all mails; moving needs a selection. */
    val markButtonEnabled = ObservableBoolean(true)
    /**
     * Starts false and mirrors whether the selection is non-empty, through setMailSelected and
     * clearSelectedMails.
     */
    val moveButtonEnabled = ObservableBoolean(false)


    /* State */
    lateinit var account: Account
    /**
     * write and deleteMails read folder and account, so read must run before them; otherwise the
     * lateinit access throws.
     */
    lateinit var folder: String
    var searchViewExpanded = false
    var globalSearch = false
    lateinit var folderLocalName: String
    lateinit var folderGlobalName: String
    var searchActive = false
    /**
     * Holds only the latest mail list request; getHeaders and requestMailObject build their own
     * local requests.
     */
    var request: ApiRequest? = null
    /**
     * Entries are Base64 of the folder name, a "|" and the server uid; inbox ad entries start with
     * "inl_ad" instead.
     */
    var globalUids = ArrayList<String>() // All existing mail UIDs cached based on folder.
    var refreshDate: String? = null
    var isRefreshing = false
    var mailObjectsByGlobalUid = HashMap<String, MailObject>() // A cache of active mails with a potential header or body.
    /**
     * Set on each submit and reset to empty by exitSearch; searchFinished is false from submit
     * until onSearchSuccess.
     */
    var lastSearch = ""
    var searchFinished = false
    /**
     * True only when a search is active and was submitted with folderFragment set.
     */
    var folderFragmentSearch = false

    /**
     * Drops every selected mail that is not in objects, so mails no longer shown cannot stay
     * selected.
     */
    fun unselectAllMailsExcept(objects: List<MailObject>) {
        selectedGlobalIds.retainAll(objects)
    }

    fun setMailSelected(item: MailObject, selected: Boolean) {
        if (selected) {
            selectedGlobalIds.add(item)
        } else {
            selectedGlobalIds.remove(item)
        }
        moveButtonEnabled.set(selectedGlobalIds.isNotEmpty())
    }

    fun clearSelectedMails() {
        selectedGlobalIds.clear()
        moveButtonEnabled.set(false)
    }

    /**
     * Loads the cached map and order for folder, keyed by the account's mailMd5, then prunes inbox
     * ads so that both parts agree before posting. Regular uids without an object are kept, so
     * requestListWithHeaders can detect them as uncached.
     */
    fun read(account: Account, folder: String) {
        this.account = account
        this.folder = folder
        mailObjectsByGlobalUid =
            MailListCache.getCurrentMailObjectsFromCache(folder, account.mailMd5)
        globalUids = MailListCache.getGlobalUidsFromCache(folder, account.mailMd5)

        // Remove all inbox ads that are not cached.
        val iter = globalUids.iterator()
        while (iter.hasNext()) {
            val globalUid = iter.next()
            // An ad uid without a cached object would have nothing to display, because
            // notifyCacheUpdate only shows map values.
            if (globalUid.startsWith("inl_ad") && !mailObjectsByGlobalUid.containsKey(
                    globalUid
                )
            ) {
                iter.remove()
            }
        }

        // Remove all inbox ads that are not in the list of global uids.
        val adsIter = mailObjectsByGlobalUid.keys.iterator()
        while (adsIter.hasNext()) {
            val globalUid = adsIter.next()
            // An ad object whose uid is missing from globalUids would get index -1 in
            // notifyCacheUpdate and sort to the top of the list.
            if (globalUid.startsWith("inl_ad") && !globalUids.contains(
                    globalUid
                )
            ) {
                adsIter.remove()
            }
        }
        notifyCacheUpdate()
    }

    /**
     * Builds the displayed list from the map's values, not from globalUids, so a uid without an
     * object is simply not shown. postValue can be called from any thread; if several posts arrive
     * before the main thread runs, observers get only the last one.
     */
    private fun notifyCacheUpdate() {
        val objects = ArrayList(mailObjectsByGlobalUid.values)
        // Orders by each object's index in globalUids. A uid that is not listed gets -1 and comes
        // first. Example: with globalUids [a, b] and objects b, a and x, the result is x, a, b.
        objects.sortWith { m1: MailObject?, m2: MailObject? -> Integer.compare(globalUids.indexOf(m1!!.globalUId), globalUids.indexOf(m2!!.globalUId)) }
        mutableCache.postValue(objects)
    }

    /**
     * Changes only the persisted cache of the mail's own folder, not the in-memory map, so the
     * shown list changes only after a later read of that folder.
     */
    fun updateCacheForMailObject(mailObject: MailObject) {
        val folder = mailObject.folderName
        val mailObjectsForFolder =
            MailListCache.getCurrentMailObjectsFromCache(folder, account.mailMd5)
        mailObjectsForFolder[mailObject.globalUId] = mailObject
        MailListCache.writeCurrentMailObjectsToCache(
            folder,
            mailObjectsForFolder,
            account.mailMd5
        )
    }

    /**
     * Persists only outside a search, so search results never overwrite a folder's cache; the list
     * is posted in both cases.
     */
    fun write() {
        if (!searchActive) {
            MailListCache.writeGlobalUidsToCache(folder, globalUids, account.mailMd5)
            MailListCache.writeCurrentMailObjectsToCache(
                folder,
                mailObjectsByGlobalUid,
                account.mailMd5
            )
        }
        notifyCacheUpdate()
    }

    /**
     * Empties memory and posts an empty list; the persisted cache is not touched until a later
     * write.
     */
    fun clear() {
        globalUids.clear()
        mailObjectsByGlobalUid.clear()
        notifyCacheUpdate()
    }

    fun getMail(globalUid: String?): MailObject? {
        return mailObjectsByGlobalUid[globalUid]
    }

    /**
     * Runs after setIds, so objects for mails the server no longer lists are dropped, while ad
     * objects stay because setIds reinserts their uids.
     */
    fun removeDeletedMailObjects() {
        mailObjectsByGlobalUid.keys.retainAll(globalUids)
    }

    /**
     * Null values are skipped. A uid already present is updated in place: only header and body are
     * replaced, and the existing instance with its other fields stays in the map and in any set
     * that holds it.
     */
    fun addNewMailObjects(headers: Map<String, MailObject?>) {
        for (globalUid in headers.keys) {
            val newObject = headers[globalUid] ?: continue
            if (!mailObjectsByGlobalUid.containsKey(globalUid)) {
                mailObjectsByGlobalUid[globalUid] = newObject
            } else {
                val existingObject = mailObjectsByGlobalUid[globalUid]
                existingObject!!.header = newObject.header
                existingObject.body = newObject.body
            }
            if (searchActive && newObject.folderName == folder) {
                if (!mailObjectsByGlobalUid.containsKey(globalUid)) {
                    mailObjectsByGlobalUid[globalUid] = newObject
                } else {
                    val existingObject = mailObjectsByGlobalUid[globalUid]
                    existingObject!!.header = newObject.header
                    existingObject.body = newObject.body
                }
            }
        }
    }

    /**
     * Only mails listed in newFlagUids that are still in the map are touched. For each box, the
     * flag is true exactly when that box's list holds the mail's server uId, not its global uid.
     * Example: with flags {"seen": ["12"]}, the mail with uId 12 gets seen true and the mail with
     * uId 13 gets false. Boxes missing from flags are left as they are; a null list counts as
     * false.
     */
    fun updateFlags(
        newFlagUids: List<String>,
        flags: HashMap<String, List<String>>
    ) {
        for (globalUId in newFlagUids) {
            val mailObject = mailObjectsByGlobalUid[globalUId]
            if (mailObject != null) {
                for (boxKey in flags.keys) {
                    val valueList = flags[boxKey]
                    mailObject.setFlag(
                        boxKey,
                        valueList != null && valueList.contains(mailObject.uId)
                    )
                }
            }
        }
    }

    /**
     * Returns true when headers should come with the list: nothing is cached, or one of the first
     * min(size, LazyLoader.PAGE_SIZE) uids has no object. With three uids and a larger page size,
     * indexes 0 to 2 are checked.
     */
    fun requestListWithHeaders(): Boolean {
        if (globalUids.isEmpty()) return true
        val nRequestedHeaders = Math.min(
            globalUids.size, LazyLoader.PAGE_SIZE
        ) // Find first mail in the leading mails that is not cached.
        // An entry mapped to null counts as missing, just like a missing key.
        for (i in 0 until nRequestedHeaders) if (!(mailObjectsByGlobalUid.containsKey(globalUids[i]) && mailObjectsByGlobalUid[globalUids[i]] != null)) return true
        return false
    }

    /**
     * Replaces the order with the server's ids but keeps each inbox ad next to its old neighbours.
     * Every ad's uid is recorded first, together with the uids before and after it in the old
     * list.
     */
    fun setIds(ids: ArrayList<String>) {
        val adIndexes = ArrayList<AdSnapshot>()
        var i = 0
        for (uid in globalUids) {
            if (uid.startsWith("inl_ad")) {
                var beforeUIds: List<String> = ArrayList()
                var afterUIds: List<String> = ArrayList()
                if (i > 0) {
                    beforeUIds = globalUids.subList(0, i)
                }
                if (i < globalUids.size - 1) {
                    afterUIds = globalUids.subList(i + 1, globalUids.size)
                }
                adIndexes.add(AdSnapshot(uid, i, beforeUIds, afterUIds))
            }
            i++
        }
        // Copies ids, so the ad insertions below do not change the caller's list.
        globalUids = ArrayList(ids)
        for (ad in adIndexes) {
            var added = false
            val uidsBefore = ad.uidsBefore
            val uidsAfter = ad.uidsAfter
            // Reversed so that the nearest earlier uid is tried first.
            Collections.reverse(uidsBefore)
            // Iterate before list and try to find a location for the ad.
            for (beforeUID in uidsBefore) {
                val index = globalUids.indexOf(beforeUID)
                if (index != -1) {
                    globalUids.add(index + 1, ad.uid)
                    added = true
                    break
                }
            }
            if (!added) {
                // With no earlier neighbour left, the ad goes before the nearest later one.
                // Example: old [a, inl_ad1, b] and new [b, c] gives [inl_ad1, b, c].
                for (afterUID in uidsAfter) {
                    val index = globalUids.indexOf(afterUID)
                    if (index != -1) {
                        globalUids.add(index, ad.uid)
                        added = true
                        break
                    }
                }
            }
            if (!added) {
                // With no neighbour left at all, the ad goes to the end.
                globalUids.add(ad.uid)
            }
        }
    }

    /**
     * query must not be null, because the !! throws otherwise. Both parts are emptied and an empty
     * list is posted, so the old contents vanish until onSearchSuccess fills them.
     */
    fun onSearchQueryTextSubmit(query: String?, searchActive: Boolean, folderFragment: Boolean) {
        this.searchActive = searchActive
        folderFragmentSearch = searchActive && folderFragment
        lastSearch = query!!
        searchFinished = false
        globalUids = ArrayList()
        mailObjectsByGlobalUid.clear()
        notifyCacheUpdate()
    }

    /**
     * searchUids is adopted without copying, so the caller and this view model share the same list
     * object afterwards.
     */
    fun onSearchSuccess(searchUids: ArrayList<String>, searchMailObjects: List<MailObject>) {
        searchFinished = true
        globalUids = searchUids
        for (item in searchMailObjects) {
            // Results replace any object already stored under the same uid.
            mailObjectsByGlobalUid[item.globalUId] = item
        }
        // Drop all mails that are not part of the search result.
        val iterator = mailObjectsByGlobalUid.keys.iterator()
        while (iterator.hasNext()) {
            val globalUid = iterator.next()
            if (!globalUids.contains(globalUid)) {
                iterator.remove()
            }
        }
        notifyCacheUpdate()
    }

    /**
     * Only resets the search state; the results stay in memory until a later read loads the folder
     * again. folderFragmentSearch and searchFinished are left unchanged.
     */
    fun exitSearch() {
        searchActive = false
        searchViewExpanded = false
        lastSearch = ""
    }

    /**
     * Does nothing for a null account. Otherwise it shows the cached list first and then asks the
     * server, requesting headers only when the top page is not fully cached.
     */
    fun readData(
        activity: Activity, selectedAccount: Account?, folder: String,
        updateFlags: Boolean
    ) {
        if (selectedAccount != null) {
            read(selectedAccount, folder)
            requestMailList(
                activity, selectedAccount, folder,
                requestListWithHeaders(), updateFlags, null
            )
        }
    }

    /**
     * Without a network, loading is reset and callback is not called. Otherwise the token refresh
     * runs first and the list request is sent from its completion. The answer is handled on the UI
     * thread in this order: new order, pruning, headers, flags, ads, missing headers, write. The
     * callback gets true after a usable answer and false for a null answer or an error.
     */
    fun requestMailList(
        activity: Activity, account: Account, folder: String,
        withHeader: Boolean, updateFlags: Boolean,
        callback: Consumer<Boolean>?
    ) {
        if (!MailApp.isNetworkAvailable()) {
            mutableNetworkLoading.postValue(false)
            return
        }
        // setValue is only allowed on the main thread, so this method must be called from it.
        mutableNetworkLoading.value = true

        //Network Calls should be enqueued after the token request is completed.
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.getSelectedAccount()!!.email) {
            request = ApiRequest(Constants.MAIL_LIST_URL, account, account.tokens)
            request!!.addParameter("folder", folder)
            request!!.addParameter("withHeaders", if (withHeader) "1" else "0")

            // Add flag update ids.
            val uIds = ArrayList<String?>()
            val requestedFlagUpdateGlobalIds = ArrayList<String>()
            // Sends the server uids of all cached non-ad mails and remembers their global ids, so
            // updateFlags later touches exactly the mails that were asked about.
            if (updateFlags) {
                for (mailObject in mailObjectsByGlobalUid.values) {
                    if (!mailObject.isInboxAd) {
                        uIds.add(mailObject.uId)
                        requestedFlagUpdateGlobalIds.add(mailObject.globalUId)
                    }
                }
                val flagUpdateString = Compressing.compressUniqueIds(uIds)
                request!!.addParameter("flagUniqueIds", flagUpdateString)
            }
            request!!.executeRequest(object : ApiResultListener {
                override fun onResult(output: JsonElement?) {
                    activity.runOnUiThread {
                        mutableNetworkLoading.postValue(false)
                        if (output != null) {
                            val listAnswer = output.asJsonObject
                            // An error answer ends handling without write and without calling the
                            // callback.
                            if (listAnswer.has("error")) return@runOnUiThread
                            val tmpGlobalUids = ArrayList<String>()
                            // Without uniqueIds, the order is kept and tmpGlobalUids stays empty,
                            // so the missing-header check below finds nothing.
                            if (listAnswer.has("uniqueIds")) {
                                val uniqueUIDs = output.asJsonObject["uniqueIds"].asJsonArray
                                if (uniqueUIDs != null) {
                                    for (origin in Compressing.decompressUniqueIds(uniqueUIDs)) {
                                        // Builds the global uid from Base64 of the folder's UTF-8
                                        // bytes, a "|" and the server uid; deleteMails and
                                        // requestMailObject split on "|" to get the folder back.
                                        tmpGlobalUids.add(
                                            Base64.encodeToString(
                                                folder.toByteArray(),
                                                Base64.NO_WRAP
                                            ) + "|" + origin
                                        )
                                    }
                                }
                                // The order must be replaced before pruning, so that
                                // removeDeletedMailObjects compares the map against the new ids.
                                setIds(tmpGlobalUids)
                                removeDeletedMailObjects()
                            }
                            if (listAnswer.has("mailheaders") && output.asJsonObject["mailheaders"].isJsonObject) {
                                val newObjects = HashMap<String, MailObject>()
                                for (uidHeaderPair in output.asJsonObject["mailheaders"].asJsonObject.entrySet()) {
                                    val uId = uidHeaderPair.key
                                    val header = uidHeaderPair.value
                                    val globalUId = Base64.encodeToString(
                                        folder.toByteArray(),
                                        Base64.NO_WRAP
                                    ) + "|" + uId
                                    val mailObj = mailObjectsByGlobalUid[globalUId]
                                    // If mail object already exist in cache, only update the header.
                                    if (mailObj != null) {
                                        // Replaced in place; only unknown uids go through
                                        // addNewMailObjects.
                                        mailObj.header = header
                                    } else {
                                        val newMailObject = MailObject(folder, uId, header, null)
                                        newObjects[newMailObject.globalUId] = newMailObject
                                    }
                                }
                                addNewMailObjects(newObjects)
                            }
                            // Maps each box name to its decompressed server uids, which
                            // updateFlags then matches against each mail's uId.
                            val newFlags = HashMap<String, List<String>>()
                            if (updateFlags && listAnswer.has("flags")) {
                                for (boxFlagsPair in output.asJsonObject["flags"].asJsonObject.entrySet()) {
                                    val box = boxFlagsPair.key
                                    val boxFlags =
                                        Compressing.decompressUniqueIds(boxFlagsPair.value.asJsonArray)
                                    newFlags[box] = boxFlags
                                }
                                updateFlags(requestedFlagUpdateGlobalIds, newFlags)
                            }
                            // For the inbox, ads are requested with the fresh uids; the first
                            // callback removes every ad entry and the second inserts the ads it
                            // receives.
                            if (folder == "INBOX") {
                                JsonRequest.requestJson(tmpGlobalUids,
                                    { deleteAds() }
                                ) { objects: ArrayList<MailObject> ->
                                    injectInboxAds(objects)
                                }
                            }
                            val missingHeaderGlobalUIds = ArrayList<String>()
                            val nCachedMails: Int = mailObjectsByGlobalUid.size
                            // The bound is the size of the map, so only that many leading
                            // positions of the new order are checked. Example: with 5 cached
                            // objects and 40 new uids, only indexes 0 to 4 are examined. Ad uids
                            // are skipped because their objects come from the ad request.
                            for (i in 0 until nCachedMails) {
                                if (i < tmpGlobalUids.size && !mailObjectsByGlobalUid.containsKey(
                                        tmpGlobalUids[i]
                                    ) && !tmpGlobalUids[i].startsWith("inl_ad")
                                ) {
                                    missingHeaderGlobalUIds.add(tmpGlobalUids[i])
                                }
                            }
                            if (missingHeaderGlobalUIds.isNotEmpty()) {
                                getHeaders(activity, account, missingHeaderGlobalUIds)
                            }
                            // Persists and posts right away; when getHeaders answers, it writes
                            // again.
                            write()
                            callback?.accept(true)
                        } else {
                            callback?.accept(false)
                        }
                    }
                }

                override fun onError(anError: Throwable) {
                    activity.runOnUiThread {
                        mutableNetworkLoading.postValue(false)
                        callback?.accept(false)
                    }
                }
            })
        }
    }

    /**
     * requestUIds must not be null. The global uids are joined with commas; the answer's
     * mailheaders are keyed by global uid and become objects without a body. Without a network or
     * on an error, only the loading state is reset.
     */
    fun getHeaders(activity: Activity, account: Account?, requestUIds: List<String>?) {
        if (!MailApp.isNetworkAvailable()) {
            mutableNetworkLoading.postValue(false)
            return
        }
        // setValue again, so this method must also be called on the main thread.
        mutableNetworkLoading.value = true
        val requestGUids = TextUtils.join(",", requestUIds!!)
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.getSelectedAccount()!!.email) {
            val request = ApiRequest(Constants.MAIL_GET_HEADERS_URL, account, account?.tokens)
                .addParameter("globalMailIds", requestGUids)
            request.executeRequest(object : ApiResultListener {
                override fun onResult(output: JsonElement?) {
                    activity.runOnUiThread {
                        mutableNetworkLoading.postValue(false)
                        if (output != null && output.isJsonObject) {
                            val headersAnswer = output.asJsonObject
                            if (headersAnswer.has("error")) return@runOnUiThread
                            val requestedGlobalUids = HashSet<String?>()
                            if (headersAnswer.has("mailheaders") && output.asJsonObject["mailheaders"].isJsonObject) {
                                val newObjects = HashMap<String, MailObject>()
                                for (uidHeaderPair in output.asJsonObject["mailheaders"].asJsonObject.entrySet()) {
                                    val globalUId = uidHeaderPair.key
                                    val header = uidHeaderPair.value
                                    requestedGlobalUids.add(globalUId)
                                    newObjects[globalUId] = MailObject(globalUId, header, null)
                                }
                                addNewMailObjects(newObjects)
                                // write runs only when the answer carries a mailheaders object.
                                write()
                            }
                        }
                    }
                }

                override fun onError(anError: Throwable) {
                    activity.runOnUiThread { mutableNetworkLoading.postValue(false) }
                }
            })
        }
    }

    /**
     * Handles only the ad entries in the given set, looking each one up first by uId and then by
     * globalUId. When found, it removes the ad from the list, which writes once per ad, calls its
     * delete tracking URL and takes it out of the given set. Ads that are not found stay in the
     * set.
     */
    fun deleteAds(selectedGlobalIds: MutableSet<MailObject>) {
        val iterator = selectedGlobalIds.iterator()
        while (iterator.hasNext()) {
            val mail = iterator.next()
            if (mail.isInboxAd) {
                val inboxAd = mailObjectsByGlobalUid[mail.uId]
                if (inboxAd != null) {
                    deleteAd(inboxAd)
                    val trackingUrl = inboxAd.adDeleteUrl
                    JsonRequest.callTrackingUrl(trackingUrl)
                    iterator.remove()
                } else {
                    val adByGlobalUid = mailObjectsByGlobalUid[mail.globalUId]
                    if (adByGlobalUid != null) {
                        deleteAd(adByGlobalUid)
                        val trackingUrl = adByGlobalUid.adDeleteUrl
                        JsonRequest.callTrackingUrl(trackingUrl)
                        iterator.remove()
                    }
                }
            }
        }
    }

    /**
     * adPosition counts from 1, so it is used as index adPosition - 1. Example: adPosition 3 with
     * 10 uids goes to index 2; adPosition 10 or more with 10 uids goes to the end. An ad that is
     * already listed keeps its place.
     */
    fun injectInboxAds(objects: List<MailObject>) {
        var dirty = false
        for (mailObject in objects) {
            if (!globalUids.contains(mailObject.globalUId)) {
                if (mailObject.adPosition < globalUids.size) {
                    globalUids.add(mailObject.adPosition - 1, mailObject.globalUId)
                } else {
                    globalUids.add(mailObject.globalUId)
                }
                dirty = true
            }
            // Stored even when already listed, but write and the post happen only when the order
            // changed.
            mailObjectsByGlobalUid[mailObject.globalUId] = mailObject
        }
        if (dirty) {
            write()
        }
    }

    fun emptyTrash(context: Activity?) {
        ApiController.emptyFolder("Trash")
        // Runs right after emptyFolder returns; clear posts an empty list but does not persist
        // anything.
        clear()
    }

    /**
     * The local removal runs directly after ApiController.deleteMails returns, while
     * moveSelectedMails removes mails only in its completion lambda.
     */
    fun deleteSelectedMails(objs: Set<MailObject>) {
        val globalUIds = ArrayList<String>()
        for (mailObject in objs) {
            globalUIds.add(mailObject.globalUId)
        }
        ApiController.deleteMails(globalUIds)
        deleteMails(globalUIds)
    }

    fun moveSelectedMails(
        context: Activity?, objs: Set<MailObject>,
        targetFolder: String?
    ) {
        val globalUIds = ArrayList<String>()
        for (mailObject in objs) {
            globalUIds.add(mailObject.globalUId)
        }
        // context and targetFolder must not be null, because the !! throws otherwise.
        ApiController.moveMail(context!!, globalUIds, targetFolder!!
        ) { deleteMails(globalUIds) }
    }

    /**
     * Does nothing unless an account is selected; a uid that is not present leaves both parts
     * unchanged.
     */
    fun delete(globalId: String?) {
        if (AccountDetails.getSelectedAccount() != null) {
            globalUids.remove(globalId)
            mailObjectsByGlobalUid.remove(globalId)
            write()
        }
    }

    /**
     * Groups the deletions by folder, so that each folder's persisted cache loses its mails even
     * when the mails come from several folders. Uids are always grouped; objects are grouped only
     * when they are held in memory.
     */
    private fun deleteMails(deleteGlobalUids: Collection<String>) {
        val deleteMailObjects = HashMap<String, MutableList<MailObject>>()
        val deleteUids = HashMap<String, MutableList<String>>()
        for (uid in deleteGlobalUids) {
            val mailObject = mailObjectsByGlobalUid[uid]
            val folder: String
            if (mailObject == null) {
                // The folder is the Base64 encoded part before "|" in the global uid.
                folder = String(
                    Base64.decode(
                        uid.split("|")
                            .toTypedArray()[0].toByteArray(), Base64.NO_WRAP
                    )
                )
            } else {
                folder = mailObject.folderName
                if (!deleteMailObjects.containsKey(folder)) deleteMailObjects[folder] = ArrayList()
                deleteMailObjects[folder]!!.add(mailObject)
            }
            if (!deleteUids.containsKey(folder)) deleteUids[folder] = ArrayList()
            deleteUids[folder]!!.add(uid)
        }
        // Memory is cleared first and the cache files next; the final write then persists and
        // posts the current folder's state.
        globalUids.removeAll(deleteGlobalUids)
        mailObjectsByGlobalUid.keys.removeAll(deleteGlobalUids)
        if (AccountDetails.getSelectedAccount() != null) {
            MailListCache.deleteMailObjects(
                deleteMailObjects,
                AccountDetails.getSelectedAccount()!!.mailMd5
            )
            MailListCache.deleteGlobalUIds(
                deleteUids,
                AccountDetails.getSelectedAccount()!!.mailMd5
            )
        }
        write()
    }

    /**
     * Removes every ad entry together with its object, then persists and posts.
     */
    fun deleteAds() {
        val iterator = globalUids.iterator()
        while (iterator.hasNext()) {
            val globalUid = iterator.next()
            if (globalUid.startsWith("inl_ad")) {
                iterator.remove()
                mailObjectsByGlobalUid.remove(globalUid)
            }
        }
        write()
    }

    fun deleteAd(mailObject: MailObject) {
        globalUids.remove(mailObject.globalUId)
        mailObjectsByGlobalUid.remove(mailObject.globalUId)
        write()
    }

    /**
     * Reports through callback: an error without network; an immediate result for ads, which may
     * carry a null object, or for mails that are already loaded; otherwise inflight and then the
     * server's result or error.
     */
    fun requestMailObject(
        account: Account,
        globalUid: String,
        callback: Consumer<State<MailObject>>
    ) {
        if (!MailApp.isNetworkAvailable()) {
            callback.accept(State.error(globalUid, "No Internet Connection"))
            return
        }
        val mailObject = mailObjectsByGlobalUid[globalUid]
        if (globalUid.startsWith("inl_ad") || mailObject != null && mailObject.isLoaded) {
            callback.accept(State.result(globalUid, mailObject))
            return
        }
        callback.accept(State.inflight(globalUid))
        // The uid must contain "|", otherwise index 1 throws. Base64 output has no "|", so the
        // first part is always the whole encoded folder.
        val folderAndUid = globalUid.split("|")
            .toTypedArray()
        val folder = String(
            Base64.decode(
                folderAndUid[0].toByteArray(),
                Base64.NO_WRAP
            )
        )
        val uId = folderAndUid[1]
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.getSelectedAccount()!!.email) {
            val request = ApiRequest(Constants.MAIL_GET_VIEW_URL, account, account.tokens)
                .addParameter("folder", folder)
                .addParameter(
                    "withHeader",
                    if (mailObject != null && mailObject.hasHeader()) "0" else "1"
                )
                .addParameter("uniqueId", uId)
            // Unlike the list and header requests, this listener does not switch to the UI thread
            // before calling back or changing the map.
            request.executeRequest(object : ApiResultListener {
                override fun onResult(output: JsonElement?) {
                    if (output != null) {
                        if (!output.isJsonObject) {
                            callback.accept(State.error(globalUid, "no Json Object"))
                            return
                        }
                        val viewAnswer = output.asJsonObject
                        if (viewAnswer.has("error")) {
                            callback.accept(
                                State.error(
                                    globalUid,
                                    output.asJsonObject["error"].asString
                                )
                            )
                            return
                        }
                        var body = JsonHelper.getString(output, "body")
                        // An empty or missing body is stored as a single line break.
                        if (TextUtils.isEmpty(body)) body = "<br>"
                        val header: JsonElement?
                        header = if (viewAnswer.has("mailheader")) {
                            viewAnswer["mailheader"]
                        } else {
                            mailObject?.header
                        }
                        val mail = MailObject(folder, uId, header, body)
                        val removedExternalResources =
                            JsonHelper.has(output, "removedExternalResources")
                                    && JsonHelper.getBoolean(output, "removedExternalResources")
                        val forceLoadImages =
                            JsonHelper.has(output, "forceLoadImages") && JsonHelper.getInt(
                                output,
                                "forceLoadImages"
                            ) == 1
                        mail.setRemovedExternalResources(removedExternalResources)
                        mail.setForceLoadImages(forceLoadImages)

                        // While searching, keep the mail in the shown search results.
                        if (searchActive) {
                            mailObjectsByGlobalUid[mail.globalUId] = mail
                        }

                        // Outside of a search, update the shown list if the mail belongs to the current folder, otherwise update that folder's cache.
                        if (this@MailListViewModel.folder == folder && !searchActive) {
                            mailObjectsByGlobalUid[mail.globalUId] = mail
                            write()
                        } else {
                            var list: MutableMap<String, MailObject>
                            list = MailListCache.getCurrentMailObjectsFromCache(
                                folder,
                                account.mailMd5
                            )
                            list[mail.globalUId] = mail
                            MailListCache.writeCurrentMailObjectsToCache(
                                folder,
                                list,
                                account.mailMd5
                            )
                        }
                        callback.accept(State.result(globalUid, mail))
                    } else {
                        // Kotlin's toString on a null value yields "null", so the error message is
                        // that text.
                        callback.accept(State.error(globalUid, output.toString()))
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    callback.accept(State.error(globalUid, e.message))
                }
            })
        }
    }

    /**
     * Works only on the persisted INBOX order of every account, not on memory. Ad entries are
     * taken out and put back at the number after "inl_ad" minus one, and the list is written only
     * when ads were found. Example: [a, inl_ad1, b] becomes [a, b] and then [inl_ad1, a, b].
     */
    fun resetInboxAdPositions() {
        for (account in AccountDetails.allAccounts) {
            val inboxAds = ArrayList<String?>()
            val list = MailListCache.getGlobalUidsFromCache("INBOX", account.mailMd5) ?: continue
            val iter = list.iterator()
            while (iter.hasNext()) {
                val globalUid = iter.next()
                if (globalUid != null && globalUid.startsWith("inl_ad")) {
                    inboxAds.add(globalUid)
                    iter.remove()
                }
            }
            for (globalUid in inboxAds) {
                // The text left after the prefix must be an integer, or toInt throws. A position
                // at or past the end appends the ad.
                val position = globalUid!!.replace("inl_ad", "").toInt() - 1
                if (position >= list.size) {
                    list.add(globalUid)
                } else {
                    list.add(position, globalUid)
                }
            }
            if (!inboxAds.isEmpty()) MailListCache.writeGlobalUidsToCache(
                "INBOX",
                list,
                account.mailMd5
            )
        }
    }

    /**
     * Records an ad entry's uid, its old index and the uids before and after it, so that setIds
     * can anchor the ad to its neighbours.
     */
    class AdSnapshot(var uid: String, var index: Int, var uidsBefore: List<String>, var uidsAfter: List<String>)
}
