package de.pelraro.android.mailapp.mails.list.model

/**
 * The sender data of a mail header that its avatar is drawn from: trustedSender names the trusted
 * sender's icon ("unknown" when the sender is not a trusted one).
 */
data class MailHeader(
    val trustedSender: String = "unknown",
    val fromEmail: String? = null,
    val initials: String = "",
    val initialsColor: String = "0"
)
