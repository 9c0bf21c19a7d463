/*
 * Holds the app's name, environment and backend settings. fromEnvironment builds it from
 * build-time constants, and isBackendConfigured decides whether backend calls may be made.
 */
package com.dorrero.supervisor.core.config

import com.dorrero.supervisor.BuildConfig

data class AppConfig(
    val appName: String = "BravoOs Supervisor",
    val environmentName: String = "local",
    val backendBaseUrl: String? = null,
    val tenantCode: String? = null,
    val enableNetworkCalls: Boolean = false,
) {
    /**
     * True only when the URL and tenant are both non-blank and network calls are enabled, so the
     * default instance is false.
     */
    val isBackendConfigured: Boolean
        get() = !backendBaseUrl.isNullOrBlank() && !tenantCode.isNullOrBlank() && enableNetworkCalls

    companion object {
        fun fromEnvironment(): AppConfig = AppConfig(
            environmentName = BuildConfig.DORRERO_ENVIRONMENT,
            backendBaseUrl = BuildConfig.DORRERO_API_BASE_URL.takeIf { it.isNotBlank() },
            tenantCode = BuildConfig.DORRERO_TENANT_CODE.takeIf { it.isNotBlank() },
            enableNetworkCalls = BuildConfig.DORRERO_ENABLE_NETWORK_CALLS,
        )
    }
}
