/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns 40 lowercase hex characters.
 */
package com.ralrevel.toc.helper2

import java.security.MessageDigest

/**
 * 签名：SHA-1 摘要的十六进制（小写）
 */
object SignHelper {

    @JvmStatic
    fun sign(source: String): String {
        val digest = MessageDigest.getInstance("SHA-1").digest(source.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking with 0xff turns a negative byte into 0..255, so -1 prints as "ff".
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
