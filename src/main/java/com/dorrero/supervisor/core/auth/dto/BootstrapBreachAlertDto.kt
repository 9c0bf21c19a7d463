/*
 * Holds one breach alert read from JSON through Gson, with each property bound to its snake_case
 * key by @SerializedName. Only breachNumber is declared non-null, and every other property
 * defaults to null. Timestamps and the authorization window stay raw strings, and location is a
 * pair of nullable doubles.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Data class equality, hashCode and copy cover all nineteen properties, so two alerts differ if
 * any one of them differs, updatedAt included.
 */
data class BootstrapBreachAlertDto(
    @SerializedName("breach_number") val breachNumber: String,
    @SerializedName("site_code") val siteCode: String? = null,
    @SerializedName("site_name") val siteName: String? = null,
    @SerializedName("employee_id") val employeeId: String? = null,
    @SerializedName("guard_name") val guardName: String? = null,
    @SerializedName("breach_type") val breachType: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("attendance_code") val attendanceCode: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("incident_number") val incidentNumber: String? = null,
    @SerializedName("is_authorized") val isAuthorized: Boolean? = null,
    @SerializedName("authorization_started_at") val authorizationStartedAt: String? = null,
    @SerializedName("authorization_expires_at") val authorizationExpiresAt: String? = null,
    @SerializedName("authorization_note") val authorizationNote: String? = null,
    @SerializedName("severity") val severity: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
