/*
 * Function object that saves the daily report draft in a coroutine, raising a loading flag
 * meanwhile and then publishing either the saved report with a success message or an error text.
 */
package com.dorrero.supervisor.ui.screens.dailyreports

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveDraftAction(
    private val coroutineScope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val screenError: MutableState<String?>,
    private val actionMessage: MutableState<String?>,
    private val onSaveDraft: suspend (String, String, String, DailyAnalysisReportSummary) -> DailyAnalysisReportSummary,
    private val currentReport: DailyAnalysisReportSummary,
    private val selectedSiteCode: MutableState<String>,
    private val reportingDate: MutableState<String>,
    private val finalNote: MutableState<String>,
    private val onRefreshBootstrap: () -> Unit,
    private val report: MutableState<DailyAnalysisReportSummary?>,
) : () -> Unit by {
    coroutineScope.launch {
        isLoading.value = true
        screenError.value = null
        actionMessage.value = null
        // runCatching turns any thrown error into the failure branch, so a failing save still
        // reaches the flag reset below.
        runCatching {
            // currentReport is the report given at construction, not report.value, so a later
            // change of the report state is not what gets sent.
            onSaveDraft(selectedSiteCode.value, reportingDate.value, finalNote.value, currentReport)
        }.onSuccess { saved ->
            report.value = saved
            // The note field takes the note carried by the saved report, or becomes empty when
            // that note is null.
            finalNote.value = saved.supervisorFinalNote.orEmpty()
            actionMessage.value = "Daily report draft saved."
            // The refresh runs only after a successful save.
            onRefreshBootstrap()
        }.onFailure { error ->
            screenError.value = error.message ?: "Unable to save daily report draft."
        }
        isLoading.value = false
    }
}
