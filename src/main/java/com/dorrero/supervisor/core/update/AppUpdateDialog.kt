/*
 * Shows the update prompt and opens the update link. The dialog leaves both choices to its
 * callbacks.
 */
package com.dorrero.supervisor.core.update

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.dorrero.supervisor.core.logging.SafeLog

/**
 * Tapping outside and pressing Later both call onDismiss. The text shows both version codes, for
 * example latest 42 against installed 40.
 */
@Composable
fun AppUpdateDialog(
    versionState: AppVersionState,
    onOpenUpdate: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Update available") },
        text = {
            Text("A new BravoOs Supervisor version (${versionState.latestVersionCode}) is available. You are on ${versionState.installedVersionCode}.")
        },
        confirmButton = { TextButton(onClick = onOpenUpdate) { Text("Update") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Later") } },
    )
}

/**
 * Opens the update page in a browser or store app. A missing URL or no app to open it does nothing
 * beyond a log line.
 */
fun openAppUpdateUrl(context: Context, url: String?) {
    if (url.isNullOrBlank()) {
        SafeLog.warn("BravoOsUpdate", "No update URL to open")
        return
    }
    try {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as
        // the application context.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (failure: ActivityNotFoundException) {
        SafeLog.warn("BravoOsUpdate", "No app can open the update URL")
    }
}
