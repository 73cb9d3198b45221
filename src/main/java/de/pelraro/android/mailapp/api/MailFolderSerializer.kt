package de.pelraro.android.mailapp.api

import com.google.gson.JsonParser
import de.pelraro.android.mailapp.mailfolder.FolderObject

/** Turns a mail/getfolders answer into what MailFolderCache stores. */
object MailFolderSerializer {

    /**
     * The folders of the answer `{"folders": [...]}` of the account with this mailMd5, in the
     * server's order; null when the answer holds no folder list (e.g. an error answer), so the
     * cache keeps its folders.
     */
    @JvmStatic
    fun createCacheFile(json: String, mailMd5: String): ArrayList<FolderObject>? {
        val answer = JsonParser.parseString(json)
        if (mailMd5.isEmpty() || !answer.isJsonObject || !answer.asJsonObject.has("folders")) {
            return null
        }
        return JsonHelper.getArray(answer, "folders").mapTo(ArrayList()) { FolderObject(it) }
    }
}
