/*
 * Checks the mappers that turn failures from login, session bootstrap and supervisor actions into
 * AuthUserVisibleException with a user-facing message. It also checks when AppConfig counts the
 * backend as configured. Each HTTP case is built from a Retrofit error response with a chosen
 * status and JSON body. shown() asserts the mapped type and returns its message.
 */
package com.dorrero.supervisor.core.auth

import com.dorrero.supervisor.core.auth.model.AuthUserMessages
import com.dorrero.supervisor.core.auth.model.AuthUserVisibleException
import com.dorrero.supervisor.core.auth.repository.toSafeBootstrapFailure
import com.dorrero.supervisor.core.auth.repository.toSafeLoginFailure
import com.dorrero.supervisor.core.auth.repository.toSafeSupervisorActionFailure
import com.dorrero.supervisor.core.config.AppConfig
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.CancellationException

class AuthRulesTest {

    /**
     * No media type is given; the body defaults to an empty JSON object, so no server message can
     * be read from it.
     */
    private fun http(code: Int, body: String = "{}") =
        HttpException(Response.error<Any>(code, ResponseBody.create(null, body)))

    private fun Throwable.shown(): String? {
        assertTrue(this is AuthUserVisibleException)
        return message
    }

    @Test
    fun loginFailuresMapToTheirUserMessages() {
        // 401 means invalid credentials, 400 tenant, 403 module and 426 forced update; IO errors,
        // 500 and any other exception all fall back to the network message.
        assertEquals(AuthUserMessages.InvalidCredentials, http(401).toSafeLoginFailure().shown())
        assertEquals(AuthUserMessages.TenantUnavailable, http(400).toSafeLoginFailure().shown())
        assertEquals(AuthUserMessages.ModuleDisabled, http(403).toSafeLoginFailure().shown())
        assertEquals(AuthUserMessages.ForceUpdateRequired, http(426).toSafeLoginFailure().shown())
        assertEquals(AuthUserMessages.NetworkUnavailable, IOException("down").toSafeLoginFailure().shown())
        assertEquals(AuthUserMessages.NetworkUnavailable, http(500).toSafeLoginFailure().shown())
        assertEquals(AuthUserMessages.NetworkUnavailable, IllegalStateException().toSafeLoginFailure().shown())
    }

    @Test
    fun bootstrapFailuresFallBackToTheProfileMessage() {
        assertEquals(AuthUserMessages.TenantUnavailable, http(400).toSafeBootstrapFailure().shown())
        assertEquals(AuthUserMessages.ModuleDisabled, http(403).toSafeBootstrapFailure().shown())
        assertEquals(AuthUserMessages.ForceUpdateRequired, http(426).toSafeBootstrapFailure().shown())
        assertEquals(AuthUserMessages.NetworkUnavailable, IOException("down").toSafeBootstrapFailure().shown())
        // Credentials were already accepted, so a 401 here is not "invalid credentials".
        assertEquals(AuthUserMessages.BootstrapUnavailable, http(401).toSafeBootstrapFailure().shown())
    }

    @Test
    fun actionFailuresShowTheServerMessageWhenReadable() {
        // A readable, non-blank message field is shown verbatim; a blank one or a body without a
        // message gives the workflow text, and so does a non-IO exception, unlike login, where
        // that gives the network text.
        assertEquals(
            "Shift already assigned",
            http(409, """{"message": "Shift already assigned"}""").toSafeSupervisorActionFailure().shown(),
        )
        assertEquals(
            AuthUserMessages.BackendWorkflowUnavailable,
            http(409, """{"message": "  "}""").toSafeSupervisorActionFailure().shown(),
        )
        assertEquals(
            AuthUserMessages.BackendWorkflowUnavailable,
            http(500, """{"error": "boom"}""").toSafeSupervisorActionFailure().shown(),
        )
        assertEquals(AuthUserMessages.NetworkUnavailable, IOException("down").toSafeSupervisorActionFailure().shown())
        assertEquals(
            AuthUserMessages.BackendWorkflowUnavailable,
            IllegalStateException().toSafeSupervisorActionFailure().shown(),
        )
    }

    @Test
    fun cancellationAndVisibleErrorsPassThroughEveryMapper() {
        val cancellation = CancellationException()
        val visible = AuthUserVisibleException("Already shown")
        for (map in listOf<(Throwable) -> Throwable>(
            { it.toSafeLoginFailure() },
            { it.toSafeBootstrapFailure() },
            { it.toSafeSupervisorActionFailure() },
        )) {
            // The same object must come back, so a cancellation still propagates as a cancellation
            // and an already visible message is not wrapped again.
            assertSame(cancellation, map(cancellation))
            assertSame(visible, map(visible))
        }
    }

    @Test
    fun backendIsConfiguredOnlyWithUrlTenantAndNetworkCalls() {
        // All three are needed: a non-blank URL (a lone space counts as blank), a non-empty tenant
        // and network calls enabled.
        val configured = AppConfig(backendBaseUrl = "http://127.0.0.1:8787/", tenantCode = "SBBS_SAAS", enableNetworkCalls = true)
        assertTrue(configured.isBackendConfigured)
        assertFalse(configured.copy(backendBaseUrl = " ").isBackendConfigured)
        assertFalse(configured.copy(tenantCode = "").isBackendConfigured)
        assertFalse(configured.copy(enableNetworkCalls = false).isBackendConfigured)
    }
}
