/*
 * Wraps a BootstrapDto found under the JSON key bootstrap.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapDataDto(
    @SerializedName("bootstrap") val bootstrap: BootstrapDto
)
