package de.pelraro.android.mailapp.compose.sendMail

import de.pelraro.android.mailapp.api.BasicApiResponse

/** Answer of mail/saveasdraft: the draft's new unique id in the Drafts folder. */
class SaveAsDraftResponse : BasicApiResponse() {
    var uniqueId: String? = null
}
