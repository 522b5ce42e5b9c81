/*
 * The analytics interface the app codes against, which AppComponent binds to AnalyticEngineAdjust.
 * Session pause and resume follow JNIActivity's lifecycle, and events travel as a name plus a JSON
 * text.
 */
package com.norvavex.bronline.analytics

import android.app.Activity
import android.net.Uri

interface IAnalyticEngine {
    fun pauseSession(activity: Activity)

    fun resumeSession(activity: Activity)

    /**
     * json is a serialised JSON object; the callers here pass an empty object or one holding time
     * and bytes.
     */
    fun reportEvent(name: String, json: String)

    fun reportAppOpen(activity: Activity, url: Uri?)

    fun setDeviceLanguageAndGeo(language: String, geo: String)

    fun setGpCurrency(currency: String)

    suspend fun reportPurchase(
        playerId: Int,
        serverId: Int,
        amount: String,
        currency: String,
        nick: String,
        productId: String,
        bc: Int,
    )

    fun setUserId(id: String)

    fun reportLogin(playerId: Int, serverId: Int, nick: String)

    fun requestDeferredDeeplinkParameters()

    fun setNickServer(nickServer: String)
}
