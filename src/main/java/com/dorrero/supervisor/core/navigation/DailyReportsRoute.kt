/*
 * Connects the daily reports screen to shared navigation state and to AuthRepository. The
 * composable reads the current session, the refresh flag and the refresh error from MutableState
 * holders owned by the caller. A refresh launches refreshBootstrap in the supplied coroutine scope
 * and passes it every shared holder plus both repositories. The prepare, save-draft and publish
 * report actions go straight to AuthRepository with the screen's arguments unchanged.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import com.dorrero.supervisor.ui.screens.dailyreports.DailyReportsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The MutableState fields are shared with the caller, not created here. appVersionRepository may
 * be null and is forwarded to refreshBootstrap as is.
 */
internal class DailyReportsRoute(
    private val authState: MutableState<AuthNavigationState>,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String?>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
) {
    /**
     * This is an extension on AnimatedContentScope so it can be called from a navigation
     * destination's content. backStackEntry is not read.
     */
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Reading each holder's value here subscribes this composable to it, so a change to the
        // session, refresh flag or message recomposes the screen.
        DailyReportsScreen(
            session = authState.value.session,
            isRefreshing = isRefreshingBootstrap.value,
            refreshMessage = refreshErrorMessage.value,
            onBack = { navController.popBackStack() },
            onRefresh = {
                coroutineScope.launch {
                    // This runs in the supplied scope, so the refresh lasts as long as that scope
                    // does, independent of the screen's recompositions.
                    refreshBootstrap(
                        navController = navController,
                        isRefreshingBootstrap = isRefreshingBootstrap,
                        refreshErrorMessage = refreshErrorMessage,
                        authRepository = authRepository,
                        appVersionRepository = appVersionRepository,
                        appVersionState = appVersionState,
                        dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                        authState = authState,
                    )
                }
            },
            onPrepareDailyAnalysisReport = { siteCode, reportingDate ->
                authRepository.prepareDailyAnalysisReport(
                    siteCode,
                    reportingDate,
                )
            },
            onSaveDailyAnalysisReportDraft = { siteCode, reportingDate, supervisorFinalNote, report ->
                authRepository.saveDailyAnalysisReportDraft(
                    siteCode,
                    reportingDate,
                    supervisorFinalNote,
                    report,
                )
            },
            onPublishDailyAnalysisReport = { siteCode, reportingDate, supervisorFinalNote, report ->
                authRepository.publishDailyAnalysisReport(
                    siteCode,
                    reportingDate,
                    supervisorFinalNote,
                    report,
                )
            },
        )
    }
}
