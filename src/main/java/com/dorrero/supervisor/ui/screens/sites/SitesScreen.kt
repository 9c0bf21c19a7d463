/*
 * Shows the assigned sites as a list of cards, one per site, under a header whose refresh calls
 * onRefreshBootstrap directly. It keeps no state; everything shown comes from its parameters.
 */
package com.dorrero.supervisor.ui.screens.sites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.AssignedSiteSummary
import com.dorrero.supervisor.ui.components.SupervisorCard
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText

/**
 * The supervisor's assigned sites from bootstrap.
 */
@Composable
fun SitesScreen(
    sites: List<AssignedSiteSummary>,
    isRefreshingBootstrap: Boolean,
    errorMessage: String?,
    onBack: () -> Unit,
    onRefreshBootstrap: () -> Unit,
) {
    // The subtitle counts the list as given, for example "3 assigned sites", or "0 assigned sites"
    // when it is empty.
    Scaffold(
        topBar = {
            SupervisorScreenHeader(
                title = "Sites",
                subtitle = "${sites.size} assigned sites",
                onBack = onBack,
                isRefreshing = isRefreshingBootstrap,
                onRefresh = onRefreshBootstrap,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // An error does not hide the list; the last known sites stay visible below it.
            errorMessage?.let { message -> Text(message, color = StitchRed) }
            // Shown only for an empty list, alongside any error above it.
            if (sites.isEmpty()) {
                Text("No assigned sites.", color = StitchMuted)
            }
            // One card per site, in the order of the list that was passed in.
            sites.forEach { site ->
                SupervisorCard {
                    Text(site.siteName, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(site.siteCode, color = StitchMuted)
                    // A null status or coverage is shown as "Unknown", so the line is always
                    // present.
                    Text("Status: ${site.status ?: "Unknown"}", color = StitchText)
                    Text("Coverage: ${site.coverageStatus ?: "Unknown"}", color = StitchText)
                    // Shows the count exactly as the summary carries it; nothing is counted on
                    // this screen.
                    Text("Active guards: ${site.activeGuardsCount}", color = StitchText)
                }
            }
        }
    }
}
