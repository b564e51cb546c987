/*
 * Decides whether a matching row in the im_send_his table already covers an IMSendHis record, and
 * schedules a refresh of the send time when that row is stale. check() builds a query from the
 * record's fields and reads only the first matching row. It compares that row's stored timestamp,
 * in seconds, with the current time. The nested UpdateSendTime then updates that single row inside
 * a coroutine launched on the supplied scope, using the same writable database handle.
 */
package com.ralrevel.toc.module.im

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.privetor.data.DataLoader
import com.ralrevel.toc.data.im.IMSendHis
import com.ralrevel.toc.util.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RecentSendCheck(
    private val scope: CoroutineScope,
    private val context: Context,
    private val his: IMSendHis
) {

    // True when a matching record was sent within the last 30 days; an older record gets its send time refreshed
    fun check(): Boolean {
        var result = false
        val db = DataLoader.getInstance(context).dbHelper.writableDatabase
        // When subInfo is empty, sub_info_id is matched with IS NULL, because an "=?" argument
        // never matches a NULL column in SQL.
        val (selection, selectionArgs) = if (StringUtils.isEmpty(his.subInfo)) {
            "info_id=? and common_id=? and type=? and sub_info_id is NULL" to arrayOf(
                his.infoId,
                his.userId,
                his.type.toString()
            )
        } else {
            "info_id=? and common_id=? and type=? and sub_info_id=?" to arrayOf(
                his.infoId,
                his.userId,
                his.type.toString(),
                his.subInfo!!
            )
        }
        val cursor = db
            .query("im_send_his", arrayOf("id", "last_send_time"), selection, selectionArgs, null, null, null)
        if (cursor.moveToFirst()) {
            val id = cursor.getString(0)
            val lastSendTime = cursor.getLong(1)
            // The time is in seconds, the same unit UpdateSendTime writes into last_send_time.
            val currentTimeMillis = System.currentTimeMillis() / 1000
            // 24 * 60 * 60 * 30 is 2,592,000 seconds. For example, with lastSendTime 1,000,000 and
            // now 3,600,000, the sum 3,592,000 is below now, so the row is refreshed and check()
            // returns false.
            val elapsed = lastSendTime + 24 * 60 * 60 * 30 < currentTimeMillis
            if (elapsed) {
                scope.launch {
                    UpdateSendTime(currentTimeMillis, db, id).execute()
                }
            }
            if (!elapsed) {
                result = true
            }
        }
        cursor.close()
        return result
    }

    /**
     * Sets last_send_time on the row whose id matches and returns the number of rows changed,
     * which is 0 if no row has that id.
     */
    class UpdateSendTime(private val time: Long, private val database: SQLiteDatabase, private val id: String) {
        fun execute(): Int {
            val cv = ContentValues().apply {
                put("last_send_time", time)
            }
            return database.update("im_send_his", cv, "id=?", arrayOf(id))
        }
    }
}
