/*
 * Keeps one RSA key pair in the Android keystore and uses it to turn strings into Base64
 * ciphertext and back. When the object is first used, the shared keyStore is loaded and then the
 * init block makes sure the pair under KEY_ALIAS exists, so callers can pass KEY_ALIAS straight to
 * encryptString and decryptString. Encryption takes the public key from the stored certificate and
 * decryption takes the private key, both with RSA-OAEP and SHA-256. Either method logs and returns
 * null on any exception.
 */
package selrolio.com.routehistory.OriginalClass

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey

import javax.crypto.Cipher

object AndroidKeyStore {
    private const val KEY_PROVIDER = "AndroidKeyStore"
    private const val ALGORITHM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"
    val KEY_ALIAS = "routehistoryKey"
    /**
     * This must stay above the init block. Kotlin runs property initializers and init blocks in
     * source order, so moving it below would leave keyStore unset when createNewKey runs.
     */
    private val keyStore: KeyStore = KeyStore.getInstance(KEY_PROVIDER).apply {
        load(null)
    }

    init{
        createNewKey(KEY_ALIAS)
    }

    fun createNewKey(alias: String) {
        try {
            // An existing pair is kept, so repeated calls with one alias generate keys only once.
            if (!keyStore.containsAlias(alias)) {
                val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_PROVIDER)
                val parameterSpec = KeyGenParameterSpec
                    .Builder(alias, KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256,KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .build()
                keyPairGenerator.initialize(parameterSpec)
                keyPairGenerator.generateKeyPair() // ここで鍵ペアが生成される
            }
        }catch (e: NumberFormatException) {
            Log.d("createNewKey","error createNewKey $e")
        }
    }

    fun encryptString(alias: String, plainText: String): String? {
        try { // ここで公開鍵を取得する（秘密鍵ではない）
            val publicKey: PublicKey = keyStore.getCertificate(alias).publicKey
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            // Kotlin's toByteArray encodes as UTF-8, which matches the UTF-8 decoding in
            // decryptString. A plaintext too long for one RSA-OAEP block makes doFinal throw, and
            // the method returns null.
            val encryptedBytes: ByteArray = cipher.doFinal(plainText.toByteArray())
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        }catch (e: Exception) {
            Log.d("encryptString","error encryptString $e")
            return null
        }
    }

    fun decryptString(alias: String, encryptedText: String): String? {
        try {
            Log.d("debug", encryptedText)
            val encryptedBytes: ByteArray = Base64.decode(encryptedText, Base64.DEFAULT)
            // For a missing alias, getKey returns null, the cast throws, and the method returns
            // null.
            val privateKey: PrivateKey = keyStore.getKey(alias, null) as PrivateKey
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            val decryptedBytes: ByteArray = cipher.doFinal(encryptedBytes)
            return decryptedBytes.toString(Charsets.UTF_8)
        }catch (e: Exception) {
            Log.d("decryptString","error decryptString $e")
            return null
        }
    }
}
