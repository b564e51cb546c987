/*
 * Keeps two separate search histories, quick and accurate, in preferences as comma-joined strings,
 * newest first and capped at nine entries. saveSearch reads the stored string, mergeHistory moves
 * the term to the front and rejoins the list, and the result is written back. loadSearchHistory
 * splits the string again, and clearSearchHistory removes the key.
 */
package com.ralrevel.toc.module.assess.history.search

import android.content.Context
import androidx.annotation.IntDef
import com.ralrevel.toc.util.PrefsUtil

object AssessSearchCache {
    const val QUICK = 0
    const val ACCURATE = 1

    @IntDef(QUICK, ACCURATE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class SearchType

    private const val QUICK_SEARCH_KEY = "quick_assess_search"
    private const val ACCURATE_SEARCH_KEY = "accurate_assess_search"

    fun saveSearch(context: Context?, @SearchType type: Int, search: String) {
        // A null context or a blank term leaves storage unchanged, and so does any type other than
        // QUICK or ACCURATE.
        if (context == null || search.isBlank()) return
        when (type) {
            QUICK -> {
                val sb = PrefsUtil.getString(context, QUICK_SEARCH_KEY)
                PrefsUtil.putString(context, QUICK_SEARCH_KEY, mergeHistory(sb ?: "", search))
            }
            ACCURATE -> {
                val sb = PrefsUtil.getString(context, ACCURATE_SEARCH_KEY)
                PrefsUtil.putString(context, ACCURATE_SEARCH_KEY, mergeHistory(sb ?: "", search))
            }
        }

    }

    private const val MAX_SIZE = 9
    private fun mergeHistory(history: String, search: String): String {
        var his = splitHistory(history).toMutableList()
        // Removing an existing copy before inserting keeps entries unique: history "a,b,c" with
        // search "b" becomes "b,a,c".
        val find = his.indexOf(search)
        find.let {
            if (find != -1) his.removeAt(find)
        }
        his.add(0, search)
        if (his.size > MAX_SIZE)
        //最多留9个
            his = his.subList(0, MAX_SIZE)

        val sb = StringBuilder()

        his.forEach { sb.append(it).append(",") }
        val len = sb.length
        // Drops the trailing comma; len is never zero here because the new term was just added.
        if (len > 0) sb.delete(len - 1, len)
        return sb.toString()
    }

    fun loadSearchHistory(context: Context, @SearchType type: Int): List<String> {
        // Any type other than ACCURATE reads the quick history.
        val hisStr = when (type) {
            ACCURATE -> PrefsUtil.getString(context, ACCURATE_SEARCH_KEY)
            else -> PrefsUtil.getString(context, QUICK_SEARCH_KEY)
        } ?: ""
        var his = splitHistory(hisStr)
        if (his.size > MAX_SIZE)
        //最多留9个
            his = his.subList(0, MAX_SIZE)
        return his
    }

    private fun splitHistory(hisStr: String): List<String> {
        // Blank pieces are dropped, so an empty or missing entry yields an empty list.
        return hisStr.split(",").filter { it.isNotBlank() }
    }

    fun clearSearchHistory(context: Context, @SearchType type: Int) {
        when (type) {
            QUICK -> PrefsUtil.remove(context, QUICK_SEARCH_KEY)
            ACCURATE -> PrefsUtil.remove(context, ACCURATE_SEARCH_KEY)
        }
    }
}
