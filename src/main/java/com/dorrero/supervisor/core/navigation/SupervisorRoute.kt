/*
 * Lists the fixed navigation destinations as a closed set of singleton objects, each holding the
 * route string passed to navigate and popUpTo calls.
 */
package com.dorrero.supervisor.core.navigation

/**
 * Because the class is sealed, a when over SupervisorRoute can cover every case without an else
 * branch.
 */
sealed class SupervisorRoute(val route: String) {
    data object Bootstrap : SupervisorRoute("bootstrap")
    data object Login : SupervisorRoute("login")
    data object PasswordResetRequired : SupervisorRoute("password_reset_required")
    data object ModuleDisabled : SupervisorRoute("module_disabled")
    data object ForceUpdate : SupervisorRoute("force_update")
    data object Home : SupervisorRoute("home")
    data object Patrols : SupervisorRoute("patrols")
    data object Sites : SupervisorRoute("sites")
    data object Guards : SupervisorRoute("guards")
    data object Shifts : SupervisorRoute("shifts")
    data object Incidents : SupervisorRoute("incidents")
    data object Breaches : SupervisorRoute("breaches")
    data object DailyReports : SupervisorRoute("daily_reports")
    data object DarReview : SupervisorRoute("dar_review")
}
