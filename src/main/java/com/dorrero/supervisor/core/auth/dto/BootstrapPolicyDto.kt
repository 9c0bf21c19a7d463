/*
 * Two optional policy flags read from snake_case JSON keys; a missing key yields null rather than
 * false.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapPolicyDto(
    @SerializedName("supervisor_app_enabled") val supervisorAppEnabled: Boolean? = null,
    @SerializedName("force_update_required") val forceUpdateRequired: Boolean? = null
)
