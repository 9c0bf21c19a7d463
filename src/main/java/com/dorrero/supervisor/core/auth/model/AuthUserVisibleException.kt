/*
 * An Exception that passes its constructor text on unchanged as its message.
 */
package com.dorrero.supervisor.core.auth.model

class AuthUserVisibleException(
    message: String
) : Exception(message)
