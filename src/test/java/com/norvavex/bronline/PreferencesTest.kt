/*
 * Checks Preferences' typed getters and setters, their defaults for absent keys, objects stored as
 * JSON, and the two separate sets of sent purchase tokens.
 */
package com.norvavex.bronline

import com.norvavex.bronline.game.core.preferences.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun typedValuesWithTheirAbsentDefaults() {
        // An absent string reads as "", an absent boolean as false, and an absent int or float as
        // -1, unless a default is passed.
        assertEquals("", Preferences.getString(context, "s"))
        assertEquals("d", Preferences.getString(context, "s", "d"))
        // A null context returns the default instead of failing.
        assertEquals("d", Preferences.getString(null, "s", "d"))
        Preferences.putString(context, "s", "v")
        assertEquals("v", Preferences.getString(context, "s", "d"))
        assertFalse(Preferences.getBoolean(context, "b"))
        Preferences.putBoolean(context, "b", true)
        assertTrue(Preferences.getBoolean(context, "b"))
        assertEquals(-1, Preferences.getInteger(context, "i"))
        assertEquals(7, Preferences.getInteger(context, "i", 7))
        Preferences.putInteger(context, "i", 5)
        assertEquals(5, Preferences.getInteger(context, "i"))
        assertEquals(-1f, Preferences.getFloat(context, "f"), 0f)
        Preferences.putFloat(context, "f", 2.5f)
        assertEquals(2.5f, Preferences.getFloat(context, "f"), 0f)
        // clear removes only the named key; "b" is still there afterwards.
        Preferences.clear(context, "s")
        assertFalse(Preferences.contains(context, "s"))
        assertTrue(Preferences.contains(context, "b"))
    }

    @Test
    fun objectsAreStoredAsJson() {
        Preferences.putObject(context, "o", mapOf("nick" to "Ivan", "level" to 3))
        // The map is written as a JSON string in its insertion order, with numbers unquoted.
        assertEquals("{\"nick\":\"Ivan\",\"level\":3}", Preferences.getString(context, "o"))
    }

    @Test
    fun sentPurchasesAndRustorePurchasesAreKeptApart() {
        Preferences.markPurchaseTokenForAnalyticsSent(context, "t1")
        Preferences.markPurchaseTokenForAnalyticsSent(context, "t2")
        Preferences.markRustorePurchaseSent(context, "r1")
        assertTrue(Preferences.isPurchaseTokenForAnalyticsSent(context, "t1"))
        assertTrue(Preferences.isPurchaseTokenForAnalyticsSent(context, "t2"))
        // A token marked in one set is never found in the other: "r1" is only a Rustore token and
        // "t1" only an analytics one.
        assertFalse(Preferences.isPurchaseTokenForAnalyticsSent(context, "r1"))
        assertTrue(Preferences.isRustorePurchaseSent(context, "r1"))
        assertFalse(Preferences.isRustorePurchaseSent(context, "t1"))
    }
}
