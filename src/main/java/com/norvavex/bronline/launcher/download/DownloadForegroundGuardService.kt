/*
 * A started, unbound service that runs in the foreground with an ongoing low-importance
 * notification while a download goes on; start and stop are its entry points.
 */
package com.norvavex.bronline.launcher.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import com.norvavex.bronline.R

/** Keeps the process in the foreground, with one notification, while the update downloads. */
class DownloadForegroundGuardService : Service() {

    companion object {
        private const val CHANNEL_ID = "update_download"
        /**
         * A fixed id, so a repeated start replaces this notification instead of adding a second
         * one.
         */
        private const val NOTIFICATION_ID = 86

        @JvmStatic
        fun start(context: Context) {
            // startForegroundService obliges the service to call startForeground soon after
            // starting, which onStartCommand does on every start.
            context.startForegroundService(Intent(context, DownloadForegroundGuardService::class.java))
        }

        @JvmStatic
        fun stop(context: Context) {
            context.stopService(Intent(context, DownloadForegroundGuardService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Creating a channel that already exists only updates its name, so repeating this on each
        // start does no harm.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.launcher_downloading), NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(getString(R.string.launcher_downloading))
            .setOngoing(true)
            .build()
        // On recent Android versions the data sync type must also be declared for this service in
        // the manifest, or startForeground throws.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY
    }
}
