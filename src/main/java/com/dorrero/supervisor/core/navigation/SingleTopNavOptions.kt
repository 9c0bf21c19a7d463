/*
 * Navigation options that avoid stacking a second copy of the top destination.
 */
package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavOptionsBuilder

internal val SingleTopNavOptions: NavOptionsBuilder.() -> Unit = {
    launchSingleTop = true
}
