/*
 * Draws the top bar shared by the module screens as one row: a Back text button at the left, the
 * title over the subtitle in the middle, and an outlined Refresh button at the right. The caller
 * owns isRefreshing, so the bar only reflects it, and pressing Refresh calls onRefresh and nothing
 * more.
 */
package com.dorrero.supervisor.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchText

/**
 * Top bar of the module screens: Back, the title and subtitle, and Refresh, which is disabled and
 * reads "Refreshing..." while a refresh runs.
 */
@Composable
fun SupervisorScreenHeader(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onBack) { Text("Back") }
        // weight(1f) gives the text column all the width the two buttons leave, so Back and
        // Refresh stay at the row's edges and a long title wraps inside the column instead of
        // pushing them out.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(subtitle, color = StitchMuted, style = MaterialTheme.typography.bodyMedium)
        }
        // Disabled while isRefreshing is true, so a second tap cannot call onRefresh before the
        // caller clears the flag.
        OutlinedButton(onClick = onRefresh, enabled = !isRefreshing) {
            Text(if (isRefreshing) "Refreshing..." else "Refresh")
        }
    }
}
