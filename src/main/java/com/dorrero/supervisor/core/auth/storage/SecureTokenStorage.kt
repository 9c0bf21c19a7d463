package com.dorrero.supervisor.core.auth.storage

import com.dorrero.supervisor.core.auth.model.AuthTokens

/**
 * Keeps the session tokens between launches. read gives null when nothing is stored.
 */
interface SecureTokenStorage {
    fun read(): AuthTokens?
    fun save(tokens: AuthTokens)
    fun clear()
}
