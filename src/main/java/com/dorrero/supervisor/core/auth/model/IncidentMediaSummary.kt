/*
 * Immutable record of one incident media item; only mediaNumber is non-null.
 */
package com.dorrero.supervisor.core.auth.model

data class IncidentMediaSummary(
    val mediaNumber: String,
    val mediaType: String?,
    val fileUrl: String?,
    val fileName: String?,
    val capturedAt: String?,
    val notes: String?
)
