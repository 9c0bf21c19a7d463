package com.dorrero.supervisor.ui.screens.patrol

/**
 * One latitude/longitude pair, with a verified flag carried alongside.
 */
private data class MapPoint(
    val latitude: Double,
    val longitude: Double,
    val verified: Boolean
)
