package com.dorrero.supervisor.core.update

import com.dorrero.supervisor.BuildConfig
import com.dorrero.supervisor.core.auth.api.SupervisorBackendApi
import java.util.concurrent.CancellationException

/**
 * Asks the backend how this build compares with the latest release. Without forceRefresh a cached
 * state for this same build is answered without a call; a failed call falls back to that cache.
 */
class AppVersionRepository(
    private val api: SupervisorBackendApi,
    private val cache: AppVersionCache,
) {
    suspend fun check(forceRefresh: Boolean): Result<AppVersionState> {
        val cached = cache.read()?.takeIf { it.installedVersionCode == BuildConfig.VERSION_CODE }
        if (!forceRefresh && cached != null) return Result.success(cached)
        return try {
            val version = api.appVersion(BuildConfig.APPLICATION_ID, BuildConfig.VERSION_CODE).data
            val state = AppVersionState(
                installedVersionCode = BuildConfig.VERSION_CODE,
                latestVersionCode = version.latestVersionCode ?: BuildConfig.VERSION_CODE,
                updateAvailable = version.updateAvailable == true,
                updateRequired = version.updateRequired == true,
                updateUrl = version.updateUrl,
            )
            cache.write(state)
            Result.success(state)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            cached?.let { Result.success(it) } ?: Result.failure(failure)
        }
    }
}
