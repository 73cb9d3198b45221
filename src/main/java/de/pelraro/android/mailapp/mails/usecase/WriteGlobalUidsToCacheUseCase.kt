package de.pelraro.android.mailapp.mails.usecase

import javax.inject.Inject

/** Stores a folder's global mail ids (for the widget). */
class WriteGlobalUidsToCacheUseCase @Inject constructor()
