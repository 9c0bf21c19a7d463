/*
 * Writes Android log lines at four levels, appending key=value metadata after the message and
 * masking the values of listed sensitive keys. Every public method routes through buildSafeMessage
 * before calling android.util.Log. Only debug checks the build type, and it returns before the
 * message is built in non-debug builds.
 */
package com.dorrero.supervisor.core.logging

import android.util.Log
import com.dorrero.supervisor.BuildConfig

object SafeLog {

    // Metadata keys (matched case-insensitively) whose values are masked in log output
    private val sensitiveKeys = setOf(
        "id",
        "tenant_id",
        "user_id",
        "supervisor_id",
        "guard_id",
        "site_id",
        "client_id",
        "attendance_id",
        "incident_id",
        "breach_id",
        "token",
        "access_token",
        "refresh_token",
        "password",
        "secret",
        "db_url",
        "database_url",
        "gps",
        "latitude",
        "longitude"
    )

    fun debug(
        tag: String,
        message: String,
        metadata: Map<String, Any?> = emptyMap()
    ) {
        // Info, warn and error have no such check, so their metadata masking applies in release
        // builds too.
        if (!BuildConfig.DEBUG) return

        Log.d(
            tag,
            buildSafeMessage(message, metadata)
        )
    }

    fun info(
        tag: String,
        message: String,
        metadata: Map<String, Any?> = emptyMap()
    ) {
        Log.i(
            tag,
            buildSafeMessage(message, metadata)
        )
    }

    fun warn(
        tag: String,
        message: String,
        metadata: Map<String, Any?> = emptyMap()
    ) {
        Log.w(
            tag,
            buildSafeMessage(message, metadata)
        )
    }

    fun error(
        tag: String,
        message: String,
        throwable: Throwable? = null,
        metadata: Map<String, Any?> = emptyMap()
    ) {
        Log.e(
            tag,
            buildSafeMessage(message, metadata),
            throwable
        )
    }

    private fun buildSafeMessage(
        message: String,
        metadata: Map<String, Any?>
    ): String {
        // With no metadata the message is returned unchanged, with no trailing braces.
        if (metadata.isEmpty()) return message

        val safeMetadata = metadata.entries.joinToString(
            prefix = " {",
            postfix = "}"
        ) { entry ->
            val normalizedKey = entry.key.lowercase()
            // Only exact matches after lowercasing are masked, so "User_ID" is caught but "userId"
            // is not.
            val value = if (normalizedKey in sensitiveKeys) {
                // The original key casing is kept in the output. For example, mapOf("User_ID" to
                // 7, "status" to "ok") yields " {User_ID=[REDACTED], status=ok}".
                Redacted
            } else {
                // Non-sensitive values, including null, are rendered through string templates via
                // toString.
                entry.value
            }

            "${entry.key}=$value"
        }

        return message + safeMetadata
    }

    private const val Redacted = "[REDACTED]"
}
