/*
 * Holds one process-wide deduplicator, so every caller shares the same record of handled keys.
 */
package com.dorrero.supervisor.core.notifications

object PatrolPushDeduplication {
    private val deduplicator = PatrolPushDeduplicator()

    fun shouldHandle(payload: PatrolPushPayload): Boolean = deduplicator.shouldHandle(payload)
}
