package com.dorrero.supervisor.core.update

object AppVersionPolicy {
    /**
     * An optional update is shown while it is not required and its latest version has not been
     * dismissed.
     */
    fun shouldShowOptionalUpdate(state: AppVersionState, dismissedVersionCode: Int?): Boolean =
        state.updateAvailable && !state.updateRequired && state.latestVersionCode != dismissedVersionCode
}
