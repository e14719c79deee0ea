/*
 * Keeps a process-wide reference to the application and the user's privacy-consent flag, and
 * passes that flag to the AMap map and location SDKs. onCreate sets the singleton and re-applies
 * the stored flag. Setting isPrivacyAgreed saves the value and then pushes it to the SDKs straight
 * away.
 */
package com.norlezo.app

import android.app.Application
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer

class NorleZoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before anything else runs, because reading the lateinit instance before onCreate
        // throws.
        instance = this
        applyAmapPrivacy(isPrivacyAgreed)
    }

    /**
     * Reads the preferences on every access, with no cached copy, and gives false until the user
     * has agreed.
     */
    var isPrivacyAgreed: Boolean
        get() = getSharedPreferences(PRIVACY_PREFS, MODE_PRIVATE)
            .getBoolean(KEY_PRIVACY_AGREED, false)
        set(agreed) {
            // apply() writes to disk asynchronously, but a later get in the same process already
            // sees the new value.
            getSharedPreferences(PRIVACY_PREFS, MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_PRIVACY_AGREED, agreed)
                .apply()
            applyAmapPrivacy(agreed)
        }

    private fun applyAmapPrivacy(agreed: Boolean) {
        // The policy is always reported as shown and contained, so only the agreed flag differs
        // between calls. The map and location SDKs each receive the same pair.
        MapsInitializer.updatePrivacyShow(this, true, true)
        MapsInitializer.updatePrivacyAgree(this, agreed)
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, agreed)
    }

    companion object {
        private const val PRIVACY_PREFS = "privacy_preferences"
        private const val KEY_PRIVACY_AGREED = "privacy_agreed"

        lateinit var instance: NorleZoApplication
            private set
    }
}
