/*
 * Holds the base URL, tenant code and network switch that the API client reads.
 */
package com.dorrero.supervisor.core.network

import com.dorrero.supervisor.core.config.AppConfig

/**
 * The part of AppConfig the HTTP client needs.
 */
data class ApiClientConfig(
    val baseUrl: String?,
    val tenantCode: String?,
    val enableNetworkCalls: Boolean,
) {
    companion object {
        /**
         * Copies the three values from AppConfig unchanged, so a null base URL or tenant stays
         * null.
         */
        fun fromAppConfig(appConfig: AppConfig): ApiClientConfig = ApiClientConfig(
            baseUrl = appConfig.backendBaseUrl,
            tenantCode = appConfig.tenantCode,
            enableNetworkCalls = appConfig.enableNetworkCalls,
        )
    }
}
