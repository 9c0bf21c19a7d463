package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary

private val PatrolGold = Color(0xFFFFCC16)
private val PatrolMuted = Color(0xFF5A6068)
private val PatrolText = Color(0xFF0D1117)
private val PatrolSoftSurface = Color(0xFFEEF0F3)
private val PatrolBorder = Color(0xFFE1E5EA)

@Composable
private fun PatrolSelectorRow(
    patrol: SupervisorPatrolLiveSummary,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selection changes both fill and border, so the chosen row stands out on the soft grey
    // surface.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        color = if (selected) Color(0xFFFFF6CE) else PatrolSoftSurface,
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, if (selected) PatrolGold else PatrolBorder),
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FreshnessDot(patrol.locationFreshness)
            // The weight lets the text column take the leftover width and ellipsize, keeping the
            // freshness label at the end visible.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    patrol.routeName ?: patrol.routeCode ?: patrol.runNumber,
                    color = PatrolText,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    listOfNotNull(patrol.guardName, patrol.siteName, patrol.runNumber).joinToString(" - "),
                    color = PatrolMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                patrol.locationFreshness.replaceFirstChar { it.titlecase() },
                color = freshnessColor(patrol.locationFreshness),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
