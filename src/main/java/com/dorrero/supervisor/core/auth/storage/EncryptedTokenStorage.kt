/*
 * Keeps the access and refresh tokens in an encrypted preferences file so a session outlives app
 * restarts. read, save and clear all go through one lazily opened preferences instance, and save
 * and clear commit synchronously.
 */
package com.dorrero.supervisor.core.auth.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dorrero.supervisor.core.auth.model.AuthTokens

/**
 * Tokens in EncryptedSharedPreferences, keyed by a MasterKey held in the Android keystore. Only the
 * access and refresh tokens are kept.
 */
class EncryptedTokenStorage(context: Context) : SecureTokenStorage {
    private val appContext = context.applicationContext

    /**
     * Opened on first use, so the keystore key and encrypted file are set up only when tokens are
     * first read, saved or cleared.
     */
    private val preferences: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            appContext,
            FileName,
            MasterKey.Builder(appContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override fun read(): AuthTokens? {
        // With no access token, read returns null, even if a refresh token is stored.
        val accessToken = preferences.getString(AccessTokenKey, null) ?: return null
        return AuthTokens(accessToken, preferences.getString(RefreshTokenKey, null))
    }

    override fun save(tokens: AuthTokens) {
        // commit writes before returning, so a read straight after save sees the new tokens. A
        // null refreshToken removes that key.
        preferences.edit()
            .putString(AccessTokenKey, tokens.accessToken)
            .putString(RefreshTokenKey, tokens.refreshToken)
            .commit()
    }

    override fun clear() {
        // Wipes the whole file, so both tokens go at once.
        preferences.edit().clear().commit()
    }

    private companion object {
        const val FileName = "supervisor_secure_tokens"
        const val AccessTokenKey = "access_token"
        const val RefreshTokenKey = "refresh_token"
    }
}
