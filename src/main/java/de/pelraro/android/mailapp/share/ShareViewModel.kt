package de.pelraro.android.mailapp.share

import android.content.Intent
import androidx.lifecycle.ViewModel

/** What the activity was started with: the launcher, or something shared into the app. */
class ShareViewModel : ViewModel() {
    fun isDefaultAppStart(intent: Intent?): Boolean =
        intent == null || intent.action == null || intent.action == Intent.ACTION_MAIN
}
