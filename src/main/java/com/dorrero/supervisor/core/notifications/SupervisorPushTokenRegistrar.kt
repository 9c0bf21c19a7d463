package com.dorrero.supervisor.core.notifications

import com.dorrero.supervisor.BuildConfig
import com.dorrero.supervisor.core.auth.api.SupervisorBackendApi
import com.dorrero.supervisor.core.auth.dto.DeviceRegistrationRequestDto
import com.dorrero.supervisor.core.logging.SafeLog
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

/**
 * Registers this device's push token with the backend. A failed token fetch or registration is
 * logged and never thrown, so sign-in and the messaging service carry on without push.
 */
class SupervisorPushTokenRegistrar(
    private val authApi: SupervisorBackendApi,
    private val tokenProvider: suspend () -> String? = { FirebaseMessaging.getInstance().token.await() },
) {
    /**
     * accessToken is the full Authorization value, "Bearer " included.
     */
    suspend fun registerToken(accessToken: String, pushToken: String) {
        try {
            authApi.registerDevice(
                accessToken,
                DeviceRegistrationRequestDto(
                    pushToken = pushToken,
                    appVersionCode = BuildConfig.VERSION_CODE,
                    appVersionName = BuildConfig.VERSION_NAME,
                ),
            )
            SafeLog.info(Tag, "Push token registered")
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            SafeLog.warn(Tag, "Push token registration failed", mapOf("error" to failure.javaClass.simpleName))
        }
    }

    /**
     * Fetches the current token through tokenProvider and registers it. FirebaseMessaging throws
     * IllegalStateException when Firebase is not initialised; that is logged like any other failure.
     */
    suspend fun registerCurrentToken(accessToken: String) {
        val pushToken = try {
            tokenProvider()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            SafeLog.warn(Tag, "Push token unavailable", mapOf("error" to failure.javaClass.simpleName))
            null
        } ?: return
        registerToken(accessToken, pushToken)
    }

    private companion object {
        const val Tag = "SupervisorPush"
    }
}
