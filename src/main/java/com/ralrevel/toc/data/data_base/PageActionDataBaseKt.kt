/*
 * Names the page-action table, its columns, and the type and action codes stored in it; JvmName
 * fixes the class name Java callers use.
 */
@file:JvmName("PageActionDataBaseKt")

package com.ralrevel.toc.data.data_base

const val PAGE_ACTION_TABLE = "page_action_table"
const val COL_ID = "id"
const val COL_IDENTIFY = "identify"
const val COL_INFO_ID = "info_id"
const val COL_TYPE_ID = "type_id"
const val COL_ACTION_ID = "action_id"

const val COL_TIME = "time"

const val TYPE_CAR = 0
const val TYPE_NEW_CAR = 1

const val ACTION_CAR_TOP_POP = 0
const val ACTION_NEW_CAR_TOP_POP = 0
