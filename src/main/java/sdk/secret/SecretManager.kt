/*
 * Turns an encapsulated secret string into an AppInfo configuration and saves it in the
 * ConfigHolder. The input is either an '&'-joined string that toolkit.isPlain accepts, whose parts
 * are decoded and then decrypted with the key in its first part, or ciphertext that a built-in key
 * decrypts into JSON. JSON-derived values are then encrypted again under a new random AES key into
 * the same '&'-joined layout. The settings keep the raw input string, and the parsed AppInfo
 * becomes store.configuration.
 */
package sdk.secret

import app.monitor.storage.ConfigHolder
import app.sdk.model.AppInfo
import com.raltatia.sdk.common.crash.LogLevel
import org.json.JSONObject
import sdk.secret.crypto.SecretCipher
import sdk.secret.crypto.SecretToolkit
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException

class SecretManager(val cipher:SecretCipher, val toolkit:SecretToolkit, val store: ConfigHolder) {


    /**
     * Runs in three steps: parse, protect again, store. The store step runs only if both earlier
     * steps produced a value, so a caught crypto failure leaves the settings unchanged.
     */
    fun parseSecret(encapsulated:String){
        val plainSecret = if (toolkit.isPlain(encapsulated)) {
            try {
                // Expects at least eight '&' parts: the key, then id, name, hmac, code, sentry,
                // api and data. Fewer parts throw IndexOutOfBoundsException, which the catch below
                // rethrows.
                val encoded = encapsulated.split('&')
                val encodedSecret = encoded.first()
                val encodedId = encoded[1]
                val encodedName = encoded[2]
                val encodedHmac = encoded[3]
                val encodedCode =  encoded[4]
                val encodedSentry =encoded[5]
                val encodedApi = encoded[6]
                val encodedData = encoded[7]
                val key = toolkit.keyDecoder.decode(encodedSecret)
                val id = toolkit.keyDecoder.decode(encodedId)
                val name =  toolkit.keyDecoder.decode(encodedName)
                val hmac = toolkit.keyDecoder.decode(encodedHmac)
                val code =  toolkit.keyDecoder.decode(encodedCode)
                val sentry =toolkit.keyDecoder.decode(encodedSentry)
                val api =toolkit.keyDecoder.decode(encodedApi)
                val data =toolkit.keyDecoder.decode(encodedData)
                // The same key from the first part decrypts every field.
                val mid = toolkit.cipher.decrypt(key, id)
                val tk1 = toolkit.cipher.decrypt(key, name)
                val tk2 = toolkit.cipher.decrypt(key, hmac)
                val tk3 = toolkit.cipher.decrypt(key,code)
                val tk4 = toolkit.cipher.decrypt(key,sentry)
                val tk5 = toolkit.cipher.decrypt(key,api)
                val tk6 = toolkit.cipher.decrypt(key,data)
                // The slots match the JSON branch: hmac first, then id, then the decrypted name
                // part in the third slot.
                AppInfo(tk2.toString(Charsets.UTF_8),
                    mid.toString(Charsets.UTF_8),
                    tk1.toString(Charsets.UTF_8),
                    tk3.toString(Charsets.UTF_8),
                    tk4.toString(Charsets.UTF_8),
                    tk5.toString(Charsets.UTF_8),
                    tk6.toString(Charsets.UTF_8))
            } catch (ex:Exception){
                ex.toString()
                // Only the six listed crypto exceptions become a null AppInfo. Any other exception
                // is thrown again.
                when (ex){
                    is NoSuchPaddingException ->null
                    is NoSuchAlgorithmException ->null
                    is InvalidKeyException ->null
                    is BadPaddingException ->null
                    is InvalidAlgorithmParameterException -> null
                    is IllegalBlockSizeException -> null
                    else -> throw ex
                }
            }
        } else {
            val key = cipher.keyDecoder.decoder.decode("j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og==")
            // The key is recovered by XOR-ing the even-indexed bytes with the odd-indexed ones
            val half = key.size / 2
            // The built-in key is stored interleaved: this loop puts the bytes at even and odd
            // positions into two separate arrays.
            val evenBytes = ByteArray(half)
            val oddBytes = ByteArray(half)
            for (i in 0 until half) {
                evenBytes[i] = key[i * 2]
                oddBytes[i] = key[i * 2 + 1]
            }
            val mixed = if (half == 0) ByteArray(0) else ByteArray(half) { i ->
                (evenBytes[i].toInt() xor oddBytes[i % half].toInt()).toByte()
            }
            // The combined bytes are read as UTF-8 text and then decoded again by cipher.decoder,
            // so the recovered secret is itself an encoded string.
            val secret = String(mixed, Charsets.UTF_8)
            // This branch has no catch, so a failure to decrypt or parse throws out of
            // parseSecret.
            val rd = cipher.decrypt(cipher.decoder.decode(secret), cipher.decoder.decode(encapsulated))
            // Needs "client" with hmac, id, secret, code and sentryUrl, and "endpoints" with api
            // and data. If any key is missing, a JSONException is thrown.
            val secretInfo = JSONObject(rd.toString(Charsets.UTF_8))
            val clientObj = secretInfo.getJSONObject("client")
            val endpointObj = secretInfo.getJSONObject("endpoints")

            val hmac = clientObj.getString("hmac")
            val id = clientObj.getString("id")
            val secret2 = clientObj.getString("secret")
            val code = clientObj.getString("code")
            val sentryUrl = clientObj.getString("sentryUrl")
            val api = endpointObj.getString("api")
            val data = endpointObj.getString("data")

            AppInfo(hmac, id, secret2, code, sentryUrl, api, data)
        }

        // Input that is already plain is kept as it is. Only secrets that came from JSON are
        // encrypted again.
        val protectedSecret = if (toolkit.isPlain(encapsulated)) {
            encapsulated
        } else if (plainSecret != null){
            try {
                val srand = SecureRandom()
                // Each call makes a new 256-bit key, so two calls on the same input give different
                // strings.
                val key = KeyGenerator.getInstance("AES").apply { this.init(256, srand) }.generateKey()

                // The local names do not match their contents. After the key, the output order is
                // id, secret, hmac, code, sentryUrl, apiEndpoint, dataEndpoint. That is the order
                // in which the parse branch reads its id, name and hmac parts, so the string
                // round-trips.
                val hmac = toolkit.cipher.encrypt(key.encoded, plainSecret.id.toByteArray(toolkit.charset))
                val id = toolkit.cipher.encrypt(key.encoded, plainSecret.secret.toByteArray(toolkit.charset))
                val secret = toolkit.cipher.encrypt(key.encoded, plainSecret.hmac.toByteArray(toolkit.charset))
                val code = toolkit.cipher.encrypt(key.encoded, plainSecret.code.toByteArray(toolkit.charset))
                val sentry = toolkit.cipher.encrypt(key.encoded, plainSecret.sentryUrl.toByteArray(toolkit.charset))
                val api = toolkit.cipher.encrypt(key.encoded, plainSecret.apiEndpoint.toByteArray(toolkit.charset))
                val data = toolkit.cipher.encrypt(key.encoded, plainSecret.dataEndpoint.toByteArray(toolkit.charset))

                val handledKey = toolkit.keyDecoder.encode(key.encoded)
                val tk2 = toolkit.keyDecoder.encode(hmac)
                val mid = toolkit.keyDecoder.encode(id)
                val tk1 = toolkit.keyDecoder.encode(secret)
                val tk3 = toolkit.keyDecoder.encode(code)
                val tk4 = toolkit.keyDecoder.encode(sentry)
                val tk5 = toolkit.keyDecoder.encode(api)
                val tk6 = toolkit.keyDecoder.encode(data)
                // Puts eight '&'-joined parts, the encoded key first, in the layout the first
                // branch splits.
                String.format(Locale.getDefault(),"%s&%s&%s&%s&%s&%s&%s&%s", handledKey, tk2, mid,
                    tk1,tk3,tk4,tk5,tk6)
            }catch (ex:Exception){
                // Unlike the parse branch, this one logs the failure before mapping it to null.
                toolkit.logger.log(LogLevel.IMPORTANT,"Error encrypting secret : $ex")
                when (ex){
                    is NoSuchPaddingException ->null
                    is NoSuchAlgorithmException ->null
                    is InvalidKeyException ->null
                    is BadPaddingException ->null
                    is IllegalBlockSizeException ->null
                    else -> throw ex
                }
            }
        } else null

        if (protectedSecret != null && plainSecret != null){
            // Writes "sdk_secret" only when it differs from the input. The null default means the
            // first run always writes it.
            val secret = store.settings.getString("sdk_secret", null)
            if (secret != encapsulated){ store.settings.store("sdk_secret", encapsulated)}
            // The configuration is set on every successful call, even when the stored string was
            // already the same.
            store.configuration = plainSecret
        }

    }

}
