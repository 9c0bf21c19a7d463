/*
 * Shows the app's startup screen in one of two states, chosen by isRestoring. While restoring, it
 * shows a full-screen splash with the logo, title, tagline and spinner. Otherwise it shows a card
 * that offers to continue, and adds an error message and a Retry button when restoreErrorMessage
 * is non-null. The screen keeps no state of its own: the caller owns both inputs and all three
 * callbacks, and each button only forwards its tap to one of them. Both states draw their colors
 * from the private constants declared at the top.
 */
package com.dorrero.supervisor.ui.screens.bootstrap

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dorrero.supervisor.BuildConfig
import com.dorrero.supervisor.ui.brand.SupervisorAppLogoMark

/**
 * These colors are shared by both states. The Surface below picks StitchDeepNavy or
 * StitchBackground so that the backdrop changes together with the content.
 */
private val StitchDeepNavy = Color(0xFF071A2C)
private val StitchBackground = Color(0xFFF7F8FA)
private val StitchGold = Color(0xFFFFCC16)
private val StitchText = Color(0xFF101114)
private val StitchMuted = Color(0xFF555B63)
private val StitchSoftBorder = Color(0xFFD9DEE5)

/**
 * Entry point for the startup screen. The caller must recompose it with new isRestoring and
 * restoreErrorMessage values to move between the splash, ready and error layouts.
 */
@Composable
fun BootstrapScreen(
    isRestoring: Boolean,
    restoreErrorMessage: String?,
    onContinue: () -> Unit,
    onRetry: () -> Unit,
    onForceUpdatePreview: () -> Unit
){
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = if (isRestoring) StitchDeepNavy else StitchBackground,
    ) {
        // isRestoring takes priority over restoreErrorMessage. While it is true, any error message
        // is ignored and no button is composed, so none of the callbacks can fire until restoring
        // ends.
        if (isRestoring) {
            SupervisorSplashLoading()
        } else {
            BootstrapReadyOrRetry(
                restoreErrorMessage = restoreErrorMessage,
                onContinue = onContinue,
                onRetry = onRetry,
                onForceUpdatePreview = onForceUpdatePreview,
            )
        }
    }
}

/**
 * A splash with no inputs and no callbacks. It stays on screen only as long as the caller keeps
 * isRestoring true.
 */
@Composable
private fun SupervisorSplashLoading() {
    Box(modifier = Modifier.fillMaxSize()) {
        // This is centered inside the Box and spaces the logo, the text block and the spinner 30dp
        // apart.
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(30.dp),
        ) {
            SupervisorAppLogoMark(
                modifier = Modifier.size(156.dp)
            )
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // letterSpacing is passed explicitly with the same value that titleLarge already
                // carries, so the text's spacing follows the theme's titleLarge setting.
                Text(
                    text = "BRAVOOS SUPERVISOR",
                    color = StitchGold,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                    letterSpacing = MaterialTheme.typography.titleLarge.letterSpacing,
                )
                Text(
                    text = "Vigilance. Integrity. Protection.",
                    color = Color(0xFF6E7B8B),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(top = 10.dp),
                )
            }
            // No progress value is passed, so the spinner runs indeterminately for as long as the
            // splash is shown.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = StitchGold,
                strokeWidth = 3.dp,
            )
        }

        // The padding is applied before fillMaxWidth, so the bar spans the screen width minus
        // 168dp (84dp on each side) and sits 44dp above the bottom. A 999dp corner radius is far
        // more than half of the 7dp height, so both ends are fully rounded.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 84.dp, vertical = 44.dp)
                .fillMaxWidth()
                .height(7.dp)
                .background(StitchGold, RoundedCornerShape(999.dp)),
        )
    }
}

/**
 * Renders the ready state when restoreErrorMessage is null and the error state when it is
 * non-null. Every button here only invokes the matching callback, so whatever happens next is up
 * to the caller.
 */
@Composable
private fun BootstrapReadyOrRetry(
    restoreErrorMessage: String?,
    onContinue: () -> Unit,
    onRetry: () -> Unit,
    onForceUpdatePreview: () -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // This 5dp strip is pinned to the top edge of the outer Box. The card column below fills
        // the same Box and centers vertically over it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(5.dp)
                .background(StitchGold),
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                border = BorderStroke(1.dp, StitchSoftBorder),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(30.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(18.dp)
                ) {
                    SupervisorAppLogoMark(
                        modifier = Modifier.size(86.dp)
                    )

                    Text(
                        text = "BravoOs Supervisor",
                        color = StitchText,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineMedium,
                    )

                    // For example, null shows the fixed ready sentence in StitchMuted with normal
                    // weight. A message such as "Session expired" shows that text instead, in the
                    // theme's error color and semibold.
                    Text(
                        text = restoreErrorMessage ?: "Supervisor workspace is ready for secure access.",
                        color = if (restoreErrorMessage != null) MaterialTheme.colorScheme.error else StitchMuted,
                        textAlign = TextAlign.Center,
                        fontWeight = if (restoreErrorMessage != null) FontWeight.SemiBold else FontWeight.Normal,
                        style = MaterialTheme.typography.bodyLarge,
                    )

                    // The primary button appears in both states and always calls onContinue. Only
                    // its label changes: "Continue Securely" when ready, "Continue to login" after
                    // an error.
                    Button(
                        onClick = onContinue,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(58.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Black,
                            contentColor = Color.White,
                        ),
                    ) {
                        Text(
                            text = if (restoreErrorMessage != null) "Continue to login" else "Continue Securely",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }

                    // The Retry button is composed only when there is an error message, so onRetry
                    // cannot be reached from the ready state.
                    if (restoreErrorMessage != null) {
                        OutlinedButton(
                            onClick = onRetry,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp),
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            Text(
                                text = "Retry",
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                    }

                    // Only debug builds can open the force-update screen from here.
                    if (BuildConfig.DEBUG) {
                        OutlinedButton(
                            onClick = onForceUpdatePreview,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text("Preview force update screen")
                        }
                    }
                }
            }
        }
    }
}
