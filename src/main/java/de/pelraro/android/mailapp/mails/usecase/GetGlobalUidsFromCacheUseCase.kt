package de.pelraro.android.mailapp.mails.usecase

import javax.inject.Inject

/** Reads a folder's cached global mail ids (for the widget). */
class GetGlobalUidsFromCacheUseCase @Inject constructor()
