package com.dorrero.supervisor.ui.screens.guards

/**
 * Private to this file, so no other file can use it.
 */
private enum class GuardFilter(val label: String) {
    All("All Guards"),
    OnDuty("On Duty"),
    Attention("Attention"),
    Offline("Offline")
}
