/*
 * Broadcasts patrol push payloads to in-app collectors, and a replay of one gives a late collector
 * the latest alert.
 */
package com.dorrero.supervisor.core.notifications

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object SupervisorPatrolPushSignals {
    private val _signals = MutableSharedFlow<PatrolPushPayload>(replay = 1, extraBufferCapacity = 1)
    val signals: SharedFlow<PatrolPushPayload> = _signals.asSharedFlow()

    fun notify(payload: PatrolPushPayload) {
        // A non-suspending emit, callable from the messaging callback.
        _signals.tryEmit(payload)
    }
}
