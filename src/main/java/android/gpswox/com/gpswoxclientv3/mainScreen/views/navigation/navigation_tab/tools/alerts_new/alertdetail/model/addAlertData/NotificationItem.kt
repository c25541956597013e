/*
 * Groups one alert's sound, auto-hide, push, email and SMS settings, each nullable and null unless
 * supplied.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.AutoHide

/**
 * The generated copy() is shallow, so a copy shares the same channel objects as the original.
 */
data class NotificationItem (
    var sound : SoundItem? = null,
    var auto_hide : AutoHide? = null,
    var push : Push? = null,
    var email : Email? = null,
    var sms: Sms? = null
)
