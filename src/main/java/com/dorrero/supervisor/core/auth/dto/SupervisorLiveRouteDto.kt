/*
 * Gson model of a patrol route; its name is read from either "route_name" or "name", and both
 * fields are optional.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorLiveRouteDto(
    @SerializedName("route_code")
    val routeCode: String? = null,
    @SerializedName(value = "route_name", alternate = ["name"])
    val routeName: String? = null
)
