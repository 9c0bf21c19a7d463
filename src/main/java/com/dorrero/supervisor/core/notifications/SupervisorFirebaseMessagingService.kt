/*
 * Routes incoming push messages to patrol or critical-alert handling and sends refreshed push
 * tokens to the backend. Each message is parsed as a patrol alert first, and only if it is not one
 * is it parsed as a critical alert. Each path passes a deduplication check, publishes an in-app
 * signal and then posts a system notification. Token registration runs on a background scope and
 * stops silently when backend config, a ready client or stored credentials are missing.
 */
package com.dorrero.supervisor.core.notifications

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorrero.supervisor.core.auth.storage.EncryptedTokenStorage
import com.dorrero.supervisor.core.config.AppConfig
import com.dorrero.supervisor.core.network.ApiClientConfig
import com.dorrero.supervisor.core.network.SupervisorApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SupervisorFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * SupervisorJob keeps one failed registration from cancelling the scope, so later token
     * refreshes can still launch.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onMessageReceived(message: RemoteMessage) {
        val patrolPayload = parsePatrolPushPayload(message.data)
        if (patrolPayload.isPatrolAlert) {
            // A duplicate returns before signalling, so neither in-app listeners nor the
            // notification tray see it twice.
            if (!PatrolPushDeduplication.shouldHandle(patrolPayload)) return
            SupervisorPatrolPushSignals.notify(patrolPayload)
            // A title or body in the message's notification block wins, and the payload text is
            // only a fallback.
            PatrolNotificationHelper.show(
                context = this,
                payload = patrolPayload,
                title = message.notification?.title ?: patrolPayload.notificationTitle,
                body = message.notification?.body ?: patrolPayload.notificationBody,
            )
            return
        }

        // Anything that is not a patrol alert is treated as a possible critical alert.
        val criticalPayload = parseCriticalAlertPushPayload(message.data)
        if (!criticalPayload.isCriticalAlert) return
        if (!CriticalAlertPushDeduplication.shouldHandle(criticalPayload)) return
        CriticalAlertPushSignals.notify(criticalPayload)
        CriticalAlertNotificationHelper.show(
            context = this,
            payload = criticalPayload,
            title = message.notification?.title ?: criticalPayload.notificationTitle,
            body = message.notification?.body ?: criticalPayload.notificationBody,
        )
    }

    override fun onNewToken(token: String) {
        serviceScope.launch {
            val config = AppConfig.fromEnvironment()
            if (!config.isBackendConfigured) return@launch
            val apiClient = SupervisorApiClient(ApiClientConfig.fromAppConfig(config))
            if (!apiClient.isReady) return@launch
            val tokenStorage = EncryptedTokenStorage(this@SupervisorFirebaseMessagingService)
            // Without stored session tokens there is no bearer credential, so the new push token
            // is not sent here.
            val tokens = tokenStorage.read() ?: return@launch
            SupervisorPushTokenRegistrar(
                authApi = apiClient.createAuthApi(),
                tokenProvider = { token },
            ).registerToken(
                accessToken = "Bearer ${tokens.accessToken}",
                pushToken = token,
            )
        }
    }
}
