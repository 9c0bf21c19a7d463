package com.dorrero.supervisor.core.auth.repository

/**
 * Private at file level, so no other file can throw it or catch it by type.
 */
private class StoredRefreshTokenUnavailable : Exception()
