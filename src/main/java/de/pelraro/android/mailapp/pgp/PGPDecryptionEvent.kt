package de.pelraro.android.mailapp.pgp

/**
 * The outcome of decrypting or verifying a mail through OpenKeychain: the plaintext and the two
 * result codes, as OpenKeychain's OpenPgpDecryptionResult (1 encrypted, 0/-1 not encrypted) and
 * OpenPgpSignatureResult (1/3 valid, 2 missing key, 4 revoked, 5 expired, -1 not signed) give them.
 */
class PGPDecryptionEvent(
    val bytes: ByteArray,
    val decryptionResult: Result,
    val signatureResult: Result
) {
    class Result(val result: Int)
}
