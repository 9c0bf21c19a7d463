package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLinkedIncident

/**
 * Fixed ARGB colours, not MaterialTheme colours, so this card keeps the same light palette under a
 * dark theme.
 */
private val PatrolSurface = Color(0xFFFFFFFF)
private val PatrolSoftSurface = Color(0xFFEEF0F3)
private val PatrolText = Color(0xFF0D1117)
private val PatrolMuted = Color(0xFF5A6068)
private val PatrolBorder = Color(0xFFE1E5EA)

// Lists the incidents tied to a patrol; tapping one opens it.
@Composable
private fun LinkedIncidentsCard(
    incidents: List<SupervisorPatrolLinkedIncident>,
    onOpenIncident: (String) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = PatrolSurface,
        border = BorderStroke(1.dp, PatrolBorder),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Linked Incidents",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = PatrolText,
            )

            // An empty list shows a muted placeholder line so the card never renders with only its
            // title.
            if (incidents.isEmpty()) {
                Text(
                    text = "No incidents are linked to this patrol.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = PatrolMuted,
                )
            } else {
                incidents.forEach { incident ->
                    val clickAction = remember(onOpenIncident, incident) {
                        { onOpenIncident(incident.incidentId) }
                    }
                    // The whole row is the tap target, inset with a softer fill and smaller
                    // corners than the outer card.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = clickAction),
                        shape = RoundedCornerShape(14.dp),
                        color = PatrolSoftSurface,
                        border = BorderStroke(1.dp, PatrolBorder),
                    ) {
                        IncidentSummary(incident = incident)
                    }
                }
            }
        }
    }
}
