/*
 * Runs the content-update screen: it takes the update size from the activity-scoped view model,
 * asks the user to confirm when needed, and runs the download as unique WorkManager work named
 * "UpdateManagerInBackground". Progress and errors arrive through the injected callback flows and
 * are drawn into text and a progress bar. Finished work calls the view model, while failed or
 * cancelled work goes through cancelDownload back to the yes/no prompt. When the view model
 * reports no content update, the screen either hands over to GUI 85 or starts a store or APK
 * update. Injection happens at construction so that initViews can use every injected field, and
 * network listeners added there are removed in onDestroyView.
 */
package com.norvavex.bronline.launcher.fragments

import android.annotation.SuppressLint
import android.view.View
import android.widget.Toast
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.norvavex.bronline.R
import com.norvavex.bronline.databinding.FragmentUpdateManagerBinding
import com.norvavex.bronline.game.GUIManager
import com.norvavex.bronline.game.common.BaseISAMPGUIFragment
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.JNILib
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.core.utils.crashlyticsRecordNewException
import com.norvavex.bronline.game.core.utils.isNotPublicBuildType
import com.norvavex.bronline.launcher.App
import com.norvavex.bronline.launcher.LauncherHelper
import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData
import com.norvavex.bronline.launcher.data.UpdateManagerErrorCallbackData
import com.norvavex.bronline.launcher.download.DownloadForegroundGuardService
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import com.norvavex.bronline.launcher.update.ExternalStorageChecker
import com.norvavex.bronline.launcher.update.MemorySpaceChecker
import com.norvavex.bronline.launcher.update.NetworkConnectionChecker
import com.norvavex.bronline.launcher.update.SpeedFormatter
import com.norvavex.bronline.launcher.update.StoreUpdateHelper
import com.norvavex.bronline.launcher.update.UpdateApkHelper
import com.norvavex.bronline.launcher.viewmodel.MainActivityViewModel
import javax.inject.Inject
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class UpdateManagerFragment : BaseISAMPGUIFragment<FragmentUpdateManagerBinding>() {

    /**
     * Scoped to the activity, so flags such as mutableUpdateManagerWorkIsActive are shared with
     * the activity's other screens and survive this view being recreated; the lazy lookup must
     * first run while the fragment is attached.
     */
    private val mainActivityViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]
    }

    @Inject
    lateinit var updateManagerCallbackData: UpdateManagerCallbackData

    @Inject
    lateinit var updateManagerErrorCallbackData: UpdateManagerErrorCallbackData

    /**
     * Set only by the non-public-build observer, so public builds pass 0 to the worker as
     * "downloadSpeedLimit"; dividing by 1048576 gives speedMinLimit, e.g. 5242880 becomes 5.0.
     */
    private var speedLimit = 0
    var speedMinLimit = 0.0

    private var fileName = ""
    var progressText = ""
    /**
     * Reused for every progress event and cleared with setLength(0) before each use.
     */
    private val loadingSb = StringBuilder(128)
    /**
     * Both strings keep the latest value from their own observer, so either observer can rebuild
     * tvPatchData with both parts.
     */
    private var fileRules = ""
    private var speedLimitStr = ""
    /**
     * Assigned in registerUpdateApkCallback, which initViews runs before setViewModelObservers;
     * the isContentUpdateLiveData observer needs it.
     */
    private lateinit var updaterApk: UpdateApkHelper

    @Inject
    lateinit var networkConnectionChecker: NetworkConnectionChecker

    /**
     * Lazy, so the first read must happen while the fragment is attached.
     */
    private val thisContext by lazy { requireContext() }
    private val thisActivity by lazy { requireActivity() }

    /**
     * Starts from the static snapshot in NetworkConnectionChecker and is then switched on the main
     * thread by the two network listeners.
     */
    var isInternetAvailable = true
    var lastSeenValue = 0.0
    /**
     * Bytes from sizeOfUpdateLiveData, also sent to the worker as "totalUpdateSizeBytes"; the MB
     * copy feeds the progress text, e.g. 157286400 bytes gives 150.0.
     */
    var totalUpdateSize = 0L
    var totalUpdateSizeInMb = 0.0

    init {
        App.appComponent().inject(this)
    }
    /**
     * The same id is passed to closeGUI when this screen hands over to GUI 85.
     */
    override fun getGuiId(): Int = 86

    override fun onPacketIncoming(json: JSONObject?) {
        // empty
    }

    override fun initViews() {
        super.initViews()

        // The APK helper must exist before setViewModelObservers, whose content-update observer
        // calls it.
        registerUpdateApkCallback()
        registerNetworkCallback()

        observeFlows()
        setViewModelObservers()

        onClickDownloadButton()
        onClickCancelButton()
        observeWorkProgress()
        binding.buttonSend.visibility = View.GONE

        // The root is left invisible once setup is done.
        view?.visibility = View.INVISIBLE
    }

    @SuppressLint("StringFormatMatches")
    private fun observeFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and are relaunched
            // on return, so the binding is only touched while the view is started.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    updateManagerCallbackData.progressFlow.collect { progress ->
                        fileName = progress.fileName
                        // Example: 52428800 downloaded bytes with a 150 MB total gives "50.00 /
                        // 150.00 MB"; String.format uses the default locale, so the decimal mark
                        // may differ.
                        lastSeenValue = progress.downloadedBytes / (1024.0 * 1024.0)
                        progressText = String.format("%.2f / %.2f MB", lastSeenValue, totalUpdateSizeInMb)
                        loadingSb.setLength(0)
                        loadingSb.append(fileName).append(": ").append(progressText)
                        binding.loadingText.text = loadingSb
                        binding.loadingPercent.text = "${progress.percent}%"
                        setProgressFiles(progress.percent)
                    }
                }
                launch {
                    updateManagerErrorCallbackData.errorFlow.collect { error ->
                        crashlyticsRecordNewException("UpdateManagerFragment download error: $error")
                        // Marking the work inactive first lets a later cancelDownload or
                        // tryStartDownload treat the download as stopped.
                        mainActivityViewModel.mutableUpdateManagerWorkIsActive.value = false
                        moveToStartMenu()
                    }
                }
            }
        }
    }

    /**
     * Left empty, so the back button cannot leave this screen.
     */
    override fun newBackPress() {

    }

    /**
     * Puts back the yes/no prompt and hides progress, then asks for a new update check unless a
     * resource check is running; the callbacks are empty, so this method does not react to that
     * call itself.
     */
    fun moveToStartMenu() {
        setWaitFinishOfCancelVisibility(View.INVISIBLE)
        setButtonsYesNoVisibility(View.VISIBLE)
        setTextViewAndProgressBarVisibility(View.INVISIBLE)
        if (mainActivityViewModel.checkingResourceState.value == true) {
            return
        }
        mainActivityViewModel.checkUpdateForUpdateManager(
            onError = {},
            onContinue = {})
    }

    private fun registerUpdateApkCallback() {
        // Either installer result ends the process, whether the install was cancelled or started.
        updaterApk = UpdateApkHelper(
            fragment = this,
            thisActivity = thisActivity,
            resultCodeCanceledCallback = {
                crashlyticsLog("result.resultCode == Activity.RESULT_CANCELED, startActivity(JNIActivity)")
                closeApplication()
            },
            resultCodeOkCallback = {
                crashlyticsLog("result.resultCode == Activity.RESULT_OK, launcher.apk installation started")
                closeApplication()
            }
        )
    }

    private fun registerNetworkCallback() {
        isInternetAvailable = NetworkConnectionChecker.isInternetAvailable
        // The listener properties are created at construction, before initViews runs, and
        // onDestroyView removes the very same instances.
        mainActivityViewModel.addNetworkListener(
            networkLostListener,
            networkAvailableListener
        )
    }

    private val networkLostListener: () -> Unit = {
        lifecycleScope.launch(Dispatchers.Main) {
            isInternetAvailable = false
        }
    }

    private val networkAvailableListener: () -> Unit = {
        lifecycleScope.launch(Dispatchers.Main) {
            isInternetAvailable = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainActivityViewModel.removeNetworkListener(
            networkLostListener,
            networkAvailableListener
        )
    }

    override fun getViewBinding(): FragmentUpdateManagerBinding {
        return FragmentUpdateManagerBinding.inflate(layoutInflater)
    }

    override fun onResume() {
        super.onResume()
        crashlyticsLog("LoaderFragment onResume")
        // Runs on every resume, so system bars are hidden again after returning from another
        // screen.
        JNIActivity.hideSystemUI(activity?.window, binding.root)
    }

    private fun closeApplication() {
        activity?.finishAffinity()
        // finishAffinity closes this task's activities, then exitProcess(0) kills the process, so
        // nothing after this call runs.
        exitProcess(0)
    }

    @SuppressLint("DefaultLocale")
    private fun setViewModelObservers() {

        // Values that arrive while offline are dropped; tryStartDownload calls
        // triggerSizeOfUpdateLiveData when offline so a new value can come later.
        mainActivityViewModel.sizeOfUpdateLiveData.observe(viewLifecycleOwner) { sizeOfUpdate ->
            if (!networkConnectionChecker.isInternetAvailableNow()) return@observe
            setSizeOfUpdate(sizeOfUpdate.sizeOfUpdate)
            totalUpdateSize = sizeOfUpdate.sizeOfUpdate
            totalUpdateSizeInMb = totalUpdateSize / (1024.0 * 1024.0)
            setTextViewAndProgressBarVisibility(View.INVISIBLE)
            // When isEnoughFreeSpace returns false, this observer does nothing further.
            if (
                MemorySpaceChecker.isEnoughFreeSpace(
                    thisContext,
                    sizeOfUpdate.requiredFreeSpaceForUpdate / (1024.0 * 1024.0),
                    freeSpace = mainActivityViewModel.freeSpaceLiveData.value
                )
            ) {
                // Asks first only for a non-zero update that is larger than
                // downloadSizeWithoutConfirm (same units as sizeOfUpdate) or that may be skipped.
                // Example: with a 10 MB threshold, a 5 MB update that cannot be skipped downloads
                // at once, and a 0-byte size also goes straight to tryStartDownload.
                if (
                    sizeOfUpdate.sizeOfUpdate != 0L &&
                    (
                        sizeOfUpdate.sizeOfUpdate > mainActivityViewModel.downloadSizeWithoutConfirm ||
                        mainActivityViewModel.canSkipUpdate()
                    )
                ) {
                    LauncherHelper.showContentUpdateAvailable(totalUpdateSize) { accepted ->
                    if (accepted) {
                        crashlyticsLog("UpdateManagerFragment LauncherHelper.showContentUpdateAvailable accepted")
                        // Checked again because the network may have dropped while the dialog was
                        // open; offline, a retry dialog resets the error count and repeats the
                        // update check.
                        if(networkConnectionChecker.isInternetAvailableNow()) {
                            tryStartDownload()
                            LauncherHelper.closeDialog()
                        } else {
                            LauncherHelper.closeDialog()
                            LauncherHelper.showNetworkError("network_error, -1") {
                                crashlyticsLog("UpdateManagerFragment LauncherHelper.showNetworkError accepted")
                                mainActivityViewModel.resetCountOfErrors()
                                mainActivityViewModel.checkUpdateForUpdateManager(
                                    onError = {},
                                    onContinue = {})

                                LauncherHelper.closeDialog()
                            }
                        }
                    } else {
                        // Declining ends the update screen when skipping is allowed and closes the
                        // app when it is not.
                        if (mainActivityViewModel.canSkipUpdate()) {
                            LauncherHelper.closeDialog()
                            finishUpdateManager()
                        } else {
                            crashlyticsLog("UpdateManagerFragment LauncherHelper.showContentUpdateAvailable rejected")
                            closeApplication()
                        }
                    }
                }
                } else {
                    tryStartDownload()
                }
            }
        }

        // Every error message gives a retry dialog, which resets the error counter before asking
        // for the update again.
        mainActivityViewModel.onErrorResponse.observe(viewLifecycleOwner) { message ->
            crashlyticsRecordNewException("UpdateManagerFragment. NO internet. $message")
            LauncherHelper.showNetworkError(message) {
                crashlyticsLog("UpdateManagerFragment LauncherHelper.showNetworkError accepted")
                mainActivityViewModel.resetCountOfErrors()
                mainActivityViewModel.checkUpdateForUpdateManager(
                    onError = {},
                    onContinue = {})

                LauncherHelper.closeDialog()
            }
        }

        // Only a false value acts: the store flavor checks client compatibility, other builds
        // check the launcher APK version, and a current version hands over to the next GUI.
        mainActivityViewModel.isContentUpdateLiveData.observe(viewLifecycleOwner) { flag ->
            if (!flag) {
                if (StoreUpdateHelper.isStoreFlavor()) {
                    if (StoreUpdateHelper.isClientVersionCompatible()) {
                        crashlyticsLog("isClientVersionCompatible(), startActivity(JNIActivity)")
                        finishUpdateManager()
                    } else {
                        crashlyticsLog("client version is not compatible, prompt store update")
                        StoreUpdateHelper.promptStoreUpdate(thisActivity)
                    }
                } else {
                    if (UpdateApkHelper.isLauncherVersionActual(thisContext)) {
                        crashlyticsLog("isLauncherVersionActual(), startActivity(JNIActivity)")
                        finishUpdateManager()
                    } else {
                        crashlyticsLog("launcher.apk is not actual")
                        updaterApk.tryUpdateApk(thisActivity)
                    }
                }
            }
        }

        // Only the true case replaces the prompt text; otherwise only the button label changes,
        // and the size text from setSizeOfUpdate stays.
        mainActivityViewModel.mutableCheckingResourceState.observe(viewLifecycleOwner) { isChecking ->
            if(isChecking == true) {
                setTextForCheckResources(getString(R.string.launcher_need_check_resources))
                setTextForButtonsCheckResources(getString(R.string.launcher_yes_check))
            } else {
                setTextForButtonsCheckResources(getString(R.string.launcher_yes_download))
            }
        }
        setTextViewAndProgressBarVisibility(View.INVISIBLE)

        // Developer details are wired up only in non-public builds; setButtonsYesNoVisibility
        // keeps these views GONE in public builds.
        if (isNotPublicBuildType()) {
            mainActivityViewModel.downloadSpeedLimit.observe(viewLifecycleOwner) {
                speedLimit = it
                speedMinLimit = speedLimit / (1024.0 * 1024.0)

                // Both bounds get the same value, the configured limit in MB.
                speedLimitStr = SpeedFormatter.format(
                    speedMinLimitMBs = speedMinLimit,
                    speedMaxLimitMBs = it / (1024.0 * 1024.0),
                    withExtraLimit = true
                )
                binding.tvPatchData.text = thisActivity.getString(R.string.helper_patch_data, fileRules, speedLimitStr)
            }

            mainActivityViewModel.updateManagerFileRulesLiveData.observe(viewLifecycleOwner) {
                fileRules = it
                binding.tvPatchData.text = thisActivity.getString(R.string.helper_patch_data, fileRules, speedLimitStr)
            }

            mainActivityViewModel.updateManagerAdditionDownloadPatchData.observe(viewLifecycleOwner) { additionDownloadPatchData ->
                binding.tvSizeOfAdditionDownloadPatchData.text = thisActivity.getString(R.string.addition_download_patch_data, additionDownloadPatchData)
                binding.devModSwitch.text = thisActivity.getString(R.string.launcher_developer_mod)
            }

            binding.tvSizeOfAdditionDownloadPatchData.visibility = View.VISIBLE
            binding.devModSwitch.visibility = View.VISIBLE
        }
    }

    private fun setTextViewAndProgressBarVisibility(visibility: Int) {
        binding.tvBr.visibility = visibility
        binding.tvBr2.visibility = visibility
        binding.loadingText.visibility = visibility
        binding.progressBar.visibility = visibility
        binding.loadingPercent.visibility = visibility
    }

    /**
     * buttonRepeat starts the download and buttonCancel closes the app, as set in
     * onClickDownloadButton and onClickCancelButton.
     */
    private fun setButtonsYesNoVisibility(visibility: Int) {
        with(binding) {
            tvSizeOfUpdate.visibility = visibility
            if (isNotPublicBuildType()) {
                tvSizeOfAdditionDownloadPatchData.visibility = visibility
                devModSwitch.visibility = visibility
            } else {
                tvSizeOfAdditionDownloadPatchData.visibility = View.GONE
                devModSwitch.visibility = View.GONE
            }
            buttonCancel.visibility = visibility
            buttonRepeat.visibility = visibility
        }
    }

    private fun setWaitFinishOfCancelVisibility(visibility: Int) {
        binding.waitFinishOfCancel.visibility = visibility
        binding.waitFinishOfCancelText.visibility = visibility
    }

    private fun setProgressFiles(percent: Int) {
        binding.progressBar.progress = percent
    }

    /**
     * Stops the native resource download, then shows the wait indicator if the worker is still
     * marked active, or returns to the prompt at once. The started flag goes back to false only
     * when restartWorkManager enqueues new work.
     */
    fun cancelDownload() {
        if (mainActivityViewModel.mutableCancelIsStarted.value == true) {
            return
        }
        mainActivityViewModel.mutableCancelIsStarted.postValue(true)

        JNILib.cancelDownloadResources()
        if (mainActivityViewModel.updateManagerWorkIsActive.value == true) {
            setWaitFinishOfCancelVisibility(View.VISIBLE)
        } else {
            moveToStartMenu()
        }
    }

    private fun setSizeOfUpdate(sizeOfUpdate: Long) {
        // 1048576 is 1024 * 1024; 157286400 bytes gives "150,00", and the comma is used whatever
        // the locale.
        val sizeOfUpdateString = String.format("%.2f", sizeOfUpdate.toDouble() / 1048576).replace('.', ',')
        binding.tvSizeOfUpdate.text =
            activity?.getString(R.string.launcher_do_you_want_to_download_update_manager, sizeOfUpdateString)
        setButtonsYesNoVisibility(View.VISIBLE)
    }

    private fun setTextForCheckResources(text: String) {
        binding.tvSizeOfUpdate.text = text
    }

    private fun setTextForButtonsCheckResources(text: String) {
        binding.buttonRepeat.text = text
    }

    private fun finishUpdateManager() {
        // The guard service started in tryStartDownload is stopped, the database and
        // download-complete notice are updated, and then the screens swap.
        DownloadForegroundGuardService.stop(thisContext)
        mainActivityViewModel.updateDB()
        LauncherHelper.sendDownloadComplete()
        try {
            // GUI 85 is shown in this screen's place. Failures are only logged, so the update
            // screen may remain visible.
            GUIManager.getInstance().closeGUI(null, getGuiId())
            GUIManager.getInstance().showGUI(85, JSONObject())
        } catch (e: Exception) {
            crashlyticsLog("error open MainFragment")
        }
    }

    private fun restartWorkManager() {
        // Expedited when quota allows and ordinary work otherwise; the input data carries the view
        // model's download settings along with speedLimit and totalUpdateSize.
        val downloadWorker = OneTimeWorkRequestBuilder<UpdateManagerWorker>()
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setInputData(
                workDataOf(
                    "isEnabledRecovery" to mainActivityViewModel.isEnabledRecovery,
                    "isEnabledCheckResources" to mainActivityViewModel.isEnabledCheckResources,
                    "downloadSpeedLimit" to speedLimit,
                    "downloadTimeout" to mainActivityViewModel.downloadTimeout,
                    "connectionTimeout" to mainActivityViewModel.connectionTimeout,
                    "isEnabledSendingOfCDNMetric" to mainActivityViewModel.isEnabledSendingOfCDNMetric,
                    "totalUpdateSizeBytes" to totalUpdateSize,
                )
            )
            .build()

        // postValue applies these on the main thread later, so observers and value reads may still
        // see the old flags for a moment.
        mainActivityViewModel.mutableCancelIsStarted.postValue(false)
        mainActivityViewModel.mutableUpdateManagerWorkIsActive.postValue(true)
        mainActivityViewModel.mutableCheckingResourceState.postValue(false)
        context?.let { context ->
            WorkManager.getInstance(context)
                .beginUniqueWork(
                    "UpdateManagerInBackground",
                    ExistingWorkPolicy.REPLACE,
                    downloadWorker
                )
                .enqueue()
        }
    }

    private fun observeWorkProgress() {
        context?.let {
            // Watches the same unique name used in restartWorkManager, so work started before this
            // view was created is also seen.
            WorkManager.getInstance(it).getWorkInfosForUniqueWorkLiveData("UpdateManagerInBackground")
                .observe(viewLifecycleOwner) { workInfos ->
                    val info = workInfos?.firstOrNull() ?: return@observe
                    when (info.state) {
                        WorkInfo.State.SUCCEEDED -> {
                            DownloadForegroundGuardService.stop(thisContext)
                            mainActivityViewModel.onUpdateComplete()
                        }
                        // Both outcomes stop the guard service and go through cancelDownload,
                        // which returns at once if a cancel is already marked as started.
                        WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                            DownloadForegroundGuardService.stop(thisContext)
                            cancelDownload()
                        }
                        else -> { /* RUNNING / ENQUEUED / BLOCKED — ignore */ }
                    }
                }
        }
    }

    /**
     * Online, this swaps the prompt for the progress views and starts work only if none is active
     * and external storage is usable. Offline, it restores the prompt and asks for the size again.
     */
    private fun tryStartDownload() {

        if (networkConnectionChecker.isInternetAvailableNow()) {
            setButtonsYesNoVisibility(View.GONE)
            binding.tvSizeOfUpdate.visibility = View.GONE
            binding.tvSizeOfAdditionDownloadPatchData.visibility = View.GONE
            binding.devModSwitch.visibility = View.GONE
            setTextViewAndProgressBarVisibility(View.VISIBLE)

            // A download already running gets only a toast, so a second worker is not queued from
            // here.
            if (mainActivityViewModel.updateManagerWorkIsActive.value == true) {
                Toast.makeText(
                    thisContext,
                    getString(R.string.loading_check_percent),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                if (ExternalStorageChecker.isExternalStorageAvailable(thisActivity)) {
                    // The guard service starts before the work is queued and is stopped on
                    // success, failure, cancel or handover.
                    DownloadForegroundGuardService.start(thisContext)
                    restartWorkManager()
                } else {
                    Toast.makeText(
                        thisContext,
                        getString(R.string.launcher_error_access_to_storage_is_forbidden),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else {
            setButtonsYesNoVisibility(View.VISIBLE)
            setTextViewAndProgressBarVisibility(View.INVISIBLE)
            // The size observer drops values while offline, so the prompt is refreshed only after
            // the connection comes back.
            mainActivityViewModel.triggerSizeOfUpdateLiveData()
            Toast.makeText(
                thisContext,
                getString(R.string.fragment_main_no_internet_short),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun onClickDownloadButton() {
        // The Yes button runs the same path as an accepted confirmation dialog.
        binding.buttonRepeat.setOnClickListenerWithAnimAndDelay(
            action = {
                tryStartDownload()
            }
        )
    }

    private fun onClickCancelButton() {
        // Cancel never stops a download here; it ends the whole process.
        binding.buttonCancel.setOnClickListenerWithAnimAndDelay(
            action = {
                closeApplication()
            }
        )
    }
}
