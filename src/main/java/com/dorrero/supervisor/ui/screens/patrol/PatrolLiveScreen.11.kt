package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveCheckpoint
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary

private val PatrolGold = Color(0xFFFFCC16)
private val PatrolGreen = Color(0xFF18C45B)
private val PatrolRed = Color(0xFFC1121F)

@Composable
private fun FreshnessDot(freshness: String) {
    Box(
        modifier = Modifier
            .size(12.dp)
            .background(freshnessColor(freshness), CircleShape),
    )
}

/**
 * Replaces every entry with the matching runNumber in place and keeps the order. A run not yet
 * listed is appended at the end.
 */
private fun List<SupervisorPatrolLiveSummary>.mergeLivePatrol(
    updated: SupervisorPatrolLiveSummary,
): List<SupervisorPatrolLiveSummary> =
    if (any { it.runNumber == updated.runNumber }) {
        map { if (it.runNumber == updated.runNumber) updated else it }
    } else {
        this + updated
    }

/**
 * Any value other than "live" or "stale" shows red.
 */
private fun freshnessColor(freshness: String): Color =
    when (freshness) {
        "live" -> PatrolGreen
        "stale" -> PatrolGold
        else -> PatrolRed
    }

private fun SupervisorPatrolLiveCheckpoint.statusLabel(): String =
    when (verificationStatus) {
        "verified" -> verifiedAt ?: "Verified"
        "exception_pending" -> "Exception Pending"
        "exception_approved" -> "Exception Approved"
        "exception_rejected" -> "Exception Rejected"
        else -> "Pending"
    }

/**
 * Only the first letter is capitalised, so "exception_pending" becomes "Exception pending".
 */
private fun String.toDisplayLabel(): String =
    replace("_", " ").replaceFirstChar { it.titlecase() }

/**
 * Throws on an empty list, since min() needs at least one point. Example: a span of 0.01 gets
 * 0.0018 of padding on each side.
 */
private fun boundsFor(points: List<MapPoint>): MapBounds {
    val latitudes = points.map { it.latitude }
    val longitudes = points.map { it.longitude }
    val minLat = latitudes.min()
    val maxLat = latitudes.max()
    val minLon = longitudes.min()
    val maxLon = longitudes.max()
    // A span that is practically zero falls back to a fixed width before padding.
    val latPadding = ((maxLat - minLat).takeIf { it > 0.0001 } ?: 0.001) * 0.18
    val lonPadding = ((maxLon - minLon).takeIf { it > 0.0001 } ?: 0.001) * 0.18
    return MapBounds(
        minLatitude = minLat - latPadding,
        maxLatitude = maxLat + latPadding,
        minLongitude = minLon - lonPadding,
        maxLongitude = maxLon + lonPadding,
    )
}

/**
 * Latitude grows northward while screen y grows downward, so y is flipped. Points are kept 18 px
 * inside each edge, and a size under 36 px makes coerceIn throw.
 */
private fun MapPoint.toOffset(size: Size, bounds: MapBounds): Offset {
    val xRatio = ((longitude - bounds.minLongitude) / (bounds.maxLongitude - bounds.minLongitude)).toFloat()
    val yRatio = (1 - (latitude - bounds.minLatitude) / (bounds.maxLatitude - bounds.minLatitude)).toFloat()
    return Offset(
        x = (size.width * xRatio).coerceIn(18f, size.width - 18f),
        y = (size.height * yRatio).coerceIn(18f, size.height - 18f),
    )
}
