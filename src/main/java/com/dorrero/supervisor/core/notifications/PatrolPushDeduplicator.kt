/*
 * Decides whether to handle a push by dropping repeats of the same stable key within a TTL window.
 * The window is one minute by default and reads time from an injectable clock.
 */
package com.dorrero.supervisor.core.notifications

import java.util.concurrent.TimeUnit

class PatrolPushDeduplicator(
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val ttlMillis: Long = TimeUnit.MINUTES.toMillis(1),
) {
    private val handledAtByKey = mutableMapOf<String, Long>()

    fun shouldHandle(payload: PatrolPushPayload): Boolean {
        val key = payload.stableKey
        val now = clock()
        val lastHandledAt = handledAtByKey[key]
        prune(now)
        // With a TTL of 60000, a key handled at 1000 is dropped again at 30000 but passes at
        // 61000.
        if (lastHandledAt != null && now - lastHandledAt < ttlMillis) {
            return false
        }

        handledAtByKey[key] = now
        return true
    }

    // Drops keys whose handling time is older than the TTL.
    private fun prune(now: Long) {
        handledAtByKey.entries.removeAll { (_, handledAt) -> now - handledAt >= ttlMillis }
    }
}
