package com.dorrero.supervisor.ui.screens.dar

/**
 * Declaration order sets ordinal and the order of entries.
 */
private enum class DarFilter(val label: String) {
    All("All DAR"),
    Pending("Pending"),
    Reviewed("Reviewed"),
    Submitted("Submitted")
}
