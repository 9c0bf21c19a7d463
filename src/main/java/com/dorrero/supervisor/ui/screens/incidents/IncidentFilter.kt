package com.dorrero.supervisor.ui.screens.incidents

/**
 * Entries follow declaration order, starting with All at ordinal zero.
 */
private enum class IncidentFilter(val label: String) {
    All("All Incidents"),
    Critical("Critical"),
    Active("Active"),
    Resolved("Resolved")
}
