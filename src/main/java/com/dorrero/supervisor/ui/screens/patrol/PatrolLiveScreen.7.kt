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
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolException
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveCheckpoint
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary

private val PatrolSurface = Color.White
private val PatrolBorder = Color(0xFFE1E5EA)
private val PatrolText = Color(0xFF0D1117)
private val PatrolMuted = Color(0xFF5A6068)

// Card that summarises how many route checkpoints are verified and lists each one.
@Composable
private fun CheckpointProgressCard(
    patrol: SupervisorPatrolLiveSummary,
    onApprove: (SupervisorPatrolException) -> Unit,
    onReject: (SupervisorPatrolException) -> Unit
) {
    val total = patrol.checkpoints.size
    // Counts only checkpoints flagged verified, while the total includes every checkpoint; three
    // of five verified shows "3 / 5".
    val verified = patrol.checkpoints.count { it.verified }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = PatrolSurface,
        border = BorderStroke(1.dp, PatrolBorder)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Checkpoints",
                color = PatrolText,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            DetailRow("Verified", "$verified / $total")
            // With no checkpoints the row above still reads "0 / 0", and this message stands in
            // for the empty list.
            if (patrol.checkpoints.isEmpty()) {
                Text(
                    text = "No route checkpoints are configured.",
                    color = PatrolMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // Each row gets lambdas that forward that checkpoint's own exception. When it has
                // none, approve and reject do nothing, so the screen callbacks only ever receive a
                // non-null exception.
                patrol.checkpoints.forEach { checkpoint ->
                    CheckpointRow(
                        checkpoint = checkpoint,
                        onApprove = { checkpoint.exception?.let(onApprove) },
                        onReject = { checkpoint.exception?.let(onReject) }
                    )
                }
            }
        }
    }
}
