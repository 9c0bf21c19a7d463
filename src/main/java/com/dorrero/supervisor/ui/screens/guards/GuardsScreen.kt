package com.dorrero.supervisor.ui.screens.guards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.ActiveGuardSummary
import com.dorrero.supervisor.ui.components.SupervisorCard
import com.dorrero.supervisor.ui.components.SupervisorFilterRow
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText
import java.util.Locale

/**
 * Private to this file, so no other file can use it.
 */
private enum class GuardFilter(val label: String) {
    All("All Guards"),
    OnDuty("On Duty"),
    Attention("Attention"),
    Offline("Offline")
}

/**
 * Active guards from bootstrap, filtered by duty and attendance status.
 */
@Composable
fun GuardsScreen(
    guards: List<ActiveGuardSummary>,
    isRefreshing: Boolean,
    errorMessage: String?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
) {
    var filter by remember { mutableStateOf(GuardFilter.All) }
    val visibleGuards = guards.filter { it.matches(filter) }
    Scaffold(
        topBar = {
            SupervisorScreenHeader(
                title = "Guards",
                subtitle = "${guards.size} active guards",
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
            errorMessage?.let { message -> Text(message, color = StitchRed) }
            SupervisorFilterRow(GuardFilter.entries, filter, { it.label }, { filter = it })
            if (visibleGuards.isEmpty()) {
                Text("No guards to show.", color = StitchMuted)
            }
            visibleGuards.forEach { guard ->
                SupervisorCard {
                    Text(guard.fullName, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(listOfNotNull(guard.employeeId, guard.assignedSiteCode).joinToString(" · "), color = StitchMuted)
                    Text("Duty: ${guard.dutyStatus ?: "Unknown"}", color = StitchText)
                    Text("Attendance: ${guard.attendanceStatus ?: "Unknown"}", color = StitchText)
                }
            }
        }
    }
}

/**
 * Statuses are compared lowercased with "_" read as a space, so "ON_DUTY" is on duty. Guards neither
 * on duty nor offline, and late or absent ones, need attention.
 */
private fun ActiveGuardSummary.matches(filter: GuardFilter): Boolean {
    val duty = dutyStatus.orEmpty().lowercase(Locale.US).replace('_', ' ')
    val attendance = attendanceStatus.orEmpty().lowercase(Locale.US).replace('_', ' ')
    val onDuty = duty == "on duty"
    val offline = duty == "offline" || duty == "off duty"
    return when (filter) {
        GuardFilter.All -> true
        GuardFilter.OnDuty -> onDuty
        GuardFilter.Offline -> offline
        GuardFilter.Attention -> (!onDuty && !offline) || attendance == "late" || attendance == "absent"
    }
}
