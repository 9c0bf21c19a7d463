package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveCheckpoint
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveLocation

private val PatrolNavy = Color(0xFF071A2C)
private val PatrolSoftSurface = Color(0xFFEEF0F3)
private val PatrolMuted = Color(0xFF5A6068)
private val PatrolGold = Color(0xFFFFCC16)
private val PatrolGreen = Color(0xFF18C45B)

@Composable
private fun LiveMap(
    location: SupervisorPatrolLiveLocation?,
    checkpoints: List<SupervisorPatrolLiveCheckpoint>
) {
    // Checkpoints missing either coordinate are dropped, so indices here follow checkpointPoints,
    // not the input list.
    val checkpointPoints = checkpoints.mapNotNull { checkpoint ->
        val latitude = checkpoint.latitude
        val longitude = checkpoint.longitude
        if (latitude == null || longitude == null) null else MapPoint(latitude, longitude, checkpoint.verified)
    }
    val guardPoint = location?.let { MapPoint(it.latitude, it.longitude, true) }
    // The guard point is included so the shared bounds keep the guard marker inside the same
    // projection as the checkpoints.
    val allPoints = checkpointPoints + listOfNotNull(guardPoint)
    Box(
        Modifier
            .fillMaxWidth()
            .height(260.dp)
            .background(PatrolSoftSurface, RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // The placeholder shows only when neither a checkpoint nor the guard has coordinates; a
        // guard location alone still draws the map.
        if (allPoints.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No live coordinates available.", color = PatrolMuted, style = MaterialTheme.typography.bodyMedium)
            }
        } else {
            Canvas(Modifier.fillMaxSize()) {
                // Route lines between consecutive checkpoints, then checkpoint rings, then the guard marker on top.
                val bounds = boundsFor(allPoints)
                val off = checkpointPoints.map { it.toOffset(size, bounds) }
                if (off.size > 1) {
                    // Dropped checkpoints are bridged: with A, B (no coordinates) and C, one
                    // segment joins A to C.
                    off.windowed(2).forEach { segment ->
                        drawLine(PatrolMuted.copy(alpha = 0.5f), segment[0], segment[1], strokeWidth = 3f, cap = StrokeCap.Round)
                    }
                }
                // off is mapped one-to-one from checkpointPoints, so the same index reads its
                // verified flag.
                off.forEachIndexed { index, point ->
                    val color = if (checkpointPoints[index].verified) PatrolGreen else PatrolNavy
                    drawCircle(color = color, radius = 8f, center = point, style = Stroke(width = 3f))
                }
                guardPoint?.let { point ->
                    val center = point.toOffset(size, bounds)
                    drawCircle(PatrolGold, radius = 14f, center = center)
                    // Drawn after the gold disc so the navy centre stays visible.
                    drawCircle(PatrolNavy, radius = 6f, center = center)
                }
            }
        }
    }
}
