package com.dorrero.supervisor.ui.screens.breaches

/**
 * File-private enum: code outside this file cannot reference it.
 */
private enum class AlertFilter(val label: String) {
    All("All Alerts"),
    High("High"),
    Open("Open"),
    Resolved("Resolved")
}
