/*
 * Wraps content in MaterialTheme with one fixed light scheme built from the DorreRo palette plus
 * SupervisorTypography, so descendants read these colors through MaterialTheme.colorScheme.
 */
package com.dorrero.supervisor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed here, such as tertiary, keep the lightColorScheme defaults.
 */
private val DorreRoColorScheme = lightColorScheme(
    primary          = DorreRoNavy,
    onPrimary        = DorreRoSurface,
    secondary        = DorreRoGold,
    onSecondary      = DorreRoNavy,
    background       = DorreRoBackground,
    onBackground     = DorreRoTextPrimary,
    surface          = DorreRoSurface,
    onSurface        = DorreRoTextPrimary,
    onSurfaceVariant = DorreRoTextSecondary,
    error            = DorreRoError,
)

@Composable
fun DorreRoSupervisorTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DorreRoColorScheme,
        typography  = SupervisorTypography,
        content     = content
    )
}
