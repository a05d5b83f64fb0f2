/*
 * KeyDecoder and SecretCipher send every operation to refuse(), so nothing is ever encoded,
 * decoded, encrypted or decrypted. SecretToolkit bundles a cipher, a decoder and a logger with
 * UTF-8 and a test for the plain form.
 */
package sdk.secret.crypto

import app.sdk.holder.SdkLogger
import java.security.InvalidKeyException

// The SDK secret's crypto. Each operation refuses with InvalidKeyException, so no hidden key or
// secret is ever decoded; SecretManager then stores nothing.

private fun refuse(): Nothing = throw InvalidKeyException("the SDK secret's keys are not decoded")

/** The secret's key codec; decoder is the codec a cipher decodes its key text with. */
class KeyDecoder {
    // Returns the same instance, so a KeyDecoder's decoder is always itself.
    val decoder: KeyDecoder get() = this
    fun decode(text: String): ByteArray = refuse()
    fun encode(bytes: ByteArray): String = refuse()
}

class SecretCipher(val keyDecoder: KeyDecoder, val decoder: KeyDecoder) {
    fun decrypt(key: ByteArray, data: ByteArray): ByteArray = refuse()
    fun encrypt(key: ByteArray, data: ByteArray): ByteArray = refuse()
}

/** The plain form's tools: a plain secret is '&'-separated fields. */
class SecretToolkit(val cipher: SecretCipher, val keyDecoder: KeyDecoder, val logger: SdkLogger) {
    val charset = Charsets.UTF_8
    /**
     * Any string containing '&' counts as plain, even "&" alone; a string without one never does.
     */
    fun isPlain(secret: String): Boolean = '&' in secret
}
