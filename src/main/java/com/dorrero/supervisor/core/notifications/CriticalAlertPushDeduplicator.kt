/*
 * Skips a critical-alert push whose stableKey was already handled within ttlMillis, keeping each
 * key's last handled time in memory.
 */
package com.dorrero.supervisor.core.notifications

internal class CriticalAlertPushDeduplicator(
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val ttlMillis: Long = 60_000L,
) {
    private val handledAtByKey = mutableMapOf<String, Long>()

    fun shouldHandle(payload: CriticalAlertPushPayload): Boolean {
        val key = payload.stableKey
        val now = clock()
        val lastHandledAt = handledAtByKey[key]
        prune(now)
        // With a ttl of 60000, a repeat 59999 ms later is dropped, while one 60000 ms later is
        // handled and its time reset.
        if (lastHandledAt != null && now - lastHandledAt < ttlMillis) return false

        handledAtByKey[key] = now
        return true
    }

    // Drops entries whose dedup window has expired.
    private fun prune(now: Long) {
        handledAtByKey.entries.removeAll { now - it.value >= ttlMillis }
    }
}
