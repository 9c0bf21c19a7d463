/*
 * Builds the sign-in screen: a scrolling column with the logo, the app name, a tenant and
 * environment line, an optional not-configured warning, and a white card filled by
 * LoginScreenCardContent. Five remembered state holders are created here and passed as holders to
 * that card, so the card and the helpers in this file all read and write the same values. The
 * helpers cover the field callbacks that clear the error, the icons, the show/hide toggle, the
 * error text and the button content. On submit, submitOnClick validates the fields, sets isLoading
 * and launches onLogin in the screen's coroutine scope; a failure's message lands in errorMessage,
 * and isLoading drops back once onLogin returns.
 */
package com.dorrero.supervisor.ui.screens.login

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.AuthUserMessages
import com.dorrero.supervisor.core.config.AppConfig
import com.dorrero.supervisor.ui.brand.BravoOsHorizontalLogo
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sign-in form. onLogin gets the canonical "SUP-" username; a failed Result shows its message.
 */
@Composable
fun LoginScreen(
    appConfig: AppConfig,
    onLogin: suspend (username: String, password: String) -> Result<Unit>,
) {
    // Holds only the part after the fixed prefix, as usernameChanged stores it; the full name is
    // rebuilt only at submit.
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // Null means there is no error to show; both change callbacks reset it to null, so the message
    // clears as soon as either field is edited.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // True from a passed validation until onLogin returns; it disables the password toggle and
    // swaps the button label for a spinner.
    val isLoading = remember { mutableStateOf(false) }
    val isPasswordVisible = remember { mutableStateOf(false) }
    // Tied to this composition, so a sign-in coroutine launched from it is cancelled if the screen
    // leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // verticalScroll comes before padding, so the 24.dp inset sits inside the scrolling content
    // and scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F8FA))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        BravoOsHorizontalLogo()
        Text(appConfig.appName, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        // listOfNotNull drops a missing value, so with no tenant code only the environment name
        // shows, and with neither the line is empty.
        Text(
            listOfNotNull(appConfig.tenantCode, appConfig.environmentName).joinToString(" · "),
            color = StitchMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The warning only adds a line; the form below still renders and can still be submitted.
        if (!appConfig.isBackendConfigured) {
            Text(AuthUserMessages.NetworkNotConfigured, color = StitchRed, style = MaterialTheme.typography.bodyMedium)
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFE1E5EA)),
        ) {
            Column {
                // The states go in as holders rather than values, so the card content writes into
                // the same state that submitOnClick later reads.
                LoginScreenCardContent(
                    username = username,
                    errorMessage = errorMessage,
                    isLoading = isLoading,
                    password = password,
                    isPasswordVisible = isPasswordVisible,
                    coroutineScope = coroutineScope,
                    onLoginSubmitted = onLogin,
                )
            }
        }
    }
}

/**
 * Stores the code without its "SUP-" prefix (shown as the leading icon) and clears the error.
 */
internal fun usernameChanged(username: MutableState<String>, errorMessage: MutableState<String?>): (String) -> Unit = { input ->
    username.value = SupervisorLoginUsername.toEditableSuffix(input)
    errorMessage.value = null
}

/**
 * Keeps the input exactly as typed, spaces included; only the blank check in submitOnClick looks
 * at it.
 */
internal fun passwordChanged(password: MutableState<String>, errorMessage: MutableState<String?>): (String) -> Unit = { input ->
    password.value = input
    errorMessage.value = null
}

@Composable
internal fun supervisorCodeLeadingIcon() {
    // The prefix appears as fixed text in front of the field, which is why the stored username
    // leaves it out.
    Text(SupervisorLoginUsername.FixedPrefix, color = StitchText, fontWeight = FontWeight.Bold)
}

@Composable
internal fun supervisorCodeTrailingIcon() {
    // contentDescription is null, so accessibility services skip this decorative icon; the same
    // holds for the lock icon below.
    Icon(Icons.Filled.Person, contentDescription = null, tint = StitchMuted)
}

@Composable
internal fun passwordLeadingIcon() {
    Icon(Icons.Filled.Lock, contentDescription = null, tint = StitchMuted)
}

/**
 * Shows or hides the password; disabled while signing in.
 */
@Composable
internal fun passwordToggleIcon(isLoading: MutableState<Boolean>, isPasswordVisible: MutableState<Boolean>) {
    // Disabled while isLoading is true, so visibility cannot change while a sign-in runs.
    TextButton(onClick = { isPasswordVisible.value = !isPasswordVisible.value }, enabled = !isLoading.value) {
        Text(if (isPasswordVisible.value) "Hide" else "Show")
    }
}

@Composable
internal fun ErrorBannerContent(message: String) {
    Text(message, modifier = Modifier.padding(14.dp), color = StitchRed, style = MaterialTheme.typography.bodyMedium)
}

/**
 * Checks both fields, then runs onLoginSubmitted in coroutineScope with the canonical username.
 */
internal fun submitOnClick(
    coroutineScope: CoroutineScope,
    username: MutableState<String>,
    errorMessage: MutableState<String?>,
    password: MutableState<String>,
    isLoading: MutableState<Boolean>,
    onLoginSubmitted: suspend (username: String, password: String) -> Result<Unit>,
) {
    // A blank rebuilt name or a blank password stops here; a password of only spaces counts as
    // blank, but a non-blank one is sent untrimmed.
    val canonicalUsername = SupervisorLoginUsername.toCanonicalUsername(username.value)
    if (canonicalUsername.isBlank() || password.value.isBlank()) {
        // Returns before isLoading is set, so the button stays active and no coroutine starts.
        errorMessage.value = "Enter your Supervisor Code and password."
        return
    }
    // Both are set before the launch, so the old error disappears and the spinner shows before
    // onLoginSubmitted starts running.
    errorMessage.value = null
    isLoading.value = true
    coroutineScope.launch {
        // A successful Result changes nothing on this screen; a failure whose message is null
        // shows AuthUserMessages.NetworkUnavailable instead.
        onLoginSubmitted(canonicalUsername, password.value)
            .onFailure { errorMessage.value = it.message ?: AuthUserMessages.NetworkUnavailable }
        // Reset only after the result is handled, so the error message and the re-enabled controls
        // appear together.
        isLoading.value = false
    }
}

@Composable
internal fun loginButtonContent(isLoading: MutableState<Boolean>) {
    // Reads the same isLoading flag that submitOnClick sets, so the spinner replaces the label for
    // exactly the length of the sign-in call.
    if (isLoading.value) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text("Sign in", fontWeight = FontWeight.Bold)
    }
}
