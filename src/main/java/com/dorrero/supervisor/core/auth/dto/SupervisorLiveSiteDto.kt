/*
 * Gson model of a patrol site: an optional code, an optional timezone, and a name read from
 * "site_name" or "name".
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorLiveSiteDto(
    @SerializedName("site_code")
    val siteCode: String? = null,
    @SerializedName(value = "site_name", alternate = ["name"])
    val siteName: String? = null,
    @SerializedName("timezone")
    val timezone: String? = null
)
