/*
 * Renders a centred notice with the given display name, the fixed module-disabled message and one
 * button that calls onBackToLogin. It holds no state of its own.
 */
package com.dorrero.supervisor.ui.screens.moduledisabled

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.AuthUserMessages
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchText

/**
 * Shown when the tenant or role has the Supervisor App switched off.
 */
@Composable
fun ModuleDisabledScreen(
    displayName: String,
    onBackToLogin: () -> Unit,
) {
    // Spacing with CenterVertically centres the three items as a group in the middle of the screen
    // while keeping 16.dp between them.
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF7F8FA)).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        Text(displayName, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        // The text comes from AuthUserMessages, so the wording is shared with the rest of the auth
        // flow rather than written here.
        Text(AuthUserMessages.ModuleDisabled, color = StitchMuted, textAlign = TextAlign.Center)
        // The screen only reports the click; what going back to login does is up to the caller.
        Button(onClick = onBackToLogin) { Text("Back to login") }
    }
}
