// Placeholder screen: the swipeable mail detail (pager of MailDetailFragment), pending its area's issue.
package de.pelraro.android.mailapp.maildetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import de.pelraro.android.mailapp.app.MailDeFragment

class MailDetailSwipe : MailDeFragment() {

    /** The pager of the folder's mails; the list turns it to a tapped mail on large screens. */
    lateinit var viewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewPager = ViewPager(requireContext())
        return FrameLayout(requireContext()).apply {
            addView(viewPager)
            addView(TextView(context).apply { text = "Mail detail (placeholder)" })
        }
    }

    companion object {
        private const val PARAM_FOLDER = "MailDetailSwipe_folder"
        private const val PARAM_POSITION = "MailDetailSwipe_position"

        /** The details of the mail at position in the list of folder (global name). */
        @JvmStatic
        fun newInstance(folderGlobalName: String?, position: Int): MailDetailSwipe {
            val fragment = MailDetailSwipe()
            fragment.arguments = Bundle().apply {
                putString(PARAM_FOLDER, folderGlobalName)
                putInt(PARAM_POSITION, position)
            }
            return fragment
        }
    }
}
