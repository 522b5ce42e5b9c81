/*
 * View model of the update screen. On creation it registers for network changes, fanning them out
 * to listeners the screen adds, and starts an update check. The check fetches update.json on the
 * IO dispatcher, stores the server's settings in properties and LiveData, and posts either the
 * pending size or that no content update is needed; a failure posts an error code instead.
 * updateDB later records the checked resources version, and onCleared unregisters the network
 * callback.
 */
package com.norvavex.bronline.launcher.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.data.SizeOfUpdate
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

/** The update screen's state: the update server's answer and the download's progress flags. */
class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    private val networkConnectionChecker = App.appComponent().networkConnectionChecker()
    /**
     * Copy-on-write, so iterating in the network callbacks doesn't conflict with listeners being
     * added or removed at the same time.
     */
    private val networkListeners = CopyOnWriteArrayList<Pair<() -> Unit, () -> Unit>>()

    val sizeOfUpdateLiveData = MutableLiveData<SizeOfUpdate>()
    val isContentUpdateLiveData = MutableLiveData<Boolean>()
    val onErrorResponse = MutableLiveData<String>()
    /** Free bytes of the update folder. */
    val freeSpaceLiveData = MutableLiveData<Long>()
    val mutableCheckingResourceState = MutableLiveData(false)
    val checkingResourceState: LiveData<Boolean> = mutableCheckingResourceState
    val downloadSpeedLimit = MutableLiveData<Int>()
    val updateManagerFileRulesLiveData = MutableLiveData<String>()
    val updateManagerAdditionDownloadPatchData = MutableLiveData<String>()
    val mutableCancelIsStarted = MutableLiveData(false)
    val mutableUpdateManagerWorkIsActive = MutableLiveData(false)
    val updateManagerWorkIsActive: LiveData<Boolean> = mutableUpdateManagerWorkIsActive

    /**
     * These stay at their defaults until a check succeeds, then hold the server's values.
     */
    var downloadSizeWithoutConfirm = 0L
        private set
    var isEnabledRecovery = false
        private set
    var isEnabledCheckResources = false
        private set
    var downloadTimeout = 0
        private set
    var connectionTimeout = 0
        private set
    var isEnabledSendingOfCDNMetric = false
        private set

    private var canSkip = false
    private var countOfErrors = 0
    private var checkedResourcesVersion: String? = null

    init {
        networkConnectionChecker.registerWithCallbacks(
            application,
            callbackLost = { networkListeners.forEach { it.first() } },
            callbackAvailable = { networkListeners.forEach { it.second() } }
        )
        // This first check has no-op callbacks, so the screen learns its outcome only through the
        // LiveData.
        checkUpdateForUpdateManager(onError = {}, onContinue = {})
    }

    fun addNetworkListener(lost: () -> Unit, available: () -> Unit) {
        networkListeners.add(lost to available)
    }

    fun removeNetworkListener(lost: () -> Unit, available: () -> Unit) {
        // Pair equality compares the lambdas by reference, so remove finds the entry only when
        // given the same two instances passed to addNetworkListener.
        networkListeners.remove(lost to available)
    }

    fun canSkipUpdate(): Boolean = canSkip

    fun resetCountOfErrors() {
        countOfErrors = 0
    }

    fun triggerSizeOfUpdateLiveData() {
        // Posts the current value again so observers run again, asynchronously on the main thread;
        // does nothing before a size has been set.
        sizeOfUpdateLiveData.value?.let { sizeOfUpdateLiveData.postValue(it) }
    }

    /** Asks the update server for update.json and posts what is left to download. */
    fun checkUpdateForUpdateManager(onError: () -> Unit, onContinue: () -> Unit) {
        val context = getApplication<Application>()
        viewModelScope.launch {
            val dir = UpdateManagerWorker.updateDir(context)
            // The fetch and the file scan run together on IO so a single error path covers both.
            val (info, pending) = try {
                withContext(Dispatchers.IO) {
                    val info = UpdateManagerWorker.fetchUpdateInfo(context)
                    info to UpdateManagerWorker.pendingFiles(info, dir, true)
                }
            } catch (e: Exception) {
                // Only network and parse errors are handled; anything else, including
                // cancellation, propagates.
                if (e !is IOException && e !is JSONException) throw e
                // Reset only by resetCountOfErrors.
                countOfErrors++
                crashlyticsRecordNewException("Update check failed ($countOfErrors in a row): $e")
                // The code is the HTTP status of a bad reply and -1 for any other failure, giving
                // "network_error, 404" or "network_error, -1".
                onErrorResponse.value = "network_error, ${(e as? UpdateManagerWorker.HttpStatusException)?.code ?: -1}"
                onError()
                return@launch
            }
            // The opt getters fall back to an empty string, 0 or false for missing keys.
            checkedResourcesVersion = info.optString("resourcesVersion")
            // Read back by isLauncherVersionActual through JNIJSONTransport.
            Preferences.putInteger(context, Preferences.COMPATIBLE_CLIENT_VERSION, info.optInt("compatibleClientVersion"))
            canSkip = info.optBoolean("canSkipUpdate")
            downloadSizeWithoutConfirm = info.optLong("downloadSizeWithoutConfirm")
            isEnabledRecovery = info.optBoolean("isEnabledRecovery")
            isEnabledCheckResources = info.optBoolean("isEnabledCheckResources")
            downloadTimeout = info.optInt("downloadTimeout")
            connectionTimeout = info.optInt("connectionTimeout")
            isEnabledSendingOfCDNMetric = info.optBoolean("isEnabledSendingOfCDNMetric")
            // Assigning value works because viewModelScope runs on the main thread.
            downloadSpeedLimit.value = info.optInt("downloadSpeedLimit")
            updateManagerFileRulesLiveData.value = info.optString("fileRules")
            updateManagerAdditionDownloadPatchData.value = info.optString("additionDownloadPatchData")
            // Measured on the same folder the worker writes to.
            freeSpaceLiveData.value = dir.usableSpace
            // Sums the expected sizes of all pending files, so missing files of 3 MB and 2 MB give
            // 5 MB, used both as the size and as the required space.
            val size = pending.sumOf { it.size }
            if (size > 0) {
                sizeOfUpdateLiveData.value = SizeOfUpdate(size, size)
                // Set after the size, so the prompt's text asks for the check.
                mutableCheckingResourceState.value = isEnabledCheckResources
            } else {
                // Nothing pending; sizeOfUpdateLiveData keeps any earlier value.
                isContentUpdateLiveData.value = false
            }
            // Reached only after a successful check; onError is called on the failure path
            // instead.
            onContinue()
        }
    }

    /** Stores the resources version of the last check; the version it replaces is kept too. */
    fun updateDB() {
        val context = getApplication<Application>()
        // Nothing is recorded until a check has succeeded.
        val version = checkedResourcesVersion ?: return
        // The old version must be copied to PREVIOUS_VERSION before RESOURCES_VERSION is
        // overwritten on the next line.
        Preferences.putString(context, Preferences.PREVIOUS_VERSION, Preferences.getString(context, Preferences.RESOURCES_VERSION))
        Preferences.putString(context, Preferences.RESOURCES_VERSION, version)
    }

    fun onUpdateComplete() {
        // setValue notifies synchronously, so observers of the no-update signal below already see
        // the work as inactive.
        mutableUpdateManagerWorkIsActive.value = false
        isContentUpdateLiveData.value = false
    }

    override fun onCleared() {
        // Undoes the registration made in init; the screen's listeners are not cleared here.
        networkConnectionChecker.unregister()
    }
}
