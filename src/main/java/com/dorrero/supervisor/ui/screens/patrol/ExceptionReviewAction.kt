package com.dorrero.supervisor.ui.screens.patrol

/**
 * Names one exception by run and exception number, with the approve flag. actionLabel is the
 * dialog's confirm text.
 */
internal data class ExceptionReviewAction(
    val runNumber: String,
    val exceptionNumber: String,
    val approve: Boolean
) {
    val actionLabel: String
        get() = if (approve) "Approve" else "Reject"
}
