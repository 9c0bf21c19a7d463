/*
 * Root composable that wraps the supervisor navigation host in the app theme, so every screen it
 * shows inherits that theme.
 */
package com.dorrero.supervisor.ui

import androidx.compose.runtime.Composable
import com.dorrero.supervisor.core.navigation.SupervisorNavHost
import com.dorrero.supervisor.ui.theme.DorreRoSupervisorTheme

@Composable
fun DorreRoSupervisorApp() {
    DorreRoSupervisorTheme {
        SupervisorNavHost()
    }
}
