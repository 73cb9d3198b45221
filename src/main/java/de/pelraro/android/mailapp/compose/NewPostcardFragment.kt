// Placeholder screen: send a postcard (J19), pending its area's issue.
package de.pelraro.android.mailapp.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.utilities.placeholderView

class NewPostcardFragment : MailDeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        placeholderView(requireContext(), "New postcard")

    /** Back key: leaves the screen. */
    fun back() {
        parentFragmentManager.popBackStack()
    }

    companion object {
        @JvmStatic
        fun newInstance(): NewPostcardFragment = NewPostcardFragment()

        @JvmStatic
        fun share(text: String): NewPostcardFragment = NewPostcardFragment()

        @JvmStatic
        fun shareFile(path: String): NewPostcardFragment = NewPostcardFragment()
    }
}
