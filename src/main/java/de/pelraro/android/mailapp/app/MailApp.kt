package de.pelraro.android.mailapp.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MailApp : Hilt_MailApp() {
}
