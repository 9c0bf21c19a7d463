/*
 * A shared navigation option that pops the back stack up to and including Home.
 */
package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavOptionsBuilder

internal val popUpToHomeOptions: NavOptionsBuilder.() -> Unit = {
    popUpTo(SupervisorRoute.Home.route) { inclusive = true }
}
