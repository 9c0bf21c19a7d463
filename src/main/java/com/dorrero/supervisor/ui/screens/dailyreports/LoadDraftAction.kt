/*
 * Function object that, when invoked, runs loadDraft with the site code, date, loading, error,
 * message, report and final note states plus the draft-preparing callback it was built with, so a
 * no-argument action can be handed to the screen.
 */
package com.dorrero.supervisor.ui.screens.dailyreports

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary
import kotlinx.coroutines.CoroutineScope

internal class LoadDraftAction(
    private val coroutineScope: CoroutineScope,
    private val selectedSiteCode: MutableState<String>,
    private val reportingDate: MutableState<String>,
    private val screenError: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val actionMessage: MutableState<String?>,
    private val onPrepareDraft: suspend (String, String) -> DailyAnalysisReportSummary,
    private val report: MutableState<DailyAnalysisReportSummary?>,
    private val finalNote: MutableState<String>,
) : () -> Unit by {
    /**
     * The lambda reads the constructor parameters directly, so every invocation passes the same
     * state holders rather than values copied at construction.
     */
    loadDraft(
        coroutineScope = coroutineScope,
        selectedSiteCode = selectedSiteCode,
        reportingDate = reportingDate,
        screenError = screenError,
        isLoading = isLoading,
        actionMessage = actionMessage,
        onPrepareDraft = onPrepareDraft,
        report = report,
        finalNote = finalNote,
    )
}
