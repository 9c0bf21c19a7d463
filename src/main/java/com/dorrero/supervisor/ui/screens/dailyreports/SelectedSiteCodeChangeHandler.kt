/*
 * Function object that stores a newly chosen site code and clears the loaded report, leaving the
 * report state null until it is set again.
 */
package com.dorrero.supervisor.ui.screens.dailyreports

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary

internal class SelectedSiteCodeChangeHandler(
    private val selectedSiteCode: MutableState<String>,
    private val report: MutableState<DailyAnalysisReportSummary?>,
) : (String) -> Unit by {
    selectedSiteCode.value = it
    // A different site makes the loaded report stale.
    report.value = null
}
