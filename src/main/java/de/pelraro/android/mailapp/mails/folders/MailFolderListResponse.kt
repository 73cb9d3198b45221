/*
 * Holds the folders of a mail/getfolders answer as raw JSON, left for callers to parse.
 */
package de.pelraro.android.mailapp.mails.folders

import com.google.gson.JsonElement
import de.pelraro.android.mailapp.api.BasicApiResponse

/** Answer of mail/getfolders. */
class MailFolderListResponse : BasicApiResponse() {
    var folders: JsonElement? = null
}
