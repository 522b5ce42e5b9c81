/*
 * Starts the launcher activity against the local update server and checks that the update screen
 * shows the size from the first check, written with a comma decimal, and that the repeat button is
 * visible.
 */
package com.norvavex.bronline

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : DeviceTest() {
    @Test
    fun launcherActivityShowsTheUpdateScreenWithTheCheckedSize() {
        start()
        waitUntil("the update size") { fragment!!.totalUpdateSize > 0 }
        assertTrue(fragment!!.isVisible)
        assertEquals("Do you want to download the update of 1,50 MB?", activity.findViewById<android.widget.TextView>(R.id.tvSizeOfUpdate).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonRepeat).visibility)
    }
}
