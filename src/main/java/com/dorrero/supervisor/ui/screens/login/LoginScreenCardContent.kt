/*
 * Renders the body of a login card: a supervisor code field, a password field with a visibility
 * toggle, a remember-me and forgot-password row, an optional error banner and a submit button. All
 * form state lives in MutableState holders owned by the caller, which this code reads and writes
 * directly. Edits go through usernameChanged and passwordChanged. The button passes every holder,
 * the scope and the suspend login callback to submitOnClick. isLoading disables the inputs and the
 * button together.
 */
package com.dorrero.supervisor.ui.screens.login

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.ui.components.SupervisorTextField
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchText
import kotlinx.coroutines.CoroutineScope

/**
 * Declared on ColumnScope, so it can only be placed inside a Column. The caller's coroutineScope
 * is passed to submitOnClick together with onLoginSubmitted, and this code never reads the
 * Result<Unit>.
 */
@Composable
internal fun ColumnScope.LoginScreenCardContent(
    username: MutableState<String>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    password: MutableState<String>,
    isPasswordVisible: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    onLoginSubmitted: suspend (username: String, password: String) -> Result<Unit>,
) {
    // spacedBy(19.dp) puts the same gap between each pair of children, including the banner when
    // it is present.
    Column(
        modifier = Modifier.fillMaxWidth().padding(26.dp),
        verticalArrangement = Arrangement.spacedBy(19.dp),
    ) {
        // remember with no keys builds this handler once, so it keeps the username and
        // errorMessage holders from the first composition. The caller must keep passing the same
        // holders.
        SupervisorTextField(
            value = username.value,
            onValueChange = remember { usernameChanged(username, errorMessage) },
            label = "Supervisor Code",
            placeholder = "SBBSSAAS006",
            enabled = !isLoading.value,
            keyboardType = KeyboardType.Text,
            leadingIcon = { supervisorCodeLeadingIcon() },
            trailingIcon = { supervisorCodeTrailingIcon() },
        )

        // Like the code field, this handler is remembered once with the first password and
        // errorMessage holders.
        SupervisorTextField(
            value = password.value,
            onValueChange = remember { passwordChanged(password, errorMessage) },
            label = "Password",
            placeholder = "••••••••",
            enabled = !isLoading.value,
            keyboardType = KeyboardType.Password,
            visualTransformation =
                if (isPasswordVisible.value) {
                    // In visible mode the raw characters are shown, so typing abc displays abc.
                    VisualTransformation.None
                } else {
                    // In hidden mode each character is masked, so abc displays as three mask
                    // characters.
                    PasswordVisualTransformation()
                },
            leadingIcon = { passwordLeadingIcon() },
            trailingIcon = { passwordToggleIcon(isLoading, isPasswordVisible) },
        )

        // SpaceBetween pushes the remember-me group to the start and the forgot-password text to
        // the end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Always shown as checked; the checkbox has no change handler.
                Checkbox(
                    checked = true,
                    onCheckedChange = null,
                    modifier = Modifier.size(24.dp),
                    colors =
                        CheckboxDefaults.colors(
                            checkedColor = Color.Black,
                            checkmarkColor = Color.White,
                        ),
                )
                // softWrap false on one line keeps the label from wrapping; in a narrow row it is
                // ellipsized instead.
                Text(
                    text = "Remember me",
                    color = StitchText,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
            // weight(1f) gives this text all width left after the remember-me group, and End
            // alignment pins it to the right edge.
            Text(
                text = "Forgot Password?",
                modifier = Modifier.weight(1f).padding(start = 14.dp),
                color = StitchMuted,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // The banner exists only while errorMessage is non-null; setting it to null removes it on
        // the next recomposition.
        errorMessage.value?.let { message ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFFFF3F3),
                border = BorderStroke(1.dp, Color(0xFFFFD2D2)),
            ) {
                // message is the non-null value captured by let, so the banner content never
                // receives null.
                ErrorBannerContent(message = message)
            }
        }

        // Because enabled follows isLoading, taps are ignored while it is true, so submitOnClick
        // cannot run again from this button until loading is cleared.
        Button(
            onClick = {
                submitOnClick(
                    coroutineScope = coroutineScope,
                    username = username,
                    errorMessage = errorMessage,
                    password = password,
                    isLoading = isLoading,
                    onLoginSubmitted = onLoginSubmitted,
                )
            },
            modifier = Modifier.fillMaxWidth().height(62.dp),
            enabled = !isLoading.value,
            shape = RoundedCornerShape(14.dp),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = Color.Black,
                    contentColor = Color.White,
                ),
        ) {
            // The content receives the loading holder, so what it shows can follow the submit
            // state.
            loginButtonContent(isLoading)
        }
    }
}
