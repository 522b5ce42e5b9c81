/*
 * Connects the Adjust SDK to the app's analytics interface. Construction initializes the SDK,
 * notifies every plugin, then asks asynchronously for the ADID, caches and persists it, and sends
 * br_install the first time one is stored. Events are mapped to tokens through
 * AdjustEventTokenResolver and dropped when none exists, and app-open deeplinks are forwarded with
 * the activity's referrer. The ADID is shared by the callback, cachedAdid() and preferences.
 */
package com.norvavex.bronline.analytics

import android.app.Activity
import android.app.Application
import android.net.Uri
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import com.norvavex.bronline.game.core.utils.crashlyticsLog
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AnalyticEngineAdjust @Inject constructor(
    private val app: Application,
    private val preferencesRepository: PreferencesRepository,
    private val adjustPlugins: @JvmSuppressWildcards Set<AdjustPlugin>,
) : IAnalyticEngine {

    /**
     * Null until the getAdid callback delivers a non-empty ADID or cachedAdid() loads one from
     * preferences.
     */
    private var cachedAdid: String? = null

    init {
        val config = AdjustConfig(app, APP_TOKEN, ENVIRONMENT)
        config.setLogLevel(LogLevel.VERBOSE)
        Adjust.initSdk(config)

        // Plugins are notified only after initSdk has run.
        adjustPlugins.forEach { it.onAdjustSdkInitialized() }

        // ADID получаем из SDK, кэшируем и сохраняем; br_install шлём только после его получения.
        Adjust.getAdid { adid ->
            if (!adid.isNullOrEmpty()) {
                // The stored ADID marks an install that was already reported.
                val isInstallReported = preferencesRepository.getString(PREF_KEY_ADID).isNotEmpty()
                // A null or empty ADID skips this block, so nothing is cached or stored and no
                // install is reported.
                cachedAdid = adid
                // The isInstallReported check must read preferences before this write; with the
                // order reversed, the stored value would always be non-empty and br_install would
                // never be sent.
                preferencesRepository.putString(PREF_KEY_ADID, adid)
                if (!isInstallReported) reportInstallEvent()
            }
        }
    }

    override fun pauseSession(activity: Activity) {
        Adjust.onPause()
    }

    override fun resumeSession(activity: Activity) {
        Adjust.onResume()
    }

    override fun reportEvent(name: String, json: String) {
        // Разрешаем Adjust-токен из внутреннего имени события. Для неизвестных событий
        // ничего не логируем.
        val token = AdjustEventTokenResolver.resolve(name) ?: return
        val event = AdjustEvent(token)
        // The event name is the parameter key and the raw json is its value, e.g.
        // reportEvent("ClientLaunch", "{}") adds ClientLaunch={}.
        event.addCallbackParameter(name, json)
        Adjust.trackEvent(event)
    }

    override fun reportAppOpen(activity: Activity, url: Uri?) {
        processDeeplink(url, activity.referrer)
    }

    override fun setDeviceLanguageAndGeo(language: String, geo: String) {
        // Global callback parameters are attached by the SDK to each later tracked event.
        Adjust.addGlobalCallbackParameter("device_language", language)
        Adjust.addGlobalCallbackParameter("device_geo", geo)
    }

    override fun setGpCurrency(currency: String) {
        Adjust.addGlobalCallbackParameter("gp_currency", currency)
    }

    /**
     * Purchase, user id, login, deferred-deeplink and nick/server calls are accepted but send
     * nothing to Adjust.
     */
    override suspend fun reportPurchase(
        playerId: Int,
        serverId: Int,
        amount: String,
        currency: String,
        nick: String,
        productId: String,
        bc: Int,
    ) = Unit

    override fun setUserId(id: String) = Unit

    override fun reportLogin(playerId: Int, serverId: Int, nick: String) = Unit

    override fun requestDeferredDeeplinkParameters() = Unit

    override fun setNickServer(nickServer: String) = Unit

    private fun processDeeplink(deeplink: Uri?, referrer: Uri? = null) {
        // A null deeplink returns before logging, so nothing reaches Crashlytics or Adjust.
        if (deeplink == null) return
        crashlyticsLog("Adjust processDeeplink: deeplink=$deeplink referrer=$referrer")
        val adjustDeeplink = AdjustDeeplink(deeplink)
        referrer?.let { adjustDeeplink.referrer = it }
        Adjust.processDeeplink(adjustDeeplink, app)
    }

    fun cachedAdid(): String? {
        if (!cachedAdid.isNullOrEmpty()) return cachedAdid
        // An empty stored value becomes null; cachedAdid then stays null, so the next call reads
        // preferences again.
        val stored = preferencesRepository.getString(PREF_KEY_ADID).ifEmpty { null }
        cachedAdid = stored
        return stored
    }

    /**
     * Шлёт br_install с параметром `store_type=site`.
     */
    private fun reportInstallEvent() {
        val token = AdjustEventTokenResolver.resolve(AdjustEventTokenResolver.EVENT_BR_INSTALL) ?: return
        val event = AdjustEvent(token)
        event.addCallbackParameter("store_type", "site")
        Adjust.trackEvent(event)
    }

    private companion object {
        const val ENVIRONMENT = "production"
        const val APP_TOKEN = "YOUR_ADJUST_APP_TOKEN"

        /**
         * A non-empty value here also serves as the flag that br_install was already sent.
         */
        const val PREF_KEY_ADID = "adjust_adid"
    }
}
