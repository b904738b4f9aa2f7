/*
 * Encrypts text with AES/ECB/PKCS5Padding and returns Base64, and decrypt reverses those steps.
 * Each call creates a new Cipher and builds the key from the UTF-8 bytes of test_value, so output
 * decrypts only with those same key bytes.
 */
package me.hello.chatbot.alarm.util

import android.util.Base64
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

object CipherUtils {
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encrypt(text:String):String{
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        val secretKeySpec = SecretKeySpec(test_value.toByteArray(), "AES")
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.DEFAULT)
    }

    fun decrypt(encryptedText:String):String{

        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        val secretKeySpec = SecretKeySpec(test_value.toByteArray(), "AES")

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
        // Throws BadPaddingException for input made with other key bytes, and Base64.decode
        // rejects malformed text.
        return String(cipher.doFinal(Base64.decode(encryptedText,Base64.DEFAULT)))
    }

}
