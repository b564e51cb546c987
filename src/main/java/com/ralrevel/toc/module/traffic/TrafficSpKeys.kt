/*
 * Shared-preference key names for the selected and history service lists.
 */
package com.ralrevel.toc.module.traffic

object TrafficSpKeys{
    const val selectedKey = "spServiceListSelected"
    const val historyKey = "spServiceListHistory"
}
