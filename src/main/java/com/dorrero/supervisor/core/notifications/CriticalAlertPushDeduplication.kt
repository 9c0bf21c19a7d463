package com.dorrero.supervisor.core.notifications

internal object CriticalAlertPushDeduplication {
    /**
     * A single shared instance, so duplicate tracking spans every caller in the process.
     */
    private val deduplicator = CriticalAlertPushDeduplicator()

    fun shouldHandle(payload: CriticalAlertPushPayload): Boolean = deduplicator.shouldHandle(payload)
}
