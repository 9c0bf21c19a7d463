/*
 * Function object that first calls the bootstrap refresh callback and then runs loadDraft with the
 * same state holders and draft-preparing callback that LoadDraftAction takes. Both calls are made
 * on every invocation, in that order.
 */
package com.dorrero.supervisor.ui.screens.dailyreports

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary
import kotlinx.coroutines.CoroutineScope

internal class RefreshAndLoadDraftAction(
    private val onRefreshBootstrap: () -> Unit,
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
     * The refresh is only started here; if it works asynchronously, loadDraft may run before it
     * finishes.
     */
    onRefreshBootstrap()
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
