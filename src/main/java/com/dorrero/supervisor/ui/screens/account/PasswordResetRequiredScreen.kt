/*
 * Collects the current and a new password for an account that must change its password, and hands
 * both to onSubmit in a coroutine tied to this composition. State lives in four remembered values:
 * the two field texts, an error message, and an isSubmitting flag that disables every field and
 * button while a submission runs. A failed Result puts its message under the fields; on success
 * this screen sets nothing and leaves navigation to the caller.
 */
package com.dorrero.supervisor.ui.screens.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.AuthUserMessages
import com.dorrero.supervisor.ui.components.SupervisorCard
import com.dorrero.supervisor.ui.components.SupervisorTextField
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText
import kotlinx.coroutines.launch

/**
 * Shown when the account must change its password before going on. A failed Result shows its
 * message; on success the route navigates away.
 */
@Composable
fun PasswordResetRequiredScreen(
    displayName: String,
    onSubmit: suspend (currentPassword: String, newPassword: String) -> Result<Unit>,
    onBackToLogin: () -> Unit,
) {
    // The scope is bound to this composable, so a submission still running when the screen leaves
    // composition is cancelled.
    val coroutineScope = rememberCoroutineScope()
    // Plain remember, not rememberSaveable, so the typed passwords and the error are lost on
    // configuration changes.
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var isSubmitting by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F8FA))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(displayName, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        SupervisorCard {
            Text("Password change required", color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("Set a new password to continue.", color = StitchMuted)
            SupervisorTextField(
                value = currentPassword,
                onValueChange = { currentPassword = it; errorMessage = null },
                label = "Current password",
                enabled = !isSubmitting,
                keyboardType = KeyboardType.Password,
                visualTransformation = PasswordVisualTransformation(),
            )
            SupervisorTextField(
                value = newPassword,
                onValueChange = { newPassword = it; errorMessage = null },
                label = "New password",
                enabled = !isSubmitting,
                keyboardType = KeyboardType.Password,
                visualTransformation = PasswordVisualTransformation(),
            )
            errorMessage?.let { Text(it, color = StitchRed) }
            // The blank check runs before any launch: if either field is empty or only whitespace,
            // such as "  ", the error is set and onSubmit is never called.
            Button(
                onClick = {
                    if (currentPassword.isBlank() || newPassword.isBlank()) {
                        errorMessage = "Enter your current and new password."
                    } else {
                        // Set before launching so the button and fields disable at once, before
                        // the coroutine first runs.
                        isSubmitting = true
                        coroutineScope.launch {
                            // Only failure is handled: its exception message is shown, or
                            // AuthUserMessages.BackendWorkflowUnavailable when the message is
                            // null.
                            onSubmit(currentPassword, newPassword)
                                .onFailure { errorMessage = it.message ?: AuthUserMessages.BackendWorkflowUnavailable }
                            // Reset once the result arrives, whichever way it went, so the fields
                            // re-enable and the user can try again.
                            isSubmitting = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSubmitting,
            ) { Text("Change password") }
            // Also disabled during a submission, so the user cannot leave while onSubmit is in
            // flight.
            TextButton(onClick = onBackToLogin, enabled = !isSubmitting) { Text("Back to login") }
        }
    }
}
