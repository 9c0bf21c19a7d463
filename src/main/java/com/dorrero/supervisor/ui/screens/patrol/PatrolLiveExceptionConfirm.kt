/*
 * Invoking this handler marks one exception on a live patrol for approval, keyed by the patrol's
 * run number and the exception's own number, and starts its review note empty.
 */
package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolException
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary

internal class PatrolLiveExceptionConfirm(
    private val patrol: SupervisorPatrolLiveSummary,
    private val reviewAction: MutableState<ExceptionReviewAction?>,
    private val reviewNote: MutableState<String>
) : (SupervisorPatrolException) -> Unit {
    override fun invoke(exception: SupervisorPatrolException) {
        reviewAction.value = ExceptionReviewAction(
            runNumber = patrol.runNumber,
            exceptionNumber = exception.exceptionNumber,
            approve = true
        )
        // The note is cleared after each new action is set, so text typed for an earlier exception
        // never carries over to this one.
        reviewNote.value = ""
    }
}
