/*
 * Pop-up options that also remove the target destination itself from the back stack.
 */
package com.dorrero.supervisor.core.navigation

import androidx.navigation.PopUpToBuilder

internal val InclusivePopUpTo: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
