/*
 * Checks through Robolectric's ShadowLog that SafeLog appends metadata after the message as a map,
 * with sensitive values redacted, and logs a message without metadata unchanged.
 */
package com.dorrero.supervisor.core.logging

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SafeLogTest {

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).single().msg

    @Test
    fun sensitiveMetadataIsMaskedWhateverTheKeyCase() {
        SafeLog.info(
            "SafeLogTest",
            "Saved",
            linkedMapOf("Access_Token" to "abc", "token2" to "x"),
        )
        // Access_Token is masked despite its mixed case, but token2 is not, so the match is not a
        // plain substring test on "token".
        assertEquals("Saved {Access_Token=[REDACTED], token2=x}", logged("SafeLogTest"))
    }

    @Test
    fun messageWithoutMetadataIsLoggedUnchanged() {
        SafeLog.warn("SafeLogTest", "Sync skipped")
        assertEquals("Sync skipped", logged("SafeLogTest"))
    }
}
