package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveCheckpoint

/**
 * One checkpoint line. The callbacks fire only from the pending-exception buttons.
 */
@Composable
private fun CheckpointRow(
    checkpoint: SupervisorPatrolLiveCheckpoint,
    onApprove: () -> Unit,
    onReject: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
        // The dot is green only for verified checkpoints.
        Box(Modifier.size(10.dp).background(if (checkpoint.verified) PatrolGreen else PatrolMuted, CircleShape))
        Column(Modifier.weight(1f)) {
            // Falls back to the code only when the name is null. An empty name still renders as
            // empty text.
            Text(checkpoint.checkpointName ?: checkpoint.checkpointCode, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, color = PatrolText, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                "#${checkpoint.sequenceNumber} - ${if (checkpoint.mandatory) "Required" else "Optional"} - ${checkpoint.statusLabel()}",
                style = MaterialTheme.typography.bodySmall,
                color = PatrolMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Everything below is skipped when the checkpoint has no exception, leaving just the
            // name and status lines.
            checkpoint.exception?.let { exception ->
                Text("Reason: ${exception.reason.toDisplayLabel()}", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                // Blank notes are hidden as well as null ones, so whitespace-only input adds no
                // line.
                exception.reasonNote?.takeIf { it.isNotBlank() }?.let {
                    Text("Guard note: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                // Timestamps are interpolated as they are, without formatting.
                exception.submittedAt?.let {
                    Text("Submitted: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                // Shown only when both coordinates exist. Accuracy is appended when present, e.g.
                // latitude 1.5, longitude 2.5, accuracy 8 gives "Location: 1.5, 2.5 · 8m".
                if (exception.latitude != null && exception.longitude != null) {
                    val accuracy = exception.accuracyMeters?.let { " \u00b7 ${it}m" }.orEmpty()
                    Text(
                        "Location: ${exception.latitude}, ${exception.longitude}$accuracy",
                        style = MaterialTheme.typography.bodySmall,
                        color = PatrolMuted,
                    )
                }
                exception.reviewedBy?.let {
                    Text("Reviewed by: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                exception.reviewedAt?.let {
                    Text("Reviewed: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                exception.supervisorNote?.takeIf { it.isNotBlank() }?.let {
                    Text("Supervisor note: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                // Approve and Reject appear only while the exception status is exactly "pending".
                // Any other status, including a different casing, leaves the row read-only.
                if (exception.status == "pending") {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        OutlinedButton(onClick = onReject, shape = RoundedCornerShape(12.dp)) {
                            Text("Reject")
                        }
                        Button(onClick = onApprove, shape = RoundedCornerShape(12.dp)) {
                            Text("Approve")
                        }
                    }
                }
            }
        }
    }
}

private val PatrolGreen = Color(0xFF18C45B)
private val PatrolMuted = Color(0xFF5A6068)
private val PatrolText = Color(0xFF0D1117)
