/*
 * Each constant carries the wildcard MIME type that the picker intent uses. ofAll builds an
 * EnumSet in declaration order, so images come first.
 */
package com.ralrevel.matisse

import java.util.EnumSet

/**
 * Kinds of media the picker offers.
 */
enum class MimeType(val mimeType: String) {
    IMAGE("image/*"),
    VIDEO("video/*");

    companion object {
        @JvmStatic
        fun ofAll(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)

        @JvmStatic
        fun ofVideo(): Set<MimeType> = EnumSet.of(VIDEO)
    }
}
