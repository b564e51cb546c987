/*
 * Encrypts strings with RSA under an embedded public key, or with AES-CBC under a key built from a
 * string, and also makes random alphanumeric strings. Both encryptors turn the input into bytes
 * with the platform default charset. Both return Base64.DEFAULT text, which contains line breaks.
 */
package com.ralrevel.toc.helper2

import android.util.Base64
import java.security.Key
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtils {
    private const val PUBLIC_KEY =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDV9Gb49sLY7T0xft7Yhz8ZzUvDTPqu8rGbna2+dd2iyYR2lnSlyzl9v7Cdw9l3GlpU3trNkoegGSPTD5a3vkah8qcQBYEgUjDwZ6RmTejUzbXRwlBkXVjtMEr33ONqMGMizooPvzGoctV9qtY/K8F1NbksDIhMgkeZgjTIVvRrlwIDAQAB"
    /**
     * CBC needs a 16-byte IV, which the bytes of this 16-character string supply.
     */
    private const val AES_IV = "5efd3f6060e20330"

    // RSA加密
    @JvmStatic
    fun encryptWithRsa(str: String): String {
        val publicKey: PublicKey = KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(
                Base64.decode(
                    PUBLIC_KEY,
                    Base64.DEFAULT
                )
            )
        ) as PublicKey
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val data = cipher.doFinal(str.toByteArray())
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    // 用字符串构造AES加密key
    @JvmStatic
    fun toAesKey(aesKey: String): SecretKey {
        // The key length equals the string's byte length, which AES needs to be 16, 24 or 32
        // bytes, or cipher init fails.
        return SecretKeySpec(aesKey.toByteArray(), "AES")
    }

    // AES加密
    @JvmStatic
    fun encryptWithAes(str: String, key: Key): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // 初始化,设置为加密模式
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(AES_IV.toByteArray()))
        // 执行操作
        val result = cipher.doFinal(str.toByteArray())
        return Base64.encodeToString(result, Base64.DEFAULT)
    }

    @JvmStatic
    fun randomString(length: Int): String {
        val random = SecureRandom()
        val sb = StringBuilder()
        var cnt = 0
        while (cnt < length) {
            // 生成数字和大小字母
            val num = random.nextInt(75) + 48
            if (num in 58..64 || num in 91..96) continue
            sb.append(num.toChar())
            cnt++
        }
        return sb.toString()
    }
}
