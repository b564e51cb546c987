/*
 * Wrapper data class carrying one Mtnc record.
 */
package com.ralrevel.toc.data.car_detail

data class MaintenanceReportViewInfo(val mtnc: Mtnc)
