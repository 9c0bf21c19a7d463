package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary

private val PatrolSurface = Color.White
/**
 * Internal rather than private so other patrol screens in this module can reuse these colours.
 */
internal val PatrolText = Color(0xFF0D1117)
internal val PatrolMuted = Color(0xFF5A6068)
private val PatrolBorder = Color(0xFFE1E5EA)
private val PatrolNavy = Color(0xFF071A2C)
@Composable
private fun ActivePatrolSelector(patrols: List<SupervisorPatrolLiveSummary>, selectedRunNumber: String?, isLoading: Boolean, onRefresh: () -> Unit, onSelect: (String) -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = PatrolSurface, border = BorderStroke(1.dp, PatrolBorder)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Active Patrols", color = PatrolText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                // Disabled while loading so repeated taps cannot start overlapping refreshes. The
                // label below reflects the same state.
                OutlinedButton(onClick =onRefresh, enabled = !isLoading, shape= RoundedCornerShape(12.dp)) {
                    Text(if (isLoading) "Refreshing..." else "Refresh")
                }
            }
            when {
                // Order matters here. The spinner shows only while loading with nothing to list.
                // During a refresh that already has patrols, the old rows stay on screen instead
                // of being replaced by the spinner.
                isLoading && patrols.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.size(26.dp), color = PatrolNavy, strokeWidth = 2.dp)
                }
                patrols.isEmpty() -> {
                    Text("No in-progress patrols found.", color = PatrolMuted, style = MaterialTheme.typography.bodyMedium)
                }
                else -> {
                    // Selection is matched by run number. A null selectedRunNumber highlights no
                    // row, and rows sharing a run number would all show as selected.
                    patrols.forEach { patrol -> PatrolSelectorRow(patrol = patrol, selected = patrol.runNumber == selectedRunNumber,
                        onClick = { onSelect(patrol.runNumber) })
                    }
                }
            }
        }
    }
}
