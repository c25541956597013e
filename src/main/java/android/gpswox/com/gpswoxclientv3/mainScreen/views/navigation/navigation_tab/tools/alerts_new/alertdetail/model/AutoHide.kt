package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model

/**
 * Auto-hide defaults to active, like SoundItem and Push.
 */
data class AutoHide(
    var active: Boolean = true
)
