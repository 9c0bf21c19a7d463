package com.dorrero.supervisor.core.network

import com.dorrero.supervisor.core.auth.api.SupervisorBackendApi
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for the supervisor backend. Every request carries the tenant code in
 * the X-Tenant-Code header; the backend answers 400 when it cannot verify it.
 */
class SupervisorApiClient(
    private val config: ApiClientConfig,
) {
    /**
     * The base URL ends with "/" because the API paths are relative to it.
     */
    private val baseUrl: String? = config.baseUrl?.trim()?.let { if (it.endsWith("/")) it else "$it/" }

    /**
     * Ready when network calls are on, a tenant is set and the base URL is a valid http(s) URL.
     */
    val isReady: Boolean
        get() = config.enableNetworkCalls &&
            !config.tenantCode.isNullOrBlank() &&
            baseUrl?.let(HttpUrl::parse) != null

    fun createAuthApi(): SupervisorBackendApi {
        val tenantCode = config.tenantCode.orEmpty()
        val httpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header(TenantHeader, tenantCode).build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(requireNotNull(baseUrl) { "Backend base URL is not configured." })
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SupervisorBackendApi::class.java)
    }

    private companion object {
        const val TenantHeader = "X-Tenant-Code"
    }
}
