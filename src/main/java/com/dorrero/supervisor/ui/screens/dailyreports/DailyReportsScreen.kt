/*
 * Lets the supervisor pick one of the session's assigned sites and a reporting date, have
 * onPrepareDailyAnalysisReport build that day's report, then edit a final note and send it back as
 * a draft or for publication. All screen state sits in remembered MutableState objects passed as
 * objects to loadDraft and to the action and handler constructors, and loadDraft writes to the
 * same objects the UI reads. isLoading disables the buttons and marks the header as refreshing,
 * while screenError and actionMessage carry the outcome of the last action.
 */
package com.dorrero.supervisor.ui.screens.dailyreports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.AuthSession
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary
import com.dorrero.supervisor.ui.components.SupervisorCard
import com.dorrero.supervisor.ui.components.SupervisorFilterRow
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import com.dorrero.supervisor.ui.components.SupervisorTextField
import com.dorrero.supervisor.ui.theme.StitchGreen
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Daily analysis report of one site and date: prepared by the backend, then the supervisor's final
 * note is saved as a draft or the report is published.
 */
@Composable
fun DailyReportsScreen(
    session: AuthSession?,
    isRefreshing: Boolean,
    refreshMessage: String?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onPrepareDailyAnalysisReport: suspend (siteCode: String, reportingDate: String) -> DailyAnalysisReportSummary,
    onSaveDailyAnalysisReportDraft: suspend (siteCode: String, reportingDate: String, supervisorFinalNote: String, report: DailyAnalysisReportSummary) -> DailyAnalysisReportSummary,
    onPublishDailyAnalysisReport: suspend (siteCode: String, reportingDate: String, supervisorFinalNote: String, report: DailyAnalysisReportSummary) -> DailyAnalysisReportSummary,
) {
    // Coroutines launched from the buttons belong to this composition and are cancelled when it
    // leaves.
    val coroutineScope = rememberCoroutineScope()
    // With no session or no assigned sites the site row is empty and the selected code starts as
    // an empty string, which loadDraft rejects.
    val sites = session?.assignedSites.orEmpty()
    // The initial value is computed once, so sites that arrive in a later session do not change
    // the selection by themselves.
    val selectedSiteCode = remember { mutableStateOf(sites.firstOrNull()?.siteCode.orEmpty()) }
    // Defaults to today by the device clock and default time zone, in the yyyy-MM-dd form the
    // placeholder shows; loadDraft only checks that it is not blank.
    val reportingDate = remember { mutableStateOf(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())) }
    val screenError = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val actionMessage = remember { mutableStateOf<String?>(null) }
    // Null until a report is prepared; the details, the note field and the Save and Publish
    // buttons appear only while it is set.
    val report = remember { mutableStateOf<DailyAnalysisReportSummary?>(null) }
    val finalNote = remember { mutableStateOf("") }

    // The header shows refreshing while either the caller's refresh or a local load runs, which
    // also disables its Refresh button.
    Scaffold(
        topBar = {
            SupervisorScreenHeader(
                title = "Daily Reports",
                subtitle = "Daily analysis report",
                onBack = onBack,
                isRefreshing = isRefreshing || isLoading.value,
                onRefresh = RefreshAndLoadDraftAction(
                    onRefresh, coroutineScope, selectedSiteCode, reportingDate, screenError, isLoading, actionMessage,
                    onPrepareDailyAnalysisReport, report, finalNote,
                ),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            refreshMessage?.let { Text(it, color = StitchRed) }
            // refreshMessage comes from the caller and screenError from this screen's actions;
            // both are drawn, so two errors can show at once.
            screenError.value?.let { Text(it, color = StitchRed) }
            actionMessage.value?.let { Text(it, color = StitchGreen) }
            Text("Site", color = StitchMuted)
            // Chips carry site codes, while each label looks up the matching site's name.
            SupervisorFilterRow(
                sites.map { it.siteCode },
                selectedSiteCode.value,
                { code -> sites.first { it.siteCode == code }.siteName },
                SelectedSiteCodeChangeHandler(selectedSiteCode, report),
            )
            SupervisorTextField(
                value = reportingDate.value,
                onValueChange = ReportingDateChangeHandler(reportingDate, report),
                label = "Reporting date",
                placeholder = "YYYY-MM-DD",
            )
            Button(
                onClick = LoadDraftAction(
                    coroutineScope, selectedSiteCode, reportingDate, screenError, isLoading, actionMessage,
                    onPrepareDailyAnalysisReport, report, finalNote,
                ),
                enabled = !isLoading.value,
            ) { Text("Prepare report") }
            // current is the report captured in this composition; Save and Publish send that
            // object together with the note as typed now.
            report.value?.let { current ->
                ReportDetails(current)
                SupervisorTextField(
                    value = finalNote.value,
                    onValueChange = FinalNoteChangeHandler(finalNote),
                    label = "Final note",
                    singleLine = false,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        onClick = SaveDraftAction(
                            coroutineScope, isLoading, screenError, actionMessage, onSaveDailyAnalysisReportDraft, current,
                            selectedSiteCode, reportingDate, finalNote, onRefresh, report,
                        ),
                        enabled = !isLoading.value,
                    ) { Text("Save draft") }
                    Button(
                        onClick = {
                            coroutineScope.launch {
                                // Set inside the coroutine, so isLoading becomes true only once it
                                // starts, not at the tap itself.
                                isLoading.value = true
                                screenError.value = null
                                actionMessage.value = null
                                // runCatching turns any exception from the callback into the
                                // failure branch, so the loading flag is reset on either path.
                                runCatching {
                                    onPublishDailyAnalysisReport(selectedSiteCode.value, reportingDate.value, finalNote.value, current)
                                }.onSuccess { published ->
                                    report.value = published
                                    // The field then shows the note as stored in the returned
                                    // report, and is cleared if that note is null; onRefresh runs
                                    // only after a successful publish.
                                    finalNote.value = published.supervisorFinalNote.orEmpty()
                                    actionMessage.value = "Daily report published."
                                    onRefresh()
                                }.onFailure { error ->
                                    screenError.value = error.message ?: "Unable to publish daily report."
                                }
                                isLoading.value = false
                            }
                        },
                        enabled = !isLoading.value,
                    ) { Text("Publish") }
                }
            }
        }
    }
}

/**
 * A header card with identity and status lines, then a content card with one section per report
 * field; the published and acknowledged lines appear only when their timestamps exist.
 */
@Composable
private fun ReportDetails(report: DailyAnalysisReportSummary) {
    SupervisorCard {
        Text(report.reportNumber, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text("${report.siteName} · ${report.clientName}", color = StitchText)
        Text("Date: ${report.reportingDate} (${report.windowStart} – ${report.windowEnd})", color = StitchText)
        Text("Status: ${report.reportStatus} · Acknowledgement: ${report.acknowledgementStatus}", color = StitchText)
        // publishedBy is optional: when it is null only the timestamp shows.
        report.publishedAt?.let { Text("Published: ${listOfNotNull(report.publishedBy, it).joinToString(" · ")}", color = StitchMuted) }
        report.acknowledgedAt?.let { Text("Acknowledged: ${listOfNotNull(report.acknowledgedBy, it).joinToString(" · ")}", color = StitchMuted) }
    }
    val content = report.content
    SupervisorCard {
        // securityCoverage and patrolSummary are single maps, wrapped in lists so every section
        // goes through ContentSection.
        ContentSection("Security coverage", listOf(content.securityCoverage))
        ContentSection("Guard reports", content.guardReportSummary)
        ContentSection("Patrols", listOf(content.patrolSummary))
        ContentSection("Resolved incidents", content.resolvedIncidents)
        ContentSection("Outstanding incidents", content.outstandingIncidents)
        ContentSection("Alerts and exceptions", content.alertsExceptions)
        ContentSection("Key observations", content.keyObservations)
        ContentSection("Outstanding items", content.outstandingItems)
        ContentSection("Guard logs", content.sourceGuardLogs)
    }
}

/**
 * One line per entry, "key: value" pairs joined; an empty section reads "None".
 */
@Composable
private fun ContentSection(title: String, entries: List<Map<String, Any?>>) {
    Text(title, color = StitchText, fontWeight = FontWeight.SemiBold)
    // Empty maps are dropped first; a map such as {guard=A, shift=night} becomes "guard: A, shift:
    // night", and null values print as "null".
    val lines = entries.filter { it.isNotEmpty() }.map { entry -> entry.entries.joinToString(", ") { "${it.key}: ${it.value}" } }
    if (lines.isEmpty()) {
        Text("None", color = StitchMuted)
    }
    lines.forEach { Text(it, color = StitchMuted, style = MaterialTheme.typography.bodySmall) }
}

/**
 * Launches the preparation of the report for the selected site and date; returns at once. The
 * loaded report's saved note fills the final note.
 */
internal fun loadDraft(
    coroutineScope: CoroutineScope,
    selectedSiteCode: MutableState<String>,
    reportingDate: MutableState<String>,
    screenError: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    actionMessage: MutableState<String?>,
    onPrepareDraft: suspend (String, String) -> DailyAnalysisReportSummary,
    report: MutableState<DailyAnalysisReportSummary?>,
    finalNote: MutableState<String>,
) {
    // Validation comes before launching: a blank site or date sets the error and returns without
    // touching isLoading or calling onPrepareDraft.
    if (selectedSiteCode.value.isBlank() || reportingDate.value.isBlank()) {
        screenError.value = "Select a site and a reporting date."
        return
    }
    // The caller is not suspended; results arrive later through the shared MutableState objects.
    coroutineScope.launch {
        isLoading.value = true
        screenError.value = null
        actionMessage.value = null
        // Site and date are read when the coroutine runs, so a selection changed between the tap
        // and that moment is what gets sent.
        runCatching { onPrepareDraft(selectedSiteCode.value, reportingDate.value) }
            .onSuccess { prepared ->
                report.value = prepared
                // A saved note from the prepared report replaces whatever was typed, and a missing
                // one clears the field.
                finalNote.value = prepared.supervisorFinalNote.orEmpty()
            }
            .onFailure { error -> screenError.value = error.message ?: "Unable to prepare daily report." }
        // A failure leaves report and finalNote as they were, so the last prepared report stays on
        // screen under the error.
        isLoading.value = false
    }
}
