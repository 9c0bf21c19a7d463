/*
 * Pairs an access token with a refresh token that may be null.
 */
package com.dorrero.supervisor.core.auth.model

data class AuthTokens(
    val accessToken: String,
    val refreshToken: String?
)
