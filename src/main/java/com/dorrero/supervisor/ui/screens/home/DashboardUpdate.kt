/*
 * Turns incident, DAR and breach summaries into dashboard rows, each with a title, a dot-joined
 * subtitle and a fixed colour per kind.
 */
package com.dorrero.supervisor.ui.screens.home

import androidx.compose.ui.graphics.Color
import com.dorrero.supervisor.core.auth.model.BreachAlertSummary
import com.dorrero.supervisor.core.auth.model.DarSummary
import com.dorrero.supervisor.core.auth.model.IncidentSummary
import com.dorrero.supervisor.ui.theme.StitchGold
import com.dorrero.supervisor.ui.theme.StitchGreen
import com.dorrero.supervisor.ui.theme.StitchRed

/**
 * Each subclass computes its title and subtitle once, from its summary, when it is constructed.
 */
internal sealed class DashboardUpdate(
    val title: String,
    val subtitle: String,
    val statusColor: Color
) {
    /**
     * Title falls back from incident type to category to incident number; with no site, status or
     * time present, the subtitle becomes the incident number.
     */
    class Incident(incident: IncidentSummary) : DashboardUpdate(
        title = incident.incidentType ?: incident.category ?: incident.incidentNumber,
        subtitle = listOfNotNull(
            incident.siteName,
            incident.status,
            incident.reportedAt ?: incident.createdAt
        ).joinToString(" • ").ifBlank { incident.incidentNumber },
        statusColor = StitchRed
    )

    /**
     * Review status beats status and submission time beats creation time; with none of these
     * present, the subtitle reads like "3 entries".
     */
    class Dar(dar: DarSummary) : DashboardUpdate(
        title = dar.darNumber,
        subtitle = listOfNotNull(
            dar.siteName,
            dar.reviewStatus ?: dar.status,
            dar.submittedAt ?: dar.createdAt
        ).joinToString(" • ").ifBlank { "${dar.entryCount} entries" },
        statusColor = StitchGreen
    )

    class Breach(breach: BreachAlertSummary) : DashboardUpdate(
        title = breach.breachType ?: breach.breachNumber,
        subtitle = listOfNotNull(
            breach.siteName,
            breach.status,
            breach.createdAt
        ).joinToString(" • ").ifBlank { breach.breachNumber },
        statusColor = StitchGold
    )
}
