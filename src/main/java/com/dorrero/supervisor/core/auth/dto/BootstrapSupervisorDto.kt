/*
 * Maps a supervisor record's four snake_case JSON keys onto Kotlin properties through Gson's
 * SerializedName, with every field declared as a non-null String.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapSupervisorDto(
    @SerializedName("supervisor_code") val supervisorCode: String,
    @SerializedName("user_code") val userCode: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("status") val status: String
)
