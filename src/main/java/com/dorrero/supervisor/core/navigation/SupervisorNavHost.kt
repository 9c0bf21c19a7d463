package com.dorrero.supervisor.core.navigation

import android.Manifest
import android.content.Context
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorrero.supervisor.core.alerts.CriticalAlertAlarmController
import com.dorrero.supervisor.core.alerts.CriticalAlertSyncPolicy
import com.dorrero.supervisor.core.alerts.activeCriticalAlerts
import com.dorrero.supervisor.core.alerts.highestPriorityCriticalAlert
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.auth.repository.BackendAuthRepository
import com.dorrero.supervisor.core.auth.repository.UnconfiguredAuthRepository
import com.dorrero.supervisor.core.auth.storage.EncryptedTokenStorage
import com.dorrero.supervisor.core.config.AppConfig
import com.dorrero.supervisor.core.network.ApiClientConfig
import com.dorrero.supervisor.core.network.SupervisorApiClient
import com.dorrero.supervisor.core.notifications.CriticalAlertNotificationHelper
import com.dorrero.supervisor.core.notifications.CriticalAlertPushSignals
import com.dorrero.supervisor.core.notifications.NotificationPermissionPolicy
import com.dorrero.supervisor.core.notifications.PatrolNotificationHelper
import com.dorrero.supervisor.core.notifications.SupervisorPatrolPushSignals
import com.dorrero.supervisor.core.notifications.SupervisorPushTokenRegistrar
import com.dorrero.supervisor.core.update.AppUpdateDialog
import com.dorrero.supervisor.core.update.AppVersionCache
import com.dorrero.supervisor.core.update.AppVersionPolicy
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import com.dorrero.supervisor.core.update.openAppUpdateUrl
import com.dorrero.supervisor.ui.screens.criticalalerts.CriticalAlertOverlay
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun SupervisorNavHost() {
    val context = LocalContext.current

    // Application container.
    val appConfig = remember { AppConfig.fromEnvironment() }
    val apiClient = remember { SupervisorApiClient(ApiClientConfig.fromAppConfig(appConfig)) }
    // Null when the client is not ready. Every remembered dependency below branches on it, and the
    // unconfigured repository is used instead.
    val authApi = remember { if (apiClient.isReady()) apiClient.createAuthApi() else null }
    val pushTokenRegistrar = remember(authApi) {
        authApi?.let(::SupervisorPushTokenRegistrar)
    }
    // Rebuilt whenever authApi changes, together with the push registrar it is given.
    val authRepository: AuthRepository = remember(authApi) {
        val storage = EncryptedTokenStorage(context)
        if (authApi != null) {
            BackendAuthRepository(authApi, storage, pushTokenRegistrar)
        } else {
            UnconfiguredAuthRepository(storage)
        }
    }
    val notificationPermissionPolicy = remember(context) {
        NotificationPermissionPolicy(context)
    }
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) {
        // Marked as asked whatever the user answered, so the policy can avoid prompting again.
        notificationPermissionPolicy.markPermissionAsked()
    }
    // No version repository without an API, so version checks then always yield null.
    val appVersionRepository = remember(authApi, context) {
        authApi?.let { api -> AppVersionRepository(api, AppVersionCache(context)) }
    }

    val navController = rememberNavController()
    val scope = rememberCoroutineScope()

    // Bootstrap / session authority — token restore and session state.
    var authState by remember { mutableStateOf(AuthNavigationState()) }
    // This also serves as the re-entrancy guard for refreshBootstrap.
    var isRefreshingBootstrap by remember { mutableStateOf(false) }
    var refreshErrorMessage by remember { mutableStateOf<String?>(null) }

    // Supervisor workforce actions — server mutations, reconciliation, and feedback.
    var actionInProgressKey by remember { mutableStateOf<String?>(null) }
    var actionMessageScope by remember { mutableStateOf<String?>(null) }
    var actionMessage by remember { mutableStateOf<String?>(null) }
    var actionErrorMessage by remember { mutableStateOf<String?>(null) }
    // Screens watch this counter, so an increment is what asks them to reload.
    var incidentDetailRefreshToken by remember { mutableStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Seeded from the current lifecycle state, so the first composition already has the right
    // value before any event reaches the observer.
    var isAppForeground by remember {
        mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }
    // This is only ever set to true, never back to false. Once any session has been seen in the
    // foreground, every later return to the foreground refreshes.
    var hasObservedForegroundSession by remember { mutableStateOf(false) }
    var isCriticalAlertSyncInFlight by remember { mutableStateOf(false) }
    var appVersionState by remember { mutableStateOf<AppVersionState?>(null) }
    // Null means no optional update has been dismissed.
    var dismissedOptionalUpdateVersionCode by remember { mutableStateOf<Int?>(null) }

    // Stores the latest version state and forgets a dismissed optional update once a newer version appears.
    suspend fun refreshAppVersion(forceRefresh: Boolean = false): AppVersionState? {
        // A failed check or an unconfigured API gives null here and leaves the previous
        // appVersionState in place.
        val state = appVersionRepository?.check(forceRefresh)?.getOrNull()
        if (state != null) {
            appVersionState = state
            // A dismissal is kept only while the latest version stays the same. For example, with
            // 42 dismissed, a latest code of 43 clears it and the optional dialog can show again,
            // while 42 again keeps it hidden.
            if (dismissedOptionalUpdateVersionCode != state.latestVersionCode) {
                dismissedOptionalUpdateVersionCode = null
            }
        }
        return state
    }

    // Every session restore goes through this, so a forced update wins over any token state.
    suspend fun restoreSessionRespectingVersion(forceRefresh: Boolean = true): SessionRestoreResult {
        val versionState = refreshAppVersion(forceRefresh = forceRefresh)
        // Version check precedes token restore.
        if (versionState?.updateRequired == true) {
            return SessionRestoreResult.ForceUpdateRequired
        }
        return authRepository.restoreSessionResult()
    }

    suspend fun refreshBootstrap() {
        // A refresh already in flight makes later calls return at once, so callers such as
        // runSupervisorAction and the push collectors never start a second restore; they rely on
        // the running one to publish the session.
        if (isRefreshingBootstrap) return

        isRefreshingBootstrap = true
        refreshErrorMessage = null

        val refreshed = restoreSessionRespectingVersion()
        when (refreshed) {
            is SessionRestoreResult.Restored -> {
                authState = authState.copy(
                    session = refreshed.session,
                    restoreResult = refreshed,
                )
                // A restored session that still needs a password reset is sent to the reset screen
                // instead of staying on its current route.
                if (refreshed.session.passwordResetRequired) {
                    navController.navigate(SupervisorRoute.PasswordResetRequired.route)
                }
            }
            SessionRestoreResult.NoStoredTokens,
            SessionRestoreResult.SessionExpired,
            -> {
                authState = AuthNavigationState(
                    isLoading = false,
                    session = null,
                    restoreResult = refreshed,
                )
                // launchSingleTop stops repeated expiries from stacking several Login entries.
                navController.navigate(SupervisorRoute.Login.route) { launchSingleTop = true }
            }
            SessionRestoreResult.ModuleDisabled -> {
                authState = authState.copy(
                    restoreResult = refreshed,
                )
                navController.navigate(SupervisorRoute.ModuleDisabled.route)
            }
            SessionRestoreResult.ForceUpdateRequired -> {
                authState = authState.copy(
                    restoreResult = refreshed,
                )
                navController.navigate(SupervisorRoute.ForceUpdate.route)
            }

            // A network failure keeps the current session and route and only surfaces the message,
            // so a supervisor already signed in stays where they are.
            SessionRestoreResult.NetworkUnavailable -> {
                refreshErrorMessage =
                    "Unable to connect to BravoOs. Please check your internet connection and try again."
                authState = authState.copy(
                    restoreResult = refreshed,
                )
            }
        }

        isRefreshingBootstrap = false
    }

    suspend fun runSupervisorAction(
        actionKey: String,
        successMessage: String,
        action: suspend () -> Unit,
    ) {
        actionInProgressKey = actionKey
        // The scope is the text before the first colon, so "incident:ack:42" gives "incident".
        // Each screen shows the in-progress key and messages only when the scope matches its own.
        // A key without a colon becomes its own scope.
        actionMessageScope = actionKey.substringBefore(":")
        actionMessage = null
        actionErrorMessage = null

        // The success message is set before the bootstrap refresh. A failure in the action or in
        // the refresh is reported through actionErrorMessage instead.
        runCatching {
            action()
            actionMessage = successMessage
            refreshBootstrap()
            // Only keys with the "incident:" prefix bump the counter, and only after the refresh
            // has finished. Screens reading refreshToken then reload against fresh data.
            if (actionKey.startsWith("incident:")) {
                incidentDetailRefreshToken = incidentDetailRefreshToken + 1
            }
        }.onFailure { error ->
            actionErrorMessage = error.message
                ?: "Unable to connect to BravoOs. Please check your internet connection and try again."
        }

        // The in-progress key is cleared after both success and failure, but the scope and
        // messages stay so the result remains visible.
        actionInProgressKey = null
    }

    val criticalAlertSession = authState.session
    // With no session, the list is empty.
    val criticalAlerts = criticalAlertSession?.activeCriticalAlerts().orEmpty()
    val latestCriticalAlert = highestPriorityCriticalAlert(criticalAlerts)
    val alertAlarmController = remember(context) {
        CriticalAlertAlarmController(context)
    }
    // The effect is keyed on the top alert's key and acknowledgement. onDispose stops the alarm
    // before every re-run, so switching to another unacknowledged alert restarts it and leaving
    // the host silences it.
    DisposableEffect(latestCriticalAlert?.key, latestCriticalAlert?.isAcknowledged) {
        if (latestCriticalAlert != null && !latestCriticalAlert.isAcknowledged) {
            alertAlarmController.start()
        } else {
            alertAlarmController.stop()
        }
        onDispose {
            alertAlarmController.stop()
        }
    }
    // Every lifecycle event recomputes the flag from currentState instead of mapping event types,
    // so any transition lands on the correct value.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, _ ->
            isAppForeground = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Notification channels are created once, before any alert or patrol notification can be
    // posted.
    LaunchedEffect(Unit) {
        CriticalAlertNotificationHelper.ensureChannel(context)
        PatrolNotificationHelper.ensureChannel(context)
    }

    // Runs once when the host is first composed and fills authState without navigating. Routing is
    // left to the Bootstrap route.
    LaunchedEffect(Unit) {
        val restoreResult = restoreSessionRespectingVersion()
        val restoredSession = (restoreResult as? SessionRestoreResult.Restored)?.session
        authState = AuthNavigationState(
            isLoading = false,
            session = restoredSession,
            restoreResult = restoreResult,
        )
    }

    // Keyed on userCode so that signing in as a different user re-checks whether to prompt.
    LaunchedEffect(authState.session?.userCode) {
        val session = authState.session
        val shouldRequestPermission =
            session?.isAuthenticated == true && notificationPermissionPolicy.shouldRequestPermission()
        if (shouldRequestPermission) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // The first foreground observation of a session only marks it; later returns to the foreground refresh.
    LaunchedEffect(authState.session?.userCode, isAppForeground) {
        if (isAppForeground && authState.session?.isAuthenticated == true) {
            if (!hasObservedForegroundSession) {
                hasObservedForegroundSession = true
            } else {
                refreshBootstrap()
            }
        }
    }

    // The collector restarts per user. The authentication check reads authState when each signal
    // arrives, so signals received while signed out are ignored.
    LaunchedEffect(authState.session?.userCode) {
        CriticalAlertPushSignals.signals.collect {
            if (authState.session?.isAuthenticated == true) {
                refreshBootstrap()
            }
        }
    }

    LaunchedEffect(authState.session?.userCode) {
        SupervisorPatrolPushSignals.signals.collect {
            if (authState.session?.isAuthenticated == true) {
                refreshBootstrap()
            }
        }
    }

    // Polls critical alerts every 7 seconds while the app is in the foreground with a session.
    LaunchedEffect(authState.session?.supervisorCode, isAppForeground) {
        // Returning ends this run. The loop starts again only when the supervisor code or
        // foreground flag changes.
        if (!isAppForeground || authState.session == null) return@LaunchedEffect
        while (isActive) {
            // The delay comes first, so the first sync happens 7 seconds after entering the
            // foreground rather than at once.
            delay(7_000L)
            // Stops polling as soon as the session is cleared during the wait.
            val session = authState.session ?: break
            if (
                CriticalAlertSyncPolicy.shouldSync(
                    session = session,
                    isAppForeground = isAppForeground,
                    isSyncInFlight = isCriticalAlertSyncInFlight,
                )
            ) {
                // The in-flight flag is passed to the sync policy on the next tick, so a slow sync
                // is not overlapped by another.
                isCriticalAlertSyncInFlight = true
                runCatching {
                    authRepository.syncCriticalAlerts(session)
                }.onSuccess { syncedSession ->
                    authState = authState.copy(
                        session = syncedSession,
                        restoreResult = SessionRestoreResult.Restored(syncedSession),
                    )
                }.onFailure { error ->
                    error.message?.let { refreshErrorMessage = it }
                }
                // Reset after success and failure alike. A failure without a message leaves
                // refreshErrorMessage unchanged.
                isCriticalAlertSyncInFlight = false
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        NavHost(
            navController = navController,
            startDestination = SupervisorRoute.Bootstrap.route,
        ) {
            composable(route = SupervisorRoute.Bootstrap.route) {
                ExpoLoadingScreen(
                    title = "Supervisor Console",
                    subtitle = "Restoring secure session",
                )

                LaunchedEffect(Unit) {
                    val restoreResult = restoreSessionRespectingVersion()
                    val restoredSession = (restoreResult as? SessionRestoreResult.Restored)?.session
                    authState = AuthNavigationState(
                        isLoading = false,
                        session = restoredSession,
                        restoreResult = restoreResult,
                    )
                    // authState was assigned just above, so the session check reflects this
                    // restore. Popping Bootstrap inclusively keeps Back from returning to the
                    // loading screen and re-running the restore.
                    navController.navigate(restoreResult.toRoute(authState.session != null)) {
                        launchSingleTop = true
                        popUpTo(SupervisorRoute.Bootstrap.route) { inclusive = true }
                    }
                }
            }

            composable(route = SupervisorRoute.Login.route) {
                LoginScreen(
                    appConfig = appConfig,
                    authRepository = authRepository,
                    onSignIn = { email, password ->
                        authRepository.signIn(email = email, password = password)
                    },
                    onSignedIn = { session ->
                        authState = AuthNavigationState(
                            isLoading = false,
                            session = session,
                            restoreResult = SessionRestoreResult.Restored(session),
                        )
                        scope.launch {
                            // The version check runs in its own coroutine so navigating to Home is
                            // not held up by the network.
                            refreshAppVersion(forceRefresh = true)
                        }
                        navController.navigate(SupervisorRoute.Home.route) {
                            popUpTo(SupervisorRoute.Login.route) { inclusive = true }
                            launchSingleTop = true
                        }
                    },
                )
            }

            composable(route = SupervisorRoute.Home.route) {
                HomeScreen(
                    session = authState.session,
                    capabilities = if (appConfig.isReady) Tier1ModuleRegistry.runtimeWave1 else emptyList(),
                    isRefreshing = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    onOpenShifts = { navController.navigate(SupervisorRoute.Shifts.route) { launchSingleTop = true } },
                    onOpenSites = { navController.navigate(SupervisorRoute.Sites.route) { launchSingleTop = true } },
                    onOpenGuards = { navController.navigate(SupervisorRoute.Guards.route) { launchSingleTop = true } },
                    onOpenIncidents = { navController.navigate(SupervisorRoute.Incidents.route) { launchSingleTop = true } },
                    onOpenPatrols = { navController.navigate(SupervisorRoute.Patrols.route) { launchSingleTop = true } },
                    onOpenBreaches = { navController.navigate(SupervisorRoute.Breaches.route) { launchSingleTop = true } },
                    onOpenLogin = {
                        scope.launch {
                            // Tokens are cleared before the state reset and navigation, so nothing
                            // can restore the old session in between.
                            authRepository.clearTokens()
                            authState = AuthNavigationState(
                                isLoading = false,
                                session = null,
                                restoreResult = SessionRestoreResult.NoStoredTokens,
                            )
                            // The version refresh is launched separately so the Login navigation
                            // does not wait for it.
                            scope.launch {
                                refreshAppVersion(forceRefresh = true)
                            }
                            navController.navigate(SupervisorRoute.Login.route) {
                                popUpTo(0) { inclusive = true }
                                launchSingleTop = true
                            }
                        }
                    },
                )
            }

            composable(route = SupervisorRoute.Shifts.route) {
                ShiftsScreen(
                    session = authState.session,
                    isRefreshing = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    onBackHome = { navController.navigate(SupervisorRoute.Home.route) { launchSingleTop = true } },
                    onRefresh = { scope.launch { refreshBootstrap() } },
                )
            }

            composable(route = SupervisorRoute.Sites.route) {
                SitesScreen(
                    session = authState.session,
                    isRefreshing = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    onBackHome = { navController.navigate(SupervisorRoute.Home.route) { launchSingleTop = true } },
                )
            }

            composable(route = SupervisorRoute.Guards.route) {
                GuardsScreen(
                    session = authState.session,
                    isRefreshing = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    onBackHome = { navController.navigate(SupervisorRoute.Home.route) { launchSingleTop = true } },
                )
            }

            composable(route = SupervisorRoute.Breaches.route) {
                BreachesScreen(
                    session = authState.session,
                    isRefreshing = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    onBackHome = { navController.navigate(SupervisorRoute.Home.route) { launchSingleTop = true } },
                )
            }

            composable(route = SupervisorRoute.Incidents.route) {
                IncidentsScreen(
                    session = authState.session,
                    isRefreshing = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    refreshToken = incidentDetailRefreshToken,
                    onBackHome = { navController.navigate(SupervisorRoute.Home.route) { launchSingleTop = true } },
                    onAcknowledgeIncident = { incident ->
                        val supervisorCode = authState.session?.supervisorCode
                        if (supervisorCode != null) {
                            scope.launch {
                                runSupervisorAction(
                                    actionKey = "incident:ack:${incident.id}",
                                    successMessage = "Incident acknowledgement was captured from the active supervisor queue.",
                                ) {
                                    authRepository.acknowledgeIncident(incident.id, supervisorCode)
                                }
                            }
                        }
                    },
                    onCloseIncident = { incident, note ->
                        val supervisorCode = authState.session?.supervisorCode
                        if (supervisorCode != null) {
                            scope.launch {
                                runSupervisorAction(
                                    actionKey = "incident:close:${incident.id}",
                                    successMessage = "Incident was closed from the supervisor queue.",
                                ) {
                                    authRepository.closeIncident(
                                        supervisorCode = supervisorCode,
                                        incidentId = incident.id,
                                        resolutionNote = note,
                                    )
                                }
                            }
                        }
                    },
                    actionInProgressKey = if (actionMessageScope == "incident") actionInProgressKey else null,
                    actionMessage = if (actionMessageScope == "incident") actionMessage else null,
                    actionErrorMessage = if (actionMessageScope == "incident") actionErrorMessage else null,
                )
            }

            composable(route = SupervisorRoute.Patrols.route) {
                PatrolsScreen(
                    session = authState.session,
                    refreshErrorMessage = refreshErrorMessage,
                    authRepository = authRepository,
                    onBackHome = { navController.navigate(SupervisorRoute.Home.route) { launchSingleTop = true } },
                )
            }

            composable(route = SupervisorRoute.DarReview.route) {
                DarReviewScreen(
                    session = authState.session,
                    isRefreshing = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    actionInProgressKey = if (actionMessageScope == "dar") actionInProgressKey else null,
                    actionMessage = if (actionMessageScope == "dar") actionMessage else null,
                    actionErrorMessage = if (actionMessageScope == "dar") actionErrorMessage else null,
                    refreshToken = incidentDetailRefreshToken,
                    onBackHome = { navController.navigate(SupervisorRoute.Home.route) { launchSingleTop = true } },
                    onLoadDar = { incident ->
                        val supervisorCode = authState.session?.supervisorCode
                        supervisorCode?.let { authRepository.getDarDetail(it, incident.id) }
                    },
                    onReview = { incident, comment ->
                        val supervisorCode = authState.session?.supervisorCode
                        if (supervisorCode != null) {
                            scope.launch {
                                runSupervisorAction(
                                    actionKey = "dar:review:${incident.id}",
                                    successMessage = "DAR was reviewed.",
                                ) {
                                    authRepository.reviewDar(
                                        incidentId = incident.id,
                                        supervisorCode = supervisorCode,
                                        reviewComment = comment,
                                        scheduleReportPdf = true,
                                    )
                                }
                            }
                        }
                    },
                    onReopen = { incident, comment ->
                        val supervisorCode = authState.session?.supervisorCode
                        if (supervisorCode != null) {
                            scope.launch {
                                runSupervisorAction(
                                    actionKey = "dar:reopen:${incident.id}",
                                    successMessage = "DAR was reopened.",
                                ) {
                                    authRepository.reopenDarAfterReview(
                                        incidentId = incident.id,
                                        supervisorCode = supervisorCode,
                                        reviewComment = comment,
                                    )
                                }
                            }
                        }
                    },
                )
            }

            composable(route = SupervisorRoute.DailyReports.route) {
                DailyReportsScreen(
                    session = authState.session,
                    isRefreshing = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    onBackHome = { navController.navigate(SupervisorRoute.Home.route) { launchSingleTop = true } },
                    onGenerateReport = { payload ->
                        val supervisorCode = authState.session?.supervisorCode
                            ?: throw IllegalStateException("Supervisor session required.")
                        authRepository.generateDailyReport(supervisorCode, payload)
                    },
                )
            }

            composable(route = SupervisorRoute.ForceUpdate.route) {
                val versionState = appVersionState
                ForceUpdateRequiredScreen(
                    versionState = versionState,
                    onOpenUpdate = {
                        openAppUpdateUrl(context, versionState?.updateUrl)
                    },
                )
            }
            composable(route = SupervisorRoute.PasswordResetRequired.route) {
                val email = authState.session?.email
                PasswordResetRequiredScreen(
                    emailOrCode = email,
                    onOpenLogin = {
                        scope.launch {
                            // Only the tokens are cleared here. authState keeps the session until
                            // a later restore replaces it.
                            authRepository.clearTokens()
                            navController.navigate(SupervisorRoute.Login.route) {
                                popUpTo(0) { inclusive = true }
                                launchSingleTop = true
                            }
                        }
                    },
                )
            }

            composable(route = SupervisorRoute.ModuleDisabled.route) {
                ModuleDisabledScreen(
                    moduleLabel = authState.session
                        ?.activeTier1Modules
                        ?.firstOrNull()
                        ?: "SMTM Module",
                    onHome = {
                        navController.navigate(SupervisorRoute.Home.route) {
                            launchSingleTop = true
                        }
                    },
                )
            }
        }

        // The overlay is drawn after the NavHost in the same Box, so it sits above whichever route
        // is showing.
        if (latestCriticalAlert != null) {
            CriticalAlertOverlay(
                alert = latestCriticalAlert,
                alertCount = criticalAlerts.size,
                isResolveInProgress = actionInProgressKey?.let { key ->
                    key.startsWith("incident:") || key.startsWith("breach:")
                } == true,
                resolveErrorMessage = when (actionMessageScope) {
                    "incident", "breach" -> actionErrorMessage
                    else -> null
                },
                onResolveIncident = { incidentNumber ->
                    val supervisorCode = authState.session?.supervisorCode
                    if (supervisorCode != null) {
                        scope.launch {
                            runSupervisorAction(
                                actionKey = "incident:resolve:$incidentNumber",
                                successMessage = "Incident was resolved from the critical alert.",
                            ) {
                                authRepository.resolveIncident(incidentNumber, supervisorCode)
                            }
                        }
                    }
                },
                onResolveIncidentWithNote = { incidentNumber, note ->
                    val supervisorCode = authState.session?.supervisorCode
                    if (supervisorCode != null) {
                        scope.launch {
                            runSupervisorAction(
                                actionKey = "incident:resolve:$incidentNumber",
                                successMessage = "Incident was resolved from the critical alert.",
                            ) {
                                authRepository.resolveIncident(incidentNumber, supervisorCode, note)
                            }
                        }
                    }
                },
                onAcknowledgeBreach = { breachNumber ->
                    scope.launch {
                        // Breach actions need no supervisor code and run even without one.
                        runSupervisorAction(
                            actionKey = "breach:ack:$breachNumber",
                            successMessage = "Breach was acknowledged.",
                        ) {
                            authRepository.acknowledgeBreach(breachNumber)
                        }
                    }
                },
                onResolveBreach = { breachNumber ->
                    scope.launch {
                        runSupervisorAction(
                            actionKey = "breach:resolve:$breachNumber",
                            successMessage = "Breach was resolved.",
                        ) {
                            authRepository.resolveBreach(breachNumber)
                        }
                    }
                },
                onResolveBreachWithDurationAndNote = { breachNumber, minutes, note ->
                    scope.launch {
                        runSupervisorAction(
                            actionKey = "breach:resolve:$breachNumber",
                            successMessage = "Breach was resolved.",
                        ) {
                            authRepository.resolveBreach(breachNumber, minutes, note)
                        }
                    }
                },
                onOpenBreachDetail = {
                    navController.navigate(SupervisorRoute.Breaches.route) { launchSingleTop = true }
                },
                onOpenIncidentQueue = {
                    navController.navigate(SupervisorRoute.Incidents.route) { launchSingleTop = true }
                },
            )
        }

        // The policy decides, given the dismissed version code, whether the optional dialog is
        // due.
        val optionalUpdateState = appVersionState
            ?.takeIf { AppVersionPolicy.shouldShowOptionalUpdate(it, dismissedOptionalUpdateVersionCode) }
        // Keyed on the version fields, so the log line is written once per distinct update state
        // and not on every recomposition.
        LaunchedEffect(
            optionalUpdateState?.latestVersionCode,
            optionalUpdateState?.updateAvailable,
            optionalUpdateState?.updateRequired,
        ) {
            optionalUpdateState?.let { state ->
                Log.d(
                    "BravoOsUpdate",
                    "Supervisor optional update dialog emitted " +
                        "installed=${state.installedVersionCode} " +
                        "latest=${state.latestVersionCode} " +
                        "required=${state.updateRequired} " +
                        "available=${state.updateAvailable}",
                )
            }
        }
        optionalUpdateState?.let { state ->
            AppUpdateDialog(
                versionState = state,
                onOpenUpdate = { openAppUpdateUrl(context, state.updateUrl) },
                onDismiss = {
                    dismissedOptionalUpdateVersionCode = state.latestVersionCode
                },
            )
        }
    }
}

/**
 * Dispatches on the concrete repository. Inside each branch, the smart-cast type's member
 * restoreSessionResult takes precedence over this extension. Any other implementation falls back
 * to restoreSession, where null means NoStoredTokens.
 */
private suspend fun AuthRepository.restoreSessionResult(): SessionRestoreResult =
    when (this) {
        is BackendAuthRepository -> restoreSessionResult()
        is UnconfiguredAuthRepository -> restoreSessionResult()
        else -> restoreSession()?.let(SessionRestoreResult::Restored) ?: SessionRestoreResult.NoStoredTokens
    }

/**
 * A null result falls back to the isAuthenticated flag. StayOnBootstrap maps to Login because the
 * Bootstrap entry is popped when this route is navigated to.
 */
private fun SessionRestoreResult?.toRoute(isAuthenticated: Boolean): String =
    when (this?.let { SessionRestoreDecider.destination(it) } ?: if (isAuthenticated) RestoreDestination.Home else RestoreDestination.Login) {
        RestoreDestination.Home -> SupervisorRoute.Home.route
        RestoreDestination.Login -> SupervisorRoute.Login.route
        RestoreDestination.PasswordResetRequired -> SupervisorRoute.PasswordResetRequired.route
        RestoreDestination.ForceUpdate -> SupervisorRoute.ForceUpdate.route
        RestoreDestination.ModuleDisabled -> SupervisorRoute.ModuleDisabled.route
        RestoreDestination.StayOnBootstrap -> SupervisorRoute.Login.route
    }

/**
 * All result types plus null are listed without an else, so adding a new restore result will not
 * compile until it is handled here.
 */
private fun SessionRestoreResult?.toRestoreMessage(): String? =
    when (this) {
        SessionRestoreResult.NetworkUnavailable ->
            "Unable to connect to BravoOs. Please check your internet connection and try again."
        is SessionRestoreResult.Restored,
        SessionRestoreResult.NoStoredTokens,
        SessionRestoreResult.SessionExpired,
        SessionRestoreResult.ForceUpdateRequired,
        SessionRestoreResult.ModuleDisabled,
        null,
        -> null
    }
