/*
 * Loads a DAR report by its number through a suspending callback that returns a Result.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.animation.AnimatedContentScope
import com.dorrero.supervisor.core.auth.model.DarSummary
import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal class DarSummaryFetcher(
    private val scope: AnimatedContentScope,
    private val authRepository: AuthRepository,
) : suspend (String) -> Result<DarSummary> {
    override suspend fun invoke(darNumber: String): Result<DarSummary> {
        // runCatching turns any exception from getDarReport into Result.failure, so callers check
        // the Result instead of catching the exception.
        return runCatching { authRepository.getDarReport(darNumber) }
    }
}
