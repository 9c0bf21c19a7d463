/*
 * Three extension functions turn any Throwable from an auth or supervisor call into an
 * AuthUserVisibleException that carries a fixed, displayable message. Each returns
 * CancellationException unchanged, so coroutine cancellation keeps propagating instead of becoming
 * an error message. An AuthUserVisibleException that is already present passes through as is, so
 * mapping an error twice is harmless. The login, bootstrap and action mappers differ in which HTTP
 * status codes they single out and in their fallback. The action mapper can show the server's own
 * message taken from the HTTP error body.
 */
package com.dorrero.supervisor.core.auth.repository

import com.dorrero.supervisor.core.auth.model.AuthUserVisibleException
import java.io.IOException
import java.util.concurrent.CancellationException

fun Throwable.toSafeLoginFailure(): Throwable {
    if (this is CancellationException) return this
    return when {
        this is AuthUserVisibleException -> this
        // Only the login mapper treats 401 as bad credentials; in the bootstrap mapper a 401 falls
        // through to the profile-load message.
        this is retrofit2.HttpException && code() == 401 -> AuthUserVisibleException("Invalid Supervisor Code or password.")
        this is retrofit2.HttpException && code() == 400 -> AuthUserVisibleException("BravoOs tenant could not be verified. Please check tenant configuration and try again.")
        this is retrofit2.HttpException && code() == 403 -> AuthUserVisibleException("The Supervisor App is not enabled for this tenant or role. Please contact your administrator.")
        this is retrofit2.HttpException && code() == 426 -> AuthUserVisibleException("A BravoOs Supervisor App update is required before you can continue.")
        // IOException, any other HttpException and the else branch all give the same connection
        // message, so at login an HTTP 500 reads as a connectivity problem.
        this is IOException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        this is retrofit2.HttpException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        else -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
    }
}

/**
 * This matches the login mapper without the 401 case; any unmatched error, such as HTTP 401, HTTP
 * 500 or a parsing exception, gets the profile-load message rather than the connection one.
 */
fun Throwable.toSafeBootstrapFailure(): Throwable {
    if (this is CancellationException) return this
    return when {
        this is AuthUserVisibleException -> this
        this is retrofit2.HttpException && code() == 400 -> AuthUserVisibleException("BravoOs tenant could not be verified. Please check tenant configuration and try again.")
        this is retrofit2.HttpException && code() == 403 -> AuthUserVisibleException("The Supervisor App is not enabled for this tenant or role. Please contact your administrator.")
        this is retrofit2.HttpException && code() == 426 -> AuthUserVisibleException("A BravoOs Supervisor App update is required before you can continue.")
        this is IOException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        else -> AuthUserVisibleException("Login successful, but supervisor profile could not be loaded. Please try again or contact your administrator.")
    }
}

fun Throwable.toSafeSupervisorActionFailure(): Throwable {
    if (this is CancellationException) return this
    // Statuses are not told apart here; any HttpException first tries the body's message and
    // otherwise uses the generic workflow text.
    return when (this) {
        is AuthUserVisibleException -> this
        is retrofit2.HttpException -> AuthUserVisibleException(readSafeApiMessage() ?: "BravoOs could not complete this workflow. Please try again or contact your administrator.")
        is IOException -> AuthUserVisibleException("Unable to connect to BravoOs. Please check your internet connection and try again.")
        else -> AuthUserVisibleException("BravoOs could not complete this workflow. Please try again or contact your administrator.")
    }
}

// Pulls the "message" field out of the error body, if present and not blank.
private fun retrofit2.HttpException.readSafeApiMessage(): String? {
    // string() reads the error body, which can be read only once; a missing response or body
    // becomes an empty string, the regex finds nothing, and the result is null.
    val body = response()?.errorBody()?.string().orEmpty()
    // Only the first "message" key anywhere in the body is taken, including a nested one. For
    // example, a body of {"message":"Site \"A\" closed"} captures Site \"A\" closed, which becomes
    // Site "A" closed. Other escapes such as \n stay as written. The + needs at least one
    // character, so an empty "" never matches.
    return Regex("\"message\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)+)\"")
        .find(body)
        ?.groupValues
        ?.getOrNull(1)
        ?.replace("\\\"", "\"")
        ?.takeIf(String::isNotBlank)
}
