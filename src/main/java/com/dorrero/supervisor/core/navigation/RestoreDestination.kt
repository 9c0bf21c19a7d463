package com.dorrero.supervisor.core.navigation

/**
 * Where a session restore sends the app. StayOnBootstrap keeps the bootstrap screen, with its
 * retry, when the backend could not be reached.
 */
enum class RestoreDestination {
    Home,
    Login,
    PasswordResetRequired,
    ForceUpdate,
    ModuleDisabled,
    StayOnBootstrap,
}
