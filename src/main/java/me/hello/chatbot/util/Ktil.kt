/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding, using the UTF-8 bytes of the key string
 * as the key, so those bytes must be 16, 24 or 32 long. e returns the ciphertext Base64-encoded,
 * and d expects that same Base64 form.
 */
package me.hello.chatbot.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

const val CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding"

object ktil {
    val donot = "Hey, Do not show this code. What do you want?"
    fun e(text: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.DEFAULT)
    }

    fun d(t: String, k: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(k.toByteArray(), "AES"))
        return String(cipher.doFinal(Base64.decode(t, Base64.DEFAULT)))
    }
}
