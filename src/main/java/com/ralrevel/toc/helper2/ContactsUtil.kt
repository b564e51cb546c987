/*
 * Reads phone contacts as a name with its numbers, and wraps a contacts JSON string as the single
 * "contact_list" request parameter.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.provider.ContactsContract

/**
 * 通讯录：读出联系人（姓名 + 号码），以及把联系人 json 放进请求参数
 */
object ContactsUtil {

    class ContactsInfo(val name: String, val phoneList: List<String>)

    /**
     * Needs READ_CONTACTS. Numbers are grouped by contact, spaces and dashes removed.
     */
    @JvmStatic
    fun readContacts(context: Context): List<ContactsInfo> {
        /**
         * Keyed by contact id so rows of the same contact are merged; LinkedHashMap keeps contacts
         * in the order the cursor first returns them.
         */
        val contacts = LinkedHashMap<String, Pair<String, MutableList<String>>>()
        /**
         * A null cursor, for example when the provider is unavailable, yields an empty list.
         */
        val cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ), null, null, null
        ) ?: return emptyList()
        cursor.use {
            while (it.moveToNext()) {
                // Rows without an id or number are skipped.
                val id = it.getString(0) ?: continue
                // Example: "138 0013-8000" becomes "13800138000", so the same number written
                // differently is kept once.
                val number = it.getString(2)?.replace(" ", "")?.replace("-", "") ?: continue
                // The name is taken from the first row of each contact; a missing name becomes an
                // empty string.
                val entry = contacts.getOrPut(id) { Pair(it.getString(1) ?: "", mutableListOf()) }
                if (!entry.second.contains(number)) entry.second.add(number)
            }
        }
        return contacts.values.map { ContactsInfo(it.first, it.second) }
    }

    /**
     * The contacts json goes to the server as one "contact_list" parameter.
     */
    @JvmStatic
    fun buildParamMap(contactsJson: String): Map<String, String> = mapOf("contact_list" to contactsJson)

    /**
     * Returns the same map as buildParamMap.
     */
    @JvmStatic
    fun buildParams(contactsJson: String): Map<String, String> = buildParamMap(contactsJson)
}
