/*
 * Builds the URL on every call by appending a fixed path to DataLoader's server URL, so it can be
 * passed wherever a () -> String is expected.
 */
package com.ralrevel.toc.module.compQuery

import com.privetor.data.DataLoader

/**
 * 综合报告协议 url
 *
 */
object ReportProtocolUrlProvider : () -> String {
    fun getProtocolUrl(): String = DataLoader.getServerURL() + "/h5pages/H5pages/comprehensiveReportProtocolPer"

    override fun invoke(): String = getProtocolUrl()

}
