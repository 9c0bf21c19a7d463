package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

private val PatrolSurface = Color.White
private val PatrolBorder = Color(0xFFE1E5EA)
private val PatrolText = Color(0xFF0D1117)
private val PatrolMuted = Color(0xFF5A6068)
private val PatrolRed = Color(0xFFC1121F)

@Composable
private fun DetailRow(
    label: String,
    value: String
) {
    // Top alignment keeps the one-line label level with the first line of a value that wraps to
    // two lines.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The weights split the width left after the 14dp gap 42/58 between label and value. For
        // example, a 314dp row leaves 300dp, giving 126dp and 174dp. Longer text is cut with an
        // ellipsis rather than growing the row.
        Text(
            text = label,
            modifier = Modifier.weight(0.42f),
            color = PatrolMuted,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(
            text = value,
            modifier = Modifier.weight(0.58f),
            color = PatrolText,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

@Composable
private fun StateCard(
    message: String,
    isError: Boolean = false
) {
    // isError switches the background, border and text colour together to the red set. The default
    // keeps the neutral palette.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = if (isError) Color(0xFFFFF1F1) else PatrolSurface,
        border = BorderStroke(1.dp, if (isError) Color(0xFFFFD0D0) else PatrolBorder)
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(16.dp),
            color = if (isError) PatrolRed else PatrolMuted,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
