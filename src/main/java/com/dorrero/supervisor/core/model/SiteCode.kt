package com.dorrero.supervisor.core.model

// ---------------------------------------------------------------------------
// Type-safe identifiers for Supervisor
// ---------------------------------------------------------------------------

@JvmInline
value class SiteCode(val value: String)
