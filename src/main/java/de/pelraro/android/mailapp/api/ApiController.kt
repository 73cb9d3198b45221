/*
 * Sends mail actions for the selected account to the server: deleting, moving, searching, emptying
 * a folder and downloading an attachment. Every method except downloadFile first calls
 * NetworkHelper.refreshTokenIfNeeded with the selected account's email, then builds and sends its
 * ApiRequest inside that callback, so AccountDetails.selectedAccount must be non-null at call time
 * or the !! throws. Results come back through ApiResultListener and are passed on through
 * callbacks, Action or LiveData. A global mail id's first "|"-separated part is the Base64 of its
 * folder name, and deleting uses that folder to choose between moving to Trash and deleting.
 */
package de.pelraro.android.mailapp.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.Constants
import de.pelraro.android.mailapp.interfaces.Action
import de.pelraro.android.mailapp.mail.MailObject
import de.pelraro.android.mailapp.maillist.MailSearchResult

import java.io.File
import java.io.IOException
import java.util.regex.Pattern

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ApiController {

    /**
     * Matches a single or double quote, the shortest run of any characters, then the same quote
     * again through the backreference, so "a b" or 'a b' is matched whole, quotes included, while
     * a mixed pair such as "a b' never closes.
     */
    private const val quoteRegex = """(["']).*?\1"""

    @JvmStatic
    fun deleteMails(globalUids: Collection<String>) {
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.selectedAccount!!.email) { _ ->
            val joinedGlobalIds = TextUtils.join(",", globalUids)
            val account = AccountDetails.selectedAccount
            val tokens = account?.tokens

            // check if we have to move to trash or delete immediately
            // (if any mail is outside the Trash/Spam folder, all of them are moved to Trash)
            var someNotInTrash = false
            // Stops at the first id whose folder is neither Trash nor Spam. For ids from Trash,
            // Inbox and Spam, the flag is set at Inbox and the whole batch is moved. Drafts is not
            // exempt here, so a draft in a batch is moved, not deleted.
            for (uid in globalUids) {
                // The split pattern is a character class because a bare | is regex alternation.
                // Element 0 always exists, since split returns at least one part.
                val folderId = String(Base64.decode(uid.split("[|]".toRegex()).toTypedArray()[0].toByteArray(), Base64.NO_WRAP), Charsets.UTF_8)
                if (folderId != "Trash" && folderId != "Spam") {
                    someNotInTrash = true
                    break
                }
            }

            // Both outcomes are ignored, so the caller never learns whether the batch succeeded.
            val listener = object : ApiResultListener {
                override fun onResult(output: JsonElement?) {
                }

                override fun onError(e: Throwable) {
                }
            }
            val apiRequest = if (someNotInTrash) {
                val request = ApiRequest(Constants.MAIL_MOVE_URL, null, tokens)
                request.addParameter("targetFolder", "Trash")
                request
            } else {
                ApiRequest(Constants.MAIL_DELETE_URL, null, tokens)
            }
            // All ids go comma-joined in one request, so the move or delete applies to the batch
            // as a whole.
            apiRequest.addParameter("globalMailIds", joinedGlobalIds)
            apiRequest.executeRequest(listener)
        }
    }

    @JvmStatic
    fun deleteMail(globalUid: String, callback: (Boolean) -> Unit) {
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.selectedAccount!!.email) { _ ->
            try {
                val account = AccountDetails.selectedAccount
                val tokens = account?.tokens
                val globalUidParts = globalUid.split("[|]".toRegex()).toTypedArray()
                val folderId = String(Base64.decode(globalUidParts[0].toByteArray(), Base64.NO_WRAP), Charsets.UTF_8)

                // Unlike deleteMails, Drafts is also deleted outright here. Mail in any other
                // folder is only moved to Trash.
                val apiRequest = if (folderId != "Spam" && folderId != "Trash" && folderId != "Drafts") {
                    // Move mail to trash
                    val request = ApiRequest(Constants.MAIL_MOVE_URL, account, tokens)
                    request.addParameter("targetFolder", "Trash")
                    request
                } else {
                    // mail is in Trash, Spam or Drafts: delete
                    ApiRequest(Constants.MAIL_DELETE_URL, account, tokens)
                }
                apiRequest.addParameter("globalMailIds", globalUid)
                apiRequest.executeRequest(object : ApiResultListener {
                    override fun onResult(output: JsonElement?) {
                        // Both outcomes post the callback to the main looper, with true on a
                        // server result and false on an error.
                        Handler(Looper.getMainLooper()).post { callback(true) }
                    }

                    override fun onError(e: Throwable) {
                        Handler(Looper.getMainLooper()).post { callback(false) }
                    }
                })

            } catch (ex: Exception) {
                // ignored
            }
        }
    }

    @JvmStatic
    fun moveMail(context: Activity, globalUids: Collection<String>?, targetFolder: String, callback: Action) {
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.selectedAccount!!.email) { _ ->
            try {
                val account = AccountDetails.selectedAccount
                val tokens = account?.tokens
                // A null globalUids throws here, and the catch below swallows it, so the callback
                // does not run.
                val joinedGlobalIds = TextUtils.join(",", globalUids!!)
                val apiRequest = ApiRequest(Constants.MAIL_MOVE_URL, account, tokens)
                apiRequest.addParameter("globalMailIds", joinedGlobalIds)
                apiRequest.addParameter("targetFolder", targetFolder)

                apiRequest.executeRequest(object : ApiResultListener {
                    override fun onResult(output: JsonElement?) {
                        context.runOnUiThread { callback.run() }
                    }

                    override fun onError(e: Throwable) {
                        // Unlike the success path, this runs the callback directly on whatever
                        // thread delivers onError, not through runOnUiThread.
                        callback.run()
                    }
                })

            } catch (ex: Exception) {
                // ignored
            }
        }
    }

    @JvmStatic
    fun startSearch(searchText: String, folder: String): LiveData<MailSearchResult> {
        // The LiveData is returned at once, before any network work. Observers first see
        // searchStarted, then exactly one searchComplete or searchError.
        val observable = MutableLiveData<MailSearchResult>()
        observable.postValue(MailSearchResult.searchStarted(searchText))

        val criteriaArray = mutableListOf<String>()
        val quotes = mutableSetOf<String>()
        var query = searchText
        val pattern = Pattern.compile(quoteRegex)
        val matcher = pattern.matcher(searchText)

        while (matcher.find()) {
            // quoteRegex has one capturing group, so count is 1 and the loop adds only group(0),
            // the whole quoted match with its quotes. The set drops repeated phrases.
            val count = matcher.groupCount()
            if (count > 0) {
                var i = 0
                while (i < count) {
                    quotes.add(matcher.group(i++))
                }
            }
        }
        for (item in quotes) {
            // Each quoted phrase is removed from the free text and becomes one criterion, with
            // double quotes stripped but single quotes kept. For foo "bar baz" qux, the phrase
            // gives ["TEXT","bar baz"] and the remaining text is "foo  qux".
            query = query.replace(item, "")
            if (!TextUtils.isEmpty(item)) {
                // JsonPrimitive's string form is a quoted, escaped JSON string, so the item embeds
                // as a valid JSON array element.
                criteriaArray.add(String.format("[\"TEXT\",%s]", JsonPrimitive(item.replace("\"".toRegex(), ""))))
            }
        }
        query = query.trim { it <= ' ' }
        // Splitting on single spaces leaves empty parts where spaces repeat. These are skipped, so
        // "foo  qux" yields only foo and qux, added after all quoted criteria.
        val parts = query.split(" ".toRegex()).toTypedArray()
        for (item in parts) {
            if (!TextUtils.isEmpty(item)) {
                criteriaArray.add(String.format("[\"TEXT\",%s]", JsonPrimitive(item)))
            }
        }

        NetworkHelper.refreshTokenIfNeeded(AccountDetails.selectedAccount!!.email) { _ ->
            val account = AccountDetails.selectedAccount
            val tokens = account?.tokens

            val request = ApiRequest(Constants.MAIL_SEARCH_URL, account, tokens)
            // Criteria are wrapped into one JSON array, for example [["TEXT","bar
            // baz"],["TEXT","foo"],["TEXT","qux"]].
            request.addParameter("criteriaArray", "[${TextUtils.join(",", criteriaArray)}]")
            request.addParameter("folder", folder)
            request.addParameter("withHeaders", "1")
            request.addParameter("sortBy", "date")
            request.addParameter("direction", "desc")

            request.executeRequest(object : ApiResultListener {
                override fun onResult(output: JsonElement?) {
                    if (output == null) {
                        // A missing body is reported as an error with an empty message.
                        observable.postValue(MailSearchResult.searchError(""))
                        return
                    }

                    val mails = mutableListOf<MailObject>()
                    val globalIds = arrayListOf<String>()
                    val globalRawUids = JsonHelper.getArray(output, "globalMailIds")
                    // Every returned id goes into globalIds, but a MailObject is made only when
                    // its header exists and is not "{}". The two lists can therefore differ in
                    // length.
                    if (globalRawUids.size() > 0) {
                        val headers = JsonHelper.getObject(output, "mailheaders")

                        // build mail objects from global uids and mail headers
                        var i = 0
                        val count = globalRawUids.size()
                        while (i < count) {
                            val uid = globalRawUids[i].asString
                            globalIds.add(uid)
                            val header = JsonHelper.getObject(headers, uid)
                            if (header != null && header.toString() != "{}") {
                                mails.add(MailObject(uid, header, null))
                            }
                            ++i
                        }
                    }

                    observable.postValue(MailSearchResult.searchComplete(globalIds, mails))
                }

                override fun onError(e: Throwable) {
                    observable.postValue(MailSearchResult.searchError(""))
                }
            })

        }
        return observable
    }


    @JvmStatic
    fun emptyFolder(folderName: String) {
        NetworkHelper.refreshTokenIfNeeded(AccountDetails.selectedAccount!!.email) { _ ->
            val account = AccountDetails.selectedAccount
            val tokens = account?.tokens
            val apiRequest = ApiRequest(Constants.FOLDER_EMPTY, account, tokens)
            apiRequest.addParameter("folder", folderName)
            // No listener is given, so neither success nor failure reaches the caller.
            apiRequest.executeRequest(null)
        }
    }

    /**
     * Downloads one attachment section of a mail (mail/downloadattachment) into file, creating
     * dir first, and hands its bytes to callback. Called after the token was refreshed.
     */
    @JvmStatic
    fun downloadFile(email: String, uid: String, folder: String, section: String, dir: File, file: File, callback: Callback<ByteArray?>) {
        // The access token comes from the account for the given email, not the selected account.
        val token = "Bearer " + AccountDetails.getAccount(email)?.tokens?.accessToken
        NetworkHelper.api.downloadAttachment(token, folder, uid, section).enqueue(object : Callback<ResponseBody> {
            // The caller only looks at the response, so it is handed this call in its own type.
            @Suppress("UNCHECKED_CAST")
            private fun Call<ResponseBody>.asBytesCall() = this as Call<ByteArray?>

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                // A non-2xx status or a missing body is reported as a failure carrying the status
                // code, and nothing is written to disk.
                if (!response.isSuccessful || body == null) {
                    callback.onFailure(call.asBytesCall(), Throwable("HTTP " + response.code()))
                    return
                }
                try {
                    // The whole body is read into memory before writing. The directory is created
                    // first so the write can succeed, and writeBytes replaces any existing file
                    // content.
                    val bytes = body.bytes()
                    dir.mkdirs()
                    file.writeBytes(bytes)
                    // The caller gets a fresh 200 response wrapping the bytes, not the server's
                    // original response. An IOException from reading or writing is reported
                    // through onFailure instead.
                    callback.onResponse(call.asBytesCall(), Response.success(bytes))
                } catch (e: IOException) {
                    callback.onFailure(call.asBytesCall(), e)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailure(call.asBytesCall(), t)
            }
        })
    }
}
