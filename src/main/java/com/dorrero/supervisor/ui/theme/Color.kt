/*
 * Declares fully opaque top-level Compose colors; the DorreRo set feeds the Material color scheme
 * in the theme file, while the Stitch set stays outside that scheme and is referenced by name.
 */
package com.dorrero.supervisor.ui.theme

import androidx.compose.ui.graphics.Color

// ── Security OS brand palette ─────────────────────────────────────────────────
val DorreRoNavy         = Color(0xFF0B1C2D)
/**
 * Each literal is 0xAARRGGBB, so the leading FF keeps every color opaque.
 */
val DorreRoGold         = Color(0xFFF2C200)
val DorreRoBackground   = Color(0xFFF8FAFC)
val DorreRoSurface      = Color(0xFFFFFFFF)
val DorreRoTextPrimary  = Color(0xFF111827)
val DorreRoTextSecondary= Color(0xFF526173)
val DorreRoSuccess      = Color(0xFF167D3F)
val DorreRoWarning      = Color(0xFFB7791F)
val DorreRoError        = Color(0xFFB42318)

// ── Screen palette shared by the login, home and list screens ─────────────────
val StitchText          = Color(0xFF101114)
val StitchMuted         = Color(0xFF555B63)
val StitchGold          = Color(0xFFFFCC16)
val StitchRed           = Color(0xFFC1121F)
val StitchGreen         = Color(0xFF18C45B)
