/*
 * Classifies mail text by plain substring search: it counts as encrypted or signed when both
 * matching begin and end markers occur anywhere, in any order, without parsing between them.
 */
package de.pelraro.android.mailapp.pgp

/** Recognises ASCII-armored OpenPGP blocks in a mail text. */
object PGP {
    private const val MESSAGE_BEGIN = "-----BEGIN PGP MESSAGE-----"
    private const val MESSAGE_END = "-----END PGP MESSAGE-----"
    private const val SIGNED_BEGIN = "-----BEGIN PGP SIGNED MESSAGE-----"
    private const val SIGNATURE_END = "-----END PGP SIGNATURE-----"

    @JvmStatic
    fun isEncrypted(text: String): Boolean = text.contains(MESSAGE_BEGIN) && text.contains(MESSAGE_END)

    @JvmStatic
    fun isSigned(text: String): Boolean = text.contains(SIGNED_BEGIN) && text.contains(SIGNATURE_END)
}
