/*
 * Caches the last AppVersionState in a private preferences file. write stores all five fields and
 * read rebuilds them.
 */
package com.dorrero.supervisor.core.update

import android.content.Context

/**
 * The last version state the backend gave, kept in plain SharedPreferences between launches.
 */
class AppVersionCache(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("app_version_cache", Context.MODE_PRIVATE)

    fun read(): AppVersionState? {
        // The installed code key marks whether state was ever written. Without it there is no
        // cache, so null is returned.
        if (!preferences.contains("installed_version_code")) return null
        return AppVersionState(
            installedVersionCode = preferences.getInt("installed_version_code", 0),
            latestVersionCode = preferences.getInt("latest_version_code", 0),
            updateAvailable = preferences.getBoolean("update_available", false),
            updateRequired = preferences.getBoolean("update_required", false),
            updateUrl = preferences.getString("update_url", null),
        )
    }

    fun write(state: AppVersionState) {
        // apply saves in the background, but a read right after still sees the new values from
        // memory.
        preferences.edit()
            .putInt("installed_version_code", state.installedVersionCode)
            .putInt("latest_version_code", state.latestVersionCode)
            .putBoolean("update_available", state.updateAvailable)
            .putBoolean("update_required", state.updateRequired)
            .putString("update_url", state.updateUrl)
            .apply()
    }
}
