/*
 * Three stateless composables draw fixed brand images from app resources, each with an
 * accessibility label the caller can replace. The caller's modifier is applied first, outside each
 * built-in size and clip, so it can add padding or placement around the image.
 */
package com.dorrero.supervisor.ui.brand

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.R

@Composable
fun BravoOsBadge(
    modifier: Modifier = Modifier,
    contentDescription: String = "BravoOs",
) {
    // Crop scales the image to fill the whole 68 dp square, so a non-square source loses its
    // edges; the clip then rounds the corners by 20 dp.
    Image(
        painter = painterResource(id = R.drawable.bravoos_badge_logo),
        contentDescription = contentDescription,
        modifier = modifier
            .size(68.dp)
            .clip(RoundedCornerShape(20.dp)),
        contentScale = ContentScale.Crop,
    )
}

@Composable
fun BravoOsHorizontalLogo(
    modifier: Modifier = Modifier,
    contentDescription: String = "BravoOs",
) {
    // Fit keeps the whole logo visible inside 220 by 86 dp, so a source with another aspect ratio
    // leaves empty bands instead of being cut.
    Image(
        painter = painterResource(id = R.drawable.bravoos_horizontal_logo),
        contentDescription = contentDescription,
        modifier = modifier
            .width(220.dp)
            .height(86.dp),
        contentScale = ContentScale.Fit,
    )
}

@Composable
fun SupervisorAppLogoMark(
    modifier: Modifier = Modifier,
    contentDescription: String = "BravoOs Supervisor",
) {
    // Draws the round launcher icon, cropped to fill 88 dp and clipped to a circle.
    Image(
        painter = painterResource(id = R.mipmap.ic_launcher_round),
        contentDescription = contentDescription,
        modifier = modifier
            .size(88.dp)
            .clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}
