package de.pelraro.android.mailapp.api

/** Mail list calls of the newer code; the screens in this build use the older requests. */
interface MailListApi
