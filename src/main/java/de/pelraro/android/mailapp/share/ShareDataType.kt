package de.pelraro.android.mailapp.share

/**
 * Kinds of shared data that are handled.
 */
enum class ShareDataType {

    /**
     * Each constant pairs a payload kind with its target service.
     */
    SEND_MAIL,
    FILE_MAIL,
    TEXT_MAIL,

    TEXT_SMS,
    FILE_FAX,

    TEXT_FAX,

    FILE_POSTCARD,

    TEXT_POSTCARD,

    FILE_ONLINE_STORAGE
}
