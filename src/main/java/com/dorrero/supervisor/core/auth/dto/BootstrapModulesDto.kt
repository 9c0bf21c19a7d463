/*
 * Nullable on/off flags for five modules, read from JSON by Gson; a key missing from the payload
 * leaves its flag null, which callers can tell apart from an explicit false.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapModulesDto(
    @SerializedName("attendance") val attendance: Boolean? = null,
    @SerializedName("breaches") val breaches: Boolean? = null,
    @SerializedName("dar") val dar: Boolean? = null,
    @SerializedName("incidents") val incidents: Boolean? = null,
    @SerializedName("patrol") val patrol: Boolean? = null
)
