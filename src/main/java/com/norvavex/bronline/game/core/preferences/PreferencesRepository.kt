/*
 * Injectable singleton that passes the Application as Context to Preferences' static string getter
 * and setter.
 */
package com.norvavex.bronline.game.core.preferences

import android.app.Application
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PreferencesRepository @Inject constructor(private val app: Application) {
    fun putString(key: String, value: String) = Preferences.putString(app, key, value)

    fun getString(key: String): String = Preferences.getString(app, key)
}
