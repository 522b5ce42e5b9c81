/*
 * Shows the launcher's alert dialogs on JNIActivity with at most one open, because show first
 * dismisses the previous dialog through closeDialog. Every dialog is non-cancelable, so it closes
 * only through a button or closeDialog. The download-end analytics event is sent from here too.
 */
package com.norvavex.bronline.launcher

import android.app.AlertDialog
import com.norvavex.bronline.R
import com.norvavex.bronline.analytics.AdjustEventTokenResolver
import com.norvavex.bronline.game.core.JNIActivity
import org.json.JSONObject

/** The launcher's dialogs, one at a time, on the running JNIActivity. */
object LauncherHelper {

    /**
     * The dialog now shown, or null; it keeps its activity referenced until it is dismissed.
     */
    private var dialog: AlertDialog? = null

    fun showContentUpdateAvailable(sizeBytes: Long, callback: (Boolean) -> Unit) {
        val context = JNIActivity.getContext()
        // Converts bytes to MiB with two decimals and a decimal comma, so 5,242,880 bytes gives
        // 5.00 and then "5,00". String.format uses the default locale, so the replace only has a
        // point to change in locales that write one.
        val size = String.format("%.2f", sizeBytes / 1048576.0).replace('.', ',')
        showQuestion(context.getString(R.string.launcher_do_you_want_to_download_update_manager, size), callback)
    }

    fun showApplicationUpdateAvailable(callback: (Boolean) -> Unit) {
        showQuestion(JNIActivity.getContext().getString(R.string.dialog_application_update_available), callback)
    }

    fun showNetworkError(message: String, onRetry: () -> Unit) {
        show(
            AlertDialog.Builder(JNIActivity.getContext())
                .setTitle(R.string.dialog_network_error)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_retry) { _, _ -> onRetry() }
        )
    }

    fun closeDialog() {
        // Does nothing when no dialog is shown.
        dialog?.dismiss()
        dialog = null
    }

    fun sendDownloadComplete() {
        App.appComponent().analyticEngine()
            .reportEvent(AdjustEventTokenResolver.EVENT_CLIENT_DOWNLOAD_END, JSONObject().toString())
    }

    /** A Yes/No question; callback gets true for Yes. */
    private fun showQuestion(message: String, callback: (Boolean) -> Unit) {
        show(
            AlertDialog.Builder(JNIActivity.getContext())
                .setMessage(message)
                .setPositiveButton(R.string.dialog_yes) { _, _ -> callback(true) }
                .setNegativeButton(R.string.dialog_no) { _, _ -> callback(false) }
        )
    }

    private fun show(builder: AlertDialog.Builder) {
        closeDialog()
        // Non-cancelable, so neither the back button nor a tap outside dismisses it.
        dialog = builder.setCancelable(false).show()
    }
}
