/*
 * One no-argument hook; AppComponent declares the set these belong to.
 */
package com.norvavex.bronline.analytics

/** Told once the Adjust SDK has been initialised; bound into a set by Dagger. */
interface AdjustPlugin {
    fun onAdjustSdkInitialized()
}
