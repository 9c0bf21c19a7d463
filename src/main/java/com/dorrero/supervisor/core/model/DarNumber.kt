/*
 * Wraps a DAR number string as its own distinct type.
 */
package com.dorrero.supervisor.core.model

@JvmInline
value class DarNumber(val value: String)
