/*
 * Splits supervisor usernames into a fixed upper-case prefix and an editable suffix.
 */
package com.dorrero.supervisor.ui.screens.login

import java.util.Locale

internal object SupervisorLoginUsername {
    const val FixedPrefix = "SUP-"

    fun toEditableSuffix(input: String): String =
        input.trim().uppercase(Locale.US).removePrefix(FixedPrefix)

    fun toCanonicalUsername(input: String): String {
        val suffix = toEditableSuffix(input)
        // Input " sup-12 " becomes "SUP-12"; a bare "SUP-" yields an empty string.
        return if (suffix.isBlank()) "" else "$FixedPrefix$suffix"
    }
}
