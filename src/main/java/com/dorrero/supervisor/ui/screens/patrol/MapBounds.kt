package com.dorrero.supervisor.ui.screens.patrol

/**
 * Holds min and max per axis; this class does not enforce their order.
 */
private data class MapBounds(
    val minLatitude: Double,
    val maxLatitude: Double,
    val minLongitude: Double,
    val maxLongitude: Double
)
