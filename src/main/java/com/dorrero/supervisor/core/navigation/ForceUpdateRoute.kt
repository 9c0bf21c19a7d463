/*
 * Shows the forced-update screen with the update URL from the shared app version state, which may
 * be null. The update action hands that URL to openAppUpdateUrl with this route's Context.
 */
package com.dorrero.supervisor.core.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import com.dorrero.supervisor.core.update.AppVersionState
import com.dorrero.supervisor.core.update.openAppUpdateUrl
import com.dorrero.supervisor.ui.screens.forceupdate.ForceUpdateScreen

internal class ForceUpdateRoute(
    private val appVersionState: MutableState<AppVersionState?>,
    private val context: Context,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // onUpdate reads the state again when clicked, so it uses the URL current at that moment.
        ForceUpdateScreen(
            updateUrl = appVersionState.value?.updateUrl,
            onUpdate = { openAppUpdateUrl(context, appVersionState.value?.updateUrl) },
        )
    }
}
