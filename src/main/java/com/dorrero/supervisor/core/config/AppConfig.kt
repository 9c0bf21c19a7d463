package com.dorrero.supervisor.core.config

data class AppConfig(
    val appName: String = "BravoOs Supervisor",
    val environmentName: String = "local",
    val backendBaseUrl: String? = null,
    val tenantCode: String? = null,
    val enableNetworkCalls: Boolean = false,
) {
    /**
     * All three must hold: a blank URL or tenant, or disabled network calls, leaves the backend
     * unconfigured.
     */
    val isBackendConfigured: Boolean
        get() = !backendBaseUrl.isNullOrBlank() && !tenantCode.isNullOrBlank() && enableNetworkCalls

    companion object {
        /**
         * takeIf turns a blank literal into null, so isBackendConfigured reports false.
         */
        fun fromEnvironment(): AppConfig = AppConfig(
            environmentName = "production-test",
            backendBaseUrl = "https://api.backend.example/".takeIf { it.isNotBlank() },
            tenantCode = "SBBS_SAAS".takeIf { it.isNotBlank() },
            enableNetworkCalls = true,
        )
    }
}
