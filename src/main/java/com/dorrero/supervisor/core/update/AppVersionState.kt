package com.dorrero.supervisor.core.update

/**
 * The installed build against the backend's latest. updateRequired blocks the app; an available
 * update that is not required is offered once per latest version.
 */
data class AppVersionState(
    val installedVersionCode: Int,
    val latestVersionCode: Int,
    val updateAvailable: Boolean,
    val updateRequired: Boolean,
    val updateUrl: String?,
)
