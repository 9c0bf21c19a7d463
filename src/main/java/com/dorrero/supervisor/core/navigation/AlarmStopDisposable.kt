/*
 * Stops the critical alert alarm through its controller when the owning Compose effect is
 * disposed.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.DisposableEffectResult
import com.dorrero.supervisor.core.alerts.CriticalAlertAlarmController

private class AlarmStopDisposable(
    private val alertAlarmController: CriticalAlertAlarmController,
) : DisposableEffectResult {
    override fun dispose() = alertAlarmController.stop()
}
