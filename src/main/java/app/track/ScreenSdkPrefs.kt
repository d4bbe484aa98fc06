/*
 * Stores the screen SDK id in private shared preferences. init must run first: until then, saving
 * does nothing and reading returns null.
 */
package app.track

import android.content.Context
import android.content.SharedPreferences

object ScreenSdkPrefs {
    private const val PREFERENCES_NAME = "clasp_local_preferences"
    private const val SCREEN_SDK_ID_KEY = "key_screen_sdk_id"
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    fun init(context: Context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.also {
            editor = it.edit()
        }
    }

    fun saveSdkId(sdkId: String) {
        // commit writes synchronously on the calling thread.
        editor?.putString(SCREEN_SDK_ID_KEY, sdkId)?.commit()
    }

    fun getSdkId(): String? {
        return preferences?.getString(SCREEN_SDK_ID_KEY, null)
    }
}
