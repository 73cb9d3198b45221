/*
 * Handles the reply to a folders request by building a cache file from the JSON text and writing
 * it to the folder cache under the mail hash, then running the callback.
 */
package de.pelraro.android.mailapp.navigation

import com.google.gson.JsonElement

import de.pelraro.android.mailapp.api.ApiResultListener
import de.pelraro.android.mailapp.api.MailFolderSerializer
import de.pelraro.android.mailapp.cache.mail.MailFolderCache
import de.pelraro.android.mailapp.interfaces.Action

internal class FoldersResultListener(
    private val mailMd5: String,
    private val callback: Action
) : ApiResultListener {
    override fun onResult(output: JsonElement?) {
        // A null result writes nothing and skips the callback.
        if (output != null) {
            MailFolderCache.write(
                MailFolderSerializer.createCacheFile(output.toString(), mailMd5),
                mailMd5
            )
            callback.run()
        }
    }

    /**
     * Errors are ignored, so the callback only runs after a non-null result.
     */
    override fun onError(e: Throwable) {}
}
