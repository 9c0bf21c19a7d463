/*
 * Builds the supervisor app's root Compose host: it assembles the config, API client, auth
 * repository and version repository once, keeps session and action state in MutableState holders,
 * and routes through a NavHost that starts at Bootstrap. Side effects restore the session on first
 * composition, ask for notification permission, refresh when the app returns to the foreground,
 * collect push signals, poll critical alerts and drive an alarm for the top unacknowledged alert.
 * The top-level suspend functions form a chain: refreshAppVersion feeds
 * restoreSessionRespectingVersion, which checks the version before restoring tokens, and
 * refreshBootstrap turns that result into authState and navigation. runSupervisorAction wraps a
 * server mutation with progress and error state, then reconciles through refreshBootstrap. Every
 * destination and the overlay get the same holder objects, so a write made on one screen is seen
 * by all of them.
 */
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
import androidx.compose.runtime.MutableState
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
import androidx.navigation.NavHostController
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
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Owns every shared holder for the app's lifetime in composition; destinations read and write them
 * directly rather than through a view model.
 */
@Composable
fun SupervisorNavHost() {
    val context = LocalContext.current

    // Application container.
    val appConfig = remember { AppConfig.fromEnvironment() }
    // The remember has no keys, so the client is built once and is reused across recompositions.
    val apiClient = remember { SupervisorApiClient(ApiClientConfig.fromAppConfig(appConfig)) }
    // authApi is null when the client is not ready, and every value keyed on it (registrar,
    // repositories) then falls back to its unconfigured or null form.
    val authApi = remember { if (apiClient.isReady) apiClient.createAuthApi() else null }
    // No registrar exists without authApi, so BackendAuthRepository is never built with a null
    // authApi.
    val pushTokenRegistrar = remember(authApi) {
        authApi?.let(::SupervisorPushTokenRegistrar)
    }
    // Both branches share one EncryptedTokenStorage, built from the current context; the choice is
    // remade only when authApi changes.
    val authRepository: AuthRepository = remember(authApi) {
        val storage = EncryptedTokenStorage(context)
        if (authApi != null) {
            BackendAuthRepository(authApi, storage, pushTokenRegistrar)
        } else {
            UnconfiguredAuthRepository(storage)
        }
    }
    // Keyed on context, so a new Context yields a fresh policy instead of one that holds a stale
    // Context.
    val notificationPermissionPolicy = remember(context) {
        NotificationPermissionPolicy(context)
    }
    // The callback ignores whether the permission was granted; any answer marks the permission as
    // asked, so shouldRequestPermission can stop offering it.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) {
        notificationPermissionPolicy.markPermissionAsked()
    }
    // Null when authApi is null; refreshAppVersion then returns null and the version gate in
    // restoreSessionRespectingVersion is skipped.
    val appVersionRepository = remember(authApi, context) {
        authApi?.let { api -> AppVersionRepository(api, AppVersionCache(context)) }
    }

    val navController = rememberNavController()
    // Launches from this scope (overlay actions, destination callbacks) are cancelled when the
    // host leaves composition.
    val scope = rememberCoroutineScope()

    // Bootstrap / session authority — token restore and session state.
    val authState = remember { mutableStateOf(AuthNavigationState()) }
    // Guard flag that refreshBootstrap checks and sets so only one refresh runs at a time.
    val isRefreshingBootstrap = remember { mutableStateOf(false) }
    // Last refresh or sync error shown by the destinations; refreshBootstrap clears it at the
    // start of each refresh.
    val refreshErrorMessage = remember { mutableStateOf<String?>(null) }

    // Supervisor workforce actions — server mutations, reconciliation, and feedback.
    val actionInProgressKey = remember { mutableStateOf<String?>(null) }
    // Holds the part of the action key before the first colon, e.g. "breach" for "breach:ack:12";
    // the overlay uses it to show only errors from its own kinds of action.
    val actionMessageScope = remember { mutableStateOf<String?>(null) }
    val actionMessage = remember { mutableStateOf<String?>(null) }
    // Set only from a failed action and cleared when the next action starts.
    val actionErrorMessage = remember { mutableStateOf<String?>(null) }
    // Counter raised after each successful incident action, so observers keyed on it can react to
    // a change in its value.
    val incidentDetailRefreshToken = remember { mutableStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Seeded from the lifecycle's current state, so the first composition already knows whether
    // the app is in the foreground before any lifecycle event arrives.
    var isAppForeground by remember {
        mutableStateOf(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }
    // Only ever set to true in this file, so the skip of the first foreground refresh happens once
    // per host lifetime, not once per user.
    var hasObservedForegroundSession by remember { mutableStateOf(false) }
    // Keeps the polling loop from starting a second sync while one is still running.
    var isCriticalAlertSyncInFlight by remember { mutableStateOf(false) }
    val appVersionState = remember { mutableStateOf<AppVersionState?>(null) }
    val dismissedOptionalUpdateVersionCode = remember { mutableStateOf<Int?>(null) }

    // The overlay's actions below run through the top-level runSupervisorAction with this host's
    // holders.
    suspend fun runSupervisorAction(
        actionKey: String,
        successMessage: String,
        action: suspend () -> Unit,
    ) {
        // The named arguments match none of the local function's parameters, so this call resolves
        // to the top-level runSupervisorAction and does not recurse.
        runSupervisorAction(
            actionInProgressKey = actionInProgressKey,
            actionMessageScope = actionMessageScope,
            actionMessage = actionMessage,
            actionErrorMessage = actionErrorMessage,
            navController = navController,
            isRefreshingBootstrap = isRefreshingBootstrap,
            refreshErrorMessage = refreshErrorMessage,
            authRepository = authRepository,
            appVersionRepository = appVersionRepository,
            appVersionState = appVersionState,
            dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
            authState = authState,
            incidentDetailRefreshToken = incidentDetailRefreshToken,
            actionKey = actionKey,
            successMessage = successMessage,
            action = action,
        )
    }

    // Read on every recomposition, so a sync or refresh that replaces the session also updates the
    // alert list and overlay.
    val criticalAlertSession = authState.value.session
    // An absent session gives an empty list, which makes latestCriticalAlert null and hides the
    // overlay.
    val criticalAlerts = criticalAlertSession?.activeCriticalAlerts().orEmpty()
    val latestCriticalAlert = criticalAlerts.highestPriorityCriticalAlert()
    // Keyed on context like the permission policy, so one controller serves all alarm starts and
    // stops.
    val alertAlarmController = remember(context) {
        CriticalAlertAlarmController(context)
    }
    // Reruns only when the top alert's key or acknowledged flag changes. Example: alert A arrives
    // unacknowledged and start() runs; once A is acknowledged, onDispose stops the alarm and the
    // rerun calls stop() again. The alarm also stops when the host leaves composition.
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
    // The observer reads currentState on every event instead of mapping the event type, so any
    // event leaves isAppForeground matching the lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, _ ->
            isAppForeground = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }
        // Removed in onDispose, so a replaced lifecycle owner does not keep updating this host's
        // state.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Creates both notification channels once per host, before any alert or patrol notification is
    // posted.
    LaunchedEffect(Unit) {
        CriticalAlertNotificationHelper.ensureChannel(context)
        PatrolNotificationHelper.ensureChannel(context)
    }

    // Runs once when the host is first composed, fills authState and routes. After a network
    // failure the Bootstrap route stays, with its message, Retry and Continue.
    LaunchedEffect(Unit) {
        // Uses the default forceRefresh = true, so launch always checks the version again, and a
        // required update wins before tokens are read.
        val restoreResult = restoreSessionRespectingVersion(
            authRepository = authRepository,
            appVersionRepository = appVersionRepository,
            appVersionState = appVersionState,
            dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
        )
        // Only a Restored result carries a session; every other outcome leaves the user signed
        // out.
        val restoredSession = (restoreResult as? SessionRestoreResult.Restored)?.session
        authState.value = AuthNavigationState(
            isLoading = false,
            session = restoredSession,
            restoreResult = restoreResult,
        )
        // NetworkUnavailable leaves the Bootstrap route on screen so the user can retry; every
        // other result moves away from it.
        if (restoreResult is SessionRestoreResult.NetworkUnavailable) return@LaunchedEffect
        // popUpTo Bootstrap inclusive drops Bootstrap from the back stack, so Back from the
        // landing screen does not return to the splash state.
        navController.navigate(restoreResult.toRoute(authState.value.session != null)) {
            launchSingleTop = true
            popUpTo(SupervisorRoute.Bootstrap.route) { inclusive = true }
        }
    }

    // Keyed on userCode, so each newly signed-in user is checked again; a signed-out state never
    // asks.
    LaunchedEffect(authState.value.session?.userCode) {
        val session = authState.value.session
        val shouldRequestPermission =
            session?.isAuthenticated == true && notificationPermissionPolicy.shouldRequestPermission()
        if (shouldRequestPermission) {
            // The launcher's result only marks the permission as asked; it does not change any
            // state in this host.
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // The first foreground observation of a session only marks it; later returns to the foreground refresh.
    LaunchedEffect(authState.value.session?.userCode, isAppForeground) {
        // Example: the app opens signed in and the first pass only sets the flag. Background then
        // foreground flips isAppForeground, the effect reruns and refreshes. A later sign-in
        // changes userCode while the flag is already true, so that pass refreshes at once.
        if (isAppForeground && authState.value.session?.isAuthenticated == true) {
            if (!hasObservedForegroundSession) {
                hasObservedForegroundSession = true
            } else {
                // If another refresh is running, refreshBootstrap returns at once without waiting
                // for it.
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
        }
    }

    // collect suspends for as long as the effect lives; a change of userCode cancels this
    // collection and starts a new collector with the same holders.
    LaunchedEffect(authState.value.session?.userCode) {
        CriticalAlertPushSignals.signals.collect(
            CriticalAlertCollector(
                authState = authState,
                navController = navController,
                isRefreshingBootstrap = isRefreshingBootstrap,
                refreshErrorMessage = refreshErrorMessage,
                authRepository = authRepository,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
            )
        )
    }

    // A patrol push opens Patrols when signed in, or restores and routes when signed out.
    LaunchedEffect(authState.value.session?.userCode) {
        // Same lifetime as the critical-alert collector: restarted on every change of userCode.
        SupervisorPatrolPushSignals.signals.collect(
            PatrolPushCollector(
                navController = navController,
                authState = authState,
                isRefreshingBootstrap = isRefreshingBootstrap,
                refreshErrorMessage = refreshErrorMessage,
                authRepository = authRepository,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
            )
        )
    }

    // Polls critical alerts every 7 seconds while the app is in the foreground with a session.
    LaunchedEffect(authState.value.session?.supervisorCode, isAppForeground) {
        // Returns without polling in the background or when signed out; a change of either key
        // relaunches the effect and re-tests this.
        if (!isAppForeground || authState.value.session == null) return@LaunchedEffect
        // isActive turns false once the effect is cancelled (key change or host disposal), which
        // ends the loop.
        while (isActive) {
            // The delay comes first, so the first sync happens one full interval after the loop
            // starts, not at once.
            delay(CriticalAlertSyncPolicy.FOREGROUND_SYNC_INTERVAL_MILLIS)
            // Reads the newest session on each pass; signing out mid-loop breaks out instead of
            // syncing a stale session.
            val session = authState.value.session ?: break
            // The in-flight flag goes to the policy so an overlapping sync is skipped rather than
            // queued.
            if (
                CriticalAlertSyncPolicy.shouldSync(
                    session = session,
                    isAppForeground = isAppForeground,
                    isRequestInFlight = isCriticalAlertSyncInFlight,
                )
            ) {
                // Set just before the request and cleared after it, whether it succeeds or fails.
                isCriticalAlertSyncInFlight = true
                // runCatching also catches cancellation; the check below keeps that from showing
                // as an error, and the loop then ends because isActive is false.
                runCatching {
                    authRepository.syncCriticalAlerts(session)
                }.onSuccess { syncedSession ->
                    authState.value = authState.value.copy(
                        session = syncedSession,
                        restoreResult = SessionRestoreResult.Restored(syncedSession),
                    )
                }.onFailure { error ->
                    if (error !is CancellationException) error.message?.let { refreshErrorMessage.value = it }
                }
                // Reset after success and failure alike. A cancellation or a failure without a
                // message leaves refreshErrorMessage unchanged.
                isCriticalAlertSyncInFlight = false
            }
        }
    }

    // The overlay and update dialog are drawn after the NavHost inside this Box, so they sit above
    // whatever route is shown.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Every launch starts at Bootstrap; the restore effect above navigates away once it has a
        // result.
        NavHost(
            navController = navController,
            startDestination = SupervisorRoute.Bootstrap.route,
        ) {
            // Bootstrap stays on screen after a NetworkUnavailable restore; its builder is called
            // with this block's receiver scope and back-stack entry.
            composable(route = SupervisorRoute.Bootstrap.route) {
                BootstrapRouteContent(
                    authState = authState,
                    coroutineScope = scope,
                    navController = navController,
                    authRepository = authRepository,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                )(this, it)
            }

            // The Login route gets the version holders and authState, so signing in can update
            // both.
            composable(route = SupervisorRoute.Login.route) {
                LoginScreenContent(
                    appConfig = appConfig,
                    authRepository = authRepository,
                    navController = navController,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                    authState = authState,
                )(this, it)
            }

            // The Home route gets the same refresh and version holders as the other workforce
            // routes; it is called with only the back-stack entry.
            composable(route = SupervisorRoute.Home.route) {
                HomeDestination(
                    appConfig = appConfig,
                    authState = authState,
                    isRefreshingBootstrap = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    coroutineScope = scope,
                    navController = navController,
                    authRepository = authRepository,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                )(it)
            }

            composable(route = SupervisorRoute.Shifts.route) {
                ShiftsDestination(
                    backStackEntry = it,
                    authState = authState,
                    isRefreshingBootstrap = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    navController = navController,
                    coroutineScope = scope,
                    authRepository = authRepository,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                )
            }

            composable(route = SupervisorRoute.Sites.route) {
                SitesDestination(
                    backStackEntry = it,
                    authState = authState,
                    isRefreshingBootstrap = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    navController = navController,
                    coroutineScope = scope,
                    authRepository = authRepository,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                )
            }

            composable(route = SupervisorRoute.Guards.route) {
                GuardsDestinationContent(
                    authState = authState,
                    isRefreshingBootstrap = isRefreshingBootstrap,
                    refreshErrorMessage = refreshErrorMessage,
                    navController = navController,
                    coroutineScope = scope,
                    authRepository = authRepository,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                )(this, it)
            }

            // Breaches shares the action holders with the overlay, so a breach action started on
            // either one shows progress and errors in both.
            composable(route = SupervisorRoute.Breaches.route) {
                BreachAlertsRouteContent(
                    authState = authState,
                    isRefreshingBootstrap = isRefreshingBootstrap,
                    actionInProgressKey = actionInProgressKey,
                    actionMessage = actionMessage,
                    actionMessageScope = actionMessageScope,
                    actionErrorMessage = actionErrorMessage,
                    refreshErrorMessage = refreshErrorMessage,
                    navController = navController,
                    coroutineScope = scope,
                    authRepository = authRepository,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                    incidentDetailRefreshToken = incidentDetailRefreshToken,
                )(this, it)
            }

            // Gets incidentDetailRefreshToken, which runSupervisorAction raises after each
            // successful incident action.
            composable(route = SupervisorRoute.Incidents.route) {
                IncidentsRouteContent(
                    animatedContentScope = this,
                    entry = it,
                    authState = authState,
                    isRefreshingBootstrap = isRefreshingBootstrap,
                    actionInProgressKey = actionInProgressKey,
                    actionMessage = actionMessage,
                    actionMessageScope = actionMessageScope,
                    actionErrorMessage = actionErrorMessage,
                    refreshErrorMessage = refreshErrorMessage,
                    incidentDetailRefreshToken = incidentDetailRefreshToken,
                    navController = navController,
                    coroutineScope = scope,
                    authRepository = authRepository,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                )
            }

            // The patrol route gets only authState, the error holder, navigation and the
            // repository: no version holders and no coroutine scope.
            composable(route = SupervisorRoute.Patrols.route) {
                with(
                    PatrolLiveRouteContent(
                        authState = authState,
                        refreshErrorMessage = refreshErrorMessage,
                        navController = navController,
                        authRepository = authRepository,
                    )
                ) { invoke(it) }
            }

            // The DAR review route also gets the action holders and incidentDetailRefreshToken.
            composable(route = SupervisorRoute.DarReview.route) {
                DarReviewContent(
                    authState = authState,
                    isRefreshingBootstrap = isRefreshingBootstrap,
                    actionInProgressKey = actionInProgressKey,
                    actionMessage = actionMessage,
                    actionMessageScope = actionMessageScope,
                    actionErrorMessage = actionErrorMessage,
                    refreshErrorMessage = refreshErrorMessage,
                    navController = navController,
                    coroutineScope = scope,
                    authRepository = authRepository,
                    appVersionRepository = appVersionRepository,
                    appVersionState = appVersionState,
                    dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                    incidentDetailRefreshToken = incidentDetailRefreshToken,
                )(this, it)
            }

            composable(route = SupervisorRoute.DailyReports.route) {
                with(
                    DailyReportsRoute(
                        authState = authState,
                        isRefreshingBootstrap = isRefreshingBootstrap,
                        refreshErrorMessage = refreshErrorMessage,
                        navController = navController,
                        coroutineScope = scope,
                        authRepository = authRepository,
                        appVersionRepository = appVersionRepository,
                        appVersionState = appVersionState,
                        dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                    )
                ) { Content(it) }
            }

            // Force update needs only the version state and a context to open the update link.
            composable(route = SupervisorRoute.ForceUpdate.route) {
                with(ForceUpdateRoute(appVersionState = appVersionState, context = context)) { Content(it) }
            }
            // Reached from restore routing or from refreshBootstrap when the restored session
            // requires a password reset.
            composable(route = SupervisorRoute.PasswordResetRequired.route) {
                PasswordResetRequiredDestination(
                    authState = authState,
                    authRepository = authRepository,
                    navController = navController,
                    coroutineScope = scope,
                )(this, it)
            }

            // Reached when a restore or refresh returns ModuleDisabled; it gets only authState and
            // navigation.
            composable(route = SupervisorRoute.ModuleDisabled.route) {
                ModuleDisabledDestination(
                    authState = authState,
                    navController = navController,
                )(this, it)
            }
        }


        // The overlay exists only while the signed-in session has at least one active critical
        // alert.
        if (latestCriticalAlert != null) {
            // Example: actionKey "breach:ack:12" gives scope "breach", so the overlay shows it as
            // busy and shows its error. A key with any other prefix leaves the overlay enabled and
            // hides that error.
            CriticalAlertOverlay(
                alert = latestCriticalAlert,
                activeAlertCount = criticalAlerts.size,
                actionInProgress = actionInProgressKey.value?.let { key ->
                    key.startsWith("incident:") || key.startsWith("breach:")
                } == true,
                actionErrorMessage = when (actionMessageScope.value) {
                    "incident", "breach" -> actionErrorMessage.value
                    else -> null
                },
                onAcknowledgeSos = { incidentNumber ->
                    val supervisorCode = authState.value.session?.supervisorCode
                    if (supervisorCode != null) {
                        // Incident actions need the session's supervisor code; with no session, a
                        // tap does nothing.
                        scope.launch {
                            // The key embeds the incident number, so the progress state names the
                            // exact incident being changed.
                            runSupervisorAction(
                                actionKey = "incident:ack:$incidentNumber",
                                successMessage = "Incident was acknowledged from the critical alert.",
                            ) {
                                // Passes the value inside the supervisor code wrapper that was
                                // captured when the tap happened.
                                authRepository.acknowledgeIncident(incidentNumber, supervisorCode.value)
                            }
                        }
                    }
                },
                onResolveSos = { incidentNumber, note ->
                    val supervisorCode = authState.value.session?.supervisorCode
                    if (supervisorCode != null) {
                        scope.launch {
                            runSupervisorAction(
                                actionKey = "incident:resolve:$incidentNumber",
                                successMessage = "Incident was resolved from the critical alert.",
                            ) {
                                // The note typed in the overlay is passed with the resolve
                                // request.
                                authRepository.resolveIncident(incidentNumber, supervisorCode.value, note)
                            }
                        }
                    }
                },
                onAcknowledgeGeofence = { breachNumber ->
                    scope.launch {
                        // Breach actions need no supervisor code, so they run even when the
                        // session is missing.
                        runSupervisorAction(
                            actionKey = "breach:ack:$breachNumber",
                            successMessage = "Breach was acknowledged.",
                        ) {
                            // On success runSupervisorAction refreshes the bootstrap, which
                            // reloads the alert list that feeds this overlay.
                            authRepository.acknowledgeBreach(breachNumber)
                        }
                    }
                },
                onResolveGeofence = { breachNumber ->
                    scope.launch {
                        runSupervisorAction(
                            actionKey = "breach:resolve:$breachNumber",
                            successMessage = "Breach was resolved.",
                        ) {
                            authRepository.resolveBreach(breachNumber)
                        }
                    }
                },
                onTemporaryExitGeofence = { breachNumber, minutes, note ->
                    scope.launch {
                        runSupervisorAction(
                            actionKey = "breach:temporary-exit:$breachNumber",
                            successMessage = "Temporary exit authorized.",
                        ) {
                            // Minutes and note come from the overlay exactly as entered; this host
                            // does not check them.
                            authRepository.authorizeTemporaryExit(breachNumber, minutes, note)
                        }
                    }
                },
                onOpenAlerts = {
                    navController.navigate(SupervisorRoute.Breaches.route) { launchSingleTop = true }
                },
                onOpenIncidents = {
                    navController.navigate(SupervisorRoute.Incidents.route) { launchSingleTop = true }
                },
            )
        }

        // Null unless a version state exists and the policy allows the optional dialog given the
        // dismissed version code.
        val optionalUpdateState = appVersionState.value
            ?.takeIf { AppVersionPolicy.shouldShowOptionalUpdate(it, dismissedOptionalUpdateVersionCode.value) }
        // Keyed on version fields, so the log line is written once per distinct state, not on
        // every recomposition.
        LaunchedEffect(
            optionalUpdateState?.latestVersionCode,
            optionalUpdateState?.updateAvailable,
            optionalUpdateState?.updateRequired,
        ) {
            // Nothing is logged when there is no optional update to show.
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
        // Dismissing stores latestVersionCode, which hides the dialog until refreshAppVersion
        // clears it for a different latest version.
        optionalUpdateState?.let { state ->
            AppUpdateDialog(
                versionState = state,
                onOpenUpdate = { openAppUpdateUrl(context, state.updateUrl) },
                onDismiss = {
                    dismissedOptionalUpdateVersionCode.value = state.latestVersionCode
                },
            )
        }
    }
}

// Stores the latest version state and forgets a dismissed optional update once a newer version appears.
internal suspend fun refreshAppVersion(
    appVersionRepository: AppVersionRepository?,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    forceRefresh: Boolean = false,
): AppVersionState? {
    // A null repository, a failed check (getOrNull) or a null result all give null, and the
    // previous appVersionState is kept.
    val state = appVersionRepository?.check(forceRefresh)?.getOrNull()
    if (state != null) {
        appVersionState.value = state
        // Example: version 41 was dismissed and the check now reports 42, so the dismissal is
        // cleared and the dialog may show again; if it still reports 41, the dismissal stands.
        if (dismissedOptionalUpdateVersionCode.value != state.latestVersionCode) {
            dismissedOptionalUpdateVersionCode.value = null
        }
    }
    // Returns the new state or null so callers can gate on updateRequired without reading the
    // holder.
    return state
}

/**
 * Its default forceRefresh is true, unlike refreshAppVersion's default, so bootstrap paths always
 * ask for a fresh version check.
 */
internal suspend fun restoreSessionRespectingVersion(
    authRepository: AuthRepository,
    appVersionRepository: AppVersionRepository?,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    forceRefresh: Boolean = true,
): SessionRestoreResult {
    val versionState = refreshAppVersion(
        appVersionRepository = appVersionRepository,
        appVersionState = appVersionState,
        dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
        forceRefresh = forceRefresh,
    )
    // Version check precedes token restore.
    if (versionState?.updateRequired == true) {
        // Tokens are never read when an update is required.
        return SessionRestoreResult.ForceUpdateRequired
    }
    // Only reached when no update is required or the version is unknown, for example when there is
    // no repository or the check failed.
    return authRepository.restoreSessionResult()
}

/**
 * Shared by foreground returns, actions and the push collectors: it reruns the version check and
 * session restore, then updates authState and navigates.
 */
internal suspend fun refreshBootstrap(
    navController: NavHostController,
    isRefreshingBootstrap: MutableState<Boolean>,
    refreshErrorMessage: MutableState<String?>,
    authRepository: AuthRepository,
    appVersionRepository: AppVersionRepository?,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    authState: MutableState<AuthNavigationState>,
) {
    // A second caller returns at once without a result and uses whatever authState the running
    // refresh leaves.
    if (isRefreshingBootstrap.value) return

    isRefreshingBootstrap.value = true
    // Cleared before the attempt so an older failure message does not outlive a new try.
    refreshErrorMessage.value = null

    val refreshed = try {
        restoreSessionRespectingVersion(
            authRepository = authRepository,
            appVersionRepository = appVersionRepository,
            appVersionState = appVersionState,
            dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
        )
    } catch (cancelled: CancellationException) {
        // A cancelled refresh (its screen or effect went away) must not leave the flag set, or
        // every later refresh would return at once.
        isRefreshingBootstrap.value = false
        // Rethrown so cancellation still reaches the caller's coroutine.
        throw cancelled
    }
    // The when lists every result without an else, so each outcome picks its own state update and
    // route.
    when (refreshed) {
        is SessionRestoreResult.Restored -> {
            // copy keeps isLoading and every other field; only the session and the result change.
            authState.value = authState.value.copy(
                session = refreshed.session,
                restoreResult = refreshed,
            )
            // Navigates without popUpTo, so the current route stays under the reset screen on the
            // back stack.
            if (refreshed.session.passwordResetRequired) {
                navController.navigate(SupervisorRoute.PasswordResetRequired.route)
            }
        }
        SessionRestoreResult.NoStoredTokens,
        SessionRestoreResult.SessionExpired,
        -> {
            // The session is cleared entirely; that changes userCode, which relaunches the keyed
            // effects and stops polling.
            authState.value = AuthNavigationState(
                isLoading = false,
                session = null,
                restoreResult = refreshed,
            )
            // launchSingleTop avoids stacking a second Login when Login is already on top.
            navController.navigate(SupervisorRoute.Login.route) { launchSingleTop = true }
        }
        SessionRestoreResult.ModuleDisabled -> {
            // Keeps the current session and records only the result before leaving for the
            // disabled screen.
            authState.value = authState.value.copy(
                restoreResult = refreshed,
            )
            navController.navigate(SupervisorRoute.ModuleDisabled.route)
        }
        SessionRestoreResult.ForceUpdateRequired -> {
            // Records the result but keeps the session; the update screen then reads
            // appVersionState.
            authState.value = authState.value.copy(
                restoreResult = refreshed,
            )
            navController.navigate(SupervisorRoute.ForceUpdate.route)
        }

        // No navigation: the user stays on the current screen with the error and the existing
        // session.
        SessionRestoreResult.NetworkUnavailable -> {
            refreshErrorMessage.value =
                "Unable to connect to BravoOs. Please check your internet connection and try again."
            authState.value = authState.value.copy(
                restoreResult = refreshed,
            )
        }
    }

    // Not reached when the refresh is cancelled; the catch above clears the flag on that path
    // instead.
    isRefreshingBootstrap.value = false
}

internal suspend fun runSupervisorAction(
    actionInProgressKey: MutableState<String?>,
    actionMessageScope: MutableState<String?>,
    actionMessage: MutableState<String?>,
    actionErrorMessage: MutableState<String?>,
    navController: NavHostController,
    isRefreshingBootstrap: MutableState<Boolean>,
    refreshErrorMessage: MutableState<String?>,
    authRepository: AuthRepository,
    appVersionRepository: AppVersionRepository?,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    authState: MutableState<AuthNavigationState>,
    incidentDetailRefreshToken: MutableState<Int>,
    actionKey: String,
    successMessage: String,
    action: suspend () -> Unit,
) {
    // All four holders are reset before the action, so the UI drops the previous outcome at once.
    actionInProgressKey.value = actionKey
    // substringBefore returns the whole key when it has no colon, so such a key becomes its own
    // scope.
    actionMessageScope.value = actionKey.substringBefore(":")
    actionMessage.value = null
    actionErrorMessage.value = null

    // The success message is written only after action() returns; a throw skips it and the
    // refresh.
    runCatching {
        action()
        actionMessage.value = successMessage
        // Reconciles local state with the server after the mutation; if a refresh is already
        // running, this call returns without waiting.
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
        // Only incident keys raise the counter, and only after the refresh has finished.
        if (actionKey.startsWith("incident:")) {
            incidentDetailRefreshToken.value = incidentDetailRefreshToken.value + 1
        }
    }.onFailure { error ->
        actionErrorMessage.value = error.message
            ?: "Unable to connect to BravoOs. Please check your internet connection and try again."
    }

    // Cleared after success and failure alike, which re-enables controls keyed on
    // actionInProgressKey.
    actionInProgressKey.value = null
}

/**
 * Any AuthRepository other than the two types named here falls back to restoreSession: a session
 * maps to Restored and null maps to NoStoredTokens.
 */
private suspend fun AuthRepository.restoreSessionResult(): SessionRestoreResult =
    when (this) {
        is BackendAuthRepository -> restoreSessionResult()
        is UnconfiguredAuthRepository -> restoreSessionResult()
        else -> restoreSession()?.let(SessionRestoreResult::Restored) ?: SessionRestoreResult.NoStoredTokens
    }

/**
 * A null result falls back on isAuthenticated, so null with true routes to Home and null with
 * false routes to Login. A decided StayOnBootstrap also routes to Login.
 */
internal fun SessionRestoreResult?.toRoute(isAuthenticated: Boolean): String =
    when (this?.let { SessionRestoreDecider.destination(it) } ?: if (isAuthenticated) RestoreDestination.Home else RestoreDestination.Login) {
        RestoreDestination.Home -> SupervisorRoute.Home.route
        RestoreDestination.Login -> SupervisorRoute.Login.route
        RestoreDestination.PasswordResetRequired -> SupervisorRoute.PasswordResetRequired.route
        RestoreDestination.ForceUpdate -> SupervisorRoute.ForceUpdate.route
        RestoreDestination.ModuleDisabled -> SupervisorRoute.ModuleDisabled.route
        RestoreDestination.StayOnBootstrap -> SupervisorRoute.Login.route
    }

/**
 * Only NetworkUnavailable produces text; the when has no else, so a new result type must be listed
 * here for this to compile.
 */
internal fun SessionRestoreResult?.toRestoreMessage(): String? =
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
