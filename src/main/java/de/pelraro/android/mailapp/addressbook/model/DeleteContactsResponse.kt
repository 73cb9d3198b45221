package de.pelraro.android.mailapp.addressbook.model

import de.pelraro.android.mailapp.api.ApiResponse

/** Answer of addressbook/deletecontacts. */
class DeleteContactsResponse : ApiResponse()
