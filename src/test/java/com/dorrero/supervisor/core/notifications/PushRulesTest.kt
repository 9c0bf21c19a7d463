/*
 * Checks how critical-alert and patrol push data maps are parsed, the stable key that identifies
 * each push, and per-key sixty-second deduplication with an injected clock. Parsing trims fields
 * and turns blank ones into null. The stable key falls back through several fields, so a change in
 * the order of preference fails here. The shared deduplication objects keep state across tests, so
 * their test uses random keys.
 */
package com.dorrero.supervisor.core.notifications

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.UUID

class PushRulesTest {

    private fun critical(vararg data: Pair<String, String>) = parseCriticalAlertPushPayload(mapOf(*data))

    private fun patrol(vararg data: Pair<String, String>) = parsePatrolPushPayload(mapOf(*data))

    @Test
    fun criticalPushIsCriticalByTypeOrByAnyNumberButNotByBlankValues() {
        // A critical type alone is enough, as is any non-blank incident or breach number;
        // patrol_overdue with neither is not critical.
        assertTrue(critical("type" to "geofence_breach").isCriticalAlert)
        assertTrue(critical("type" to "patrol_overdue", "breach_number" to "B7").isCriticalAlert)
        assertFalse(critical("type" to "patrol_overdue").isCriticalAlert)
        val blank = critical("type" to "patrol_overdue", "incident_number" to " ", "notification_title" to "")
        assertNull(blank.incidentNumber)
        assertNull(blank.notificationTitle)
        assertFalse(blank.isCriticalAlert)
    }

    @Test
    fun sosNeedsAnIncidentNumberAndAnSosTypeOrIncidentType() {
        // An SOS type without an incident number is not SOS; with a number, either the
        // critical_sos type or an incident type equal to sos_emergency after trimming and ignoring
        // case qualifies.
        assertFalse(critical("type" to "sos_emergency").isSosEmergency)
        assertTrue(critical("type" to "critical_sos", "incident_number" to "I1").isSosEmergency)
        assertTrue(critical("type" to "incident", "incident_number" to "I1", "incident_type" to " SOS_Emergency ").isSosEmergency)
        assertFalse(critical("type" to "incident", "incident_number" to "I1", "incident_type" to "fire").isSosEmergency)
    }

    @Test
    fun criticalStableKeyPrefersNotificationThenIncidentThenBreachThenType() {
        // A notification number is used bare; incident and breach numbers get prefixes, so
        // incident 7 and breach 7 give different keys; next comes the type, and last
        // critical_alert.
        assertEquals("N1", critical("notification_number" to "N1", "incident_number" to "7", "type" to "incident").stableKey)
        assertEquals("incident:7", critical("incident_number" to "7", "breach_number" to "7").stableKey)
        assertEquals("breach:7", critical("breach_number" to "7", "type" to "geofence_breach").stableKey)
        assertEquals("geofence_breach", critical("type" to "geofence_breach").stableKey)
        assertEquals("critical_alert", critical().stableKey)
    }

    @Test
    fun patrolPushIsTrimmedAndTakesTheEntityCodeOnlyForOverdueWithoutRunNumber() {
        // Overdue without a run number takes the trimmed related_entity_code; an explicit run
        // number wins, and other types ignore the entity code.
        val overdue = patrol("type" to " patrol_overdue ", "related_entity_code" to " PR-2 ", "notification_title" to "  ")
        assertEquals("patrol_overdue", overdue.type)
        assertEquals("PR-2", overdue.patrolRunNumber)
        assertNull(overdue.notificationTitle)
        assertTrue(overdue.isPatrolAlert)
        assertEquals("PR-1", patrol("type" to "patrol_overdue", "patrol_run_number" to "PR-1", "related_entity_code" to "PR-2").patrolRunNumber)
        val other = patrol("type" to "patrol_started", "related_entity_code" to "PR-2")
        assertNull(other.patrolRunNumber)
        assertFalse(other.isPatrolAlert)
        assertFalse(patrol("type" to "patrol_overdue").isPatrolAlert)
    }

    @Test
    fun patrolStableKeyFallsBackFromRunToNotificationToType() {
        assertEquals("PR-1", patrol("type" to "patrol_overdue", "patrol_run_number" to "PR-1", "notification_number" to "N1").stableKey)
        assertEquals("N1", patrol("type" to "patrol_overdue", "notification_number" to "N1").stableKey)
        assertEquals("patrol_overdue", patrol("type" to "patrol_overdue").stableKey)
        // No fields at all gives an empty key, unlike a critical push, which falls back to
        // critical_alert.
        assertEquals("", patrol().stableKey)
    }

    /** Shared window shape of both deduplicators: ttl 60_000, handled at 0. */
    private fun assertSixtySecondWindow(now: LongArray, handle: (String) -> Boolean) {
        now[0] = 0L
        assertTrue(handle("A"))
        now[0] = 30_000L
        assertFalse(handle("A"))
        assertTrue(handle("B"))
        // A was handled at 0, so 59_999 is the last millisecond inside its window.
        now[0] = 59_999L
        assertFalse(handle("A"))
        // The rejected repeat at 30_000 did not move the window: it ends at 60_000, not 90_000.
        now[0] = 60_000L
        assertTrue(handle("A"))
        assertFalse(handle("A"))
        // B was first handled at 30_000, so its own window runs to 90_000 and it is still a repeat
        // here.
        assertFalse(handle("B"))
    }

    @Test
    fun criticalDedupRejectsRepeatsForSixtySecondsPerKey() {
        val now = longArrayOf(0L)
        val deduplicator = CriticalAlertPushDeduplicator(clock = { now[0] })
        // The critical deduplicator keys on the notification number and the patrol one on the run
        // number; both go through the same window trace.
        assertSixtySecondWindow(now) { deduplicator.shouldHandle(critical("notification_number" to it)) }
    }

    @Test
    fun patrolDedupRejectsRepeatsForOneMinutePerKey() {
        val now = longArrayOf(0L)
        val deduplicator = PatrolPushDeduplicator(clock = { now[0] })
        assertSixtySecondWindow(now) { deduplicator.shouldHandle(patrol("patrol_run_number" to it)) }
    }

    @Test
    fun sharedDeduplicationRemembersPushesAcrossCalls() {
        // Random keys, because the shared objects keep their memory for the whole test process;
        // both calls run on the real clock well within one window.
        val run = patrol("type" to "patrol_overdue", "patrol_run_number" to UUID.randomUUID().toString())
        assertTrue(PatrolPushDeduplication.shouldHandle(run))
        assertFalse(PatrolPushDeduplication.shouldHandle(run))
        val alert = critical("notification_number" to UUID.randomUUID().toString())
        assertTrue(CriticalAlertPushDeduplication.shouldHandle(alert))
        assertFalse(CriticalAlertPushDeduplication.shouldHandle(alert))
    }
}
