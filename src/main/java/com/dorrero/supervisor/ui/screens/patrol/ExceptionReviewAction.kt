package com.dorrero.supervisor.ui.screens.patrol

/**
 * Names one exception by run and exception number, with the approve flag.
 */
internal data class ExceptionReviewAction(
    val runNumber: String,
    val exceptionNumber: String,
    val approve: Boolean
)
