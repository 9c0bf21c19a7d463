package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary

/**
 * These are internal so other files in the module can use them; surface and border stay private to
 * this file.
 */
internal val PatrolText = Color(0xFF0D1117)
internal val PatrolMuted = Color(0xFF5A6068)
private val PatrolSurface = Color(0xFFFFFFFF)
private val PatrolBorder = Color(0xFFE1E5EA)

// Patrol map card: a surface holding a title row with a freshness dot, the live map and a
// status line.
@Composable
private fun PatrolMapCard(patrol: SupervisorPatrolLiveSummary) {
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = PatrolSurface,
        border = BorderStroke(1.dp, PatrolBorder),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight of 1f lets the title take the leftover width, which pushes the
                // freshness dot to the row's end.
                Text(
                    "Live Map",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = PatrolText,
                    modifier = Modifier.weight(1f),
                )
                // The dot and the status line below both read locationFreshness, so they always
                // come from the same value.
                FreshnessDot(patrol.locationFreshness)
            }
            LiveMap(patrol.latestLocation, patrol.checkpoints)
            // Only the exact lowercase strings "live" and "stale" get their own message. Any other
            // value, including an empty string or different casing, reads as unavailable.
            Text(
                when (patrol.locationFreshness) {
                    "live" -> "Guard location is live."
                    "stale" -> "Last guard ping is stale."
                    else -> "Guard location is unavailable."
                },
                color = PatrolMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
