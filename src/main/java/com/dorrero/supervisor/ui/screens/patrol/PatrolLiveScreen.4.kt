package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary

private val PatrolSurface = Color.White
private val PatrolText = Color(0xFF0D1117)
private val PatrolBorder = Color(0xFFE1E5EA)

@Composable
private fun PatrolSummaryCard(patrol: SupervisorPatrolLiveSummary) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = PatrolSurface,
        border = BorderStroke(1.dp, PatrolBorder),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = patrol.runNumber,
                color = PatrolText,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // Null parts are dropped before joining, so one value shows alone ("A" rather than "A
            // - null"); when both are null the join is empty and "Unavailable" is shown.
            DetailRow(
                label = "Guard",
                value = listOfNotNull(patrol.guardName, patrol.employeeId)
                    .joinToString(" - ")
                    .ifBlank { "Unavailable" },
            )
            DetailRow(
                label = "Site",
                value = listOfNotNull(patrol.siteName, patrol.siteCode)
                    .joinToString(" - ")
                    .ifBlank { "Unavailable" },
            )
            DetailRow(
                label = "Route",
                value = listOfNotNull(patrol.routeName, patrol.routeCode)
                    .joinToString(" - ")
                    .ifBlank { "Unavailable" },
            )
            // Underscores become spaces and only the first character is uppercased, e.g.
            // "in_progress" → "In progress".
            DetailRow("Status", patrol.runStatus.replace("_", " ").replaceFirstChar { it.titlecase() })
            DetailRow("Started", patrol.startTime ?: "Not started")
            // Shown exactly as stored, with no rounding or clamping.
            DetailRow("Progress", "${patrol.completionPercentage}%")
            // Falls back when either the location or its capturedAt is null; the timestamp is
            // shown unformatted.
            DetailRow("Latest Ping", patrol.latestLocation?.capturedAt ?: "Unavailable")
        }
    }
}
