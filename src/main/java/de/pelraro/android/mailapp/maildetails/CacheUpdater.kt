/*
 * Function object that hands each received MailObject to the fragment's list view model cache
 * update.
 */
package de.pelraro.android.mailapp.maildetails

import de.pelraro.android.mailapp.mail.MailObject

class CacheUpdater(private val fragment: MailDetailFragment) : (MailObject) -> Unit {
    override fun invoke(item: MailObject) {
        fragment.listVm.updateCacheForMailObject(item)
    }
}
