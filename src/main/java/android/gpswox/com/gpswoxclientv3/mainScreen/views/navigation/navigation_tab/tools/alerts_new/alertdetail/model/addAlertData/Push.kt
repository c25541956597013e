/*
 * Mutable push setting that starts active unless it is constructed with false.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData

data class Push (
    var active: Boolean = true
)
