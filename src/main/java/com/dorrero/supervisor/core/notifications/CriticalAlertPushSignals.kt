/*
 * Broadcasts critical-alert payloads to current collectors through a hot flow; tryEmit never
 * suspends, so a payload is lost when nothing collects or the single buffer slot is full.
 */
package com.dorrero.supervisor.core.notifications

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal object CriticalAlertPushSignals {
    private val _signals = MutableSharedFlow<CriticalAlertPushPayload>(extraBufferCapacity = 1)
    val signals: SharedFlow<CriticalAlertPushPayload> = _signals.asSharedFlow()

    fun notify(payload: CriticalAlertPushPayload = CriticalAlertPushPayload(null, null, null, null, null)) {
        _signals.tryEmit(payload)
    }
}
