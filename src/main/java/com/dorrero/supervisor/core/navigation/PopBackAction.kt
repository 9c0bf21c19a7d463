/*
 * Wraps back navigation in a lambda; popBackStack's Boolean result is discarded.
 */
package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavHostController

internal fun popBackAction(navController: NavHostController): () -> Unit = {
    navController.popBackStack()
}
