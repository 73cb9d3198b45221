/*
 * Fetches inbox ads for the selected account as JSON over HTTP and hands the usable ones to the
 * caller as MailObject entries. requestJson decides between clearing ads and asking for new ones:
 * it builds the query with getUrl and parses the array in an OkHttp callback. For each accepted ad
 * it fires the display tracking request through callTrackingUrl. One shared OkHttpClient, built
 * when the object is first used, serves both requests. The last-loaded time in MailListCache is
 * the state that limits how often requests go out.
 */
package de.pelraro.android.mailapp.inbox_ad

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.Account
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.cache.mail.MailListCache
import de.pelraro.android.mailapp.mail.MailObject

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object JsonRequest {

    private lateinit var client: OkHttpClient

    /**
     * Runs once, on first access to the object, so the client exists before any request. Both
     * calls get 30-second read and write timeouts.
     */
    init {
        val builder = OkHttpClient.Builder()
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        client = builder.build()

    }

    fun requestJson(
        uids: ArrayList<String>,
        shouldDeleteAds: () -> Unit,
        shouldInjectInboxAds: (ArrayList<MailObject>) -> Unit
    ) {
        // The account's details must be present. The !! accesses further down throw if the account
        // or its me field is null.
        val account = AccountDetails.getSelectedAccount()

        // new ads are requested at most every 8 hours
        var shouldRequestNewAd = if (
            System.currentTimeMillis() - MailListCache.getInboxAdLastLoaded(account) > TimeUnit.HOURS.toMillis(
                8
            )
        ) {
            // Example: an ad loaded 9 hours ago gives a difference of 32,400,000 ms. That is more
            // than 28,800,000 ms, so a request is made.
            true
        } else {
            false
        }

        // An account that hides ads gets shouldDeleteAds whatever the time since the last load.
        if (!account!!.me!!.isShowInboxAds) {
            shouldDeleteAds()
        } else {
            if (account.me!!.isShowInboxAds && shouldRequestNewAd) {

                val request: Request =
                    Request.Builder().url(getUrl(account)).get()
                        .addHeader("Content-Type", "text/json; Charset=UTF-8")
                        .addHeader("User-Agent", System.getProperty("http.agent"))
                        .build()

                // The callback runs on an OkHttp worker thread, so shouldInjectInboxAds is called
                // off the main thread.
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body?.string()
                        // An error status or a body that is no JSON injects nothing, as below.
                        if (body != null && response.isSuccessful) {
                            val inboxAdList = ArrayList<MailObject>()
                            // A parse failure returns before the last-loaded time is stored, so
                            // the next call asks again.
                            val json: JsonElement = try { JsonParser().parse(body) } catch (e: JsonParseException) { return }
                            val ads: JsonArray
                            if (json.isJsonArray) {
                                ads = json.asJsonArray
                                var i = 0
                                val size = ads.size()
                                // The guard keeps an empty array out of the loop. An empty list is
                                // still injected, and the time is stored.
                                if (i < size) {
                                    do {
                                        val adJson = ads.get(i) as? JsonObject

                                        // Elements that are no objects, and ads missing position,
                                        // sender or tracking, are skipped without notice.
                                        if (adJson != null && adJson.has("position") && adJson.has("sender") && adJson.has(
                                                "tracking"
                                            )
                                        ) {
                                            val mailObject = MailObject
                                                .createMailObjectFromAd(ads.get(i))
                                            // An ad whose uId is already in uids is neither added
                                            // nor tracked again.
                                            if (!uids.contains(mailObject.uId)) {
                                                inboxAdList.add(mailObject)
                                                callTrackingUrl(mailObject.getAdDisplayUrl())
                                            }
                                        }
                                        ++i
                                    } while (i < size)
                                }
                            } else {
                                // JSON that is not an array leaves the stored time unchanged, just
                                // like a failed request.
                                return
                            }
                            shouldInjectInboxAds(inboxAdList)
                            // The time is stored only after injection. Failures, error statuses
                            // and non-array bodies therefore do not delay the next attempt by 8
                            // hours.
                            MailListCache.setInboxAdLastLoaded(account, System.currentTimeMillis())
                        }
                    }

                })

            }
        }
    }

    /**
     * Also callable from Java as a static method on JsonRequest.
     */
    @JvmStatic
    fun callTrackingUrl(url: String){
        val request: Request =
            Request.Builder().url(url).get()
                .addHeader("Content-Type", "text/json; Charset=UTF-8")
                .addHeader("User-Agent", System.getProperty("http.agent"))
                .build()

        // This request is fire-and-forget. Failures are dropped, and a response is only closed to
        // release the connection.
        client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {

            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }

        })
    }

    private fun getUrl(currentAccount: Account?): String {

        // The base address comes from a string resource, and fixed query parameters follow it.
        // Only wi, from randomInt, and prf[mhid], the account's inboxAdUid, change between calls.
        // The account and its me field must be non-null.
        return MailApp.getInstance().getString(R.string.inbox_ad_location) + "?" +
                "wpt=x&" +
                "nw=42&" +
                "lt=portal(mailde)category(mail)section(app_and/inbox)tagid(inline)layoutclass(s)&" +
                "ac=1&" +
                "wi=" + randomInt() +
                "&fvers=0&" +
                "external_uid=&" +
                "uid_stable=0&" +
                "optout=0&" +
                "prf[portal]=mailde&" +
                "prf[category]=mail&" +
                "prf[section]=app_and/inbox&" +
                "prf[tagid]=inline&" +
                "prf[layoutclass]=s&" +
                "prf[deviceclass]=b&" +
                "prf[deviceclient]=browser&" +
                "prf[os]=12&" +
                "prf[fvers]=0&" +
                "prf[sys]=and&" +
                "prf[sysv]=and_22&" +
                "prf[cl]=saf&" +
                "prf[clv]=12&" +
                "prf[vpw]=1614&" +
                "prf[net]=unknown&" +
                "prf[external_uid]=&" +
                "prf[hid]=&" +
                "prf[nguserid]=&" +
                "prf[uids]=0&" +
                "prf[optout]=0&" +
                "prf[r]=1&" +
                "prf[toolbar]=0&" +
                "prf[brandedbrowser]=0&" +
                "prf[vers]=nma2&" +
                "prf[mhid]=" + currentAccount!!.me!!.inboxAdUid +
                "&prf[pos]=1"

    }

    private fun randomInt(): Int {
        // The product of nanoTime and a random factor below 1000 is truncated to its first nine
        // characters. For example, 123456789012 becomes 123456789, which always fits in an Int.
        var uniqueID: String = (System.nanoTime() * (Math.random() * 1000)).toLong().toString()
        uniqueID = uniqueID.substring(0, 9)
        return uniqueID.toInt()
    }

}
