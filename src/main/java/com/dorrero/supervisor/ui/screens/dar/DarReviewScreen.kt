package com.dorrero.supervisor.ui.screens.dar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.DarSummary
import com.dorrero.supervisor.ui.components.SupervisorCard
import com.dorrero.supervisor.ui.components.SupervisorFilterRow
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import com.dorrero.supervisor.ui.components.SupervisorTextField
import com.dorrero.supervisor.ui.theme.StitchGreen
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText
import java.util.Locale

/**
 * Declaration order sets ordinal and the order of entries.
 */
private enum class DarFilter(val label: String) {
    All("All DAR"),
    Pending("Pending"),
    Reviewed("Reviewed"),
    Submitted("Submitted")
}

/**
 * Daily activity reports from bootstrap. Opening one loads it through onDarClick (again after each
 * action result); a pending DAR can be approved, or rejected with a reason.
 */
@Composable
fun DarReviewScreen(
    reports: List<DarSummary>,
    isDarReviewAvailable: Boolean,
    isRefreshing: Boolean,
    isActionInProgress: Boolean,
    actionMessage: String?,
    actionErrorMessage: String?,
    refreshErrorMessage: String?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onDarClick: suspend (darNumber: String) -> Result<DarSummary>,
    onApprove: (darNumber: String) -> Unit,
    onReject: (darNumber: String, reason: String) -> Unit,
) {
    var filter by remember { mutableStateOf(DarFilter.All) }
    var selectedNumber by remember { mutableStateOf<String?>(null) }
    var detail by remember { mutableStateOf<DarSummary?>(null) }
    var detailError by remember { mutableStateOf<String?>(null) }
    var rejectReason by remember(selectedNumber) { mutableStateOf("") }

    LaunchedEffect(selectedNumber, actionMessage) {
        val darNumber = selectedNumber ?: return@LaunchedEffect
        onDarClick(darNumber)
            .onSuccess {
                detail = it
                detailError = null
            }
            .onFailure { detailError = it.message ?: "DAR could not be loaded." }
    }

    Scaffold(
        topBar = {
            SupervisorScreenHeader(
                title = "DAR Review",
                subtitle = "${reports.count { it.isPendingReview() }} pending review",
                onBack = onBack,
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            refreshErrorMessage?.let { Text(it, color = StitchRed) }
            actionMessage?.let { Text(it, color = StitchGreen) }
            actionErrorMessage?.let { Text(it, color = StitchRed) }
            val darNumber = selectedNumber
            if (!isDarReviewAvailable) {
                Text("DAR review is not enabled for this supervisor.", color = StitchMuted)
            } else if (darNumber != null) {
                OutlinedButton(
                    onClick = {
                        selectedNumber = null
                        detail = null
                        detailError = null
                    },
                ) { Text("Back to reports") }
                detailError?.let { Text(it, color = StitchRed) }
                val dar = detail?.takeIf { it.darNumber == darNumber } ?: reports.firstOrNull { it.darNumber == darNumber }
                if (dar != null) {
                    SupervisorCard {
                        Text(dar.darNumber, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text("Site: ${dar.siteName ?: dar.siteCode ?: "Unavailable"}", color = StitchText)
                        Text("Guard: ${listOfNotNull(dar.guardName, dar.employeeId).joinToString(" - ").ifBlank { "Unavailable" }}", color = StitchText)
                        dar.shiftCode?.let { Text("Shift: $it", color = StitchText) }
                        Text("Status: ${dar.status ?: "Unknown"} · Review: ${dar.reviewStatus ?: "Pending"}", color = StitchText)
                        Text("Entries: ${dar.entryCount}", color = StitchText)
                        Text("Submitted: ${dar.submittedAt ?: dar.createdAt ?: "Unknown"}", color = StitchMuted)
                        dar.reportContent.summary?.let { Text("Summary: $it", color = StitchText) }
                        dar.reportContent.observations?.let { Text("Observations: $it", color = StitchText) }
                        dar.reportContent.issues?.let { Text("Issues: $it", color = StitchText) }
                        dar.reportContent.additionalNotes?.let { Text("Additional notes: $it", color = StitchText) }
                    }
                    if (dar.isPendingReview()) {
                        Button(onClick = { onApprove(dar.darNumber) }, enabled = !isActionInProgress) { Text("Approve") }
                        SupervisorTextField(
                            value = rejectReason,
                            onValueChange = { rejectReason = it },
                            label = "Reject reason",
                            singleLine = false,
                        )
                        OutlinedButton(
                            onClick = { onReject(dar.darNumber, rejectReason.trim()) },
                            enabled = !isActionInProgress && rejectReason.isNotBlank(),
                        ) { Text("Reject") }
                    }
                }
            } else {
                SupervisorFilterRow(DarFilter.entries, filter, { it.label }, { filter = it })
                val visibleReports = reports.filter { it.matches(filter) }
                if (visibleReports.isEmpty()) {
                    Text("No DARs to show.", color = StitchMuted)
                }
                visibleReports.forEach { dar ->
                    SupervisorCard(modifier = Modifier.clickable { selectedNumber = dar.darNumber }) {
                        Text(dar.darNumber, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text(listOfNotNull(dar.siteName, dar.guardName, dar.reviewStatus ?: dar.status).joinToString(" · "), color = StitchText)
                        Text("${dar.entryCount} entries · ${dar.submittedAt ?: dar.createdAt ?: ""}", color = StitchMuted)
                    }
                }
            }
        }
    }
}

/**
 * A DAR with no review status yet, or one containing "pending", awaits review.
 */
private fun DarSummary.isPendingReview(): Boolean =
    reviewStatus.orEmpty().lowercase(Locale.US).let { it.isBlank() || it.contains("pending") }

private fun DarSummary.matches(filter: DarFilter): Boolean =
    when (filter) {
        DarFilter.All -> true
        DarFilter.Pending -> isPendingReview()
        DarFilter.Reviewed -> !isPendingReview()
        DarFilter.Submitted -> status.orEmpty().lowercase(Locale.US) == "submitted"
    }
