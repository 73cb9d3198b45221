package de.pelraro.android.mailapp.api

/** Online storage calls of the newer code; the screens in this build use the older requests. */
interface StorageApi
