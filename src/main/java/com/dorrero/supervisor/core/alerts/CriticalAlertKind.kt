/*
 * Separates SOS alerts from geofence exit alerts.
 */
package com.dorrero.supervisor.core.alerts

enum class CriticalAlertKind { Sos, Geofence }
