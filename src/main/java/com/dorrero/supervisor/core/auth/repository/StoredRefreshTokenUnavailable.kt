package com.dorrero.supervisor.core.auth.repository

/**
 * Internal to the module, so BackendAuthRepository can throw it and a restore can map it to an
 * expired session.
 */
internal class StoredRefreshTokenUnavailable : Exception()
