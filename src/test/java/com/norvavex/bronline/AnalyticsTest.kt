/*
 * Checks the analytics engine through the messages it logs under the "Adjust" tag. The tests cover
 * event names resolving to tokens, events tracked with their JSON as callback parameters, the
 * install event sent once per stored ADID, global callback parameters, and the deep link and
 * session calls that follow JNIActivity's lifecycle. Each test reads the engine from the app
 * component, so it sees the instance the app itself uses. Each also filters the log by message
 * prefix, so other SDK calls do not disturb the expected lists.
 */
package com.norvavex.bronline

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.norvavex.bronline.analytics.AdjustEventTokenResolver.resolve
import com.norvavex.bronline.analytics.AnalyticEngineAdjust
import com.norvavex.bronline.game.core.JNIActivity
import com.norvavex.bronline.game.core.preferences.Preferences
import com.norvavex.bronline.launcher.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class AnalyticsTest : DeviceTest() {
    /**
     * A getter, so each access asks the component again; the cast fails if the component holds an
     * engine of another class.
     */
    private val engine get() = App.appComponent().analyticEngine() as AnalyticEngineAdjust

    /**
     * Messages come back in logging order, and every engine call shares this tag, which is why the
     * tests filter them by prefix.
     */
    private fun adjustLog() = ShadowLog.getLogsForTag("Adjust").map { it.msg }

    @Test
    fun eventNamesResolveExactlyToTokens() {
        assertEquals("72t5fa", resolve("ClientLaunch"))
        assertEquals("15i4vs", resolve("AuthFlow"))
        assertEquals("erip17", resolve("app_rating_stars"))
        // The lookup is case-sensitive: "clientlaunch" differs from "ClientLaunch" only in case,
        // yet it resolves to null.
        assertNull(resolve("clientlaunch"))
        assertNull(resolve("NoSuchEvent"))
    }

    @Test
    fun reportEventTracksTheTokenWithTheJsonUnderTheEventName() {
        engine.reportEvent("ClientLaunch", "{\"a\":1}")
        // An unknown name has no token, so nothing is tracked for it and the expected list holds
        // only the first call.
        engine.reportEvent("NoSuchEvent", "{}")
        assertEquals(listOf("trackEvent token=72t5fa callbackParameters={ClientLaunch={\"a\":1}}"),
            adjustLog().filter { it.startsWith("trackEvent") })
    }

    @Test
    fun installIsTrackedOnceTheAdidArrivesAndTheAdidIsKept() {
        // Before the main looper runs, no ADID has arrived or been stored.
        assertNull(engine.cachedAdid())
        // Running the main looper's queued tasks lets the ADID arrive; only then is the install
        // event tracked and the ADID written to preferences.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("trackEvent token=izob6n callbackParameters={store_type=site}"),
            adjustLog().filter { it.startsWith("trackEvent") })
        val adid = Preferences.getString(app, Preferences.ADJUST_ADID_KEY)
        assertTrue(adid.isNotEmpty())
        // A fresh engine over the same preferences reads the stored ADID at construction.
        val restarted = AnalyticEngineAdjust(app, App.appComponent().preferencesRepository(), emptySet())
        assertEquals(adid, restarted.cachedAdid())
        shadowOf(Looper.getMainLooper()).idle()
        // Still one trackEvent in total: with an ADID already stored, the restarted engine tracks
        // no second install.
        assertEquals(1, adjustLog().count { it.startsWith("trackEvent") })
    }

    @Test
    fun globalCallbackParametersAreAdded() {
        engine.setDeviceLanguageAndGeo("ru", "RU")
        engine.setGpCurrency("RUB")
        // The expected order shows the parameters are added in call order, language before geo
        // before currency.
        assertEquals(
            listOf("device_language=ru", "device_geo=RU", "gp_currency=RUB").map { "addGlobalCallbackParameter $it" },
            adjustLog().filter { it.startsWith("addGlobal") })
    }

    @Test
    fun appOpenSendsTheDeepLinkWithItsReferrerAndTheSessionFollowsTheActivity() {
        // JNIActivity checks for updates on start, so it needs a server to answer.
        server = UpdateServer()
        val open = Intent(Intent.ACTION_VIEW, Uri.parse("game://open?from=mail"))
            .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.example.mail"))
        // setup() runs create, start and resume, and pause() then adds the onPause call expected
        // below.
        Robolectric.buildActivity(JNIActivity::class.java, open).setup().pause()
        // Dropping trackEvent and initSdk leaves only the deep link and session calls, in the
        // order made.
        val calls = adjustLog().filter { !it.startsWith("trackEvent") && !it.startsWith("initSdk") }
        assertEquals(listOf("processDeeplink url=game://open?from=mail referrer=android-app://com.example.mail", "onResume", "onPause"), calls)
    }
}
