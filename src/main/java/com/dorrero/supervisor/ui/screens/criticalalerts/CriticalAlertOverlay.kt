/*
 * Renders a full-screen modal card for one critical alert, either an SOS or a geofence exit, and
 * hands every supervisor action back to the caller through callbacks. The caller owns the alert
 * data, the in-progress flag and the error text. The overlay only keeps local UI state: the SOS
 * resolution note and whether the temporary-exit dialog is open. Both are keyed on alert.key, so
 * they reset when a different alert is shown. While actionInProgress is true, every action button
 * is disabled and shows a spinner, so a second action cannot start until the caller clears the
 * flag.
 */
package com.dorrero.supervisor.ui.screens.criticalalerts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.alerts.CriticalAlertKind
import com.dorrero.supervisor.core.alerts.CriticalAlertModel

private val Scrim = Color(0xEE071A2C)
private val SurfaceColor = Color.White
private val Border = Color(0xFFE1E5EA)
private val TextColor = Color(0xFF111318)
private val Muted = Color(0xFF5D6470)
private val Red = Color(0xFFC1121F)
private val Gold = Color(0xFFFFCC16)
private val Navy = Color(0xFF071A2C)

@Composable
fun CriticalAlertOverlay(
    alert: CriticalAlertModel,
    activeAlertCount: Int,
    actionInProgress: Boolean,
    actionErrorMessage: String?,
    onAcknowledgeSos: (String) -> Unit,
    onResolveSos: (String, String) -> Unit,
    onAcknowledgeGeofence: (String) -> Unit,
    onResolveGeofence: (String) -> Unit,
    onTemporaryExitGeofence: (String, Int, String) -> Unit,
    onOpenAlerts: () -> Unit,
    onOpenIncidents: () -> Unit
) {
    // Keying remember on alert.key discards a half-typed note when the caller swaps in another
    // alert, so it cannot be submitted against the wrong dispatch.
    var resolutionNote by remember(alert.key) { mutableStateOf("") }
    var showTemporaryExitDialog by remember(alert.key) { mutableStateOf(false) }
    // Only SOS gets the red accent and title; every other kind falls through to gold and the
    // geofence wording.
    val accent = if (alert.kind == CriticalAlertKind.Sos) Red else Gold
    val title = if (alert.kind == CriticalAlertKind.Sos) "SOS Emergency" else "Geofence Exit Alert"
    // An SOS can only be resolved once a resolution note has been entered.
    val canResolveSos = alert.kind == CriticalAlertKind.Sos && resolutionNote.isNotBlank()

    // The scrim fills the whole screen behind the card, and the card is centred with an 18dp
    // margin on every side.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Scrim)
            .padding(18.dp),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = SurfaceColor,
            shadowElevation = 10.dp,
            border = BorderStroke(1.dp, Border)
        ) {
            // The card's content scrolls vertically, so a long detail text or an expanded note
            // field does not push the buttons off a small screen.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Surface(
                        shape = CircleShape,
                        color = accent.copy(alpha = 0.16f),
                        modifier = Modifier.size(58.dp)
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = "!",
                                color = accent,
                                fontWeight = FontWeight.Black,
                                style = MaterialTheme.typography.titleLarge
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            title,
                            color = TextColor,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Black
                        )
                        // The subtitle turns muted once the alert is acknowledged and keeps the
                        // accent colour while it is still unacknowledged.
                        Text(
                            if (alert.isAcknowledged) "Acknowledged - active until resolved" else "Immediate supervisor action required",
                            color = if (alert.isAcknowledged) Muted else accent,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    StatusPill(alert.status, accent)
                }

                Text(
                    alert.title,
                    color = TextColor,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                // MetadataRow hides itself for null or blank values, so rows for missing fields
                // take up no space.
                MetadataRow("Code", alert.code)
                MetadataRow("Guard", alert.guardLine)
                MetadataRow("Site", alert.siteLine)
                MetadataRow("Severity", alert.severity)
                MetadataRow("Reported", alert.reportedAt)
                // Details are shown only when present and not blank. Whitespace-only detail text
                // is dropped.
                alert.detail?.takeIf { it.isNotBlank() }?.let {
                    ContentSection("Details", it)
                }

                // The note field is shown only for SOS, because resolving a geofence alert never
                // sends a note.
                if (
                    alert.kind == CriticalAlertKind.Sos
                ) {
                    OutlinedTextField(
                        value = resolutionNote,
                        onValueChange = { resolutionNote = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Resolution Note") },
                        minLines = 2
                    )
                }

                // Any non-null error from the caller is shown above the buttons. It stays visible
                // until the caller clears it.
                actionErrorMessage?.let { errorMessage ->
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = Red.copy(alpha = 0.08f),
                        border = BorderStroke(1.dp, Red.copy(alpha = 0.24f))
                    ) {
                        Text(
                            errorMessage,
                            modifier = Modifier.padding(12.dp),
                            color = Red,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // After acknowledgement this button is removed, and the Resolve button's
                    // weight lets it take the full row width.
                    if (!alert.isAcknowledged) {
                        OutlinedButton(
                            onClick = {
                                when (alert.kind) {
                                    // Acknowledge passes only the dispatch id, and each alert kind
                                    // goes to its own callback.
                                    CriticalAlertKind.Sos -> onAcknowledgeSos(alert.dispatchId)
                                    CriticalAlertKind.Geofence -> onAcknowledgeGeofence(alert.dispatchId)
                                }
                            },
                            enabled = !actionInProgress,
                            shape = RoundedCornerShape(14.dp),
                            modifier = Modifier.weight(1f)
                        ) {
                            ActionText(actionInProgress, "Acknowledge")
                        }
                    }
                    Button(
                        onClick = {
                            when (alert.kind) {
                                CriticalAlertKind.Geofence -> onResolveGeofence(alert.dispatchId)
                                // The SOS resolve sends the note exactly as typed, untrimmed, and
                                // the enabled check below only requires it to be non-blank.
                                CriticalAlertKind.Sos -> onResolveSos(alert.dispatchId, resolutionNote)
                            }
                        },
                        enabled = !actionInProgress && (alert.kind == CriticalAlertKind.Geofence || canResolveSos),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Navy, contentColor = Color.White),
                        modifier = Modifier.weight(1f)
                    ) {
                        ActionText(actionInProgress, "Resolve")
                    }
                }

                // Geofence alerts get a second row with the temporary-exit flow and a way back to
                // alerts. SOS alerts get a single full-width Incidents button.
                if (alert.kind == CriticalAlertKind.Geofence) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedButton(
                            onClick = { showTemporaryExitDialog = true },
                            modifier = Modifier.weight(1f),
                            enabled = !actionInProgress,
                            shape = RoundedCornerShape(14.dp)
                        ) {
                            ActionText(actionInProgress, "Resolve Note")
                        }
                        OutlinedButton(
                            onClick = onOpenAlerts,
                            modifier = Modifier.weight(1f),
                            enabled = !actionInProgress,
                            shape = RoundedCornerShape(14.dp)
                        ) {
                            // Both labels call onOpenAlerts. The text reads "Close" while other
                            // alerts are still active (for example a count of 2), and "Back to
                            // Alerts" when the count is 0 or less.
                            Text(if (activeAlertCount > 0) "Close" else "Back to Alerts")
                        }
                    }
                } else {
                    OutlinedButton(
                        onClick = onOpenIncidents,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !actionInProgress,
                        shape = RoundedCornerShape(14.dp)
                    ) {
                        Text("Open Incidents")
                    }
                }
            }
        }
    }

    // The dialog is drawn outside the Box so it sits above the overlay. The null check also lets
    // breachNumber be passed on as a non-null value.
    if (showTemporaryExitDialog && alert.breachNumber != null) {
        TemporaryExitDialog(
            alert = alert,
            actionInProgress = actionInProgress,
            onDismiss = { if (!actionInProgress) showTemporaryExitDialog = false },
            onConfirm = { durationMinutes, note ->
                showTemporaryExitDialog = false
                onTemporaryExitGeofence(alert.breachNumber, durationMinutes, note)
            }
        )
    }
}

/**
 * Shared button content: while any action is in progress, every button that uses this shows the
 * same spinner and "Working" text instead of its own label.
 */
@Composable
private fun ActionText(actionInProgress: Boolean, label: String) {
    if (actionInProgress) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Navy,
                strokeWidth = 2.dp
            )
            Text("Working")
        }
    } else {
        Text(label)
    }
}

/**
 * Gathers a grace duration and an optional note, then reports them through onConfirm. Its
 * selection and note are keyed on alert.key, so they reset for a new alert.
 */
@Composable
private fun TemporaryExitDialog(
    alert: CriticalAlertModel,
    actionInProgress: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Int, String) -> Unit
) {
    // The duration starts at 10 minutes, the first preset, so Confirm can be pressed without
    // picking one.
    var selectedDuration by remember(alert.key) { mutableStateOf(10) }
    var note by remember(alert.key) { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(selectedDuration, note) },
                enabled = !actionInProgress
            ) {
                Text(if (actionInProgress) "Working" else "Confirm Grace")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !actionInProgress) {
                Text("Cancel")
            }
        },
        title = {
            Text("Resolve Outside Area", fontWeight = FontWeight.Black)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(alert.guardLine, color = Muted, style = MaterialTheme.typography.bodyMedium)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The fixed presets are 10, 15, 20 and 30 minutes. The chosen one is marked
                    // only by a Navy border, and the others keep the neutral border colour.
                    listOf(10, 15, 20, 30).forEach { minutes ->
                        OutlinedButton(
                            onClick = { selectedDuration = minutes },
                            enabled = !actionInProgress,
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, if (selectedDuration == minutes) Navy else Border),
                            modifier = Modifier.weight(1f)
                        ) {
                            Text("$minutes min")
                        }
                    }
                }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Note") },
                    minLines = 2
                )
            }
        }
    )
}

/**
 * A single-line status badge tinted with the alert's accent colour. Long status text is cut off
 * with an ellipsis.
 */
@Composable
private fun StatusPill(text: String, accent: Color) {
    Surface(
        shape = RoundedCornerShape(999.dp),
        color = accent.copy(alpha = 0.16f)
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
            color = if (accent == Gold) Navy else accent,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Black,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * A label and value pair on one row. The label keeps its natural width and the value fills the
 * rest, wrapping to at most two lines.
 */
@Composable
private fun MetadataRow(label: String, value: String?) {
    // Returning before emitting anything means a null, empty or whitespace-only value produces no
    // row at all.
    if (value.isNullOrBlank()) return
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            label,
            color = Muted,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold
        )
        // The weight makes the value take the leftover width after the label, and the 12dp start
        // padding keeps the two apart.
        Text(
            value,
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = TextColor,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * A titled block for free text. Unlike MetadataRow, the body has no line limit, so the whole text
 * is shown.
 */
@Composable
private fun ContentSection(title: String, body: String) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = TextColor, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
        Text(body, color = Muted, style = MaterialTheme.typography.bodyLarge)
    }
}
