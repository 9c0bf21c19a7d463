/*
 * Holds one dashboard button: its label, icon background colour, click handler and composable
 * icon.
 */
package com.dorrero.supervisor.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal data class DashboardAction(
    val label: String,
    val iconBackground: Color,
    val onClick: () -> Unit,
    val icon: @Composable () -> Unit
)
