/*
 * Function object that stores a newly chosen reporting date and clears the loaded report, so the
 * report state stays null until something sets it again.
 */
package com.dorrero.supervisor.ui.screens.dailyreports

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary

internal class ReportingDateChangeHandler(
    private val reportingDate: MutableState<String>,
    private val report: MutableState<DailyAnalysisReportSummary?>,
) : (String) -> Unit by {
    reportingDate.value = it
    // A different date makes the loaded report stale.
    report.value = null
}
