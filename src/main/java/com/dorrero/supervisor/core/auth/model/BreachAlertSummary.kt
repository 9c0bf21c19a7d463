/*
 * Carries one breach alert record as an immutable value.
 */
package com.dorrero.supervisor.core.auth.model

/**
 * Only breachNumber is non-null; the four authorization fields have defaults and may be left out,
 * while every other field must be passed, even as null.
 */
data class BreachAlertSummary(
    val breachNumber: String,
    val siteCode: String?,
    val siteName: String?,
    val employeeId: String?,
    val guardName: String?,
    val breachType: String?,
    val status: String?,
    val attendanceCode: String?,
    val latitude: Double?,
    val longitude: Double?,
    val notes: String?,
    val incidentNumber: String?,
    val isAuthorized: Boolean = false,
    val authorizationStartedAt: String? = null,
    val authorizationExpiresAt: String? = null,
    val authorizationNote: String? = null,
    val severity: String?,
    val createdAt: String?,
    val updatedAt: String?,
)
